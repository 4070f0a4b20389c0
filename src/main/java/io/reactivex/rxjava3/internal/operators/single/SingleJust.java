/*
 * The MaybeMap constructor fixes kind 1, while the other constructor takes kind and value as
 * given, so the value must fit the cast used for that kind. Kind 0 emits the value at once. Kind 1
 * subscribes the observer to the Maybe converted with toSingle. Kind 2 hands a SingleCreate
 * emitter to the SingleOnSubscribe. Every other kind calls the value as a Callable.
 */
package io.reactivex.rxjava3.internal.operators.single;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.maybe.MaybeMap;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * A {@link Single} whose subscription behaviour is selected by {@code kind}: it emits a fixed value,
 * forwards a {@link MaybeMap}, runs a {@link SingleOnSubscribe} or emits the result of a {@link Callable}.
 * @param <T> the value type
 */
public final class SingleJust<T> extends Single<T> {

    public final Object value;
    public final int kind;

    public SingleJust(MaybeMap value) {
        this.value = value;
        this.kind = 1;
    }

    public SingleJust(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void subscribeActual(SingleObserver<? super T> observer) {
        switch (kind) {
        default:
            // This disposable lets the observer cancel before or during the call.
            Disposable d = Disposable.fromRunnable(Functions.EMPTY_RUNNABLE);
            observer.onSubscribe(d);

            // Skips the call entirely if the observer disposed inside onSubscribe.
            if (!d.isDisposed()) {
                T v;

                try {
                    v = (T) ((Callable) value).call();
                    // A null result is turned into an error for the observer.
                    Objects.requireNonNull(v, "The callable returned a null value");
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    // After disposal the error goes to RxJavaPlugins.onError instead of the
                    // observer.
                    if (!d.isDisposed()) {
                        observer.onError(e);
                    } else {
                        RxJavaPlugins.onError(e);
                    }

                    return;
                }

                // A result that arrives after disposal is dropped.
                if (!d.isDisposed()) {
                    observer.onSuccess(v);
                }
            }
            break;
        case 1:
            ((MaybeMap<?, T>) value).toSingle().subscribe(observer);
            break;
        case 2:
            SingleCreate.Emitter<T> parent = new SingleCreate.Emitter<>(observer);
            observer.onSubscribe(parent);

            try {
                ((SingleOnSubscribe) value).subscribe(parent);
            } catch (Throwable ex) {
                // Fatal errors are rethrown, and the rest go through the emitter so its disposal
                // state is respected.
                Exceptions.throwIfFatal(ex);
                parent.onError(ex);
            }
            break;
        case 0:
            // There is nothing to cancel, and the value is emitted synchronously within subscribe.
            observer.onSubscribe(EmptyDisposable.INSTANCE);
            observer.onSuccess((T) value);
            break;
        }
    }
}

/*
 * Tests a SingleJust that takes several kinds of source: a fixed value after 0, a Maybe, a
 * SingleOnSubscribe after 2, and a Callable after 3. Each test checks the value it emits or the
 * error it ends with.
 */
package io.reactivex.rxjava3.internal.operators.single;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.internal.operators.maybe.MaybeMap;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import org.junit.Test;

public class SingleJustTest {
    @Test
    public void emitsFixedValue() {
        new SingleJust<String>(0, "value").test().assertValue("value");
    }

    @Test
    public void forwardsMaybeResult() {
        new SingleJust<Integer>(new MaybeMap<>(Maybe.just(1), x -> x + 1)).test().assertValue(2);
        // An empty Maybe ends in a NoSuchElementException, and a Maybe's error is passed through
        // as the same object.
        new SingleJust<Integer>(new MaybeMap<>(Maybe.<Integer>empty(), x -> x)).test()
                .assertError(NoSuchElementException.class);
        IOException failure = new IOException("failed");
        new SingleJust<Integer>(new MaybeMap<>(Maybe.<Integer>error(failure), x -> x)).test().assertError(failure);
    }

    @Test
    public void runsSingleOnSubscribe() {
        new SingleJust<String>(2, (SingleOnSubscribe<String>) emitter -> emitter.onSuccess("emitted")).test()
                .assertValue("emitted");
        IOException failure = new IOException("failed");
        new SingleJust<String>(2, (SingleOnSubscribe<String>) emitter -> {
            throw failure;
        }).test().assertError(failure);
    }

    @Test
    public void emitsCallableResult() {
        new SingleJust<String>(3, (Callable<String>) () -> "called").test().assertValue("called");
        // A Callable that returns null ends in a NullPointerException rather than a null value.
        new SingleJust<String>(3, (Callable<String>) () -> null).test().assertError(NullPointerException.class);
    }
}

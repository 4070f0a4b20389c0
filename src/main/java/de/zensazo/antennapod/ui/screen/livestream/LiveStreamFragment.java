/*
 * Shows a live stream whose WebView is held by a bound LiveStreamPlaybackService, along with
 * titles, a not-subscribed notice and a tip button. onCreateView binds the service; once
 * connected, the service's attach supplies the WebView, which is moved into videoHolder. onStop
 * hands the WebView back with detach, and onStart attaches it again. Fullscreen follows the
 * WebChromeClient custom view callbacks: the video view covers the whole window, system bars are
 * hidden and a back handler is enabled until exitFullscreen undoes all three. onDestroyView clears
 * the view-dependent fields, and the callbacks that use them check for null first.
 */
package de.zensazo.antennapod.ui.screen.livestream;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;

import de.zensazo.antennapod.R;
import de.zensazo.antennapod.databinding.LiveStreamFragmentBinding;
import de.zensazo.antennapod.ui.screen.playback.audio.XmrChatTipFragment;

public class LiveStreamFragment extends XmrChatTipFragment {
    /**
     * Argument keys for the Bundle built in newInstance; ARG_PLATFORM_NAME holds a string resource
     * id, not text.
     */
    static final String ARG_EMBED_URL = "embed_url";
    static final String ARG_FEED_TITLE = "feed_title";
    private static final String ARG_NOT_SUBSCRIBED = "not_subscribed";
    private static final String ARG_PATH = "path";
    private static final String ARG_PLATFORM_NAME = "platform_name";
    static final String ARG_TITLE = "title";
    public static final String TAG = "LiveStreamFragment";
    /**
     * Set while fullscreen is shown; exitFullscreen clears it before notifying, so the WebView
     * hears at most once that its custom view was hidden.
     */
    private WebChromeClient.CustomViewCallback fullscreenCallback;
    /**
     * Non-null exactly while fullscreen is shown; enterFullscreen and exitFullscreen use it as
     * their guard.
     */
    private View fullscreenView;
    /**
     * Kept so onStart can set the same client on a WebView obtained again from the service.
     */
    private WebChromeClient chromeClient;
    private LiveStreamFragmentBinding viewBinding;
    private LiveStreamPlaybackService playbackService;
    private WebView webView;
    /**
     * Holds the result of bindService, so unbindService is only called for a binding that was
     * made.
     */
    private boolean serviceBound;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (viewBinding == null) {
                // The view has already been destroyed
                return;
            }

            // The cast throws a ClassCastException unless the service returns its LocalBinder.
            LiveStreamPlaybackService.LocalBinder binder = (LiveStreamPlaybackService.LocalBinder) iBinder;
            playbackService = binder.getService();
            webView = playbackService.attach(requireActivity(), requireArguments());

            // The WebView may still sit in another parent, such as a holder from an earlier view;
            // Android's addView throws IllegalStateException for a child that already has a
            // parent, so it is removed first.
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            viewBinding.videoHolder.addView(webView, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

            chromeClient = new WebChromeClient() {
                @Override
                public Bitmap getDefaultVideoPoster() {
                    // A blank 1x1 bitmap instead of the default poster
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    enterFullscreen(view, callback);
                }
                @Override
                public void onHideCustomView() {
                    exitFullscreen();
                }
            };
            webView.setWebChromeClient(chromeClient);

            // If the fragment is not started when the connection arrives, the view is handed back
            // at once; onStart attaches it again if it is then no longer in videoHolder.
            if (getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                return;
            }
            playbackService.detach(webView);
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // Only drops the references; onStart and onStop then skip their service work.
            playbackService = null;
            webView = null;
        }
    };

    /**
     * Created disabled and enabled only while fullscreen is shown, so at other times back presses
     * reach the normal back handling.
     */
    private final OnBackPressedCallback exitFullscreenCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            exitFullscreen();
        }
    };

    /**
     * Only enters fullscreen when the fragment is attached to an activity and not already in fullscreen;
     * otherwise, the {@code callback} is immediately notified that the video has already been hidden.
     */
    private void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        Activity activity = getActivity();
        if (activity == null || fullscreenView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // A wrapper is added to the decor view instead of the video view itself, so that the
        // wrapper can override the visibility reporting.
        fullscreenView = new FrameLayout(activity) {
            @Override
            public void dispatchWindowVisibilityChanged(int visibility) {
                // Always report the window as visible so the video keeps playing
                super.dispatchWindowVisibilityChanged(View.VISIBLE);
            }
        };
        ((ViewGroup)fullscreenView).addView(view, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        fullscreenCallback = callback;

        // Adding to the decor view puts the video over the entire window content, above the
        // fragment's own layout.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(fullscreenView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        WindowInsetsControllerCompat insetsController =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT);
        insetsController.hide(WindowInsetsCompat.Type.systemBars());

        // Landscape following the sensor; exitFullscreen resets this to unspecified.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // From here back presses leave fullscreen instead of popping the fragment.
        exitFullscreenCallback.setEnabled(true);
    }

    private void exitFullscreen() {
        Activity activity = getActivity();
        // Returns early when not in fullscreen, so after the first call, repeated calls from
        // onStop, onDestroyView, back press and onHideCustomView do nothing.
        if (activity == null || fullscreenView == null) {
            return;
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.removeView(fullscreenView);
        // Cleared before the callback runs, so a re-entrant onHideCustomView returns at the guard
        // above.
        fullscreenView = null;

        WindowInsetsControllerCompat insetsController =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        insetsController.show(WindowInsetsCompat.Type.systemBars());

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        exitFullscreenCallback.setEnabled(false);

        // The field is cleared before the call, so the callback fires once even if it leads back
        // here.
        if (fullscreenCallback != null) {
            WebChromeClient.CustomViewCallback callback = fullscreenCallback;
            fullscreenCallback = null;
            callback.onCustomViewHidden();
        }
    }

    /**
     * The signature fits View.OnClickListener; the view argument is not used.
     */
    private void popBackStackOnClick(View view) {
        getParentFragmentManager().popBackStack();
    }

    private void openTipOnClick(String tipUrl, View view) {
        openXmrChatTip(tipUrl);
    }

    public static LiveStreamFragment newInstance(String feedTitle, XmrChatLiveStreams.LiveStream liveStream,
                                                 boolean showNonSubscribedNotice) {
        final Bundle args = new Bundle();
        args.putString(ARG_FEED_TITLE, feedTitle);
        args.putString(ARG_TITLE, liveStream.title);
        // Stored as an int and later passed to getString in onCreateView, so getPlatformName must
        // give a string resource id.
        args.putInt(ARG_PLATFORM_NAME, liveStream.getPlatformName());
        args.putString(ARG_EMBED_URL, liveStream.getEmbedUrl());
        args.putString(ARG_PATH, liveStream.path);
        args.putBoolean(ARG_NOT_SUBSCRIBED, showNonSubscribedNotice);

        LiveStreamFragment fragment = new LiveStreamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container; the fragment framework adds the returned root itself.
        this.viewBinding = LiveStreamFragmentBinding.inflate(inflater);
        Bundle args = requireArguments();

        this.viewBinding.toolbar.setNavigationOnClickListener(this::popBackStackOnClick);

        // The platform's string is formatted into live_stream_on_platform; with feed title "News"
        // the header reads "News · " followed by that text, and an empty or missing feed title
        // leaves only the platform text.
        String liveStreamPlatform = getString(R.string.live_stream_on_platform, getString(args.getInt(ARG_PLATFORM_NAME)));
        String feedTitle = args.getString(ARG_FEED_TITLE);
        viewBinding.txtvPodcastTitle.setText(TextUtils.isEmpty(feedTitle)
                ? liveStreamPlatform : feedTitle + " · " + liveStreamPlatform);
        viewBinding.txtvStreamTitle.setText(args.getString(ARG_TITLE));
        viewBinding.nonSubscribedWarningLabel.setVisibility(
                args.getBoolean(ARG_NOT_SUBSCRIBED) ? View.VISIBLE : View.GONE);

        // Tints the tip icon with the podcast title's text color so the two match.
        viewBinding.tipButton.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                viewBinding.txtvPodcastTitle.getCurrentTextColor(), BlendModeCompat.SRC_ATOP));
        // Built once here and captured by the click listener.
        String tipUrl = "https://xmrchat.com/" + args.getString(ARG_PATH);
        viewBinding.tipButton.setOnClickListener(view -> openTipOnClick(tipUrl, view));

        // BIND_AUTO_CREATE creates the service if needed; the WebView arrives later in
        // onServiceConnected.
        serviceBound = requireContext().bindService(
                new Intent(requireContext(), LiveStreamPlaybackService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE);

        // Registered with the view lifecycle owner, so the callback is removed when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), exitFullscreenCallback);

        return this.viewBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Leaves fullscreen first, while the activity is still available, restoring the bars and
        // orientation.
        exitFullscreen();
        // Detaches only when the WebView is still in this fragment's holder.
        if (playbackService != null && webView != null &&
                    webView.getParent() == viewBinding.videoHolder) {
            playbackService.detach(webView);
        }

        // Unbinds before the references are cleared.
        if (serviceBound) {
            requireContext().unbindService(serviceConnection);
            serviceBound = false;
        }
        playbackService = null;
        webView = null;
        chromeClient = null;
        // With the binding gone, a late onServiceConnected returns at its null check.
        viewBinding = null;

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The WebView is outside videoHolder here only after it was handed back in onStop or in
        // onServiceConnected.
        if (playbackService != null && webView != null && viewBinding != null &&
                webView.getParent() != viewBinding.videoHolder) {
            // attach may return a different WebView, so the field is replaced and the stored
            // chromeClient is set on it.
            webView = playbackService.attach(
                    requireActivity(), requireArguments()
            );
            webView.setWebChromeClient(chromeClient);
            viewBinding.videoHolder.addView(webView, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }
    }

    @Override
    public void onStop() {
        // Fullscreen is left on stop so the window's bars and orientation are restored.
        exitFullscreen();
        // The WebView goes back to the service only if this fragment still holds it in
        // videoHolder.
        if (playbackService != null && webView != null &&
                viewBinding != null &&
                webView.getParent() == viewBinding.videoHolder) {
            playbackService.detach(webView);
        }
        super.onStop();
    }
}

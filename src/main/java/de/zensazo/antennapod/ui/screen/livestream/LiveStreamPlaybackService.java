package de.zensazo.antennapod.ui.screen.livestream;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

/**
 * Keeps the live stream's player, so that the stream goes on while the screen is stopped and
 * comes back to the same player.
 */
public class LiveStreamPlaybackService extends Service {
    private final IBinder binder = new LocalBinder();
    @Nullable private WebView webView;
    @Nullable private String embedUrl;

    public class LocalBinder extends Binder {
        public LiveStreamPlaybackService getService() {
            return LiveStreamPlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The player of the stream that args name: the one held for its embed URL, else a new one
     * that loads it.
     */
    public WebView attach(Activity activity, Bundle args) {
        String url = args.getString(LiveStreamFragment.ARG_EMBED_URL);
        if (webView != null && TextUtils.equals(url, embedUrl)) {
            return webView;
        }
        if (webView != null) {
            webView.destroy();
        }
        webView = new LiveStreamWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        embedUrl = url;
        // Loaded from the embed host's origin, which the players check (Twitch's parent).
        String html = "<html><body style=\"margin:0;background:#000\"><iframe src=\"" + TextUtils.htmlEncode(url)
                + "\" style=\"border:0;width:100%;height:100%\" allow=\"autoplay; fullscreen\" allowfullscreen>"
                + "</iframe></body></html>";
        webView.loadDataWithBaseURL("https://" + XmrChatLiveStreams.EMBED_HOST, html, "text/html", "UTF-8", null);
        return webView;
    }

    /**
     * Takes the player out of the screen and keeps it.
     */
    public void detach(WebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

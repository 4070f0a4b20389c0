package de.zensazo.antennapod.ui.screen.livestream;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * Same visibility override as the fullscreen container in LiveStreamFragment, applied to the
 * WebView itself.
 */
public class LiveStreamWebView extends WebView {
    public LiveStreamWebView(Context context) {
        super(context);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Always report the window as visible so the video keeps playing
        super.onWindowVisibilityChanged(View.VISIBLE);
    }
}

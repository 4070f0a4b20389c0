package de.zensazo.antennapod.ui.screen.playback.audio;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * A screen that lets the listener tip the podcast's creator on XMRChat.
 */
public class XmrChatTipFragment extends Fragment {
    /**
     * Opens the XMRChat tip page in the browser.
     */
    protected void openXmrChatTip(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

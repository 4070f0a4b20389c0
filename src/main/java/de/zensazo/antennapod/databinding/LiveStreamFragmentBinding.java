/*
 * Holds direct references to the views of the live_stream_fragment layout, made either by
 * inflating that layout or by binding an already inflated root. bind looks up each required child
 * by id and throws if any is absent, so every public field is non-null once an instance exists.
 */
package de.zensazo.antennapod.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import de.zensazo.antennapod.R;

public final class LiveStreamFragmentBinding {
    /**
     * The inflated layout root, returned by getRoot.
     */
    private final LinearLayout rootView;
    public final TextView nonSubscribedWarningLabel;
    public final ImageButton tipButton;
    public final MaterialToolbar toolbar;
    public final TextView txtvPodcastTitle;
    public final TextView txtvStreamTitle;
    public final CardView videoHolder;

    /**
     * Private so instances come only from bind, which has checked every view first.
     */
    private LiveStreamFragmentBinding(LinearLayout rootView, TextView nonSubscribedWarningLabel, ImageButton tipButton, MaterialToolbar toolbar, TextView txtvPodcastTitle, TextView txtvStreamTitle, CardView videoHolder) {
        this.rootView = rootView;
        this.nonSubscribedWarningLabel = nonSubscribedWarningLabel;
        this.tipButton = tipButton;
        this.toolbar = toolbar;
        this.txtvPodcastTitle = txtvPodcastTitle;
        this.txtvStreamTitle = txtvStreamTitle;
        this.videoHolder = videoHolder;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static LiveStreamFragmentBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    public static LiveStreamFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root, not the parent; it is
        // added by hand when attachToParent is set, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.live_stream_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return LiveStreamFragmentBinding.bind(root);
    }

    public static LiveStreamFragmentBinding bind(View root) {
        // id always holds the id looked up last, so when a lookup fails the exception names that
        // first missing view.
        int id = R.id.nonSubscribedWarningLabel;
        TextView nonSubscribedWarningLabel = ViewBindings.findChildViewById(root, id);
        if (nonSubscribedWarningLabel != null) {
            id = R.id.tipButton;
            ImageButton tipButton = ViewBindings.findChildViewById(root, id);
            if (tipButton != null) {
                id = R.id.toolbar;
                MaterialToolbar toolbar = ViewBindings.findChildViewById(root, id);
                if (toolbar != null) {
                    id = R.id.txtvPodcastTitle;
                    TextView txtvPodcastTitle = ViewBindings.findChildViewById(root, id);
                    if (txtvPodcastTitle != null) {
                        id = R.id.txtvStreamTitle;
                        TextView txtvStreamTitle = ViewBindings.findChildViewById(root, id);
                        if (txtvStreamTitle != null) {
                            id = R.id.videoHolder;
                            CardView videoHolder = ViewBindings.findChildViewById(root, id);
                            if (videoHolder != null) {
                                // The root is cast to LinearLayout, so a root of any other type
                                // fails with a ClassCastException.
                                return new LiveStreamFragmentBinding((LinearLayout) root, nonSubscribedWarningLabel, tipButton, toolbar, txtvPodcastTitle, txtvStreamTitle, videoHolder);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the missing id is resolved to its resource
        // name for the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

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

/**
 * Holds the views of live_stream_fragment; the root must be a LinearLayout and all six children
 * must be present.
 */
public final class LiveStreamFragmentBinding {
    private final LinearLayout rootView;
    public final TextView nonSubscribedWarningLabel;
    public final ImageButton tipButton;
    public final MaterialToolbar toolbar;
    public final TextView txtvPodcastTitle;
    public final TextView txtvStreamTitle;
    public final CardView videoHolder;

    private LiveStreamFragmentBinding(LinearLayout linearLayout, TextView textView, ImageButton imageButton, MaterialToolbar materialToolbar, TextView textView2, TextView textView3, CardView cardView) {
        this.rootView = linearLayout;
        this.nonSubscribedWarningLabel = textView;
        this.tipButton = imageButton;
        this.toolbar = materialToolbar;
        this.txtvPodcastTitle = textView2;
        this.txtvStreamTitle = textView3;
        this.videoHolder = cardView;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so no container layout params are applied and nothing is attached.
     */
    public static LiveStreamFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LiveStreamFragmentBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean bl) {
        // attachToRoot is false so the returned view is the layout root, not the parent; it is
        // added by hand when bl is set, which then needs a non-null viewGroup.
        View root = inflater.inflate(R.layout.live_stream_fragment, viewGroup, false);
        if (bl) {
            viewGroup.addView(root);
        }
        return LiveStreamFragmentBinding.bind(root);
    }

    public static LiveStreamFragmentBinding bind(View root) {
        // id always holds the last ID looked up, so after a failed lookup the message below names
        // the first missing view.
        int id = R.id.nonSubscribedWarningLabel;
        TextView textView4 = (TextView) ViewBindings.findChildViewById(root, id);
        if (textView4 != null) {
            id = R.id.tipButton;
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(root, id);
            if (imageButton != null) {
                id = R.id.toolbar;
                MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(root, id);
                if (materialToolbar != null) {
                    id = R.id.txtvPodcastTitle;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(root, id);
                    if (textView3 != null) {
                        id = R.id.txtvStreamTitle;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(root, id);
                        if (textView2 != null) {
                            id = R.id.videoHolder;
                            CardView cardView = (CardView) ViewBindings.findChildViewById(root, id);
                            if (cardView != null) {
                                return new LiveStreamFragmentBinding((LinearLayout) root, textView4, imageButton, materialToolbar, textView3, textView2, cardView);
                            }
                        }
                    }
                }
            }
        }
        String string2 = root.getResources().getResourceName(id);
        // Reached only when a required view is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(string2));
    }
}

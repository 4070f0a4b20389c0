package de.zensazo.antennapod.model.feed;

import androidx.annotation.Nullable;

/**
 * A podcast feed: where it is downloaded from, its title and its website.
 */
public class Feed {
    @Nullable private final String downloadUrl;
    @Nullable private final String title;
    @Nullable private final String link;

    public Feed(@Nullable String downloadUrl, @Nullable String title, @Nullable String link) {
        this.downloadUrl = downloadUrl;
        this.title = title;
        this.link = link;
    }

    @Nullable
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    /**
     * The feed's website.
     */
    @Nullable
    public String getLink() {
        return link;
    }
}

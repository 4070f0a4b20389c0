package de.zensazo.antennapod.ui.screen.playback.audio;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.zensazo.antennapod.model.feed.Feed;
import de.zensazo.antennapod.net.common.AntennapodHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the XMRChat page of a feed: from the directory of pages that XMRChat lists with their feed URLs,
 * or from a website link that points at an XMRChat page.
 */
public final class XmrChatPageDirectory {
    private static final String TAG = "XmrChatPageDirectory";
    /**
     * The XMRChat API; the system property xmrchat.api points it elsewhere, e.g. at this machine.
     */
    public static final String API_URL = System.getProperty("xmrchat.api", "https://nest.xmrchat.com");
    private static final String PAGES_URL = API_URL + "/pages";
    private static final String XMRCHAT_HOST = "xmrchat.com";
    private static final XmrChatPageDirectory instance = new XmrChatPageDirectory();
    /**
     * Page paths by feed URL; null until a fetch succeeded, so a failed fetch is tried again on the next call.
     */
    @Nullable private Map<String, String> pathsByFeedUrl;

    private XmrChatPageDirectory() {
    }

    public static XmrChatPageDirectory getInstance() {
        return instance;
    }

    /**
     * The path of the XMRChat page that lists the feed's URL, or null.
     */
    @Nullable
    public synchronized String pathForFeed(@NonNull Feed feed) {
        if (pathsByFeedUrl == null) {
            try {
                pathsByFeedUrl = fetchPages();
            } catch (IOException | JSONException e) {
                Log.e(TAG, "XMRChat page directory request failed", e);
                return null;
            }
        }
        return pathsByFeedUrl.get(feed.getDownloadUrl());
    }

    /**
     * The page path when the feed's website is an XMRChat page, e.g. "name" for https://xmrchat.com/name; else null.
     */
    @Nullable
    public String pathForFeedWebsite(@NonNull Feed feed) {
        if (TextUtils.isEmpty(feed.getLink())) {
            return null;
        }
        Uri website = Uri.parse(feed.getLink());
        String host = website.getHost();
        List<String> segments = website.getPathSegments();
        if (host == null || segments.isEmpty()
                || !(host.equalsIgnoreCase(XMRCHAT_HOST) || host.equalsIgnoreCase("www." + XMRCHAT_HOST))) {
            return null;
        }
        return segments.get(0);
    }

    private static Map<String, String> fetchPages() throws IOException, JSONException {
        Request request = new Request.Builder()
                .url(PAGES_URL)
                .get()
                .build();
        try (Response response = AntennapodHttpClient.getHttpClient().newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("XMRChat page directory request failed: " + response.code());
            }

            Map<String, String> result = new HashMap<>();
            JSONArray pages = new JSONObject(body).optJSONArray("pages");
            for (int i = 0; pages != null && i < pages.length(); i++) {
                JSONObject page = pages.optJSONObject(i);
                String path = page == null ? null : page.optString("path", null);
                String feedUrl = page == null ? null : page.optString("feedUrl", null);
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(feedUrl)) {
                    result.put(feedUrl, path);
                }
            }
            return result;
        }
    }
}

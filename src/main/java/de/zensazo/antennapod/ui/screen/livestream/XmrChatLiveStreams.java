/*
 * Looks up whether the XMRChat page linked to a podcast feed has a live stream right now, and
 * builds a player URL that can be embedded for it. getForFeed wraps findForFeed in a Maybe. On
 * subscription, findForFeed resolves the feed's page path and refreshes a shared cache from the
 * live-streams endpoint once it is at least a minute old. It then returns the cached stream for
 * that path, or nothing. fetchLiveStreams parses the JSON reply and drops entries that have no
 * page path or no usable embed URL. It keeps one stream per lowercased path, picked by platform
 * priority.
 */
package de.zensazo.antennapod.ui.screen.livestream;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import de.zensazo.antennapod.R;
import de.zensazo.antennapod.model.feed.Feed;
import de.zensazo.antennapod.net.common.AntennapodHttpClient;
import de.zensazo.antennapod.ui.screen.playback.audio.XmrChatPageDirectory;

import io.reactivex.rxjava3.core.Maybe;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XmrChatLiveStreams {
    private static final String TAG = "XmrChatLiveStreams";
    private static final String LIVE_STREAMS_URL = XmrChatPageDirectory.API_URL + "/live-streams";
    static final String EMBED_HOST = "xmrchat.com";
    /**
     * A platform's index in this list is its priority, and a lower index wins, so twitch is 0 and
     * rumble is 4.
     */
    private static final List<String> PLATFORM_PRIORITY = Arrays.asList(
            "twitch", "kick", "peertube", "youtube", "rumble");
    private static final long CACHE_DURATION_MS = 60_000L;
    private static final String PLATFORM_TWITCH = "twitch";
    private static final String PLATFORM_KICK = "kick";
    private static final String PLATFORM_PEERTUBE = "peertube";
    private static final String PLATFORM_YOUTUBE = "youtube";
    private static final String PLATFORM_RUMBLE = "rumble";
    /**
     * Keyed by lowercased page path, and read and replaced only while holding the
     * XmrChatLiveStreams class lock.
     */
    private static final Map<String, LiveStream> streamsByPath = new HashMap<>();
    /**
     * Starting at 0 makes the first lookup always fetch, and a failed fetch leaves it unchanged so
     * the next lookup tries again.
     */
    private static long lastUpdatedAt = 0L;

    private XmrChatLiveStreams() {
    }

    public static final class LiveStream {
        @Nullable public final String path;
        @NonNull public final String platform;
        @Nullable public final String title;
        @Nullable private final String imageUrl;
        @Nullable private final String channelName;
        @Nullable private final String videoId;
        @Nullable private final String embedUrl;
        public final long fetchedAt;

        public LiveStream(@Nullable String path,
                          @Nullable String platform,
                          @Nullable String title,
                          @Nullable String imageUrl,
                          @Nullable String channelName,
                          @Nullable String videoId,
                          @Nullable String embedUrl,
                          long fetchedAt) {
            this.path = path;
            // Lowercasing lets the switches match values such as "Twitch", and null becomes "",
            // which matches no platform case.
            this.platform = platform == null ? "" : platform.toLowerCase(Locale.US);
            this.title = title;
            this.imageUrl = imageUrl;
            this.channelName = channelName;
            this.videoId = videoId;
            this.embedUrl = embedUrl;
            this.fetchedAt = fetchedAt;
        }

        @Nullable
        public String getEmbedUrl() {
            switch (platform) {
                case PLATFORM_YOUTUBE -> {
                    return videoId == null ? null : "https://www.youtube.com/embed/" + Uri.encode(videoId);
                }
                case PLATFORM_RUMBLE -> {
                    return videoId == null ? null : "https://rumble.com/embed/v" + Uri.encode(videoId);
                }
                case PLATFORM_TWITCH -> {
                    return channelName == null
                            ? null
                            : "https://player.twitch.tv/?channel=" + Uri.encode(channelName)
                            + "&parent=" + EMBED_HOST + "&autoplay=false";
                }
                case PLATFORM_KICK -> {
                    String slug = channelName == null ? videoId : channelName;
                    return slug == null ? null : "https://player.kick.com/" + Uri.encode(slug);
                }
                case PLATFORM_PEERTUBE -> {
                    return embedUrl;
                }
            }
            return null;
        }

        @Nullable
        public String getImageUrl() {
            // Fills size placeholders in templated thumbnail URLs, so ".../{width}x{height}.jpg"
            // becomes ".../640x360.jpg".
            return imageUrl == null
                    ? null
                    : imageUrl.replace("{width}", "640").replace("{height}", "360");
        }

        @StringRes
        public int getPlatformName() {
            switch (platform) {
                case PLATFORM_YOUTUBE -> {
                    return R.string.live_platform_youtube;
                }
                case PLATFORM_TWITCH -> {
                    return R.string.live_platform_twitch;
                }
                case PLATFORM_KICK -> {
                    return R.string.live_platform_kick;
                }
                case PLATFORM_PEERTUBE -> {
                    return R.string.live_platform_peertube;
                }
                // Every platform not matched above gets the Rumble name.
                default -> {
                    return R.string.live_platform_rumble;
                }
            }
        }

        public int getPriority() {
            // Gives -1 for a platform not in PLATFORM_PRIORITY.
            return PLATFORM_PRIORITY.indexOf(platform);
        }
    }

    private static Map<String, LiveStream> fetchLiveStreams() throws IOException, JSONException {
        Request request = new Request.Builder()
                .url(LIVE_STREAMS_URL)
                .get()
                .build();
        try (Response response = AntennapodHttpClient.getHttpClient().newCall(request).execute()) {
            // The body is read before the status check, and an empty body makes the JSONObject
            // parse below throw JSONException.
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("XMRChat live stream request failed: " + response.code());
            }

            long now = System.currentTimeMillis();
            Map<String, LiveStream> result = new HashMap<>();
            // A reply without a liveStreams array yields an empty map.
            JSONArray liveStreams = new JSONObject(body).optJSONArray("liveStreams");
            for (int i = 0; liveStreams != null && i < liveStreams.length(); i++) {
                JSONObject item = liveStreams.optJSONObject(i);
                JSONObject page = item == null ? null : item.optJSONObject("page");
                String path = page == null ? null : getString(page, "path");
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                LiveStream stream = new LiveStream(
                        path,
                        getString(item, "platform"),
                        getString(item, "title"),
                        getString(item, "imageUrl"),
                        getString(item, "channelName"),
                        getString(item, "videoId"),
                        getString(item, "embedUrl"),
                        now);
                // Streams without an embed URL are skipped, including every unlisted platform, so
                // a priority of -1 never reaches the comparison below.
                if (stream.getEmbedUrl() == null) {
                    continue;
                }
                // Keep only the stream with the best platform priority per page path
                String key = path.toLowerCase(Locale.US);
                LiveStream current = result.get(key);
                if (current == null || stream.getPriority() < current.getPriority()) {
                    result.put(key, stream);
                }
            }
            return result;
        }
    }

    @Nullable
    private static String getString(@NonNull JSONObject object, @NonNull String name) {
        // Missing keys and JSON null both give null. Other values are trimmed, and a value that is
        // empty after trimming also gives null.
        if (object.isNull(name)) {
            return null;
        }
        String value = object.optString(name).trim();
        return value.isEmpty() ? null : value;
    }

    @Nullable
    private static LiveStream findForFeed(@NonNull Feed feed) {
        // The path mapped from the feed is tried first, then the one derived from the feed's
        // website.
        String feedPath = XmrChatPageDirectory.getInstance().pathForFeed(feed);
        if (TextUtils.isEmpty(feedPath)) {
            feedPath = XmrChatPageDirectory.getInstance().pathForFeedWebsite(feed);
        }
        if (TextUtils.isEmpty(feedPath)) {
            return null;
        }

        synchronized (XmrChatLiveStreams.class) {
            // The network fetch runs while holding the class lock, so concurrent callers wait for
            // it. On failure, the old map is served again.
            if (System.currentTimeMillis() - lastUpdatedAt >= CACHE_DURATION_MS) {
                try {
                    Map<String, LiveStream> fresh = fetchLiveStreams();
                    // The map is cleared before the fresh entries go in, so streams missing from
                    // the new reply stop being returned.
                    streamsByPath.clear();
                    streamsByPath.putAll(fresh);
                    lastUpdatedAt = System.currentTimeMillis();
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "XMRChat live stream refresh failed", e);
                }
            }
            return streamsByPath.get(feedPath.toLowerCase(Locale.US));
        }
    }

    public static Maybe<LiveStream> getForFeed(@NonNull Feed feed) {
        // The lookup, and any network fetch, runs only at subscription on the subscribing thread.
        // A null result completes the Maybe empty.
        return Maybe.fromCallable(() -> findForFeed(feed));
    }
}

/*
 * Tests how XmrChatLiveStreams.getForFeed picks a feed's live stream from the server's
 * /live-streams answer. It covers which stream of a page wins, how each platform's embed URL is
 * built, which entries are dropped, the order of directory and website, and when the list is
 * fetched again. The helpers build the JSON, wait for a lookup, and reach a page through its
 * XMRChat website alone.
 */
package de.zensazo.antennapod.ui.screen.livestream;

import static de.zensazo.antennapod.XmrChatTestServer.FEED_URL;
import static de.zensazo.antennapod.XmrChatTestServer.liveStreamRequests;
import static de.zensazo.antennapod.XmrChatTestServer.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.zensazo.antennapod.R;
import de.zensazo.antennapod.model.feed.Feed;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmrChatLiveStreamsTest {
    /**
     * org.json's put with a null value leaves the key out, so a null argument means the field is
     * absent, not JSON null.
     */
    private static JSONObject stream(String path, String platform, String channelName, String videoId, String embedUrl)
            throws JSONException {
        return new JSONObject().put("page", new JSONObject().put("path", path)).put("platform", platform)
                .put("channelName", channelName).put("videoId", videoId).put("embedUrl", embedUrl);
    }

    private static String liveStreams(JSONObject... streams) throws JSONException {
        return new JSONObject().put("liveStreams", new JSONArray(Arrays.asList(streams))).toString();
    }

    private static XmrChatLiveStreams.LiveStream lookUp(String feedUrl, String website) {
        // blockingGet waits for the lookup; the tests take a null result as no stream found.
        return XmrChatLiveStreams.getForFeed(new Feed(feedUrl, "Feed", website)).blockingGet();
    }

    private static String embedUrlOnPage(String path) {
        // With no feed URL the directory finds nothing, so the page comes from the website path
        // alone.
        XmrChatLiveStreams.LiveStream stream = lookUp(null, "https://xmrchat.com/" + path);
        return stream == null ? null : stream.getEmbedUrl();
    }

    @Test
    public void findsTheBestStreamOfTheFeedsPage() throws Exception {
        // Two streams share the page in different case, and the Twitch one wins over YouTube; the
        // stream on "other" plays no part.
        serve(liveStreams(stream("host", "youtube", null, "v1", null), stream("HOST", "Twitch", "chan", null, null),
                stream("other", "kick", "k", null, null)));

        XmrChatLiveStreams.LiveStream stream = lookUp(FEED_URL, null);

        assertEquals("https://player.twitch.tv/?channel=chan&parent=xmrchat.com&autoplay=false", stream.getEmbedUrl());
        assertEquals(R.string.live_platform_twitch, stream.getPlatformName());
    }

    @Test
    public void buildsEmbedUrlOfEachPlatform() throws Exception {
        // YouTube takes the URL-encoded video id ("v 1" becomes "v%201") and ignores the channel.
        // Rumble puts a v before the id. Kick takes the channel when there is one, else the video
        // id. PeerTube uses the given embed URL.
        serve(liveStreams(stream("yt", "youtube", "c", "v 1", null), stream("rumble", "rumble", null, "abc", null),
                stream("kick", "kick", "chan", "vid", null), stream("kickvideo", "kick", null, "vid", null),
                stream("peertube", "peertube", null, null, "https://tube.example/videos/embed/1?a=b")));

        assertEquals("https://www.youtube.com/embed/v%201", embedUrlOnPage("yt"));
        assertEquals("https://rumble.com/embed/vabc", embedUrlOnPage("rumble"));
        assertEquals("https://player.kick.com/chan", embedUrlOnPage("kick"));
        assertEquals("https://player.kick.com/vid", embedUrlOnPage("kickvideo"));
        assertEquals("https://tube.example/videos/embed/1?a=b", embedUrlOnPage("peertube"));
    }

    @Test
    public void dropsEntriesWithoutEmbedUrlOrPage() throws Exception {
        // Page "a" keeps only its YouTube entry, since its Twitch channel is blank. Page "b" has
        // only a blank video id and "c" an unknown platform, so both end with nothing, even with
        // an embed URL.
        serve(liveStreams(stream("a", "twitch", " ", null, null), stream("a", "youtube", null, "v", null),
                stream("b", "youtube", null, "  ", null), stream("c", "vimeo", "chan", "v", "https://vimeo.example/1"),
                stream(" ", "youtube", null, "v", null)));

        assertEquals("https://www.youtube.com/embed/v", embedUrlOnPage("a"));
        assertNull(embedUrlOnPage("b"));
        assertNull(embedUrlOnPage("c"));
    }

    @Test
    public void findsPageByDirectoryBeforeWebsite() throws Exception {
        serve(liveStreams(stream("host", "youtube", null, "v1", null), stream("other", "youtube", null, "v2", null)));

        // The directory wins over the website. For a feed URL the directory doesn't list, the
        // website path is used, with www and a trailing slash accepted; any other host gives
        // nothing.
        assertEquals("https://www.youtube.com/embed/v1", lookUp(FEED_URL, "https://xmrchat.com/other").getEmbedUrl());
        assertEquals("https://www.youtube.com/embed/v2",
                lookUp("https://example.com/other.xml", "https://www.xmrchat.com/other/").getEmbedUrl());
        assertNull(lookUp("https://example.com/other.xml", "https://example.com/other"));
    }

    @Test
    public void makesNoRequestWithoutPage() throws Exception {
        serve(liveStreams(stream("host", "youtube", null, "v1", null)));

        assertNull(lookUp("https://example.com/other.xml", "https://xmrchat.com/"));
        assertEquals(0, liveStreamRequests.get());
    }

    @Test
    public void fetchesAgainOnlyAfterFailure() throws Exception {
        // A 500 comes first, then a good list. The failure gives null and is not cached, the
        // second call fetches again, and the third is served from the cache, so there are two
        // requests in all.
        serve(new MockResponse().setResponseCode(500),
                new MockResponse().setBody(liveStreams(stream("host", "youtube", null, "v1", null))));

        assertNull(embedUrlOnPage("host"));
        assertEquals("https://www.youtube.com/embed/v1", embedUrlOnPage("host"));
        assertEquals("https://www.youtube.com/embed/v1", embedUrlOnPage("host"));
        assertEquals(2, liveStreamRequests.get());
    }
}

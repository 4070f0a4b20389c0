package de.zensazo.antennapod;

import de.zensazo.antennapod.ui.screen.livestream.XmrChatLiveStreams;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The XMRChat API for the tests, on this machine; it must be used before the app's classes read
 * the xmrchat.api setting. It serves the page directory below and the live streams that a test sets.
 */
public final class XmrChatTestServer {
    public static final String FEED_URL = "https://example.com/feed.xml";
    private static final String PAGES = "{\"pages\":[{\"path\":\"Host\",\"feedUrl\":\"" + FEED_URL + "\"}]}";
    public static final AtomicInteger liveStreamRequests = new AtomicInteger();
    private static volatile MockResponse[] liveStreams = {new MockResponse().setResponseCode(404)};

    static {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/pages".equals(request.getPath())) {
                    return new MockResponse().setBody(PAGES);
                }
                MockResponse[] responses = liveStreams;
                return responses[Math.min(liveStreamRequests.getAndIncrement(), responses.length - 1)];
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("xmrchat.api", "http://127.0.0.1:" + server.getPort());
    }

    private XmrChatTestServer() {
    }

    /**
     * Answers the next requests for /live-streams with the given responses in turn, the last one
     * from then on, with the app's cache of live streams emptied as on a fresh start.
     */
    public static void serve(MockResponse... responses) throws ReflectiveOperationException {
        liveStreams = responses;
        liveStreamRequests.set(0);
        Field lastUpdatedAt = XmrChatLiveStreams.class.getDeclaredField("lastUpdatedAt");
        lastUpdatedAt.setAccessible(true);
        lastUpdatedAt.setLong(null, 0L);
        Field streamsByPath = XmrChatLiveStreams.class.getDeclaredField("streamsByPath");
        streamsByPath.setAccessible(true);
        ((Map<?, ?>) streamsByPath.get(null)).clear();
    }

    public static void serve(String liveStreamsJson) throws ReflectiveOperationException {
        serve(new MockResponse().setBody(liveStreamsJson));
    }
}

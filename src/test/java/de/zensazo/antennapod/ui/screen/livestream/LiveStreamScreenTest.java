/*
 * Runs the whole live stream screen through MainActivity, with the test XMRChat server answering
 * the lookups. Each test calls start, which serves one Twitch stream on the page the feed URL maps
 * to and launches the activity. The tests then check the titles and the not-subscribed warning,
 * the player's page, the tip link, leaving by the toolbar, fullscreen video, and keeping the
 * player across a stop.
 */
package de.zensazo.antennapod.ui.screen.livestream;

import static de.zensazo.antennapod.XmrChatTestServer.FEED_URL;
import static de.zensazo.antennapod.XmrChatTestServer.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import de.zensazo.antennapod.LaunchApp;
import de.zensazo.antennapod.MainActivity;
import de.zensazo.antennapod.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(String feedTitle, boolean subscribed) throws Exception {
        // The stream's page is "host" while the directory lists "Host" for FEED_URL. The screen
        // only appears if these paths are matched without regard to case.
        serve("{\"liveStreams\":[{\"page\":{\"path\":\"host\"},\"platform\":\"twitch\",\"channelName\":\"chan\","
                + "\"title\":\"Stream title\"}]}");
        // No website link is put in, so the page can only come from the directory entry for
        // FEED_URL.
        controller = LaunchApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(FEED_URL),
                RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_FEED_TITLE, feedTitle)
                .putExtra(MainActivity.EXTRA_SUBSCRIBED, subscribed));
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean screenShown() {
        return activity.getSupportFragmentManager().findFragmentByTag(LiveStreamFragment.TAG) != null;
    }

    @Test
    public void startShowsTheFeedsLiveStream() throws Exception {
        start("My Podcast", false);

        // The platform label follows the feed title after a middle dot; with an empty title only
        // the label is left, as the next test checks.
        assertEquals("My Podcast · Live on Twitch", text(R.id.txtvPodcastTitle));
        assertEquals("Stream title", text(R.id.txtvStreamTitle));
        // The feed is not subscribed, so MainActivity asks the screen to show the warning.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nonSubscribedWarningLabel).getVisibility());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(LaunchApp.player(activity)).getLastLoadDataWithBaseURL();
        assertEquals("https://xmrchat.com", page.baseUrl);
        // The ampersands appear as &amp; because the embed URL is HTML-encoded into the iframe's
        // src.
        assertTrue(page.data, page.data.contains(
                "src=\"https://player.twitch.tv/?channel=chan&amp;parent=xmrchat.com&amp;autoplay=false\""));
    }

    @Test
    public void subscribedFeedWithoutTitleShowsPlatformOnly() throws Exception {
        start("", true);

        assertEquals("Live on Twitch", text(R.id.txtvPodcastTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.nonSubscribedWarningLabel).getVisibility());
    }

    @Test
    public void tipButtonOpensXmrChatPage() throws Exception {
        start("My Podcast", true);

        activity.findViewById(R.id.tipButton).performClick();

        Intent tip = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tip.getAction());
        // The path comes out lowercase, as the stream's page gives it, not as "Host" from the
        // directory.
        assertEquals("https://xmrchat.com/host", tip.getDataString());
    }

    @Test
    public void toolbarNavigationPopsTheScreen() throws Exception {
        start("My Podcast", true);
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, the navigation button among them. The
        // idle() that follows lets the queued back stack pop run.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!screenShown());
    }

    @Test
    public void fullscreenCoversWindowUntilBack() throws Exception {
        start("My Podcast", true);
        WebChromeClient chrome = shadowOf(LaunchApp.player(activity)).getWebChromeClient();
        View video = new View(activity);
        AtomicInteger hidden = new AtomicInteger();
        AtomicInteger refused = new AtomicInteger();

        chrome.onShowCustomView(video, hidden::incrementAndGet);
        View fullscreen = (View) video.getParent();
        assertSame(activity.getWindow().getDecorView(), fullscreen.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // A second show while a view is already fullscreen is refused: its callback fires at once,
        // and the first view's callback does not.
        chrome.onShowCustomView(new View(activity), refused::incrementAndGet);
        assertEquals(1, refused.get());
        assertEquals(0, hidden.get());

        // Back first leaves fullscreen: the cover comes off the window, the first callback fires
        // and the orientation is released, while the screen itself stays.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(fullscreen.getParent());
        assertEquals(1, hidden.get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertTrue(screenShown());
    }

    @Test
    public void stopTakesPlayerOutAndStartPutsItBack() throws Exception {
        start("My Podcast", true);
        WebView player = LaunchApp.player(activity);

        // Stopping takes the player out of its holder. Starting again must show the very same
        // WebView, which the playback service keeps.
        controller.pause().stop();
        assertNull(player.getParent());

        controller.start();
        assertSame(player, LaunchApp.player(activity));
    }
}

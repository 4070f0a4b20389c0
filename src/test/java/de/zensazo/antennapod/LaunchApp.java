/*
 * Drives MainActivity under Robolectric as a device would. launch binds the real playback service,
 * starts the activity and pumps the main looper until the player turns up, and player finds that
 * view in the screen. The launch test reads the feed from system properties and prints the titles,
 * the warning state and the player's embed URL, or that no stream was found. It then draws the
 * window into a PNG.
 */
package de.zensazo.antennapod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.zensazo.antennapod.ui.screen.livestream.LiveStreamFragment;
import de.zensazo.antennapod.ui.screen.livestream.LiveStreamPlaybackService;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric, the Android host here, prints what its screen shows and writes a
 * picture of it to target/launch-app.png. Left out of the default test run; the README shows the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /**
     * Does the host's part: registers the real playback service for bindService, starts MainActivity with
     * the intent and waits up to 15 s for the live stream's player.
     */
    public static ActivityController<MainActivity> launch(Intent intent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        LiveStreamPlaybackService service = Robolectric.setupService(LiveStreamPlaybackService.class);
        // After this, a bindService for this component gets this service's binder, so the screen
        // works with this instance's player.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LiveStreamPlaybackService.class), service.onBind(intent));
        // setup runs create, start and resume, so the lookup has already been subscribed when
        // polling begins.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        long deadline = System.currentTimeMillis() + 15_000;
        // The lookup's result is posted to the main looper, which runs only under idle(). Polling
        // stops when the player exists or after 15 s, and the controller is returned either way,
        // so callers must check for the player themselves.
        while (player(controller.get()) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /**
     * The live stream's player while the screen shows it, else null.
     */
    public static WebView player(MainActivity activity) {
        ViewGroup videoHolder = activity.findViewById(R.id.videoHolder);
        // getChildAt gives null for an empty holder, and the holder itself is missing until the
        // live stream screen's view exists.
        return videoHolder == null ? null : (WebView) videoHolder.getChildAt(0);
    }

    @Test
    public void launch() throws Exception {
        String feedUrl = System.getProperty("feed.url");
        Intent intent = new Intent(Intent.ACTION_MAIN, Uri.parse(feedUrl))
                .putExtra(MainActivity.EXTRA_FEED_TITLE, System.getProperty("feed.title"))
                .putExtra(MainActivity.EXTRA_FEED_LINK, System.getProperty("feed.link"))
                .putExtra(MainActivity.EXTRA_SUBSCRIBED, Boolean.getBoolean("feed.subscribed"));
        MainActivity activity = launch(intent).get();

        // Without a live stream MainActivity never adds the fragment, so a missing tag is the
        // no-stream case.
        if (activity.getSupportFragmentManager().findFragmentByTag(LiveStreamFragment.TAG) == null) {
            System.out.println("No live stream for " + feedUrl);
        } else {
            System.out.println(((TextView) activity.findViewById(R.id.txtvPodcastTitle)).getText());
            System.out.println(((TextView) activity.findViewById(R.id.txtvStreamTitle)).getText());
            System.out.println("Not-subscribed warning shown: "
                    + (activity.findViewById(R.id.nonSubscribedWarningLabel).getVisibility() == View.VISIBLE));
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(player(activity)).getLastLoadDataWithBaseURL();
            // The first src attribute, with the &amp; from htmlEncode turned back into &, is the
            // URL the player loads; without a match the whole page is printed.
            Matcher embedUrl = Pattern.compile("src=\"([^\"]*)\"").matcher(page.data);
            System.out.println("Player: " + page.baseUrl + " loads "
                    + (embedUrl.find() ? embedUrl.group(1).replace("&amp;", "&") : page.data));
        }

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream fails if the target directory doesn't exist.
        try (OutputStream out = new FileOutputStream("target/launch-app.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/launch-app.png");
    }
}

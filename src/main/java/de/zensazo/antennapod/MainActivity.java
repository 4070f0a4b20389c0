package de.zensazo.antennapod;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import de.zensazo.antennapod.model.feed.Feed;
import de.zensazo.antennapod.ui.screen.livestream.LiveStreamFragment;
import de.zensazo.antennapod.ui.screen.livestream.XmrChatLiveStreams;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Shows the live stream of the feed that the Intent names: its data is the feed URL, its extras the
 * feed's title, website and whether it is subscribed. With no live stream the screen stays empty.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    public static final String EXTRA_FEED_TITLE = "feed_title";
    public static final String EXTRA_FEED_LINK = "feed_link";
    public static final String EXTRA_SUBSCRIBED = "subscribed";
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Feed feed = new Feed(intent.getDataString(), intent.getStringExtra(EXTRA_FEED_TITLE),
                intent.getStringExtra(EXTRA_FEED_LINK));
        boolean subscribed = intent.getBooleanExtra(EXTRA_SUBSCRIBED, false);
        disposable = XmrChatLiveStreams.getForFeed(feed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> getSupportFragmentManager().beginTransaction()
                                .replace(android.R.id.content,
                                        LiveStreamFragment.newInstance(feed.getTitle(), stream, !subscribed),
                                        LiveStreamFragment.TAG)
                                // The screen's back arrow pops it.
                                .addToBackStack(null)
                                .commit(),
                        error -> Log.e(TAG, "Live stream lookup failed", error));
    }

    @Override
    protected void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }
}

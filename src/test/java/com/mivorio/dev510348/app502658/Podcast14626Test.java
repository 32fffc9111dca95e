package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.P;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.context;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Podcast14626 screens' jobs: Podcast14628Test's, and the track info dialog. Podcast14627Test,
 * Podcast14649Test and Podcast14650Test run them on their own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast14626Test extends Podcast14628Test {
    public Podcast14626Test() {
        this("Podcast14626");
    }

    Podcast14626Test(String family) {
        super(family);
    }

    /** The list's track info state: whether the dialog shows, the item it is fetching, the fetch. */
    Object[] trackInfo(SherlockListActivity list) {
        Podcast14626 screen = (Podcast14626) list;
        return new Object[] {screen.showingTrackInfo, screen.trackInfoItem, screen.trackInfoTask};
    }

    @Test
    public void trackInfoShowsTheEpisodesDetails() throws Exception {
        list.onContextItemSelected(context(1, 6));
        PodcastScreenHost.await(() -> (Boolean) trackInfo(list)[0]);
        android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Episode Two", text(info.getWindow().getDecorView(), R.id.title_text));
        assertEquals("The second one", text(info.getWindow().getDecorView(), R.id.description_text));
        assertEquals(null, trackInfo(list)[1]);
        assertEquals(null, trackInfo(list)[2]);
    }

    @Test
    public void liveStreamPlaysBeforeTheCacheServiceBinds() throws Exception {
        shadowOf(host.app).declareActionUnbindable(P + "AudioCache.action.START");
        SherlockActivity episode = host.episode(list, 3);
        host.tap(episode, R.id.play);
        assertEquals(host.base + "live", host.audio.getCurrentUrl());
        // The stream's status page read ends in an error; it is awaited so it reaches no later test.
        PodcastScreenHost.await(() -> host.audio.isStopped());
    }
}

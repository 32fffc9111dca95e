package com.mivorio.dev510348.app502658;

import android.content.Intent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14625 screens' jobs (PodcastFamilyTestBase), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14625Test extends PodcastFamilyTestBase<Podcast14625, Podcast14625_Episode> {
    public Podcast14625Test() {
        super("Podcast14625", Podcast14625.class, Podcast14625_Episode.class);
    }

    @Override
    void runManager(Intent intent) {
        Robolectric.buildService(Podcast14625_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
    }

    @Override
    PlayMode playMode(Podcast14625_Episode episode) {
        return episode.playbackMode;
    }
}

package com.mivorio.dev510348.app502658;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14625 screens' jobs (PodcastFamilyTestBase), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14625Test extends PodcastFamilyTestBase<Podcast14625, Podcast14625_Episode> {
    public Podcast14625Test() {
        super("Podcast14625", Podcast14625.class, Podcast14625_Episode.class);
    }

    @Override
    PlayMode playMode(Podcast14625_Episode episode) {
        return episode.playbackMode;
    }
}

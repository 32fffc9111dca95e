package com.mivorio.dev510348.app502658;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14624 screens' jobs (PodcastFamilyTestBase), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14624Test extends PodcastFamilyTestBase<Podcast14624, Podcast14624_Episode> {
    public Podcast14624Test() {
        super("Podcast14624", Podcast14624.class, Podcast14624_Episode.class);
    }

    @Override
    PlayMode playMode(Podcast14624_Episode episode) {
        return episode.preferredMode;
    }
}

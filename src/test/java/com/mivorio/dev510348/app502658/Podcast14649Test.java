package com.mivorio.dev510348.app502658;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14649 screens' jobs (the same as Podcast14626's), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14649Test extends Podcast14626Test {
    public Podcast14649Test() {
        super("Podcast14649");
    }

    @Override
    Object[] trackInfo(SherlockListActivity list) {
        Podcast14649 screen = (Podcast14649) list;
        return new Object[] {screen.showingTrackInfo, screen.trackInfoItem, screen.trackInfoTask};
    }
}

package com.mivorio.dev510348.app502658;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14627 screens' jobs (the same as Podcast14626's), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14627Test extends Podcast14626Test {
    public Podcast14627Test() {
        super("Podcast14627");
    }

    @Override
    Object[] trackInfo(SherlockListActivity list) {
        Podcast14627 screen = (Podcast14627) list;
        return new Object[] {screen.showingTrackInfo, screen.trackInfoItem, screen.fetchTask};
    }
}

package com.mivorio.dev510348.app502658;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14625 screens' jobs (the same as Podcast14624's), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14625Test extends Podcast14624Test {
    public Podcast14625Test() {
        super("Podcast14625");
    }

    @Override
    PlayMode playMode(SherlockActivity episode) {
        return ((Podcast14625_Episode) episode).playbackMode;
    }
}

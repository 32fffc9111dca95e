package com.mivorio.dev510348.app502658;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14643 screens' jobs (the same as Podcast14630's), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14643Test extends Podcast14630Test {
    public Podcast14643Test() {
        super("Podcast14643");
    }
}

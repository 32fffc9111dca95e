package com.mivorio.dev510348.app502658;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14623 screens' jobs (the same as Podcast14622's), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14623Test extends Podcast14622Test {
    public Podcast14623Test() {
        super("Podcast14623");
    }
}

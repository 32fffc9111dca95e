package com.mivorio.dev510348.app502658;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14648 screens' jobs (the same as Podcast14644's), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14648Test extends Podcast14644Test {
    public Podcast14648Test() {
        super("Podcast14648");
    }
}

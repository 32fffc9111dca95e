package com.mivorio.dev510348.app502658;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Podcast14629 screens' jobs (the same as Podcast14628's), each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14629Test extends Podcast14628Test {
    public Podcast14629Test() {
        super("Podcast14629");
    }
}

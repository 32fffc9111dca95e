/*
 * Keeps one static slot per ad network, forwards Activity lifecycle calls to every network slot
 * that is set, and, as a BannerCallback, replaces a failed ad view with one inflated from the next
 * fallback network's layout. All network slots and the fallback index are static, so every
 * instance shares them and they outlive any one activity. tryNextFallback asks
 * getNextFallbackNetwork for a banner, makes this object its listener, reinflates the failed view
 * with the banner's layout and passes the new view to the banner. resetFallbackIndex makes the
 * next search start again from the first index.
 */
package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.view.View;

/**
 * Replaces an ad view that failed to load with the view of the next fallback ad network.
 */
public final class FallbackAdManager implements BannerCallback {
    /**
     * While this is false the fallback search never chooses a network, because the only choice
     * inside its loop is guarded by this flag.
     */
    private static final boolean testMode = false;
    private static final boolean verboseLogging = false;
    /**
     * Network slots shared by all instances; every lifecycle method tests each slot for null, so
     * any of them may stay unset.
     */
    private static NullAdAlpha network5;
    private static YieldViewBanner network15;
    private static DisabledPanelHandler network8;
    private static NullAdGamma network13;
    private static NullAdBeta network14;
    private static UrubuBanner network12;
    private static AdmobBanner network1;
    private static ChartboostBanner network2;
    private static HasoffersBanner network3;
    private static InmobiBanner network4;
    private static DurbinBanner network6;
    private static LeadBoltBanner network7;
    private static TapitBanner network10;
    private static NullAdDelta network9;
    private static NullAdNetwork network11;

    private static boolean loggingEnabled = false;
    /**
     * Last index the fallback loop tries; max(testMode ? 1 : 0, 9) gives 9 in both cases, so
     * indexes 1 to 9 are searched.
     */
    private static final int MAX_FALLBACK_INDEX = Math.max(testMode ? 1 : 0, 9);

    /**
     * Forwards onCreate to each network that is set, in the fixed order network1 through
     * network15; null slots are skipped.
     */
    static void onCreateAll(Activity act) {
        if (network1 != null) {
            network1.onCreate(act);
        }
        if (network2 != null) {
            network2.onCreate(act);
        }
        if (network3 != null) {
            network3.onCreate(act);
        }
        if (network4 != null) {
            network4.onCreate(act);
        }
        if (network5 != null) {
            network5.onCreate(act);
        }
        if (network6 != null) {
            network6.onCreate(act);
        }
        if (network7 != null) {
            network7.onCreate(act);
        }
        if (network8 != null) {
            network8.onCreate(act);
        }
        if (network9 != null) {
            network9.onCreate(act);
        }
        if (network10 != null) {
            network10.onCreate(act);
        }
        if (network11 != null) {
            network11.onCreate(act);
        }
        if (network12 != null) {
            network12.onCreate(act);
        }
        if (network13 != null) {
            network13.onCreate(act);
        }
        if (network14 != null) {
            network14.onCreate(act);
        }
        if (network15 != null) {
            network15.onCreate(act);
        }
    }

    // No per-network work is done here.
    static void prepareNetworks()
    {
        if (network1 != null) {
            AdmobBanner current = network1;
        }
        if (network2 != null) {
            ChartboostBanner current = network2;
        }
        if (network3 != null) {
            HasoffersBanner current = network3;
        }
        if (network4 != null) {
            InmobiBanner current = network4;
        }
        if (network5 != null) {
            NullAdAlpha current = network5;
        }
        if (network6 != null) {
            DurbinBanner current = network6;
        }
        if (network7 != null) {
            LeadBoltBanner current = network7;
        }
        if (network8 != null) {
            DisabledPanelHandler current = network8;
        }
        if (network9 != null) {
            NullAdDelta current = network9;
        }
        if (network10 != null) {
            TapitBanner current = network10;
        }
        if (network11 != null) {
            NullAdNetwork current = network11;
        }
        if (network12 != null) {
            UrubuBanner current = network12;
        }
        if (network13 != null) {
            NullAdGamma current = network13;
        }
        if (network14 != null) {
            NullAdBeta current = network14;
        }
        if (network15 != null) {
            YieldViewBanner current = network15;
        }
    }

    /**
     * Same fan-out and order as onCreateAll, here for onResume.
     */
    static void onResumeAll(Activity act) {
        if (network1 != null) {
            network1.onResume(act);
        }
        if (network2 != null) {
            network2.onResume(act);
        }
        if (network3 != null) {
            network3.onResume(act);
        }
        if (network4 != null) {
            network4.onResume(act);
        }
        if (network5 != null) {
            network5.onResume(act);
        }
        if (network6 != null) {
            network6.onResume(act);
        }
        if (network7 != null) {
            network7.onResume(act);
        }
        if (network8 != null) {
            network8.onResume(act);
        }
        if (network9 != null) {
            network9.onResume(act);
        }
        if (network10 != null) {
            network10.onResume(act);
        }
        if (network11 != null) {
            network11.onResume(act);
        }
        if (network12 != null) {
            network12.onResume(act);
        }
        if (network13 != null) {
            network13.onResume(act);
        }
        if (network14 != null) {
            network14.onResume(act);
        }
        if (network15 != null) {
            network15.onResume(act);
        }
    }

    // No per-network work is done here.
    static void prepareNetworksAgain()
    {
        if (network1 != null) {
            AdmobBanner current = network1;
        }
        if (network2 != null) {
            ChartboostBanner current = network2;
        }
        if (network3 != null) {
            HasoffersBanner current = network3;
        }
        if (network4 != null) {
            InmobiBanner current = network4;
        }
        if (network5 != null) {
            NullAdAlpha current = network5;
        }
        if (network6 != null) {
            DurbinBanner current = network6;
        }
        if (network7 != null) {
            LeadBoltBanner current = network7;
        }
        if (network8 != null) {
            DisabledPanelHandler current = network8;
        }
        if (network9 != null) {
            NullAdDelta current = network9;
        }
        if (network10 != null) {
            TapitBanner current = network10;
        }
        if (network11 != null) {
            NullAdNetwork current = network11;
        }
        if (network12 != null) {
            UrubuBanner current = network12;
        }
        if (network13 != null) {
            NullAdGamma current = network13;
        }
        if (network14 != null) {
            NullAdBeta current = network14;
        }
        if (network15 != null) {
            YieldViewBanner current = network15;
        }
    }

    /**
     * Same fan-out and order as onCreateAll, here for onPause.
     */
    static void onPauseAll(Activity act) {
        if (network1 != null) {
            network1.onPause(act);
        }
        if (network2 != null) {
            network2.onPause(act);
        }
        if (network3 != null) {
            network3.onPause(act);
        }
        if (network4 != null) {
            network4.onPause(act);
        }
        if (network5 != null) {
            network5.onPause(act);
        }
        if (network6 != null) {
            network6.onPause(act);
        }
        if (network7 != null) {
            network7.onPause(act);
        }
        if (network8 != null) {
            network8.onPause(act);
        }
        if (network9 != null) {
            network9.onPause(act);
        }
        if (network10 != null) {
            network10.onPause(act);
        }
        if (network11 != null) {
            network11.onPause(act);
        }
        if (network12 != null) {
            network12.onPause(act);
        }
        if (network13 != null) {
            network13.onPause(act);
        }
        if (network14 != null) {
            network14.onPause(act);
        }
        if (network15 != null) {
            network15.onPause(act);
        }
    }

    /**
     * Does nothing; the static network slots keep their values.
     */
    static void releaseAll () {
    }

    /**
     * Slot values that getNextFallbackNetwork compares with loop indexes; only SLOT_1 is read in
     * this class. The values -1 and 0 lie outside the searched range 1 to 9, so a slot matches
     * only once it holds an index in that range.
     */
    private static int SLOT_0 = -1;
    private static int SLOT_1 = -1;
    private static int SLOT_2 = -1;
    private static int SLOT_3 = -1;
    private static int SLOT_4 = -1;
    private static int SLOT_5 = -1;
    private static int SLOT_6 = 0;
    private static int SLOT_7 = -1;
    private static int SLOT_8 = -1;
    private static int SLOT_9 = -1;
    private static int SLOT_10 = -1;
    private static int SLOT_11 = -1;
    private static int SLOT_12 = -1;
    private static int SLOT_13 = -1;
    private static int SLOT_14 = -1;
    private static int SLOT_15 = -1;
    private static int SLOT_16 = -1;
    private static int SLOT_17 = -1;
    private static int SLOT_18 = -1;
    private static int SLOT_19 = -1;
    private static int SLOT_20 = -1;
    private static int SLOT_21 = -1;
    private static int SLOT_22 = -1;
    private static int SLOT_23 = -1;
    private static int SLOT_24 = -1;
    private static int SLOT_25 = -1;
    private static int SLOT_26 = -1;
    private static int SLOT_27 = -1;
    private static int SLOT_28 = -1;
    private static int SLOT_29 = -1;

    /**
     * Index of the last fallback step, shared by all instances; 0 means no fallback has been tried
     * since the last reset.
     */
    private static int mCurrentFallbackIndex = 0;

    @Override
    public final void resetFallbackIndex() {
        String message = "resetting mCurrentFallbackIndex " +
                "from " + mCurrentFallbackIndex + " to 0";
        mCurrentFallbackIndex = 0;
    }

    /**
     * Advances the fallback index and looks for the next network to try.
     * @return The next SlideInBanner to be used for loading an ad, or null if no network is left.
     */
    private SlideInBanner getNextFallbackNetwork() {
        String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + mCurrentFallbackIndex;
        // The index advances before the search, so each call moves on even when nothing is found:
        // from 0, the first call searches 1 to 9 and leaves the index at 1, and the next call
        // searches 2 to 9.
        int nextIndex = (mCurrentFallbackIndex + 1);
        String startMessage = "getNextFallbackNetwork starting from: " + nextIndex;
        mCurrentFallbackIndex = nextIndex;
        SlideInBanner next = null;
        // The first index equal to SLOT_1 selects network7, which is created on first use and then
        // kept in its static slot for later calls. If no index matches, next stays null and null
        // is returned.
        for(int i=nextIndex; i <= MAX_FALLBACK_INDEX; i++)
        {
            if (testMode && i == SLOT_1) {
                if (network7 == null) {
                    network7 = new LeadBoltBanner();
                }
                next = network7;
                String chosenMessage = "chose LeadBolt, index: " + i;
                break;
            }
        }
        return(next);
    }

    /**
     * Replaces a failed view with the next one in the list of available ad networks.
     * @param activity A pointer to the activity.
     * @param view The view that that failed to load an ad and should be replaced.
     */
    @Override
    public final void tryNextFallback(Activity activity, View view) {
        // A null view has nothing to replace, so no network is consulted and the fallback index
        // does not advance.
        if (view == null) {
            return;
        }

        // Try the next fallback network.
        SlideInBanner banner = getNextFallbackNetwork();
        // When no network is left, the failed view stays as it is.
        if (banner != null) {
            // The banner gets this object as its listener and is marked visible before its view
            // exists.
            banner.listener = this;
            banner.visible = true;
            if (banner != null) {
                // The replacement view comes from reinflating the failed view with the banner's
                // layout id; if that returns null, the banner is not given any view.
                View newView = ViewReinflater.reinflate(view, banner.getLayoutId());
                if (newView != null) {
                    banner.onViewInflated(activity, newView);
                }
            }
        }
    }
}

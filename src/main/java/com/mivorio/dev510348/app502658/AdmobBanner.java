package com.mivorio.dev510348.app502658;

/**
 * Stand-in for the AdMob banner: the ad network is not rebuilt; see StandInBanner.
 */
class AdmobBanner extends StandInBanner {
}

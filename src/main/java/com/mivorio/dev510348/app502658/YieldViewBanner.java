package com.mivorio.dev510348.app502658;

/**
 * Stand-in for the YieldView banner: the ad network is not rebuilt; see StandInBanner.
 */
class YieldViewBanner extends StandInBanner {
}

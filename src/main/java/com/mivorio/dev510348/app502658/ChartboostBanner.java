package com.mivorio.dev510348.app502658;

/**
 * Stand-in for the Chartboost banner: the ad network is not rebuilt; see StandInBanner.
 */
class ChartboostBanner extends StandInBanner {
}

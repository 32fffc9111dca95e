package com.mivorio.dev510348.app502658;

/**
 * Stand-in for the HasOffers banner: the ad network is not rebuilt; see StandInBanner.
 */
class HasoffersBanner extends StandInBanner {
}

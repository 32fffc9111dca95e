package com.mivorio.dev510348.app502658;

/**
 * Stand-in for the LeadBolt banner: the ad network is not rebuilt; see StandInBanner.
 */
class LeadBoltBanner extends StandInBanner {
}

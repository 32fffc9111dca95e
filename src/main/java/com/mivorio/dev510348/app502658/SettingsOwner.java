package com.mivorio.dev510348.app502658;

/**
 * Stand-in for the ad network's settings holder, which is not rebuilt: NetworkSettings names it as
 * its owner, and nothing else of it is used.
 */
final class SettingsOwner {
}

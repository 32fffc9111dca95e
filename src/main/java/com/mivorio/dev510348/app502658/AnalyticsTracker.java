package com.mivorio.dev510348.app502658;

/**
 * Stand-in for the analytics service, which is not rebuilt: it never tracks, so the About
 * dialog's analytics notice stays hidden.
 */
final class AnalyticsTracker {

	static boolean isEnabled() {
		return false;
	}
}

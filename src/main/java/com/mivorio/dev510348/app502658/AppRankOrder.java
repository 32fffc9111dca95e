/*
 * Ranks resolved activities by their packages' history, then sorts the list in place. Each call
 * zeroes every weight, re-indexes entries by package name in the cleared map, and walks the
 * history from its last record to its first, so the last records get the largest factor.
 */
package com.mivorio.dev510348.app502658;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRankOrder implements ListPairCallback {
	final ActivityChooser ranker;
    private final Map packageScores;

    private AppRankOrder(ActivityChooser ranker) {
    	this.ranker = ranker;
    	packageScores = new HashMap();
    }

    AppRankOrder(ActivityChooser ranker, byte marker) {
    	this(ranker);
    }
    
	@Override
	public final void deliverLists(List resolveList, List recentList) {
		final float decay = 0.95f;
		
		// clear previous values
		
		final Map scores = packageScores;
		scores.clear();

		// initialize scores
		
		final int resolveSize = resolveList.size();
		for (int i = 0; i < resolveSize; ++i) {
			final ActivityEntry resolve = (ActivityEntry) resolveList.get(i);
			resolve.weight = 0.0f;
			// A repeated package name keeps only the later entry, which alone then gains weight.
			scores.put(resolve.resolveInfo.activityInfo.packageName, resolve);
		}

		// weight entries by their history records, newest first
		
		float weight = 1.0f;
		for (int i = recentList.size() - 1; i >= 0; --i) {
			final HistoryRecord record = (HistoryRecord) recentList.get(i);
			ActivityEntry resolve = (ActivityEntry) scores.get(record.component.getPackageName());
			if (resolve != null) {
				resolve.weight += weight * record.weight;
				// Decay applies only after a match: three matching records add 1.0, 0.95 and
				// 0.9025 times their own weights.
				weight *= decay;
			}
		}

		// rank the entries
		
		Collections.sort(resolveList);
	}

}

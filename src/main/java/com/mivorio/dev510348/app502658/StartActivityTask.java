/*
 * Holds a context and an intent and starts that activity only when run, so the launch can be
 * posted or delayed.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.Intent;

public final class StartActivityTask implements Runnable {
	private final Context _context;
	private final Intent _intent;

	public StartActivityTask(Context context, Intent intent) {
		_context = context;
		_intent = intent;
	}

	public void run() {
		_context.startActivity(_intent);
	}
}

/*
 * Holds static helpers for e-mail and sharing: sendEmail builds and starts a mailto intent at
 * once, while createShareIntent only returns a plain-text intent for the caller to start.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the e-mail and share intents.
 */
public final class EmailSender {

	private EmailSender() {
	}

	public static void sendEmail(Context context, String address, String subject, String text) {
		// The address goes in both the mailto URI and EXTRA_EMAIL, so the recipient is filled
		// whichever one the mail app reads.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(intent);
	}

	public static Intent createShareIntent(Context context) {
		String appName = context.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, appName));
		return intent;
	}
}

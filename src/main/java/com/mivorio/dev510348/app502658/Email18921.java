/*
 * Sends an email whose address, subject and body are read from string resources, via EmailSender.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.res.Resources;

public class Email18921 {

	public void runIntent(Context context) {
		Context appContext = context.getApplicationContext();
		Resources resources = appContext.getResources();
		EmailSender.sendEmail(context, resources.getString(R.string.Email18921_address), resources.getString(R.string.Email18921_subject), resources.getString(R.string.Email18921_text));
	}

}

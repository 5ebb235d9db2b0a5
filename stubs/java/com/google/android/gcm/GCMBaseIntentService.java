/*
 * Stand-in for the base class of the receiving service in Google Cloud Messaging's client library,
 * which no registry serves; written from its callers (the app's GCMIntentService, and
 * GCMRegistrar.register here). A registration intent goes to onRegistered, any other intent the
 * service is given is a message for onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (ACTION_REGISTRATION.equals(intent.getAction()))
			onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		else
			onMessage(this, intent);
	}
}

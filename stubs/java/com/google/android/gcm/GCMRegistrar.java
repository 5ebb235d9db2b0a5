/*
 * Stand-in for Google Cloud Messaging's client library, which no registry serves: the members the
 * app calls, with no messaging service behind them. register() makes a registration id locally
 * and keeps it, so getRegistrationId() then returns it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString(PROPERTY_REG_ID, "stub-" + UUID.randomUUID()).commit();
	}

	public static void onDestroy(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

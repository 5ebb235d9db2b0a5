/*
 * Holds process-wide static state: a sender id read from a string resource when the class first
 * loads, plus mutable notification strings, a registration id and a received flag.
 */
package au.com.nordalix.library.gcma;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

public final class CommonUtilities {

	public static final String SENDER_ID = LibApp.getContext().getResources().getString(R.string.gcmserver_id);

	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";
	public static String registrationId = "";
	public static boolean notificationReceived = false;
	
}

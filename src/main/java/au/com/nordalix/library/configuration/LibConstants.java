/*
 * Holds shared constants: page addresses, a content type string, status codes, and file-path and
 * receiver names. Many values are computed during class initialisation from LibApp.getContext()
 * and its string resources. LibApp must therefore already hold a context the first time any member
 * of this class is read, or initialisation fails.
 */
package au.com.nordalix.library.configuration;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

public abstract class  LibConstants {
    public static final String FAQ_URL = "http://app.example/faq.aspx";
    public static final String PRIVACY_URL = "http://app.example/privacy.aspx";
    public static final String RULES_URL = "http://app.example/contest-rules.aspx";

    public static final String ChannelContentType = "vnd.android.cursor.dir/vnd.au.com.nordalix.providers.DatabaseProviderAdapter";

    /**
     * Not final; it resolves to the app's data directory followed by /databases/.
     */
    public static String DbPathString = LibApp.getContext().getApplicationInfo().dataDir +"/databases/";

	public static final int connectiontimeout = 50000;

	/**
	 * Authentication status codes: 0 means failed, -1 no response and 2 OK.
	 */
	public static final Integer Authentication_failed = 0;
	public static final Integer Authentication_NoResponse = -1;
	public static final Integer Authentication_OK = 2;

		public static final String APPLICATIONCONTENTCACHE = "ApplicationContent";


		/**
		 * Object state codes run from 1 to 4, each distinct.
		 */
		public static final Integer ObjectState_Unchanged = 1;
		public static final Integer ObjectState_Deleted = 2;
		public static final Integer ObjectState_Modified = 3;
		public static final Integer ObjectState_Added = 4;


	/**
	 * Each path starts with /, then the package_name resource, a folder name and the db_name
	 * resource; only the music path ends with a slash.
	 */
	public static final String SERVERFILESDIR =  "/" + LibApp.getContext().getResources().getString(R.string.package_name) + "/Server/" + LibApp.getContext().getResources().getString(R.string.db_name);
    public static final String BRANDINGFILESDIR = "/" + LibApp.getContext().getResources().getString(R.string.package_name) + "/Branding/" + LibApp.getContext().getResources().getString(R.string.db_name);
    public static final String MUSICFILECACHE = "/" + LibApp.getContext().getResources().getString(R.string.package_name) + "/Music/"  + LibApp.getContext().getResources().getString(R.string.db_name) + "/";
    /**
     * Appending a suffix to the applicationid resource keeps the four names distinct from one
     * another and tied to one application id.
     */
    public static final String SYNCCOMPLETE_RECEIVER = LibApp.getContext().getResources().getString(R.string.applicationid) + "_SYNCCOMPLETE";
    public static final String SYNCSTART_RECEIVER = LibApp.getContext().getResources().getString(R.string.applicationid) + "_SYNCSTART";
    public static final String SYNCPROGRESS_RECEIVER = LibApp.getContext().getResources().getString(R.string.applicationid) + "_SYNCPROGRESS";
    public static final String SYNCERROR_RECEIVER = LibApp.getContext().getResources().getString(R.string.applicationid) + "_SYNCERROR";



}

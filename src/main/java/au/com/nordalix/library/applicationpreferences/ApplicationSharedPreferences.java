/*
 * Reads and writes app settings in one private SharedPreferences file named by PREFS_NAME: a
 * server IP address, two on/off switches and a database name. Each getter opens the file and
 * returns the stored value or a default. Each setter writes one key through an editor and commits
 * it.
 */
package au.com.nordalix.library.applicationpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.nordalix.library.R;

public class ApplicationSharedPreferences {
	public static final String PREFS_NAME = "application_prefs";
    private static final String Server_IP = "SERVERIP";
	
	private static final String DatabaseName = "";	
	
	public static String getServerIpAddress(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to the Server_Ip string resource until setServerIpAddress stores a value, so
        // that resource serves as the default server.
        String ServerIP = prefs.getString(Server_IP, context.getResources().getString(R.string.Server_Ip));
        return ServerIP;
	}

	public static void setServerIpAddress(Context context, String newValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(Server_IP, newValue);
                // commit writes to storage synchronously before the method returns.
                prefsEditor.commit();
    }	

	private static final String Receive_CGM_Messages = "CGMMESSAGES";
	
	public static Boolean CanReceiveCGMMessages(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so these messages are received until the setter stores false.
        Boolean ReceiveCGMMessages = prefs.getBoolean(Receive_CGM_Messages, true);
        return ReceiveCGMMessages;
	}

	public static void setCanReceiveCGMMessages(Context context, boolean newValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(Receive_CGM_Messages, newValue);
        prefsEditor.commit();
    }
	
    private static final String Sync_Automatically = "SyncAutomatically";
	
	public static Boolean getSyncAutomatically(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Also defaults to true when nothing has been stored.
        Boolean SyncAutomatically = prefs.getBoolean(Sync_Automatically, true);
        return SyncAutomatically;
	}

    public static void setSyncAutomatically(Context context, boolean newValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(Sync_Automatically, newValue);
        prefsEditor.commit();
    }
    
	public static String getDatabaseName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns the name last saved by setDatabaseName in this same file.
        String databasename = prefs.getString(DatabaseName, "");
        return databasename;
	}

    public static void setDatabaseName(Context context, String databasename) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(DatabaseName, databasename);
        prefsEditor.commit();
    }

}

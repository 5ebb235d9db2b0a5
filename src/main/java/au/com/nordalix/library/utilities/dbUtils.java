/*
 * Builds the database file path from a fixed directory constant and a database name kept in
 * application shared preferences, reached through the library's global context. The setter and
 * getter forward to that preference store, so databasepath reflects whichever name was last set.
 */
package au.com.nordalix.library.utilities;

import android.os.Environment;

import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.applicationpreferences.ApplicationSharedPreferences;
import au.com.nordalix.library.configuration.LibConstants;

import java.io.File;

public class dbUtils {
	
	public static final String databasepath(){
		String result = null;
		String dbname = getApplicationDatabasename();
		
	    if (Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED))  
	    	result = (new File(LibConstants.DbPathString, dbname)).getPath();
	    else
	    	result = (new File(LibConstants.DbPathString, dbname)).getPath();
		return result;
	}
	
	public static final void setApplicationDatabasename(String dbname){
		ApplicationSharedPreferences.setDatabaseName(LibApp.getContext(), dbname);
	}
	
	public static final String getApplicationDatabasename(){
		return ApplicationSharedPreferences.getDatabaseName(LibApp.getContext());
	}

}

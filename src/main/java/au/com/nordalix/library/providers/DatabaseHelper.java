/*
 * Opens and holds one writable SQLite database under the file name given at construction, creating
 * the Channels, Surveys and Answers tables when the file is first made. openDatabase stores the
 * connection in mDatabase, which the provider in this package reads directly to run transactions
 * and queries. Callers open first, then begin transactions on mDatabase; close releases both the
 * held connection and the helper's own. The schema is version 1 and onUpgrade does nothing.
 */
package au.com.nordalix.library.providers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

public class DatabaseHelper extends SQLiteOpenHelper {

	private String mdbname;
	private final Context mcontext=LibApp.getContext();
	
	private static final String DATABASE_CREATE_Channels = 
			"create table Channels (Id long primary key, DateCreated text not null , DateModified text not null , "
			+ "Name text not null,HomePageUrl text not null  ,ContestRulesUrl text not null , PrivacyPolicyUrl text not null , "
			+ "ContactDetailsUrl text not null , LogoUrl text not null , "
			+ "TimeZone text not null  ,FastTrackPods text not null,Contents text not null);";

	private static final String DATABASE_CREATE_Surveys = 
			"create table Surveys (Id long primary key,  DateCreated text not null , DateModified text not null , "
			+ "ChannelId long not null,BurnButtons text,Options text,Schedule text,Questions text);";

	private static final String DATABASE_CREATE_Answers = 
			"create table Answers (Id INTEGER PRIMARY KEY, QuestionId integer not null,ChoiceId integer ,Text text);";

	
	private static final int DATABASE_VERSION = 1;
	
	SQLiteDatabase mDatabase;
	
	public DatabaseHelper(String dbname) {
		super(LibApp.getContext(), dbname, null, DATABASE_VERSION);
		mdbname=dbname;
	}
	
	public String getDataBaseName() {
		return mdbname;
	}
	 @Override
	  public void onCreate(SQLiteDatabase database) {
		 mDatabase = database;
		  if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) 
			  Log.i("Database Provider","Create Db");
		    try {
			  // The three statements share one try, so if one fails the later tables are not
			  // created and the error is only printed.
			  database.execSQL(DATABASE_CREATE_Channels);
			  database.execSQL(DATABASE_CREATE_Surveys);
			  database.execSQL(DATABASE_CREATE_Answers);
		  }
		    catch (android.database.SQLException error ) {
		    	error.printStackTrace();
		    }
	    
	  }

	 /**
	  * mDatabase must already be set by openDatabase or onCreate, or this throws a
	  * NullPointerException.
	  */
	 public void beginTransaction() {
	    mDatabase.beginTransaction();  
	 }

	 public void openDatabase() throws SQLException {
			// An open database is kept, so callers sharing this helper keep their cursors.
			if (mDatabase != null && mDatabase.isOpen())
				return;
			try {
				this.close();
			} catch (Exception e) {
			}  
	    if (mDatabase != null)
	    	mDatabase.close();
	    	// Reached only when no open connection is held; the helper is closed first, then a
	    	// fresh writable connection is fetched.
	    	mDatabase = getWritableDatabase();
	  }

	 @Override
	  public synchronized void close() {
	    
		if (mDatabase != null)
	      mDatabase.close();
	    
	    super.close();
	    
	  }
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
	
	}

	public Context getMcontext() {
		return mcontext;
	}

}

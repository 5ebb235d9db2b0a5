package au.com.nordalix.library.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import au.com.nordalix.library.DbClasses.Answers;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.utilities.dbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * Content provider over the application database; each subclass supplies the authority used to
 * build the matcher and the content URIs.
 */
public abstract class DatabaseProviderAdapter_base extends ContentProvider {

 // Used for debugging and logging
 private static final String TAG = "DatabaseProvider";

 /**
  * The table names offered by this provider
  */
 private static final String CHANNELS_TABLE_NAME = "Channels";
 private static final String SURVEYS_TABLE_NAME = "Surveys";
 private static final String QUESTIONS_TABLE_NAME = "Questions";
 private static final String ANSWERS_TABLE_NAME = "Answers";

 private static final String CHANNEL_KEY_ROWID = "Id";
 private static final String SURVEY_KEY_ROWID = "Id";
 private static final String ANSWER_KEY_ROWID = "Id";

 /*
  * URI's and URI helpers
  */

 public String AUTHORITY = getAuthority();
 private static final int DATABASE_VERSION = 1;

 

 public String currentDatabase() {
     initialise();
	 return dbHelper.getDataBaseName();
 }
 
 public void open(Context c,String databasename)  throws SQLException {
	 	  initialise();
		  
		  mcontext=c;
		  // This helper lasts only until the next call to initialise, after which the application
		  // database name applies again.
		  dbHelper = new DatabaseHelper(databasename);  
		  dbHelper.openDatabase();
	  }
 
 /**
  * VACUUM rebuilds the whole file and SQLite rejects it inside a transaction, so it runs on its
  * own before the helper is closed.
  */
 public void Vacuum(Context c,String databasename) {
	 	  initialise();
		  dbHelper.openDatabase();
		  dbHelper.getWritableDatabase().execSQL( "VACUUM" );
		  dbHelper.close();
	  }

 /**
  * Copies the current database file into sdcard, creating the directory first; for a database
  * named x the copy is x.db.
  */
 public boolean copyDatabase(Context c, File sdcard) throws IOException 
	{
		if (!sdcard.exists()) {
			sdcard.mkdirs();
		}

		File data = c.getDatabasePath(getDatabaseName(c));

		String currentDBPath = "";
		String backupDBPath = getDatabaseName(c)+".db";
		// An empty child path leaves currentDB at the same path as data.
		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sdcard, backupDBPath);

		FileChannel src = new FileInputStream(currentDB).getChannel();
		FileChannel dst = new FileOutputStream(backupDB).getChannel();
		// Copies src.size() bytes, the whole file, starting at position 0 of the new file.
		dst.transferFrom(src, 0, src.size());
		src.close();
		dst.close();
		return true;
	}
 
 /**
  * Match codes for sUriMatcher; 0 stays apart from UriMatcher.NO_MATCH, which is -1.
  */
 private static final int DATABASE=0; // opens or closes the database

 private static final int CHANNELS = 1;
 private static final int CHANNEL = 2;
 private static final int SURVEYS = 3;
 private static final int SURVEY = 4;
 private static final int QUESTIONS = 5;
 private static final int QUESTION = 6;
 private static final int ANSWERS = 7;
 private static final int ANSWER = 8;
 
 private static final String ANSWERS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.au.com.nordalix.providers.DatabaseProviderAdapter";
 private static final String CHANNELS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.au.com.nordalix.providers.DatabaseProviderAdapter";
 private static final String SURVEYS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.au.com.nordalix.providers.DatabaseProviderAdapter";
 
 /**
  * A UriMatcher instance
  */
 private static UriMatcher sUriMatcher;

 public Uri CONTENT_URI_Database = Uri.parse("content://" + getAuthority() + "/Database");
 public Uri CONTENT_URI_Channels = Uri.parse("content://" + getAuthority() + "/Channels");
 public Uri CONTENT_URI_Channel = Uri.parse("content://" + getAuthority() + "/Channels/#");
 public Uri CONTENT_URI_Surveys = Uri.parse("content://" + getAuthority() + "/Surveys");
 public Uri CONTENT_URI_Survey = Uri.parse("content://" + getAuthority() + "/Surveys/#");
 public Uri CONTENT_URI_Questions = Uri.parse("content://" + getAuthority() + "/Questions");
 public Uri CONTENT_URI_Question = Uri.parse("content://" + getAuthority() + "/Questions/#");
 public Uri CONTENT_URI_Answers = Uri.parse("content://" + getAuthority() + "/Answers");
 public Uri CONTENT_URI_Answer = Uri.parse("content://" + getAuthority() + "/Answers/#");

 // Handle to a new DatabaseHelper.
 public DatabaseHelper dbHelper;

 private Context mcontext;

	// implemented by each concrete content provider
	public abstract String getAuthority();
	 
	// keeps the open helper while the application database name stays the same
	private synchronized void initialise() {
		
		// Every public operation calls this first. The helper is closed and replaced only when the
		// name from dbUtils has changed (it does at sign-in), so cursors and transactions of other
		// calls keep their database.
		if (dbHelper!= null && !dbHelper.getDataBaseName().equals(dbUtils.getApplicationDatabasename())) {	
			dbHelper.close();
			dbHelper = null;
		}
		if (dbHelper == null)
		  dbHelper = new DatabaseHelper(dbUtils.getApplicationDatabasename());
		  dbHelper.openDatabase();
		 
	}
 
 /**
  * AUTHORITY and the content URIs come from field initialisers that call getAuthority() before any
  * subclass constructor body runs, so it must not rely on subclass instance fields.
  */
 public DatabaseProviderAdapter_base() {
  /**
   * Creates and initializes a UriMatcher object.
   */
  sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  sUriMatcher.addURI(AUTHORITY, CHANNELS_TABLE_NAME,
    CHANNELS);
  sUriMatcher.addURI(AUTHORITY, "Channel/#",
    CHANNEL);
  sUriMatcher.addURI(AUTHORITY, SURVEYS_TABLE_NAME,
    SURVEYS);
  sUriMatcher.addURI(AUTHORITY, "Survey/#",
    SURVEY);
  sUriMatcher.addURI(AUTHORITY, QUESTIONS_TABLE_NAME,
    QUESTIONS);
  sUriMatcher.addURI(AUTHORITY, "Question/#",
    QUESTION);
  sUriMatcher.addURI(AUTHORITY, ANSWERS_TABLE_NAME,
    ANSWERS);
  sUriMatcher.addURI(AUTHORITY, "Answer/#",
    ANSWER);
  
  // Control URI: a query with selection "CLOSE" closes the helper, and any other selection reopens
  // it.
  sUriMatcher.addURI(AUTHORITY, "Database",
		    DATABASE);
  
  
  ChannelsProjectionMap = Channels.Projection();

  
  /**
   * Creates and initializes the projection maps of the db objects
   */
  SurveysProjectionMap = Surveys.Projection();
  AnswersProjectionMap = Answers.Projection();

  mcontext = LibApp.getContext();
  dbHelper = new DatabaseHelper(dbUtils.getApplicationDatabasename());

 } 

 @Override
 public boolean onCreate() {
	 return true;
 }
   
	public String getDatabaseName(Context context) {
		initialise();
		return dbHelper.getDataBaseName();
	}
  

	public void close() {
		 dbHelper.close();
	 }

	 @Override
	 public int delete(Uri uri, String where, String[] whereArgs) {
		 initialise();
		 dbHelper.openDatabase();
		 // Commits once the single delete finishes; a null where removes every row of the table.
		 dbHelper.beginTransaction();

		 int count;
		 SQLiteDatabase db = dbHelper.mDatabase;

	  try {
	  // Does the delete and returns the number of rows deleted.
	  switch (sUriMatcher.match(uri)) {
	  case CHANNELS:
		    count = db.delete(CHANNELS_TABLE_NAME, where, whereArgs);
		    break;
	  case SURVEYS:
		    count = db.delete(SURVEYS_TABLE_NAME, where, whereArgs);
		    break;
	  case QUESTIONS:
		    count = db.delete(QUESTIONS_TABLE_NAME, where, whereArgs);
		    break;
	  case ANSWERS:
		    count = db.delete(ANSWERS_TABLE_NAME, where, whereArgs);
		    break;
	  default:
		  throw new IllegalArgumentException("Unknown URI " + uri);
	  }

	  dbHelper.mDatabase.setTransactionSuccessful();
	  }
	  finally {
	  // Ends the transaction on every path; after a throw it rolls back.
	  dbHelper.mDatabase.endTransaction();
	  }
	  return count;
	 }

	 public Cursor query(Uri uri, String[] projection, String selection,
	   String[] selectionArgs, String sortOrder) {
	  // Stays null for the Database URI, an unknown URI or any error, since every exception is
	  // caught below.
	  Cursor c = null;
	  SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	  try {
		  initialise();

	  switch (sUriMatcher.match(uri)) {
	  //DATABASE
	  //*******************************************************
	  case DATABASE:
		  break;
	  //CHANNELS
	  //*******************************************************
	  case CHANNELS:
	    qb.setTables(CHANNELS_TABLE_NAME);
	    qb.setProjectionMap(ChannelsProjectionMap);
	    break;
	 //SURVEYS
	//*******************************************************
	  case SURVEYS:
		    qb.setTables(SURVEYS_TABLE_NAME);
		    qb.setProjectionMap(SurveysProjectionMap);
		    break;
	 //QUESTIONS
	//*******************************************************
	  case QUESTIONS:
		    qb.setTables(QUESTIONS_TABLE_NAME);
		    qb.setProjectionMap(QuestionsProjectionMap);
		    break;
	 //ANSWERS
	 //*******************************************************
	  case ANSWERS:
		    qb.setTables(ANSWERS_TABLE_NAME);
		    qb.setProjectionMap(AnswersProjectionMap);
		    break;
	  //*******************************************************	  
	  default:
	   throw new IllegalArgumentException("Unknown URI " + uri);
	  }

	  // Second pass over the match: the control URI acts on the helper instead of querying, and
	  // everything else reads from the table chosen above.
	  switch (sUriMatcher.match(uri))
	  {
	  case DATABASE:
		   // The comparison is case-sensitive, and a null selection reopens.
		   if ("CLOSE".equals(selection))
				  dbHelper.close();
			  else
				  dbHelper.openDatabase();
		  break;
		  
	  default:
		  SQLiteDatabase db = dbHelper.mDatabase;
		  
	  c = qb.query(
	           db,   // The database to query
	           projection,  // The columns to return from the query
	           selection,   // The columns for the where clause
	           selectionArgs,  // The values for the where clause
	           null,      // don't group the rows
	           null,      // don't filter by row groups
	           sortOrder    // The sort order
	           );
	  }

	 } catch (Exception e) {
		 // unknown URIs and database errors yield no cursor
	 }
	 return c;
	 }
	 

	 /**
	  * Only list URIs have a type; all three share one MIME string, and item URIs throw.
	  */
	 @Override
	 public String getType(Uri uri) {
	  /**
	   * Chooses the MIME type based on the incoming URI pattern
	   */
	  switch (sUriMatcher.match(uri)) {
	  case CHANNELS:
		  case SURVEYS:
		  case ANSWERS:

	   return CHANNELS_CONTENT_TYPE;

	  default:
	   throw new IllegalArgumentException("Unknown URI " + uri);
	  }

	 }

	 public Uri insert(Uri uri, ContentValues initialValues) {
	 Uri _uri=null;
	 try {
	  initialise();

	  // A map to hold the new record's values.
	  ContentValues values;

	  // If the incoming values map is not null, uses it for the new values.
	  if (initialValues != null) {
	   // A null map becomes an empty one, which db.insert turns into a row with only Id set to
	   // NULL.
	   values = initialValues;
	  } else {
	   // Otherwise, create a new value map
	   values = new ContentValues();
	  }
	  if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) {

		  Log.i("DatabaseAdapter-insert",
			  dbHelper.mDatabase.getPath()
		  );
	  }

	 dbHelper.beginTransaction();
			  
	    SQLiteDatabase db = dbHelper.mDatabase;
	  
	  
  // Performs the insert and builds the URI of the new row.
  switch (sUriMatcher.match(uri)) {
  case CHANNELS:
	  {
	  long rowId = db.insert(
     CHANNELS_TABLE_NAME, // The table to insert into.
    CHANNEL_KEY_ROWID, // A hack, SQLite sets this column value to null
                                // if values is empty.
    values // A map of column names, and the values to insert
      // into the columns.
    );
   
   // db.insert returns -1 on failure, so the result stays null when the row is not written.
   if (rowId > 0) {
    // Creates a URI with the new row ID appended to it.
    _uri = ContentUris.withAppendedId(CONTENT_URI_Channels,
      rowId);
     }
	}
    break;

  case SURVEYS:
    {
	long rowId = db.insert(
     SURVEYS_TABLE_NAME, // The table to insert into.
     SURVEY_KEY_ROWID, // A hack, SQLite sets this column value to null
                                // if values is empty.
    values // A map of column names, and the values to insert
      // into the columns.
    );
   
   if (rowId > 0) {
    // Creates a URI with the new row ID appended to it.
    _uri = ContentUris.withAppendedId(CONTENT_URI_Surveys,
      rowId);
     }
	}
    break;

  case ANSWERS:
  {
 	long rowId = db.insert(
      ANSWERS_TABLE_NAME, // The table to insert into.
      ANSWER_KEY_ROWID, // A hack, SQLite sets this column value to null
                                 // if values is empty.
     values // A map of column names, and the values to insert
       // into the columns.
 	);
    
    if (rowId > 0) {
     // Creates a URI with the new row ID appended to it.
     _uri = ContentUris.withAppendedId(CONTENT_URI_Answers,
       rowId);
      }
 	}
     break;

  default:
   // Inserts are only supported for the channels, surveys and answers tables.
   throw new SQLException("Failed to insert row into " + uri);
  }

  // Reached only when the switch completes; endTransaction in the finally then commits, and after
  // any throw it rolls back.
  dbHelper.mDatabase.setTransactionSuccessful();
  }
  finally {
	  
	  dbHelper.mDatabase.endTransaction();
  }

  
  return _uri;
	 }
	 
	 /**
	  * Updates records in the data table based on the incoming URI pattern,
	  * selection criteria, and updated data.
	  *
	  * This method returns the number of records updated.
	  *
	  * Implements ContentProvider.update()
	  *
	  * @param uri
	  *            The content URI for the table
	  * @param values
	  *            A dictionary containing replacement column names and values.
	  *            Only columns to be replaced are in the dictionary.
	  * @param selection
	  *            An SQL WHERE clause without the WHERE keyword, representing
	  *            the selection-matching rows to modify.
	  * @param selectionArgs
	  *            An array of values to replace existing values in the
	  *            selection. A "?" in the selection represents a value from
	  *            selectionArgs.
	  */

	 public int update(Uri uri, ContentValues values, String selection,
	   String[] selectionArgs) {
		 
		 initialise();
	  // Opens the database object in "write" mode.
		 dbHelper.openDatabase();
		 dbHelper.beginTransaction();
				  
		 // A null selection updates every row of the table; the count is committed with the
		 // transaction below.
		 int count;
		    SQLiteDatabase db = dbHelper.mDatabase;

	  try {
	  // Does the update and returns the number of rows updated.
	  switch (sUriMatcher.match(uri)) {
	  
	  case CHANNELS:
	    count = db.update(
	    CHANNELS_TABLE_NAME, // The database table name.
	    values, // A map of column names and new values to use.
	     selection, // The where clause column names.
	     selectionArgs // The where clause column values to select on.
	      );
	    break;

	  case SURVEYS:
		    count = db.update(
		    		SURVEYS_TABLE_NAME, // The database table name.
		    values, // A map of column names and new values to use.
		     selection, // The where clause column names.
		     selectionArgs // The where clause column values to select on.
		      );
		    break;

	  case QUESTIONS:
		    count = db.update(
		    		QUESTIONS_TABLE_NAME, // The database table name.
		    values, // A map of column names and new values to use.
		     selection, // The where clause column names.
		     selectionArgs // The where clause column values to select on.
		      );
		    break;

	  case ANSWERS:
		    count = db.update(
		    		ANSWERS_TABLE_NAME, // The database table name.
		    values, // A map of column names and new values to use.
		     selection, // The where clause column names.
		     selectionArgs // The where clause column values to select on.
		      );
		    break;

	  default:
		  throw new IllegalArgumentException("Unknown URI " + uri);
		  }

		  dbHelper.mDatabase.setTransactionSuccessful();
	  }
	  finally {
		  // Ends the transaction on every path; after a throw it rolls back.
		  dbHelper.mDatabase.endTransaction();
	  }
		  
	  return count;
	 }

/**
 * Filled by the constructor from Channels.Projection() and shared across instances.
 */
private static HashMap<String, String> ChannelsProjectionMap;

private static HashMap<String, String> SurveysProjectionMap;

//db objects
private static HashMap<String, String> AnswersProjectionMap;

// db objects
private static HashMap<String, String> QuestionsProjectionMap;

}

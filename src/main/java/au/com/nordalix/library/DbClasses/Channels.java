/*
 * Maps one row of the Channels table to a Channel object and moves it through a ContentResolver at
 * CONTENT_URI, taken from a passed Context in createChannel, updateChannel and Exists and from
 * LibApp's context elsewhere. Scalar fields go to their own columns, FastTrackPods is stored as a
 * flag read back as an int, and Contents is kept as Gson JSON in one column. Create and update
 * write every field including Id; update, Exists and deleteChannel select by Id, and LoadChannel
 * or the cursor constructor refill the fields. The outer Projection lists the twelve columns
 * LoadChannel reads.
 */
package au.com.nordalix.library.DbClasses;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

// Database Class Channels
public class Channels 
{
	
	
	public static final class Channel implements BaseColumns, Serializable 
	{
		
		public static final String CONTENTAUTHORITY = "au.com.nordalix.providers.DatabaseProviderAdapter";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."+CONTENTAUTHORITY;		
	
		private String Tag = "Channels";
		private static final String DATABASE_TABLE = "Channels"; 
		/**
		 * Both URIs are built from the R.string.authority resource while the class loads, so
		 * LibApp.getContext() must be ready before first use; DATABASE_URI points at a Database
		 * path under the same authority.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"+ LibApp.getContext().getResources().getString(R.string.authority)+"/"+DATABASE_TABLE);
		public static final Uri DATABASE_URI = Uri.parse("content://"+ LibApp.getContext().getResources().getString(R.string.authority)+"/Database" );
		
		// public Field Names
		public static final String KEY_ROWID = "Id";
		public static final String KEY_DATECREATED = "DateCreated";
		public static final String KEY_DATEMODIFIED = "DateModified";
		public static final String KEY_NAME = "Name";
		public static final String KEY_HOMEPAGEURL = "HomePageUrl";
		public static final String KEY_CONTESTRULESURL = "ContestRulesUrl";
		public static final String KEY_PRIVACYPOLICYURL = "PrivacyPolicyUrl";
		public static final String KEY_CONTACTDETAILSURL = "ContactDetailsUrl";
		public static final String KEY_LOGOURL = "LogoUrl";
		public static final String KEY_TIMEZONE = "TimeZone";
		public static final String KEY_FASTTRACKPODS = "FastTrackPods";
		public static final String KEY_CONTENTS = "Contents";
		
		public String DateCreated;
		public String DateModified;
		public String Name;
		public String HomePageUrl;
		public String ContestRulesUrl;
		public String PrivacyPolicyUrl;
		public String ContactDetailsUrl;
		public String LogoUrl;
		public String TimeZone;
		/**
		 * Written through ContentValues as a Boolean and read back with getInt, where any value
		 * below 1 means false.
		 */
		public boolean FastTrackPods;
		public long Id;
		/**
		 * Held in the Contents column as Gson JSON, so its fields must stay Gson-serializable.
		 */
		public Contents Contents;


		/**
		 * Transient, so serialization skips it; the provider methods set it before use and reset
		 * it to null afterwards.
		 */
		public transient ContentResolver mprovider;
 		
		
	    /**
	     * Reads the cursor's current row without moving or closing it; the cursor must hold all
	     * twelve columns and a non-null Name, which is trimmed here.
	     */
	    public Channel(Cursor c) {
	    	int tmp;
	    	GsonBuilder gsonb = new GsonBuilder(); 
	    	Gson gson = gsonb.create();
	    	Type ContentsType = new TypeToken<Contents>(){}.getType();    	

    		Id = c.getLong(c.getColumnIndex(KEY_ROWID));
    		DateCreated = c.getString(c.getColumnIndex(KEY_DATECREATED));
    		DateModified = c.getString(c.getColumnIndex(KEY_DATEMODIFIED));
    		Name = c.getString(c.getColumnIndex(KEY_NAME)).trim();
    		HomePageUrl = c.getString(c.getColumnIndex(KEY_HOMEPAGEURL));
    		ContestRulesUrl = c.getString(c.getColumnIndex(KEY_CONTESTRULESURL));
    		PrivacyPolicyUrl = c.getString(c.getColumnIndex(KEY_PRIVACYPOLICYURL));
    		ContactDetailsUrl = c.getString(c.getColumnIndex(KEY_CONTACTDETAILSURL));
    		LogoUrl = c.getString(c.getColumnIndex(KEY_LOGOURL));
    		TimeZone = c.getString(c.getColumnIndex(KEY_TIMEZONE));
    		
    		// this field contains 1 or 0 ...and we convert it to boolean
            tmp = c.getInt(c.getColumnIndex(KEY_FASTTRACKPODS));
    		// Any stored value of 1 or more, e.g. 2, gives true; 0 or a negative value gives
    		// false.
    		if (tmp < 1) {
    			FastTrackPods = false;
    		} else {
    			FastTrackPods = true;
    		}
    		
    		// Contents is stored as JSON
    		Contents = gson.fromJson(c.getString(c.getColumnIndex(KEY_CONTENTS)), ContentsType);
    	
   }

		/**
		 * Only fetches the app context's resolver into mprovider; every field keeps its default,
		 * e.g. Id 0, until set or loaded.
		 */
		public Channel(String databasename)
		{
			// Connect to database
			mprovider = LibApp.getContext().getContentResolver(); 
		
		}
		
		// ----------------- ContentProvider Methods -----------------//
 		public Uri createChannel(Context context, String databasename) throws RemoteException 
		{

			// Unlike the Answers insert, the values include Id, so any Id set beforehand is sent;
			// afterwards Id is replaced by the id parsed from the returned Uri.
			ContentValues initialValues = createContentValues();

			mprovider = context.getContentResolver(); 
			Uri muri = mprovider.insert(CONTENT_URI, initialValues);
			Id = ContentUris.parseId(muri);

			mprovider = null;
			
			return muri;

		}

		public boolean updateChannel(Context context, String databasename) 
		{
			
			// Starts true and turns false only when update throws, so a call that matches no row
			// still reports success.
			boolean success = true;
			ContentValues updateValues = UpdateContentValues();  
 
			try {
				mprovider = context.getContentResolver();
				// Id is quoted in the filter, and the values also rewrite the Id column with the
				// same value.
				mprovider.update(CONTENT_URI, updateValues, KEY_ROWID + " ='" + Id + "'", null);
			} catch (Exception e) {
				success = false;
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))	
					e.printStackTrace();				
			}
			
			mprovider = null;
			return success;

		}

		/**
		 * Returns the Id of the first row matching Id, or -1 for no row, a null cursor or an
		 * exception, which is logged only in Debug; the cursor is closed in finally even on the
		 * early return.
		 */
		public long Exists(Context context, String databasename) {
			Cursor mCursor = null;
			try {

				mprovider = context.getContentResolver();
	
				// Return Id from the database
				String SearchPhrase = KEY_ROWID + "='" + Id + "'";
				mCursor = mprovider.query(CONTENT_URI, new String[]{ KEY_ROWID }, SearchPhrase, null, null);
	
				if (mCursor != null) {
					mCursor.moveToFirst();
					if(mCursor.getCount() > 0)
						return mCursor.getLong(mCursor.getColumnIndex(KEY_ROWID));
				}
			} catch (Exception e) {
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))	
					e.printStackTrace();				  
				return -1;
			} finally {
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
				mprovider = null;
			}
			return -1;

		}

		/**
		 * Deletes by Id; true means delete did not throw, not that a row went away, and the stack
		 * trace prints regardless of the Debug flag.
		 */
		public boolean deleteChannel() 
		{
			
			boolean success = false;

			try {

				mprovider = LibApp.getContext().getContentResolver(); 
				String SearchPhrase = KEY_ROWID + " ='" + Id + "'";
				mprovider.delete(CONTENT_URI, SearchPhrase, null);
				success =true;
					
			} catch (Exception e) {
				e.printStackTrace();	
			}
			
			mprovider = null;

			return success;

		}

		/**
		 * Returns every row with the given columns, positioned on the first; the caller must close
		 * the cursor, which is null if the query threw.
		 */
		public Cursor fetchAllChannels(String[] fields ) 
		{
			// Return all records in the database
			Cursor mCursor = null;
			try {
			
				mprovider = LibApp.getContext().getContentResolver(); 
				
				mCursor = mprovider.query(CONTENT_URI, fields, null, null, null);
				if (mCursor != null) {
					mCursor.moveToFirst();
				}

			} catch (Exception e) {
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					Log.d("Error: ",e.getMessage());
			}

			mprovider = null;
			return mCursor;

		}

		/**
		 * Nothing is caught. With no matching row, moveToFirst fails and the first read throws.
		 * Name is not trimmed here.
		 */
		public void LoadChannel(long ChannelId )throws SQLException, RemoteException 
		{

			Cursor c = null;
			try {

				// The projection is the key set of Projection(), so all twelve columns are fetched
				// in HashMap order; the reads below look columns up by name, so order does not
				// matter.
				String[] Fields = Projection().keySet().toArray(new String[0]);
				mprovider = LibApp.getContext().getContentResolver(); 

				// The id is quoted inside the filter; if several rows match, only the first is
				// copied.
				String SearchPhrase = KEY_ROWID + " ='" + ChannelId + "'";
				c = mprovider.query(CONTENT_URI, Fields , SearchPhrase, null, null);

				if (c  != null) {
					c.moveToFirst();
					Id = c.getLong(c.getColumnIndex(KEY_ROWID));
					DateCreated = c.getString(c.getColumnIndex(KEY_DATECREATED));
					DateModified = c.getString(c.getColumnIndex(KEY_DATEMODIFIED));
					Id = c.getLong(c.getColumnIndex(KEY_ROWID));
					Name = c.getString(c.getColumnIndex(KEY_NAME));
					HomePageUrl = c.getString(c.getColumnIndex(KEY_HOMEPAGEURL));
					ContestRulesUrl = c.getString(c.getColumnIndex(KEY_CONTESTRULESURL));
					LogoUrl = c.getString(c.getColumnIndex(KEY_LOGOURL));
					PrivacyPolicyUrl = c.getString(c.getColumnIndex(KEY_PRIVACYPOLICYURL));
					ContactDetailsUrl = c.getString(c.getColumnIndex(KEY_CONTACTDETAILSURL));
					

					// this field contains 1 or 0 ...and we convert it to boolean
					int tmp = c.getInt(c.getColumnIndex(KEY_FASTTRACKPODS));
					if (tmp < 1) {
						FastTrackPods = false;
					} else {
						FastTrackPods = true;
					}
					
					TimeZone = c.getString(c.getColumnIndex(KEY_TIMEZONE));
					
					// Contents is stored as JSON
					Contents = new GsonBuilder().create().fromJson(c.getString(c.getColumnIndex(KEY_CONTENTS)), new TypeToken<Contents>(){}.getType());
			
				} 
			}
				finally {
					
					// Closes the cursor even when a read throws, before the exception leaves the
					// method.
					if (c != null && !c.isClosed()) {
						c.close();
					}
				
	
			}
			
			mprovider = null;
			return;
 		}

		/**
		 * Writes all twelve columns including Id; Gson turns Contents into one JSON string, and
		 * FastTrackPods goes in as a Boolean.
		 */
		private ContentValues createContentValues() 
		{
			GsonBuilder gsonb = new GsonBuilder(); 
			Gson gson = gsonb.create();
			
			ContentValues values = new ContentValues(); 
			values.put(KEY_ROWID, Id); 
			values.put(KEY_DATECREATED, DateCreated);
			values.put(KEY_DATEMODIFIED, DateModified);
			values.put(KEY_NAME, Name);
			values.put(KEY_HOMEPAGEURL, HomePageUrl);
			values.put(KEY_CONTESTRULESURL, ContestRulesUrl);
			values.put(KEY_PRIVACYPOLICYURL, PrivacyPolicyUrl);
			values.put(KEY_CONTACTDETAILSURL, ContactDetailsUrl);
			values.put(KEY_LOGOURL, LogoUrl);
			values.put(KEY_TIMEZONE, TimeZone);
			values.put(KEY_FASTTRACKPODS, FastTrackPods);
			values.put(KEY_CONTENTS, gson.toJson(Contents)); 
			
			return values;
		}
		
		/**
		 * Holds the same twelve columns as createContentValues in a different order, which does
		 * not matter since ContentValues is keyed by name.
		 */
		private ContentValues UpdateContentValues() {
			GsonBuilder gsonb = new GsonBuilder(); 
			Gson gson = gsonb.create();
			ContentValues values = new ContentValues();
			values.put(KEY_DATECREATED, DateCreated);
			values.put(KEY_ROWID, Id);
			values.put(KEY_DATEMODIFIED, DateModified);
			values.put(KEY_NAME, Name);
			values.put(KEY_HOMEPAGEURL, HomePageUrl);
			values.put(KEY_CONTESTRULESURL, ContestRulesUrl);
			values.put(KEY_PRIVACYPOLICYURL, PrivacyPolicyUrl);
			values.put(KEY_CONTACTDETAILSURL, ContactDetailsUrl);
			values.put(KEY_LOGOURL, LogoUrl);
			values.put(KEY_TIMEZONE, TimeZone);
			values.put(KEY_FASTTRACKPODS, FastTrackPods);
			values.put(KEY_CONTENTS, gson.toJson(Contents)); 
			
			return values;
		}
		
		public String toString(){
			return " Channel: Id";
			}

	}  // End of Class
			
	// ----------------- Java Methods -----------------//

	public static final HashMap<String, String> Projection() {
		// Maps each of the twelve column names to itself; LoadChannel uses only the key set as its
		// projection.
		HashMap<String, String> ProjectionMap;

		ProjectionMap = new HashMap<String, String>();
		ProjectionMap.put(Channel.KEY_ROWID, Channel.KEY_ROWID);
		ProjectionMap.put(Channel.KEY_DATECREATED, Channel.KEY_DATECREATED);
		ProjectionMap.put(Channel.KEY_DATEMODIFIED, Channel.KEY_DATEMODIFIED);
		ProjectionMap.put(Channel.KEY_NAME, Channel.KEY_NAME);
		ProjectionMap.put(Channel.KEY_HOMEPAGEURL, Channel.KEY_HOMEPAGEURL);
		ProjectionMap.put(Channel.KEY_CONTESTRULESURL, Channel.KEY_CONTESTRULESURL);
		ProjectionMap.put(Channel.KEY_PRIVACYPOLICYURL, Channel.KEY_PRIVACYPOLICYURL);
		ProjectionMap.put(Channel.KEY_CONTACTDETAILSURL, Channel.KEY_CONTACTDETAILSURL);
		ProjectionMap.put(Channel.KEY_LOGOURL, Channel.KEY_LOGOURL);
		ProjectionMap.put(Channel.KEY_TIMEZONE, Channel.KEY_TIMEZONE);
		ProjectionMap.put(Channel.KEY_FASTTRACKPODS, Channel.KEY_FASTTRACKPODS);
		ProjectionMap.put(Channel.KEY_CONTENTS, Channel.KEY_CONTENTS);
		
		return ProjectionMap;
	}



}  // End of Global Class

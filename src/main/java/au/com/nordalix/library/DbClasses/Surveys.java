/*
 * Maps survey records to and from a content provider. Survey holds one row's fields in memory. Its
 * plain fields go straight into columns, while burn buttons, options, schedule and questions are
 * written as Gson JSON text and parsed back in the cursor constructor. Each database method gets
 * the ContentResolver from the application context, runs one insert, update, delete or query
 * against CONTENT_URI, and then clears mprovider, so no resolver is held between calls. Rows are
 * matched by the Id field, so Id must be set by createSurvey, LoadSurvey or the caller before
 * update, delete or Exists can reach the right row.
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
import java.util.ArrayList;
import java.util.HashMap;

public class Surveys {


	/**
	 * Builds an identity map in which each column name points to itself; LoadSurvey uses its keys
	 * as the query columns. A HashMap has no fixed key order, which does no harm because
	 * LoadSurvey looks each column up by name.
	 */
	public static final HashMap<String, String> Projection() {
		HashMap<String, String> ProjectionMap = new HashMap<String, String>();
			ProjectionMap.put(Survey.KEY_ROWID, Survey.KEY_ROWID);
			ProjectionMap.put(Survey.KEY_CHANNELID, Survey.KEY_CHANNELID);
			ProjectionMap.put(Survey.KEY_DATECREATED, Survey.KEY_DATECREATED);
			ProjectionMap.put(Survey.KEY_DATEMODIFIED, Survey.KEY_DATEMODIFIED);
			ProjectionMap.put(Survey.KEY_OPTIONS, Survey.KEY_OPTIONS);
			ProjectionMap.put(Survey.KEY_BURNBUTTONS, Survey.KEY_BURNBUTTONS);
			ProjectionMap.put(Survey.KEY_SCHEDULE, Survey.KEY_SCHEDULE);
			ProjectionMap.put(Survey.KEY_QUESTIONS, Survey.KEY_QUESTIONS);
		return ProjectionMap;
	}

	public final static class Survey implements BaseColumns, Serializable
	{
		    private String mdatabasename;
	    	private static final String DATABASE_TABLE = "Surveys";
		    
		    public static final String CONTENTAUTHORITY = "au.com.nordalix.providers.DatabaseProviderAdapter";
		    /**
		     * Resolved once, when the class is first loaded, from the authority string resource,
		     * so LibApp must already have a context by then. CONTENT_TYPE below is built from the
		     * CONTENTAUTHORITY constant instead.
		     */
		    public static final Uri CONTENT_URI = Uri.parse("content://" + LibApp.getContext().getResources().getString(R.string.authority)  + "/Surveys");
			public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + CONTENTAUTHORITY;
			/**
			 * Marking the field transient keeps the resolver out of Java serialization of this
			 * Serializable class. Every database method reassigns it at the start and nulls it in
			 * finally, so a deserialized Survey still works.
			 */
			public transient ContentResolver mprovider;
			
			public Survey(String databasename)
			{
				mdatabasename = databasename;
				mprovider = LibApp.getContext().getContentResolver();
			}		    
			
		    /**
		     * Unique id 
		     */
		    public static final String KEY_ROWID = "Id";

		    /**
		     * Id of the channel the survey belongs to
		     */
		    public static final String KEY_CHANNELID = "ChannelId";

		    /**
		     * The date the survey was created
		     */
		    public static final String KEY_DATECREATED = "DateCreated";
		
		    /**
		     * The date the survey was last modified
		     */
		    public static final String KEY_DATEMODIFIED = "DateModified";

		    /**
		     * The burn buttons, stored as JSON
		     */
		    public static final String KEY_BURNBUTTONS = "BurnButtons";

		    /**
		     * The options, stored as JSON
		     */
		    public static final String KEY_OPTIONS = "Options";

		    /**
		     * The schedule, stored as JSON
		     */
		    public static final String KEY_SCHEDULE = "Schedule";

		    /**
		     * The questions, stored as JSON
		     */
		    public static final String KEY_QUESTIONS = "Questions";

		    public BurnButtons BurnButtons;
		    public Options Options;
		    public Schedule Schedule;
		    public static ArrayList<Question> Questions;
		    public long Id;
			public long ChannelId;
			public String DateCreated;
			public String DateModified;
			
		    public Uri createSurvey(Context context) 
			{
				// The values include Id, so the row is inserted with the caller's Id; the
				// provider's returned URI is then parsed back into Id.
				ContentValues initialValues = createContentValues();
				Uri muri = null;
				try
				{
					mprovider = LibApp.getContext().getContentResolver();
					muri = mprovider.insert(CONTENT_URI, initialValues);
					Id = ContentUris.parseId(muri);
				}
				catch(Exception e)
				{
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
						e.printStackTrace();
				}
				finally
				{
					mprovider = null;
				}
					
				// The result is null when insert throws or returns no URI, because parseId on a
				// null URI throws and the catch skips it. Failures are printed only when the Debug
				// boolean resource is set.
				return muri;
			}

			public boolean updateSurvey() 
			{
				ContentValues updateValues = UpdateContentValues();
				boolean success = false;
				try
				{
					mprovider = LibApp.getContext().getContentResolver();
					// The row is selected by Id, and Id is left out of the values, so the key
					// itself is never rewritten.
					mprovider.update(CONTENT_URI, updateValues, KEY_ROWID + " ='" + this.Id + "'", null);
					// True only means that no exception was thrown; the number of rows updated is
					// not checked, so an Id with no row still reports success.
					success = true;
				}
				catch(Exception e)
				{
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
						e.printStackTrace();
				}
				finally
				{
					mprovider = null;
				}
				return success;
			}

		    public long Exists(Context context)
			{
				// Returns the matching row's Id, or -1 when no row matches, the cursor is null or
				// the query throws. For example, with a row whose Id is 42, the query returns one
				// row and the result is 42.
				long exists = -1;
				Cursor mCursor = null;
		      	try
		      	{  
					mprovider = LibApp.getContext().getContentResolver();
					mCursor = mprovider.query(CONTENT_URI, new String[] {KEY_ROWID}, KEY_ROWID + "='" + this.Id + "'", null, null);
		            if(mCursor != null)
		            {
		            	// moveToFirst places the cursor on the row before getLong reads it, and
		            	// getCount guards the empty result.
		            	mCursor.moveToFirst();
		            	if (mCursor.getCount() > 0)
		            		exists = mCursor.getLong(mCursor.getColumnIndex(KEY_ROWID));
		            }
		      	}
		      	catch(Exception e)
		      	{
		      		return -1;
		      	}
		      	finally
		      	{
		      		// This also runs after the return -1 in catch, because finally always
		      		// executes, so the cursor is closed on every path.
		      		if (mCursor != null && !mCursor.isClosed())
		      			mCursor.close();
		      		mprovider = null;
		      	}
		      	return exists;
			}
			
			public boolean deleteSurvey(Context context) 
			{
				boolean success = false;
				try
				{
					mprovider = LibApp.getContext().getContentResolver();
					mprovider.delete(CONTENT_URI, KEY_ROWID + " ='" + this.Id + "'", null);
					// As with update, success means only that delete did not throw; the number of
					// deleted rows is ignored.
					success = true;
				}
				catch (Exception e)
				{
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
	            		e.printStackTrace();
				}
				finally
				{
					mprovider = null;
				}
				return success;
			}	
	    
			// Return all surveys of a channel; the caller closes the cursor
			public  Cursor fetchAllSurveys(String[] fields, String ChannelId)
			{
				Cursor mCursor = null;
				try
				{
					mprovider = LibApp.getContext().getContentResolver();
					// ChannelId is passed as a bound selection argument. The cursor is moved to
					// its first row so callers can read from it straight away.
					mCursor = mprovider.query(CONTENT_URI, fields, KEY_CHANNELID + " = ?", new String[] {ChannelId}, null);
					if(mCursor != null)
						mCursor.moveToFirst();
				}
				catch(Exception e)
				{
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
						Log.d("Error: ", e.getMessage());
					if (mCursor != null && !mCursor.isClosed())
						mCursor.close();
				}
				finally
				{
					mprovider = null;
				}
				return mCursor;
			}

		    /**
		     * Loads id, channel id and dates of the survey of the given channel.
		     *
		     */
			public void LoadSurvey(Long ChannelId) throws SQLException, RemoteException 
			{
				Cursor c = null;
				// Queries every column listed in Projection, although only the ids and the dates
				// are read below.
				String[] Fields = Projection().keySet().toArray(new String[0]);
				try
				{
					mprovider = LibApp.getContext().getContentResolver();
					// Only the first row for the channel is read, and the channel is assumed to
					// have at least one. With no catch here, query and read errors reach the
					// caller after finally has closed the cursor.
					c = mprovider.query(CONTENT_URI, Fields, KEY_CHANNELID + " ='" + ChannelId + "'", null, null);
					if (c != null)
					{
						c.moveToFirst();
					   	this.Id = c.getLong(c.getColumnIndex(KEY_ROWID));
					   	this.ChannelId = c.getLong(c.getColumnIndex(KEY_CHANNELID));
					   	this.DateCreated = c.getString(c.getColumnIndex(KEY_DATECREATED));
					   	this.DateModified = c.getString(c.getColumnIndex(KEY_DATEMODIFIED));
					}
				}
				finally
				{
					if (c != null && !c.isClosed())
						c.close();
					mprovider = null;
				}
			}
		 
		    /**
		     * Builds the values for inserting this survey.
		     *
		     * @return The values including the id.
		     */
			private ContentValues createContentValues()
			{
  	    		GsonBuilder gsonb = new GsonBuilder();
	        	Gson gson = gsonb.create();
		        ContentValues values = new ContentValues();
		        values.put(KEY_ROWID, this.Id);
		        values.put(KEY_CHANNELID, this.ChannelId);
		        values.put(KEY_DATECREATED, this.DateCreated);
		        values.put(KEY_DATEMODIFIED, this.DateModified);
		        // gson.toJson writes a null field as the text null, which fromJson in the cursor
		        // constructor reads back as null, so missing parts survive the round trip.
		        values.put(KEY_BURNBUTTONS, gson.toJson(this.BurnButtons));
		        values.put(KEY_OPTIONS, gson.toJson(this.Options));
				values.put(KEY_SCHEDULE, gson.toJson(this.Schedule));
				values.put(KEY_QUESTIONS, gson.toJson(this.Questions));
		        
		        return values;
			}
	
		    /**
		     * Same columns as createContentValues except Id, which updateSurvey uses as the WHERE
		     * key instead.
		     */
		    private ContentValues UpdateContentValues() 
			{
  	    		GsonBuilder gsonb = new GsonBuilder();
	        	Gson gson = gsonb.create();
		        ContentValues values = new ContentValues();
		        values.put(KEY_CHANNELID, this.ChannelId);
		        values.put(KEY_DATECREATED, this.DateCreated);
		        values.put(KEY_DATEMODIFIED, this.DateModified);
		        values.put(KEY_BURNBUTTONS, gson.toJson(this.BurnButtons));
		        values.put(KEY_OPTIONS, gson.toJson(this.Options));
				values.put(KEY_SCHEDULE, gson.toJson(this.Schedule));
				values.put(KEY_QUESTIONS, gson.toJson(this.Questions));
		        return values;
			}

			@Override
			public String toString()
			{
				return "ChannelId: " + this.ChannelId;
			}
	
			/**
			 * Expects a cursor already positioned on a row that contains all eight columns, as a
			 * query with the full Projection gives. getColumnIndex returns -1 for a missing
			 * column, and the read then fails.
			 */
			public Survey(Cursor c)
			{
				this.Id = c.getLong(c.getColumnIndex(Surveys.Survey.KEY_ROWID));
				this.ChannelId = c.getLong(c.getColumnIndex(Surveys.Survey.KEY_CHANNELID));
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson =gsonb.create();
		        Type BurnButtonsType = new TypeToken<BurnButtons>() {
		        }.getType();
		        Type optionsType = new TypeToken<Options>() {
		        }.getType();
		        Type SchedulesType = new TypeToken<Schedule>() {
		        }.getType();
		        // The anonymous TypeToken subclasses keep the element type of ArrayList<Question>
		        // at run time, so Gson builds Question objects rather than generic maps.
		        Type QuestionsType = new TypeToken<ArrayList<Question>>() {
		        }.getType();
		        this.DateCreated = c.getString(c.getColumnIndex(Surveys.Survey.KEY_DATECREATED));
		    	this.DateModified = c.getString(c.getColumnIndex(Surveys.Survey.KEY_DATEMODIFIED));
		    	this.BurnButtons = gson.fromJson(c.getString(c.getColumnIndex(Surveys.Survey.KEY_BURNBUTTONS)), BurnButtonsType);
		    	this.Options = gson.fromJson(c.getString(c.getColumnIndex(Surveys.Survey.KEY_OPTIONS)), optionsType);
		    	this.Schedule = gson.fromJson(c.getString(c.getColumnIndex(Surveys.Survey.KEY_SCHEDULE)), SchedulesType);
		    	this.Questions = gson.fromJson(c.getString(c.getColumnIndex(Surveys.Survey.KEY_QUESTIONS)), QuestionsType);
			}
	}

}

/*
 * Maps one row of the Answers table to an Answer object and moves it through the app's
 * ContentResolver at CONTENT_URI. The instance fields hold the row: createAnswer inserts them and
 * stores the new Id, updateAnswer, Exists and deleteAnswer select by that Id, and LoadAnswer fills
 * the fields from the row of a given question. Each call fetches the resolver into mprovider and
 * nulls it in finally. The outer Projection map supplies the column list LoadAnswer queries.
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

import java.io.Serializable;
import java.util.HashMap;

// Database Class Answers
public class Answers 
{
	
	
	public static final class Answer implements BaseColumns, Serializable 
	{
		
		public static final String CONTENTAUTHORITY = "au.com.nordalix.providers.DatabaseProviderAdapter";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."+CONTENTAUTHORITY;		

		private static final String DATABASE_TABLE = "Answers"; 
		/**
		 * Building this URI reads LibApp.getContext() while the class loads, so the application
		 * context must exist before first use; the authority comes from the R.string.authority
		 * resource, not CONTENTAUTHORITY.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"+ LibApp.getContext().getResources().getString(R.string.authority)+"/"+DATABASE_TABLE);
		
		// public Field Names
		public static final String KEY_ROWID = "Id";
		public static final String KEYQuestionId = "QuestionId";
		public static final String KEYChoiceId = "ChoiceId";
		public static final String KEYText = "Text";
		
		public int Id;
		public long QuestionId;
		public long ChoiceId;
		public String Text;

 		private transient ContentResolver mprovider;
 		
		public Answer()
		{
		
		}
		
 		// ----------------- ContentProvider Methods -----------------//
 		public Uri createAnswer( ) 
		{
 			// Id is left out of the values, so the provider picks the row id, which is then read
 			// back from the returned Uri and narrowed to int.
 			ContentValues initialValues = createContentValues();
			Uri muri = null;
 
			try {

				mprovider = LibApp.getContext().getContentResolver(); 
				muri = mprovider.insert(CONTENT_URI, initialValues);
				Id = (int)ContentUris.parseId(muri);
				
			} catch (Exception e) {
				// Errors are swallowed; the trace prints only when the Debug resource is true, and
				// muri stays null if insert itself threw.
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))	
					e.printStackTrace();
			} finally {
				mprovider = null;
			}
			
			return muri;
		}

		public boolean updateAnswer( ) 
		{
			boolean success = false;
			ContentValues updateValues = UpdateContentValues();  
 
			try {

				mprovider = LibApp.getContext().getContentResolver(); 
				// Only the row with this Id changes. Success only means nothing threw, not that a
				// row matched.
				mprovider.update(CONTENT_URI, updateValues, KEY_ROWID + " = ?", new String[] { String.valueOf(Id) });
				success = true;	
				
			} catch (Exception e) {
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))	
					e.printStackTrace();
			} finally {
				mprovider = null;
			}
			
			return success;

		}

		/**
		 * Returns the Id column of the first row matching Id, or -1 for no row, a null cursor or
		 * any exception; e.g. Id 7 with a stored row gives 7. The finally block closes the cursor
		 * even on the early return.
		 */
		public long Exists()
		{
			Cursor mCursor = null;
			try {
				mprovider = LibApp.getContext().getContentResolver(); 
	
				// Return Id from the database
				String SearchPhrase = KEY_ROWID + "='" + Id + "'";
				mCursor = mprovider.query(CONTENT_URI, new String[]{ KEY_ROWID }, SearchPhrase, null, null);
	
				if (mCursor != null) {
					mCursor.moveToFirst();
					if(mCursor.getCount() > 0)
						return mCursor.getLong(mCursor.getColumnIndex(KEY_ROWID));
				}
			} catch (Exception e) {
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
		 * Deletes by Id through the app context's resolver; true means delete did not throw,
		 * including when no row matched.
		 */
		public boolean deleteAnswer(Context context, String databasename) 
		{
			
			boolean success = false;

			try {

				mprovider = LibApp.getContext().getContentResolver(); 
				String SearchPhrase = KEY_ROWID + " ='" + Id + "'";
				mprovider.delete(CONTENT_URI, SearchPhrase, null);
				success =true;
					
			} catch (Exception e) {
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))	
					e.printStackTrace();	
			} finally {
				mprovider = null;
			}
			
			return success;

		}

		/**
		 * Filters on QuestionId as an unquoted number and returns the cursor on its first row; the
		 * caller must close it, and gets null if the query threw.
		 */
		public Cursor fetchAllAnswers(String[] fields, long QuestionId ) 
		{

			Cursor mCursor = null;
			try {
			
				mprovider = LibApp.getContext().getContentResolver(); 
				
				String SearchPhrase = KEYQuestionId + " =" + QuestionId;					
				mCursor = mprovider.query(CONTENT_URI, fields, SearchPhrase, null, null);	
				if (mCursor != null) {
					mCursor.moveToFirst();
				}

			} catch (Exception e) {
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					Log.d("Error: ",e.getMessage());
			} finally {
				mprovider = null;
			}
			
			return mCursor;

		}

		/**
		 * Quotes the text question id in the filter and copies only the first matching row into
		 * the fields; exceptions reach the caller after the cursor is closed, and a null cursor
		 * leaves the fields unchanged.
		 */
		public void LoadAnswer(String _QuestionId )throws SQLException, RemoteException 
		{

			Cursor c = null;
			try {

				mprovider = LibApp.getContext().getContentResolver(); 

				String[] Fields = Projection().keySet().toArray(new String[0]);
				
				// Load the answer for the given question
				String SearchPhrase = KEYQuestionId + " ='" + _QuestionId + "'";
				c = mprovider.query(CONTENT_URI, Fields , SearchPhrase, null, null);

				if (c  != null) {
					c.moveToFirst();
					Id = c.getInt(c.getColumnIndex(KEY_ROWID));
					QuestionId = c.getLong(c.getColumnIndex(KEYQuestionId));
					ChoiceId = c.getLong(c.getColumnIndex(KEYChoiceId));
					Text = c.getString(c.getColumnIndex(KEYText));			
				}
				
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
				mprovider = null;
			}
			
			return;

		}
		
		/**
		 * Carries the same three columns as UpdateContentValues; Id is never written, so an update
		 * cannot change the key.
		 */
		private ContentValues createContentValues() 
		{
			ContentValues values = new ContentValues(); 
			values.put(KEYQuestionId, QuestionId);
			values.put(KEYChoiceId, ChoiceId);
			values.put(KEYText, Text);
			return values;
		}
		
		private ContentValues UpdateContentValues() {
			ContentValues values = new ContentValues();
			values.put(KEYQuestionId, QuestionId);
			values.put(KEYChoiceId, ChoiceId);
			values.put(KEYText, Text);
			return values;
		}
		
		public String toString(){
			return "Answer: ";
			}


		/**
		 * Reads the cursor's current row without moving or closing it, so the cursor must already
		 * be positioned and include all four columns, as a Projection query does.
		 */
		public Answer(Cursor c) {

			Id = c.getInt(c.getColumnIndex(KEY_ROWID));
			QuestionId = c.getLong(c.getColumnIndex(KEYQuestionId));
			ChoiceId = c.getLong(c.getColumnIndex(KEYChoiceId));
			Text = c.getString(c.getColumnIndex(KEYText));			
			
		}
		
	}  // End of Class
			
	// ----------------- Java Methods -----------------//

	public static final HashMap<String, String> Projection() {
		// Maps each column to itself; callers use only the keys as a projection, whose HashMap
		// order is unspecified but harmless since columns are read by name.
		HashMap<String, String> ProjectionMap;

		ProjectionMap = new HashMap<String, String>();
		ProjectionMap.put(Answer.KEY_ROWID, Answer.KEY_ROWID);
		ProjectionMap.put(Answer.KEYQuestionId, Answer.KEYQuestionId);
		ProjectionMap.put(Answer.KEYChoiceId, Answer.KEYChoiceId);
		ProjectionMap.put(Answer.KEYText, Answer.KEYText);
		return ProjectionMap;
	}
					
	
	
	
}  // End of Global Class

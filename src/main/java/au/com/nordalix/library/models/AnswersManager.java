/*
 * Reads every row of the answers content provider into Answer objects, reusing one list per
 * manager instance.
 */
package au.com.nordalix.library.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import au.com.nordalix.library.DbClasses.Answers;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.util.ArrayList;

public class AnswersManager {
	
	private ArrayList<Answers.Answer> answers = null;
	private ContentResolver mprovider = null;
	private Context mContext = LibApp.getContext();
	
	public AnswersManager()
	{
	 mprovider = mContext.getContentResolver();
	 answers = new ArrayList<Answers.Answer>();	 
	}



	public ArrayList<Answers.Answer> GetAnswersToUpload(){

		// The same list is cleared and refilled on each call, so a list returned earlier changes
		// when this runs again.
		answers.clear();
		Cursor c = null;
		
		
		try{

			c = mprovider.query(Answers.Answer.CONTENT_URI, null, null, null,null);
		    if(c.moveToFirst()){
		    	
		    	do {
		    	
		    		answers.add(new Answers.Answer(c));
		    		
		    	} while(c.moveToNext());

		    }
			
		    

		} catch (Exception e){
			// Errors are printed only when the Debug resource flag is set; the caller still gets
			// the rows read before the failure, possibly none.
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
			

		}
		
		return answers;
	}	
	
}

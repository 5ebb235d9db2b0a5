/*
 * Reads and deletes Answer rows through the app-wide ContentResolver, which is fetched once in the
 * constructor, and builds each selection string from a numeric id. Inserting is handed to the
 * Answer object itself. Any exception is caught here, and its stack trace is printed only when the
 * Debug boolean resource is true.
 */
package au.com.nordalix.library.controllers;

import android.content.ContentResolver;
import android.database.Cursor;

import au.com.nordalix.library.DbClasses.Answers;
import au.com.nordalix.library.DbClasses.Answers.Answer;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.util.ArrayList;
import java.util.List;

public class AnswerDataManager
{	
	private ContentResolver mprovider;
	
	public AnswerDataManager()
	{	

		mprovider = LibApp.getContext().getContentResolver();
	}
	
	public Answer newAnswer()
	{
		return new Answer();
	}
	
	/**
	 * Returns false only when the delete call throws, so a delete that matches no rows still
	 * returns true; for example, id 42 gives the selection Id=42.
	 */
	public boolean DeleteAnswer(long id)
	{
		
		String Selection = "Id=" + String.valueOf(id);
		boolean result = true;
		
		try
		{
			mprovider.delete(Answer.CONTENT_URI, Selection, null); 
		}
		catch (Exception ex)
		{
			result = false;				
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			{			
				ex.printStackTrace();
			}	
		}	
		return result;
	}
	
	/**
	 * Builds one Answer per cursor row with the Answer(Cursor) constructor. If the query, a row
	 * conversion or a null cursor throws, the rows read so far are returned, so an empty table
	 * yields an empty list.
	 */
	public List<Answer> getAnswers()
	{
		List<Answer> list = new ArrayList<Answer>();
		Cursor c = null;
		
		 try
		 {
			 c = mprovider.query(Answer.CONTENT_URI, null, null, null, null);
			 if (c.moveToFirst())
			 {
				do
				{
					Answer answer = new Answer(c);
			    	list.add(answer);
			    }
				while (c.moveToNext());
			 }	
		 }
		 catch (Exception ex)
		 {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			{			
				ex.printStackTrace();
			}	
	     }
		 finally
		 {
			 // Runs on every path, so the cursor is closed even after a row fails to convert.
			 if (c != null && !c.isClosed())
		     {
				 c.close();
			 }			 
		 }
		return list;
	}

	/**
	 * Storing the answer is left to Answer.createAnswer.
	 */
	public void insert(Answers.Answer answ, String databasename) 
	{
		answ.createAnswer();
	}
	
    /**
     * Removes every answer whose QuestionId equals the argument; for example, 7 gives
     * QuestionId=7. The caller gets no result and no exception either way.
     */
    public void deleteAnswersForQuestion(long QuestionId)
    {
	
		String Selection = "QuestionId=" + String.valueOf(QuestionId);
		try
		{
			mprovider.delete(Answer.CONTENT_URI, Selection, null); 
		}
		catch (Exception ex)
		{
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			{			
				ex.printStackTrace();
			}				
		}	
    }
}

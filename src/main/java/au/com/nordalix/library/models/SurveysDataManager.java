/*
 * Reads and deletes survey rows through a content provider at Surveys.Survey.CONTENT_URI, using
 * the content resolver of LibApp's context. Each query builds its selection by concatenating a
 * numeric value, walks the returned cursor into Surveys.Survey objects and closes the cursor in a
 * finally block. Any exception is swallowed and printed only when the Debug resource flag is true,
 * so callers see null, false or a partly filled list instead of an error.
 */
package au.com.nordalix.library.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SurveysDataManager {
	  private ContentResolver mprovider;
	  private Context mContext;

	  public SurveysDataManager(String databasename) {
	      super();
	      mprovider= LibApp.getContext().getContentResolver();
	   }

	/**
	 * Returns the first row whose Id equals surveyId, or null when no row matches or the query
	 * throws.
	 */
	public Surveys.Survey getSurvey(long surveyId) {
		  Surveys.Survey survey = null;
		   String Selection = "Id=" + surveyId;
		   Cursor c = null;
		  
		   try {
			   c=mprovider.query(Surveys.Survey.CONTENT_URI, null, Selection, null, null);
		      if (c.moveToFirst())
		    	  survey=  new Surveys.Survey (c);
		   } catch (Exception e) {
			   if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			   e.printStackTrace();
			   } 
		   finally {
			   if (c != null && !c.isClosed())
				   c.close();
		       }

		   return survey;
		
	}
	
	
	/**
	 * Rows for the channel are sorted by ascending Id, so the survey with the lowest Id is
	 * returned; with Ids 7 and 3 under one channel, survey 3 comes back.
	 */
	public Surveys.Survey getSurveyforChannel(Long channelid) {
		 Surveys.Survey survey = null;
		  String Selection = "ChannelId=" + channelid ;
		  
		  String sortorder= "Id  ASC " ;
		   Cursor c = null;
		   try {
			   c=mprovider.query(Surveys.Survey.CONTENT_URI, null, Selection, null, sortorder);
		      if (c.moveToFirst())
		    	  survey=  new Surveys.Survey (c);
		   } 
		   catch (Exception e) {
			   if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))e.printStackTrace();
			   } 
		   finally {
			   if (c != null && !c.isClosed())
				   c.close();
		       }

		  return survey;
		
	}
	
	/**
	 * True means only that the delete call did not throw, even when it removed zero rows.
	 */
	public boolean DeleteSurvey(long surveyId ) {
		
	  boolean result=false;
	  String selection ="Id=" + surveyId ;
	  try {
			int rowsdeleted =mprovider.delete(Surveys.Survey.CONTENT_URI, selection, null);
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			Log.i("rows deleted survey", String.valueOf(rowsdeleted));
			result=true;

	  } 
	  catch (Exception e) { 
		  if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
		  e.printStackTrace();
		  }
	  return result;
	}
	
	/**
	 * Formatting now in GMT and parsing it back drops the milliseconds, so both sides of the
	 * comparison have one-second precision.
	 */
	public  ArrayList<Long> ExpiredSurveys() throws ParseException {
	  ArrayList<Long>  expiredsurveys = new ArrayList<Long>();
	  
	  SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  sourceFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
	  String current_gmtTime= sourceFormat.format(new Date());
	  Date Current_gmtDate = sourceFormat.parse(current_gmtTime);
	  
	   Cursor c = null;
	   try {
		   c=mprovider.query(Surveys.Survey.CONTENT_URI, null, null, null, null);
		   if (c.moveToFirst()) {
		      do {
		        Surveys.Survey survey=  new Surveys.Survey (c);
		        // EndDate is stored with a "T" between date and time, and that "T" must become a
		        // space to fit the pattern above.
		        Date survey_gmtTime = sourceFormat.parse(survey.Schedule.EndDate.replace("T", " "));
		        // An end time equal to now is not treated as expired.
		        if (survey_gmtTime.before(Current_gmtDate))
		        	expiredsurveys.add(survey.Id);
	          }
		      while (c.moveToNext());
		   }
	   } 
	   catch (Exception e) { 
		   // A failing row ends the scan, and the ids collected before it are still returned.
		   if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) e.printStackTrace();
		   } 
	   finally {
		   if (c != null && !c.isClosed())
			   c.close();
	       }
	  return expiredsurveys;
	}
	
	
	/**
	 * Returns the ids of all stored surveys that are not in currentSurveys; an empty list yields
	 * every id, and Long values compare by value.
	 */
	public  ArrayList<Long> getSurveysNotInCurrentSurveys(ArrayList<Long> currentSurveys) {
		ArrayList<Long>  noncurrentsurveys = new ArrayList<Long>();
		 Cursor c = null;
		 try {
			   c=mprovider.query(Surveys.Survey.CONTENT_URI, null, null, null, null);
			   if (c.moveToFirst()) {
			      do {
			        Surveys.Survey survey=  new Surveys.Survey (c);
			        if (currentSurveys.size()==0)
			        	noncurrentsurveys.add(survey.Id);
			        else {
			            if (!currentSurveys.contains(survey.Id))
					        	noncurrentsurveys.add(survey.Id);		          
			            }
		          }
			      while (c.moveToNext());
			   }
		   } 
		   catch (Exception e) { 
			   if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) e.printStackTrace();
			   } 
		   finally {
			   if (c != null && !c.isClosed())
				   c.close();
		       }
		  return noncurrentsurveys;
		
	}
}

/*
 * Reads channels and their surveys through the app's ContentResolver, turning the first cursor row
 * or every row into Channel and Survey objects. Each query closes its cursor in finally and
 * swallows errors, so callers see an empty list, null or true rather than an exception. The
 * database name given to the constructor is only stored and exposed through its getter and setter;
 * no query uses it.
 */
package au.com.nordalix.library.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.util.ArrayList;

public class ChannelsDataManager {
	
	private ArrayList<Channels.Channel> channels = null;
	private ContentResolver mprovider;
	private Context mContext = LibApp.getContext();
	private String mdatabasename;

	public ChannelsDataManager(String DatabaseName) {
		 setMdatabasename(DatabaseName);
		 mprovider = mContext.getContentResolver();
		 channels = new ArrayList<Channels.Channel>();
		
	}


	/**
	 * Returns the same list instance on each call, cleared and refilled, so results handed out
	 * earlier change when it runs again.
	 */
	public ArrayList<Channels.Channel> ChannelAdapter()  {
		
		
		channels.clear();
		Cursor c = null;
		 try{
			 c = mprovider.query(Channels.Channel.CONTENT_URI, null, null, null,null );
			    if(c.moveToFirst()){
			    	
			    	do {
			    	
			    		channels.add(new Channels.Channel(c));
			    		
			    	} while(c.moveToNext());
			    	if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			    		Log.i("ChannelDataManager", String.valueOf(channels.size()));
			    }
			 
		 } catch (Exception e){
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					e.printStackTrace();
			} finally {
				if(c != null && !c.isClosed()){
					c.close();
				}
			}	

	return channels;
	}
	
	public Channels.Channel getChannel(Long ChannelId){
		Channels.Channel channel = null;

		// The WHERE clause is built by concatenation; for example, id 7 gives "Id=7".
		String Selection = "Id=" + ChannelId;
		Cursor c = null;
		
		try {
			c = mprovider.query(Channels.Channel.CONTENT_URI, null, Selection, null, null);
		    // Only the first matching row is used; no match leaves the result null.
		    if(c.moveToFirst()){
		    	
		    	channel = new Channels.Channel(c);
	    		
			    		
			    }
			    
			

		} catch (Exception e){
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}	

		return channel;
		
	}
	
	public Surveys.Survey getSurveyforChannel(Long ChannelId){
		Surveys.Survey survey = null;

		String Selection = "ChannelId=" + ChannelId;
		// Surveys of the channel are sorted by ascending Id, so the first row, the lowest Id, is
		// returned, or null when there is none.
		String sortorder = "Id  ASC ";
		Cursor c = null;
		
		try {
			c = mprovider.query(Surveys.Survey.CONTENT_URI, null, Selection, null, sortorder);
		    if(c.moveToFirst()){
		    	
		    		survey = new Surveys.Survey(c);		    		
			    }
			    
		} catch (Exception e){
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}	

		return survey;
		
	}
	
	/**
	 * Returns true when the channels provider has no rows or the query fails; the Context and
	 * personid arguments are not used.
	 */
	public boolean FirstRun(Context Context, String personid){
		boolean firstrun = true;

		Cursor c = null;
		
		try{
			c = mprovider.query(Channels.Channel.CONTENT_URI, null, null, null,null );
		    if(c.moveToFirst()){
		    	
		    	firstrun = false;
		    	    	
		    }
		    

		} catch (Exception e){
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}	


		return firstrun;
		
	}

	public String getMdatabasename() {
		return mdatabasename;
	}

	public void setMdatabasename(String mdatabasename) {
		this.mdatabasename = mdatabasename;
	}	
	
	
}

/*
 * Shows a supplied list of audio tracks in a ListView through a ListenToSongsArrayAdapter and
 * titles the page from loaded application content. Of the music-player and content callbacks it
 * implements, only raiseError and DisplayMessage act, forwarding to the view or to a
 * MessageDialog. setcurrentlyplaying passes the playing position on to the adapter. The caption is
 * set at construction and again on each resume, each time from a newly loaded
 * ApplicationContentManager.
 */
package au.com.nordalix.library.controllers;

import android.app.ListActivity;
import android.widget.ListView;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.interfaces.IMusicPlayer;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.models.ChannelsDataManager;
import au.com.nordalix.library.utilities.MessageDialog;
import au.com.nordalix.library.views.CustomListHeader;
import au.com.nordalix.library.views.ListenToSongsArrayAdapter;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;

public class ListenToSongsViewManager extends CustomListHeader implements IMusicPlayer, IApplicationContent
{
	private ApplicationContentManager ACM = null;
	private ChannelsDataManager CDM = null;			
	private IApplicationView _view;
	public ListenToSongsArrayAdapter CAA;
	private ListView _List = null;	
	public static String PREFS_NAME = "";

	public ListenToSongsViewManager(IApplicationView av, ListView list, android.app.ListActivity lv, final long surveyid, String userdb, ArrayList<AudioTrack> tracklist) throws OptionalDataException, ClassNotFoundException, IOException
	{	
		_view = av;
		_List = list;
		
		CAA = new ListenToSongsArrayAdapter(lv, tracklist, _view, userdb);
	    // Setting null first detaches any earlier adapter before the track adapter is attached.
	    _List.setAdapter(null);
	    _List.setAdapter(CAA);
        
	    // The caption TextView comes from the view, so the language is applied only when a view
	    // was supplied.
	    if (_view != null)
		{
			ApplyLanguage();
		}	
	}		
	/**
	 * CAA is assigned unconditionally in the constructor, so this can be called as soon as the
	 * object exists.
	 */
	public void setcurrentlyplaying(int currentposition)
    {		
    	CAA.setcurrentlyplaying(currentposition);
    }
	@Override
    public void onResume()
    {		
        super.onResume();	   
        
        if (_view != null)
		{
			ApplyLanguage();
		}	
    }	
	
	private void ApplyLanguage() 
	{
		// A new manager is built and loaded on every call, with this object as its content
		// callback.
		ACM = new ApplicationContentManager(this);
		ACM.Load();
		
		TextView Caption = _view.getCaption();	
		
		// The caption text is the Title of the ListenToSongsPage section that Load filled in.
		Caption.setText(ACM.ListenToSongsPage.Title);		
	}	
	
	@Override
	public void showWaitCursor() 
	{
				
	}	
	@Override
	public void hideWaitCursor() 
	{
				
	}	
	@Override
	public void onApplicationManagerCallback(ApplicationContentResponse result) 
	{
		
	}
	@Override
	public void raiseError(String message) 
	{
		_view.RaiseError(message);
	}
	@Override
	public void StartedTrack(int trackno) 
	{
			
	}
	@Override
	public void FinishedTrack(int trackno) 
	{
			
	}
	@Override
	public void AllTracksPlayed() 
	{
			
	}
	
	@Override
	public void DisplayMessage(String Message) 
	{
		MessageDialog md = new MessageDialog(_view.getContext());
    	md.DisplayDialog(Message);  		
	}	
	
	public ChannelsDataManager getCDM() 
	{
		return CDM;
	}
	
	public void setCDM(ChannelsDataManager cDM) 
	{
		CDM = cDM;
	}	
	@Override
	public void SampleData(int trackPosition) 
	{
			
	}		
}

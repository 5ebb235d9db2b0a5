/*
 * Attaches a ChannelArrayAdapter to a supplied ListView for one person's channels. The constructor
 * builds a per-person database name and passes it to both a ChannelsDataManager and the adapter.
 * When the view is null nothing is created, so CAA stays null.
 */
package au.com.nordalix.library.controllers;

import android.app.ListActivity;
import android.widget.ListView;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.models.ChannelsDataManager;
import au.com.nordalix.library.views.ChannelArrayAdapter;

public class ChannelsViewManager extends ListActivity
{
	private ChannelsDataManager CDM = null;			
	private IApplicationView _view;
	public ChannelArrayAdapter CAA;
	private ListView _List = null;	

	public ChannelsViewManager(IApplicationView av, ListView list, android.app.ListActivity lv, final long personid) throws Exception
	{	
		_view = av;
		_List = list;
		
		if (_view != null)
		{
			// The name is the db_name string resource, an underscore, then the person id; for
			// example, person 12 gives the resource value followed by _12.
			CDM = new ChannelsDataManager(LibApp.getContext().getResources().getString(R.string.db_name) + "_" + String.valueOf(personid));	
			CAA = new ChannelArrayAdapter(lv, CDM, _view, LibApp.getContext().getResources().getString(R.string.db_name) + "_" + String.valueOf(personid));
	        
			_List.setAdapter(CAA);			
		}	
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}		
	@Override
    public void onResume()
    {		
        super.onResume();	            
    }	
}

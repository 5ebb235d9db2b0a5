/*
 * Lists a survey's audio tracks and plays one when its row is tapped. onResume builds a new music
 * player and cache, loads the saved user and then the saved tracks for that user and survey, maps
 * file names, passes them to the player and creates a view manager to fill the list. onPause
 * resets, finalizes and drops the player. A tap starts the tapped row or stops it, and the last
 * started row's holder and view are kept so its highlight can be cleared when another row starts.
 */
package au.com.nordalix.library.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.controllers.ListenToSongsViewManager;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.interfaces.IMusicPlayer;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.models.ChannelsDataManager;
import au.com.nordalix.library.musicplayer.MusicMemoryCache;
import au.com.nordalix.library.musicplayer.MusicPlayer;
import au.com.nordalix.library.persistence.PersistentTracks;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.persistence.persistenceManager;
import au.com.nordalix.library.utilities.MessageDialog;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;

public class ListenToSongsManagerActivity extends CustomListHeader implements
		IApplicationView, IMusicPlayer, IApplicationContent {
	 public static String PREFS_NAME = "";
 
	private long SurveyId;
	private String currentChannel;
	public ChannelArrayAdapter CAA;
	
    private long _personid;
    private String _username;
    public persistenceManager PM = null;
    
	private TextView Caption;
	private Button BackButton;
	private Button NextButton;
	private ListView listView = null;
	private ListenToSongsViewManager CM = null;
	private ChannelsDataManager CDM = null;

	private FrameLayout fragmentcontainer;
	private MusicPlayer mp = null;
	private ArrayList<AudioTrack> Tracks = null;
	/**
	 * Holder and view of the row last started by a tap; they are used to clear that row's
	 * highlight when a different row starts.
	 */
	private ListenToSongsArrayAdapter.ViewHolder currentViewHolder = null ;
	private View currentView = null ;
	private MusicMemoryCache mmc = null;
	private ApplicationContentManager ACM = null;
	private ArrayList<AudioTrack> _Tracks = null;

	private int mcurrentlyplaying = -1 ;
	
	@Override
	public void addovalidationlistner(ValidationListener listener) {
	}

	@Override
	public void removevalidationlistner(ValidationListener listener) {
	}

	@Override
	public void onBackPressed() { 
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_listentosongs_manager);

		listView = getListView();
		Bundle bundle = getIntent().getExtras();
		// getLong returns 0 when the key is absent, so SurveyId stays 0 and currentChannel stays
		// null unless the intent carries a non-zero id.
		if (bundle.getLong("SurveyId") != 0) {
			SurveyId = bundle.getLong("SurveyId");
			currentChannel = bundle.getString("currentChannel");
		}

		try {
			mp = new MusicPlayer(this,this);
		} catch (Exception e) {
			RaiseError(e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is released and nulled on every pause. onResume builds a new one, and
		// onListItemClick does nothing while mp is null (also when building it failed).
		if (mp != null)
			mp.reset();

		// When mp is already null this call throws, and the Throwable catch absorbs it.
		try {
			mp.finalize();
		} catch (Throwable e) {
			if (LibApp.getContext().getResources()
					.getBoolean(R.bool.Debug) == true)
				e.printStackTrace();
		}

		mp = null;
		
		// The view manager and music cache are dropped here; onResume creates new ones.
		setCM(null);
		setMmc(null);
	}
	
	private ProgressDialog waitcursor = null;
	
	@Override
	protected void onResume() {
		super.onResume();
	 
		// The sync button from the list header is hidden on every resume.
		SyncButton.setVisibility(View.INVISIBLE) ;
		// The progress dialog is rebuilt on every resume; showWaitCursor and hideWaitCursor use
		// it, so they need onResume to have run first.
		waitcursor = new ProgressDialog(this);
		waitcursor.setMessage("Downloading Music...");
		
		  try {
			Logo.Load("application/logo.png");
		} catch (Exception e1) {
			RaiseError(e1.getMessage());
		}
		listView = getListView();
		
 
		try {
			setMmc(new MusicMemoryCache(getContext()));
			mp = new MusicPlayer(this,this);
		} catch (Exception e1) {
			RaiseError(e1.getMessage());
		}
	 
		PM = new persistenceManager();
        PersistentUser pu = new PersistentUser(LibApp.getContext()); 
        // If no user loads, the name and person id keep their earlier values, which are null and 0
        // on the first resume.
        if (pu.Load() == true ) {
        	_username = pu._UserName ;
        	_personid =pu._PersonId ;
        }

        // Saved tracks are keyed by user name, person id and survey id.
        PersistentTracks PAP = new PersistentTracks(PM,LibApp.getContext(),_username,_personid ,SurveyId);
 
        try {
			// Any exception from loading, mapping or a null player is swallowed here, so the list
			// stays unfilled when the tracks cannot be loaded.
			if (PAP.Load() == true)
			{
				_Tracks = PAP._Tracks ;
				currentChannel = PAP._Channel.Name;
			    ArrayList<String> tmp = new ArrayList<String>() ;
				for(AudioTrack track:_Tracks){
					if(track != null){
						// Example: "~/media/a.mp3" becomes the HOST_NAME string followed by
						// "media/a.mp3". A name that contains "~" but not "~/" passes through
						// unchanged. Null tracks are skipped, so paths can sit at different
						// indices than in _Tracks.
						if ( track.Filename.contains("~"))
						{
							String MappedPath = track.Filename.replace("~/",
									LibApp.getContext().getResources().getString(
											R.string.HOST_NAME));
							tmp.add(MappedPath) ;
						}
						else
							tmp.add(track.Filename) ;
					}
				}
				mp.LoadTracks(tmp);
			}
		} catch (Exception e) {
	    }
         
         if ( _Tracks !=null)
		 {
         try {
				// The old view manager is dropped before the new one fills the list with _Tracks.
				setCM(null);
				setCM(new ListenToSongsViewManager(this, listView, this,
						SurveyId, currentChannel, _Tracks));
	         } catch (OptionalDataException e) {
				if (LibApp.getContext().getResources()
						.getBoolean(R.bool.Debug) == true)
					e.printStackTrace();
			} catch (ClassNotFoundException e) {
				if (LibApp.getContext().getResources()
						.getBoolean(R.bool.Debug) == true)
					e.printStackTrace();
			} catch (IOException e) {
				if (LibApp.getContext().getResources()
						.getBoolean(R.bool.Debug) == true)
					e.printStackTrace();
		     }
		}
    }
 
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	  
		// Taps are ignored while the player is null, which includes when creating it failed.
		if ( mp!=null) {
			  
			// The holder comes from the row tag that ListenToSongsArrayAdapter.getView set.
			ListenToSongsArrayAdapter.ViewHolder holder = (ListenToSongsArrayAdapter.ViewHolder) v.getTag();
			String MappedPath = "";

			if (LibApp.getContext().getResources()
					.getBoolean(R.bool.Debug) == true)
				Log.d("position",holder.filename);

			
			// The same "~/" to host-name mapping that onResume applies.
			if ( holder.filename.contains("~"))
					MappedPath = holder.filename.replace("~/",
						LibApp.getContext().getResources().getString(
								R.string.HOST_NAME));
			else
				MappedPath = holder.filename;
		 
			if (LibApp.getContext().getResources()
					.getBoolean(R.bool.Debug) == true)
				Log.i("ToggleButton", MappedPath);
		
			// A row that is not playing starts its track; a playing row is stopped.
			if (holder.Playing == false) {
		 			 
				try {
					holder.playbutton.Load("musicplayer/icon_stop.png"); 
				} catch (Exception e) {
					RaiseError(e.getMessage());
				}
			 
	 
				
				// The view manager is told the position so that rows rebound later keep the
				// highlight.
				CM.setcurrentlyplaying(position);
				holder.backgroundcolor = getResources().getColor(R.color.songselectedbackground) ;
				
			    holder.Artistname.setTextColor(getResources().getColor(R.color.artistselectedtext));
			    holder.Playing = true ;
				  	
			    v.setBackgroundColor(holder.backgroundcolor);
		        v.invalidate();
		        
		            // Example: tap row 1, then row 3. Row 1's holder is marked not playing, its
		            // icon returns to play and its background turns transparent, and then row 3
		            // becomes the current row.
		            if (  currentViewHolder!=null && currentViewHolder.equals(holder) == false)
		            {
		            	currentViewHolder.Playing = false ;
		            	currentViewHolder.backgroundcolor = Color.TRANSPARENT ;
		            	
			        	try {
			    			currentViewHolder.playbutton.Load("musicplayer/icon_play.png"); 
			    		} catch (Exception e) {
			    			RaiseError(e.getMessage());
			    		}

		            	
		            	currentView.setBackgroundColor(currentViewHolder.backgroundcolor) ; 
		            	currentViewHolder.Artistname.setTextColor(getResources().getColor(R.color.songtext));
		            	currentViewHolder.playbutton.invalidate();
		            	currentView.invalidate();
					}
				
		            holder.Playing = true ;
		            currentViewHolder = holder;
		            currentView = v ;
			
					// reset stops any track already playing before the new one starts.
					mp.reset();
				    mp.PlaySingleTrack(MappedPath);
			} else {
				
				  
				// Stopping leaves currentViewHolder pointing at this row's holder.
				mp.reset();
			 		
				holder.Playing = false;
			 
				try {
					holder.playbutton.Load("musicplayer/icon_play.png"); 
				} catch (Exception e) {
					RaiseError(e.getMessage());
				}
			 
				holder.backgroundcolor = Color.TRANSPARENT;

				v.setBackgroundColor(holder.backgroundcolor);
				holder.Artistname.setTextColor(getResources().getColor(R.color.songtext));

				v.invalidate(); 

			}
			v.setTag(holder);
		}
	}

	private void ApplyLanguage() {
		ACM = new ApplicationContentManager(this);
		ACM.Load();

		Caption = title;
		Caption.setText(ACM.ListenToSongsPage.Title);

		ACM = null;
	}

	@Override
	public Context getContext() {
		return LibApp.getContext();
	}

	@Override
	public FrameLayout getLinearLayout() {
		return fragmentcontainer;
	}

	@Override
	public TextView getCaption() {
		return title;
	}

	@Override
	public Button getNextButton() {
		return NextButton;
	}


	/**
	 * The back button is looked up again on every call.
	 */
	@Override
	public Button getBackButton() {
		BackButton = (Button) findViewById(R.id.backbutton);
		return BackButton;
	}

	@Override
	public FragmentManager getfragmentmanager() {
		return null;
	}

	public void raiseError() {
	}

	@Override
	public void RaiseError(String errorMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(LibApp.getContext().getResources()
				.getString(R.string.db_name));
		alertDialogBuilder.setMessage(errorMessage);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});

		Dialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void raiseError(String errorMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(LibApp.getContext().getResources()
				.getString(R.string.db_name));
		alertDialogBuilder.setMessage(errorMessage);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});

		Dialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public persistenceManager getPersistenceManager() {
		return null;
	}

	@Override
	public void onApplicationManagerCallback(ApplicationContentResponse result) {

	}

	@Override
	public void ClearPersistenceFiles() {

	}

	public ChannelsDataManager getCDM() {
		return CDM;
	}

	public void setCDM(ChannelsDataManager cDM) {
		CDM = cDM;
	}

	public ListenToSongsViewManager getCM() {
		return CM;
	}

	public void setCM(ListenToSongsViewManager cM) {
		CM = cM;
	}

	public MusicMemoryCache getMmc() {
		return mmc;
	}

	public void setMmc(MusicMemoryCache mmc) {
		this.mmc = mmc;
	}

	public ArrayList<AudioTrack> getTracks() {
		return Tracks;
	}

	public void setTracks(ArrayList<AudioTrack> tracks) {
		Tracks = tracks;
	}

	@Override
	public void StartedTrack(int trackno) {
		 
	}

	@Override
	public void FinishedTrack(int trackno) {
		
	}

	@Override
	public void DisplayMessage(String msg) {
	 
		MessageDialog md = new MessageDialog(this);
		md.DisplayDialog(msg); 
	}

	@Override
	public void AllTracksPlayed() {
		
	}

	public int getcurrentlyplaying() {
		return mcurrentlyplaying ;
	}

	@Override
	public void SampleData(int trackPosition) {
		
	}

	@Override
	public void showWaitCursor() {
		   // waitcursor is null until the first onResume, so calling this earlier throws.
		   waitcursor.show();
		
	}

	@Override
	public void hideWaitCursor() {
		  waitcursor.dismiss();
		
	}

}

/*
 * Lists the channels stored in the local database, runs a download sync on request, and when a
 * channel that has surveys is tapped, queues that channel's audio tracks for download before
 * opening the survey screen. onPostResume builds the list adapter, branding, text and a
 * SyncManager. The sync button, or an AutoSync extra, calls requestsync, which empties the list,
 * takes a wake lock and asks SyncManager for a download; onSyncComplete rebuilds the list. A tap
 * runs DownloadMusicContent, whose result reaches onMusicDownloadedCallback, which either shows an
 * error or starts SurveyManagerActivity and finishes. User name, person id and the idle rating
 * limit are saved on pause and stop.
 */
package au.com.nordalix.library.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.nordalix.library.DbClasses.AudioTrack;
import au.com.nordalix.library.DbClasses.Channels;
import au.com.nordalix.library.DbClasses.Question;
import au.com.nordalix.library.DbClasses.Surveys;
import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.branding.BrandedImageView;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.content.ApplicationContentResponse;
import au.com.nordalix.library.controllers.ChannelsViewManager;
import au.com.nordalix.library.controllers.QuestionTypeEnum;
import au.com.nordalix.library.interfaces.IApplicationContent;
import au.com.nordalix.library.interfaces.IApplicationView;
import au.com.nordalix.library.interfaces.IMusicDownload;
import au.com.nordalix.library.models.ApplicationContentManager;
import au.com.nordalix.library.models.ChannelsDataManager;
import au.com.nordalix.library.models.SurveysDataManager;
import au.com.nordalix.library.musicplayer.MusicFileCache;
import au.com.nordalix.library.musicplayer.MusicMemoryCache;
import au.com.nordalix.library.persistence.PersistentChannelManager;
import au.com.nordalix.library.persistence.PersistentUser;
import au.com.nordalix.library.persistence.persistenceManager;
import au.com.nordalix.library.sync.ISync;
import au.com.nordalix.library.sync.NetworkUtilities;
import au.com.nordalix.library.sync.SyncManager;
import au.com.nordalix.library.utilities.Utils;
import au.com.nordalix.library.utilities.dbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity passes itself as the view, sync, content and music download callback to the objects
 * it creates, so their results come back to the methods below on this instance.
 */
public class ChannelsManagerActivity extends CustomListHeader implements  IApplicationView,ISync,IApplicationContent,IMusicDownload  {

	/**
	 * Set by onListItemClick and read by onMusicDownloadedCallback to fill the survey intent,
	 * which then clears it.
	 */
	private Channels.Channel selectedChannel = null;
	
	public ChannelArrayAdapter CAA;
	private ListView listView = null;
	private Button BackButton;
	private Button NextButton;
	private FrameLayout fragmentcontainer;
	private BrandedImageView syncbutton;
	private TextView Caption;
	private ChannelsViewManager CM = null;
	private ChannelsDataManager CDM =null;
	private String _username = "";
	/**
	 * Starts at 3 and is replaced by the saved value when PersistentChannelManager.Load succeeds
	 * in onPostResume; it is saved in onPause and onStop and passed on to the survey screen.
	 */
	private	 int _MaxIdleSongRatings=3;
	private PersistentChannelManager PBA = null;
	private SyncManager syncmanager = null;
	private ProgressBar waitcursor = null;
	private LinearLayout progresslayout = null;
	private TextView synctitle;
	/**
	 * Comes from the AutoSync extra and is cleared on the first resume that acts on it, so one
	 * extra starts one sync, not one per resume.
	 */
	private boolean _autoSync = false;
	private long _personid;
	/**
	 * The last tapped row and its view, kept so its grey highlight can be cleared when a different
	 * row is tapped.
	 */
	private ChannelArrayAdapter.ViewHolder currentViewHolder = null;
	private View currentView;
	private ProgressBar progress1;
	private PowerManager.WakeLock wl= null;
	/**
	 * musicDownloadCallback is the callback target that DownloadMusicContent reports to.
	 */
	private IMusicDownload musicDownloadCallback = this;
	private ApplicationContentManager ACM = null;
	private MusicFileCache fileCache= null;
	private MusicMemoryCache memoryCache = null;
	private File cacheDir;
	/**
	 * Replaced by a new pool each time a channel's tracks are loaded; queueMusic submits every
	 * download to the current pool.
	 */
	ExecutorService executorService;
	public void ChannelsViewManager(){}
	
	
	@Override
    public void onBackPressed() {
		// The finally block makes finish run even if finalize throws.
		try{
				if (syncmanager != null)
					syncmanager.finalize();
				syncmanager = null;
		}
		finally
		{
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channels_manager);
		listView = getListView();
		// Extras from the launching intent; personid defaults to 0 when absent, and onPostResume
		// may overwrite all three from saved state.
		Bundle bundle = getIntent().getExtras();
    	if (bundle != null)
    	{
    		this._username = bundle.getString("username");
    		this._personid = bundle.getLong("personid",0);
    		this._autoSync = bundle.getBoolean("AutoSync");
    	}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onPostResume, so the receiver is only active while the
		// screen is in the foreground.
		this.unregisterReceiver(this.SyncERROR);
		if (this._username != null){
			this.PBA = new PersistentChannelManager(LibApp.getContext(),this._username);
			this.PBA.Save(this._username,_personid,this._MaxIdleSongRatings);
			this.PBA =  null;
		}
		// The view manager and the sync button bitmap are dropped while paused; onPostResume loads
		// the button image again through ApplyBranding.
		this.setCM(null);
		if (syncbutton!=null)
			syncbutton.setImageBitmap(null);
		if (syncmanager !=null)
		 this.syncmanager.finalize();
			this.syncmanager = null;
		
	}
	
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// Registered here rather than in onCreate so each resume matches the unregister done in
		// the previous onPause.
		registerReceiver(SyncERROR, new IntentFilter(LibConstants.SYNCERROR_RECEIVER));
		// A saved user takes precedence over the user name and person id passed in the intent
		// extras.
		PersistentUser PU  = new PersistentUser(LibApp.getContext());
		if (PU.Load()){
			this._username = PU._UserName;
			this._personid = PU._PersonId;
		}
		CDM = new ChannelsDataManager(dbUtils.databasepath());
		// The old adapter is detached first so the list never shows rows from a manager that is
		// being replaced.
		listView.setAdapter(null);
		try {
			this.CAA = new ChannelArrayAdapter(this,CDM,this,dbUtils.databasepath());
			listView.setAdapter(CAA);
			ApplyBranding();
			ApplyLanguage();
			progress1 = (ProgressBar) findViewById(R.id.loadingcursor);
			waitcursor = (ProgressBar)findViewById(R.id.progressBar2);
			progresslayout = (LinearLayout) findViewById(R.id.synclayer);
			syncbutton = SyncButton;
			// A tap hides and disables the button and shows the progress layer before the sync
			// starts, so the sync cannot be requested twice from the same button.
			SyncButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {							
					syncbutton.setEnabled(false);
					syncbutton.setVisibility(View.INVISIBLE);
					progresslayout.setVisibility(View.VISIBLE);
					 requestsync();
				}
			});
			
			// Any previous sync manager is finalized before a new one is built with the views
			// found above.
			if (this.syncmanager !=null)
				  this.syncmanager.finalize();
				  this.syncmanager = null;
			this.syncmanager = new SyncManager(LibApp.getContext(),this, progresslayout,progress1,waitcursor,syncbutton);
			// With AutoSync the saved channel settings are not read here; onSyncComplete reloads
			// the user after the sync instead.
			if (_autoSync)
			{  _autoSync = false;	
			    progresslayout.setVisibility(View.VISIBLE);
				requestsync();
			}
			else
			{
				 // If Load throws, the method returns early, and the finally block still clears
				 // PBA; if Load returns false, the defaults stay in place.
				 PBA = new PersistentChannelManager(LibApp.getContext(),this._username);
				try
				{ 
				   if (this.PBA.Load(_username,_personid))
				   {
					   this._MaxIdleSongRatings = PBA._MaxIdleSongRatings;
					   this._username = PBA._UserName;
				   }
				}
				catch (Exception te)
				{
					return;
				}
				finally
				{
					 PBA = null;
				}
				
			}
		} catch (Exception e) {
			// Errors from building the list are only printed in Debug builds; otherwise the screen
			// stays as far as it got.
			if ( getContext().getResources().getBoolean(R.bool.Debug))
				e.printStackTrace();
		}
	 }

	 /**
	  * Prepares the screen for a download sync and hands it to a fresh SyncManager; onSyncComplete
	  * or the SyncERROR receiver ends the wait.
	  */
	 private void requestsync(){
		
		    waitcursor.setVisibility(View.VISIBLE);
			// A null user name is filled from the saved user, if one loads, before it is sent with
			// the sync request.
			if (_username == null){
				PersistentUser U = new PersistentUser(LibApp.getContext());
				if (U.Load())
					_username = U._UserName;
			}
			// The list is disabled and emptied and both data objects are dropped, so no stale rows
			// can be tapped while the database is rewritten.
			listView.setEnabled(false);
			listView.setAdapter(null);
			CDM = null;
			CAA = null;
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		    // This wake lock turns the screen on and keeps it on during the sync. It is released
		    // in onSyncComplete, on a sync error, on a new request (which replaces it) and when the
		    // screen is destroyed.
		    if (wl != null && wl.isHeld())
		    	wl.release();
		    wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		    wl.acquire();
		    
			   if (this.syncmanager !=null)
				  this.syncmanager.finalize();
				  this.syncmanager = null;
			// Unlike onPostResume, this manager gets the activity itself as its context.
			this.syncmanager = new SyncManager(this, this, progresslayout,progress1,waitcursor,SyncButton);
			// The download mode pulls channel data from the server for the current user name.
			this.syncmanager.RequestSynch(this._username, NetworkUtilities.syncMode.Download);
			 
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (wl != null && wl.isHeld())
			wl.release();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Saves the same state as onPause, covering the stop even when the saved state was changed
		// after the pause.
		if (this._username != null){
			 PersistentChannelManager PBA = new PersistentChannelManager(LibApp.getContext(),this._username);
			 PBA.Save(this._username,_personid,this._MaxIdleSongRatings);
		}
		if (this.syncmanager !=null)
		  this.syncmanager.finalize();
		  this.syncmanager = null;
	}
	
   
	
	/**
	 * Marks the tapped row as busy: its holder shows a wait cursor, and the light grey colour is
	 * stored in the holder and applied to the row.
	 */
	private void showloadingcursor(ChannelArrayAdapter.ViewHolder holder,View v) {
		holder.displaywaitcursor();
    	holder.backgroundColor = Color.LTGRAY;
  		v.setBackgroundColor( holder.backgroundColor);
  		v.invalidate();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		// Each row keeps its ViewHolder as the view tag; the holder is compared with the previous
		// one to handle the highlight.
		ChannelArrayAdapter.ViewHolder holder = (ChannelArrayAdapter.ViewHolder) v.getTag();
		if ( currentViewHolder!=null)
		{
			// Tapping the same row again keeps its highlight; a different row clears the old one
			// to transparent.
			if (!currentViewHolder.equals(holder))
			{
				currentViewHolder.backgroundColor = Color.TRANSPARENT;
			  	currentView.setBackgroundColor( currentViewHolder.backgroundColor);
			  	currentView.invalidate();
			}
		}
		currentViewHolder = holder;
		currentView = v;
		selectedChannel =  CAA.getItem(position);
		// Rows without surveys are selected and highlighted but start no download and open
		// nothing.
		if (this.CAA.hasChannelgotSurveys(selectedChannel.Id))
		{
			set_currentChannelid(selectedChannel.Id);
			try {
				showloadingcursor(holder,v);
				DownloadMusicContent DMC = new DownloadMusicContent();
				// The download runs off the UI thread; its result comes back through onPostExecute
				// to onMusicDownloadedCallback.
				DMC.execute(selectedChannel.Id);
				if ( getContext().getResources().getBoolean(R.bool.Debug))
				{
				   Log.d("position",String.valueOf(position));
				}
			} catch (Exception e) {
				
				// The text comes from the loaded Exceptions content under the key Data_Error, with
				// the given default text, and the exception message is appended.
				RaiseError(this.ACM.Exceptions.getText("Data_Error","There was a problem getting data from the server.. \r\n")+e.getMessage());
			}
		}
	}
	
	/**
	 * Collects the same track list as DownloadMusicContent, but on the calling thread and with a
	 * fixed pool of 10 threads.
	 */
	private void preloadMusic(long channelid) throws Exception
	{
		SurveysDataManager SDM = new SurveysDataManager(dbUtils.databasepath());
		SDM.getSurveyforChannel(channelid);
		ArrayList<String> Tracks = new ArrayList<String>();
		// The loop reads the static Surveys.Survey rather than a return value, so it relies on
		// getSurveyforChannel having set that survey for the channel.
		for (Question Qst : Surveys.Survey.Questions)
		{
			switch (QuestionTypeEnum.valueOf(Qst.QuestionType))
			{
				case AUDIO:
					if (Qst.Audio!=null)
					{
						if (Qst.Audio.Filename.contains("~"))
						{
							// A relative name is made absolute, for example "~/audio/a.mp3"
							// becomes the HOST_NAME string followed by "audio/a.mp3"; the contains
							// checks keep each URL in the list once.
							String tmp = Qst.Audio.Filename.replace("~/",getContext().getResources().getString(R.string.HOST_NAME));
							if (!Tracks.contains(tmp))
								Tracks.add(tmp);
						}
						else
							if (!Tracks.contains(Qst.Audio.Filename))
								Tracks.add(Qst.Audio.Filename);
					}
					break;
				case AUDIOPOD:
					// Every track in the playlist is added, with the same host substitution and
					// duplicate check as a single audio question.
					for ( AudioTrack audio : Qst.AudioPlaylist)
						if (audio.Filename.contains("~"))
						{
							String tmp = audio.Filename.replace("~/",getContext().getResources().getString(R.string.HOST_NAME));
							if (!Tracks.contains(tmp))
								Tracks.add(tmp);
						}
						else
							if (!Tracks.contains(audio.Filename))
								Tracks.add(audio.Filename);
					break;
				default:
					break;
			}
		}
		fileCache = new MusicFileCache(getContext());
		memoryCache = new MusicMemoryCache(getContext());
		executorService = Executors.newFixedThreadPool(10);
		LoadTracks(Tracks);
	}
	
	/**
	 * Runs with one argument, the channel id, and returns a successful response unless gathering
	 * or queueing the tracks throws.
	 */
	private class DownloadMusicContent extends AsyncTask<Long, IApplicationContent, ApplicationContentResponse>
   {
	  @Override
      protected ApplicationContentResponse doInBackground(Long ...params)
	  {
		   ApplicationContentResponse AR = new ApplicationContentResponse(true,null);
		   
           Long channelid = params[0];
           try
           {
             SurveysDataManager SDM = new SurveysDataManager(dbUtils.databasepath());
             SDM.getSurveyforChannel(channelid);
             ArrayList<String> Tracks = new ArrayList<String>(); 
       		 for (Question Qst : Surveys.Survey.Questions)
    		     {
    		      switch (QuestionTypeEnum.valueOf(Qst.QuestionType))
 			      {
			        case AUDIO:
			        	if (Qst.Audio!=null)
			        	{
			        		if (Qst.Audio.Filename.contains("~"))
			        		{
			        			String tmp = Qst.Audio.Filename.replace("~/",getContext().getResources().getString(R.string.HOST_NAME));
			   				 
			   				   if (!Tracks.contains(tmp))
					    			   	Tracks.add(tmp);
			        		}
			        		else
			        		  if (!Tracks.contains(Qst.Audio.Filename))
			        			Tracks.add(Qst.Audio.Filename);
			        	}
			           break;
			        case AUDIOPOD:		        	
				       for ( AudioTrack audio : Qst.AudioPlaylist)
			 			   if (audio.Filename.contains("~"))
			 			   {
			 				   String tmp = audio.Filename.replace("~/",getContext().getResources().getString(R.string.HOST_NAME));
			 				 
					    			   if (!Tracks.contains(tmp))
					    			   	Tracks.add(tmp);
			 			   }
			 			  else
			 				  if (!Tracks.contains(audio.Filename))
				 					   Tracks.add(audio.Filename);
				 		
				       break;
			        default:
					    	break;
		          }
    		      
		        }
       		  fileCache = new MusicFileCache( getContext());
       			memoryCache = new MusicMemoryCache(getContext());
       			// The pool size is read from the ThreadPool string resource; a value that is not a
       			// number throws NumberFormatException, which the catch below turns into a failed
       			// response.
       			executorService = Executors.newFixedThreadPool(Integer.parseInt(getContext().getResources().getString(R.string.ThreadPool)));
       		 // LoadTracks only submits the downloads, so success here means the tracks were
       		 // queued, not that they finished; no network makes queueMusic throw, which gives a
       		 // failed response.
       		 LoadTracks(Tracks);
      	   }
           catch (IOException e)
           {
        	 
          	   // Both catch blocks build the same failure, "Download Error:" followed by the
          	   // exception, which onMusicDownloadedCallback shows to the user.
          	   AR = new ApplicationContentResponse(false,"Download Error:"+e);
             
           }
           catch (Exception e)
           {
        	 
          	   AR = new ApplicationContentResponse(false,"Download Error:"+e);
             
           }
         return AR;
     }

        @Override
        protected void onPostExecute(ApplicationContentResponse ACR)
        {
		    // Runs on the UI thread, so the callback may show dialogs and start activities.
		    musicDownloadCallback.onMusicDownloadedCallback(ACR);
		    
        }
   }
	
	/**
	 * Pairs a track URL with the object to notify; TrackLoader reads only the URL.
	 */
	private  class MusicToLoad{
			public String url;
			public IMusicDownload callback;
			public MusicToLoad(String u,IMusicDownload acallback){
				url=u;
				callback=acallback;
			}
	}
	    
    public void LoadTracks(ArrayList<String> Tracks) throws IOException
    {
    	for (String track : Tracks)
    	{
    		LoadTrack(track);
    	}
    }
    /**
     * Queues the URL only when the memory cache has no path stored under that exact URL string.
     */
    public void LoadTrack(String url) throws IOException 
    {
    		String filepath = memoryCache.get(url);
    		if( filepath == null) 
    	      queueMusic( url );
    }
    
    /**
     * The network is checked once per track; the first failure throws and stops LoadTracks, while
     * tracks already submitted keep downloading.
     */
    private void queueMusic(String url) throws IOException 
    {
        	 
    	if (!Utils.isNetworkAvailable(getContext()))
		   {
    		throw new RuntimeException( "Unable to download the Tracks: No Network Connection Available");
    	   }
		  else
		  {
			  MusicToLoad p=new MusicToLoad(url,this);
		      executorService.submit(new TrackLoader(p));
			  
		  }
		
    }
    
    /**
     * Runs one download on a pool thread.
     */
    class TrackLoader implements Runnable 
    {
		
    	MusicToLoad musicToLoad;

		TrackLoader(MusicToLoad musicToLoad)
    	{
    		this.musicToLoad=musicToLoad;
    	}
    	
		@Override
		public void run()
		{
		    ApplicationContentResponse AR = new ApplicationContentResponse(true,null);

			try {
		      downloadTrack(musicToLoad.url);
		  }
		  catch (IOException e)
	       {
		 	   // The failure is only held in a local variable; nothing is passed on to the
		 	   // callback. A partly written file is dropped, so it is not later taken for the
		 	   // whole track.
		 	   AR = new ApplicationContentResponse(false,e.getMessage());
		 	   fileCache.delete(musicToLoad.url);
	       }
	    }
    }	
    
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
              {
                // The stream is read in chunks of 1024 bytes until read returns -1. Any exception
                // is logged and thrown on as an IOException, so the caller can tell a partial copy
                // from a complete one. Neither stream is closed here.
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex)
        {
        	Log.e("CopyStream", ex.toString());
        	throw new IOException(ex);
        }
    }
    
    /**
     * Downloads one URL into the music cache folder and records the file path in the memory cache
     * under the URL's hash code as text.
     */
    private void downloadTrack(String url) throws IOException
    {
    	// A path already in the file cache is recorded in the memory cache, but the method does
    	// not return there and the download below still runs.
    	String f = fileCache.getFile(url);
		if(f != null) {
			memoryCache.put(String.valueOf(url.hashCode()), f);
		}
		// External storage is used when mounted, otherwise the app cache folder; the folder is
		// chosen again for every download.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				cacheDir = new File(android.os.Environment.getExternalStorageDirectory(),LibConstants.MUSICFILECACHE);
		else
				cacheDir = getContext().getCacheDir();
		 if(!cacheDir.exists())
				cacheDir.mkdirs();
		 
		// The file name is the URL's hash code in decimal, so it may start with a minus sign, for
		// example "-1234567".
		File cacheFile = new File(cacheDir, "" + url.hashCode());
		URL webUrl = new URL(url);
		HttpURLConnection conn;
		// Debug builds route traffic through a local HTTP proxy
		if ( getContext().getResources().getBoolean(R.bool.fiddler2ON)){
			 // The proxy address comes from the PROXYIP resource on port 8888; the settings are
			 // written to the process-wide system properties, which openConnection without an
			 // argument then uses.
			 Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(LibApp.getContext().getResources().getString(R.string.PROXYIP),8888));
			 Properties systemProperties = System.getProperties();
		     systemProperties.setProperty("http.proxyHost", LibApp.getContext().getResources().getString(R.string.PROXYIP));
		     systemProperties.setProperty("http.proxyPort", String.valueOf(8888)); 
		     systemProperties.setProperty("http.keepAlive", "false");
		     conn = (HttpURLConnection) webUrl.openConnection();
		}
		else
		{
	
		      conn = (HttpURLConnection) webUrl.openConnection(Proxy.NO_PROXY);
		}
		conn.setConnectTimeout(LibConstants.connectiontimeout);
		// The read timeout is fixed at 50000 ms, 50 seconds, while the connect timeout comes from
		// LibConstants.
		conn.setReadTimeout(50000);
		conn.setRequestMethod("GET");
		conn.connect(); 
		// Only status 200 saves a file; any other status is logged and nothing is cached, and no
		// exception is thrown, so TrackLoader treats it as a success.
		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
		{
		  InputStream is = conn.getInputStream();
		  OutputStream os = new FileOutputStream(cacheFile);
		  try {
			  CopyStream(is, os);
		  } finally {
			  os.close();
			  is.close();
		  }
		  memoryCache.put(String.valueOf(url.hashCode()), cacheFile.getPath());
		} 
		else
		{
			 Log.e("FileCache",conn.getResponseMessage());
		}
	   
	}
   /**
    * Loads the localized page text into the title and the sync caption; it also sets ACM, which
    * the error dialogs read their text from.
    */
   private void ApplyLanguage()
   {
		
		this.ACM = null;
		this.ACM = new ApplicationContentManager(this);
		this.ACM.Load();
		title.setText( this.ACM.ChannelsPage.Title);
		this.synctitle = (TextView) findViewById(R.id.tvsynctitle);
		this.synctitle.setText(this.ACM.ChannelsPage.RetrievingData);
		
   }

   /**
    * The images are loaded by asset path; a failure throws out of the try in onPostResume,
    * skipping the rest of the setup there.
    */
   private void ApplyBranding() throws Exception
   {
		SyncButton.Load("application/refresh.png");
		Logo.Load("application/logo.png");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_channels_manager, menu);
		return true;
	}
	@Override
	public Context getContext() {
		// Returns the application context, not the activity, which is why the dialogs below are
		// built with the activity itself.
		return LibApp.getContext();
	}
	@Override
	public FrameLayout getLinearLayout() {
		return this.fragmentcontainer;
	}
	@Override
	public TextView getCaption() {
		return title;
	}

	@Override
	public Button getNextButton() {
		return NextButton;
	}
	@Override
	public Button getBackButton() {
		return BackButton;
	}
	/**
	 * No fragment manager is provided.
	 */
	@Override
	public FragmentManager getfragmentmanager() {
		return null;
	}


	@Override
	public persistenceManager getPersistenceManager() {
		return null;
	}
	@Override
	public void addovalidationlistner(ValidationListener listener) {
	
	}
	
	@Override
	public void removevalidationlistner(ValidationListener listener) {
		
	}
	@Override
	public void onSyncComplete() {
	   // A failure releasing the wake lock is ignored so the list is still rebuilt.
	   try
	   {
		if (this.wl !=null){
			this.wl.release();
		}
	   }
	   catch (Exception e)
	   {
		   
	   }
		PersistentUser U = new PersistentUser(LibApp.getContext());
		if (U.Load()){
			_username = U._UserName;
			_personid = U._PersonId;
		}
		listView.setEnabled(true);
		 CDM = new ChannelsDataManager( dbUtils.databasepath());
		 CAA = null;
		 progresslayout.setVisibility(View.GONE);
		try {
			// The adapter's database name is the db_name string, an underscore and the person id,
			// for example person 42 gives db_name followed by "_42".
			this.CAA = new ChannelArrayAdapter(this,CDM,this,LibApp.getContext().getResources().getString(R.string.db_name)+"_"+String.valueOf(_personid));
		} catch (Exception e) {
			
			 this.RaiseError(e.getMessage());
		}
		 listView.setAdapter(CAA);
		 syncbutton.setEnabled(true);
	}
	
	@Override
	public void onChannelComplete() {
		
	}
	@Override
	public void onSyncStart() {
		// The list is emptied and the sync button disabled while SyncManager rewrites the data.
		CAA = null;
		listView.setAdapter(null);
		syncbutton.setEnabled(false);
	}
	
	@Override
	public void ClearPersistenceFiles() {
		this.PBA.DeleteFile();
	}
	@Override
	public void onApplicationManagerCallback(ApplicationContentResponse result) {
		
	}
	
	public long get_currentChannelid() {
		return _currentChannelid;
	}

	public void set_currentChannelid(long _currentChannelid) {
		this._currentChannelid = _currentChannelid;
	}

	private long _currentChannelid;
	
	/**
	 * Receives the sync error broadcast while the screen is in the foreground, releases the wake
	 * lock and shows the error text, after which RaiseError closes the screen.
	 */
	private BroadcastReceiver SyncERROR = new BroadcastReceiver()
    	{
          @Override
          public void onReceive(Context context, Intent intent)
          {
      	     String err = intent.getStringExtra("error");
      	     if (wl != null && wl.isHeld())
      	    	 wl.release();
      		 RaiseError(ChannelsManagerActivity.this.ACM.Exceptions.getText("Data_Error","There was a problem getting data from the server.. \r\n") + err);	
          }
    	};

	@Override
	public void RaiseError(String errorMessage) {
		
		// The dialog cannot be cancelled; its only button, OK, dismisses it and finishes the
		// activity.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);  
		alertDialogBuilder.setTitle(LibApp.getContext().getResources().getString(R.string.db_name)); 
		alertDialogBuilder 
			.setMessage(errorMessage) 
			.setCancelable(false) 
			.setPositiveButton("OK",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					dialog.dismiss();
	    			ChannelsManagerActivity.this.finish();
				}
    		 });
 
    		Dialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();
		}

	public ChannelsViewManager getCM() {
		return CM;
	}

	public void setCM(ChannelsViewManager cM) {
		CM = cM;
	}

	@Override
	public void onMusicDownloadedCallback(ApplicationContentResponse result)
	{
		// A failed download shows a dialog that begins with the network state, for example "Unable
		// to Configure application:(Network Unavailable!) Download Error:" and the exception; its
		// Quit button stops the content manager.
		if (!result.Result)
			   {
				   String tmp = "";
				   if (Utils.isNetworkAvailable(this))
				  	  tmp = "(Network Available) ";
				     else
				  	  tmp = "(Network Unavailable!) ";
				  	      
				   	AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
				    mAlert.setCancelable(false);
				    mAlert.setTitle("Application Error");
				    mAlert.setMessage("Unable to Configure application:"+tmp+result.ErrMsg);
				    mAlert.setPositiveButton("Quit",new DialogInterface.OnClickListener() {
				     
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ACM.stop();
						}
					});
								    
				  mAlert.show();
			   }
		else
		   {
				Integer CID = 1;
				// selectedChannel is the clicked channel. If it is null, no survey activity starts, but this
				// activity still finishes.
				if (selectedChannel!=null){

				// The survey screen receives the channel id and name, the user name, the person id
				// and the idle rating limit.
				Intent intent = new Intent(this, SurveyManagerActivity.class);
				intent.putExtra("ChannelId", selectedChannel.Id);
				intent.putExtra("currentChannel", selectedChannel.Name);
				intent.putExtra("username", _username);
				intent.putExtra("personid", _personid);
				intent.putExtra("MaxIdleSongRatings", this._MaxIdleSongRatings);
				startActivity(intent);
			}
				// selectedChannel is cleared so a later callback cannot reopen the same channel.
				selectedChannel = null;
			
			finish();
		}
	}
}

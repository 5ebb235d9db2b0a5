package au.com.nordalix.library.musicplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.interfaces.IMusicPlayer;
import au.com.nordalix.library.utilities.Utils;

import java.io.File;
import java.io.FileInputStream;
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
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Downloads tracks on a thread pool into the shared cache directory and plays them through one
 * MediaPlayer. Playback begins in onPrepared.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener {

	private IMusicPlayer mview = null;
	public MusicMemoryCache memoryCache;
	private MusicFileCache fileCache;
	private MediaPlayer mediaPlayer = null;
	private FileInputStream fileInputStream = null;
	private Context mcontext = null;
	private ArrayList<String> Tracks = null;
	/**
	 * -1 means no track yet. NextTrack increments before use, so its first call plays index 0.
	 */
	public int TrackPosition = -1;
	private boolean canPause = false;
	private Timer TrackTimer = null;
	private File cacheDir;
	ExecutorService executorService;

	public MusicPlayer(Context context, IMusicPlayer view) throws Exception {
		

		mview = view;
		mcontext = context;
		fileCache = new MusicFileCache(LibApp.getContext());
		memoryCache = new MusicMemoryCache(LibApp.getContext());
		// Up to 10 tracks download at the same time.
		executorService = Executors.newFixedThreadPool(10);
		// Report the current track to the view every 500 ms while the timer runs
		TrackTimer = new Timer (500, new Runnable () {

			@Override
			public void run() {
				mview.SampleData(TrackPosition);
				}
			});

	}
	
	
	// Stop the Timer and release the MediaPlayer when this player is finalized
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	    TrackTimer.stop();
	    if (mediaPlayer != null) {
	        mediaPlayer.reset();
	        mediaPlayer.release(); //release the media player resources
	        mediaPlayer=null;
	        }    
		executorService.shutdownNow();
	}


	public void ResetTrackPosition(int position) {
		TrackPosition = position;
	}

	
	
	// If the Url is not in the memory cache, delete it from the file cache
	public void RemoveTrack(String url) {

		// This get sleeps 1 s when the url is not in memory.
		String filepath = memoryCache.get(url);

		// not in memory
		if (filepath == null) 			
			fileCache.delete(url);			
	}


	public void LoadTracks(ArrayList<String> Tracks) throws IOException {
		// Resetting to -1 makes the next NextTrack start at index 0.
		TrackPosition = -1;
		
		for (String url : Tracks) {
			LoadTrack(url);
		}
	}

	// If the Url exists in the memory cache, return or otherwise Queue the download as appropriate
	public void LoadTrack(String url) throws IOException {
		// When the network is down, the RuntimeException stops LoadTracks partway through.
		// Downloads already queued keep running.
		String filepath = memoryCache.get(url);

		// not in memory
		if (filepath == null) 
			if (!Utils.isNetworkAvailable(mcontext))
			{
				throw new RuntimeException("Unable to download the Tracks: No Network Connection Available");
			} 
			else
				queueMusic(url);


	}
	
	private void queueMusic(String url) {
		// Submit Music to ThreadPool for Downloading
		MusicToLoad p = new MusicToLoad(url);
		// submit keeps any unchecked exception inside the returned Future, and nothing reads it.
		executorService.submit(new TrackLoader(p));
	}

	private class MusicToLoad {
		public String url;

		public MusicToLoad(String u) {
			url = u;
		}
	}

	class TrackLoader implements Runnable {
		MusicToLoad musicToLoad;

		TrackLoader(MusicToLoad musicToLoad) {
			this.musicToLoad = musicToLoad;
		}

		@Override
		public void run() {

			try {
				downloadTrack(musicToLoad.url);				
			} catch (IOException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				   e.printStackTrace();
			}

		}
	}

	/**
	 * Read and write errors are logged and thrown on as an IOException, so a partial copy is not
	 * taken for a whole one. The caller closes both streams.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			Log.e("CopyStream", ex.toString());
			throw new IOException(ex);
		}
	}
	
	private void downloadTrack(String url) throws IOException
	{
		
		
		// from file cache
		String f = fileCache.getFile(url);
		if (f != null) {
			// Registers an already cached file so memoryCache.get can find it.
			memoryCache.put(String.valueOf(url.hashCode()), f);
		}
		
				
		// This must be the same directory the two caches use, or lookups by file name would miss.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(),LibConstants.MUSICFILECACHE);
        else
           cacheDir = mcontext.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();	
      // The file name is the url's hashCode, the same name MusicFileCache and MusicMemoryCache
      // use.
      File cacheFile = new File(cacheDir, url.hashCode() + "");

		// from web download
		URL webUrl = null;
		webUrl = new URL(url);
		HttpURLConnection conn = null;
		// The proxy on port 8888 is also written into JVM-wide system properties, so it affects
		// other HTTP connections in the process.
		if (LibApp.getContext().getResources().getBoolean(R.bool.fiddler2ON)) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(LibApp.getContext().getResources().getString(R.string.PROXYIP) , 8888));
			Properties systemProperties = System.getProperties();
			systemProperties.setProperty("http.proxyHost",LibApp.getContext().getResources().getString(R.string.PROXYIP));
			systemProperties.setProperty("http.proxyPort", String.valueOf(8888));
			systemProperties.setProperty("http.keepAlive"    , "false");
			 conn = (HttpURLConnection) webUrl.openConnection();
		} else
			 conn = (HttpURLConnection) webUrl.openConnection();
		// Connect and read timeouts are 50,000 ms each.
		conn.setConnectTimeout(LibConstants.connectiontimeout);
		conn.setReadTimeout(50000);
		conn.setRequestMethod("GET");
		conn.connect();
		// On any response other than 200, only a log entry is written. No memory entry is added,
		// so once no download is left NextTrack reports this url Not Found.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

			InputStream is = conn.getInputStream();
			// An existing file for this url is overwritten.
			OutputStream os = new FileOutputStream(cacheFile);
			try {
				CopyStream(is, os);
			} catch (IOException e) {
				// A partial track is dropped, not registered as downloaded.
				os.close();
				cacheFile.delete();
				throw e;
			}

			os.close();
			// Update Cache Hash Map with the filepath only when file is Downloaded
			// Entire Music files are still stored on the Device in an area known as Cache
			memoryCache.put(String.valueOf(url.hashCode()), cacheFile.getPath());

			
		} else {
			Log.e("FileCache", conn.getResponseMessage());
		}

	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	public void Play(ArrayList<String> TracksToPlay) {
		// Play only builds the MediaPlayer and its listeners; NextTrack sets the source. The -1
		// start position passes this check for any list, including an empty one.
		if (TrackPosition <= TracksToPlay.size() - 1) {

			Tracks = new ArrayList<String>();
			// Tracks now refers to the caller's list, so ClearTracks also empties that list.
			Tracks = TracksToPlay;
			// A player left from an earlier Play or PlaySingleTrack is released first.
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			// The partial wake lock keeps the CPU running while playing with the screen off. It
			// needs the WAKE_LOCK permission.
			mediaPlayer.setWakeMode(mcontext, PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the timer stops and the player resets to idle, ready for the
					// next data source.
					canPause = false;
					TrackTimer.stop();
					mediaPlayer.reset();
					mview.FinishedTrack(TrackPosition);
	            }
			});


		}
	}

	public void RemoveTracks(ArrayList<String> Tracks) {
		for (String url : Tracks) {
			RemoveTrack(url);
		}
	}

	public void Pause() {
		// canPause is true only between onPrepared and completion. Pausing in other states throws
		// IllegalStateException.
		if (canPause) {
			mediaPlayer.pause();
			}
	}

	public void onPostResume() {
		mediaPlayer.start();
	}


	public boolean isnexttrackavailable() {
		// A next track counts as ready only when it is in the memory cache. get sleeps 1 s before
		// reporting a miss.
		// Past the last track, NextTrack reports AllTracksPlayed.
		if (TrackPosition + 1 > this.Tracks.size() - 1) {
			return true;
		}
		else {

		String filename = memoryCache
				.get(this.Tracks.get(TrackPosition + 1));
		
		return (filename == null)?false:true;
		}
	}
	
	public boolean NextTrack() {

		TrackPosition++;
		String filename = null;
		if (TrackPosition > this.Tracks.size() - 1) {
			mview.AllTracksPlayed();
			return false;
		} else {
			// Show wait cursor untill Next Track is available for play
			// as below
			mview.showWaitCursor();
			// Blocks the calling thread until the memory cache holds this url, sleeping 1 s per
			// miss, or until no download is left running or queued, as when this one failed. The
			// fileCache result is discarded.
			ThreadPoolExecutor downloads = (ThreadPoolExecutor) executorService;
			do {
				filename = memoryCache
						.get(this.Tracks.get(TrackPosition));
				if (filename == null)
					fileCache
							.getFile(this.Tracks.get(TrackPosition));
			} while (filename == null && downloads.getCompletedTaskCount() < downloads.getTaskCount());
			
			mview.hideWaitCursor();
			if (filename == null) {
				mview.DisplayMessage(this.Tracks.get(TrackPosition) + " Not Found");
				return false;
			}
		}

		// Always true here, because the out-of-range case has already returned.
		if (TrackPosition <= this.Tracks.size() - 1) {
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							canPause = false;
							TrackTimer.stop();
							mediaPlayer.reset();
							mview.FinishedTrack(TrackPosition);
			            }
					});
					
				}

				// reset puts the player in the idle state, where setDataSource is allowed.
				mediaPlayer.reset();
				fileInputStream = new FileInputStream(filename);
				mediaPlayer.setDataSource(fileInputStream.getFD());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				// MediaPlayer lets the caller close the descriptor once setDataSource returns, so
				// the stream is closed after prepare.
				fileInputStream.close();
				fileInputStream = null;

			} catch (IllegalArgumentException e) {

				// Only an IOException returns false. The other exceptions show a message and fall
				// through to return true.
				mview.DisplayMessage("IllegalArgument:" + e.getMessage());

			} catch (SecurityException e) {

				mview.DisplayMessage("Security Exception:" + e.getMessage());

			} catch (IllegalStateException e) {

				mview.DisplayMessage("IllegalState:" + e.getMessage());

			} 			
			catch (IOException e) {

				mview.DisplayMessage("I/O Exception MediaPlayer:" + e.getMessage());

				return false;
			}
		} else {
			TrackTimer.stop();
			mview.AllTracksPlayed();
			return false;
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// canPause is set before start, so Pause works as soon as playback begins.
		canPause = true;
		try {
			//Start the 0.5 sec sample timer so we poll twice a sec
			 TrackTimer.start();
			 
			 mview.StartedTrack(TrackPosition);
			 
			 mediaPlayer.start();
			 if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
			  Log.i("Mediaplayer.start","");
			
		} catch (Exception ex) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				   ex.printStackTrace();
		}

	}

	public void setTrack(int trackPosition) {
		TrackPosition = trackPosition;
		
	}

	public void ClearTracks() {
		Tracks.clear();
	}



	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			}
		
	}

	/**
	 * Releases any previous player and builds a fresh one. TrackPosition is not changed, so
	 * StartedTrack reports the current position.
	 */
	public void PlaySingleTrack(String TrackToPlay) {

		
		if (mediaPlayer != null) {
			  mediaPlayer.reset();
			  mediaPlayer.release(); //release the media player resources
			  mediaPlayer=null;
			}
		 mediaPlayer = new MediaPlayer();
		
		 mediaPlayer.setWakeMode(mcontext, PowerManager.PARTIAL_WAKE_LOCK);
		 mediaPlayer.setOnPreparedListener(this);
		 mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					canPause = false;
					TrackTimer.stop();
					mediaPlayer.reset();
					mview.FinishedTrack(TrackPosition);
	            }
			});
		 
		 
		 // TrackToPlay is a url. A miss costs a 1 s sleep before the Not Found message.
		 String filename = memoryCache.get(TrackToPlay);

		if (filename == null) {

			mview.DisplayMessage(TrackToPlay + " Not Found");

		} else {
			try {
				fileInputStream = new FileInputStream(filename);
				mediaPlayer.setDataSource(fileInputStream.getFD());
			} catch (IllegalArgumentException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					   e.printStackTrace();
			} catch (SecurityException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					   e.printStackTrace();
			} catch (IllegalStateException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					   e.printStackTrace();
			} catch (IOException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					   e.printStackTrace();
			}
			// This block runs even when setDataSource above failed.
			try {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				fileInputStream.close();
				fileInputStream = null;
			} catch (IllegalStateException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					   e.printStackTrace();
			} catch (IOException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					   e.printStackTrace();
			}
			 mview.StartedTrack(TrackPosition);
			 mediaPlayer.start();
		}

	}
}

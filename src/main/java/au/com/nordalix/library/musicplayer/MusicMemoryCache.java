package au.com.nordalix.library.musicplayer;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.configuration.LibConstants;
import au.com.nordalix.library.utilities.CacheDirIsNull;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a url's hashCode, as a string, to the cached file path. The map is synchronized because
 * TrackLoader threads put entries while the player reads them.
 */
public class MusicMemoryCache {
	  
    private Context mcontext;
    private File cacheDir;
	private Map<String, String> cache=Collections.synchronizedMap(new HashMap <String, String>());
    public MusicMemoryCache(Context context) throws Exception{
 

        mcontext=context;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(),LibConstants.MUSICFILECACHE);
        else
           cacheDir = context.getCacheDir();
        // getCacheDir can return null, so construction fails here rather than later.
        if(cacheDir == null)
        	throw new CacheDirIsNull();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
        
        // initialise Memory Cache with existing music files; listFiles returns null when the
        // directory could not be made or read, which leaves the cache empty.
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for(File f: files) {
        	// File names are already url hashCode strings, so they serve directly as keys.
        	cache.put(f.getName(), new String (f.getPath()));
        	}
        
    }
    
    /**
     * id is the track url and the key is its hashCode. On a miss this sleeps 1 s and checks once
     * more, so a track that arrives meanwhile is found; else it returns null. Called on the UI
     * thread, it blocks that thread for the second.
     */
    public String get(String id){
    	
    	String path=null, key=String.valueOf(id.hashCode());
    	
    	// Wait a second when the track is not cached yet, e.g. while a TrackLoader thread is downloading it
    	if (!cache.containsKey(key)) {   
    		try {
    			Thread.sleep(1000);
                if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
				Log.i("MusicMemoryCache",  "Wait 1sec");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	path=cache.get(key);
    
        return path;
    }
    
    /**
     * The id must already be the hashCode string; callers pass String.valueOf(url.hashCode()).
     */
    public void put(String id, String path){
             cache.put(id,  new String (path));
    }
    
    public void clear() {
    	cache.clear();
    }
    
    /**
     * The directory is chosen again because the external storage mount state may have changed
     * since construction.
     */
    public void Refresh() {
    	cache.clear();
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(),LibConstants.MUSICFILECACHE);
        else
           cacheDir = mcontext.getCacheDir();
        // getCacheDir can return null; the cache then stays empty, as it does when listFiles
        // can't read the directory.
        if(cacheDir == null)
            return;
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    	
    	 // Refresh Memory Cache with existing music files
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for(File f: files) {
        	cache.put(f.getName(), new String (f.getPath()));
        	}
        
      }
 
}

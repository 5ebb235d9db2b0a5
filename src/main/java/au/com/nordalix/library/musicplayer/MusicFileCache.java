/*
 * Maps track urls to files in one cache directory, naming each file by the url's hashCode. The
 * constructor picks external storage when it is mounted, and the app's internal cache otherwise.
 */
package au.com.nordalix.library.musicplayer;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.configuration.LibConstants;

import java.io.File;

public class MusicFileCache {
	private File cacheDir;
    private Context mcontext=null;
    
    
    public MusicFileCache(Context context){
    	setMcontext(context);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(),LibConstants.MUSICFILECACHE);
        else
           cacheDir = context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * Returns the file path only when the file already exists, else null. Two urls with equal hash
     * codes share one file, and names may be negative.
     */
    public String getFile(String url){
        // Cached files are identified by the hashcode of their url
        File cacheFile=new File(cacheDir, url.hashCode()+"");
        String result =null;
        if(cacheFile.exists())
        	result=cacheFile.getPath();
        return result;
    }

    public void delete(String url){
        File cacheFile=new File(cacheDir, url.hashCode()+"");
        // A missing file also fails the delete, and the failure is logged only in debug builds.
        if(!cacheFile.delete())
         if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
        	Log.i("Cache delete failed" ,cacheFile.getName());
    }

    public void clear(){
        // Only top-level files are deleted, and listFiles gives null when the directory can't be
        // read.
        File[] files=cacheDir.listFiles();
        if(files==null)
            return;
        for(File f:files)
            f.delete();
    }


	public Context getMcontext() {
		return mcontext;
	}

	public void setMcontext(Context mcontext) {
		this.mcontext = mcontext;
	}
    
   
}

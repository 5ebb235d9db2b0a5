/*
 * Thin wrapper over LocalPersistence that the persistent classes use to write, read and delete
 * their serialized objects by file name, and to clear groups of stored files. Writes and deletes
 * catch every exception and print it only when the Debug resource flag is set. Reads pass
 * IOException and ClassNotFoundException up to the caller.
 */
package au.com.nordalix.library.persistence;

import android.content.Context;
import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.utilities.LocalPersistence;

import java.io.IOException;

public class persistenceManager {
	
	/**
	 * A failed write is never reported, so the caller cannot tell whether the object reached the
	 * file.
	 */
	public void Save(Context context, Object object, String filename){
		try {
			LocalPersistence.writeObjectToFile(context, object, filename);
		} catch (Exception e) {
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
				e.printStackTrace();
			}    
		}
	}

	public Object Load(Context context, String filename) throws IOException,IOException , ClassNotFoundException {

		LocalPersistence lp=new LocalPersistence();
		try {
			// Any throwable from the read is rethrown unchanged.
			return lp.readObjectFromFile(context,filename);
		}    catch(Throwable e) {
			throw e;
		}
	}

	public void DeleteFile(Context context,String Filename){
		try {
			// The boolean from LocalPersistence.delete is only logged, in debug builds, and is not
			// returned.
			boolean result=LocalPersistence.delete(context, Filename);
			if(result){
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
					Log.i("Persistence Delete", "True");
				} 
			}else{
				if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
					Log.i("Persistence Delete", "FalseFilename");
				} 
			}
		} catch (Exception e) {
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)){
				e.printStackTrace();
			} 
		}
	}
	public void ClearCacheFiles(Context context){
		LocalPersistence.clearfiles(context);
	}
	public void clearEndofSurveyFiles(Context context){
		LocalPersistence.clearEndofSurveyFiles(context);
	}

}

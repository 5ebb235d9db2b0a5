/*
 * Saves and loads Java-serialized objects in the app's private file storage and prunes those files
 * by name. Writing and reading go through the application context from LibApp rather than the
 * context passed in, while the delete helpers use the passed context.
 */
package au.com.nordalix.library.utilities;

import android.content.Context;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class LocalPersistence {
	
    // This function writes an object to a file. The file is overwritten if it exists.
    public static void writeObjectToFile(Context context, Object object,String Filename) {
        ObjectOutputStream objectOut = null;
        try {
            // MODE_PRIVATE truncates any existing file of this name, so each write replaces the
            // previous object.
            FileOutputStream fileOut = LibApp.getContext().openFileOutput(Filename, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            // The object graph has to be serializable; otherwise the IOException is caught and
            // printed only in debug builds, leaving a possibly incomplete file.
            objectOut.writeObject(object);
            fileOut.getFD().sync();

        } catch (IOException e) {
			if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) e.printStackTrace();

        } finally {
            if (objectOut != null) {
                try {
					objectOut.close();
                } catch (IOException e) {
					if (LibApp.getContext().getResources().getBoolean(R.bool.Debug)) e.printStackTrace();
                }
            }
        }
    }

    // This function reads an object from a file.
    public Object  readObjectFromFile(Context context, String Filename) throws StreamCorruptedException, IOException, ClassNotFoundException {
		// Unlike the writer, this is an instance method, and a missing file, corrupt stream or
		// unknown class propagates to the caller.
		ObjectInputStream objectIn = null;
		Object object=null;
		try {
			FileInputStream fileIn = LibApp.getContext().openFileInput(Filename);
			objectIn = new ObjectInputStream(fileIn);
			object = objectIn.readObject();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {
					// do nowt
				}
			}
		}
		return object;
    }

    // Delete a file from the application's private storage
    public static boolean delete(Context context, String Filename) {
        return context.deleteFile(Filename);
    }
    
    public static boolean clearfiles(Context context) {
    	String[] filelist=context.fileList();
    	//Keep the ApplicationContent and UserManager files
        for (String filename : filelist)  {	     
        	// Files whose names contain ApplicationContent or UserManager survive and every other
        	// private file is deleted; true is returned whatever deleteFile reports.
        	if (!(filename.contains("ApplicationContent") | filename.contains("UserManager"))){
        		context.deleteFile(filename);
        	}
        }
        
        return true;
    }
	
    public static boolean clearEndofSurveyFiles(Context context) {
    	String[] filelist=context.fileList();
    	//Delete only the BaseManager_1_ files
        for (String filename : filelist)  {	     
        	// This is a substring match, so any file name containing BaseManager_1_ anywhere is
        	// removed.
        	if (filename.contains("BaseManager_1_")) {
        		context.deleteFile(filename);
        	}
        }
        return true;
    }    
}

package au.com.nordalix.library.utilities;

import android.util.Log;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.content.ApplicationContentResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Archive helpers; the two unzip methods keep going until an exception and then stop where they
 * are.
 */
public class Zip {
	static final int BUFFER = 1024;
	
	public void UnZip(BufferedInputStream response, String _location) {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.v("UnZipFile", "UnZip(BufferedInputStream response, String dbdirectory)");
		try {
            
			ZipInputStream		zin		= new ZipInputStream(response);
			ZipEntry			ze		= null;
			// _location is joined to entry names by plain concatenation, so it must end with a
			// path separator.
			String				locationPath = new File(_location).getCanonicalPath();
			
			while ((ze = zin.getNextEntry()) != null) {
				System.out.println("unzipping " + ze.getName());
				System.out.println("to: " +_location + ze.getName());
				// skip entries that would be written outside the target location
				if (!new File(_location + ze.getName()).getCanonicalPath().startsWith(locationPath + File.separator)) {
					continue;
				}
				if (ze.isDirectory()) {
					File f = new File(_location + ze.getName());
					f.mkdirs();
				} else {
					File		file	= new File(_location + ze.getName());
					// Parent folders are created here too, since an archive may list a file before
					// its folder or omit the folder entry.
					file.getParentFile().mkdirs();
					file.createNewFile();
					// For each entry create a file output stream
					int c = 0;
					byte[] buffer	= new byte[BUFFER];
					FileOutputStream fout=new FileOutputStream(file);

					// read bytes from input stream and write them on output stream
					c = zin.read(buffer);
					// read returns -1 at the end of the current entry, not of the whole archive.
					while (c > 0) {
					    fout.write(buffer,0,c);
					    c = zin.read(buffer);
					}

					// close the current zip entry
					zin.closeEntry();
					fout.close();
				}
			}
        }
		catch(Exception e) {
            // Errors are only printed in debug builds; the method returns normally either way.
            if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)) e.printStackTrace();
		}
	}
	
	/**
	 * Unzip a zipfile and store each file in the given location.
	 * The filenames of these files will be simply hashcodes. 
	 * 
	 * @param response zipfile
	 * @param _location destination location
	 * @return the result of the unzip
	 */
    public ApplicationContentResponse UnZipToFileCache(BufferedInputStream response, String _location) {
    	// Starts as success and is replaced only when an exception stops the unzip.
    	ApplicationContentResponse AR = new ApplicationContentResponse(true, null);
    	
        // ensure location exists. 
        File f = new File(_location); 
        f.mkdirs(); 

		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.v("UnZipFileToFileCache", "UnZip(BufferedInputStream response, String dbdirectory)");
        try {
            ZipInputStream zin = new ZipInputStream(response); 
            ZipEntry ze = null; 
            
            while ((ze = zin.getNextEntry()) != null) {
            	// if this zipentry is a folder entry, then skip it.
            	String newfilename = ze.getName();
            	System.out.println("unzipping " + ze.getName());
				System.out.println("to: " + _location +"/"+ newfilename.hashCode() );

                if (!ze.isDirectory()) {
                	// Files are named by the entry name's hashCode, which flattens folders and may
                	// be negative; entries whose names share a hash write to the same file, and
                	// the later one wins.
                	File file = new File( _location,""+newfilename.hashCode() );
                	
                    // unzip the file 
                    byte[] buffer = new byte[BUFFER];
                    
                    FileOutputStream fout=new FileOutputStream(file);

    				// read bytes from input stream and write them on output stream
    				int c = zin.read(buffer);
    				while (c > 0) {
    				    fout.write(buffer,0,c);
    				    c = zin.read(buffer);
    				}

                    zin.closeEntry(); 
                    fout.close(); 
                } 
                
            } 
        } catch (Exception e) { 
 
			if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)) e.printStackTrace();
        	AR = new ApplicationContentResponse(false, "Zip Error:"+e);
        } 
        return AR;
	}
	
	/**
	 * Writes filetozip as the single entry entryfilename of a new archive at zipfileString and
	 * returns that path. Exceptions propagate to the caller.
	 */
	public static String ZipFile(String filetozip, String zipfileString, String entryfilename) throws Exception {
		if(LibApp.getContext().getResources().getBoolean(R.bool.Debug)) Log.v("ZipFile", "ZipFiles(String, String, ZipOutputStream)");
		FileOutputStream dest = null;

		File outFile = new File(zipfileString);

		// Any existing archive at the target path is replaced.
		if (outFile.exists()) 
			outFile.delete();

		if (!outFile.exists()) 
			outFile.createNewFile();

		dest = new FileOutputStream(zipfileString);
		
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
		
		File				file	= new File(filetozip);
		ZipEntry			zipEntry = new ZipEntry(entryfilename);
		
		FileInputStream inputStream = new FileInputStream(file);
		
		out.putNextEntry(zipEntry);
		
		byte[] buffer = new byte[BUFFER];
		int len;
		// Copies until read reports end of file with -1.
		while((len = inputStream.read(buffer))!=-1) {
			out.write(buffer, 0, len);
		}

		out.closeEntry();
		out.flush();
		// Closing the zip stream writes the archive's central directory; without it the file
		// cannot be read as a zip.
		out.close();
		
		return zipfileString;
		
	}
}

/*
 * Finds branding images for the device's screen-size class and applies them to branded views. The
 * constructor chooses a cache directory, which is on external storage when it is mounted and in
 * the app cache otherwise. It then builds a FileCache for the branding root path and scans the
 * cache directory into a Folder tree. Each loader maps a name through getDirectory into a
 * drawable-size folder, gets the File from a FileCache and decodes it with decodeFile, which
 * returns null on I/O failure. CopyToCache walks the Folder tree and writes every file through a
 * FileCache.
 */
package au.com.nordalix.library.branding;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.utilities.BitmapUtils;
import au.com.nordalix.library.utilities.FileCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BrandingManager {
	private Context mcontext;
	/**
	 * Holds exactly one root Folder after construction and after CopyToCache.
	 */
	public ArrayList<Folder> mFolders;
	/**
	 * Built from the branding root path in the constructor. CopyToCache replaces it with one built
	 * from the path passed in.
	 */
	public FileCache filecache = null;
	/**
	 * Absolute directory that the Folder tree scans and that loadCompositeImageView reads from
	 * directly. It is also used in debug messages.
	 */
	private String mCacheDir;
	private String mrootpath;
	public BrandingManager(Context context) throws Exception{

		// The branding path comes from LibApp's context resources, not from the context argument,
		// so LibApp's context must exist before construction.
		mrootpath = getBrandingDir();
        //Find the dir to save cached images
        String sdState = android.os.Environment.getExternalStorageState();
        // With storage mounted, the cache directory becomes the external storage root followed by
        // "/<package_name>/Branding/<db_name>".
        if(sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
        	File sdDir = android.os.Environment.getExternalStorageDirectory();
        	File dest = new File(sdDir,mrootpath);
        	
            mCacheDir = dest.getAbsolutePath();
        }
        else{
        	mCacheDir=LibApp.getContext().getCacheDir().getAbsolutePath();

        }

                
                filecache=new FileCache(LibApp.getContext(),mrootpath);

        
		mcontext = context;
    	mFolders = new ArrayList<Folder>();
    	// The scan runs eagerly, so each new manager walks the whole directory tree on disk. Each
    	// widget's Load creates a new manager.
    	Folder folder = new Folder(mCacheDir, filecache);
	    mFolders.add(folder);
	}
	
	    public String getBrandingDir() {
			return "/"+LibApp.getContext().getResources().getString(R.string.package_name)+"/Branding/"+ LibApp.getContext().getResources().getString(R.string.db_name);
		}
		/**
		 * A snapshot of one directory, taken when the Folder is constructed. Files added later are
		 * not seen unless a new Folder is built.
		 */
		public class Folder{
	    	private ArrayList<String> mfiles;
	        private ArrayList<Folder> mfolders;
	    	private String mrootpath;
	    	public FileCache filecache = null;
	    	public Folder(String rootpath,FileCache _filecache){
	    		mrootpath = rootpath;
	    		mfolders = new ArrayList<Folder>();
	    		mfiles = new ArrayList<String>();
	    		filecache = _filecache;
	    		getfiles();
	    	}
	    	
	    	public String Foldername(){
	    		return mrootpath;
	    	}
	    	
	    	public ArrayList<String> files(){
	    		return mfiles;
	    	}
	    	
	    	/**
	    	 * Subdirectories become child Folders that share the same FileCache, and every other
	    	 * entry is recorded by its path. Recursion goes as deep as the directory tree.
	    	 */
	    	private void getfiles(){
	    		File sdfolder = new File(mrootpath);
	    		// listFiles returns null when the directory is missing or cannot be read; the folder
	    		// is then empty.
	    		File[] files= sdfolder.listFiles();
	    		if (files == null)
	    			return;
	    		Folder fld;
		        for (File inFile : files) {
		            if (inFile.isDirectory()) {
		            	fld = new Folder(inFile.getPath(), filecache);
		            	mfolders.add(fld);
		            }
		            else {
		                
		            	mfiles.add(inFile.getPath());
		            }
		        }	    		
	    	}
	    }
	    

        /**
         * Uses the shared filecache and sets the view's minimum size to the bitmap's pixel size. A
         * missing or undecodable file is only logged, and only when the Debug flag is set.
         */
        public void loadImageView(BrandedImageView img,String filename,int scale) {
            File f = filecache.getFile(getDirectory(filename));
            //from SD cache
            Bitmap b = decodeFile(f);
            
            if(b!=null){

	            img.setMinimumWidth(b.getWidth());
	            img.setMinimumHeight(b.getHeight());
	            Drawable d = new BitmapDrawable(mcontext.getResources(),b);
	            img.setImageDrawable(d);
	             
            }
            else{
	           if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
	           	Log.e("LoadImageView", mCacheDir+"/"+filename+" Not found!");
            }
        }    
        
        /**
         * Builds its own FileCache rooted at the cache directory and scales the bitmap by an
         * integer factor. For example, 40x30 at scale 2 becomes 80x60. The minimum size comes from
         * the unscaled bitmap and the maximum from the scaled one, and the button fills its
         * LinearLayout parent with FIT_XY.
         */
        public void loadImageButton(ImageButton btn,String filename,int scale) throws Exception {
        	FileCache filecache = new FileCache(LibApp.getContext(), mCacheDir);
            File f = filecache.getFile(getDirectory(filename));
            
            	Bitmap b = decodeFile(f);
            	btn.setMinimumWidth(b.getWidth());
            	btn.setMinimumHeight(b.getHeight());
            	Bitmap bitmapScaled = Bitmap.createScaledBitmap(b, b.getWidth()*scale, b.getHeight()*scale, true);
	            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	       	 
	            btn.setLayoutParams(vp);
        	    btn.setScaleType(ImageView.ScaleType.FIT_XY);
        	    btn.setMaxHeight(bitmapScaled.getHeight());
        	    btn.setMaxWidth(bitmapScaled.getWidth());
	        	btn.setImageBitmap(bitmapScaled);

        }  
        
        /**
         * Decodes the image, rotates it 90 degrees through BitmapUtils and installs it as the seek
         * bar thumb.
         */
        public void loadVerticalSeekBar(BrandedVerticalSeekBar brandedVerticalSeekBar,String filename, int scale) {
        	  File f = filecache.getFile(getDirectory(filename));
              
              Bitmap b = decodeFile(f);
              BitmapUtils.RotateBitmap(b, 90, 1);
              
              Drawable d = new BitmapDrawable(mcontext.getResources(),(BitmapUtils.RotateBitmap(b, 90, 1)));
              brandedVerticalSeekBar.setThumb(d);
          }
            
        /**
         * Uses a FileCache rooted at the branding path. The current background stays as the bottom
         * layer, so each call wraps whatever background the previous call left.
         */
        public void loadToggleButton(BrandedToggleButton btn,String filename,int scale) throws Exception {
        	FileCache filecache = new FileCache(LibApp.getContext(), mrootpath);
            File f = filecache.getFile(getDirectory(filename));
            
            Bitmap b = decodeFile(f);
            if(b !=null){
	            Bitmap bitmapScaled = Bitmap.createScaledBitmap(b, b.getWidth()*scale, b.getHeight()*scale, true);
	            Drawable d = new BitmapDrawable(mcontext.getResources(),bitmapScaled);
	            btn.setBackgroundDrawable(MergeOverlay(btn.getBackground(),d));
            }
            else{
      	         if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
      	           	Log.e("LoadToggleButton", mCacheDir+"/"+filename+" Not found!");
            }
        }    

        
 
 	    /**
 	     * Decodes at full resolution (sample size 1) as ARGB_8888, which uses 4 bytes per pixel,
 	     * with a 32 KB temporary buffer. The stream is closed in the finally block. Any
 	     * IOException, including a missing file, returns null, and BitmapFactory also returns null
 	     * for data it cannot decode.
 	     */
 	    private Bitmap decodeFile(File f){
	        try {
	            //decode the full image
	            BitmapFactory.Options o = new BitmapFactory.Options();
	      	    o.inSampleSize=1;
	            o.inDither         = true; //Enable dithering
	            o.inPreferredConfig = Bitmap.Config.ARGB_8888; //Set to Full HighRes
	                o.inPurgeable      = true;        	
	                o.inInputShareable = true;
	                o.inTempStorage = new byte[32 * 1024];
	            FileInputStream stream=new FileInputStream(f);
	            try {
	            	return  BitmapFactory.decodeStream(stream,null,o);
	            } finally {
	            	stream.close();
	            }
	
	        } catch (IOException e) {
	       	 if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
	       		e.printStackTrace();
	        }
	        return null;
	    }

 	    /**
 	     * Works together with the single-Folder overload to walk the tree depth first: a folder's
 	     * own files are written before its subfolders.
 	     */
 	    private void exportfilestocache(ArrayList<Folder> _folders) throws IOException{
	    	for(Folder fld: _folders){
	    		exportfilestocache(fld);
	    	}
	    }

 	    
 	    private void exportfilestocache(Folder _folder) throws IOException{
	    	for(String fl : _folder.files()){
	    		_folder.filecache.WriteFile(fl);
	    	}
	    	exportfilestocache(_folder.mfolders);
	    }
 	    
	    /**
	     * Rebuilds the tree from the cache directory and writes every file through a new FileCache
	     * rooted at rootpath. This replaces the manager's filecache for later loads.
	     */
	    public void CopyToCache(String rootpath) throws Exception{
	    	filecache = new FileCache(LibApp.getContext(),rootpath);
	    	mFolders.clear();
        	Folder folder = new Folder(mCacheDir, filecache);
    	    mFolders.add(folder);
	    	for(Folder fld : mFolders){
	    		for(String fl : fld.files()){
		    		fld.filecache.WriteFile(fl);
		    	}
	    	exportfilestocache(fld.mfolders);
	    	}
	    }
	    
	    /**
	     * The source is drawn first and the overlay on top, both stretched to the LayerDrawable's
	     * bounds.
	     */
	    public LayerDrawable MergeOverlay(Drawable source, Drawable Overlay){
	    	Drawable[] layers = new Drawable[2];
		     layers[0] = source;
		     layers[1] = Overlay;
		     LayerDrawable layerDrawable = new LayerDrawable(layers);
		     return layerDrawable;
	    }
	    
	    
	    /**
	     * Draws the overlay at the origin directly into the given bitmap, which must be mutable
	     * for Canvas to accept it.
	     */
	    public void putOverlay(Bitmap bitmap,Bitmap overlay) {

		     Canvas canvas = new Canvas(bitmap);
		     Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		     canvas.drawBitmap(overlay, 0, 0, paint);
		}

	    /**
	     * Replaces the stored context. Both files are resolved as the cache directory plus the
	     * name, without the screen-size folder.
	     */
	    public void loadCompositeImageView(Context context,BrandedCompositeImageView img,String bitmap,String overlay,int scale) throws Exception {
	    	mcontext = context;
	    	FileCache filecache = new FileCache(LibApp.getContext(), mrootpath);
            File f = filecache.getFile(mCacheDir+"/"+bitmap);
            
            Bitmap b = decodeFile(f);
            f = filecache.getFile(mCacheDir+"/"+overlay);
            Bitmap o = decodeFile(f);
			 
		     Drawable[] layers = new Drawable[2];
		     layers[0] = new BitmapDrawable(mcontext.getResources(),b);
		     layers[1] = new BitmapDrawable(mcontext.getResources(),o);
		     LayerDrawable layerDrawable = new LayerDrawable(layers);
		     img.setImageDrawable(layerDrawable);
		}

	  /**
	   * Reads slider/slider.json from the screen-size folder. Gson fills the BrandingOffsets
	   * public fields by matching JSON names. The method returns null if the file cannot be opened
	   * or read.
	   */
	  public BrandingOffsets loadBrandingOffsets(){
		  BrandingOffsets BO=null;
		  File jf= filecache.getFile(getDirectory("slider/slider.json"));
		  
		    FileInputStream fr;

			try {
				fr = new FileInputStream(jf);
			     Type offsetsType = new TypeToken<BrandingOffsets>(){}.getType();
			      
			     final GsonBuilder gsonb = new GsonBuilder();
				final Gson gson = gsonb.create();
				Reader reader = new InputStreamReader(new BufferedInputStream(fr));
				BO = gson.fromJson(reader, offsetsType);
				reader.close();
						
			} catch (IOException e) {
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					e.printStackTrace();
			}
			

		  return BO;
	  }
	  
	  	/**
	  	 * The first image becomes the slider and the view is set to fill its parent. The thumb is
	  	 * set only when the second file decodes.
	  	 */
	  	public void loadAudioPodView(BrandedAudioPodView img,String filename,String mSliderImagefile, int scale) throws Exception {
	        try{
	        	
	        	File f = filecache.getFile(getDirectory(filename));
	            //from SD cache
	            Bitmap b = decodeFile(f);
	            
	            if(b!=null){
		            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		       	 
		            img.setLayoutParams(vp);
	        	    img.setBackgroundDrawable(null);
	        	    img.setSlider(b);
		            
	            }
	            else{
	      	         if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
		           	Log.e("LoadImageView", mCacheDir+"/"+filename+" Not found!");
	            }
	    	  f = filecache.getFile(getDirectory(mSliderImagefile));
	        if (f != null){
	            b = decodeFile(f);
	            if (b != null)
	        	img.setThumbimage(b);
	        }

			
	        }
	        catch(Throwable ex){
	        	throw ex; 
	        }
	    }
	    
	    /**
	     * Prefixes the name with the folder for the current screen-size class. For example, on a
	     * large screen "slider/slider.json" becomes "drawable-large/slider/slider.json", and an
	     * undefined size uses "drawable/".
	     */
	    private String getDirectory(String filename){
	    	String tmp;
	        switch (mcontext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	        case Configuration.SCREENLAYOUT_SIZE_SMALL: tmp= "drawable-small/"+ filename; 
	        	break;
		    case Configuration.SCREENLAYOUT_SIZE_LARGE: tmp = "drawable-large/"+filename;
		        break;
		    case Configuration.SCREENLAYOUT_SIZE_XLARGE:tmp = "drawable-xlarge/"+filename;
		        break;
		    case Configuration.SCREENLAYOUT_SIZE_NORMAL: tmp= "drawable-normal/"+filename;
		        break;
		    default: tmp ="drawable/"+filename;
		        break;
	    	
	    	}
	    	return tmp;
	    }
	
}

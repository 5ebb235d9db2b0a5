/*
 * Replaces the thumb of a VerticalSeekBar with a branded image rotated 90 degrees. The image path
 * comes from XML or from setBrandingImage. Load applies the image through a new BrandingManager.
 * getBrandingOffsets reads the slider geometry from JSON.
 */
package au.com.nordalix.library.branding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import au.com.nordalix.library.R;
import au.com.nordalix.library.vseekbar.VerticalSeekBar;

public class BrandedVerticalSeekBar extends VerticalSeekBar {
	private BrandingManager mbrandingmanager = null;	
	
	private String mbrandingImage = "";
	
	public BrandedVerticalSeekBar(Context context) {
		super(context);
		
	}
	public BrandedVerticalSeekBar(Context context,AttributeSet attrs) {

		super(context, attrs);

		
		  // Reads the first attribute of the BrandedToggleButton styleable as the branding image
		  // path. The result is null when that attribute is absent.
		  TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);  
		  setBrandingImage(typedArray.getString(0));  
		  typedArray.recycle();  


		

	}

	public BrandedVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);

	    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);  
	    setBrandingImage(typedArray.getString(0));  

	    typedArray.recycle();            
	    }
	
	public void Brand(View view, BrandingManager brandingmanager){
      		
	}
	
	/**
	 * Builds a new manager on each call and returns null when the slider JSON cannot be read.
	 */
	public BrandingOffsets getBrandingOffsets() throws Exception{
		mbrandingmanager  = new BrandingManager(getContext());
		return 	mbrandingmanager.loadBrandingOffsets();
	}
	public void Load() throws Exception{
		// A null path or the layout-editor preview skips loading. An empty string still passes
		// this check.
		if(this.mbrandingImage!= null && !isInEditMode()){
			mbrandingmanager  = new BrandingManager(getContext());
			mbrandingmanager.loadVerticalSeekBar(this, mbrandingImage, 1);
		}
		// A redraw and re-layout are requested whether or not an image was loaded.
		invalidate();
		requestLayout();
	}
	
	
	  public synchronized void setBrandingImage(String Brandingpath)
	  {
	    this.mbrandingImage = Brandingpath;
	    invalidate();
	    requestLayout();
	  }
	  
	  public synchronized String getBrandingImage()
	  {
	    return this.mbrandingImage;
	  }
	
	
	
}

/*
 * Adds branded image overlays to a ToggleButton, using one image path for the checked state and
 * another for the unchecked state. The paths come from the BrandingToggleOn and BrandingToggleOff
 * XML attributes or from the setters. Load creates a BrandingManager and applies the "on" image.
 * After that, every click first runs the registered listeners and then lays the image for the new
 * checked state over the background. setOnClickListener collects callers' listeners in a list and
 * installs an internal dispatcher that runs them all. An optional fontName attribute loads a
 * typeface from the app's assets.
 */
package au.com.nordalix.library.branding;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

import java.util.ArrayList;

public class BrandedToggleButton extends ToggleButton {
	private BrandingManager mbrandingmanager;

	/**
	 * Holds the dispatcher most recently built by GetToggleButtonListener. Replacing it through
	 * the setter changes only this field, not the listener installed on the view.
	 */
	private View.OnClickListener ToggleButtonListener;

	/**
	 * Both paths start empty, but the XML constructors overwrite them with null when an attribute
	 * is absent.
	 */
	private String mbrandingToggleOn="",mbrandingToggleOff="";
	/**
	 * Listeners run in the order they were added. Nothing checks for duplicates, so adding the
	 * same listener twice makes it run twice per click.
	 */
	ArrayList<OnClickListener> listeners = new ArrayList<OnClickListener>();

	
	private View.OnClickListener onClickListener;
	
	public BrandedToggleButton(Context context) {
		super(context);
		onClickListener = GetToggleButtonListener();

	}
	public BrandedToggleButton(Context context,AttributeSet attrs) {
		super(context, attrs);
        // This first TypedArray is only used to read the font asset path.
        TypedArray a  = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton, 0, 0); //Create a TypedArray containing the attributes.
        String mTypefaceName = a.getString(R.styleable.BrandedToggleButton_fontName);
        // Font loading is skipped in the layout editor preview.
        if(mTypefaceName != null &&  !isInEditMode())
             setFont(mTypefaceName);

		  onClickListener = GetToggleButtonListener();

		  // A second read of the same styleable supplies the on and off branding paths.
		  TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);  
		  // An absent attribute yields null.
		  setBrandingToggleOn(typedArray.getString(R.styleable.BrandedToggleButton_BrandingToggleOn));  
		  setBrandingToggleOff(typedArray.getString(R.styleable.BrandedToggleButton_BrandingToggleOff));   
		  typedArray.recycle();  
	}
	
	public BrandedToggleButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);  
	    setBrandingToggleOn(typedArray.getString(R.styleable.BrandedToggleButton_BrandingToggleOn));  
	    setBrandingToggleOff(typedArray.getString(R.styleable.BrandedToggleButton_BrandingToggleOff));   
	    typedArray.recycle(); 

	}
	/**
	 * Any exception from loading the asset is caught and ignored, so a missing or unreadable font
	 * file leaves the default typeface in place.
	 */
	private void setFont(String mTypefaceName){
		try{
			Typeface face = Typeface.createFromAsset(getContext().getAssets(), mTypefaceName);
	        setTypeface(face);
		}
		catch(Exception ex){
			
		}
	}
	
	
	/**
	 * Sizes the button to the pixel bounds of its "on" text plus 20 px of width and 5 px of
	 * height. For example, text measuring 80x14 gives a 100x19 button.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		Paint p = this.getPaint();
		Rect bounds = new Rect();
		String tmp = (String) this.getTextOn();
		p.getTextBounds(tmp, 0, tmp.length(), bounds);
		this.setWidth(bounds.width() + 20);
		this.setHeight(bounds.height() + 5);

	}
	
	/**
	 * Repeats the onFinishInflate sizing, so it can be called after the text or typeface changes.
	 */
	public void setSize() {
		Paint p = this.getPaint();
		Rect bounds = new Rect();
		String tmp = (String) this.getTextOn();
		p.getTextBounds(tmp, 0, tmp.length(), bounds);
		this.setWidth(bounds.width() + 20);
		this.setHeight(bounds.height() + 5);

	}
	

	
	/**
	 * Creates the manager that the click dispatcher checks before swapping images, so clicks do
	 * not change the image until this has run. It always applies the "on" image, whatever the
	 * current checked state.
	 */
	public void Load() throws Exception{
			mbrandingmanager  = new BrandingManager(getContext());
			mbrandingmanager.loadToggleButton(this, mbrandingToggleOn, 1);
			invalidate();
			requestLayout();
	
	
}
	/**
	 * Setters only store the path and request a redraw. The new image is applied on the next click
	 * or the next Load.
	 */
	public synchronized void setBrandingToggleOn(String Brandingpath)
	  {
	    this.mbrandingToggleOn = Brandingpath;
	    
	    invalidate();
	    requestLayout();
	  }
	  
	  public synchronized String getBrandingToggleOn()
	  {
	    return this.mbrandingToggleOn;
	  }
	  
	  public synchronized void setBrandingToggleOff(String Brandingpath)
	  {
	    this.mbrandingToggleOff = Brandingpath;
	    
	    invalidate();
	    requestLayout();
	  }
	  
	  public synchronized String getBrandingToggleOff()
	  {
	    return this.mbrandingToggleOff;
	  }
	  
	/**
	 * Each call appends the listener and installs a fresh dispatcher. All dispatchers read the
	 * same list, so every registered listener runs once per click.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		listeners.add(l);
		super.setOnClickListener(GetToggleButtonListener());
	}
	
	/**
	 * Builds the dispatcher and also stores it in ToggleButtonListener as a side effect of the
	 * return.
	 */
	private OnClickListener GetToggleButtonListener(){
		return ToggleButtonListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Callers' listeners run before the branding image is swapped.
				for(OnClickListener l : listeners){
					l.onClick(v);
				}
				if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
					Log.i("BrandedToggleButton", String.valueOf(v.getId()));
						// Images are swapped only after Load has created the manager. Failures
						// while loading are printed and do not stop the click.
						if (mbrandingmanager != null) {
							// CompoundButton toggles before calling its click listener, so
							// isChecked already gives the new state.
							ToggleButton t = (ToggleButton)v;
			        	try {
			        		clicked(t.isChecked());

							
						} catch (Exception e) {
				            e.printStackTrace();
				        }
					}

				
			}
		};
	}
	
	/**
	 * true loads the "on" path and false loads the "off" path, both at scale 1.
	 */
	private void clicked(boolean state) throws Exception{
	    if (state) { //On
	    	mbrandingmanager.loadToggleButton(this, mbrandingToggleOn, 1);	
	        

	    }
	    else { //off

	    	mbrandingmanager.loadToggleButton(this, mbrandingToggleOff, 1);
	        
	    }
	}
	public OnClickListener getToggleButtonListener() {
		return ToggleButtonListener;
	}
	public void setToggleButtonListener(OnClickListener toggleButtonListener) {
		ToggleButtonListener = toggleButtonListener;
	}
	

	
}

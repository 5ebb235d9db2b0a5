/*
 * ImageView whose picture a BrandingManager loads under a stored branding image name. The
 * constructors record index 0 of the BrandedToggleButton styleable as that name, and Load replaces
 * it with its argument before loading.
 */
package au.com.nordalix.library.branding;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;

public class BrandedImageView extends ImageView {

	private BrandingManager mbrandingmanager= null;
	private String mbrandingImage = "";
	
	public BrandedImageView(Context context)
	{
		super(context);
	}
	public BrandedImageView(final Context context, final AttributeSet attrs) 
	{
			super(context, attrs);
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);
			
			this.setBrandingImage(typedArray.getString(0));
			typedArray.recycle();
	}
	public BrandedImageView(final Context context, final AttributeSet attrs, final int defStyle) 
	{
		super(context, attrs, defStyle);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);
		this.setBrandingImage(typedArray.getString(0));
		typedArray.recycle();
	}
	/**
	 * Builds the manager from LibApp's application context, not the view's. A null name skips
	 * loading but still triggers a redraw and relayout, and manager exceptions reach the caller.
	 */
	public void Load(String BrandingImage)
			throws Exception 
	{
			mbrandingmanager =  new BrandingManager(LibApp.getContext());
			mbrandingImage = BrandingImage;
		
			if(mbrandingImage != null)
			{
				mbrandingmanager.loadImageView(this,mbrandingImage, 1);
			}
			this.invalidate();
			this.requestLayout();
	}
	/**
	 * Only stores the name and schedules a redraw and relayout; nothing is loaded here.
	 */
	public synchronized void setBrandingImage(final String Brandingpath) {
		this.mbrandingImage = Brandingpath;
		this.invalidate();
		this.requestLayout();
	}
	public synchronized String getBrandingImage() {
		return this.mbrandingImage;
	}
	@Override	
	protected void onDraw(final Canvas canvas) 
	{
			super.onDraw(canvas);
	}
}

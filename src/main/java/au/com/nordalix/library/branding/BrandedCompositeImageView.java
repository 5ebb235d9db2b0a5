/*
 * ImageView that records background, overlay and bitmap image names and hands the bitmap and
 * overlay names to a BrandingManager for loading. The setters only store a name and schedule a
 * redraw and relayout. SetCompositeImageView builds the manager from the context it is given and
 * loads only when the bitmap name is non-null; BrandingManager exceptions reach the caller.
 */
package au.com.nordalix.library.branding;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import au.com.nordalix.library.R;

public class BrandedCompositeImageView extends ImageView {

	private BrandingManager mbrandingmanager= null;
	private String mBitmap = "";
	private String mOverlay = "";
	private String mBackground = "";
	
	/**
	 * Context for the manager; SetCompositeImageView replaces it, and only the one-argument
	 * constructor sets it beforehand.
	 */
	private Context mcontext;
	public BrandedCompositeImageView(Context context)
	{
			super(context);
			this.mcontext = context;
	}
	public BrandedCompositeImageView(final Context context, final AttributeSet attrs) 
	{
			super(context, attrs);
		
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);
			
			// Index 0 of the BrandedToggleButton styleable becomes the background name; the
			// overlay name comes only from setOverlayImage or SetCompositeImageView.
			this.setBackGroundImage(typedArray.getString(0));
			this.setBackGroundImage(typedArray.getString(0));
			typedArray.recycle();
	}
	public BrandedCompositeImageView(final Context context, final AttributeSet attrs, final int defStyle) 
	{
		super(context, attrs, defStyle);
		
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);
		this.setBackGroundImage(typedArray.getString(0));
		this.setBackGroundImage(typedArray.getString(0));
		typedArray.recycle();
	}
	/**
	 * Stores the name and schedules a redraw and relayout; the ImageView's drawable is not changed
	 * here.
	 */
	public synchronized void setBackGroundImage(final String Brandingpath) {
			this.mBackground = Brandingpath;
			this.invalidate();
			this.requestLayout();
	}
		
	/**
	 * Gets the background image **/
	public synchronized String getBackGroundImage() {
		return this.mBackground;
	}
		
	/**
	 * Updates the mOverlay **/
	public synchronized void setOverlayImage(final String Brandingpath) {
			this.mOverlay = Brandingpath;
			this.invalidate();
			this.requestLayout();
	}
		
	/**
	 * Gets the mOVerlay image**/
	public synchronized String getOverlayImage() {
			return this.mOverlay;
	}
	@Override	
	protected void onDraw(final Canvas canvas) 
	{
		super.onDraw(canvas);
	}
	public void SetCompositeImageView(Context context, String Bitmap, String Overlay) 
		throws Exception 
	{
			mcontext = context;
			mbrandingmanager =  new BrandingManager((mcontext));
			mBitmap = Bitmap;
			mOverlay = Overlay;
			// A null overlay is still passed on; only a null bitmap name skips loading, and the
			// names stay stored.
			if (mBitmap != null)
			{
				mbrandingmanager.loadCompositeImageView(mcontext, this, mBitmap, mOverlay, 1);
			}
	}
}

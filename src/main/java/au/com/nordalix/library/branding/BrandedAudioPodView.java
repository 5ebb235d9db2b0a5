/*
 * Extends the audio pod slider so its images and geometry come from branding. Load hands this view
 * and the two image names to a BrandingManager, then copies the offsets it returns into the scale,
 * thumb and number settings. Each position the base view reports is passed on to one optional
 * listener.
 */
package au.com.nordalix.library.branding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import au.com.nordalix.library.R;

public class BrandedAudioPodView extends AudioPodView {
	private BrandingManager mbrandingmanager= null;
	private String mbrandingImage = "";
	/**
	 * One listener at a time; setOnProgressListener replaces it, and null stops the callbacks.
	 */
	private BrandedAudioPodViewListener monpogressListner;
	public BrandedAudioPodView(final Context context) {
		super(context);
	}
	public BrandedAudioPodView(final Context context, final AttributeSet attrs) {

		super(context, attrs);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);
		// Index 0 of the BrandedToggleButton styleable is stored as the branding name; nothing is
		// loaded until Load, which replaces the name with its own argument.
		this.setBrandingImage(typedArray.getString(0));
		typedArray.recycle();
	}
	public BrandedAudioPodView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrandedToggleButton);
		this.setBrandingImage(typedArray.getString(0));
		typedArray.recycle();
	}
	

	public void setOnProgressListener(BrandedAudioPodViewListener listener)
	{
		monpogressListner = listener;
	}
	/**
	 * Loads nothing when BrandingImage is null, and BrandingManager exceptions reach the caller.
	 * The offsets are percentages. The requested layout puts the thumb at its current position.
	 */
	public void Load(String BrandingImage, String SliderImage) throws Exception
	{		
		mbrandingmanager =  new BrandingManager((getContext()));
		mbrandingImage = BrandingImage;
		mSliderImage = SliderImage;
		if(mbrandingImage != null)
		{
			mbrandingmanager.loadAudioPodView(this, mbrandingImage, mSliderImage, 1);
			BrandingOffsets BO = mbrandingmanager.loadBrandingOffsets();
			// Set the Properties corresponding to the offsets
			this.setScaleBottomOffset(BO.SliderBottomOffsetY);
			this.setScaleTopOffset(BO.SliderTopOffsetY);
			this.setScaleCenterX(BO.SliderCenterOffsetX);
			this.setThumbXoffset(BO.HandleCenterOffsetX);
			this.setThumbYoffset(BO.HandleCenterOffsetY);
			this.setScoreCenterOffsetX(BO.ScoreCenterOffsetX);
			this.setScoreTextSize(BO.ScoreFontSize);
			mbrandingmanager = null;
		}	
		this.invalidate();
		this.requestLayout();
	}
	private String mSliderImage = "";
	
	@Override
	public void progressChanged(int progress)
	{
		super.progressChanged(progress);
		// DrawScore calls this on every draw, so the listener can receive the same position
		// repeatedly.
		if (monpogressListner != null)
			monpogressListner.onProgress(progress);
	};
	
	public synchronized void setBrandingImage(final String Brandingpath) {
		this.mbrandingImage = Brandingpath;
		this.invalidate();
		this.requestLayout();
	}
	public synchronized String getBrandingImage() {
		return this.mbrandingImage;
	}

}

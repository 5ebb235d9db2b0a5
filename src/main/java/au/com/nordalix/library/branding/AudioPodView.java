/*
 * Draws a vertical slider bitmap with a draggable thumb bitmap and a number beside it, and reports
 * the thumb's position on a 0..MaxScale scale. Geometry is held as percentages of the slider or
 * thumb image, and the percentage helpers turn these into pixels. Touches and setPosition store a
 * pixel y in touchYposition and upy. Each onDraw then turns upy back through screenToProgress,
 * inverts it so the top reads MaxScale, clamps it into mposition and passes it to progressChanged.
 * Nothing is drawn until a slider bitmap is set, and onMeasure rescales the thumb from its source
 * on each pass.
 */
package au.com.nordalix.library.branding;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import au.com.nordalix.library.R;
import au.com.nordalix.library.app.LibApp;
import au.com.nordalix.library.utilities.BitmapUtils;

public class AudioPodView extends View {

	/**
	 * Percentage across the thumb image that marks its anchor point; drawThumb converts it to
	 * pixels at the thumb's scaled width. It is public, so it can be written directly as well as
	 * through setThumbXoffset.
	 */
	public int thumbXoffset = 28;
	/**
	 * Same anchor along the thumb's height; it stays 34 unless the thumbYoffset attribute or
	 * setThumbYoffset changes it.
	 */
	private int thumbYoffset = 34;

	private int ThumbResourceId = 0;
	
	private Bitmap slider; // the slider base image
	private Bitmap thumbimage; // the thumb image
	private Bitmap thumbsource; // the thumb image as set, which onMeasure scales

	/**
	 * Content size that measureWidth and measureHeight fall back to when the spec is not EXACTLY.
	 */
	private int width = 50;
	private int height = 50;
	
	/**
	 * Percentage of the slider width where the vertical scale line runs; the thumb anchor and the
	 * debug line both use it.
	 */
	private int ScaleCenterX = 24;
	/**
	 * Percentage margins above and below the 100-unit scale; screenToProgress spreads top + 100 +
	 * bottom units over the view height.
	 */
	private int ScaleTopOffset = 10;
	private int ScaleBottomOffset = 10;

	private int ScoreCenterOffsetX = 38;
	private int scoreTextSize = 28;
	/**
	 * Upper end of the reported position; positionToScreen divides by it.
	 */
	private int MaxScale = 100;
	
	/**
	 * Last position on 0..MaxScale; DrawScore overwrites and clamps it on each draw, while
	 * setPosition stores its argument as given.
	 */
	private int mposition = 50;

	/**
	 * Pixel y of the thumb anchor, which is also the vertical centre of the number.
	 */
	private int touchYposition;

	public Bitmap getSlider() {
		return slider;
	}

	public void setSlider(Bitmap slider) {
		this.slider = slider;
	}

	public int getThumbXoffset() {
		return thumbXoffset;
	}

	public void setThumbXoffset(int thumbXoffset) {
		this.thumbXoffset = thumbXoffset;
	}

	public int getThumbYoffset() {
		return thumbYoffset;
	}

	public void setThumbYoffset(int thumbYoffset) {
		this.thumbYoffset = thumbYoffset;
	}

	public int getScaleCenterX() {
		return ScaleCenterX;
	}

	public void setScaleCenterX(int scaleCenterX) {
		ScaleCenterX = scaleCenterX;
	}

	public int getScaleTopOffset() {
		return ScaleTopOffset;
	}

	public void setScaleTopOffset(int scaleTopOffset) {
		ScaleTopOffset = scaleTopOffset;
	}

	public int getScaleBottomOffset() {
		return ScaleBottomOffset;
	}

	public void setScaleBottomOffset(int scaleBottomOffset) {
		ScaleBottomOffset = scaleBottomOffset;
	}

	public int getScoreCenterOffsetX() {
		return ScoreCenterOffsetX;
	}

	public void setScoreCenterOffsetX(int scoreCenterOffsetX) {
		ScoreCenterOffsetX = scoreCenterOffsetX;
	}

	public int getScoreTextSize() {
		return scoreTextSize;
	}

	public int getMaxScale() {
		return MaxScale;
	}

	public void setMaxScale(int maxScale) {
		MaxScale = maxScale;
	}

	public void setScoreTextSize(int scoreTextSize) {
		this.scoreTextSize = scoreTextSize;
	}

	public Bitmap getThumbimage() {
		return thumbimage;
	}

	public void setThumbimage(Bitmap timage) {
		this.thumbimage = timage;
		this.thumbsource = timage;
	}

	/**
	 * Builds a path of the form /<application_name>/Branding/<db_name> from the app's string
	 * resources, read through LibApp's context.
	 */
	public String getBrandingDir()
	{
		return ("/" + LibApp.getContext().getResources().getString(R.string.application_name) +
			"/Branding/" + LibApp.getContext().getResources().getString(R.string.db_name));
	}

	public int getPosition() {
		return mposition;
	}
	/**
	 * Keeps every field initialiser, including ScoreCenterOffsetX 38 and scoreTextSize 28.
	 */
	public  AudioPodView(final Context context) {
		super(context);
	}

	/**
	 * The thumbXoffset attribute is not read, so thumbXoffset keeps 28. The defaults
	 * for ScoreCenterOffsetX (40) and scoreTextSize (12) differ from the field initialisers.
	 */
	public AudioPodView(final Context context, final AttributeSet attrs) {

		super(context, attrs);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioPodView);
		ThumbResourceId = typedArray.getResourceId(R.styleable.AudioPodView_thumbimage, 0);
		this.thumbYoffset = typedArray.getInt(R.styleable.AudioPodView_thumbYoffset, 34);
		this.ScaleCenterX = typedArray.getInt(R.styleable.AudioPodView_ScaleCenterX, 24);
		this.ScaleTopOffset = typedArray.getInt(R.styleable.AudioPodView_ScaleTopOffset, 10);
		this.ScaleBottomOffset = typedArray.getInt(R.styleable.AudioPodView_ScaleBottomOffset, 10);
		this.ScoreCenterOffsetX = typedArray.getInt(R.styleable.AudioPodView_ScoreCenterOffsetX, 40);
		this.scoreTextSize = typedArray.getInt(R.styleable.AudioPodView_scoreTextSize, 12);
		this.MaxScale = typedArray.getInt(R.styleable.AudioPodView_MaxScale, 100);
		typedArray.recycle();
	}

	public AudioPodView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
	}
	/**
	 * Reports pos through progressChanged at once and moves the thumb there, so the next draw
	 * keeps it.
	 */
	public void  setPosition(final int pos)
	{
		mposition = pos;
		// Needs a laid-out height: before layout getHeight is 0, so the y is 0, and onLayout later
		// recomputes it from mposition once a slider is set.
		touchYposition = positionToScreen(pos);
		upy = touchYposition;
		progressChanged(mposition);
	}
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		
		super.onLayout(changed, left, top, right, bottom);
		//Ensure the thumbimage is centered on the slider which is set in the layout
		this.setMeasuredDimension(this.getWidth(), this.getHeight());
		// Every layout pass with a slider puts the thumb at the current position (50 at first), so
		// the position survives a relayout.
		if (slider != null)
		{
			touchYposition = positionToScreen(mposition);
			upy = touchYposition;
		}	
	}
	@Override 
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		
		// The thumb is fitted with the smaller of two ratios: the slider's density scaling across
		// its width, and the measured height over the slider's density-scaled height.
		if (thumbimage != null && slider != null)
		{
			final int availableWidth = slider.getScaledWidth(getResources().getDisplayMetrics());
			int intrinsicWidth = slider.getWidth();
			int availableHeight = measureHeight(heightMeasureSpec);
			final int intrinsicHeight = slider.getScaledHeight(getResources().getDisplayMetrics());
			final float widthRatio = (float) availableWidth / (float) intrinsicWidth;
			float thumbRatio; 
			final float heightRatio = (float) availableHeight / (float) intrinsicHeight;
			// Example: a slider 100 pixels wide scaled to 150 gives 1.5; a measured height of 300
			// over a scaled height of 600 gives 0.5; the 0.5 turns a 60 by 40 source thumb into 30
			// by 20.
			if (widthRatio <= heightRatio)
				thumbRatio = widthRatio;
			else
				thumbRatio = heightRatio; 
			final float thumbWidth = thumbsource.getWidth() * thumbRatio;
			final float thumbHeight = thumbsource.getHeight() * thumbRatio;
			// Each pass scales the thumb as it was set, not an earlier pass's copy.
			thumbimage = Bitmap.createScaledBitmap(thumbsource, Math.round(thumbWidth), Math.round(thumbHeight), true);
		}
	}
	/**
	 * EXACTLY uses the spec size; otherwise it is the 50-pixel content width plus horizontal
	 * padding, capped by the spec under AT_MOST. Example: padding 4 and 4 under AT_MOST 40 gives
	 * min(58, 40) = 40; UNSPECIFIED gives 58.
	 */
	private int measureWidth(final int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = width + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	
	/**
	 * Same rule with the content height and vertical padding; onMeasure also uses it as the height
	 * the thumb is fitted to.
	 */
	private int measureHeight(final int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = height + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Draws nothing until a slider is set; the slider goes first, then the number and the
		// thumb over it.
		if (slider != null)
		{
			canvas.save();
			drawSlider(canvas);
			// In the layout editor's preview only the slider is drawn.
			if (!isInEditMode())
			{
				drawLine(canvas);
				if (thumbimage != null)
					drawThumb(canvas);		
			}
			canvas.restore();
		}
	}
	/**
	 * Draws the slider bitmap at the view's origin at its own pixel size.
	 */
	private void drawSlider(final Canvas canvas)
	{
		final Paint paint = new Paint();
		canvas.drawBitmap(slider, 0f, 0f, paint);	
	}
	@Override 
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
	{
		super.onSizeChanged(xNew, yNew, xOld, yOld);

		// The slider is replaced by the result of BitmapUtils.scaleToFitHeight for the new view
		// height; a slider set later is not rescaled until the size changes again.
		if (slider != null)
		{
			slider = BitmapUtils.scaleToFitHeight(slider, yNew);
		}
	}
	/**
	 * Uses the slider bitmap's pixel width, not its density-scaled width. Example: width 200 and
	 * percentage 24 give 48. It needs a non-null slider.
	 */
	private int percentageXtoScreen(int percentage) {
		int width = slider.getWidth();
		return (int) ((width / 100f) * percentage);
	}
	/**
	 * Divides by the dpi over 160, the baseline density. Example: 100 px at 320 dpi gives 50 dp.
	 */
	public float convertPixelsToDp(float px, Context context)
	{
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	/**
	 * Converts a percentage of the slider's height into pixels at its density-scaled height by
	 * dividing the intrinsic position by intrinsic/scaled. Example: intrinsic height 200 scaled to
	 * 300 at 10 percent gives 20, then 20 / (200/300) = 30. Without a slider it returns 50
	 * whatever the percentage.
	 */
	private int percentageYtoScreen(int percentage)
	{
		int height = 50;
		
		if (slider != null)
		{	
			int intrinsicHeight = slider.getHeight();
			int scaledheight = slider.getScaledHeight(getResources().getDisplayMetrics());
			float heightRatio = (float)intrinsicHeight / (float)scaledheight;
			int intrinisicPosition = Math.round((float) (intrinsicHeight / 100.0) * percentage);
			height = Math.round(intrinisicPosition / heightRatio);
		}	
		
		return height;
	}

	/**
	 * Maps a pixel y over the view height onto a scale that runs from -ScaleTopOffset at the top
	 * to 100 + ScaleBottomOffset at the bottom. Example: offsets 10 and 10 with height 240 turn y
	 * 120 into round(120/240 × 120) - 10 = 50; y 0 gives -10 and y 240 gives 110.
	 */
	private int screenToProgress(float screenY) {
		int scaledHeight = this.getHeight();
		int TotalPercentageScale = ScaleTopOffset + 100 + ScaleBottomOffset;
		int normalisedYposition = Math.round(((float)TotalPercentageScale / (float)scaledHeight) * screenY) - ScaleTopOffset;
		
		return normalisedYposition;
	}
	
	/**
	 * The y that screenToProgress and DrawScore read back as the 0..MaxScale position pos, over
	 * the height as now laid out.
	 */
	private int positionToScreen(int pos) {
		// Example: pos 50, MaxScale 100, offsets 10 and 10 and height 240 give (10 + 100 - 50) ×
		// 240 / 120 = 120; screenToProgress(120) returns 50, which DrawScore inverts back to 50.
		return Math.round((ScaleTopOffset + 100 - pos * 100f / MaxScale) * getHeight() / (ScaleTopOffset + 100 + ScaleBottomOffset));
	}

	/**
	 * Places a 0..100 progress between the scale's top and bottom on the slider's scaled height;
	 * only drawLine's debug guide lines use it. Example: offsets 10 and 10 on a slider of
	 * intrinsic height 200 scaled to 300 give a top of 30 and a span of 240, so progress 50 lands
	 * at 150.
	 */
	private float progressToScreen(int progress) {
		int scaletopoffset = percentageYtoScreen(ScaleTopOffset);
		int fullscale = percentageYtoScreen(100 - (ScaleTopOffset + ScaleBottomOffset));
		return Math.round((fullscale / 100f) * (progress) + (scaletopoffset));
	}
	
	/**
	 * The guide lines appear only when R.bool.Debug is set, but the number is drawn every time.
	 */
	private void drawLine(final Canvas canvas)
	{
		final Paint paint = new Paint();
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
		canvas.drawLine(percentageXtoScreen(ScaleCenterX), 0f, percentageXtoScreen(ScaleCenterX),getHeight(), paint);
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
		canvas.drawLine(0f, progressToScreen(50),getWidth(), progressToScreen(50), paint);
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
		canvas.drawLine(0f, progressToScreen(100),getWidth(), progressToScreen(100), paint);
		DrawScore(canvas);
		
	}

	/**
	 * Inverts the scale percentage and takes it onto 0..MaxScale, then clamps. Example: with
	 * MaxScale 100, a value of 30 gives 70 and -5 gives 100; with MaxScale 10, 30 gives 7.
	 */
	private void DrawScore(final Canvas canvas)
	{
		

		final Paint textpaint = new Paint();
		textpaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.scoreTextSize));
		// The number follows upy, so each draw recomputes mposition from the last stored touch or
		// setPosition y.
		mposition = screenToProgress(upy);
		
		//Invert the scale
		mposition = Math.round((100 - mposition) * MaxScale / 100f);
		if(mposition < 0)
			mposition = 0;
		if(mposition > MaxScale)
			mposition = MaxScale;
		final Rect bounds = new Rect();
		String tmp = "" + (mposition);
 		textpaint.getTextBounds(tmp, 0, tmp.length(),bounds);
 		textpaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
 		textpaint.setAntiAlias(true);
 		textpaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.scoreTextSize));
 		 
		// exactCenterY of the text bounds is negative above the baseline, so subtracting it
		// centres the digits vertically on the thumb's y; x is ScoreCenterOffsetX percent of the
		// slider width.
		canvas.drawText(tmp,percentageXtoScreen(ScoreCenterOffsetX),touchYposition - bounds.exactCenterY(),textpaint);
		// Runs on every draw, so progressChanged fires on each redraw and not only when the
		// position changes.
		progressChanged(mposition);
	}
	
	/**
	 * Converts a percentage of the thumb's width into pixels at its density-scaled width,
	 * truncating at both steps. Example: width 50 scaled to 100 at 28 percent gives 14, then 14 /
	 * 0.5 = 28.
	 */
	private int thumbpercentageXtoScreen(final Bitmap bitmap, int percentage) {
		int intrinsicWidth = bitmap.getWidth();
		int scalewidth  = bitmap.getScaledWidth(getResources().getDisplayMetrics());
		final int intrinisicPosition = (int) ((intrinsicWidth / 100.0) * percentage);
		final float widthRatio = (float) intrinsicWidth / (float) scalewidth;
		return (int)(intrinisicPosition / widthRatio);
	}
	
	private int thumbpercentageYtoScreen(final Bitmap bitmap, int percentage)
	{
		int intrinsicHeight = bitmap.getHeight();
		int scaledheight = bitmap.getScaledHeight(getResources().getDisplayMetrics());
		int intrinisicPosition = (int) ((intrinsicHeight / 100.0) * percentage);
		float heightRatio = (float) intrinsicHeight / (float) scaledheight;
		return	(int)(intrinisicPosition / heightRatio);
	}	

	private Point thumboffsetToScreen(Bitmap bitmap, int xoffset, int yoffset)
	{
		Point ScreenOffset = new Point();
	
		ScreenOffset.y = thumbpercentageYtoScreen(bitmap, yoffset);
		ScreenOffset.x = thumbpercentageXtoScreen(bitmap, xoffset);
		
		return ScreenOffset;
		
	}
	/**
	 * Shifts the thumb left and up by its anchor in pixels, so the anchor sits on the scale centre
	 * line at touchYposition. Example: centre line at 48, anchor 24 by 17 and y 120 draw it at
	 * (24, 103).
	 */
	private void drawThumb(final Canvas canvas)
	{
		final Paint paint = new Paint();
		Point p = thumboffsetToScreen(thumbimage, thumbXoffset, thumbYoffset);
		canvas.drawBitmap(thumbimage, percentageXtoScreen(ScaleCenterX) - p.x, touchYposition - p.y, paint);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.scoreTextSize));
		if (LibApp.getContext().getResources().getBoolean(R.bool.Debug))
		canvas.drawText(getScreenLabel(slider),
				0, 50, paint);
	}
	
	
	/**
	 * The result comes from the stored touchYposition, inverted onto 0..MaxScale as in DrawScore
	 * but not clamped.
	 */
	private int TouchYtoProgress(float Y) {
		
		return  Math.round((100 - screenToProgress(touchYposition)) * MaxScale / 100f);
	}
	
	/**
	 * Float copy of the thumb y that DrawScore turns into the position; every path that moves
	 * touchYposition sets it too.
	 */
	private float upy = 0;
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) 
	{	
		super.onTouchEvent(event);
		boolean touched = false;
		final int action = event.getAction();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN: 
			mposition = TouchYtoProgress(event.getY());
				
			touchYposition = (int) event.getY();
			upy = touchYposition;
			// DOWN moves the thumb to the touch y whatever it is; a redraw is requested only when
			// mposition lies strictly between -2 and MaxScale + 4.
			if ((mposition > -2) && (mposition < MaxScale +4))
				touched = true;
			break;
			
		case MotionEvent.ACTION_MOVE:
			mposition = TouchYtoProgress(event.getY());
			
			// MOVE follows the finger only inside a band from five percent above the top offset to
			// five percent below the bottom offset. Example: offsets 10 and 10 on a slider of
			// intrinsic height 200 scaled to 300 need y strictly between 15 and 285.
			if (event.getY() >  percentageYtoScreen(ScaleTopOffset - 5) && event.getY() < percentageYtoScreen(100 - ScaleBottomOffset + 5))
			{
				touchYposition = (int) event.getY();
				upy = touchYposition;
				touched = true;
			}
			break;
		}
		
		if (touched)
			invalidate();
		
		// Returning true for every event keeps the gesture's later events coming to this view;
		// actions other than DOWN and MOVE change nothing.
		return true;
	}
	/**
	 * Hook that receives each position reported by setPosition and by every draw; here it does
	 * nothing, and subclasses override it.
	 */
	public void progressChanged(int progress)
	{};
	/**
	 * Debug label naming the screen size class and density bucket; a density without its own case
	 * falls back to the numeric value, and a size class outside the four cases keeps the UNKNOWN
	 * text with both raw values.
	 */
	private String getScreenLabel(Bitmap sliderImage) {
		String tmp = "UNKNOWN " + (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) +
				" " + getResources().getDisplayMetrics().densityDpi;
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			switch (getResources().getDisplayMetrics().densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					tmp = "SMALL-LOW";
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					tmp = "SMALL-MEDIUM";
					break;
				case DisplayMetrics.DENSITY_HIGH:
					tmp = "SMALL-HIGH";
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					tmp = "SMALL-XHIGH";
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					tmp = "SMALL-XXHIGH";
					break;
				default:
					tmp = "SMALL-" + getResources().getDisplayMetrics().densityDpi;
					break;
			} break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			switch (getResources().getDisplayMetrics().densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					tmp = "NORMAL-LOW";
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					tmp = "NORMAL-MEDIUM";
					break;
				case DisplayMetrics.DENSITY_HIGH:
					tmp = "NORMAL-HIGH";
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					tmp = "NORMAL-XHIGH";
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					tmp = "NORMAL-XXHIGH";
					break;
				default:
					tmp = "Normal-" + getResources().getDisplayMetrics().densityDpi;
					break;	
			}
	         break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			switch (getResources().getDisplayMetrics().densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					tmp = "LARGE-LOW";
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					tmp = "LARGE-MEDIUM";
					break;
				case DisplayMetrics.DENSITY_HIGH:
					tmp = "LARGE-HIGH";
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					tmp = "LARGE-XHIGH";
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					tmp = "LARGE-XXHIGH";
					break;
				case 230:
					tmp = "LARGE-TV";
					break;
				default:	
					tmp = "LARGE-" + getResources().getDisplayMetrics().densityDpi;
					break;					
			}	
				break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				tmp = "XLARGE-LOW";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				tmp = "XLARGE-MEDIUM";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				tmp = "XLARGE-HIGH";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				tmp = "XLARGE-XHIGH";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				tmp = "XLARGE-XXHIGH";
				break;
			case 230:
				tmp = "XLARGE-TV";
				break;
			default:
				tmp = "XLARGE-" + getResources().getDisplayMetrics().density;
				break;
			}
			break;
		
	}
		return tmp;
	}
}

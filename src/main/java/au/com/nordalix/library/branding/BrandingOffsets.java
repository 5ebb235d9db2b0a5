/*
 * Integer slider and handle offsets plus a score font size, filled by Gson from slider.json.
 * Fields missing from the JSON stay 0.
 */
package au.com.nordalix.library.branding;

import java.io.Serializable;

public class BrandingOffsets implements Serializable {
	public int SliderTopOffsetY;
	public int SliderBottomOffsetY;
	public int SliderCenterOffsetX;
	public int HandleCenterOffsetX;
	public int HandleCenterOffsetY;
	public int ScoreCenterOffsetX;
	public int ScoreFontSize;
	public BrandingOffsets() {
	}	
}

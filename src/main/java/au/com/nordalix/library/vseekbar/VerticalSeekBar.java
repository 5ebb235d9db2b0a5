/*
 * SeekBar subclass that passes each of the three standard view constructors straight through, so
 * it can be created from code or inflated from XML.
 */
package au.com.nordalix.library.vseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

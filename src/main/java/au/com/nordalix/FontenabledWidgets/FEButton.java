/*
 * Button that, when inflated from XML, takes its typeface from the font asset named by its
 * fontName attribute.
 */
package au.com.nordalix.FontenabledWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import au.com.nordalix.library.R;

/**
 * Button whose font is the asset named by its fontName attribute.
 */
public class FEButton extends Button {

	public FEButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FEButton);
		String fontName = typedArray.getString(R.styleable.FEButton_fontName);
		typedArray.recycle();
		// With no fontName the default typeface stays, and in the layout editor the asset is never
		// loaded.
		if (fontName != null && !isInEditMode())
			setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
	}
}

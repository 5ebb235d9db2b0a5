/*
 * Static helpers that each return a new bitmap, either rotated and scaled or scaled to a given
 * height.
 */
package au.com.nordalix.library.utilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

	public static Bitmap RotateBitmap(Bitmap source, float degrees, float scale) {
		Matrix matrix = new Matrix();
		// Rotates first, then scales both axes by the same factor.
		matrix.postRotate(degrees);
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Keeps the aspect ratio: 100x200 scaled to height 100 gives 50x100.
	 */
	public static Bitmap scaleToFitHeight(Bitmap source, int height) {
		float factor = height / (float) source.getHeight();
		// The width is rounded down and kept at least 1, so a very tall source still gives a valid
		// bitmap.
		return Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * factor)), height, true);
	}
}

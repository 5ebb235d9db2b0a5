/*
 * Contract for code that applies branding to a view using a supplied BrandingManager.
 */
package au.com.nordalix.library.branding;

import android.view.View;

public interface IBrandingScreen {
	void Brand(View view,BrandingManager _branding);
}

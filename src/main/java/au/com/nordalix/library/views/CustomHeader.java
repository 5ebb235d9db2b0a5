/*
 * Base activity that requests a custom title, sets the window title layout as content and as
 * title, and exposes the branded logo, title text and next button to subclasses after onCreate.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import au.com.nordalix.library.R;
import au.com.nordalix.library.branding.BrandedImageView;

public class CustomHeader extends Activity {

	protected TextView title;
	protected Button NextButton;
	protected BrandedImageView Logo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; Android rejects that
		// request once content has been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.window_title);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title);
		Logo = (BrandedImageView) findViewById(R.id.logo);
		title = (TextView) findViewById(R.id.title);
		NextButton = (Button) findViewById(R.id.NextButton);
	}

}

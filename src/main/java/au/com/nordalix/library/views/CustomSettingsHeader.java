/*
 * Base activity that requests a custom title, uses the main activity layout as content and the
 * settings window layout as title, and then exposes the logo, title text and next button to
 * subclasses.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import au.com.nordalix.library.R;
import au.com.nordalix.library.branding.BrandedImageView;

public class CustomSettingsHeader extends Activity {

	protected TextView title;
	protected Button NextButton;
	protected BrandedImageView Logo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the feature must come before setContentView, or Android refuses it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_settings);

		Logo = (BrandedImageView) findViewById(R.id.logo);
		title = (TextView) findViewById(R.id.title);
		NextButton = (Button) findViewById(R.id.NextButton);

	}

}

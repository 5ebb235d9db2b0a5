/*
 * Base list activity whose content is the channels manager layout and whose custom title is the
 * sync title layout. After onCreate, subclasses can use the title text, the branded sync button
 * and the logo.
 */
package au.com.nordalix.library.views;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import au.com.nordalix.library.R;
import au.com.nordalix.library.branding.BrandedImageView;

public class CustomListHeader extends ListActivity {
	protected TextView title = null;

	protected BrandedImageView SyncButton;
	protected BrandedImageView Logo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_channels_manager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_synctitle);

		// Subclasses read these three fields, so they are valid only after this onCreate has run.
		Logo = (BrandedImageView) findViewById(R.id.logo);
		title = (TextView) findViewById(R.id.title);
		SyncButton = (BrandedImageView) findViewById(R.id.syncbutton);

	}

}

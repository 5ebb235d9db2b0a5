/*
 * Base fragment activity that uses the window title layout both as its content and as the custom
 * title, then looks up the title text, next button and branded logo so subclasses can use them
 * once onCreate returns.
 */
package au.com.nordalix.library.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import au.com.nordalix.library.R;
import au.com.nordalix.library.branding.BrandedImageView;

public class CustomFragmentActivityHeader extends FragmentActivity {

	protected TextView title;
	protected Button NextButton;
	protected BrandedImageView Logo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_title);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title);

		// These lookups run after both layouts are set, so views from either layout can be found.
		title = (TextView) findViewById(R.id.title);
		NextButton = (Button) findViewById(R.id.NextButton);
		Logo = (BrandedImageView) findViewById(R.id.logo);

	}

}

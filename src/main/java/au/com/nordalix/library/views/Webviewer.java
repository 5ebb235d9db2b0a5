/*
 * Full-screen activity that shows the page at the "URL" extra or the HTML in the "TEXT" extra, and
 * closes itself as soon as it is paused.
 */
package au.com.nordalix.library.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import au.com.nordalix.library.R;

public class Webviewer extends Activity  {
	private String _url=null;
	private String _text=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_webviewer);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, since the bundle is read without a null check.
		if(bundle.getString("URL")!=null){
			_url=bundle.getString("URL");
		}
		if (bundle.getString("TEXT") != null) {
			_text=bundle.getString("TEXT");
		}
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		WebView wb = (WebView) findViewById(R.id.webView1);
		if (_url != null) {
			wb.loadUrl(_url);
		}
		// When both extras are given, the HTML load is issued last and replaces the page.
		if (_text != null) {
			wb.loadDataWithBaseURL(null, _text, "text/html", "UTF-8", null);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Finishing on pause means leaving the screen always closes it, so each launch shows its
		// content only once.
		finish();

	}

}

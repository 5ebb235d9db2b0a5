/*
 * Prints the home screen by walking its view tree depth first, showing the simple class name and
 * text of each visible TextView that has text.
 */
package au.com.nordalix.todayvip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's run command: starts the survey-server stand-in and the app under Robolectric,
 * and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		AppHost.startServer();
		ApplicationActivity home = AppHost.startApp();
		System.out.println("== Screen: " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView());
		AppHost.stopServer();
	}

	private static void print(View view) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so children of a hidden
		// group are never printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// TextView subclasses such as Button also print here, under their own class name followed
		// by their label.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

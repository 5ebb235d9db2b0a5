/*
 * Sends a silent exception through ACRA and checks that the report arrives as JSON in the crash
 * log exposed by AppHost.startServer(), with the exception's stack trace and the app's package
 * name.
 */
package au.com.nordalix.todayvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@After
	public void finish() {
		AppHost.finish();
	}

	@Test
	public void reportedExceptionReachesServerAsJson() throws Exception {
		final File log = AppHost.startServer().acraLog;
		// The old log is deleted first so that the file found afterwards can hold only this
		// report.
		log.delete();
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("crash report test"));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The report counts as fully written once the file ends with a closing brace and a
				// newline.
				return log.isFile() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith("}\n");
			}
		});
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// Parsing starts at the first '{' so that any text written ahead of the report is skipped.
		JSONObject report = new JSONObject(text.substring(text.indexOf('{')));
		assertTrue(report.getString("STACK_TRACE").startsWith("java.lang.IllegalStateException: crash report test"));
		assertEquals("au.com.nordalix.todayvip", report.getString("PACKAGE_NAME"));
	}
}

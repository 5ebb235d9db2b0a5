/*
 * Exercises the home screen's login dialog against the stub survey server. The cases are a first
 * sign-in that creates the account and opens the channels screen, field validation, a refusal from
 * the server, sign-in with no network, and an offline sign-in that keeps the channels screen. Each
 * test builds the app with AppHost.startApp and fills and sends the dialog with
 * AppHost.enterLogin. It then waits for the next started activity or the latest dialog. The @After
 * hook stops the server and dismisses leftover dialogs, so no test sees another's state.
 */
package au.com.nordalix.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import au.com.nordalix.library.persistence.PersistentChannelManager;
import au.com.nordalix.library.utilities.dbUtils;
import au.com.nordalix.library.views.ChannelsManagerActivity;
import au.com.nordalix.todayvip.AppHost;
import au.com.nordalix.todayvip.ApplicationActivity;
import au.com.nordalix.todayvip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void finish() {
		AppHost.finish();
	}

	@Test
	public void firstLoginCreatesAccountAndOpensChannels() throws Exception {
		AppHost.startServer();
		final ApplicationActivity home = AppHost.startApp();
		// Remember-me is ticked here, and the REMEMBERME value checked below records it as TRUE.
		AppHost.enterLogin(home, "listener@example.com", "secret1", true);
		// awaitStarted steps the looper until the home screen has started another activity, then
		// returns that activity's intent.
		Intent channels = AppHost.awaitStarted(home);
		assertEquals(ChannelsManagerActivity.class.getName(), channels.getComponent().getClassName());
		assertEquals("listener@example.com", channels.getStringExtra("username"));
		assertEquals(12345L, channels.getLongExtra("personid", 0));
		assertTrue(channels.getBooleanExtra("AutoSync", false));
		// The database name follows the signed-in person id: 12345 gives todayvip_12345.
		assertEquals("todayvip_12345", dbUtils.getApplicationDatabasename());
		AccountManager am = AccountManager.get(home);
		Account account = am.getAccountsByType(home.getString(R.string.account_type))[0];
		assertEquals("12345", am.getUserData(account, "PERSONID"));
		assertEquals("TRUE", am.getUserData(account, "REMEMBERME"));

		// Opening the dialog again after a remembered sign-in checks that it comes prefilled with
		// the saved address and password.
		home.LogonHandler(null);
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals("listener@example.com", ((EditText) again.findViewById(R.id.tvemailaddress)).getText().toString());
		assertEquals("secret1", ((EditText) again.findViewById(R.id.tvpassword)).getText().toString());
	}

	@Test
	public void badAddressOrBlankPasswordShowFieldErrorsAndSignNobodyIn() throws Exception {
		AppHost.startServer();
		ApplicationActivity home = AppHost.startApp();
		// The address has no @, so this attempt should stop at validation. enterLogin returns the
		// dialog it filled, so its field error can be read.
		Dialog dialog = AppHost.enterLogin(home, "listener.example.com", "secret1", false);
		assertEquals("Please enter a valid email address", ((EditText) dialog.findViewById(R.id.tvemailaddress)).getError().toString());
		dialog = AppHost.enterLogin(home, "listener@example.com", "", false);
		assertEquals("Password cannot be blank", ((EditText) dialog.findViewById(R.id.tvpassword)).getError().toString());
		// Runs any queued work before checking that no activity started and no account was added.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(0, AccountManager.get(home).getAccounts().length);
	}

	@Test
	public void refusedLoginShowsMessage() throws Exception {
		AppHost.startServer();
		ApplicationActivity home = AppHost.startApp();
		// The stub server refuses the password wrong.
		final Dialog login = AppHost.enterLogin(home, "listener@example.com", "wrong", false);
		// Waits until a dialog other than the login one is the latest, which is the alert shown
		// once the server answers.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != login;
			}
		});
		assertEquals("Unable to sign in with the server", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(0, AccountManager.get(home).getAccounts().length);
	}

	@Test
	public void offlineLoginChecksTheStoredAccount() throws Exception {
		// Uses a temporary copy because this test rewrites users.txt, and the shared stub data
		// must stay as it is for the other tests.
		File data = AppHost.copyOfStubData();
		AppHost.startServer(data);
		final ApplicationActivity home = AppHost.startApp();
		AppHost.enterLogin(home, "listener@example.com", "secret1", false);
		AppHost.awaitStarted(home);
		// The password is changed on the server; the next online sign-in uses the new one.
		File users = new File(data, "users.txt");
		// Replaces every secret1 in the server's user file with secret3, reading and writing
		// UTF-8.
		Files.write(users.toPath(), new String(Files.readAllBytes(users.toPath()), "UTF-8").replace("secret1", "secret3").getBytes("UTF-8"));
		// Signing in online with the new password updates the credentials kept on the device. The
		// offline checks below rely on that.
		AppHost.enterLogin(home, "listener@example.com", "secret3", false);
		AppHost.awaitStarted(home);
		AppHost.stopServer();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the server stopped and no active network, the next sign-in can only be checked
		// against the account stored on the device.
		shadowOf(cm).setActiveNetworkInfo(null);

		AppHost.enterLogin(home, "listener@example.com", "secret3", false);
		shadowOf(Looper.getMainLooper()).idle();
		// An offline sign-in still opens the channels for the same person id, but with AutoSync
		// false.
		Intent channels = shadowOf(home).getNextStartedActivity();
		assertEquals(12345L, channels.getLongExtra("personid", 0));
		assertFalse(channels.getBooleanExtra("AutoSync", true));
		// Robolectric also hands LoginManager's own broadcast to the receiver it has unregistered
		// (a device does not), which opens the channels a second time.
		shadowOf(home).clearNextStartedActivities();

		// Offline, the old password now gets the incorrect-password message, and an unknown
		// address gets the no-network message. Neither opens another screen.
		AppHost.enterLogin(home, "listener@example.com", "secret1", false);
		assertEquals("The email address or password is incorrect", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		AppHost.enterLogin(home, "nobody@example.com", "secret1", false);
		assertEquals("No network and no account on this device", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void offlineSignInKeepsTheListenerOnTheChannelsScreen() throws Exception {
		AppHost.startServer();
		// signIn runs a full online sign-in on a separate home screen and stops it. Once the
		// server is stopped, only the account stored on the device is left.
		AppHost.signIn("listener@example.com", "secret1");
		AppHost.stopServer();
		ApplicationActivity home = AppHost.startApp();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost.enterLogin(home, "listener@example.com", "secret1", false);
		shadowOf(Looper.getMainLooper()).idle();
		// No channel settings are stored yet: the screen keeps the listener it was opened for.
		Robolectric.buildActivity(ChannelsManagerActivity.class, shadowOf(home).getNextStartedActivity()).setup().pause();
		PersistentChannelManager saved = new PersistentChannelManager(home, null);
		assertTrue(saved.Load(null, 12345L));
		assertEquals("listener@example.com", saved._UserName);
	}
}

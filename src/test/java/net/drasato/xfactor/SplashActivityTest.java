/*
 * Tests how the splash screen routes users. A new user goes to login with fromSplash and then to
 * Home, and a logged-in user goes straight to Home. A push extra is passed on, and the version
 * check shows a retry dialog when the server is unreachable and an update dialog when the
 * installed version is older. The installed version is changed through the package manager shadow,
 * and one test gives the stub server its own config response. nextStarted polls because the splash
 * starts the next screen only after its check has answered.
 */
package net.drasato.xfactor;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import net.drasato.xfactor.data.UserSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void newUserGoesThroughLoginToHomeAndLoggedInUserStraightToHome() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent login = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// fromSplash defaults to false here, so the assert passes only if the splash set the extra
		// to true.
		assertTrue(login.getBooleanExtra("fromSplash", false));

		// Login done: Home opens; closing Home closes the app
		shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null);
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The default of true means this assert passes only if the extra is present and set to
		// false.
		assertFalse(home.getBooleanExtra("push", true));
		// A canceled result from Home makes the splash finish, which closes the app.
		shadowOf(splash).receiveResult(home, Activity.RESULT_CANCELED, null);
		assertTrue(splash.isFinishing());

		// Login closed for a push (30): Home opens on the chat
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Result code 30 from login is what makes the next Home intent carry push set to true.
		shadowOf(splash).receiveResult(nextStarted(splash), 30, null);
		assertTrue(shadowOf(splash).getNextStartedActivity().getBooleanExtra("push", false));

		// A logged-in user opened from a push goes straight to Home, and the push is passed on
		AppTestSupport.register("splash@example.com");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("push", true);
		home = nextStarted(Robolectric.buildActivity(SplashActivity.class, push).setup().get());
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("push", false));
		UserSessionManager.getInstance().logoutUser();
	}

	@Test
	public void failedCheckOffersSettingsAndRetry() throws Exception {
		// With the server stopped, the version check fails and the no-internet dialog appears.
		AppTestSupport.stopServer();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(splash.getString(R.string.no_internet_title), shadowOf(dialog).getMessage());

		// The neutral button opens the wireless settings but leaves the dialog up, so a retry is
		// still possible.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		assertTrue(dialog.isShowing());

		// The server is restarted before the retry, so the second check succeeds and login opens.
		StubServer.start();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void olderVersionMustUpdateOrClose() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("net.drasato.xfactor").versionName = "0.9";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(splash.getString(R.string.update_title), shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The update button opens the store page for this package and finishes the splash.
		assertEquals("market://details?id=net.drasato.xfactor", shadowOf(splash).getNextStartedActivity().getDataString());
		assertTrue(splash.isFinishing());

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The first dialog stays the latest until the new splash shows its own, so the lambda
		// waits for a different instance.
		click(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog ? ShadowAlertDialog.getLatestAlertDialog() : null),
				DialogInterface.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		// Closing from the update dialog starts no screen at all.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void versionWithATwoDigitPartIsNewerThanASingleDigitOne() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("net.drasato.xfactor").versionName = "1.10";
		// The stub's HttpServer sits in a private static field, read by reflection so a context
		// can be added for this test only.
		Field field = StubServer.class.getDeclaredField("server");
		field.setAccessible(true);
		HttpServer server = (HttpServer) field.get(null);
		// the server asks for 1.9
		server.createContext("/config.json", exchange -> {
			byte[] body = "{\"app\":{\"devices\":{\"android\":{\"versioncontrol\":{\"version\":\"1.9\"}}}}}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		} finally {
			// Removed in finally so later tests get the normal config even if the assert fails.
			server.removeContext("/config.json");
		}
	}

	/** The dialog's buttons hand the click on through the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent nextStarted(Activity activity) throws Exception {
		// waitFor returns the first intent that is not null, so this fails only when nothing is
		// started in time.
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}
}

/*
 * Exercises the login screen's forms: sign-in, registration and the social login path, plus the
 * skip button and the links that open web pages. Helpers find the visible instance of a view id,
 * type into fields, tap a button, run the main looper and read back the latest toast. Each
 * validation rule is therefore checked by its message text from Configuration. Tests that rebuild
 * the activity part way through do so to pick up session or stored state left by an earlier step.
 */
package net.drasato.xfactor;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.DataCacheProvider;
import net.drasato.xfactor.data.UserSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each case ends logged out, since the session outlives a test method. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * JUnit makes a new test instance per method, so this initializer gives each test a fresh
	 * activity with the fromSplash extra; activities rebuilt inside a test are built without that
	 * extra.
	 */
	LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("fromSplash", true)).setup().get();

	@Test
	public void emailLoginChecksTheFieldsAndRemembersTheUser() throws Exception {
		// The account is registered first and then logged out, so the sign-in below meets an
		// existing user while the screen starts as a guest.
		AppTestSupport.register("ann@example.com");
		UserSessionManager.getInstance().logoutUser();
		// Rebuilt after the logout so the screen starts in the logged-out state.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

		click(R.id.tvSignIn);
		assertEquals(text(R.string.message_both_fields_required), submit(R.id.tvLogin));
		// Both fields are filled but the address has no @, so the toast comes from the email rule,
		// not the empty-field rule.
		assertEquals(text(R.string.message_invalid_email), submit(R.id.tvLogin, R.id.etEmail, "ann.example.com", R.id.etPassword, "secret1"));
		// Only the email is retyped; the password typed for the previous submit stays in its
		// field.
		submit(R.id.tvLogin, R.id.etEmail, "ann@example.com");
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Ann Lee", UserSessionManager.getInstance().getGigyaUser().getName());

		// Remembered: the next login screen is filled in
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(R.id.tvSignIn);
		// The password appears without being typed, which shows the earlier successful login
		// stored the credentials.
		assertEquals("secret1", ((EditText) activity.findViewById(R.id.etPassword)).getText().toString());
		UserSessionManager.getInstance().logoutUser();
	}

	@Test
	public void socialLoginCompletesItsRegistrationAndStaysLoggedIn() throws Exception {
		click(R.id.llLoginFcb);
		// waitFor returns once the first-name field exists, that is, once the social login has
		// answered and the registration form is up.
		waitFor(() -> activity.findViewById(R.id.etFirstName));
		assertEquals(View.GONE, activity.findViewById(R.id.etPassword).getVisibility());
		// Names and email are filled but the terms box is unchecked, so the terms rule is the one
		// that fails.
		assertEquals(text(R.string.message_must_check_terms),
				submit(R.id.tvRegister, R.id.etFirstName, "Bo", R.id.etLasttName, "Kay", R.id.etEmail, "bo@example.com"));
		click(R.id.llTerms);
		// No fields are passed, so the values typed for the previous submit are what gets
		// registered.
		click(R.id.tvRegister);
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// Registered: the next Facebook login signs in at once, and the user is stored for the next start
		UserSessionManager.getInstance().logoutUser();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(R.id.llLoginFcb);
		waitFor(activity::isFinishing);
		// Read from the cache provider rather than the session, which checks the user was written
		// for the next start and flagged as a social login.
		assertEquals("Bo Kay", DataCacheProvider.getInstance().getStoredGigyaUser().getName());
		assertTrue(DataCacheProvider.getInstance().getStoredGigyaUser().isFacebook());
		UserSessionManager.getInstance().logoutUser();
	}

	@Test
	public void registrationChecksEachFieldThenLogsTheUserIn() throws Exception {
		click(R.id.tvNoAccount);
		assertEquals(text(R.string.message_all_fields_required), submit(R.id.tvRegister));
		// The password abc12 and the confirmation abc13 differ, and the mismatch is reported even
		// though abc12 is also too short.
		assertEquals(text(R.string.message_must_confirm_password), submit(R.id.tvRegister, R.id.etFirstName, "Cy",
				R.id.etLasttName, "Dee", R.id.etEmail, "cy@example.com", R.id.etPassword, "abc12", R.id.etConfirm, "abc13"));
		// Now both read abc12, which fails the length rule: five characters are rejected, while
		// abc123 on the next step passes.
		assertEquals(text(R.string.message_password_minimum_characters), submit(R.id.tvRegister, R.id.etConfirm, "abc12"));
		assertEquals(text(R.string.message_must_check_terms), submit(R.id.tvRegister, R.id.etPassword, "abc123", R.id.etConfirm, "abc123"));
		click(R.id.llTerms);
		click(R.id.tvRegister);
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Cy Dee", UserSessionManager.getInstance().getGigyaUser().getName());
		UserSessionManager.getInstance().logoutUser();
	}

	@Test
	public void forgotPasswordAndTermsOpenTheirPages() {
		click(R.id.tvSignIn);
		click(R.id.tvForgotPass);
		// getNextStartedActivity removes the intent it returns, so the later call below sees only
		// the terms page.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertTrue(page.getStringExtra("url").endsWith("resetpasswordmobile.html"));
		// The captured intent is handed to a real WebViewActivity to check that it loads exactly
		// the url extra.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());

		// The registration form is reached from the sign-in form without going back, because
		// shown() only picks views that are visible.
		click(R.id.tvNoAccount);
		click(R.id.tvTermsLink);
		page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("termsandconditionsmobile"));
	}

	@Test
	public void skipGoesOnAsAGuest() {
		click(R.id.tvSkip);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Skip finishes with RESULT_OK yet leaves no session, which is how a guest is told apart
		// from a login.
		assertFalse(UserSessionManager.getInstance().isGigyaUserLoggedIn());
	}

	/** The view of that id on the form in front (the forms below stay in the layout, hidden). */
	private View shown(int id) {
		// getTouchables lists only touchable views, so ids of plain views that cannot be touched
		// are never found here.
		for (View v : activity.getWindow().getDecorView().getTouchables())
			if (v.getId() == id && v.isShown())
				return v;
		// getResourceEntryName turns the int id into its name, so the failure says which view was
		// missing.
		throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
	}

	private void click(int id) {
		shown(id).performClick();
		// Idling the main looper runs what the click posted, such as form switches, toasts and
		// results, before the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types each text into the field of the id before it, taps the button, and returns the toast shown. */
	private String submit(int button, Object... fieldsAndTexts) {
		// The loop steps two at a time: even indexes are view ids and odd ones are texts, so the
		// array must have an even length.
		for (int i = 0; i < fieldsAndTexts.length; i += 2)
			((EditText) shown((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
		click(button);
		// This is the latest toast of the whole test, so a tap that shows none returns the text of
		// an earlier toast.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(int message) {
		// Messages are looked up through Configuration, so the comparisons use the same strings
		// the app shows.
		return Configuration.getString(message);
	}
}

/*
 * Robolectric tests drive the user's profile and settings screens against the stub server that the
 * test application starts. Each case registers an account through register and opens
 * UserProfileActivity, either directly or from HomeActivity's photo. UserSettingsActivity is
 * reached only through the profile's settings button via settingsOf, so the intent under test is
 * the one the app builds. State lives in the UserSessionManager singleton and on the server. The
 * competition score, the Facebook link and the push flag are read back from there, or waited for
 * with waitFor where the screen updates asynchronously.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.DataAccess;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.push.PushUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Each case registers its own user and ends logged out, since the session outlives a test method. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

	@Test
	public void profileShowsTheUserAndTheScoreAndJoinLeadsToTheCompetitionTab() throws Exception {
		// Not logged in: the profile closes
		assertTrue(Robolectric.buildActivity(UserProfileActivity.class).setup().get().isFinishing());

		// The same registered user stays in the session for the rest of this method, and the
		// joining and score steps below use its id.
		register("eve@example.com");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Tapping the photo starts the profile. The started intent is captured so the profile is
		// built from exactly what HomeActivity sends, and so its result can be routed back to
		// HomeActivity.
		home.findViewById(R.id.ivPhoto).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
		View notJoined = profile.findViewById(R.id.layoutNotLogged);
		assertEquals(View.VISIBLE, notJoined.getVisibility());
		// The expected name comes from the account the registration helper creates, not from the
		// email passed here.
		assertEquals("Ann Lee", ((TextView) notJoined.findViewById(R.id.tvName)).getText().toString());
		notJoined.findViewById(R.id.tvLoginCompetition).performClick();
		assertTrue(profile.isFinishing());
		// Feeding the profile's result code into HomeActivity is what makes it switch its pager;
		// the join link's result selects page index 2.
		shadowOf(home).receiveResult(open, shadowOf(profile).getResultCode(), null);
		assertEquals(2, ((ViewPager) home.findViewById(R.id.vp)).getCurrentItem());

		// In the competition: the score is fetched again from the server
		String id = UserSessionManager.getInstance().getGigyaUser().getId();
		// Storing the joined CompetitionUser in the session is what gives the profile its logged
		// layout the next time it is built.
		UserSessionManager.getInstance().setCompetitionUser(
				(CompetitionUser) DataAccess.getInstance().joimCompetitionTeam("Eve Ray", id, null, "Egypt", "ragheb").get("user"));
		// The server adds the four amounts to a new user's zero total: 1 + 1 + 5 + 10 = 17, the
		// figure awaited below.
		DataAccess.getInstance().updateCompetitionUserScore(id, 1, 1, 5, 10);
		profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.rlLogged).getVisibility());
		TextView total = (TextView) profile.findViewById(R.id.tvTotal);
		// The total is filled from a server fetch that completes asynchronously, so it is polled
		// rather than asserted at once.
		waitFor(() -> total.getText().toString().equals("17"));
		UserSessionManager.getInstance().logoutUser();
	}

	@Test
	public void settingsLinkAFacebookAccount() throws Exception {
		UserSettingsActivity settings = openSettings("fay@example.com");
		TextView tvFacebook = (TextView) settings.findViewById(R.id.tvFacebook);
		// Before linking, the row offers to link the account.
		assertEquals(settings.getString(R.string.link_account_to_fb), tvFacebook.getText().toString());
		settings.findViewById(R.id.llFacebook).performClick();
		// Linking finishes asynchronously, and the row's text switching to the linked label is the
		// signal that the session user was updated.
		waitFor(() -> settings.getString(R.string.account_linked_facebook).equals(tvFacebook.getText().toString()));
		assertEquals(settings.getString(R.string.message_accounts_linked), ShadowToast.getTextOfLatestToast());
		assertTrue(UserSessionManager.getInstance().getGigyaUser().isFacebook());
		// Once linked, the row loses its click listener, so a second tap cannot start another
		// link.
		assertFalse(settings.findViewById(R.id.llFacebook).hasOnClickListeners());
		UserSessionManager.getInstance().logoutUser();
	}

	@Test
	public void settingsTurnPushNotificationsOffAndOn() throws Exception {
		UserSettingsActivity settings = openSettings("gus@example.com");
		ImageView box = (ImageView) settings.findViewById(R.id.ivNotification);
		// Notifications start enabled, so the first tap turns them off and shows the unchecked
		// icon; the second tap restores both.
		settings.findViewById(R.id.llNotification).performClick();
		assertFalse(PushUtils.isNotificationsEnabled());
		assertEquals(R.drawable.icon_checkbox, shadowOf(box.getDrawable()).getCreatedFromResId());
		settings.findViewById(R.id.llNotification).performClick();
		assertTrue(PushUtils.isNotificationsEnabled());
		assertEquals(R.drawable.icon_checkbox_checked, shadowOf(box.getDrawable()).getCreatedFromResId());
		UserSessionManager.getInstance().logoutUser();
	}

	@Test
	public void logoutEndsTheSessionAndClosesTheProfile() throws Exception {
		register("hal@example.com");
		ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
		UserSettingsActivity settings = settingsOf(profile.get());
		settings.findViewById(R.id.tvLogout).performClick();
		// The logout's toast and finish are posted to the main looper, so the looper is drained
		// before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.message_logged_out), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		assertFalse(UserSessionManager.getInstance().isGigyaUserLoggedIn());
		// Pausing and resuming the profile makes it check the session again, and with the user
		// gone it closes.
		profile.pause().resume();
		assertTrue(profile.get().isFinishing());
	}

	/** A new account, as the login screen registers it once the app has started. */
	private static void register(String email) {
		// The registration helper needs Configuration's app context, which the app's screens
		// normally set before the login screen runs.
		Configuration.setAppContext(RuntimeEnvironment.getApplication());
		AppTestSupport.register(email);
	}

	private static UserSettingsActivity openSettings(String email) {
		register(email);
		return settingsOf(Robolectric.buildActivity(UserProfileActivity.class).setup().get());
	}

	/** The settings screen as the profile's settings button opens it. */
	private static UserSettingsActivity settingsOf(UserProfileActivity profile) {
		profile.findViewById(R.id.ivSettings).performClick();
		// The settings screen is started for a result, so it appears among the for-result starts
		// rather than the plain ones.
		Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(UserSettingsActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(UserSettingsActivity.class, open).setup().get();
	}
}

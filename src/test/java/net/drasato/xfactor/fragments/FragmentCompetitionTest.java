/*
 * Opens HomeActivity's Competition tab in Robolectric and checks what a guest, a newly registered
 * user and a user the competition service rejects each see. Methods run in name order because they
 * share process-wide state: the guest test expects no logged-in user and a first-visit tutorial,
 * so it must run before the second registers a user, and the third logs that user out.
 * openCompetitionTab builds a fresh activity into the controller and activity fields, which text
 * and tearDown use, so a test that reopens the tab calls tearDown first to destroy the old one.
 * Server answers arrive asynchronously and are awaited with AppTestSupport.waitFor.
 */
package net.drasato.xfactor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gigya.socialize.GSObject;

import net.drasato.xfactor.AppTestSupport;
import net.drasato.xfactor.HomeActivity;
import net.drasato.xfactor.LoginActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Competition tab as HomeActivity shows it, against the stub server's competition seeds. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FragmentCompetitionTest {

	ActivityController<HomeActivity> controller;
	HomeActivity activity;

	@Test
	public void a_guestSeesTheLoginPromptAndTheTutorialOnTheFirstVisit() {
		// A guest first gets the login-needed layout and a four-page tutorial; tutorialPages
		// dismisses the dialog after counting.
		assertEquals(View.VISIBLE, openCompetitionTab().findViewById(R.id.layoutLoginNeeded).getVisibility());
		assertEquals(4, tutorialPages());

		// the tutorial shows once; "how to earn points" shows it again
		int shown = ShadowDialog.getShownDialogs().size();
		// The first activity is destroyed before a second is built; the recorded dialog count then
		// shows that no new tutorial came up on opening.
		tearDown();
		View layout = openCompetitionTab().findViewById(R.id.layoutLoginNeeded);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// The how-to link shows the tutorial again; idling runs the queued show.
		layout.findViewById(R.id.tvPointsHow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, tutorialPages());

		layout.findViewById(R.id.tvLogin).performClick();
		// The login link starts LoginActivity, read from the activity that last opened the tab.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void b_loggedInUserIsSignedInJoinsATeamAndSeesItsScore() throws Exception {
		// The local register sets Configuration's context and handler before registering.
		register("join@example.com");
		View selection = openCompetitionTab().findViewById(R.id.layoutTeamSelection);

		// signed in, not registered in the competition: the teams load, index 0 drawn right
		AppTestSupport.waitFor(() -> selection.getVisibility() == View.VISIBLE);
		// The left cell therefore holds the team at index 1.
		assertEquals("Team Ragheb", ((TextView) selection.findViewById(R.id.tvTeamLeft)).getText().toString());
		assertEquals("Team Elissa", ((TextView) selection.findViewById(R.id.tvTeamRight)).getText().toString());
		selection.findViewById(R.id.tvPointsHow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A signed-in user gets a three-page tutorial rather than the guest's four.
		assertEquals(3, tutorialPages());

		// Tapping the right-hand team opens a confirm dialog; its confirm button sends the join.
		selection.findViewById(R.id.ivTeamRight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
		View teamInfo = activity.findViewById(R.id.layoutTeamInfo);
		AppTestSupport.waitFor(() -> teamInfo.getVisibility() == View.VISIBLE);
		// The member count is awaited on its own, since the team info can show before its numbers
		// are filled in.
		AppTestSupport.waitFor(() -> "3".equals(text(R.id.tvMembers)));
		assertEquals("Team Elissa", text(R.id.tvTeam));
		// seed points 48 make Elissa the first team
		assertEquals("48", text(R.id.tvTotal));
		// tvSorting holds the team's rank.
		assertEquals("1", text(R.id.tvSorting));

		// the next start signs the user in from the competition record
		tearDown();
		// Clearing the session's competition user makes the new tab sign in again from the stored
		// competition record instead of reusing the cached one.
		UserSessionManager.getInstance().setCompetitionUser(null);
		openCompetitionTab();
		AppTestSupport.waitFor(() -> activity.findViewById(R.id.layoutTeamInfo).getVisibility() == View.VISIBLE);
		assertEquals("Team Elissa", text(R.id.tvTeam));
	}

	@Test
	public void c_failedSignInRetriesOnATapAndNotWhileLoggingIn() throws Exception {
		// Start from no logged-in user, then log in a user built straight from JSON.
		UserSessionManager.getInstance().logoutUser();
		// an id the competition API answers with an error
		UserSessionManager.getInstance().onGigyaUserLoggedIn(new GigyaUser(new GSObject("{\"UID\":\"a/b/c/d\"}"), true));
		// The loading layout also shows the sign-in outcome and takes the retry tap.
		View loading = openCompetitionTab().findViewById(R.id.layoutTeamsLoading);
		String failed = Configuration.getString(R.string.competition_user_login_failed);
		AppTestSupport.waitFor(() -> failed.equals(text(R.id.layoutTeamsLoading, R.id.tvMessage)));

		// A retry switches the message to logging in and drops the click listener, so further taps
		// can't start a second sign-in until this one fails and the listener comes back.
		loading.performClick();
		assertEquals(Configuration.getString(R.string.competition_user_logging_in), text(R.id.layoutTeamsLoading, R.id.tvMessage));
		assertFalse(loading.hasOnClickListeners());
		AppTestSupport.waitFor(() -> failed.equals(text(R.id.layoutTeamsLoading, R.id.tvMessage)));
		assertTrue(loading.hasOnClickListeners());
	}

	@After
	public void tearDown() {
		// Takes the activity through pause, stop and destroy in the order Android would.
		controller.pause().stop().destroy();
	}

	private HomeActivity openCompetitionTab() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
		// llCompetition is the tab button; idling runs the work the tap queued.
		activity.findViewById(R.id.llCompetition).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String text(int id) {
		// Most values the tests read sit in the team info layout.
		return text(R.id.layoutTeamInfo, id);
	}

	/**
	 * The lookup is scoped to a layout because ids such as tvMessage can occur in more than one.
	 */
	private String text(int layout, int id) {
		return ((TextView) activity.findViewById(layout).findViewById(id)).getText().toString();
	}

	/**
	 * Counts the ViewPager pages in the newest dialog, which must be showing, then dismisses it so
	 * it does not stay on screen.
	 */
	private static int tutorialPages() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		int pages = ((ViewPager) dialog.findViewById(R.id.vp)).getAdapter().getCount();
		dialog.dismiss();
		return pages;
	}

	private static void register(String email) {
		Configuration.setAppContext(RuntimeEnvironment.getApplication());
		Configuration.setAppHandler(new Handler(Looper.getMainLooper()));
		AppTestSupport.register(email);
	}
}

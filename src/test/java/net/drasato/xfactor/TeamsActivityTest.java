/*
 * Checks the competition screens opened from the user's team header on Home's Competition tab. It
 * covers team rankings with another team's details and leaderboard, a ranking row rebound to a
 * team without a score, and the team leaderboard with the user highlighted and neighbours merged.
 * openFromTeamHeader registers and joins a team only when no competition user is logged in, then
 * builds Home, switches tab, waits for the header and clicks the requested control. The intent it
 * captures starts the activity under test.
 */
package net.drasato.xfactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.TeamProvider;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Rankings and leaderboards opened from the user's team header, against the stub's seeds. */
@RunWith(RobolectricTestRunner.class)
public class TeamsActivityTest {

	/**
	 * Set by openFromTeamHeader, so every test must call it before tearDown runs, or tearDown
	 * fails on null.
	 */
	ActivityController<HomeActivity> home;

	@After
	public void tearDown() {
		// Home is destroyed after each test so its instance does not stay alive into the next one.
		home.pause().stop().destroy();
	}

	@Test
	public void teamRankingsShowAnotherTeamsDetails() throws Exception {
		TeamsActivity activity = Robolectric.buildActivity(TeamsActivity.class, openFromTeamHeader(R.id.llSorting)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.rankingDisplayer).findViewById(R.id.lv);
		// The adapter is null until the rankings arrive, so both the adapter and its count of 4
		// are polled.
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// The user's own team is at position 1 and the second team at position 2.
		assertEquals("Team Donia", text(list.getAdapter().getView(2, null, list), R.id.tvTeam));

		// another team's details, its leaderboard, and Back to the ranking
		list.performItemClick(null, 2, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llInfo).getVisibility());
		assertEquals("Team Donia", text(activity.findViewById(R.id.teamInfo), R.id.tvTeam));
		activity.findViewById(R.id.teamInfo).findViewById(R.id.llMembers).performClick();
		Intent leaderboard = shadowOf(activity).getNextStartedActivity();
		// The leaderboard intent carries the chosen team, told apart by its slug.
		assertEquals("dunia", ((CompetitionTeam) leaderboard.getParcelableExtra("team")).getSlug());
		// Back from the details must return to the ranking rather than finish the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rankingDisplayer).getVisibility());
		assertFalse(activity.isFinishing());

		// the user's own team leads back to the team info
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		list.performItemClick(null, 1, 0);
		// The user's own team does not open details; it finishes the activity back to the team
		// info on Home.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRowReusedForATeamWithoutAScoreKeepsNoOldPoints() throws Exception {
		TeamsActivity activity = Robolectric.buildActivity(TeamsActivity.class, openFromTeamHeader(R.id.llSorting)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.rankingDisplayer).findViewById(R.id.lv);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// A fresh row bound to the first team is made so it can be passed back as a reused view.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Team Elissa", text(row, R.id.tvTeam));

		// Team Donia's score is not yet set: the row Team Elissa showed is bound to it
		activity.arrayTeams.get(1).setScore(null);
		// Passing row as the convert view makes the adapter rebind the same view, so any field it
		// skips for a null score would keep the old values.
		list.getAdapter().getView(2, row, list);
		assertEquals("Team Donia", text(row, R.id.tvTeam));
		assertEquals("0", text(row, R.id.tvTotal));
		assertEquals("0", text(row, R.id.tvPointsChatting));
		assertEquals("0", text(row, R.id.tvRank));
	}

	@Test
	public void teamLeaderboardHighlightsTheUserOnce() throws Exception {
		LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class, openFromTeamHeader(R.id.llMembers)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv);
		// seeds 40 and 8 points, then the user with 0, highlighted
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Position 3 is the user's row, after the title row and the two seeded members.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Ann Lee", text(row, R.id.tvName));
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.xfactor_purple),
				((ColorDrawable) row.findViewById(R.id.llUser).getBackground()).getColor());

		// a neighbourhood that repeats a top ranker shows that ranker once: the others follow the title row
		ArrayList<CompetitionUser> top = new ArrayList<CompetitionUser>(activity.arrayLeaderboard);
		// Rebuilt from the third entry's JSON, so it has the same id as a ranker already shown.
		CompetitionUser repeated = new CompetitionUser(top.get(2).getJsonObject());
		// A new id and name make this neighbour a user not yet in the list.
		CompetitionUser next = new CompetitionUser(top.get(1).getJsonObject().put("id", "u-99").put("name", "Dana Saad"));
		// Merges the top list with the two neighbours; the looper is then idled so the adapter
		// reflects the result.
		activity.createLeaderboardArray(top, new ArrayList<CompetitionUser>(Arrays.asList(repeated, next)));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the new user adds a row, at the last position 4; the repeated ranker appears once.
		assertEquals(1 + 4, list.getAdapter().getCount());
		assertEquals("Dana Saad", text(list.getAdapter().getView(4, null, list), R.id.tvName));
	}

	/** The user (one for the class) in team Elissa taps a control of the team header on the Competition tab. */
	private Intent openFromTeamHeader(int control) throws Exception {
		// Registration and the team join run only when no competition user is logged in, since the
		// session outlives each test.
		if (!UserSessionManager.getInstance().isCompetitionUserLoggedIn()) {
			// Configuration gets the application context and a main-looper handler here, ahead of
			// the join request made before any activity of this test is built.
			Configuration.setAppContext(RuntimeEnvironment.getApplication());
			Configuration.setAppHandler(new Handler(Looper.getMainLooper()));
			AppTestSupport.register("teams@example.com");
			GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
			// Joins the seeded team given by its slug, with the user's name and id from the
			// session.
			TeamProvider.getInstance().requestJoinTeam(user.getName(), user.getId(), null, "Egypt", "elissa", null);
		}
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Switching to the Competition tab loads the team header.
		home.get().findViewById(R.id.llCompetition).performClick();
		View info = home.get().findViewById(R.id.layoutTeamInfo);
		// The header becomes visible only once the team data has arrived, so it is polled.
		AppTestSupport.waitFor(() -> info.getVisibility() == View.VISIBLE);
		info.findViewById(control).performClick();
		// The intent of the screen the clicked control started; it is null if the control started
		// nothing.
		return shadowOf(home.get()).getNextStartedActivity();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}

/*
 * Checks how CompetitionPointsManager caps, keeps and sends earned points. Points are counted into
 * DataCacheProvider. The manager's static pointsHandler is then cleared by reflection to mimic a
 * restart, so the next getInstance builds a new manager that finds and sends the cached points.
 * After that, new points wait for the scheduled sync, which the test advances on the main looper
 * in two halves of POINTS_SYNC_SCHEDULE.
 */
package net.drasato.xfactor.data.competition;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.DataAccess;
import net.drasato.xfactor.data.DataCacheProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.objects.CompetitionPoints;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointsSyncTest {

	@Test
	public void earnedPointsAreCappedKeptAcrossARestartAndSentOnTheSchedule() throws Exception {
		Configuration.setAppContext(RuntimeEnvironment.getApplication());
		Configuration.setAppHandler(new Handler(Looper.getMainLooper()));

		// The user joins under a fixed id, so serverPoints reads back the same account.
		CompetitionUser user = (CompetitionUser) DataAccess.getInstance()
				.joimCompetitionTeam("Sam", "points-user", null, "Egypt", "elissa").get("user");
		UserSessionManager.getInstance().setCompetitionUser(user);
		// Chatting is capped at 5 and commenting at 1 a sync
		CompetitionPointsManager.getInstance().updatePointsCount(Configuration.POINTS_UPDATE_TYPE.CHATTING, 4);
		// 4 then 3 chatting points add up to 7, which the cap cuts to 5; the 2 commenting points
		// are cut to 1.
		CompetitionPointsManager.getInstance().updatePointsCount(Configuration.POINTS_UPDATE_TYPE.CHATTING, 3);
		CompetitionPointsManager.getInstance().updatePointsCount(Configuration.POINTS_UPDATE_TYPE.COMMENTING, 2);

		// The app closes before the sync runs, and starts again: the points are still there
		CompetitionPointsManager.getInstance().stopScheduledSync();
		Field instance = CompetitionPointsManager.class.getDeclaredField("pointsHandler");
		instance.setAccessible(true);
		// Clearing the static field makes the next getInstance build a new manager, as a fresh
		// start would.
		instance.set(null, null);
		// This call on the new manager sends the cached points together with the new sharing
		// point.
		CompetitionPointsManager.getInstance().updatePointsCount(Configuration.POINTS_UPDATE_TYPE.SHARING, 1);
		waitFor(() -> serverPoints().getChatting() == 5);
		assertEquals(1, serverPoints().getCommenting());
		assertEquals(1, serverPoints().getSharing());
		// Once the points are sent, the cached chatting count is reset to 0.
		waitFor(() -> DataCacheProvider.getInstance().getUnupdatedPoints().getChatting() == 0);

		// Points earned later wait for the next tick of the schedule
		CompetitionPointsManager.getInstance().updatePointsCount(Configuration.POINTS_UPDATE_TYPE.OTHERS, 7);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Configuration.POINTS_SYNC_SCHEDULE / 2));
		// Half the schedule has passed, and the sleep gives any send a moment to reach the server;
		// none should have arrived.
		Thread.sleep(500);
		assertEquals(0, serverPoints().getOthers());
		// The second half completes the period, so the sync runs and sends the 7 points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Configuration.POINTS_SYNC_SCHEDULE / 2));
		waitFor(() -> serverPoints().getOthers() == 7);
		// The session user's total becomes the sum of all the sent points: 5 + 1 + 1 + 7 = 14.
		waitFor(() -> UserSessionManager.getInstance().getCompetitionUser().getScore().getTotal() == 5 + 1 + 1 + 7);
	}

	private static CompetitionPoints serverPoints() {
		return ((CompetitionScore) DataAccess.getInstance()
				.getCompetitionUserScore("points-user").get("score")).getPoints();
	}
}

/*
 * Drives a real ChatActivity to check when chat messages earn competition points. A message is
 * posted through the comment field's Go action. Before the user joins a team nothing is cached.
 * After the user joins through TeamProvider, the first point is sent to the server straight away
 * and the next one waits in DataCacheProvider's unsent points for the scheduled sync. Results are
 * read back from the stub server and the cache with waitFor, since posting and sending complete
 * asynchronously.
 */
package net.drasato.xfactor.data.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import net.drasato.xfactor.AppTestSupport;
import net.drasato.xfactor.ChatActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.DataAccess;
import net.drasato.xfactor.data.DataCacheProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.objects.CompetitionPoints;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.data.objects.AppChatRoom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Points earned by a chat message posted from a chat room, as the competition keeps and sends them. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionPointsManagerTest {

	@Test
	public void chatMessagesEarnPointsOnlyForACompetitionUser() throws Exception {
		Configuration.setAppContext(RuntimeEnvironment.getApplication());
		// The app posts its callbacks through this handler, and tying it to the main looper keeps
		// them on the looper the test drives.
		Configuration.setAppHandler(new Handler(Looper.getMainLooper()));
		AppTestSupport.register("points@example.com");
		GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("contestant", new AppChatRoom(new JSONObject().put("name", "Room").put("streamId", "points-room")));
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv);

		// not in a team yet: the message shows, no point is kept
		post(activity, "before joining");
		// The message appearing in the list shows the post went through, and the unsent points are
		// still null because no point was kept.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertNull(DataCacheProvider.getInstance().getUnupdatedPoints());

		// a team member's first point goes out at once, the next is kept for the schedule
		TeamProvider.getInstance().requestJoinTeam(user.getName(), user.getId(), null, "Egypt", "ragheb", null);
		post(activity, "first");
		// A server count of 1 shows the first point was sent without waiting for the schedule.
		AppTestSupport.waitFor(() -> serverChatting(user.getId()) == 1);
		post(activity, "second");
		// The second point stays in the local cache, and the server count is unchanged.
		AppTestSupport.waitFor(() -> pendingChatting() == 1);
		assertEquals(1, serverChatting(user.getId()));
	}

	private static void post(ChatActivity activity, String text) {
		EditText etComment = (EditText) activity.findViewById(R.id.etComment);
		etComment.setText(text);
		// The keyboard's Go action is what sends the message.
		etComment.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	private static long pendingChatting() {
		CompetitionPoints points = DataCacheProvider.getInstance().getUnupdatedPoints();
		// No cached points at all counts as zero.
		return points == null ? 0 : points.getChatting();
	}

	private static long serverChatting(String gigyaId) {
		return ((CompetitionScore) DataAccess.getInstance().getCompetitionUserScore(gigyaId).get("score")).getPoints().getChatting();
	}
}

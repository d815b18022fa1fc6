/*
 * Robolectric tests walk from HomeActivity's Chat page into ChatActivity against the stub server's
 * seeded rooms. Every network reply lands on a background thread and reaches the screen through
 * the main looper, so each test acts on a view and then polls with waitFor. UserSessionManager,
 * UserAuthenticator and DataAccess are singletons shared by every screen, so the order of
 * register, join, logout and login calls in a test decides what each screen shows. Rows are read
 * by asking a list adapter for a new view at a position, not from the children on screen.
 */
package net.drasato.xfactor;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.drasato.xfactor.data.DataAccess;
import net.drasato.xfactor.data.UserAuthenticator;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.objects.AppChatRoom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Test
	public void chatPushOpensHomeOnTheRoomsAndAGuestIsAskedToLogIn() throws Exception {
		// A chat push's tap starts Home with push=true, on the Chat page
		Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("push", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
		// The logout comes after setup, so the room list loads and is tapped with no session.
		UserSessionManager.getInstance().logoutUser();
		// Index 4 of the pager is the Chat page that the push extra selects.
		assertEquals(4, ((ViewPager) home.findViewById(R.id.vp)).getCurrentItem());
		ListView lv = rooms(home);
		// A null convertView makes the adapter build a new row from its current data; row 0 holds
		// the first two rooms, one in each half.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Live", text(row, R.id.tvTitleRight1));
		assertEquals("Show", text(row, R.id.tvTitleRight2));
		assertEquals("Elissa", text(row, R.id.tvTitleLeft2));
		// Three rooms at two per row fill row 0 and half of row 1, so row 1's left half stays
		// invisible.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.rlProfileLeft).getVisibility());

		row.findViewById(R.id.rlProfileRight).performClick();
		// Idling the main looper runs queued work, such as the toast, before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity takes the next intent from the shadow's queue of started
		// activities.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void officialNotifiesEntersChatsLikesReportsAndLogsBackIn() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTestSupport.register("official-1@example.com");
		// The "user" entry of the join result is put into the session, so the room sees a
		// competition user, not just a logged-in account.
		CompetitionUser user = (CompetitionUser) DataAccess.getInstance()
				.joimCompetitionTeam("Rana", "official-1", null, "Egypt", "elissa").get("user");
		UserSessionManager.getInstance().setCompetitionUser(user);

		// An official is offered to notify the fans, once an hour
		ListView lv = rooms(home);
		View room = lv.getAdapter().getView(0, null, lv).findViewById(R.id.rlProfileRight);
		room.performClick();
		// Confirming starts ChatActivity; that intent is kept to build the chat screens below.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		room.performClick();
		// A second tap shows no new dialog: the latest dialog is still the one just confirmed, now
		// closed, and the room opens at once.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// Two ChatActivity instances on one intent stand for two phones in one room; a message
		// sent from other reaches chat only through chat's own refresh.
		ChatActivity other = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertTrue(chat.tvTopic.getText().toString().startsWith("Who goes through tonight?"));

		// Blank input is not sent; a message is, earns a point and reaches the other screen at its next refresh
		other.etComment.setText("   ");
		other.etComment.onEditorAction(EditorInfo.IME_ACTION_GO);
		// IME_ACTION_GO is the send action, and blank text left in the field shows nothing was
		// sent.
		assertEquals("   ", other.etComment.getText().toString());
		other.etComment.setText("Hello fans");
		other.etComment.onEditorAction(EditorInfo.IME_ACTION_GO);
		// the first point goes to the server at once
		waitFor(() -> ((CompetitionScore) DataAccess.getInstance().getCompetitionUserScore(user.getGigyaId()).get("score")).getPoints().getChatting() == 1);
		// waitFor gets null while the list is empty and keeps polling, then gets the first row's
		// view.
		View row = waitFor(() -> chat.lv.getAdapter().getCount() == 1 ? chat.lv.getAdapter().getView(0, null, chat.lv) : null);
		// commentLeft is the layout of the user's own message; the same message is drawn in
		// commentRight once the user is logged out.
		View own = row.findViewById(R.id.commentLeft);
		assertEquals(View.VISIBLE, own.getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.vWatermark).getVisibility());
		assertEquals("Hello fans", text(own, R.id.tvText));

		own.findViewById(R.id.tvLike).performClick();
		// Each poll builds a new row, because the own view taken above is not redrawn by the
		// adapter.
		waitFor(() -> "1".equals(text(chat.lv.getAdapter().getView(0, null, chat.lv).findViewById(R.id.commentLeft), R.id.tvLikes)));
		own.findViewById(R.id.tvReport).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
		waitFor(() -> "Comment reported".equals(ShadowToast.getTextOfLatestToast()));

		// Logged out in the room: a dialog that only logging in or leaving closes
		UserSessionManager.getInstance().logoutUser();
		// Idling runs the main-looper work that follows the logout, so the dialog is up before it
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog login = chat.dialogLogin;
		assertTrue(login.isShowing());
		// A dialog that cannot be cancelled is not closed by the back key.
		assertFalse(shadowOf(login).isCancelable());
		login.findViewById(R.id.tvConfirm).performClick();
		// Tapping confirm starts LoginActivity but leaves the dialog showing.
		assertEquals(LoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> chat.lv.getAdapter().getView(0, null, chat.lv).findViewById(R.id.commentRight).getVisibility() == View.VISIBLE);

		// Logged back in, the dialog closes and the user's messages are his own again
		UserAuthenticator.getInstance().loginViaEmail("official-1@example.com", "secret1");
		// The login completes in the background, so the closing is polled.
		waitFor(() -> !login.isShowing());
		waitFor(() -> chat.lv.getAdapter().getView(0, null, chat.lv).findViewById(R.id.commentLeft).getVisibility() == View.VISIBLE);

		// The profile opened from the room's bar: "join the competition" closes the room and Home shows Competition
		chat.findViewById(R.id.ivPhoto).performClick();
		// The profile screen's RESULT_OK is fed back, and the room passes RESULT_OK on as its own
		// result.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
		// Home, given the room's OK result, moves the pager to index 2, the Competition page.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.vp)).getCurrentItem());
	}

	@Test
	public void aClosedRoomStopsRefreshing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("contestant", new AppChatRoom(new JSONObject("{\"streamId\":\"room-1\"}")));
		// closed while its first fetch is on the way
		ActivityController<ChatActivity> closed = Robolectric.buildActivity(ChatActivity.class, intent).create().start().resume();
		closed.pause().stop().destroy();

		// The message below is sent by a logged-in fan registered after the closed screen is gone.
		AppTestSupport.register("fan@example.com");
		ChatActivity open = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		open.etComment.setText("Hello fans");
		open.etComment.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> open.lv.getAdapter().getCount() == 1);
		// Four seconds of looper time give any refresh scheduled by the closed screen a chance to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// closed.get() still returns the destroyed instance, whose list must hold nothing.
		assertEquals(0, closed.get().lv.getAdapter().getCount());
	}

	/** The chat tab's room list, once loaded: three rooms, two a row, and the footer. */
	private static ListView rooms(HomeActivity home) throws Exception {
		home.findViewById(R.id.llChat).performClick();
		// The list is read from the Chat fragment's view that Home keeps in fragmentChat.
		ListView lv = (ListView) home.fragmentChat.getView().findViewById(R.id.lv);
		// The count of 3 counts rows, not rooms: two rows of rooms and the footer.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		return lv;
	}

	private static String text(View parent, int id) {
		// Returns the text of the view with this id inside parent.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}

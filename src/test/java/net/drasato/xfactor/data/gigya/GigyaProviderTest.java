/*
 * Drives account registration, email login, profile updates and comment streams through the app's
 * authenticator, session manager and comments provider, then checks the outcomes by the callbacks
 * and data they report back. setUp points Configuration at the Robolectric application and a
 * main-looper Handler, and gives the UserAuthenticator singleton one listener that records each
 * callback as a string in events, so tests read results from that list rather than from return
 * values. Tests idle the main looper after a call so queued callbacks run, and comment tests sleep
 * briefly before each idle, in a capped loop, so that work off the main thread has time to post
 * its result. The last two tests build GigyaComment and GigyaUser straight from JSON and need no
 * server.
 */
package net.drasato.xfactor.data.gigya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.drasato.xfactor.AppTestSupport.register;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.gigya.socialize.GSObject;

import java.util.ArrayList;
import java.util.Arrays;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserAuthenticator;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.gigya.listeners.OnCommentsProviderListener;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnUserAuthenticatorListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Accounts and comments as the app drives them through UserAuthenticator and
 * GigyaCommentsProvider, answered by the Gigya stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class GigyaProviderTest {

	/**
	 * Callback names in order of arrival, so the last entry is the latest outcome; error callbacks
	 * carry their message after "error: ". JUnit builds a new instance for each test method, so
	 * each test starts with an empty list.
	 */
	final ArrayList<String> events = new ArrayList<String>();
	/**
	 * Comments handed to onCommentsReceived, appended page after page.
	 */
	final ArrayList<GigyaComment> comments = new ArrayList<GigyaComment>();

	@Before
	public void setUp() {
		// Configuration must have the app context and a handler before any provider call; the
		// handler is on the main looper, which is why the tests idle that looper to see callbacks.
		Configuration.setAppContext(RuntimeEnvironment.getApplication());
		Configuration.setAppHandler(new Handler(Looper.getMainLooper()));
		// The authenticator is a singleton, so each setUp replaces the previous test's listener;
		// each callback maps to one fixed string so that assertions can compare by equality.
		UserAuthenticator.getInstance().setCallbackListener(new OnUserAuthenticatorListener() {
			public void onLoggedIn() { events.add("loggedIn"); }
			public void onRegisterSuccessful() { events.add("registered"); }
			public void onRegistrationPending(GigyaUser user) { events.add("pending"); }
			public void onRegistrationVerifyEmail() { events.add("verify"); }
			public void onRegistrationEmailExist(String email) { events.add("exists"); }
			public void onLoginCancelled() { events.add("cancelled"); }
			public void onError(String message) { events.add("error: " + message); }
		});
	}

	@Test
	public void registeredUserIsLoggedInAndLogsInAgainAfterLogout() {
		// After register the new user is logged in, as the next two assertions show.
		register("reg@example.com");
		assertTrue(events.contains("registered"));
		assertTrue(UserSessionManager.getInstance().isGigyaUserLoggedIn());
		assertEquals("Ann Lee", UserSessionManager.getInstance().getGigyaUser().getName());

		// Logging out first makes the later logged-in state come from the email login, not from
		// the registration.
		UserSessionManager.getInstance().logoutUser();
		assertFalse(UserSessionManager.getInstance().isGigyaUserLoggedIn());
		UserAuthenticator.getInstance().loginViaEmail("reg@example.com", "secret1");
		// Running the queued main-looper tasks delivers the login callback; without this the list
		// would still end with "registered".
		shadowOf(Looper.getMainLooper()).idle();
		// Only the last event is checked, since "registered" stays earlier in the list.
		assertEquals("loggedIn", events.get(events.size() - 1));
		GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
		assertEquals("reg@example.com", user.getEmail());
		// Login reloads the stored profile, birth day included, not just the email it was given.
		assertEquals(5, user.getBirthDay());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheErrorMessage() {
		register("wrong@example.com");
		UserSessionManager.getInstance().logoutUser();
		// A password other than the one the first test logs in with.
		UserAuthenticator.getInstance().loginViaEmail("wrong@example.com", "secret2");
		shadowOf(Looper.getMainLooper()).idle();
		// The refused login reports the app's generic error string, matched exactly.
		assertEquals("error: " + Configuration.getString(R.string.message_error_occured), events.get(events.size() - 1));
		assertFalse(UserSessionManager.getInstance().isGigyaUserLoggedIn());
	}

	@Test
	public void postedChatMessageIsReadBackWithItsSender() throws Exception {
		register("chat@example.com");
		// The provider is built on a bare Activity from Robolectric.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GigyaCommentsProvider provider = new GigyaCommentsProvider(activity);
		provider.setProviderListener(new OnCommentsProviderListener() {
			public void onCommentsReceived(String streamID, int count, boolean hasMore, String next, String parentID, ArrayList<GigyaComment> received) {
				comments.addAll(received);
			}
			public void onError() { events.add("error"); }
			public void onCommentPosted(String streamID, GigyaComment comment) { events.add("posted"); }
			public void onCommentLiked(String streamID, String commentID, boolean like, boolean success) {}
			public void onCommentReported(String streamID, String commentID, boolean success) {}
		});

		provider.postChatComment("chat-room-1", "hello");
		// Up to 500 rounds of a 10 ms sleep, about five seconds in all, until the post is
		// confirmed, so the read below can see the new comment.
		for (int i = 0; i < 500 && !events.contains("posted"); i++) {
			idleAfterWorker();
		}
		// A null cursor asks for the first page of up to 100 comments.
		provider.requestComments("chat-room-1", 100, null);
		for (int i = 0; i < 500 && comments.isEmpty(); i++) {
			idleAfterWorker();
		}
		assertEquals("hello", comments.get(0).getText());
		assertEquals("Ann Lee", comments.get(0).getSender().getName());
		// The sender id equals the session user's id, tying the comment to whoever was logged in
		// when it was posted.
		assertEquals(UserSessionManager.getInstance().getGigyaUser().getId(), comments.get(0).getSender().getId());
	}

	@Test
	public void profileUpdateOfALoggedInUserEndsWithoutAnotherEvent() {
		register("update@example.com");
		// Registration's events are cleared so that only events caused by the update remain.
		events.clear();
		GigyaProvider.getInstance().setAccountInfo(null, "Ann", "Smith", "update@example.com", Configuration.GENDER.FEMALE,
				"05", "03", "1990", "Egypt", true, false, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's text is the failure message, so an unexpected callback shows which one fired.
		assertTrue(events.toString(), events.isEmpty());
	}

	@Test
	public void pageFromACursorIsAnsweredWithThatCursor() throws Exception {
		GigyaCommentsProvider provider = new GigyaCommentsProvider(Robolectric.buildActivity(Activity.class).setup().get());
		provider.setProviderListener(new OnCommentsProviderListener() {
			public void onCommentsReceived(String streamID, int count, boolean hasMore, String next, String parentID, ArrayList<GigyaComment> received) {
				events.add("from " + next);
			}
			public void onError() {}
			public void onCommentPosted(String streamID, GigyaComment comment) {}
			public void onCommentLiked(String streamID, String commentID, boolean like, boolean success) {}
			public void onCommentReported(String streamID, String commentID, boolean success) {}
		});
		// A cursor of "0" instead of null; the listener records the cursor it is handed back, and
		// the whole list must be just "from 0", so exactly one page arrives.
		provider.requestComments("chat-room-1", 20, "0");
		for (int i = 0; i < 500 && events.isEmpty(); i++) {
			idleAfterWorker();
		}
		assertEquals(Arrays.asList("from 0"), events);
	}

	@Test
	public void commentKeepsItsLikesAndRepliesThroughAParcel() throws Exception {
		// posVotes becomes the like count and the replies array, here one entry, the reply count.
		GigyaComment comment = new GigyaComment(new GSObject("{\"ID\":\"c-1\",\"posVotes\":3,\"replies\":[{\"ID\":\"c-2\"}]}"));
		Parcel parcel = Parcel.obtain();
		comment.writeToParcel(parcel, 0);
		// Rewinding to position 0 lets CREATOR read from where writeToParcel began.
		parcel.setDataPosition(0);
		GigyaComment copy = GigyaComment.CREATOR.createFromParcel(parcel);
		assertEquals(3, copy.getLikesCount());
		assertEquals(1, copy.getRepliesCount());
	}

	@Test
	public void loginRecordWithoutDataStillReadsItsProfile() throws Exception {
		// The record has UID and profile but no data object; the name, email and country still
		// come from profile.
		GigyaUser user = new GigyaUser(new GSObject("{\"UID\":\"u-1\",\"profile\":{\"firstName\":\"Ann\",\"email\":\"ann@example.com\",\"country\":\"Egypt\"}}"), true);
		assertEquals("Ann", user.getName());
		assertEquals("ann@example.com", user.getEmail());
		assertEquals("Egypt", user.getCountry());
	}

	/**
	 * The sleep gives work off the main thread time to post its result before idle runs it;
	 * callers repeat this with a cap.
	 */
	private void idleAfterWorker() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

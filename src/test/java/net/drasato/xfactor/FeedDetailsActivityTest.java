/*
 * Robolectric tests open entries of HomeActivity's feed in FeedDetailsActivity, a ViewPager with
 * one fragment per entry, and check paging, gallery, video, comment paging, posting, likes,
 * reports and sharing against the stub server. open taps a feed row and builds the details screen
 * from the intent Home started. list, header, text, comment and likes then reach the page's
 * fragment through getRegisteredFragment of the pager adapter. Each page's list holds the entry's
 * header at position 0 and its comments after it, so comment(i) reads adapter position i+1.
 * seedComments posts comments through the Gigya API before any screen opens.
 */
package net.drasato.xfactor;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashSet;
import java.util.Set;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserAccountsManager;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.fragments.FragmentHomeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An entry's details as the Home feed opens them: paging, media, comments and sharing. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailsActivityTest {

	/**
	 * The details screen that the latest open built; every helper below reads it.
	 */
	FeedDetailsActivity activity;

	@Before
	public void setUp() {
		// as the splash does first, so that comments seeded before any screen opens reach the comment service
		Configuration.setAppContext(RuntimeEnvironment.getApplication());
		// Puts the simulated device in touch mode before any screen is built.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void swipesToTheNextEntryAndLoadsMoreAtTheEnd() throws Exception {
		open(0);
		ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
		// 21 pages, one for each entry of the feed's loaded first page.
		assertEquals(21, vp.getAdapter().getCount());
		// Page -1 reads the current page, here the entry at feed position 0.
		assertEquals("Elissa picks her team", text(-1, R.id.tvTitle));

		vp.setCurrentItem(1);
		assertEquals("Backstage at the live show", text(1, R.id.tvTitle));
		// An entry with no comments shows the be-first-to-comment text, polled because comments
		// load later.
		waitFor(() -> text(1, R.id.tvNoContent).equals(activity.getString(R.string.be_first_to_comment)));

		// the last page loads the next one in its place
		vp.setCurrentItem(20);
		// The title of page 20 is polled because the new entry comes from the server, and the
		// count check after it shows no page was added.
		waitFor(() -> "Looking back at the first auditions".equals(text(20, R.id.tvTitle)));
		assertEquals(21, vp.getAdapter().getCount());
	}

	@Test
	public void photoEntryOpensItsGallery() throws Exception {
		open(1);
		// "1\\3" in Java source is the text 1\3: the first of the entry's three photos.
		assertEquals("1\\3", text(-1, R.id.tvGallery));
		header(-1).findViewById(R.id.rlPhoto).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), intent.getComponent().getClassName());

		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
		assertEquals(3, ((ViewPager) viewer.findViewById(R.id.vpPhotos)).getAdapter().getCount());
	}

	@Test
	public void videoEntryPlaysItsVideo() throws Exception {
		open(2);
		assertEquals(View.VISIBLE, header(-1).findViewById(R.id.ivPlay).getVisibility());
		header(-1).findViewById(R.id.rlPhoto).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();

		VideoViewerActivity viewer = Robolectric.buildActivity(VideoViewerActivity.class, intent).setup().get();
		VideoView vvVideo = (VideoView) viewer.findViewById(R.id.vvVideo);
		assertEquals("http://localhost:18080/media/n-103.mp4", shadowOf(vvVideo).getVideoURIString());
		// The test calls the prepared listener itself, standing for the video being ready to play.
		shadowOf(vvVideo).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, viewer.findViewById(R.id.pbLoading).getVisibility());
		assertEquals(true, vvVideo.isPlaying());
	}

	@Test
	public void commentsArePagedAsTheListScrolls() throws Exception {
		// 21 seeded comments on one stream, before the screen opens.
		seedComments("n-104", 21);
		open(3);
		final ListView lv = list(-1);
		// 21 list items are the header and 20 comments, so the first page shows 20 of the 21.
		waitFor(() -> lv.getAdapter().getCount() == 21);
		assertEquals("21", text(-1, R.id.tvCommentsCount));
		// comment(19), the last loaded comment, shows a loading bar because more comments remain.
		assertEquals(View.VISIBLE, comment(19).findViewById(R.id.pbLoading).getVisibility());

		// two posts before paging on: the next page goes on after the last comment shown, with none twice
		post("Remark 1");
		post("Remark 2");
		// After two posts the list holds 23 items, header plus 22 comments; selecting position 22
		// reaches its end and asks for the next page.
		lv.setSelection(22);
		waitFor(() -> lv.getAdapter().getCount() >= 24);
		Set<String> shown = new HashSet<String>();
		// The loop reads comments 0 to 22, every item but the header.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++)
			shown.add(((TextView) comment(i).findViewById(R.id.tvText)).getText().toString());
		// 21 seeded plus 2 posted give 23 texts; 23 distinct ones mean no comment was shown twice.
		assertEquals(23, shown.size());
		assertEquals(24, lv.getAdapter().getCount());
	}

	/** Posts a comment through the entry's "add comment" dialog, and waits for it in the list. */
	void post(String text) throws Exception {
		int count = list(-1).getAdapter().getCount();
		// After the reset, getLatestDialog stays null until the new dialog appears, so the wait
		// below cannot return an older dialog.
		ShadowDialog.reset();
		header(-1).findViewById(R.id.tvAddComment).performClick();
		Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog());
		((EditText) dialog.findViewById(R.id.etPost)).setText(text);
		dialog.findViewById(R.id.tvPost).performClick();
		// Waits for exactly one more item than before the post.
		waitFor(() -> list(-1).getAdapter().getCount() == count + 1);
	}

	@Test
	public void postingACommentNeedsLoginAndShowsIt() throws Exception {
		open(4);
		UserSessionManager.getInstance().logoutUser();
		// After the logout, waits for the comments to load with none.
		waitFor(() -> text(-1, R.id.tvNoContent).equals(activity.getString(R.string.be_first_to_comment)));
		header(-1).findViewById(R.id.tvAddComment).performClick();
		assertEquals(LoginActivity.class.getName(), waitFor(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName());
		toast(R.string.comments_login_required);

		FragmentHomeTest.register();
		header(-1).findViewById(R.id.tvAddComment).performClick();
		Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog());
		// Posting empty text gives the fill-comment toast and keeps the dialog open.
		dialog.findViewById(R.id.tvPost).performClick();
		toast(R.string.message_please_fill_comment);
		((EditText) dialog.findViewById(R.id.etPost)).setText("What a night");
		dialog.findViewById(R.id.tvPost).performClick();
		// Two items are the header and the new comment.
		waitFor(() -> list(-1).getAdapter().getCount() == 2);
		assertEquals("What a night", ((TextView) comment(0).findViewById(R.id.tvText)).getText().toString());
		assertEquals("1", text(-1, R.id.tvCommentsCount));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void likeNeedsLoginThenTogglesTheCount() throws Exception {
		seedComments("n-107", 1);
		open(5);
		UserSessionManager.getInstance().logoutUser();
		// Two items are the header and the one seeded comment.
		waitFor(() -> list(-1).getAdapter().getCount() == 2);
		comment(0).findViewById(R.id.tvLike).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		FragmentHomeTest.register();
		comment(0).findViewById(R.id.tvLike).performClick();
		waitFor(() -> likes().equals("1"));
		// A second tap on like takes the count back to 0.
		comment(0).findViewById(R.id.tvLike).performClick();
		waitFor(() -> likes().equals("0"));
	}

	@Test
	public void reportIsConfirmedThenSent() throws Exception {
		seedComments("n-108", 1);
		open(6);
		waitFor(() -> list(-1).getAdapter().getCount() == 2);
		comment(0).findViewById(R.id.tvReport).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
		// The confirmed report gives the report success toast.
		toast(R.string.report_success);
	}

	@Test
	public void facebookShareNeedsTheFacebookApp() throws Exception {
		open(0);
		header(-1).findViewById(R.id.llFbShare).performClick();
		toast(R.string.message_fb_not_installed);
	}

	@Test
	public void twitterShareNeedsLoginAndALinkedAccount() throws Exception {
		open(0);
		UserSessionManager.getInstance().logoutUser();
		header(-1).findViewById(R.id.llTwitterShare).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The share dialog starts with the entry's title filled in.
		assertEquals("Elissa picks her team", ((EditText) dialog.findViewById(R.id.etPost)).getText().toString());
		dialog.findViewById(R.id.llShare).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		FragmentHomeTest.register();
		dialog.findViewById(R.id.llShare).performClick();
		// Logged in but with no Twitter account linked, sharing sends the user to
		// UserSettingsActivity.
		assertEquals(UserSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		toast(R.string.message_link_twitter_account_required);

		UserAccountsManager.getInstance().addTwitterAccount(null);
		// The link completes in the background, so the session's Twitter flag is polled.
		waitFor(() -> UserSessionManager.getInstance().getGigyaUser().isTwitter());
		dialog.findViewById(R.id.llShare).performClick();
		toast(R.string.share_sucess);
		// With a linked account the share succeeds and the dialog closes.
		assertFalse(dialog.isShowing());
	}

	/** Opens the Home feed's entry at this position as a tap on its row does. */
	void open(int position) throws Exception {
		// A new Home each time; more than 20 rows means the feed's first page has loaded, so
		// positions 0 to 6 exist.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView lvFeeds = (ListView) home.findViewById(R.id.lvFeeds);
		waitFor(() -> lvFeeds.getAdapter().getCount() > 20);
		lvFeeds.getAdapter().getView(position, null, lvFeeds).findViewById(R.id.feedItem).performClick();
		// The details screen is built from the intent the row tap started.
		activity = Robolectric.buildActivity(FeedDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Waits until the current page's fragment exists and has its view.
		waitFor(() -> list(-1) != null);
	}

	void toast(int resId) throws Exception {
		// Polls until the latest toast shows the string with this resource id.
		waitFor(() -> activity.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Comments by a fresh user, posted straight to the comment service. */
	static void seedComments(String streamId, int count) throws Exception {
		FragmentHomeTest.register();
		for (int i = 0; i < count; i++) {
			GSObject params = new GSObject();
			params.put("categoryID", "xfactor");
			params.put("streamID", streamId);
			params.put("commentText", "Comment " + i);
			// With no response listener nothing here waits for the posts; the tests poll the list
			// for the expected count instead.
			GSAPI.getInstance().sendRequest("comments.postComment", params, null, null);
		}
	}

	/** The list of the page at this index (the current one for -1): the entry's header, then its comments. */
	ListView list(int page) {
		// -1 maps to the pager's current item; a page with no live fragment or view gives null,
		// which keeps waitFor polling.
		Fragment fragment = activity.pagerAdapter.getRegisteredFragment(page < 0 ? activity.vp.getCurrentItem() : page);
		return fragment == null || fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.lv);
	}

	View header(int page) {
		// Builds a new header view at position 0 from the list's adapter.
		return list(page).getAdapter().getView(0, null, list(page));
	}

	String text(int page, int id) {
		return ((TextView) header(page).findViewById(id)).getText().toString();
	}

	View comment(int index) {
		// index + 1 skips the header at position 0.
		return list(-1).getAdapter().getView(index + 1, null, list(-1));
	}

	String likes() {
		// The like count of the first comment, read from a newly built row.
		return ((TextView) comment(0).findViewById(R.id.tvLikes)).getText().toString();
	}
}

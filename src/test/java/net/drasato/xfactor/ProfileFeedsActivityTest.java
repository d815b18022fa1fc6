/*
 * Covers the Stars tab's profiles: a judge's news list, the profile details with comments and
 * sharing, a team's contestants and news, and how the data provider starts over when a different
 * profile or team is requested. Tests build Home on a Stars tab with stars(), then use open() to
 * click a cell of the first profile row and capture the intent it starts. That intent is fed to
 * the next activity. Lists are polled until their footer says there are no more articles, so
 * counts are taken after the last page has arrived.
 */
package net.drasato.xfactor;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.objects.AppArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFeedsActivityTest {

	@Test
	public void judgeNewsListShowsHerTaggedNewsAndOpensAnEntry() throws Exception {
		// The right cell of the Judges tab's first row is the judge whose tagged news is expected
		// below.
		ProfileFeedsActivity activity = Robolectric.buildActivity(ProfileFeedsActivity.class, open(stars(R.id.tvJudges), R.id.rlProfileRight)).setup().get();
		assertEquals("News about Elissa - Judge", activity.tvArticles.getText().toString());
		ListView lv = (ListView) activity.findViewById(R.id.lvFeeds);
		waitFor(() -> "No more articles".equals(activity.tvFooterMessage.getText().toString()));
		// The adapter holds two rows besides the articles, hence the minus 2, and one of them
		// comes before position 1, where the first article sits. A count of 3 means one tagged
		// article.
		assertEquals(1, lv.getAdapter().getCount() - 2);
		// feedItem is the view inside the row that carries the click listener opening the entry.
		View item = lv.getAdapter().getView(1, null, lv).findViewById(R.id.feedItem);
		assertTrue(((TextView) item.findViewById(R.id.tvTitle)).getText().toString().endsWith("Elissa picks her team"));

		item.performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The fromProfile extra defaults to false here, so the assert passes only if the list set
		// it to true.
		assertTrue(details.getBooleanExtra("fromProfile", false));
	}

	@Test
	public void profileDetailsShowBioAskForLoginToCommentAndShare() throws Exception {
		ProfileFeedsActivity feeds = Robolectric.buildActivity(ProfileFeedsActivity.class, open(stars(R.id.tvJudges), R.id.rlProfileRight)).setup().get();
		// Clicking the bio starts the details screen, and the started intent carries the profile
		// into the activity built next.
		feeds.tvBio.performClick();
		Intent intent = shadowOf(feeds).getNextStartedActivity();
		ProfileDetailsActivity activity = Robolectric.buildActivity(ProfileDetailsActivity.class, intent).setup().get();
		assertEquals("Elissa - Judge", activity.tvName.getText().toString());
		assertEquals("Singer and coach of Team Elissa.", activity.tvBody.getText().toString());
		// Comments load after setup(), so the empty-list text is polled instead of being read at
		// once.
		waitFor(() -> "Be the first to comment".equals(activity.tvNoContent.getText().toString()));

		// Commenting needs a logged-in user
		activity.tvAddComment.performClick();
		// With no user logged in, the click starts another screen; that intent is only awaited,
		// and the check falls on the toast.
		waitFor(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

		// The share control lives in the list header, and the dialog it opens must be prefilled
		// with the profile's name.
		activity.listHeader.findViewById(R.id.llTwitterShare).performClick();
		EditText etPost = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPost);
		assertEquals("Elissa - Judge", etPost.getText().toString());
	}

	@Test
	public void aLikeLoaderClosesWhenTheProfileComesBack() throws Exception {
		// another judge than the one whose profile has no comments above
		ProfileFeedsActivity feeds = Robolectric.buildActivity(ProfileFeedsActivity.class, open(stars(R.id.tvJudges), R.id.rlProfileLeft)).setup().get();
		// The left cell is used because the right-hand judge's profile is expected to have no
		// comments in the test above.
		feeds.tvBio.performClick();
		Intent intent = shadowOf(feeds).getNextStartedActivity();
		// Seeds one comment for this profile's id through the helper of FeedDetailsActivityTest,
		// so the list reaches 2: that comment plus one extra row.
		FeedDetailsActivityTest.seedComments(((AppArticle) intent.getParcelableExtra("profile")).getId(), 1);
		ActivityController<ProfileDetailsActivity> details = Robolectric.buildActivity(ProfileDetailsActivity.class, intent).setup();
		ListView lv = details.get().lv;
		// Polled because the comments arrive after setup() has returned.
		waitFor(() -> lv.getAdapter().getCount() == 2);

		// left while the like is on its way, then back
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvLike).performClick();
		// Pausing and resuming while the like request is still pending stands for leaving and
		// coming back. Idling the looper then delivers what the activity posted before the dialog
		// is checked.
		details.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a guest again, as the profile test above expects
		UserSessionManager.getInstance().logoutUser();
	}

	@Test
	public void teamShowsItsContestantsAndOnlyItsOwnNews() throws Exception {
		// Home is kept in a variable because open() is called on it again for the second team.
		HomeActivity home = stars(R.id.tvContestants);
		ContestantsActivity elissa = Robolectric.buildActivity(ContestantsActivity.class, open(home, R.id.rlProfileRight)).setup().get();
		waitFor(() -> "No more articles".equals(elissa.tvFooterMessage.getText().toString()));
		ListView lv = (ListView) elissa.findViewById(R.id.lvFeeds);
		// Two team articles are expected, once the two extra rows are subtracted.
		assertEquals(2, lv.getAdapter().getCount() - 2);
		// Contestant rows are added to the layout as data arrives, so the count is polled until it
		// reaches one.
		waitFor(() -> elissa.llContestants.getChildCount() == 1);
		View row = elissa.llContestants.getChildAt(0);
		assertEquals("Rami Nasser", ((TextView) row.findViewById(R.id.tvProfileRight)).getText().toString());
		// The row's left cell opens the contestant's own feeds screen.
		row.findViewById(R.id.rlProfileLeft).performClick();
		Intent intent = shadowOf(elissa).getNextStartedActivity();
		assertEquals(ProfileFeedsActivity.class.getName(), intent.getComponent().getClassName());
		// Finishing the first team before building the second stands for going back to Stars; the
		// Home rows stay usable for open().
		elissa.finish();

		// Back on Stars, a second team shows its own news alone
		ContestantsActivity donia = Robolectric.buildActivity(ContestantsActivity.class, open(home, R.id.rlProfileLeft)).setup().get();
		waitFor(() -> "No more articles".equals(donia.tvFooterMessage.getText().toString()));
		ListView lvDonia = (ListView) donia.findViewById(R.id.lvFeeds);
		// One article this time: the first team's two must not carry over into the second team's
		// list.
		assertEquals(1, lvDonia.getAdapter().getCount() - 2);
		View item = lvDonia.getAdapter().getView(1, null, lvDonia);
		assertTrue(((TextView) item.findViewById(R.id.tvTitle)).getText().toString().endsWith("Team Donia rehearsals"));

		// Its photo entry opens that entry's gallery, not the one of the Home entry in the same place
		item.findViewById(R.id.feedItem).performClick();
		FeedDetailsActivity details = Robolectric.buildActivity(FeedDetailsActivity.class, shadowOf(donia).getNextStartedActivity()).setup().get();
		// The page fragment and its view exist only once the pager has attached them, so the
		// lambda returns null until the list is there, and waitFor then returns that list.
		ListView page = waitFor(() -> {
			Fragment fragment = details.pagerAdapter.getRegisteredFragment(0);
			return fragment == null || fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.lv);
		});
		// The first entry on the page is taken, and its photo cell starts the viewer.
		page.getAdapter().getView(0, null, page).findViewById(R.id.rlPhoto).performClick();
		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		// Two photos are expected in the gallery of this team's entry.
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.vpPhotos)).getAdapter().getCount());
	}

	@Test
	public void anotherProfilesRequestStartsFromItsOwnFirstPage() throws Exception {
		HomeActivity home = stars(R.id.tvJudges);
		ProfileFeedsActivity elissa = Robolectric.buildActivity(ProfileFeedsActivity.class, open(home, R.id.rlProfileRight)).setup().get();
		waitFor(() -> "No more articles".equals(elissa.tvFooterMessage.getText().toString()));

		// The other judge is requested directly while the provider still holds the first judge's
		// complete list. A count of 1 and that judge's own title show the earlier list was not
		// kept.
		DataProvider.getInstance().requestProfileFeeds((AppArticle) open(home, R.id.rlProfileLeft).getParcelableExtra("profile"));
		assertEquals(1, DataProvider.getInstance().getCurrentProfileFeedsCount());
		assertEquals("Donia's advice to her team", DataProvider.getInstance().getCurrentProfileFeed(0).getTitle());
	}

	@Test
	public void anotherTeamsRequestStartsFromItsOwnFirstPage() throws Exception {
		HomeActivity home = stars(R.id.tvContestants);
		ContestantsActivity elissa = Robolectric.buildActivity(ContestantsActivity.class, open(home, R.id.rlProfileRight)).setup().get();
		waitFor(() -> "No more articles".equals(elissa.tvFooterMessage.getText().toString()));

		// Same check for teams: the first team's two articles must be gone, leaving one article of
		// the second team.
		DataProvider.getInstance().requestTeamFeeds((AppArticle) open(home, R.id.rlProfileLeft).getParcelableExtra("profile"));
		assertEquals(1, DataProvider.getInstance().getCurrentTeamFeedsCount());
		assertEquals("Team Donia rehearsals", DataProvider.getInstance().getCurrentTeamFeed(0).getTitle());
	}

	/** Home on a Stars tab, once the judges are in. */
	private static HomeActivity stars(int tab) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.llStars).performClick();
		ListView lv = (ListView) home.findViewById(R.id.lvProfiles);
		// The Stars tab is ready once its profile list holds three rows.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		home.findViewById(tab).performClick();
		// The tab click is settled on the main looper before the caller reads the rows.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The profile that a cell of the tab's first row hands on. */
	private static Intent open(HomeActivity home, int cell) {
		ListView lv = (ListView) home.findViewById(R.id.lvProfiles);
		// getView builds a fresh row rather than the one on screen, so the click reaches whatever
		// listener the adapter attaches while binding.
		lv.getAdapter().getView(0, null, lv).findViewById(cell).performClick();
		// This returns null if the click started nothing.
		return shadowOf(home).getNextStartedActivity();
	}
}

package net.drasato.xfactor.fragments;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.UUID;

import net.drasato.xfactor.HomeActivity;
import net.drasato.xfactor.LoginActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.UserProfileActivity;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.Configuration.FEED_ENTRY_TYPE;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The Home section as HomeActivity shows it: its action bar, the news feed and the type filter. */
// The failed feed runs first, while no earlier screen's feed request is still running
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

	ActivityController<HomeActivity> home;

	@After
	public void tearDown() {
		// a closed Home no longer hears the feed (HomeActivity.unregisterEventsListeners)
		home.pause().stop().destroy();
	}

	@Before
	public void setUp() {
		// as on a phone, where the list keeps no selected row
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void actionBarOpensLoginThenTheUsersProfile() throws Exception {
		HomeActivity activity = (home = Robolectric.buildActivity(HomeActivity.class).setup()).get();
		// its feed is in before the next method's Home asks for the same first page
		waitFor(() -> rows((ListView) activity.findViewById(R.id.lvFeeds)) == 20);
		UserSessionManager.getInstance().logoutUser();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.ivLogin).performClick();
		assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// Logged in: the bar shows the user's photo, which opens the profile; its OK leads to Competition
		register();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPhoto).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ivLogin).getVisibility());
		activity.findViewById(R.id.ivPhoto).performClick();
		Intent profile = shadow.getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		shadow.receiveResult(profile, Activity.RESULT_OK, null);
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem());
	}

	@Test
	public void aFailedFeedIsRetriedOnATapThenPagesToItsEnd() throws Exception {
		AppTestSupport.stopServer();
		HomeActivity activity = (home = Robolectric.buildActivity(HomeActivity.class).setup()).get();
		final ListView lvFeeds = (ListView) activity.findViewById(R.id.lvFeeds);
		final TextView tvMessage = (TextView) footer(lvFeeds).findViewById(R.id.tvMessage);
		waitFor(() -> tvMessage.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.message_failed_load_articles), tvMessage.getText().toString());

		// Back on line, a tap on the message loads the first page: banners at rows 2, 12, ..., a spinner below
		StubServer.start();
		tvMessage.performClick();
		waitFor(() -> rows(lvFeeds) == 20);
		assertEquals(FEED_ENTRY_TYPE.getArabicText(FEED_ENTRY_TYPE.ARTICLE) + ": Elissa picks her team", title(lvFeeds, 0));
		assertEquals(View.GONE, row(lvFeeds, 1).findViewById(R.id.bannerAd).getVisibility());
		assertEquals(View.VISIBLE, row(lvFeeds, 2).findViewById(R.id.bannerAd).getVisibility());
		assertEquals(View.VISIBLE, footer(lvFeeds).findViewById(R.id.pbLoading).getVisibility());

		// Scrolling to the end loads the last page, and the footer says there is no more
		lvFeeds.setSelection(20);
		waitFor(() -> rows(lvFeeds) == 21);
		assertEquals(View.VISIBLE, tvMessage.getVisibility());
		assertEquals(activity.getString(R.string.message_no_more_articles), tvMessage.getText().toString());
	}

	@Test
	public void filterShowsOneTypeAndATapOnItAgainClearsIt() throws Exception {
		HomeActivity activity = (home = Robolectric.buildActivity(HomeActivity.class).setup()).get();
		final ListView lvFeeds = (ListView) activity.findViewById(R.id.lvFeeds);
		ImageView ivFilter = (ImageView) activity.findViewById(R.id.ivFilter);
		waitFor(() -> rows(lvFeeds) == 20);

		// videos only (the poll entries come with any one type); the opener shows the video icon
		ivFilter.performClick();
		activity.findViewById(R.id.ivVideos).performClick();
		waitFor(() -> rows(lvFeeds) == 4);
		assertEquals(FEED_ENTRY_TYPE.getArabicText(FEED_ENTRY_TYPE.VIDEO) + ": Rami Nasser sings for a place", title(lvFeeds, 0));
		assertEquals(R.drawable.icon_filter_videos, shadowOf(ivFilter.getDrawable()).getCreatedFromResId());

		ivFilter.performClick();
		activity.findViewById(R.id.ivVideos).performClick();
		waitFor(() -> rows(lvFeeds) == 20);
		assertEquals(R.drawable.icon_filter_opener, shadowOf(ivFilter.getDrawable()).getCreatedFromResId());
	}

	public static void register() throws Exception {
		AppTestSupport.register(UUID.randomUUID() + "@example.com");
	}

	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - 1;
	}

	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	static View footer(ListView lv) {
		return row(lv, rows(lv));
	}

	static String title(ListView lv, int position) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tvTitle)).getText().toString();
	}
}

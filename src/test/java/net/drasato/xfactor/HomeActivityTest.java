/*
 * Drives the home screen under Robolectric. Tab clicks and pager swipes must move the pager and
 * the tab icons together. Back must return to the first page instead of closing. A recreated
 * screen must fill its feed list again, and a destroyed screen must leave the data provider's
 * listener list. Each test builds its own activity with setup(), so the create, start and resume
 * callbacks have run before any view is touched.
 */
package net.drasato.xfactor;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;

import net.drasato.xfactor.data.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void tabBarAndSwipeSwitchSectionsAndBackReturnsHome() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
		View ivAddTweet = activity.findViewById(R.id.ivAddTweet);
		assertEquals(0, vp.getCurrentItem());

		// Tab bar: Social shows the add-tweet button, Stars hides it again; each switch is one screen view
		ShadowLog.clear();
		// Page indexes checked here: Social is page 3, Stars is page 1 and the chat tab follows
		// page 4, while the home page is 0.
		activity.findViewById(R.id.llSocial).performClick();
		assertEquals(3, vp.getCurrentItem());
		// The count runs against the log cleared just above, so entries written while the activity
		// was built are not counted.
		assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
		assertEquals(View.VISIBLE, ivAddTweet.getVisibility());
		activity.findViewById(R.id.llStars).performClick();
		assertEquals(1, vp.getCurrentItem());
		assertEquals(View.GONE, ivAddTweet.getVisibility());

		// Swipe: the tab bar follows the pager
		vp.setCurrentItem(4);
		ImageView ivChat = (ImageView) activity.findViewById(R.id.ivChat);
		// getCreatedFromResId names the resource the icon was built from, so this checks for the
		// selected variant rather than just any image.
		assertEquals(R.drawable.tb_icon_chat_selected, shadowOf(ivChat.getDrawable()).getCreatedFromResId());

		// Back returns to Home and keeps the activity
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(0, vp.getCurrentItem());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aRecreatedHomeShowsTheFeedInItsPages() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// The list fills after setup() has returned, so it is polled until it holds more than 20
		// items.
		waitFor(() -> ((ListView) home.get().findViewById(R.id.lvFeeds)).getAdapter().getCount() > 20);
		// as on a rotation: the new screen's feed reaches the pages it shows
		home.recreate();
		waitFor(() -> ((ListView) home.get().findViewById(R.id.lvFeeds)).getAdapter().getCount() > 20);
	}

	@Test
	public void closedHomeStopsListeningToTheFeed() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// The controller is walked through pause, stop and destroy in order, and the check passes
		// if any of these callbacks removed the listener.
		home.pause().stop().destroy();
		// arrayListeners is private, so it is read by reflection; if the field is renamed,
		// getDeclaredField throws NoSuchFieldException.
		Field listeners = DataProvider.class.getDeclaredField("arrayListeners");
		listeners.setAccessible(true);
		assertFalse(((List<?>) listeners.get(DataProvider.getInstance())).contains(home.get()));
	}
}

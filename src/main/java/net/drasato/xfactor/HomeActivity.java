/*
 * Runs the app's main screen: a five-page ViewPager of fragments, a tab bar and a custom action
 * bar, all kept in step through switchSection. onCreate builds the views, the fragments and the
 * pager, then registers the activity with the UserSessionManager and DataProvider singletons,
 * whose callbacks it hands on to the matching fragment fields. Tab taps, pager swipes, the back
 * key, push intents and results from child activities all lead into switchSection, which moves the
 * pager and then updates the tab, the add-tweet button, the analytics screen view and a load in an
 * off-screen WebView. The fragment fields are shared by the adapter and every callback, so they
 * must exist before the pager is set up.
 */
package net.drasato.xfactor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.base.BaseFragment;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.Configuration.FRAGMENT;
import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.CompetitionUtils;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.fragments.FragmentChat;
import net.drasato.xfactor.fragments.FragmentCompetition;
import net.drasato.xfactor.fragments.FragmentHome;
import net.drasato.xfactor.fragments.FragmentSocial;
import net.drasato.xfactor.fragments.FragmentStars;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.listeners.OnDataProviderListener;
import net.drasato.xfactor.listeners.OnHomeFragmentsListener;
import net.drasato.xfactor.listeners.OnTabBarListener;
import net.drasato.xfactor.listeners.OnUserSessionManagerListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.AppActionBar.RIGHT_ACTION;
import net.drasato.xfactor.ui.AppTabBar;

public class HomeActivity extends FragmentActivity implements OnDataProviderListener, OnHomeFragmentsListener, OnUserSessionManagerListener
{
	AppActionBar 		actionBar = null;
	AppTabBar 			tabBar = null;
	ViewPager 			vp = null;
	/**
	 * Created when the activity is constructed, so it posts to the main looper; it is shared
	 * through Configuration.setAppHandler.
	 */
	Handler 			handler = new Handler();

	HomeFragmentsPager	adapterPager = null;
	/**
	 * Must match the page indices 0 to 4 used in getItem, onPageSelected and loadSection.
	 */
	final int 			FRAGMENTS_COUNT = 5;

	/**
	 * Starts as COMPETITION, not HOME, so the first switchSection(HOME) from onCreate differs from
	 * it and makes a full switch (tab, tracking, WebView load) instead of only refreshing content.
	 */
	Configuration.FRAGMENT currentFragment = Configuration.FRAGMENT.COMPETITION;

	/**
	 * Each fragment is built once in createFragments; the adapter returns these same instances and
	 * the data callbacks call into them directly.
	 */
	BaseFragment fragmentHome = null;
	BaseFragment fragmentStars = null;
	BaseFragment fragmentSocial = null;
	BaseFragment fragmentChat = null;
	BaseFragment fragmentCompetition = null;

	/**
	 * Never added to the layout; it exists only to run the loads made by runNParioScript and is
	 * destroyed in onDestroy.
	 */
	WebView wvNPario = null;
	
	private Tracker mGaTracker;
	
	/**
	 * onActivityResult checks only REQUEST_USER_PROFILE, while result code 30 is acted on whatever
	 * the request was.
	 */
	public static final int REQUEST_FEED_DETAILS = 6;

	public static final int REQUEST_USER_PROFILE = 8;
	public static final int REQUEST_LOGIN = 9;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The pager's fragments are created anew below, so the fragment manager restores none of
		// the old ones.
		super.onCreate(null);

		// The layout must be set before initialize, which looks up the pager, tab bar and action
		// bar in it.
		setContentView(R.layout.activity_home);

		initialize();
		setupActionBar();
		// createFragments must precede setupFragmentsPager, because the adapter hands out these
		// fields and would return null pages otherwise.
		createFragments();
		setupFragmentsPager();

		// The DataProvider singleton outlives the activity, so its cached content and feeds are
		// cleared before any fragment asks for data.
		DataProvider.getInstance().clearLocalContent();
		DataProvider.getInstance().clearProfileFeeds();
		DataProvider.getInstance().clearTeamFeeds();

		// Question will be displayed each app launch
		CompetitionUtils.isQuestionChecked = false;
		CompetitionUtils.isQuestionAnswered = false;

		// Registered only after the fragments exist, since every callback forwards to a fragment
		// field.
		registerEventsListeners();

		Boolean bOpenChat = false;

		// If reading the extra throws, bOpenChat stays false and the screen opens on Home.
		try { bOpenChat = getIntent().getBooleanExtra("push", false); } catch (Exception ex) {}

		switchSection(bOpenChat == true ? Configuration.FRAGMENT.CHAT : Configuration.FRAGMENT.HOME);
	}


	/**
	 * One catch covers every step, so a failure at any step skips all the later ones, including
	 * the tab listener and the WebView setup.
	 */
	void initialize()
	{
		try
		{
			Configuration.setAppContext(getApplicationContext());
			Configuration.setAppHandler(handler);

	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        // Stored in pixels for the current orientation; onResume saves them again.
	        Configuration.saveScreenWidth(metrics.widthPixels);
	        Configuration.saveScreenHeight(metrics.heightPixels);
	        
	        vp = (ViewPager)findViewById(R.id.vp);
	        tabBar = (AppTabBar)findViewById(R.id.tabBar);
	        actionBar = (AppActionBar)findViewById(R.id.actionBar);
	        
	        tabBar.setupListener(new OnTabBarListener()
			{
				@Override
				public void onTabSelected(Configuration.FRAGMENT item)
				{
					switchSection(item);
				}
			});
	        
	        mGaTracker = EasyTracker.getInstance(this);

	        // Cookies are accepted and synced so that the off-screen WebView keeps them between
	        // the loads it makes.
	        CookieSyncManager.getInstance().startSync();
	        CookieManager.getInstance().setAcceptCookie(true);
	        
	        // Built with the application context rather than the activity, and given JavaScript
	        // and wide-viewport settings before any URL is loaded.
	        wvNPario = new WebView(getApplicationContext()); 
	        wvNPario.getSettings().setJavaScriptEnabled(true);
	        wvNPario.getSettings().setSaveFormData(true);
	        wvNPario.getSettings().setUseWideViewPort(true);
	        wvNPario.getSettings().setLoadWithOverviewMode(true);
		}
		catch (Exception ex) {}
	}


	/**
	 * Paired with unregisterEventsListeners, which onDestroy calls.
	 */
	void registerEventsListeners()
	{
		UserSessionManager.getInstance().registerEventListener(this);
		DataProvider.getInstance().registerEventListener(this);
	}


	void unregisterEventsListeners()
	{
		UserSessionManager.getInstance().unregisterEventListener(this);
		DataProvider.getInstance().unregisterEventListener(this);
	}


	/**
	 * The back arrow is hidden because this is the root screen, so onBackSelected does nothing.
	 */
	void setupActionBar()
	{
		try
		{
			actionBar.changeBackVisibility(false);
			updateActionBar();

			actionBar.setListener(new OnActionBarListener()
			{
				@Override
				public void onBackSelected() {}
				
				@Override
				public void onActionSelected(RIGHT_ACTION action)
				{
					if (action == RIGHT_ACTION.PHOTO)
						openUserProfile();
					else if (action == RIGHT_ACTION.LOGIN)
						openLoginPage();
				}
				
				// The tap is forwarded only while Social is the current section; the cast requires
				// fragmentSocial to be a FragmentSocial.
				@Override
				public void onAddTweetSelected()
				{
					try
					{
						if (currentFragment == FRAGMENT.SOCIAL)
							((FragmentSocial)fragmentSocial).onAddTweetSelected();
					}
					catch (Exception ex) {}
				}
			});
		}
		catch (Exception ex) {}
	}


	/**
	 * Shows the photo action when a Gigya user is logged in and the login action otherwise;
	 * onGigyaUserStateChanged calls it again after a login change.
	 */
	void updateActionBar()
	{
		try
		{
			if (UserSessionManager.getInstance().isGigyaUserLoggedIn())
			{
				actionBar.setRightAction(RIGHT_ACTION.PHOTO);
			}
			else
			{
				actionBar.setRightAction(RIGHT_ACTION.LOGIN);
			}
		}
		catch (Exception ex) {}
	}


	/**
	 * A RESULT_OK from the profile screen sends the user to Competition in onActivityResult.
	 */
	void openUserProfile()
	{
		try
		{
			Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);

			startActivityForResult(intent, REQUEST_USER_PROFILE);
		}
		catch (Exception ex) {}
	}


	@Override
	public void openLoginPage()
	{
		try
		{
			Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);

			startActivityForResult(intent, REQUEST_LOGIN);
		}
		catch (Exception ex) {}
	}


	/**
	 * Each time the activity returns, the shared Configuration values point again at this
	 * activity's handler and current screen size.
	 */
	@Override
	protected void onResume()
	{
		try
		{
			Configuration.setAppContext(getApplicationContext());
			Configuration.setAppHandler(handler);

	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);

	        Configuration.saveScreenWidth(metrics.widthPixels);
	        Configuration.saveScreenHeight(metrics.heightPixels);

	        // Profile feeds are cleared on every resume, but only Chat and Competition refresh
	        // their content here; other sections keep what they show.
	        DataProvider.getInstance().clearProfileFeeds();

	        if (currentFragment == FRAGMENT.CHAT)
	        	fragmentChat.updateContent();

	        else if (currentFragment == FRAGMENT.COMPETITION)
	        	fragmentCompetition.updateContent();

	        // Registers the HOME state with PushHandler so later notifications see this screen as
	        // the active one.
	        PushHandler.getInstance().dismissPushNotification(getApplicationContext());
	        PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.HOME);
		}
		catch (Exception ex) {}

		// Called after the try block, so it still runs if any step above throws.
		super.onResume();
	}
	

	@Override
	protected void onDestroy()
	{
		// Stops the singletons from calling back into this destroyed activity.
		unregisterEventsListeners();
		try { wvNPario.destroy(); } catch (Exception ex) {}
		super.onDestroy();
	}


	/**
	 * Acts only when the push extra is true; setIntent is not called, so getIntent still returns
	 * the launching intent.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		try
		{
			Boolean bOpenChat = intent.getBooleanExtra("push", false);

			if (bOpenChat == true)
				switchSection(FRAGMENT.CHAT);
		}
		catch (Exception ex) {}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Back from the user profile with RESULT_OK => return to Competition page
		try
		{
			// Example: returning RESULT_OK from the profile while on Stars moves to Competition;
			// the inner check skips switchSection's refresh path when Competition is already
			// shown.
			if (requestCode == REQUEST_USER_PROFILE && resultCode == Activity.RESULT_OK)
				if (currentFragment != FRAGMENT.COMPETITION)
					switchSection(FRAGMENT.COMPETITION);

			// Result code 30 asks for the chat section
			if (resultCode == 30)
				switchSection(FRAGMENT.CHAT);
		}
		catch (Exception ex) {}

		super.onActivityResult(requestCode, resultCode, data);
	}


	void createFragments()
	{
		try
		{
			fragmentHome = new FragmentHome();
			fragmentStars =  new FragmentStars();
			fragmentSocial = new FragmentSocial();
			fragmentChat = new FragmentChat();
			fragmentCompetition = new FragmentCompetition();
		}
		catch (Exception ex) {}
	}


	/**
	 * An offscreen limit of 3 keeps up to three pages on each side alive: from page 2 all five
	 * stay loaded, while from page 0 page 4 (Chat) may be destroyed.
	 */
	void setupFragmentsPager()
	{
		try
		{
			adapterPager = new HomeFragmentsPager(getSupportFragmentManager());
			vp.setOffscreenPageLimit(3);
			vp.setAdapter(adapterPager);
			vp.setOnPageChangeListener(new OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					// Page indices map as 0 Home, 1 Stars, 2 Competition, 3 Social, 4 Chat; the
					// page's content is refreshed before switchSection updates the rest of the
					// screen.
					switch (position)
					{
						case 0:
							fragmentHome.updateContent();
							switchSection(FRAGMENT.HOME);
							break;
						case 1:
							fragmentStars.updateContent();
							switchSection(FRAGMENT.STARS);
							break;
						case 2:
							fragmentCompetition.updateContent();
							switchSection(FRAGMENT.COMPETITION);
							break;
						case 3:
							fragmentSocial.updateContent();
							switchSection(FRAGMENT.SOCIAL);
							break;
						case 4:
							fragmentChat.updateContent();
							switchSection(FRAGMENT.CHAT);
							break;
						default:
							break;
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		}
		catch (Exception ex) {}
	}


	/**
	 * Choosing the section already current only refreshes that fragment; any other section changes
	 * the page, tab and state.
	 */
	void switchSection(FRAGMENT section)
	{
		if (section == currentFragment)
		{
			switch (currentFragment)
			{
				case HOME:
					fragmentHome.updateContent();
					break;
				case STARS:
					fragmentStars.updateContent();
					break;
				case SOCIAL:
					fragmentSocial.updateContent();
					break;
				case CHAT:
					fragmentChat.updateContent();
					break;
				case COMPETITION:
					fragmentCompetition.updateContent();
					break;
				default:
					break;
			}
		}
		else
		{
			// This moves the pager first. When the page index changes, onPageSelected fires and
			// calls switchSection again with the same section, while currentFragment still holds
			// the old one. That call makes the whole switch, so this one stops here.
			loadSection(section);
			// When the pager was already on the target page, as on the first call from onCreate
			// with the pager at 0 and section HOME, no page event fires and this call makes the
			// switch itself.
			if (section == currentFragment)
				return;
			
			// Must be set before the calls below, since each of them reads currentFragment.
			currentFragment = section;

			tabBar.setItemSelected(currentFragment);
			
			updateAddTweetVisibility();
			sendTrackingView();
			runNPario();
		}
	}


	void updateAddTweetVisibility()
	{
		try
		{
			actionBar.changeAddTweetVisibility(currentFragment == FRAGMENT.SOCIAL);
		}
		catch (Exception ex) {}
	}


	/**
	 * Competition sits at page 2 between Stars and Social, even though it comes last in this
	 * switch.
	 */
	void loadSection(FRAGMENT section)
	{
		try
		{
			switch (section)
			{
				case HOME:
					vp.setCurrentItem(0);
					break;
				case STARS:
					vp.setCurrentItem(1);
					break;
				case SOCIAL:
					vp.setCurrentItem(3);
					break;
				case CHAT:
					vp.setCurrentItem(4);
					break;
				case COMPETITION:
					vp.setCurrentItem(2);
					break;
				default:
					break;
			}
		}
		catch (Exception ex) {}
	}


	/**
	 * Back is consumed only when onBackAction returns true; otherwise the default key handling
	 * runs, which can finish the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bReturnValue = false;
		
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				bReturnValue = onBackAction();
				break;
			default:
				break;
		}
		
		return bReturnValue || super.onKeyDown(keyCode, event);
	}


	/**
	 * From any page other than 0 (e.g. Chat at 4) back goes to Home and is consumed; on Home it is
	 * consumed only if the home fragment closed an open filter.
	 */
	boolean onBackAction()
	{
		try
		{
			if (vp.getCurrentItem() != 0)
			{
				switchSection(FRAGMENT.HOME);
				return true;
			}
			
			if (currentFragment == FRAGMENT.HOME)
				return ((FragmentHome)fragmentHome).closeFilterIfOpened();
		}
		catch (Exception ex) {}
		
		return false;
	}


	/**
	 * Home feed results go to fragmentHome whatever section is current; team feed results below
	 * are ignored.
	 */
	@Override
	public void onHomeFeedsReceived(Configuration.FEED_SECTION requestedSection, Configuration.FEED_ENTRY_TYPE requestedEntryType, boolean pagesLeft, ArrayList<AppArticle> arrayContent)
	{
		try
		{
			fragmentHome.onFeedReceived(requestedSection, requestedEntryType, pagesLeft, arrayContent);
		}
		catch (Exception ex) {}
	}

	@Override
	public void onHomeFeedsResultEmpty(Configuration.FEED_SECTION requestedSection, Configuration.FEED_ENTRY_TYPE requestedEntryType)
	{
		try
		{
			fragmentHome.onFeedResultEmpty(requestedSection, requestedEntryType);
		}
		catch (Exception ex) {}
	}


	@Override
	public void onHomeFeedsRequestFailed(Configuration.FEED_SECTION requestedSection,	Configuration.FEED_ENTRY_TYPE requestedEntryType)
	{
		try
		{
			fragmentHome.onFeedRequestFailed(requestedSection, requestedEntryType);
		}
		catch (Exception ex) {}
	}


	@Override
	public void onTeamFeedsReceived(String requestedTeamId, boolean pagesLeft, ArrayList<AppArticle> arrayContent) {}


	@Override
	public void onTeamFeedsResultEmpty(String requestedString) {}


	@Override
	public void onTeamFeedsRequestFailed(String requestedString) {}


	/**
	 * Only the list position is sent, as the extra named position.
	 */
	@Override
	public void onFeedSelected(int position)
	{
		try
		{
			Intent intent = new Intent(getApplicationContext(), FeedDetailsActivity.class);
			intent.putExtra("position", position);

			startActivityForResult(intent, REQUEST_FEED_DETAILS);
		}
		catch (Exception ex) {}
	}


	/**
	 * The map of profiles reaches the stars fragment only while Stars is current, whereas the
	 * single-section result below is always forwarded.
	 */
	@Override
	public void onProfilesReceived(HashMap<Configuration.FEED_SECTION, ArrayList<AppArticle>> mapProfiles)
	{
		try
		{
			if (currentFragment == FRAGMENT.STARS)
				fragmentStars.onProfilesReceived(mapProfiles);
		}
		catch (Exception ex) {}
	}


	@Override
	public void onProfilesReceived(Configuration.FEED_SECTION requestedSection, ArrayList<AppArticle> arrayProfiles)
	{
		try
		{
			fragmentStars.onProfilesReceived(requestedSection, arrayProfiles);
		}
		catch (Exception ex) {}
	}


	@Override
	public void onProfileFeedsReceived(String requestedProfileId, boolean pagesLeft, ArrayList<AppArticle> arrayContent) {}


	@Override
	public void onProfileFeedsResultEmpty(String requestedProfileId) {}


	@Override
	public void onProfileFeedsRequestFailed(String requestedProfileId) {}


	/**
	 * The competition fragment is told first; if it throws, the action bar is not updated, since
	 * both share one try.
	 */
	@Override
	public void onGigyaUserStateChanged(boolean isLoggedIn,	GigyaUser gigyaUser) 
	{
		try
		{
			fragmentCompetition.onGigyaUserStateChanged(isLoggedIn, gigyaUser);
			updateActionBar();
		}
		catch (Exception ex) {}
	}


	@Override
	public void onCompetitionUserStateChanged(boolean isLoggedIn)
	{
		try
		{
			fragmentCompetition.onCompetitionUserStateChanged(isLoggedIn);
		}
		catch (Exception ex) {}
	}


	@Override
	public void onCompetitionUserUpdated(boolean isSucceed,	CompetitionUser user)
	{
		try
		{
			fragmentCompetition.onCompetitionUserUpdated(isSucceed, user);
		}
		catch (Exception ex) {}
	}


	@Override
	public void onCompetitionUserHasNoPreviousRecord()
	{
		try
		{
			fragmentCompetition.onCompetitionUserHasNoPreviousRecord();
		}
		catch (Exception ex) {}
	}


	/**
	 * Competition returns without loading anything; an unmatched section leaves the string empty,
	 * which runNParioScript skips.
	 */
	void runNPario()
	{
		try
		{
			String sNPario = "";
			
			switch (currentFragment)
			{
				case HOME:
					sNPario = getString(R.string.npario_home);
					break;
	
				case STARS:
					sNPario = getString(R.string.npario_stars);
					break;
	
				case SOCIAL:
					sNPario = getString(R.string.npario_social);
					break;
	
				case CHAT:
					sNPario = getString(R.string.npario_chat_list);
					break;
	
				case COMPETITION:
					return;
	
				default:
					break;
			}
			
			runNParioScript(sNPario);
		}
		catch (Exception ex) {}
	}


	/**
	 * Loads the given string as a URL in the off-screen WebView; empty strings load nothing.
	 */
	public void runNParioScript(String sNPario)
	{
		try
		{
			if (!sNPario.isEmpty())
				wvNPario.loadUrl(sNPario);
		}
		catch (Exception ex) {}
	}
	
	
	/**
	 * Competition sends no screen view from here; an empty name is skipped by
	 * sendTrackingViewScreenName.
	 */
	void sendTrackingView()
	{
		try
		{
			String screenName = "";

			switch (currentFragment)
			{
				case HOME:
					screenName = getString(R.string.analytics_screen_name_home);
					break;

				case STARS:
					screenName = getString(R.string.analytics_screen_name_stars);
					break;

				case SOCIAL:
					screenName = getString(R.string.analytics_screen_name_social);
					break;

				case CHAT:
					screenName = getString(R.string.analytics_screen_name_chat_list);
					break;

				case COMPETITION:
					return;

				default:
					break;
			}

			sendTrackingViewScreenName(screenName);
		}
		catch (Exception ex) {}
	}


	public void sendTrackingViewScreenName(String screenName)
	{
		try
		{
			if (!screenName.isEmpty())
			{
				// Because the screen name is set on the tracker, it also applies to later hits
				// until it is set again.
				mGaTracker.set(Fields.SCREEN_NAME, screenName);
				mGaTracker.send(MapBuilder.createAppView().build());
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * An inner class so getItem can return the activity's fragment fields; getItem is asked for a
	 * page only when the manager holds no fragment for it, and none are restored because onCreate
	 * passed null to super. Positions outside 0 to 4 give null.
	 */
	class HomeFragmentsPager extends FragmentPagerAdapter
	{
		public HomeFragmentsPager(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			BaseFragment fragment = null;

			switch (position)
			{
				case 0:
					fragment = fragmentHome;
					break;
				case 1:
					fragment = fragmentStars;
					break;
				case 2:
					fragment = fragmentCompetition;
					break;
				case 3:
					fragment = fragmentSocial;
					break;
				case 4:
					fragment = fragmentChat;
					break;
				default:
					break;
			}

			return fragment;
		}

		@Override
		public int getCount()
		{
			return FRAGMENTS_COUNT;
		}
	}
}

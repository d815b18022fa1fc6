/*
 * Shows feed articles one per page in a swipeable pager, drawing on one of three lists held by the
 * DataProvider singleton: team, profile or home, chosen by intent extras. While more pages remain,
 * the pager holds the loaded articles plus one trailing loading page. Landing on that page starts
 * a background request, and the provider's callbacks for the active list make updatePager re-read
 * the count on the main thread. Selecting a page makes its fragment fetch comments and the
 * adjacent fragments drop theirs, after a 300 ms delay. Result code 30, from a push intent or from
 * a child activity, is passed back and closes the screen.
 */
package net.drasato.xfactor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.Configuration.FEED_ENTRY_TYPE;
import net.drasato.xfactor.data.Configuration.FEED_SECTION;
import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.data.sharing.ShareProvider;
import net.drasato.xfactor.fragments.FragmentFeedPage;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.listeners.OnDataProviderListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.AppActionBar.RIGHT_ACTION;
import net.drasato.xfactor.ui.SmartFragmentStatePagerAdapter;

public class FeedDetailsActivity extends FragmentActivity
{
	AppActionBar actionBar;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread. It is also handed to Configuration in initialize.
	 */
	Handler handler = new Handler();
	
	ViewPager vp;
	
	MyFragmentPagerAdapter pagerAdapter = null;
	/**
	 * Page to open first, from the "position" extra. setupPager reuses it for the manual selection
	 * of page 0.
	 */
	int currentPosition = 0;
	
	/**
	 * Number of loaded articles in the active list. getCount and the loading-page test both read
	 * it, so it must be refreshed before notifyDataSetChanged.
	 */
	int PAGE_TOTAL = 0;
	/**
	 * When true, an extra page at index PAGE_TOTAL serves as the loading page.
	 */
	boolean isPagesLeft = false;
	
	/**
	 * If both flags are set, teamFeeds takes priority everywhere below. If neither is set, the
	 * home list is shown.
	 */
	boolean profileFeeds = false;
	boolean teamFeeds = false;
	
	@Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_details);
		
		// If reading the extras throws, the field defaults stay in effect: page 0 of the home
		// list.
		try{
		currentPosition = getIntent().getIntExtra("position", 0);
		
		profileFeeds = getIntent().getBooleanExtra("fromProfile", false);
		teamFeeds = getIntent().getBooleanExtra("fromTeam", false);
		}catch(Exception e){};
		
		// Must run before setupPager, which uses the vp that initialize looks up.
		initialize();
		
		setupPager();
		
		ShareProvider.getInstance().updateActivity(this, savedInstanceState);
		
		runNPario();
	}
	
	@Override
	protected void onDestroy()
	{
		try{
		// Removes the listener registered in initialize, so provider events stop reaching a
		// destroyed activity.
		DataProvider.getInstance().unregisterEventListener(providerListener);
		}catch(Exception e){};
		
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		try{
		// A "push" extra on a new intent closes this screen with result 30, the same code
		// onActivityResult forwards.
		boolean chat = intent.getBooleanExtra("push", false);
		if(chat)
		{
			setResult(30);
			finish();
		}
		}catch(Exception e){};
	}
	
	@Override
	protected void onResume()
	{
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.FEED_DETAILS);
		
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try{
		ShareProvider.getInstance().onActivityResult(requestCode, resultCode, data);
		
		// Result 30 from any child activity is handed on to this activity's caller, and this
		// screen closes too.
		if(resultCode == 30)
		{
			setResult(30);
			finish();
		}
		}catch(Exception e){};
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void initialize()
	{
		try{
		Configuration.setAppContext(getApplicationContext());
		Configuration.setAppHandler(handler);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    // Screen size is stored in Configuration for use elsewhere.
	    Configuration.saveScreenWidth(displaymetrics.widthPixels);
	    Configuration.saveScreenHeight(displaymetrics.heightPixels);
	    
		vp = (ViewPager)findViewById(R.id.vp);
		
		actionBar = (AppActionBar)findViewById(R.id.actionBar);
		actionBar.changeBackVisibility(true);
		actionBar.setRightAction(RIGHT_ACTION.NONE);
		actionBar.setListener(new OnActionBarListener(){

			@Override
			public void onBackSelected()
			{
				onBackPressed();
			}

			@Override
			public void onActionSelected(RIGHT_ACTION action)
			{
				
			}

			@Override
			public void onAddTweetSelected()
			{
				
			}
			
		});
		
		// Feed requests run on worker threads started below, so callbacks may arrive off the main
		// thread; updatePager therefore posts its work to handler.
		DataProvider.getInstance().registerEventListener(providerListener);
		}catch(Exception e){};
	}

	void setupPager()
	{
		try{
		if(teamFeeds)
		{
			PAGE_TOTAL = DataProvider.getInstance().getCurrentTeamFeedsCount();
			isPagesLeft = DataProvider.getInstance().isTeamFeedsPagesLeft();
		}else if(profileFeeds){
			PAGE_TOTAL = DataProvider.getInstance().getCurrentProfileFeedsCount();
			isPagesLeft = DataProvider.getInstance().isProfileFeedsPagesLeft();
		}else{
		PAGE_TOTAL = DataProvider.getInstance().getCurrentHomeFeedsCount();
		isPagesLeft = DataProvider.getInstance().isHomeFeedsPagesLeft();
		}
		
		vp.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageSelected(final int position)
			{
				// The loading page sits at index PAGE_TOTAL, so reaching it while pages remain
				// requests more data instead of selecting it. For example, 20 articles with more
				// left give 21 pages, and index 20 triggers the request.
				if(position == PAGE_TOTAL && isPagesLeft)
				{
					if(teamFeeds)
					requestNewTeamFeedsPage();
					else if(profileFeeds)
					requestNewProfileFeedsPage();
					else
					requestNewHomeFeedsPage();
				}else{
					// Other pages are selected 300 ms later, with the fragment looked up by
					// position among those the adapter has registered.
					handler.postDelayed(new Runnable(){

						@Override
						public void run()
						{
							onPagerPageSelected(position);
						}
						
					}, 300);
				}
			}

			@Override public void onPageScrolled(int arg0, float arg1,int arg2) {}
			@Override public void onPageScrollStateChanged(int arg0) {}
			
		});
		
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		vp.setAdapter(pagerAdapter);
		
		vp.setCurrentItem(currentPosition);
		// Setting page 0 on a fresh pager does not fire onPageSelected, so page 0 is selected by
		// hand after the same delay.
		if(currentPosition == 0)
		{
			handler.postDelayed(new Runnable(){

				@Override
				public void run()
				{
					onPagerPageSelected(currentPosition);
				}
				
			}, 300);
		}
		}catch(Exception e){};
	}
	
	void updatePager()
	{
		handler.post(new Runnable(){

			@Override
			public void run()
			{
				try{
				// The old count is also the index of the former loading page.
				int oldCount = PAGE_TOTAL;
				
				if(teamFeeds)
				{
					PAGE_TOTAL = DataProvider.getInstance().getCurrentTeamFeedsCount();
					isPagesLeft = DataProvider.getInstance().isTeamFeedsPagesLeft();
				}else if(profileFeeds){
					PAGE_TOTAL = DataProvider.getInstance().getCurrentProfileFeedsCount();
					isPagesLeft = DataProvider.getInstance().isProfileFeedsPagesLeft();
				}else{
				PAGE_TOTAL = DataProvider.getInstance().getCurrentHomeFeedsCount();
				isPagesLeft = DataProvider.getInstance().isHomeFeedsPagesLeft();
				}
				
				// Called only after the count fields change, because getCount and getItem read
				// them.
				pagerAdapter.notifyDataSetChanged();
				
				// When the count grows, the former loading page is refreshed in place. Only if it is
				// the visible page is it handled as selected: it fetches comments, its neighbours
				// drop theirs.
				if(PAGE_TOTAL > oldCount)
				{
					FragmentFeedPage fragment  = (FragmentFeedPage)pagerAdapter.getRegisteredFragment(oldCount);
					
					if(fragment != null)
					{
						fragment.isLoadingPage = false;
						fragment.updateContent();
						if(vp.getCurrentItem() == oldCount)
						{
							onPagerPageSelected(oldCount);
						}
					}
				}
				}catch(Exception e){};
			}
			
		});
	}

	void onPagerPageSelected(int position)
	{
		try{
		FragmentFeedPage fragment  = (FragmentFeedPage)pagerAdapter.getRegisteredFragment(position);
		// If no fragment is registered at this position, this call throws and the catch exits
		// before the neighbours are touched.
		fragment.fetchComments();
		
		if(position > 0)
		{
			FragmentFeedPage previousFragment  = (FragmentFeedPage)pagerAdapter.getRegisteredFragment(position-1);
			if(previousFragment != null)
			{
				previousFragment.removeComments();
			}
		}
		
		// PAGE_TOTAL - 1 is the last article page, so the loading page after it is never asked to
		// remove comments.
		if(position < (PAGE_TOTAL - 1))
		{
			FragmentFeedPage nextFragment  = (FragmentFeedPage)pagerAdapter.getRegisteredFragment(position+1);
			if(nextFragment != null)
			{
				nextFragment.removeComments();
			}
		}
		}catch(Exception e){};
	}
	
	//home page requests
	void requestNewHomeFeedsPage()
	{
		// The result comes back through providerListener, which then calls updatePager.
		new Thread(new Runnable(){

			@Override
			public void run()
			{
				DataProvider.getInstance().requestNewHomeFeedsPage();
			}
			
		}).start();
	}
	
	//profile page requests
	void requestNewProfileFeedsPage()
	{
		// Same pattern as the home request, for the profile list.
		new Thread(new Runnable(){

			@Override
			public void run()
			{
				DataProvider.getInstance().requestNewProfileFeedsPage();
			}
			
		}).start();
	}
	
	//team page requests
	void requestNewTeamFeedsPage()
	{
		// Same pattern as the home request, for the team list.
		new Thread(new Runnable(){

			@Override
			public void run()
			{
				DataProvider.getInstance().requestNewTeamFeedsPage();
			}
			
		}).start();
	}

	/**
	 * Received, empty and failed events for the active list all call updatePager, so the loading
	 * page is re-evaluated even when a request fails. Events for other lists are ignored, and both
	 * onProfilesReceived overloads do nothing.
	 */
	OnDataProviderListener providerListener = new OnDataProviderListener(){

		@Override
		public void onProfilesReceived(HashMap<FEED_SECTION, ArrayList<AppArticle>> mapProfiles)
		{
			
		}

		@Override
		public void onProfilesReceived(FEED_SECTION requestedSection, ArrayList<AppArticle> arrayProfiles)
		{
			
		}

		@Override
		public void onHomeFeedsResultEmpty(FEED_SECTION requestedSection, FEED_ENTRY_TYPE requestedEntryType)
		{
			// Home events count only when neither flag is set.
			if(!teamFeeds && !profileFeeds)
			{
				updatePager();
			}
		}

		@Override
		public void onHomeFeedsRequestFailed(FEED_SECTION requestedSection, FEED_ENTRY_TYPE requestedEntryType)
		{
			if(!teamFeeds && !profileFeeds)
			{
				updatePager();
			}
		}

		@Override
		public void onHomeFeedsReceived(FEED_SECTION requestedSection, FEED_ENTRY_TYPE requestedEntryType, boolean pagesLeft, ArrayList<AppArticle> arrayContent)
		{
			if(!teamFeeds && !profileFeeds)
			{
				updatePager();
			}
		}

		@Override
		public void onProfileFeedsReceived(String profileId, boolean pagesLeft, ArrayList<AppArticle> arrayContent)
		{
			// The test mirrors setupPager's priority, in which a set teamFeeds overrides
			// profileFeeds.
			if(!teamFeeds && profileFeeds)
			{
				updatePager();
			}
		}

		@Override
		public void onProfileFeedsResultEmpty(String profileId)
		{
			if(!teamFeeds && profileFeeds)
			{
				updatePager();
			}
		}

		@Override
		public void onProfileFeedsRequestFailed(String profileId)
		{
			if(!teamFeeds && profileFeeds)
			{
				updatePager();
			}
		}

		@Override
		public void onTeamFeedsReceived(String teamId, boolean pagesLeft, ArrayList<AppArticle> arrayContent)
		{
			// Team mode wins regardless of profileFeeds, matching setupPager.
			if(teamFeeds)
			{
				updatePager();
			}
		}

		@Override
		public void onTeamFeedsResultEmpty(String teamId)
		{
			if(teamFeeds)
			{
				updatePager();
			}
		}

		@Override
		public void onTeamFeedsRequestFailed(String teamId)
		{
			if(teamFeeds)
			{
				updatePager();
			}
		}
		
	};
	
	/**
	 * Relies on SmartFragmentStatePagerAdapter's getRegisteredFragment to reach live pages by
	 * index; that lookup gives null for pages not currently held.
	 */
	public class MyFragmentPagerAdapter extends SmartFragmentStatePagerAdapter
	{
	    public MyFragmentPagerAdapter(FragmentManager fragmentManager)
	    {
	        super(fragmentManager);
	    }

	    @Override
	    public int getCount()
	    {
	        // For example, 20 articles with more left gives 21 pages; with none left, 20 pages.
	        return isPagesLeft ? PAGE_TOTAL+1 : PAGE_TOTAL;
	    }

	    @Override
	    public Fragment getItem(int position) 
	    {
	        // Only index PAGE_TOTAL is created as a loading page. updatePager later clears that
	        // flag on the same fragment once the count grows.
	        return position ==  PAGE_TOTAL ? FragmentFeedPage.newInstance(position, true, profileFeeds, teamFeeds) : FragmentFeedPage.newInstance(position, false, profileFeeds, teamFeeds);
	    }

	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    
	    try{
	    // Analytics start and stop are paired with onStart and onStop.
	    EasyTracker.getInstance(this).activityStart(this);
	    }catch(Exception e){};
	}

	@Override
	public void onStop()
	{
	    super.onStop();
	    
	    try{
	    EasyTracker.getInstance(this).activityStop(this);
	    }catch(Exception e){};
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	void runNPario()
	{
		try{
		// Cookie syncing is started and cookies are accepted before the page loads.
		CookieSyncManager.createInstance(FeedDetailsActivity.this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		
		// This WebView is never added to a layout. It loads the URL from a string resource, with
		// JavaScript and form-data saving on and password saving off.
		WebView webView = new WebView(getApplicationContext());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSavePassword(false);
		webView.loadUrl(getString(R.string.npario_feed_details));
		}catch(Exception e){};
	}

}

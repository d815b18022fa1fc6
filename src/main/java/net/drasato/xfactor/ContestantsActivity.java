/*
 * Shows one team: a header with the team's name and a two-per-row grid of its contestants, then a
 * paged list of the team's feed articles with banner ads between rows. onCreate reads the
 * "profile" extra and builds the list with its header and footer. It then starts two background
 * threads: one fetches contestants directly, the other asks DataProvider for team feeds, whose
 * results come back through the OnDataProviderListener callbacks. Every background result is
 * posted to the shared Handler, so views are only touched on the main thread. The loading flag
 * stops the scroll listener from starting a second page request while one is outstanding.
 */
package net.drasato.xfactor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.Configuration.FEED_ENTRY_TYPE;
import net.drasato.xfactor.data.Configuration.FEED_SECTION;
import net.drasato.xfactor.data.Configuration.MEDIA_LENGTH;
import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.listeners.OnDataProviderListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.push.PushHandler.APP_STATE;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.AppActionBar.RIGHT_ACTION;
import net.drasato.xfactor.ui.AppFeedItem;
import net.drasato.xfactor.ui.BannerAd;
import net.drasato.xfactor.ui.TextViewCustomFont;

public class ContestantsActivity extends Activity implements OnDataProviderListener
{
	/**
	 * Built during construction, so it runs posted work on the main thread; background threads
	 * post UI updates through it, and it is also handed to Configuration.
	 */
	Handler handler = new Handler();
	
	ListView lvFeeds;
	
	LinearLayout llContestants;
	
	HomeFeedsAdapter adapter;
	
	AppActionBar actionBar;
	
	LayoutInflater inflater;
	
	LinearLayout.LayoutParams paramsRowSingle;
	
	/**
	 * Team whose header, contestants and feeds are shown; each team-feed callback's profile id is
	 * compared against its id.
	 */
	AppArticle currentProfile = null;
	/**
	 * Written by the contestants thread: null means the request failed, an empty list means there
	 * are no contestants yet.
	 */
	ArrayList<AppArticle> arrayContestants = null;
	
	LinearLayout.LayoutParams paramsRowContestant = null;
	
	/**
	 * Last list handed over by onTeamFeedsReceived; the empty and failed handlers check it to
	 * choose between the "no articles" and "no more articles" wording.
	 */
	ArrayList<AppArticle> arrayContent = null;

	boolean pagesLeft;
	/**
	 * True from requestNewPage until a page arrives with more pages left; it stays true after
	 * empty, failed or final results, so scrolling alone never requests again.
	 */
	boolean loading;
	
	LinearLayout listFooter = null;
	ProgressBar pbFooterLoading;
	TextViewCustomFont tvFooterMessage;
	
	View listHeader = null;
	ProgressBar pbHeaderLoading;
	TextViewCustomFont tvHeaderMessage;
	
	/**
	 * Top and bottom padding, in pixels, given to each row's banner.
	 */
	int paddingBanner = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contestants);
				
		try
		{
			// A missing or unreadable "profile" extra closes the activity.
			currentProfile = getIntent().getParcelableExtra("profile");
			
			if(currentProfile == null)
				finish();
		}
		catch (Exception ex)
		{
			finish();
		}
		
		DataProvider.getInstance().clearTeamFeeds();
		
		// Listeners and layouts
		initialize();
		
		// setupListHeader and requestContestants use views that initialize creates, so they must
		// run after it.
		setupListHeader();
		
		requestContestants();
		
		requestNewPage();
		
		runNPario();
	}
	
	void initialize()
	{
		try
		{
			// Configuration keeps the context, handler and screen size; the width is read back
			// below to size rows.
			Configuration.setAppContext(getApplicationContext());
			Configuration.setAppHandler(handler);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			Configuration.saveScreenWidth(displaymetrics.widthPixels);
			Configuration.saveScreenHeight(displaymetrics.heightPixels);
			
			lvFeeds = (ListView)findViewById(R.id.lvFeeds);
			
			actionBar = (AppActionBar)findViewById(R.id.actionBar);			
			
			actionBar.changeBackVisibility(true);
			
			actionBar.setRightAction(AppActionBar.RIGHT_ACTION.NONE);
			
			actionBar.setListener(new OnActionBarListener()
			{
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
			
			inflater = LayoutInflater.from(getBaseContext());
			
			int screenWidth = Configuration.getScreenWidth();
			
			// Feed rows are two thirds of the screen width tall, with integer division: a
			// 1080-pixel screen gives 2160 / 3 = 720.
			int widthBig = screenWidth*2;
			widthBig = widthBig/3;
			
			paramsRowSingle = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, widthBig);
			
			paddingBanner = getResources().getDimensionPixelSize(R.dimen.home_list_banner_padding);
			
			// Contestant rows are two thirds of half the width tall: 1080 gives 540, then 1080 / 3
			// = 360.
			int rowWidth = screenWidth/2;
			int rowHeight = rowWidth*2;
			rowHeight = rowHeight/3;
			
			paramsRowContestant = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
			
			listHeader = inflater.inflate(R.layout.layout_contestants_list_header, null, false);
			tvHeaderMessage = (TextViewCustomFont)listHeader.findViewById(R.id.tvMessage);
			pbHeaderLoading = (ProgressBar)listHeader.findViewById(R.id.pbLoading);
			llContestants = (LinearLayout)listHeader.findViewById(R.id.llContestants);
			
			listFooter = (LinearLayout) inflater.inflate(R.layout.layout_profile_feeds_list_footer, null, false);
			tvFooterMessage = (TextViewCustomFont)listFooter.findViewById(R.id.tvMessage);
			pbFooterLoading = (ProgressBar)listFooter.findViewById(R.id.pbLoading);
			
			adapter = new HomeFeedsAdapter();
			
			// Header and footer are added before setAdapter, which older ListView versions
			// require.
			lvFeeds.addFooterView(listFooter);
			lvFeeds.addHeaderView(listHeader);
			lvFeeds.setAdapter(adapter);
			// arrayContent is still null here, so the adapter starts empty.
			adapter.updateData(arrayContent);	
			
			lvFeeds.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{	
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount)
				{
					// The footer is counted in totalItemCount, so this fires once it scrolls into
					// view, e.g. first 3 + 5 visible = 8 total; a list shorter than the screen
					// fires it straight away.
					if(firstVisibleItem + visibleItemCount == totalItemCount
							&& !loading)
					{
						requestNewPage();
					}
				}
			});
			
			// Registered last inside the try, so if an earlier step throws, no feed callbacks
			// reach this screen; onDestroy unregisters it.
			DataProvider.getInstance().registerEventListener(this);
		}
		catch (Exception ex)
		{
			
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		try
		{
			// A true "push" extra closes this screen with result 30.
			boolean chat = intent.getBooleanExtra("push", false);
			
			if(chat)
			{
				setResult(30);
				finish();
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	@Override
	protected void onResume()
	{
	    // Clears the current notification and marks TEAM_CONTESTANTS as the screen in front while
	    // it is resumed.
	    PushHandler.getInstance().dismissPushNotification(getApplicationContext());
	    PushHandler.getInstance().registerUIForNotification(APP_STATE.TEAM_CONTESTANTS);
		
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result 30 travels upward: when a child activity ends with it, this one ends with it too,
		// so a chain of screens closes back down.
		if(resultCode == 30)
		{
			try
			{
				setResult(30);
				finish();				
			}
			catch (Exception e)
			{
				
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy()
	{
		try
		{
			DataProvider.getInstance().unregisterEventListener(this);
		}
		catch (Exception ex)
		{
			
		}
		
		super.onDestroy();
	}
	
	void setupListHeader()
	{
		try
		{
			String teamName = currentProfile.getTitle();
			// The news caption is the profile_news string, a space, then the team name.
			String teamNews = getString(R.string.profile_news) + " " + teamName;
			
			TextView tvTeam = (TextView)listHeader.findViewById(R.id.tvTeam);
			tvTeam.setText(teamName);
			
			TextView tvNews = (TextView)listHeader.findViewById(R.id.tvNews);
			tvNews.setText(teamNews);
		}
		catch (Exception ex)
		{
			
		}
	}
	
	void requestContestants()
	{
		// Shows the spinner and hides any earlier error, since the failure message's click handler
		// calls this again to retry.
		pbHeaderLoading.setVisibility(View.VISIBLE);
		
		tvHeaderMessage.setVisibility(View.GONE);
		
		Thread threadTeams = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs off the main thread; the field is then read on the main thread through
				// onContestantsCallback.
				arrayContestants = DataProvider.getInstance().requestTeamContestants(currentProfile);
				onContestantsCallback();
			}
		});
		
		threadTeams.start();
	}
	
	void onContestantsCallback()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Three outcomes: null gives a tappable retry message, empty gives a "coming
					// soon" message with no click, and a non-empty list builds the rows.
					if(arrayContestants == null)
					{
						tvHeaderMessage.setVisibility(View.VISIBLE);
						tvHeaderMessage.setText(R.string.message_team_contestants_loading_failed);
						
						tvHeaderMessage.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								requestContestants();
							}
						});
						
						pbHeaderLoading.setVisibility(View.GONE);
					}
					else
					{
						if(arrayContestants.isEmpty())
						{
							tvHeaderMessage.setVisibility(View.VISIBLE);
							tvHeaderMessage.setText(R.string.message_coming_soon);
							
							tvHeaderMessage.setOnClickListener(null);
							
							pbHeaderLoading.setVisibility(View.GONE);
						}
						else
						{
							tvHeaderMessage.setVisibility(View.GONE);
							
							pbHeaderLoading.setVisibility(View.GONE);
							
							displayContestants();
						}
					}
				}
				catch (Exception ex)
				{
					
				}
			}
		});
	}
	
	// Lays contestants out two per row; an odd last one gets a row of its own
	void displayContestants()
	{
		try
		{
			int count = arrayContestants.size();
			
			// With two or more contestants, the loop takes pairs while a second one exists: for 5,
			// i runs 0 and 2, giving pairs (0,1) and (2,3); it stops at 4, which is below 5, so
			// the last one gets its own row. For 4, it stops at 4 and adds nothing more.
			if(count == 1)
			{
				View row = generateContestantsRow(arrayContestants.get(0), null);
				
				llContestants.addView(row);
			}
			else
			{
				int i = 0;
				for (i = 0; i < count-1; i=i+2)
				{
					AppArticle profile1 = arrayContestants.get(i);
					AppArticle profile2 = arrayContestants.get(i+1);
					
					View row = generateContestantsRow(profile1, profile2);
					
					llContestants.addView(row);
				}
				
				if(i < count)
				{
					AppArticle profile = arrayContestants.get(count-1);
					
					View row = generateContestantsRow(profile, null);
					
					llContestants.addView(row);
				}
			}
		}
		catch (Exception ex)
		{
			
		}
		
	}
	
	/**
	 * Inflates one row and fills its two halves; contestant1 goes in the right-hand slot and
	 * contestant2 in the left. A null contestant's slot is made INVISIBLE, which keeps its space.
	 * Returns null if inflation fails.
	 */
	View generateContestantsRow(AppArticle contestant1, AppArticle contestant2)
	{
		View row = null;
		
		try
	    {
			row = inflater.inflate(R.layout.row_profile, null);
			row.setLayoutParams(paramsRowContestant);
			
			RelativeLayout rlLeft = (RelativeLayout)row.findViewById(R.id.rlProfileLeft);
			RelativeLayout rlRight = (RelativeLayout)row.findViewById(R.id.rlProfileRight);
			
			if(contestant1 != null)
			{
				rlRight.setVisibility(View.VISIBLE);
				
				ImageView ivProfileRight = (ImageView)row.findViewById(R.id.ivProfileRight);
				TextView tvProfileRight = (TextViewCustomFont)row.findViewById(R.id.tvProfileRight);
				
				String name = contestant1.getTitle();
				String photo = contestant1.getPhoto(MEDIA_LENGTH.RES300);
				
				if(name == null)
				{
					name = "";
				}
				
				tvProfileRight.setText(name);
				
				PhotoProvider.getInstance().displayPhotoFade(photo, ivProfileRight);
				
				// The tag carries the article so the shared contestantClick listener knows which
				// contestant was tapped.
				rlRight.setTag(contestant1);
				rlRight.setOnClickListener(contestantClick);
			}
			else
			{
				rlRight.setVisibility(View.INVISIBLE);
			}
			
			if(contestant2 != null)
			{
				rlLeft.setVisibility(View.VISIBLE);
				
				ImageView ivProfileLeft = (ImageView)row.findViewById(R.id.ivProfileLeft);
				TextView tvProfileLeft = (TextViewCustomFont)row.findViewById(R.id.tvProfileLeft);
				
				String name = contestant2.getTitle();
				String photo = contestant2.getPhoto(MEDIA_LENGTH.RES300);
				
				if(name == null)
				{
					name = "";
				}
				
				tvProfileLeft.setText(name);
				
				PhotoProvider.getInstance().displayPhotoFade(photo, ivProfileLeft);
				
				rlLeft.setTag(contestant2);
				rlLeft.setOnClickListener(contestantClick);
			}
			else
			{
				rlLeft.setVisibility(View.INVISIBLE);
			}
	    }
		catch (Exception ex)
		{
			
		}
		
		return row;
	}
	
	OnClickListener contestantClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// Opens that contestant's profile feeds with request code 6; a result of 30 is
				// handled in onActivityResult.
				AppArticle contestant = (AppArticle)v.getTag();
				
				Intent intent = new Intent(getApplicationContext(), ProfileFeedsActivity.class);
				intent.putExtra("profile", contestant);
				startActivityForResult(intent, 6);
			}
			catch (Exception e)
			{
				
			}
		}
	};
	
	void requestNewPage()
	{
		// Both flags are set before the thread starts, so scroll events during the request skip
		// it; the outcome arrives through onTeamFeedsReceived, onTeamFeedsResultEmpty or
		// onTeamFeedsRequestFailed.
		loading = true;
		pagesLeft = false;
		
		pbFooterLoading.setVisibility(View.VISIBLE);
		tvFooterMessage.setVisibility(View.GONE);
		
		Thread loadingThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				DataProvider.getInstance().requestTeamFeeds(currentProfile);
			}
		});
		
		loadingThread.start();
	}

	/**
	 * Home and profile callbacks are left empty; this screen only reacts to the team-feed ones.
	 */
	@Override
	public void onHomeFeedsReceived(FEED_SECTION requestedSection,
			FEED_ENTRY_TYPE requestedEntryType,
			boolean pagesLeft, ArrayList<AppArticle> arrayContent) { }

	@Override
	public void onHomeFeedsResultEmpty(FEED_SECTION requestedSection,
			FEED_ENTRY_TYPE requestedEntryType) { }

	@Override
	public void onHomeFeedsRequestFailed(FEED_SECTION requestedSection,
										FEED_ENTRY_TYPE requestedEntryType) { }

	@Override
	public void onProfilesReceived(HashMap<FEED_SECTION, ArrayList<AppArticle>> mapProfiles) { }

	@Override
	public void onProfilesReceived(FEED_SECTION feedSection, ArrayList<AppArticle> arrayProfiles) { }
	
	@Override
	public void onProfileFeedsReceived(String profileId, boolean pagesLeft, ArrayList<AppArticle> arrayContent) { }

	@Override
	public void onProfileFeedsResultEmpty(String profileId) { }

	@Override
	public void onProfileFeedsRequestFailed(String profileId) { }

	@Override
	public void onTeamFeedsReceived(final String profileId, final boolean pagesLeft, final ArrayList<AppArticle> arrayContent)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Results for any other profile id are dropped.
					if(profileId.equals(currentProfile.getId()))
					{
						ContestantsActivity.this.pagesLeft = pagesLeft;
						
						// The delivered list replaces the adapter's contents rather than being
						// added to them.
						ContestantsActivity.this.arrayContent = arrayContent;
						adapter.updateData(arrayContent);
						
						// The only place loading returns to false, which lets the scroll listener
						// ask for the next page.
						if(pagesLeft)
						{
							loading = false;

							pbFooterLoading.setVisibility(View.VISIBLE);
							tvFooterMessage.setVisibility(View.GONE);
						}
						else
						{
							pbFooterLoading.setVisibility(View.GONE);
							tvFooterMessage.setVisibility(View.VISIBLE);
							tvFooterMessage.setText(R.string.message_no_more_articles);
							setupFooterMessageClick(false);
						}
					}
				}
				catch (Exception e)
				{
					
				}
			}
		});
	}

	@Override
	public void onTeamFeedsResultEmpty(final String profileId)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					pbFooterLoading.setVisibility(View.GONE);
					tvFooterMessage.setVisibility(View.VISIBLE);
					
					// The wording depends on whether any articles were shown before; loading stays
					// true, so no further page is requested.
					if(arrayContent == null || arrayContent.isEmpty())
					{
						tvFooterMessage.setText(R.string.message_no_articles);
					}
					else
					{
						tvFooterMessage.setText(R.string.message_no_more_articles);
					}
					
					setupFooterMessageClick(false);
				}
				catch (Exception e)
				{
					
				}
			}
		});
	}

	@Override
	public void onTeamFeedsRequestFailed(final String profileId)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					pbFooterLoading.setVisibility(View.GONE);
					tvFooterMessage.setVisibility(View.VISIBLE);
					
					// Both branches make the footer tappable, and a tap calls requestNewPage
					// again.
					if(arrayContent == null || arrayContent.isEmpty())
					{
						tvFooterMessage.setText(R.string.message_failed_load_articles);
						setupFooterMessageClick(true);
					}
					else
					{
						tvFooterMessage.setText(R.string.message_failed_load_more_articles);
						setupFooterMessageClick(true);
					}
				}
				catch (Exception e)
				{
					
				}
			}
		});
	}
	
	/**
	 * True attaches a retry listener to the footer message; false removes any listener.
	 */
	void setupFooterMessageClick(boolean clickable)
	{
		try
		{
			if(clickable)
			{
				tvFooterMessage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						requestNewPage();
					}
				});
			}
			else
			{
				tvFooterMessage.setOnClickListener(null);
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	class HomeFeedsAdapter extends BaseAdapter
	{
		/**
		 * The adapter keeps its own list; updateData copies into it element by element.
		 */
		ArrayList<AppArticle> arrayData = new ArrayList<AppArticle>();
		
		class FeedHolder
		{
			AppFeedItem feedItem;
			BannerAd bannerAd;
		}
		
		public void updateData(ArrayList<AppArticle> arrayData)
		{
			this.arrayData.clear();
			
			if(arrayData != null)
			{				
				for(AppArticle object : arrayData)
				{
					this.arrayData.add(object);
				}
			}
			
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return arrayData == null ? 0 : arrayData.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			// Items are not exposed through getItem; getView reads arrayData directly.
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2)
		{
			FeedHolder holder = null;

			// A new row is inflated only when none is recycled; its children are cached in the
			// tag, so banner padding and showBanner run once per inflated row, not on every bind.
			if (view == null)
			{
				view = inflater.inflate(R.layout.row_home_feed, null, false);

				holder = new FeedHolder();

				holder.feedItem = (AppFeedItem) view.findViewById(R.id.feedItem);
				
				holder.bannerAd = (BannerAd)view.findViewById(R.id.bannerAd);
				holder.bannerAd.setPadding(0, paddingBanner, 0, paddingBanner);
				holder.bannerAd.showBanner(ContestantsActivity.this);
				
				holder.feedItem.setLayoutParams(paramsRowSingle);

				view.setTag(holder);
			}
			else
			{
				holder = (FeedHolder) view.getTag();
			}
			
			// Banner shown on every tenth row, starting at the third
			int i = position % 10;
			if(i == 2)
				holder.bannerAd.setVisibility(View.VISIBLE);
			else
				holder.bannerAd.setVisibility(View.GONE);

			try
			{
				// Reset to visible because a recycled row may have been hidden by an earlier
				// failed bind.
				holder.feedItem.setVisibility(View.VISIBLE);
				
				AppArticle content = arrayData.get(position);
				holder.feedItem.displayFeedDetails(content, MEDIA_LENGTH.RES450);
				
				updateFeedItemClick(holder.feedItem, position);
			}
			catch (Exception e)
			{
				holder.feedItem.setVisibility(View.GONE);
			}

			return view;
		}
	}
	
	/**
	 * The listener is replaced on every bind so a recycled row opens its current position; the
	 * detail screen receives only that index and the fromTeam flag, not the article.
	 */
	void updateFeedItemClick(View view, final int position)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent intent = new Intent(getApplicationContext(), FeedDetailsActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("fromTeam", true);
					startActivityForResult(intent, HomeActivity.REQUEST_FEED_DETAILS);
				}
				catch (Exception ex)
				{
					
				}
			}
		});
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		try
		{
		    // Paired with activityStop in onStop, so analytics tracking covers each visible span
		    // of the activity.
		    EasyTracker.getInstance(this).activityStart(this);
		}
		catch (Exception ex)
		{
			
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		try
		{
			EasyTracker.getInstance(this).activityStop(this);
		}
		catch (Exception ex)
		{
			
		}
	}
	
	// ----- N Pario ------
	
	@SuppressLint("SetJavaScriptEnabled")
	void runNPario()
	{
		try
		{
			// Cookies are synced and accepted before the page loads, so the WebView can keep them.
			CookieSyncManager.createInstance(this);
	        CookieSyncManager.getInstance().startSync();
	        CookieManager.getInstance().setAcceptCookie(true);
	        
	        String adUrl = getString(R.string.npario_team_contestants);
			
	        // The WebView is never added to a layout; it loads the URL from the
	        // npario_team_contestants string resource, with JavaScript on, and nothing on screen
	        // shows it.
	        WebView webView = new WebView(getApplicationContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setSavePassword(false);
			webView.loadUrl(adUrl);
		}
		catch (Exception ex)
		{
			
		}
	}
}

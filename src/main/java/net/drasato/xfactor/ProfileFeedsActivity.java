/*
 * Shows one profile's articles in an endless-scrolling list, with the profile photo and caption as
 * the list header and a status footer below. onCreate reads the profile from the intent, builds
 * the views, registers with DataProvider, and starts the first page request on a background
 * thread. DataProvider's profile-feed callbacks are posted through the activity's Handler to
 * refresh the adapter and footer. The loading flag gates paging, and a failed load turns the
 * footer into a retry button. Result code 30 is passed back up so that this screen closes along
 * with the screen that returned it.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

public class ProfileFeedsActivity extends Activity implements OnDataProviderListener {

	LayoutInflater inflater;
	/**
	 * Row size for feed items: full width, and height two thirds of the screen width, set in
	 * initialize.
	 */
	LayoutParams paramsRowSingle;
	int paddingBanner = 0;
	
	AppActionBar actionBar;
	
	ListView lvFeeds;
	
	/**
	 * Created as a field while the activity is built on the main thread, so posted Runnables touch
	 * views on the UI thread.
	 */
	Handler handler = new Handler();

	AppArticle currentProfile = null;
	/**
	 * Latest list delivered for this profile. It stays null until the first successful page, and
	 * the empty and failure handlers use it to choose between the "no articles" and "no more
	 * articles" messages.
	 */
	ArrayList<AppArticle> arrayContent = null;
	
	LinearLayout footer = null;
	View listHeader = null;
	ProgressBar pbFooterLoading;
	TextViewCustomFont tvFooterMessage;
	
    ImageView ivPhoto;
    RelativeLayout rlProfile;
    TextViewCustomFont tvArticles, tvBio;
	
	HomeFeedsAdapter adapter = null;
	/**
	 * Set true when the scroll listener fires a request and set back to false only when a page
	 * arrives with more pages left. This is what stops the scroll listener from requesting again
	 * after the last page, an empty result or a failure.
	 */
	boolean pagesLeft = false;
	boolean loading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_feeds);
		
		boolean validProfile = true;
		try {
			// A missing or unreadable "profile" extra marks the launch invalid and the activity
			// finishes.
			currentProfile = getIntent().getParcelableExtra("profile");
			if (currentProfile == null) {
				validProfile = false;
			}
		} catch (Exception  e) {
			validProfile = false;
		}
		if (!validProfile) {
			finish();
		}
		
		// Clears DataProvider's profile-feed state before this screen registers and makes its
		// first request.
		DataProvider.getInstance().clearProfileFeeds();
		
		initialize();
		
		displayProfileDetails();
		
		runNPario();
		
		// Must run after initialize, because it uses the footer's progress bar and message views
		// created there.
		requestNewPage();
	}

	void initialize() {
		try {                
			// Shares the application context and this activity's handler with Configuration, then
			// stores the screen size in pixels for the row-height calculation below.
			Configuration.setAppContext(getApplicationContext());
			Configuration.setAppHandler(handler);
            
            DisplayMetrics displaymetrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    		Configuration.saveScreenWidth(displaymetrics.widthPixels);
    		Configuration.saveScreenHeight(displaymetrics.heightPixels);
            
            lvFeeds = (ListView) findViewById(R.id.lvFeeds);

            actionBar = (AppActionBar) findViewById(R.id.actionBar);
            actionBar.changeBackVisibility(true);
            actionBar.setRightAction(RIGHT_ACTION.NONE);
            actionBar.setListener(new OnActionBarListener() {
				@Override
				public void onAddTweetSelected() {}
				@Override
				public void onBackSelected() {
					onBackPressed();
				}
				@Override
				public void onActionSelected(RIGHT_ACTION action) {}
			});

            inflater = LayoutInflater.from(getBaseContext());
    		int screenWidth = Configuration.getScreenWidth();
            // Rows are two thirds of the width tall, for example 1080 px wide gives 2160 / 3 = 720
            // px.
            int heightBig = screenWidth*2;
            heightBig /= 3;
            paramsRowSingle = new LayoutParams(LayoutParams.MATCH_PARENT, heightBig);
            paddingBanner = getResources().getDimensionPixelSize(R.dimen.home_list_banner_padding);
            
            listHeader = inflater.inflate(R.layout.layout_profile_feeds_header, null, false);
    		ivPhoto = (ImageView) listHeader.findViewById(R.id.ivProfile);
    		rlProfile = (RelativeLayout) listHeader.findViewById(R.id.rlProfile);
    		tvArticles = (TextViewCustomFont) listHeader.findViewById(R.id.tvArticles);
    		tvBio = (TextViewCustomFont) listHeader.findViewById(R.id.tvBio);
            int width = Configuration.getScreenWidth();
            int height = width*2;
            height /= 3;
    		// The header's profile area gets the same two-thirds height as a feed row.
    		LayoutParams params = (LayoutParams) rlProfile.getLayoutParams();
    		params.height = height;
    		rlProfile.setLayoutParams(params);

            footer = (LinearLayout) inflater.inflate(R.layout.layout_profile_feeds_list_footer, null, false);
            tvFooterMessage = (TextViewCustomFont) footer.findViewById(R.id.tvMessage);
            pbFooterLoading = (ProgressBar) footer.findViewById(R.id.pbLoading);
            
            adapter = new HomeFeedsAdapter();
            
            // Header and footer are added before setAdapter, which older ListView versions
            // require. They count in the scroll listener's totalItemCount but not in adapter
            // positions.
            lvFeeds.addFooterView(footer);
            lvFeeds.addHeaderView(listHeader);
            lvFeeds.setAdapter(adapter);
            // arrayContent is still null here, so this starts the adapter with an empty list.
            adapter.updateData(arrayContent);
            
            lvFeeds.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) { }
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// True when the last list entry, the footer, is on screen. For example
					// first=5, visible=4, total=9 means the bottom has been reached, and a request
					// starts only if no load is pending.
					if (firstVisibleItem + visibleItemCount == totalItemCount &&!loading) {
						requestNewPage();
					}
				}
			});
            
            // Registration is undone in onDestroy.
            DataProvider.getInstance().registerEventListener(this);
		}
		catch (Exception  e) {}
	}

	@Override
	protected void onDestroy() {
		try {
			DataProvider.getInstance().unregisterEventListener(this);
		}
		catch (Exception  e) {}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// A new intent carrying push=true closes this screen with result 30.
			boolean push = intent.getBooleanExtra("push", false);
            if (push) {
            	setResult(30);
    			finish();
            }
		} catch (Exception  e) {}
	}

	@Override
	protected void onResume() {
		// Clears the shown push notification and tells PushHandler that the profile feed screen is
		// in front.
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		PushHandler.getInstance().registerUIForNotification(APP_STATE.PROFILE_FEEDS);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child closing with result 30 makes this activity close with 30 as well, so the code
		// passes up the stack.
		if (resultCode == 30) {
			try {
				setResult(30);
				finish();
			}
			catch (Exception  e) {}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	void displayProfileDetails() {
		try {
			String profileName = currentProfile.getTitle();
			String photoUrl = currentProfile.getPhoto(MEDIA_LENGTH.RES450);
			PhotoProvider.getInstance().displayPhotoNormal(photoUrl, ivPhoto);
			
			String message = getString(R.string.profile_news);
			// The caption is the profile_news string, followed by a space and the profile title
			// when one exists.
			if (profileName != null) {
				message = message + " " + profileName;
			}
			tvArticles.setText(message);
			
			// Tapping either the profile area or the bio opens ProfileDetailsActivity for the same
			// profile.
			rlProfile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openDetailsActivity();
				}
			});
			tvBio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openDetailsActivity();
				}
			});
		} catch (Exception  e) {}
	}
	
	void openDetailsActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(), ProfileDetailsActivity.class);
			intent.putExtra("profile", currentProfile);
			startActivityForResult(intent, 5);
		}
		catch (Exception  e) {}
	}

	void requestNewPage() {
		// pagesLeft is reset to false until the response says otherwise, and the footer shows the
		// spinner while the request runs.
		loading = true;
		pagesLeft = false;
		pbFooterLoading.setVisibility(View.VISIBLE);
		tvFooterMessage.setVisibility(View.GONE);
		
		// The request runs off the UI thread, and its outcome arrives only through the
		// DataProvider listener callbacks below.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataProvider.getInstance().requestProfileFeeds(currentProfile);
			}
		}).start();
	}

	void updateFeedItemClick(View view, final int position) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getApplicationContext(), FeedDetailsActivity.class);
					// Passes the adapter position, which skips the list header, with the
					// fromProfile flag for FeedDetailsActivity.
					intent.putExtra("position", position);
					intent.putExtra("fromProfile", true);
					startActivityForResult(intent, HomeActivity.REQUEST_FEED_DETAILS);
				} catch (Exception  e) {}
			}
		});
	}

	class HomeFeedsAdapter extends BaseAdapter {
		ArrayList<AppArticle> arrayData = new ArrayList<AppArticle>();
		/**
		 * Copies the entries into the adapter's own list, so later changes to the caller's list
		 * are not seen until the next call.
		 */
		public void updateData(ArrayList<AppArticle> arrayData) {
			this.arrayData.clear();
			if (arrayData != null) {
				for (AppArticle entry : arrayData) {
					this.arrayData.add(entry);
				}
			}
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return arrayData == null ? 0 : arrayData.size();
		}
		@Override
		public Object getItem(int position) { return null; }
		@Override
		public long getItemId(int position) { return 0; }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedHolder holder;
			if (convertView == null) {
				// Inflating, banner padding and showBanner happen only for new rows; recycled rows
				// reuse the holder stored in the tag.
				convertView = inflater.inflate(R.layout.row_home_feed, null, false);
				holder = new FeedHolder();
				holder.feedItem = (AppFeedItem) convertView.findViewById(R.id.feedItem);
				holder.bannerAd = (BannerAd) convertView.findViewById(R.id.bannerAd);
				holder.bannerAd.setPadding(0, paddingBanner, 0, paddingBanner);
				holder.bannerAd.showBanner(ProfileFeedsActivity.this);
				holder.feedItem.setLayoutParams(paramsRowSingle);
				convertView.setTag(holder);
			}
			else {
				holder = (FeedHolder) convertView.getTag();
			}
			// A banner shows above the row at positions 2, 12, 22 and so on, and it is hidden on
			// every other row, including recycled ones.
			if (position%10 == 2) {
				holder.bannerAd.setVisibility(View.VISIBLE);
			}
			else {
				holder.bannerAd.setVisibility(View.GONE);
			}
			
			boolean validPosition = true;
			try {
				holder.feedItem.setVisibility(View.VISIBLE);
				AppArticle entry = arrayData.get(position);
				holder.feedItem.displayFeedDetails(entry, MEDIA_LENGTH.RES450);
				updateFeedItemClick(holder.feedItem, position);
			} catch (Exception  e) {
				validPosition = false;
			}
			if (!validPosition) {
				holder.feedItem.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class FeedHolder {
			AppFeedItem feedItem;
			BannerAd bannerAd;
		}
	}

	/**
	 * The listener interface also covers home, profile-list and team feeds. This screen reacts
	 * only to the profile-feed callbacks, so the rest are empty.
	 */
	@Override
	public void onHomeFeedsReceived(FEED_SECTION requestedSection, FEED_ENTRY_TYPE requestedEntryType, boolean pagesLeft, ArrayList<AppArticle> arrayContent) { }
	@Override
	public void onHomeFeedsResultEmpty(FEED_SECTION requestedSection, FEED_ENTRY_TYPE requestedEntryType) { }
	@Override
	public void onHomeFeedsRequestFailed(FEED_SECTION requestedSection, FEED_ENTRY_TYPE requestedEntryType) { }
	@Override
	public void onProfilesReceived(HashMap<FEED_SECTION, ArrayList<AppArticle>> mapProfiles) { }
	@Override
	public void onProfilesReceived(FEED_SECTION section, ArrayList<AppArticle> arrayProfiles) { }

	@Override
	public void onProfileFeedsReceived(final String profileId, final boolean pagesLeft, final ArrayList<AppArticle> arrayContent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Results for any profile other than the one shown are ignored. The list is
					// replaced with the delivered list, not appended to.
					if (profileId.equals(currentProfile.getId())) {
						ProfileFeedsActivity.this.pagesLeft = pagesLeft;
						ProfileFeedsActivity.this.arrayContent = arrayContent;
						adapter.updateData(arrayContent);
						
						// With more pages, loading is cleared so the next scroll to the bottom
						// fetches again. Without more pages, loading stays true and the footer
						// shows a non-clickable end message.
						if (pagesLeft) {
							loading = false;
							pbFooterLoading.setVisibility(View.VISIBLE);
							tvFooterMessage.setVisibility(View.GONE);
						}
						else {
							pbFooterLoading.setVisibility(View.GONE);
							tvFooterMessage.setVisibility(View.VISIBLE);
							tvFooterMessage.setText(R.string.message_no_more_articles);
							setupFooterMessageClick(false);
						}
					}
				} catch (Exception  e) {}
			}
		});
	}

	@Override
	public void onProfileFeedsResultEmpty(final String profileId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					pbFooterLoading.setVisibility(View.GONE);
					tvFooterMessage.setVisibility(View.VISIBLE);
					// No content yet means the profile has no articles. Otherwise the list simply
					// ended.
					if (arrayContent == null || arrayContent.isEmpty()) {
						tvFooterMessage.setText(R.string.message_no_articles);
					}
					else {
						tvFooterMessage.setText(R.string.message_no_more_articles);
					}
					// Loading stays true here, so scrolling stops requesting pages.
					setupFooterMessageClick(false);
				} catch (Exception  e) {}
			}
		});
	}

	@Override
	public void onProfileFeedsRequestFailed(final String profileId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					pbFooterLoading.setVisibility(View.GONE);
					tvFooterMessage.setVisibility(View.VISIBLE);
					if (arrayContent == null || arrayContent.isEmpty()) {
						tvFooterMessage.setText(R.string.message_failed_load_articles);
						// Loading stays true after a failure, so a tap on this message is the only
						// way to retry through requestNewPage.
						setupFooterMessageClick(true);
					}
					else {
						tvFooterMessage.setText(R.string.message_failed_load_more_articles);
						setupFooterMessageClick(true);
					}
				} catch (Exception  e) {}
			}
		});
	}

	@Override
	public void onTeamFeedsReceived(String profileId, boolean pagesLeft, ArrayList<AppArticle> arrayContent) { }

	@Override
	public void onTeamFeedsResultEmpty(String profileId) { }

	@Override
	public void onTeamFeedsRequestFailed(String profileId) { }

	void setupFooterMessageClick(boolean clickable) {
		try {
			// Passing null removes any earlier retry listener, so end-of-list messages do nothing
			// when tapped.
			if (clickable) {
				tvFooterMessage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestNewPage();
					}
				});
			}
			else {
				tvFooterMessage.setOnClickListener(null);
			}
		} catch (Exception  e) {}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Analytics start and stop are paired with onStart and onStop.
			EasyTracker.getInstance(this).activityStart(this);
		} catch (Exception  e) {}

	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			EasyTracker.getInstance(this).activityStop(this);
		} catch (Exception  e) {}
	}

	// Loads the npario_profile_feeds URL in an off-screen WebView with cookies enabled.
	@SuppressLint("SetJavaScriptEnabled")
	void runNPario() {
		try {
			// Cookie syncing starts and cookies are accepted before the page loads, so cookies set
			// by it are kept.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);
			// The WebView is never added to a layout. It runs the page with JavaScript on, keeps
			// form data and does not save passwords.
			WebView webView = new WebView(getApplicationContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setSavePassword(false);
			webView.loadUrl(getString(R.string.npario_profile_feeds));
		} catch (Exception  e) { }
	}

}

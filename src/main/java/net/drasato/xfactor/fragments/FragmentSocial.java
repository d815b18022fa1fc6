/*
 * Shows a Twitter feed split into three tabs (SHOW, JUDJES, PRESENTERS) behind a login gate, and
 * lets the user retweet, reply and post. Tab taps and lifecycle calls go through onTabSelected. It
 * either shows a list cached per category in mapTweets or starts a background fetch and marks that
 * category in mapTweetsLoading. TwitterProvider reports back through the OnTwitterProviderListener
 * callbacks. These post onto the fragment's Handler, where the caches, the TweetsAdapter and the
 * tab styling are updated. initialize must run before handleUI, and updateContent must run before
 * tab changes take effect in the list.
 */
package net.drasato.xfactor.fragments;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.R;
import net.drasato.xfactor.base.BaseFragment;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.twitter.TwitterProvider;
import net.drasato.xfactor.data.twitter.TwitterProvider.TWITTER_CATEGORY;
import net.drasato.xfactor.data.twitter.listeners.OnTwitterProviderListener;
import net.drasato.xfactor.data.twitter.listeners.OnTwitterRowListener;
import net.drasato.xfactor.data.twitter.objects.TweetObject;
import net.drasato.xfactor.ui.AppTweetRow;
import net.drasato.xfactor.ui.TextViewCustomFont;

public class FragmentSocial extends BaseFragment implements OnTwitterProviderListener, OnClickListener {

	LayoutInflater inflater		= null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so every
	 * post below runs on that thread.
	 */
	Handler handler				= new Handler();
	ProgressDialog pd			= null;

	/* Social UI Elements */
	TextViewCustomFont tvShow, tvJudges, tvPresenters, tvAuthenticate, tvMessage;
	LinearLayout llAuthenticate;
	RelativeLayout rlTweets;
	ListView lvTweets;
	ProgressBar pbLoading;

	/* Adapter of tweets */
	TweetsAdapter adapter 		= null;

	/* Social provider for tweets, retweets and replies */
	TwitterProvider twitterProvider = null;
	/**
	 * Starts as UNDEFINED, so the first visible onTabSelected(SHOW) takes the "category changed"
	 * branch and highlights a tab.
	 */
	TWITTER_CATEGORY currentCategory = TWITTER_CATEGORY.UNDEFINED;

	/* tweets caching */
	HashMap<TWITTER_CATEGORY, ArrayList<TweetObject>> mapTweets = new HashMap<TWITTER_CATEGORY, ArrayList<TweetObject>>();
	/**
	 * A key being present means a fetch for that category is in flight; the stored value is always
	 * true and only containsKey is consulted.
	 */
	HashMap<TWITTER_CATEGORY, Boolean> mapTweetsLoading = new HashMap<TWITTER_CATEGORY, Boolean>();

	/* flag whether current fragment is shown: */
	boolean isFragmentVisible = false;

	/* UI resources */
	int resTextWhite = 0;
	/**
	 * Text colour for unselected tabs; resTextWhite is the text colour for the selected one.
	 */
	ColorStateList resTextSelectorPurpleWhite = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_social, container, false);		
		this.inflater = inflater;
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		super.onViewCreated(view, savedInstanceState);
		// getView() is only non-null once onCreateView has returned, so the views are looked up
		// here. This must come before handleUI, which reads twitterProvider and the tab views.
		initialize();
		handleUI();
	}

	@Override
	public void updateContent() {
		// The flag is only set after a 400 ms delay, so each call made during that window
		// schedules another run of handleUI.
		if (!isFragmentVisible) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {			
					isFragmentVisible = true;
					handleUI();
				}
			}, 400);
		}
	}

	/*********************/
	/***** INITIALIZE ****/
	/*********************/

	/**
	 * Initialize all UI objects
	 */
	void initialize() {
		// Every exception is swallowed, so a failure part way leaves the later fields null; later
		// calls then throw inside their own catch blocks.
		try {

			/* UI Initialization */
			tvShow = (TextViewCustomFont) getView().findViewById(R.id.tvShow);
			tvJudges = (TextViewCustomFont) getView().findViewById(R.id.tvJudges);
			tvPresenters = (TextViewCustomFont) getView().findViewById(R.id.tvPresenters);
			tvAuthenticate = (TextViewCustomFont) getView().findViewById(R.id.tvAuthenticate);
			llAuthenticate = (LinearLayout) getView().findViewById(R.id.llAuthenticate);
			rlTweets = (RelativeLayout) getView().findViewById(R.id.rlTweets);
			lvTweets = (ListView) getView().findViewById(R.id.lvTweets);
			pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
			tvMessage = (TextViewCustomFont) getView().findViewById(R.id.tvMessage);
			tvMessage.setOnClickListener(this);
			tvMessage.setVisibility(View.GONE);
			pbLoading.setVisibility(View.VISIBLE);

			/* initialize Twitter Provider */
			twitterProvider = new TwitterProvider(getActivity());
			twitterProvider.setListener(this);			

			/* Initialize Footer to dodge tabbar */
			View footer = new View(getActivity().getApplicationContext());
			// ListView footers need AbsListView.LayoutParams; the height equals the tab bar height
			// so the last row can scroll clear of it.
			LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.tab_bar_height));
			footer.setLayoutParams(params);

			// On older platform versions addFooterView must be called before setAdapter, so this
			// order matters.
			lvTweets.addFooterView(footer);

			/* Initialize Adapter */
			adapter = new TweetsAdapter();
			lvTweets.setAdapter(adapter);

			/* Initialize UI resources */
			resTextWhite = getResources().getColor(R.color.white);
			resTextSelectorPurpleWhite = getResources().getColorStateList(R.drawable.selector_tv_purple_white);

			/* Initialize Progress Dialog */
			pd = new ProgressDialog(getActivity());
			// Not cancelable, so the dialog shown for login or retweet stays up until
			// changeProgressDialogVisibility(false, ...) dismisses it.
			pd.setCancelable(false);
			pd.setIndeterminate(true);

		} catch (Exception e) {}
	}

	/**
	 * Open tweet page, or request authentication if the user is not logged in
	 */
	public void onAddTweetSelected() {
		try {
			if (twitterProvider.isUserLoggedIn()) {
				addTweet();
			} else {
				requestAuthentication();
			}
		} catch (Exception e) {}
	}

	/**
	 * Logout user
	 */
	public void requestTwitterLogout() {
		try {
			// Clearing both maps means a later login refetches every category. Resetting to
			// UNDEFINED lets updateTabsUI draw no tab as selected, and makes the next SHOW
			// selection count as a change.
			twitterProvider.logout();
			mapTweets.clear();
			mapTweetsLoading.clear();
			currentCategory = TWITTER_CATEGORY.UNDEFINED;
			handleUI();
			updateTabsUI();
		} catch (Exception e) {}
	}

	/**
	 * Handle ui according to the user's login state
	 */
	void handleUI() {

		// Posted so that provider callbacks on other threads can call this; the view changes then
		// happen on the handler's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					boolean isLogged = twitterProvider.isUserLoggedIn();
					if (isLogged) {
						rlTweets.setVisibility(View.VISIBLE);
						llAuthenticate.setVisibility(View.GONE);
						pbLoading.setVisibility(View.VISIBLE);
						llAuthenticate.setOnClickListener(null);
						tvJudges.setOnClickListener(FragmentSocial.this);
						tvPresenters.setOnClickListener(FragmentSocial.this);
						tvShow.setOnClickListener(FragmentSocial.this);
						// Every logged-in pass forces the SHOW tab, so a login or the first
						// updateContent always lands on SHOW.
						onTabSelected(TWITTER_CATEGORY.SHOW);
					} else {
						rlTweets.setVisibility(View.GONE);
						llAuthenticate.setVisibility(View.VISIBLE);
						tvPresenters.setBackgroundResource(R.drawable.selector_transparent_purple_left_rounded);
						tvShow.setBackgroundResource(R.drawable.selector_transparent_purple_frame_purple);
						tvJudges.setBackgroundResource(R.drawable.selector_transparent_purple_right_rounded);
						// While logged out, only the authenticate panel reacts to taps; the tab
						// listeners are removed so the tabs are inert.
						llAuthenticate.setOnClickListener(FragmentSocial.this);
						tvJudges.setOnClickListener(null);
						tvPresenters.setOnClickListener(null);
						tvShow.setOnClickListener(null);
					}
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * Handle social tab selection
	 * @param category : selected category
	 */
	void onTabSelected(TWITTER_CATEGORY category) {
		try {
			// Before the fragment is visible, SHOW is prefetched without touching the adapter or
			// currentCategory. Trace: onViewCreated prefetches SHOW. After updateContent, SHOW
			// differs from UNDEFINED, so the list is blanked while loading or filled from the
			// cache, and currentCategory becomes SHOW.
			if (!isFragmentVisible) {
				pbLoading.setVisibility(View.VISIBLE);
				mapTweetsLoading.put(category, true);
				requestTweets(category);
			} else {
				tvMessage.setVisibility(View.GONE);
				// Reselecting the current tab does nothing while its fetch is in flight. With a
				// cache it redisplays the list and scrolls to the top. Without a cache (the last
				// fetch came back empty) it clears the list and fetches again, which is also how a
				// tap on tvMessage retries.
				if (category == currentCategory) {
					if (!mapTweetsLoading.containsKey(category)) {
						if (mapTweets.containsKey(category)) {
							pbLoading.setVisibility(View.GONE);
							ArrayList<TweetObject> array = mapTweets.get(category);
							adapter.updateContent(array);
							lvTweets.setSelection(0);
						} else {
							adapter.updateContent(null);
							pbLoading.setVisibility(View.VISIBLE);
							mapTweetsLoading.put(category, true);
							requestTweets(category);
						}
					}
				} else {
					if (!mapTweetsLoading.containsKey(category)) {
						if (mapTweets.containsKey(category)) {
							pbLoading.setVisibility(View.GONE);
							ArrayList<TweetObject> array = mapTweets.get(category);
							adapter.updateContent(array);
							lvTweets.setSelection(0);
						} else {
							adapter.updateContent(null);
							pbLoading.setVisibility(View.VISIBLE);
							mapTweetsLoading.put(category, true);
							requestTweets(category);
						}
					} else {
						adapter.updateContent(null);
						pbLoading.setVisibility(View.VISIBLE);
					}
					currentCategory = category;
					updateTabsUI();
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Update tabs UI when category is changed
	 */
	void updateTabsUI() {
		// The selected tab gets a filled shape and white text, and the others get selector
		// backgrounds and selector text; UNDEFINED leaves all three unselected.
		switch (currentCategory) {
		case JUDJES:
			tvJudges.setBackgroundResource(R.drawable.shape_purple_rounded_right);
			tvPresenters.setBackgroundResource(R.drawable.selector_transparent_purple_left_rounded);
			tvShow.setBackgroundResource(R.drawable.selector_transparent_purple_frame_purple);

			tvJudges.setTextColor(resTextWhite);
			tvPresenters.setTextColor(resTextSelectorPurpleWhite);
			tvShow.setTextColor(resTextSelectorPurpleWhite);
			break;
		case PRESENTERS:
			tvJudges.setBackgroundResource(R.drawable.selector_transparent_purple_right_rounded);
			tvPresenters.setBackgroundResource(R.drawable.shape_purple_rounded_left);
			tvShow.setBackgroundResource(R.drawable.selector_transparent_purple_frame_purple);

			tvJudges.setTextColor(resTextSelectorPurpleWhite);
			tvPresenters.setTextColor(resTextWhite);
			tvShow.setTextColor(resTextSelectorPurpleWhite);
			break;
		case SHOW:
			tvJudges.setBackgroundResource(R.drawable.selector_transparent_purple_right_rounded);
			tvPresenters.setBackgroundResource(R.drawable.selector_transparent_purple_left_rounded);
			tvShow.setBackgroundResource(R.color.xfactor_purple);

			tvJudges.setTextColor(resTextSelectorPurpleWhite);
			tvPresenters.setTextColor(resTextSelectorPurpleWhite);
			tvShow.setTextColor(resTextWhite);
			break;
		case UNDEFINED:
			tvJudges.setBackgroundResource(R.drawable.selector_transparent_purple_right_rounded);
			tvPresenters.setBackgroundResource(R.drawable.selector_transparent_purple_left_rounded);
			tvShow.setBackgroundResource(R.drawable.selector_transparent_purple_frame_purple);

			tvJudges.setTextColor(resTextSelectorPurpleWhite);
			tvPresenters.setTextColor(resTextSelectorPurpleWhite);
			tvShow.setTextColor(resTextSelectorPurpleWhite);
			break;
		}
	}

	/*************************/
	/***** ACTIONS *****/
	/*************************/

	/**
	 * Send authentication request
	 */
	void requestAuthentication() {
		// The dialog is dismissed later in onLoggedIn or onLoginRequired.
		changeProgressDialogVisibility(true, R.string.message_loading_progress);
		twitterProvider.loginTwitter();
	}

	/**
	 * Send request for tweets by category (in new thread)
	 * @param category : tweet category
	 */
	void requestTweets(final TWITTER_CATEGORY category) {
		// The network call runs off the handler thread; results come back through
		// onTweetsReceived, which posts back before touching state.
		new Thread(new Runnable() {

			@Override
			public void run() {
				twitterProvider.requestSocialTweets(category);
			}
		}).start();		
	}

	/**
	 * Send retweet request
	 * @param tweetId : tweet id
	 */
	void retweet(final long tweetId) {
		// Posted so the dialog is shown on the handler's thread; the network retweet then runs on
		// its own thread. If starting it throws, the adapter's pending retweet is cleared and the
		// dialog hidden.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					changeProgressDialogVisibility(true, R.string.retweeting_progress);
					new Thread(new Runnable() {

						@Override
						public void run() {
							twitterProvider.retweet(tweetId);
						}
					}).start();
				} catch (Exception e) {
					if (adapter != null) {
						adapter.onRetweetResponse(false);
					}
					changeProgressDialogVisibility(false, 0);
				}
			}
		});
	}

	/**
	 * Send request to open reply page
	 * @param tweetId : tweet id
	 * @param displayName : tweet display name
	 */
	void reply(long tweetId, String displayName) {
		try {
			twitterProvider.openReplyPage(tweetId, displayName);
		} catch (Exception e) {}
	}

	/**
	 * Send request to open tweet page
	 */
	void addTweet() {
		try {
			twitterProvider.openUpdateStatusPage("sampletvshow");
		} catch (Exception e) {}
	}


	/*************************/
	/***** CLICK HANDLER *****/
	/*************************/

	@Override
	public void onClick(View v) {
		try {
			// Tapping tvMessage, which is only shown after an empty or missing result, retries the
			// current category.
			switch (v.getId()) {
			case R.id.tvMessage:
				onTabSelected(currentCategory);
				break;
			case R.id.tvPresenters:
				onTabSelected(TWITTER_CATEGORY.PRESENTERS);
				break;
			case R.id.tvShow:
				onTabSelected(TWITTER_CATEGORY.SHOW);
				break;
			case R.id.tvJudges:
				onTabSelected(TWITTER_CATEGORY.JUDJES);
				break;
			case R.id.llAuthenticate:
				requestAuthentication();
				break;
			}
		} catch (Exception e) {}
	}

	/*****************************************/
	/***** ON SOCIAL PROVIDER CALLBACK  ******/
	/****************************************/	

	@Override
	public void onLoginRequired() {
		try {
			// Logs the provider out before handleUI, so isUserLoggedIn reports false and the
			// authenticate panel is shown.
			changeProgressDialogVisibility(false, 0);
			twitterProvider.logout();
			handleUI();
		} catch (Exception e) {}
	}

	@Override
	public void onError() {
		changeProgressDialogVisibility(false, 0);
		if (adapter != null) {
			// Passing false only clears the adapter's pending retweet position; no tweet counts
			// change.
			adapter.onRetweetResponse(false);
		}
	}

	@Override
	public void onRetweetSuccess(long tweetId) {
		changeProgressDialogVisibility(false, 0);
		// The adapter is updated on the handler thread. If that throws, onPostFailed hides the
		// dialog and shows the failure toast.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (adapter != null) {
						adapter.onRetweetResponse(true);
					}
				} catch (Exception e) {
					onPostFailed();
				}
			}
		});		
		Configuration.displayToast(R.string.retweet_success, Toast.LENGTH_SHORT);
	}

	@Override
	public void onPostFailed() {
		changeProgressDialogVisibility(false, 0);
		handler.post(new Runnable() {

			@Override
			public void run() {
				Configuration.displayToast(R.string.retweet_failed, Toast.LENGTH_SHORT);
			}
		});		
	}

	@Override
	public void onReplyRequested(boolean result) {
		try {
			// A result of true picks the "posted" message, false the "failed" one; both are shown
			// with Toast.LENGTH_SHORT.
			if (result) {
				Configuration.displayToast(R.string.reply_posted, Toast.LENGTH_SHORT);
			} else {
				Configuration.displayToast(R.string.reply_failed, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {}
	}

	@Override
	public void onUpdateStatusRequested(boolean result) {
		try {
			if (result) {
				Configuration.displayToast(R.string.tweet_posted, Toast.LENGTH_SHORT);
			} else {
				Configuration.displayToast(R.string.tweet_failed, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {}
	}

	@Override
	public void onTweetsReceived(final TWITTER_CATEGORY category, final ArrayList<TweetObject> arrayTweets) {
		// Called from the requestTweets worker thread, so all map and view work is posted. Null or
		// empty lists are not cached, but the loading mark is always removed. If this category is
		// on screen, an empty result hides the spinner and shows tvMessage. A cached result goes
		// through onTabSelected's same-category branch, which now finds no loading mark and shows
		// the list.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (category != null) {
						if ((arrayTweets != null) && (!arrayTweets.isEmpty())) {
							mapTweets.put(category, arrayTweets);
						}
						if (mapTweetsLoading.containsKey(category)) {
							mapTweetsLoading.remove(category);
						}
					}
					if (isFragmentVisible && (currentCategory == category)) {
						if (!mapTweets.containsKey(category)) {
							pbLoading.setVisibility(View.GONE);
							tvMessage.setVisibility(View.VISIBLE);
							adapter.updateContent(null);
						} else {
							onTabSelected(category);
						}
					}
				} catch (Exception e) {}
			}
		});
	}

	@Override
	public void onLoggedIn(boolean state) {
		// The state argument is not used; handleUI asks the provider again whether the user is
		// logged in.
		changeProgressDialogVisibility(false, 0);
		handleUI();
	}

	/*********************/
	/***** HELPERS *******/
	/********************/

	public void changeProgressDialogVisibility(final boolean show, final int resMessage) {
		// Safe to call from any thread because the work is posted. resMessage is read only when
		// showing, so callers pass 0 when hiding.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (show) {
						pd.setMessage(getString(resMessage));
						pd.show();
					} else {
						pd.dismiss();
					}
				} catch (Exception e) {}
			}
		});
	}

	/*********************/
	/****** ADAPTER ******/
	/********************/

	class TweetsAdapter extends BaseAdapter {

		/**
		 * This is the same ArrayList object stored in mapTweets, so edits made here, such as a
		 * retweet, also show up in the cached list.
		 */
		ArrayList<TweetObject> arrayTweets = null;
		/**
		 * -1 means no retweet is pending; there is a single slot, so only the most recent retweet
		 * tap is tracked.
		 */
		int retweetPosition = -1;

		public void updateContent(ArrayList<TweetObject> arrayTweets) {
			this.arrayTweets = arrayTweets;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, which is how callers blank the list while loading.
			return ((arrayTweets == null)? 0 : (arrayTweets.size()));
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			// Recycled rows are reused, and the listener is replaced on every bind so the captured
			// position matches the tweet now shown.
			if (v == null) {
				v = new AppTweetRow(getActivity());
			}
			try {
				TweetObject tweet = arrayTweets.get(position);
				((AppTweetRow) v).displayTweet(tweet);
				((AppTweetRow) v).setListener(new OnTwitterRowListener() {

					@Override
					public void onRetweet(long tweetId) {
						retweet(tweetId);
						// Recording the position after retweet() is enough, because retweet() only
						// posts to the handler; the response is handled later on that same thread.
						retweetPosition = position;
					}

					@Override
					public void onReplyTweet(long tweetId, String displayName) {
						reply(tweetId, displayName);
					}
				});
			} catch (Exception e) {}

			return v;
		}

		void onRetweetResponse(boolean success) {
			try {
				// On success the tweet is marked retweeted and its count goes up by one, for
				// example 4 to 5. The slot is reset to -1 whether or not the retweet succeeded.
				if (retweetPosition != -1) {
					if (success) {
						TweetObject tweet = arrayTweets.get(retweetPosition);
						tweet.setRetweeted(true);
						tweet.setRetweetCount(tweet.getRetweetCount() + 1);
						arrayTweets.set(retweetPosition, tweet);
						notifyDataSetChanged();
					}
					retweetPosition = -1;
				}
			} catch (Exception e) {}
		}
	}
}

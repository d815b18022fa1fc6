package net.drasato.xfactor.data.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.ArrayList;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.twitter.listeners.OnTwitterProviderListener;
import net.drasato.xfactor.data.twitter.objects.TweetObject;
import twitter4j.HttpResponseCode;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter session of the Social section, through twitter4j. The user logs in over OAuth in a
 * WebView dialog; the access token is kept in the "twitter_data" preferences. Every result is
 * answered through the OnTwitterProviderListener, from any thread.
 */
public class TwitterProvider {

	static final String LOG_TAG = "TwitterProvider";

	/* Owner of the three lists that the categories read */
	static final String LIST_OWNER = "sampletvshow";
	static final int TWEETS_COUNT = 50;

	public enum TWITTER_CATEGORY {
		UNDEFINED(null), SHOW("show"), JUDJES("judges"), PRESENTERS("presenters");

		final String slug;

		TWITTER_CATEGORY(String slug) {
			this.slug = slug;
		}
	}

	Activity activity;
	OnTwitterProviderListener listener = null;
	SharedPreferences prefTwitter;

	public TwitterProvider(Activity activity) {
		this.activity = activity;
		prefTwitter = activity.getSharedPreferences("twitter_data", Context.MODE_PRIVATE);
	}

	public void setListener(OnTwitterProviderListener listener) {
		this.listener = listener;
	}

	public boolean isUserLoggedIn() {
		return prefTwitter.getString("token", null) != null;
	}

	public void logout() {
		prefTwitter.edit().remove("token").remove("token_secret").commit();
	}

	/**
	 * A Twitter instance for the stored access token, or without one before login.
	 */
	Twitter getTwitter() {
		ConfigurationBuilder builder = new ConfigurationBuilder()
				.setOAuthConsumerKey(Configuration.TWITTER_CONSUMER_KEY)
				.setOAuthConsumerSecret(Configuration.TWITTER_CONSUMER_SECRET)
				.setRestBaseURL(Configuration.TWITTER_REST_URL)
				.setOAuthRequestTokenURL(Configuration.TWITTER_OAUTH_URL + "request_token")
				.setOAuthAccessTokenURL(Configuration.TWITTER_OAUTH_URL + "access_token");
		String token = prefTwitter.getString("token", null);
		if (token != null) {
			builder.setOAuthAccessToken(token).setOAuthAccessTokenSecret(prefTwitter.getString("token_secret", null));
		}
		return new TwitterFactory(builder.build()).getInstance();
	}

	/*********************/
	/******* LOGIN *******/
	/*********************/

	/**
	 * Gets a request token off the UI thread, then opens the authorize page. Ends in onLoggedIn,
	 * or onError on a failure or when the page is closed.
	 */
	public void loginTwitter() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final Twitter twitter = getTwitter();
					final RequestToken requestToken = twitter.getOAuthRequestToken(Configuration.TWITTER_CALLBACK);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							displayLoginDialog(twitter, requestToken);
						}
					});
				} catch (Exception e) {
					Configuration.displayInfoLog(LOG_TAG, "request token failed: " + e.getMessage());
					listener.onError();
				}
			}
		}).start();
	}

	void displayLoginDialog(final Twitter twitter, final RequestToken requestToken) {
		try {
			final Dialog dialog = new Dialog(activity, android.R.style.Theme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WebView webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (!url.startsWith(Configuration.TWITTER_CALLBACK)) {
						return false;
					}
					// The callback ends the page; a dismiss does not fire the cancel listener.
					dialog.dismiss();
					final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
								prefTwitter.edit().putString("token", accessToken.getToken())
										.putString("token_secret", accessToken.getTokenSecret()).commit();
								listener.onLoggedIn(false);
							} catch (Exception e) {
								Configuration.displayInfoLog(LOG_TAG, "access token failed: " + e.getMessage());
								listener.onError();
							}
						}
					}).start();
					return true;
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					listener.onError();
				}
			});
			dialog.setContentView(webView);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// RequestToken.getAuthorizationURL would take twitter4j's default host, not the one set here.
			webView.loadUrl(Configuration.TWITTER_OAUTH_URL + "authorize?oauth_token=" + requestToken.getToken());
			dialog.show();
		} catch (Exception e) {
			listener.onError();
		}
	}

	/*********************/
	/****** TWEETS *******/
	/*********************/

	/**
	 * Blocking: reads the category's list. Always answers onTweetsReceived, with null on a
	 * failure; an authentication error also asks for a new login.
	 */
	public void requestSocialTweets(TWITTER_CATEGORY category) {
		ArrayList<TweetObject> arrayTweets = null;
		boolean loginRequired = false;
		try {
			ResponseList<Status> statuses = getTwitter().getUserListStatuses(LIST_OWNER, category.slug, new Paging(1, TWEETS_COUNT));
			arrayTweets = new ArrayList<TweetObject>();
			for (Status status : statuses) {
				arrayTweets.add(new TweetObject(status));
			}
		} catch (TwitterException e) {
			loginRequired = isAuthError(e);
		} catch (Exception e) {}

		listener.onTweetsReceived(category, arrayTweets);
		if (loginRequired) {
			listener.onLoginRequired();
		}
	}

	/**
	 * Blocking: retweets as the logged-in user.
	 */
	public void retweet(long tweetId) {
		try {
			getTwitter().retweetStatus(tweetId);
			listener.onRetweetSuccess(tweetId);
		} catch (TwitterException e) {
			if (isAuthError(e)) {
				listener.onLoginRequired();
			} else {
				listener.onPostFailed();
			}
		} catch (Exception e) {
			listener.onError();
		}
	}

	/*********************/
	/****** POSTING ******/
	/*********************/

	/**
	 * Opens the tweet page prefilled with "@screenName ", and posts the text as a reply.
	 */
	public void openReplyPage(long tweetId, String screenName) {
		displayPostDialog("@" + screenName + " ", tweetId);
	}

	/**
	 * Opens the tweet page prefilled with the given text, and posts it as a new tweet.
	 */
	public void openUpdateStatusPage(String text) {
		displayPostDialog(text, -1);
	}

	/**
	 * Uses the Twitter share page. Empty text is ignored and Back closes the page without a post.
	 * replyToId -1 posts a new tweet, answered by onUpdateStatusRequested; otherwise
	 * onReplyRequested answers.
	 */
	void displayPostDialog(String text, final long replyToId) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_via_twitter, null, false);
		final EditText etPost = (EditText) rootView.findViewById(R.id.etPost);

		rootView.findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String postText = etPost.getText().toString().trim();
				if (!postText.isEmpty()) {
					dialog.dismiss();
					new Thread(new Runnable() {

						@Override
						public void run() {
							postStatus(postText, replyToId);
						}
					}).start();
				}
			}
		});

		rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(rootView);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setCancelable(true);
		etPost.setText(text);
		etPost.setSelection(etPost.getText().length());
		dialog.show();
	}

	void postStatus(String text, long replyToId) {
		boolean result = false;
		try {
			StatusUpdate update = new StatusUpdate(text);
			if (replyToId != -1) {
				update.inReplyToStatusId(replyToId);
			}
			getTwitter().updateStatus(update);
			result = true;
		} catch (TwitterException e) {
			if (isAuthError(e)) {
				listener.onLoginRequired();
				return;
			}
		} catch (Exception e) {}

		if (replyToId != -1) {
			listener.onReplyRequested(result);
		} else {
			listener.onUpdateStatusRequested(result);
		}
	}

	/**
	 * 401: the stored token is missing, expired or revoked.
	 */
	boolean isAuthError(TwitterException e) {
		return e.getStatusCode() == HttpResponseCode.UNAUTHORIZED;
	}
}

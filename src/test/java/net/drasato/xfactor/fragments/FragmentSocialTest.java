/*
 * Drives HomeActivity's Social tab through login, reading tweets, retweeting, replying, posting
 * and recovering from a revoked token. open builds a fresh activity and stores it and its tweet
 * list in the fields the helpers read; logIn builds on open and returns only once tweets have
 * loaded. Login goes through a WebView: the test fetches the authorize URL itself without
 * following redirects and hands the Location header to the page's WebViewClient, which completes
 * the login. Outcomes are read from toasts, list rows and saved preferences, each awaited with
 * AppTestSupport.waitFor.
 */
package net.drasato.xfactor.fragments;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.drasato.xfactor.HomeActivity;
import net.drasato.xfactor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentSocialTest {

	/**
	 * Set by open for the current test.
	 */
	HomeActivity activity;
	ListView lvTweets;

	@Test
	public void logInReadTweetsAndRetweet() throws Exception {
		logIn();
		// After login the authenticate panel is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.llAuthenticate).getVisibility());

		// Retweet the first tweet: its count goes up by one
		String before = retweets();
		// getView with no view to reuse builds a fresh row for position 0, so the click reaches
		// that tweet's retweet handler.
		lvTweets.getAdapter().getView(0, null, lvTweets).findViewById(R.id.llRetweet).performClick();
		// The success toast comes before the count is read again, so the new count is already
		// shown.
		waitFor(toast(R.string.retweet_success));
		// Counts may carry thousands separators, so commas are removed before parsing; "1,204"
		// becomes 1204, and 1205 is expected.
		assertEquals(Long.parseLong(before.replace(",", "")) + 1, Long.parseLong(retweets().replace(",", "")));

		// The judges' tab (Stars has a tab of that name too) shows the judges' own tweets
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof FragmentSocial)
				fragment.getView().findViewById(R.id.tvJudges).performClick();
		// More than one row means at least one tweet besides the footer, and the first tweet's
		// name must start with judge_.
		waitFor(() -> lvTweets.getAdapter().getCount() > 1 && ((TextView) lvTweets.getAdapter().getView(0, null, lvTweets).findViewById(R.id.tvName)).getText().toString().startsWith("judge_"));
	}

	@Test
	public void replyAndNewTweetArePosted() throws Exception {
		logIn();

		// Reply opens the post dialog already filled in for that tweet.
		lvTweets.getAdapter().getView(0, null, lvTweets).findViewById(R.id.llReply).performClick();
		String screenName = ((TextView) lvTweets.getAdapter().getView(0, null, lvTweets).findViewById(R.id.tvName)).getText().toString();
		// post returns the prefill: "@", the first tweet's screen name and a space.
		assertEquals("@" + screenName + " ", post(" well sung"));
		waitFor(toast(R.string.reply_posted));

		activity.findViewById(R.id.ivAddTweet).performClick();
		// A new tweet starts with sampletvshow instead of a mention.
		assertEquals("sampletvshow", post(" tonight"));
		waitFor(toast(R.string.tweet_posted));
	}

	@Test
	public void rejectedTokenAsksForLoginAgain() throws Exception {
		// A token the server rejects is stored before the activity starts, so the tab begins on
		// the logged-in path.
		final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("twitter_data", Context.MODE_PRIVATE);
		prefs.edit().putString("token", "revoked").putString("token_secret", "revoked").commit();
		open();
		activity.findViewById(R.id.llSocial).performClick();

		// The app must remove the token from preferences and show the authenticate panel again.
		waitFor(() -> !prefs.contains("token") && activity.findViewById(R.id.llAuthenticate).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.rlTweets).getVisibility());
	}

	void open() {
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		lvTweets = (ListView) activity.findViewById(R.id.lvTweets);
	}

	/**
	 * Opens Social and logs in. The authorize page opens in a WebView; the server approves at once,
	 * and its redirect to the callback is handed to the page as a browser would. Waits for the
	 * show's tweets (the list's footer is one more row).
	 */
	void logIn() throws Exception {
		open();
		activity.findViewById(R.id.llSocial).performClick();
		// Advancing the main looper by one second lets the tab finish its switch before the
		// authenticate button is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.findViewById(R.id.llAuthenticate).performClick();
		// waitFor polls until the callable gives a non-null value: the WebView set as content of
		// the latest dialog.
		WebView webView = waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			View content = dialog == null ? null : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			return content instanceof WebView ? (WebView) content : null;
		});
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header holds the callback URL rather than
		// the page it leads to.
		connection.setInstanceFollowRedirects(false);
		// true from shouldOverrideUrlLoading means the app took over the callback instead of
		// letting the page load it.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location")));
		waitFor(() -> lvTweets.getAdapter().getCount() > 1);
	}

	/** Adds text on the open tweet page and sends it; returns the text the page was opened with. */
	String post(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText etPost = (EditText) dialog.findViewById(R.id.etPost);
		// The text is read before appending, so the return value is only what the page opened
		// with.
		String prefilled = etPost.getText().toString();
		etPost.append(text);
		dialog.findViewById(R.id.llShare).performClick();
		return prefilled;
	}

	Callable<Boolean> toast(int resId) {
		// Checked on each poll against the newest toast's text.
		return () -> activity.getString(resId).equals(ShadowToast.getTextOfLatestToast());
	}

	String retweets() {
		// The first row's retweet count, as displayed.
		return ((TextView) lvTweets.getAdapter().getView(0, null, lvTweets).findViewById(R.id.tvRetweets)).getText().toString();
	}
}

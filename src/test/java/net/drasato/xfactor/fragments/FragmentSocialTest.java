package net.drasato.xfactor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.drasato.xfactor.HomeActivity;
import net.drasato.xfactor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentSocialTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void logInReadTweetsAndRetweet() throws Exception {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity.findViewById(R.id.llSocial).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View llAuthenticate = activity.findViewById(R.id.llAuthenticate);
		assertEquals(View.VISIBLE, llAuthenticate.getVisibility());

		// Log in: the authorize page opens in a WebView; the server approves at once, and its
		// redirect to the callback is handed to the page as a browser would
		llAuthenticate.performClick();
		WebView webView = waitFor(new Callable<WebView>() {
			@Override
			public WebView call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				View content = dialog == null ? null : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
				return content instanceof WebView ? (WebView) content : null;
			}
		});
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		connection.setInstanceFollowRedirects(false);
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location")));

		// The show's tweets fill the list (its footer is one more row)
		final ListView lvTweets = (ListView) activity.findViewById(R.id.lvTweets);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lvTweets.getAdapter().getCount() > 1 ? true : null;
			}
		});
		assertEquals(View.GONE, llAuthenticate.getVisibility());

		// Retweet the first one: its count goes up by one
		final String before = retweets(lvTweets);
		lvTweets.getAdapter().getView(0, null, lvTweets).findViewById(R.id.llRetweet).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return before.equals(retweets(lvTweets)) ? null : true;
			}
		});
		assertEquals(Long.parseLong(before.replace(",", "")) + 1, Long.parseLong(retweets(lvTweets).replace(",", "")));
	}

	static String retweets(ListView lvTweets) {
		return ((TextView) lvTweets.getAdapter().getView(0, null, lvTweets).findViewById(R.id.tvRetweets)).getText().toString();
	}

	/** Runs the main looper until the check gives a value, while the app's threads call the server. */
	static <T> T waitFor(Callable<T> check) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}

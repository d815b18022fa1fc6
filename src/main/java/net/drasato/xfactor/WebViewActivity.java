/*
 * Shows one URL in a WebView under the app action bar and closes at once when no URL is given.
 * onCreate routes the bar's back button to the same back handling as the device key, turns
 * JavaScript on, hides the spinner when a page finishes, and then loads the URL. On resume it
 * clears push notifications and registers with the push handler, and it finishes with result 30
 * when an intent flagged "push" arrives.
 */
package net.drasato.xfactor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;

import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;

/**
 * Shows the web page at the "url" extra (terms, forgot password). Without a URL it closes.
 */
public class WebViewActivity extends Activity {
	AppActionBar actionBar;
	WebView wvContent;
	ProgressBar pbLoading;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		String url = getIntent().getStringExtra("url");
		if (url == null || url.isEmpty()) {
			finish();
			return;
		}

		actionBar = (AppActionBar) findViewById(R.id.actionBar);
		wvContent = (WebView) findViewById(R.id.wvContent);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		// Only the back event does anything here; the action and tweet callbacks are left empty.
		actionBar.setListener(new OnActionBarListener() {
			@Override
			public void onActionSelected(AppActionBar.RIGHT_ACTION action) {}

			@Override
			public void onBackSelected() {
				onBackPressed();
			}

			@Override
			public void onAddTweetSelected() {}
		});
		actionBar.changeBackVisibility(true);
		actionBar.setRightAction(AppActionBar.RIGHT_ACTION.NONE);

		// Links open inside this page; the spinner shows until a page has loaded.
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The spinner hides on the first finished page and is never shown again for later
				// links.
				pbLoading.setVisibility(View.GONE);
			}
		});
		wvContent.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the pages opened here before it closes the screen.
		if (wvContent != null && wvContent.canGoBack()) {
			wvContent.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			if (intent.getBooleanExtra("push", false)) {
				// Result code 30 is what the calling screen receives when a push closes this one.
				setResult(30);
				finish();
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onResume() {
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.WEBVIEW);

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			EasyTracker.getInstance(this).activityStart(this);
		} catch (Exception e) {}
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			EasyTracker.getInstance(this).activityStop(this);
		} catch (Exception e) {}
	}
}

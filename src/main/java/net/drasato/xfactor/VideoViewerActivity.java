/*
 * Plays one video URL in a VideoView and closes on a missing URL or a playback error. onCreate
 * wires a spinner that hides once the player is prepared, plus an error path that shows a toast
 * and finishes, and only then sets the URI. On resume the screen clears the push notification and
 * registers itself with the push handler. A later intent flagged "push" closes it with result 30.
 */
package net.drasato.xfactor;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.push.PushHandler;

/**
 * Plays the video at the "url" extra full screen. Without a URL, or when it cannot be played, it
 * closes.
 */
public class VideoViewerActivity extends Activity {
	VideoView vvVideo;
	ProgressBar pbLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_viewer);

		String url = getIntent().getStringExtra("url");
		if (url == null || url.isEmpty()) {
			finish();
			return;
		}

		vvVideo = (VideoView) findViewById(R.id.vvVideo);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		vvVideo.setMediaController(new MediaController(this));
		// Playback starts only from this callback, so the spinner stays up until the video is
		// ready.
		vvVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pbLoading.setVisibility(View.GONE);
				vvVideo.start();
			}
		});
		vvVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Configuration.displayToast(R.string.message_error_occured, Toast.LENGTH_SHORT);
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		// Set last so that both listeners are in place before preparation can report.
		vvVideo.setVideoURI(Uri.parse(url));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			if (intent.getBooleanExtra("push", false)) {
				setResult(30);
				finish();
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onResume() {
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.VIDEO_VIEWER);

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

/*
 * Robolectric tests check how two viewer screens exit on their own. VideoViewerActivity closes
 * with an error toast when playback fails or when no url extra is given. WebViewActivity finishes
 * with result code 30 when a push intent arrives on top of it.
 */
package net.drasato.xfactor;

import static net.drasato.xfactor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import net.drasato.xfactor.data.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The viewers' own branches; opening them is tested through FeedDetailsActivity and LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewerActivityTest {

	@Test
	public void unplayableVideoClosesWithAMessage() throws Exception {
		// set by the screens before it
		Configuration.setAppContext(RuntimeEnvironment.getApplication());
		VideoViewerActivity activity = Robolectric.buildActivity(VideoViewerActivity.class,
				new Intent().putExtra("url", "http://localhost:18080/media/none.mp4")).setup().get();
		// Robolectric's VideoView does not play media, so the error the player would report is
		// delivered by calling the registered listener directly.
		shadowOf((VideoView) activity.findViewById(R.id.vvVideo)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(activity.isFinishing());
		// The toast may appear after finish is requested, so it is polled for.
		waitFor(() -> activity.getString(R.string.message_error_occured).equals(ShadowToast.getTextOfLatestToast()));

		// Built without a url extra, the viewer finishes during setup.
		assertTrue(Robolectric.buildActivity(VideoViewerActivity.class).setup().get().isFinishing());
	}

	@Test
	public void pushTapUnwindsTheWebPage() {
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", "http://localhost:18080/terms")).setup();
		// A new intent carrying push=true reaches the already open page through onNewIntent, as a
		// notification tap would.
		controller.newIntent(new Intent().putExtra("push", true));
		assertTrue(controller.get().isFinishing());
		assertEquals(30, shadowOf(controller.get()).getResultCode());
	}
}

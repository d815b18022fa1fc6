package net.drasato.xfactor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.parse.ParseInstallation;

import java.util.List;

import net.drasato.xfactor.AppTestSupport;
import net.drasato.xfactor.HomeActivity;
import net.drasato.xfactor.MyGCMBroadcastReceiver;
import net.drasato.xfactor.R;
import net.drasato.xfactor.SplashActivity;
import net.drasato.xfactor.data.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {

	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void startSubscribesTheInstallationToTheBroadcastChannel() throws Exception {
		AppTestSupport.waitFor(() -> ShadowLog.getLogsForTag("PUSH").stream()
				.anyMatch(log -> log.msg.equals("successfully subscribed to the broadcast channel.")));
		assertEquals(List.of(Configuration.PARSE_CHANNEL), ParseInstallation.getCurrentInstallation().getList("channels"));
	}

	@Test
	public void pushShowsANotificationThatOpensTheScreenInFront() {
		// App closed: the chat push's header is shown, and a tap starts the app through the splash
		Intent tap = receive("chat", "{\"header\":\"Chat is open\"}", "Chat is open");
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("push", false));

		// Home in front: resuming dismisses the notification, and a tap opens Home on the chat
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(shadowOf(manager).getNotification(PushHandler.NOTIFICATION_ID));
		tap = receive("chat", "{\"header\":\"New message\"}", "New message");
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
		home.newIntent(tap);
		assertEquals(4, ((ViewPager) home.get().findViewById(R.id.vp)).getCurrentItem());

		// Other channels show their alert, with no screen to open while the app is running
		assertNull(receive("news", "{\"alert\":\"The show starts now\"}", "The show starts now").getComponent());

		// Notifications turned off: nothing is shown
		manager.cancelAll();
		PushUtils.setNotificationsEnabled(false);
		new MyGCMBroadcastReceiver().onReceive(app, push("chat", "{\"header\":\"Muted\"}"));
		assertNull(shadowOf(manager).getNotification(PushHandler.NOTIFICATION_ID));
	}

	/** Delivers a push as Parse does, and returns the intent its notification's tap sends. */
	private Intent receive(String channel, String data, String text) {
		new MyGCMBroadcastReceiver().onReceive(app, push(channel, data));
		Notification notification = shadowOf(manager).getNotification(PushHandler.NOTIFICATION_ID);
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static Intent push(String channel, String data) {
		return new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Channel", channel).putExtra("com.parse.Data", data);
	}
}

package net.drasato.xfactor;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * Robolectric's host runs this in place of the app's Application (its "Test" name is how Robolectric
 * finds it): the stub server is started, and the Parse SDK is pointed at it, so that no call leaves
 * this machine. Then the app's own start runs.
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		StubServer.start();
		try {
			Field server = Class.forName("com.parse.ParseObject").getDeclaredField("server");
			server.setAccessible(true);
			server.set(null, net.drasato.xfactor.data.Configuration.SERVER + "/parse");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}

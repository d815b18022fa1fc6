package net.drasato.xfactor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserAuthenticator;

import stubserver.StubServer;

/** Waiting for the app's background threads, as a user waits for the screen to change. */
public final class AppTestSupport {

	private AppTestSupport() {}

	/**
	 * Runs the main looper, moving the app's clock on by 100 ms a step, until the condition gives a
	 * value that is neither null nor false; fails after 100 steps.
	 */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("the screen did not change in time");
	}

	/** A new account, Ann Lee, registered (and so logged in) as the registration screen does it. */
	public static void register(String email) {
		UserAuthenticator.getInstance().registerViaGigya("Ann", "Lee", email, "secret1", Configuration.GENDER.FEMALE,
				"05", "03", "1990", "Egypt", true, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stub server stopped, as when the phone is off line; StubServer.start() brings it back. */
	public static void stopServer() throws Exception {
		Field field = StubServer.class.getDeclaredField("server");
		field.setAccessible(true);
		((HttpServer) field.get(null)).stop(0);
		field.set(null, null);
	}
}

/*
 * Sets up the push handler with the application context when the process starts.
 */
package net.drasato.xfactor;

import net.drasato.xfactor.push.PushHandler;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PushHandler.getInstance().initialize(getApplicationContext());
	}

}

/*
 * Static helpers that store and read the user's notifications-enabled preference through the
 * DataCacheProvider singleton; PushHandler checks this before showing notifications.
 */
package net.drasato.xfactor.push;

import net.drasato.xfactor.data.DataCacheProvider;

public class PushUtils {

    public static void setNotificationsEnabled(boolean pushEnabled) {
        DataCacheProvider.getInstance().setNotificationsEnabled(pushEnabled);
    }

    public static boolean isNotificationsEnabled() {
        return DataCacheProvider.getInstance().isNotificationsEnabled();
    }
}

package net.drasato.xfactor.data;

/**
 * Chat Official Helper.
 *
 * An official may notify the followers that he joined a chat room at most once per interval. The time
 * of the last notification is kept in the DataCacheProvider.
 */
public class ChatOfficialHelper {

    private static final long NOTIFICATION_INTERVAL = 60 * 60 * 1000;

    /**
     * True when no notification was ever sent (the stored time is -1, or 0 on error), or when the last
     * one is older than the interval.
     */
    public static boolean shouldSendOfficialNotification() {
        long sentTime = DataCacheProvider.getInstance().getOfficialPushSentTime();
        return sentTime <= 0 || System.currentTimeMillis() - sentTime >= NOTIFICATION_INTERVAL;
    }

    public static void setOfficialNotificationTime() {
        DataCacheProvider.getInstance().storeOfficialPushSentTime(System.currentTimeMillis());
    }
}

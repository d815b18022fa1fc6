/*
 * Checks that ChatOfficialHelper offers the official chat notification only when the send time
 * kept by DataCacheProvider is unset or older than its interval, and that recording a send blocks
 * the next offer.
 */
package net.drasato.xfactor.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatOfficialHelperTest {

    @Test
    public void officialNotificationIsOfferedOncePerInterval() {
        Configuration.setAppContext(RuntimeEnvironment.getApplication());
        // A stored time of -1 counts as never sent.
        DataCacheProvider.getInstance().storeOfficialPushSentTime(-1);
        assertTrue(ChatOfficialHelper.shouldSendOfficialNotification());

        ChatOfficialHelper.setOfficialNotificationTime();
        assertFalse(ChatOfficialHelper.shouldSendOfficialNotification());

        // A send two hours back is past the interval, so the offer returns.
        DataCacheProvider.getInstance().storeOfficialPushSentTime(System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        assertTrue(ChatOfficialHelper.shouldSendOfficialNotification());
    }
}

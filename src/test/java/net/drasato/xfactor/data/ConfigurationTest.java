/*
 * Tests Configuration's formatting helpers, its email check and the text forms of its enums. The
 * formatting case swaps the locale and time zone and restores them in finally, because both are
 * JVM-wide and other tests in the same run would otherwise see them. The enum case round-trips
 * every value through the parcels and JSON of the data objects that store it, so a text that fails
 * to map back to its value is caught.
 */
package net.drasato.xfactor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Locale;
import java.util.TimeZone;

import net.drasato.xfactor.data.competition.objects.CompetitionImage;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.data.objects.AppMediaObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void formatsNumbersVotesAndDatesWithLatinDigits() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Under an Arabic default locale the results must still use Latin digits and commas,
            // as the test's name requires.
            Locale.setDefault(new Locale("ar"));
            // UTC fixes the clock time that the timestamp below prints as.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("1,234,567", Configuration.getNumberFormated(1234567));
            assertEquals("999", Configuration.getVotesFormatted(999));
            assertEquals("1K", Configuration.getVotesFormatted(1000));
            // 1290 gives 1.2K, not 1.3K, because the fraction is cut to one digit rather than
            // rounded; 3456789 likewise gives 3.4M.
            assertEquals("1.2K", Configuration.getVotesFormatted(1290));
            assertEquals("3.4M", Configuration.getVotesFormatted(3456789));
            // 1412285400000 ms is 2014-10-02 21:30 UTC, printed as day/month/two-digit year, then
            // hours and minutes.
            assertEquals("02/10/14 21:30", Configuration.getDateFormatted("1412285400000"));
            // An empty or non-numeric timestamp gives null rather than throwing.
            assertNull(Configuration.getDateFormatted(""));
            assertNull(Configuration.getDateFormatted("yesterday"));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void checksEmailFormat() {
        assertTrue(Configuration.isEmailFormat("fan.one@mail.example.com"));
        // A leading space, a domain without a dot, or a missing @ each fails the check.
        assertFalse(Configuration.isEmailFormat(" fan@example.com"));
        assertFalse(Configuration.isEmailFormat("fan@example"));
        assertFalse(Configuration.isEmailFormat("fan.example.com"));
    }

    @Test
    public void enumTextsSurviveTheirRoundTrips() throws Exception {
        for (Configuration.MEDIA_LENGTH length : Configuration.MEDIA_LENGTH.values()) {
            Parcel parcel = Parcel.obtain();
            new AppMediaObject(length.toString(), "image/jpeg", "http://localhost/p.jpg").writeToParcel(parcel, 0);
            // The parcel has to be rewound to the start before reading back what was just written.
            parcel.setDataPosition(0);
            assertEquals(length, AppMediaObject.CREATOR.createFromParcel(parcel).getLength());
        }
        for (Configuration.CONTESTANT_TEAM team : Configuration.CONTESTANT_TEAM.values()) {
            AppArticle article = new AppArticle();
            article.setTeam(team);
            Parcel parcel = Parcel.obtain();
            article.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertEquals(team, AppArticle.CREATOR.createFromParcel(parcel).getTeam());
        }
        CompetitionImage image = new CompetitionImage(new JSONObject(
                "{\"original\":\"o.png\",\"small\":\"s.png\",\"thumbnail\":\"t.png\",\"square\":\"q.png\"}"));
        // Rebuilding from getJsonObject checks that the form kept for caching still carries all
        // four image sizes.
        CompetitionImage cached = new CompetitionImage(image.getJsonObject());
        assertEquals("o.png", cached.getImage(Configuration.COMPETITION_IMAGE_TYPE.ORIGINAL));
        assertEquals("s.png", cached.getImage(Configuration.COMPETITION_IMAGE_TYPE.SMALL));
        assertEquals("t.png", cached.getImage(Configuration.COMPETITION_IMAGE_TYPE.THUMBNAIL));
        assertEquals("q.png", cached.getImage(Configuration.COMPETITION_IMAGE_TYPE.SQUARE));
    }
}

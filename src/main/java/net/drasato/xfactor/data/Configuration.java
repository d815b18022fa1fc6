package net.drasato.xfactor.data;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.drasato.xfactor.R;

/**
 * Application Configuration.
 *
 * This class holds the application context, the UI handler and the screen size for the whole process,
 * together with the server settings, the shared enums and the display formatting helpers.
 */
public class Configuration {

    /* Servers: all point at the stub server on this machine */
    public static final String SERVER = "http://localhost:18080";
    public static final String host = SERVER + "/feeds/";
    public static final String URL_CONFIG = SERVER + "/config.json";
    public static final String URL_CHAT_ROOMS = SERVER + "/chat/rooms.json";
    public static final String URL_CHAT_OFFICIALS = SERVER + "/chat/officials.json";
    public static final String URL_API_COMPETITION = SERVER + "/api/v1";
    public static final String URL_PROFILE_JUDGES = SERVER + "/profiles/judges.xml";
    public static final String URL_PROFILE_PRESENTERS = SERVER + "/profiles/presenters.xml";
    public static final String URL_PROFILE_TEAM_ELISSA = SERVER + "/profiles/team-elissa.xml";
    public static final String URL_PROFILE_TEAM_DONIA = SERVER + "/profiles/team-donia.xml";
    public static final String URL_PROFILE_TEAM_RAGHEB = SERVER + "/profiles/team-ragheb.xml";

    /* Twitter */
    public static final String TWITTER_REST_URL = SERVER + "/twitter/1.1/";
    public static final String TWITTER_OAUTH_URL = SERVER + "/twitter/oauth/";
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    public static final String TWITTER_CALLBACK = "xfactor://twitter";

    /* Push: the empty channel is Parse's broadcast channel */
    public static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    public static final String PARSE_CHANNEL = "";

    /* Period of the competition points upload, in milliseconds */
    public static final long POINTS_SYNC_SCHEDULE = 60 * 1000;

    private static final String[] FONTS = {"fonts/font1.ttf", "fonts/font2.ttf", "fonts/font3.ttf", "fonts/font4.ttf"};
    private static final Typeface[] typeFaces = new Typeface[FONTS.length];

    private static final int[] COUNTRIES = {R.string.country_ar_algeria, R.string.country_ar_bahrain, R.string.country_ar_comoros,
            R.string.country_ar_djibouti, R.string.country_ar_egypt, R.string.country_ar_iraq, R.string.country_ar_jordan,
            R.string.country_ar_ksa, R.string.country_ar_kuwait, R.string.country_ar_lebanon, R.string.country_ar_libya,
            R.string.country_ar_mauritania, R.string.country_ar_morocco, R.string.country_ar_oman, R.string.country_ar_palestine,
            R.string.country_ar_qatar, R.string.country_ar_somalia, R.string.country_ar_sudan, R.string.country_ar_syria,
            R.string.country_ar_tunisia, R.string.country_ar_uae, R.string.country_ar_yemen};
    // Same order as COUNTRIES: CountryDisplayer indexes both with one position.
    private static final int[] COUNTRIES_EN = {R.string.country_en_algeria, R.string.country_en_bahrain, R.string.country_en_comoros,
            R.string.country_en_djibouti, R.string.country_en_egypt, R.string.country_en_iraq, R.string.country_en_jordan,
            R.string.country_en_ksa, R.string.country_en_kuwait, R.string.country_en_lebanon, R.string.country_en_libya,
            R.string.country_en_mauritania, R.string.country_en_morocco, R.string.country_en_oman, R.string.country_en_palestine,
            R.string.country_en_qatar, R.string.country_en_somalia, R.string.country_en_sudan, R.string.country_en_syria,
            R.string.country_en_tunisia, R.string.country_en_uae, R.string.country_en_yemen};

    private static Context appContext = null;
    private static Handler appHandler = null;
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public enum FRAGMENT { HOME, STARS, COMPETITION, SOCIAL, CHAT }

    public enum CHAT_ROW_DIRECTION { LEFT, RIGHT }

    public enum APP_UPDATE_RESPONSE { UPDATED, FORCE_UPDATE, FAILED }

    public enum POINTS_UPDATE_TYPE { SHARING, COMMENTING, CHATTING, OTHERS }

    public enum GENDER { MALE, FEMALE }

    /**
     * Only UNDEFINED is used, and it sends no lang parameter.
     */
    public enum LANG { UNDEFINED }

    /**
     * The text is the "sections" value of the feed API.
     */
    public enum FEED_SECTION {
        ALL("all"), CONTESTANTS("contestants"), JUDGES("judges"), PRESENTERS("presenters");

        private final String text;

        FEED_SECTION(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * The text is the "entryTypes" value of the feed API and the entry type of a feed entry.
     */
    public enum FEED_ENTRY_TYPE {
        ALL("all", ""), ARTICLE("article", "مقال"), PHOTO("photo", "صور"), VIDEO("video", "فيديو"),
        EPISODE("episode", "حلقة"), POLL("poll", "تصويت");

        private final String text;
        private final String arabicText;

        FEED_ENTRY_TYPE(String text, String arabicText) {
            this.text = text;
            this.arabicText = arabicText;
        }

        public String getText() {
            return text;
        }

        /**
         * Unknown or missing text is an article.
         */
        public static FEED_ENTRY_TYPE fromString(String text) {
            for (FEED_ENTRY_TYPE type : values()) {
                if (type.text.equalsIgnoreCase(text)) return type;
            }
            return ARTICLE;
        }

        public static String getArabicText(FEED_ENTRY_TYPE type) {
            return type.arabicText;
        }
    }

    /**
     * The text is the media width of the feed's links; toString gives it too, so that fromString reads
     * back what toString wrote. Unknown text gives null.
     */
    public enum MEDIA_LENGTH {
        RES72("72"), RES300("300"), RES450("450"), RES1023("1023");

        private final String text;

        MEDIA_LENGTH(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        public static MEDIA_LENGTH fromString(String text) {
            for (MEDIA_LENGTH length : values()) {
                if (length.text.equals(text)) return length;
            }
            return null;
        }
    }

    /**
     * The text is the key of each size in the competition API's image object.
     */
    public enum COMPETITION_IMAGE_TYPE {
        ORIGINAL("original"), SMALL("small"), THUMBNAIL("thumbnail"), SQUARE("square");

        private final String text;

        COMPETITION_IMAGE_TYPE(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * The text is the team part of the contestants section. Unknown text gives NONE.
     */
    public enum CONTESTANT_TEAM {
        NONE("none"), ELISSA("elissa"), DONIA("donia"), RAGHEB("ragheb");

        private final String text;

        CONTESTANT_TEAM(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public static CONTESTANT_TEAM fromString(String text) {
            for (CONTESTANT_TEAM team : values()) {
                if (team.text.equals(text)) return team;
            }
            return NONE;
        }
    }

    /**
     * The text is the Parse channel that chat pushes arrive on.
     */
    public enum PUSH_CHANNEL {
        CHAT("chat");

        private final String text;

        PUSH_CHANNEL(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Handler getAppHandler() {
        return appHandler;
    }

    public static void setAppHandler(Handler handler) {
        appHandler = handler;
    }

    public static void saveScreenWidth(int width) {
        screenWidth = width;
    }

    public static void saveScreenHeight(int height) {
        screenHeight = height;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static String getString(int resId) {
        return appContext.getString(resId);
    }

    public static void displayInfoLog(String tag, String msg) {
        try {
            Log.i(tag, msg);
        } catch (Exception e) {
        }
    }

    /**
     * The toast is posted to the main thread, so this can be called from any thread.
     */
    public static void displayToast(final int resId, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(appContext, resId, duration).show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A null message shows the generic error message.
     */
    public static void displayToast(final String message, final int duration) {
        if (message == null) {
            displayToast(R.string.message_error_occured, duration);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(appContext, message, duration).show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Font 0 to 3; each is loaded from the assets once, on first use.
     */
    public static Typeface getTextTypeFace(int index) {
        if (typeFaces[index] == null) {
            typeFaces[index] = Typeface.createFromAsset(appContext.getAssets(), FONTS[index]);
        }
        return typeFaces[index];
    }

    public static Typeface getTextTypeFace1() {
        return getTextTypeFace(0);
    }

    public static Typeface getTextTypeFace2() {
        return getTextTypeFace(1);
    }

    public static Typeface getTextTypeFace3() {
        return getTextTypeFace(2);
    }

    public static Typeface getTextTypeFace4() {
        return getTextTypeFace(3);
    }

    /**
     * Counts, points and ranks with grouping and Latin digits, e.g. 12,345.
     */
    public static String getNumberFormated(long number) {
        return NumberFormat.getIntegerInstance(Locale.ENGLISH).format(number);
    }

    /**
     * A short count: 950, 1.2K, 15K, 3.4M. The tenths are cut, not rounded.
     */
    public static String getVotesFormatted(int votes) {
        if (votes < 1000) return String.valueOf(votes);

        String unit = votes < 1000000 ? "K" : "M";
        int tenths = votes < 1000000 ? votes / 100 : votes / 100000;
        return (tenths / 10) + (tenths % 10 != 0 ? "." + (tenths % 10) : "") + unit;
    }

    /**
     * The timestamp is in milliseconds. Returns null when it cannot be read.
     */
    public static String getDateFormatted(String timestamp) {
        String date = null;
        try {
            SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ENGLISH);
            date = dateformat.format(new Date(Long.parseLong(timestamp.trim())));
        } catch (Exception e) {
        }
        return date;
    }

    public static boolean isEmailFormat(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True before Honeycomb, where DatePicker has no maximum date.
     */
    public static boolean isGingerbread() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The country names shown to the user.
     */
    public static String[] getCountries() {
        return getStrings(COUNTRIES);
    }

    /**
     * The English country names, in the same order as getCountries.
     */
    public static String[] getCountriesEN() {
        return getStrings(COUNTRIES_EN);
    }

    private static String[] getStrings(int[] resIds) {
        String[] strings = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            strings[i] = getString(resIds[i]);
        }
        return strings;
    }
}

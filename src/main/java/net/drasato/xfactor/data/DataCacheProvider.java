package net.drasato.xfactor.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.gigya.json.JSONObject;
import com.gigya.socialize.GSObject;

import java.util.HashMap;

import net.drasato.xfactor.data.competition.objects.CompetitionPoints;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;

/**
 * Data Cache Provider (Data Store/Cache).
 *
 * This class provides means to store application data as key-value pairs through 'android.content.SharedPreferences'.
 */
public class DataCacheProvider {

    private static DataCacheProvider cacheProvider = null;
    SharedPreferences prefData;
    SharedPreferences.Editor prefDataEditor;

    /**
     * This private constructor is needed for implementing singleton pattern.
     */
    private DataCacheProvider() {
        try {
            prefData = Configuration.getAppContext().getSharedPreferences("app_data", Context.MODE_PRIVATE);
            prefDataEditor = prefData.edit();
        } catch (Exception e) {
        }
    }

    /**
     * This method returns a singleton instance of this class.
     */
    public static DataCacheProvider getInstance() {
        if (cacheProvider == null) cacheProvider = new DataCacheProvider();
        return cacheProvider;
    }

    /**
     * This method clear all data
     */
    public void clearCache() {
        try {
            prefDataEditor.clear();
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }


    /**
     * This method stores a gigyaUser instance in Cache for later reuse.
     */
    public void storeGigyaUser(GigyaUser user) {
        if (user != null) {
            try {
                String gsonString = user.getGsonString();
                prefDataEditor.putString("app_user", gsonString);
                prefDataEditor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This method gets the gigyaUser stored in the cache.
     */
    public GigyaUser getStoredGigyaUser() {
        GigyaUser user = null;
        try {
            String strJson = prefData.getString("app_user", null);
            if (strJson != null) {
                GSObject object = new GSObject(strJson);
                user = new GigyaUser(object, true);
            }
        } catch (Exception e) {
        }
        return user;
    }

    /**
     * This method remove To the current GigyaUser stored in the cache.
     */
    public void removeStoredGigyaUser() {
        try {
            prefDataEditor.remove("app_user");
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This method stores gigya login credentials for later reuse.
     */
    public void storeGigyaUserCredentials(String email, String password) {
        if (email != null && password != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("email", email);
                json.put("password", password);

                String str = json.toString();
                prefDataEditor.putString("app_user_credentials", str);
                prefDataEditor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This method removes the gigya login credentials stored in the cache.
     */
    public void removeStoredGigyaUserCredentials() {
        try {
            prefDataEditor.remove("app_user_credentials");
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This method gets stored gigya login credentials.
     */
    public HashMap<String, String> getStoredGigyaUserCredentials() {
        HashMap<String, String> mapCredentials = new HashMap<String, String>();
        try {
            String str = prefData.getString("app_user_credentials", null);
            if (str != null) {
                JSONObject json = new JSONObject(str);
                mapCredentials.put("email", json.getString("email"));
                mapCredentials.put("password", json.getString("password"));
            }
        } catch (Exception e) {
        }
        return mapCredentials;
    }

    /**
     * This method stores the Competition User in Cache for later reuse.
     */
    public void storeCompetitionUser(CompetitionUser user) {
        if (user != null) {
            try {
                String strJson = user.getJsonObject().toString();
                prefDataEditor.putString("app_competition_user", strJson);
                prefDataEditor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This method gets the current Competition User stored in the cache.
     */
    public CompetitionUser getStoredCompetitionUser() {
        CompetitionUser user = null;
        try {
            String strJson = prefData.getString("app_competition_user", null);
            if (strJson != null) {
                org.json.JSONObject object = new org.json.JSONObject(strJson);
                user = new CompetitionUser(object);
            }
        } catch (Exception e) {
        }
        return user;
    }

    /**
     * This method remove the Competition User in Cache
     */
    public void removeStoredCompetitionUser() {
        try {
            prefDataEditor.remove("app_competition_user");
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This method marks the tutorial as seen.
     */
    public void setTutorialChecked(boolean checked) {
        try {
            prefDataEditor.putBoolean("tutorial_checked", checked);
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This method checks if the tutorial has been seen by user
     */
    public boolean isTutorialChecked() {
        boolean checked = false;
        try {
            checked = prefData.getBoolean("tutorial_checked", false);
        } catch (Exception e) {
        }
        return checked;
    }

    /**
     * This method marks if notifications has been enabled by user
     */
    public void setNotificationsEnabled(boolean enabled) {
        try {
            prefDataEditor.putBoolean("notification_enabled", enabled);
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This method checks if notifications has been enabled by user
     */
    public boolean isNotificationsEnabled() {
        boolean enabled = true;
        try {
            enabled = prefData.getBoolean("notification_enabled", true);
        } catch (Exception e) {
        }
        return enabled;
    }

    /**
     * This method stores points that have not been updated yet.
     */
    public void storeUnupdatedPoints(CompetitionPoints points) {
        try {
            String strJson = points.getJsonString();
            prefDataEditor.putString("unupdated_points", strJson);
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This method gets points that have not been updated yet.
     */
    public CompetitionPoints getUnupdatedPoints() {
        CompetitionPoints points = null;
        try {
            String strJson = prefData.getString("unupdated_points", null);
            if (strJson != null) {
                org.json.JSONObject object = new org.json.JSONObject(strJson);
                points = new CompetitionPoints(object);
            }
        } catch (Exception e) {
        }
        return points;
    }

    /**
     * This method store push time
     */
    public void storeOfficialPushSentTime(long timestamp) {
        try {
            prefDataEditor.putLong("official_push_sent", timestamp);
            prefDataEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This method gets push time
     */
    public long getOfficialPushSentTime() {
        long timestamp = 0;
        try {
            timestamp = prefData.getLong("official_push_sent", -1);
        } catch (Exception e) {
        }
        return timestamp;
    }
}

/*
 * Answers each request by method name inside the app, from accounts, session and comment streams
 * stored in SharedPreferences, where the Gigya SDK sends the request to the Gigya service over the
 * network and reports the service's answer.
 */
package com.gigya.socialize.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSAccountsEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Gigya SDK's GSAPI, written from the app's calls. It does the work of the Gigya
 * accounts and comments service in process: accounts, the signed-in session and the comment
 * streams are kept in the app's SharedPreferences ("gigya_stub"), so they survive restarts.
 * Social login and addConnection are a plain sign-in stand-in that reaches no Facebook or Twitter:
 * the first login with a provider on this device creates an account that must complete its
 * registration, and later logins with that provider sign it in. Answers and account events reach
 * the listeners on the main thread.
 */
public class GSAPI {
    public enum LoginBehavior { BROWSER, WEBVIEW_DIALOG }

    static final int OK = 0, PENDING_REGISTRATION = 206001, MISSING_PARAMETER = 400002,
            INVALID_PARAMETER = 400006, VALIDATION_ERROR = 400009, EMAIL_EXISTS = 400003,
            UNAUTHORIZED_USER = 403005, NOT_CONNECTED = 403007, INVALID_LOGIN = 403042,
            LOGIN_ID_EXISTS = 403043, SERVER_ERROR = 500001;

    static final String SESSION = "session", ACCOUNT = "account.", LOGIN = "login.",
            PASSWORD = "password.", SOCIAL = "social.", COMMENTS = "comments.";

    private static GSAPI instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // Registration tokens of this run, each bound to the UID it registers ("" until then)
    private final HashMap<String, String> regTokens = new HashMap<String, String>();
    private SharedPreferences prefs;
    private GSAccountsEventListener accountsListener = null;
    private JSONObject signedIn = null;

    public static GSAPI getInstance() {
        if (instance == null) {
            instance = new GSAPI();
        }
        return instance;
    }

    /**
     * The apiKey is ignored here, while the Gigya SDK sends it with its requests to name the site
     * they are made for, so any key, even a wrong one, works with this stub.
     */
    public void initialize(Context context, String apiKey) {
        prefs = context.getSharedPreferences("gigya_stub", Context.MODE_PRIVATE);
    }

    public void setAccountsEventListener(GSAccountsEventListener listener) {
        accountsListener = listener;
    }

    /**
     * No browser or dialog is opened by the stand-in, so the behaviour changes nothing.
     */
    public void setLoginBehavior(LoginBehavior behavior) {
    }

    /**
     * The session is the signed-in UID; null ends it.
     */
    public void setSession(String uid) {
        prefs.edit().putString(SESSION, uid).commit();
    }

    /**
     * useHTTPS is ignored, since no request leaves the process; in the Gigya SDK the flag chooses
     * whether the call goes over HTTPS, and here both overloads behave alike.
     */
    public void sendRequest(String method, GSObject params, boolean useHTTPS, GSResponseListener listener, Object context) {
        answer(method, params, listener, context);
    }

    public void sendRequest(String method, GSObject params, GSResponseListener listener, Object context) {
        answer(method, params, listener, context);
    }

    public void login(GSObject params, GSResponseListener listener, Object context) {
        answer("login", params, listener, context);
    }

    public void addConnection(GSObject params, GSResponseListener listener, Object context) {
        answer("addConnection", params, listener, context);
    }

    /**
     * Handles the request at once, then hands the answer to the main thread, followed by the
     * onLogin event of a sign-in, so the account it carries is the one the app keeps.
     */
    private void answer(final String method, GSObject params, final GSResponseListener listener, final Object context) {
        JSONObject result;
        JSONObject account;
        // The request is handled on the caller's thread before anything is posted, so its effects
        // on SharedPreferences are already written when the method returns; only the delivery of
        // the answer to the listener waits for the main thread.
        synchronized (this) {
            signedIn = null;
            try {
                result = handle(method, params == null ? new JSONObject() : new JSONObject(params.toJsonString()));
            } catch (Exception e) {
                result = new JSONObject();
                try {
                    result.put("errorCode", SERVER_ERROR).put("errorDetails", e.toString());
                } catch (JSONException ignored) {
                }
            }
            account = signedIn;
        }
        final GSObject event;
        final GSResponse response;
        try {
            event = account == null ? null : new GSObject(account.toString());
            response = new GSResponse(new GSObject(result.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGSResponse(method, response, context);
                }
                if (event != null && accountsListener != null) {
                    accountsListener.onLogin(event, context);
                }
            }
        });
    }

    private JSONObject handle(String method, JSONObject p) throws JSONException {
        String session = prefs.getString(SESSION, null);
        JSONObject account = user(p, session);

        if (method.equals("accounts.initRegistration")) {
            String token = newId();
            regTokens.put(token, "");
            return result(OK, null).put("regToken", token);
        } else if (method.equals("accounts.register")) {
            String token = p.optString("regToken");
            String email = p.optString("email").trim();
            if (!regTokens.containsKey(token)) {
                return result(INVALID_PARAMETER, "Invalid regToken");
            }
            if (email.isEmpty() || p.optString("password").isEmpty()) {
                return result(MISSING_PARAMETER, "Missing email or password");
            }
            if (prefs.contains(LOGIN + email.toLowerCase(Locale.ROOT))) {
                JSONObject error = new JSONObject().put("errorCode", EMAIL_EXISTS)
                        .put("fieldName", "email").put("message", "email already exists");
                return result(VALIDATION_ERROR, "Validation error").put("validationErrors", new JSONArray().put(error));
            }
            account = newAccount("site");
            // The UID is the email's name while no account has it, so that a chat official of
            // the stub server (official-1) signs in as official-1@ any domain
            String name = email.toLowerCase(Locale.ROOT).replaceFirst("@.*", "");
            if (!name.isEmpty() && load(name) == null) {
                account.put("UID", name);
            }
            update(account, p);
            account.getJSONObject("profile").put("email", email);
            String uid = save(account);
            prefs.edit().putString(LOGIN + email.toLowerCase(Locale.ROOT), uid)
                    .putString(PASSWORD + uid, p.getString("password")).commit();
            regTokens.put(token, uid);
            return result(PENDING_REGISTRATION, "Account Pending Registration").put("regToken", token);
        } else if (method.equals("accounts.finalizeRegistration")) {
            if (account == null || !p.has("regToken")) {
                return result(INVALID_PARAMETER, "Invalid regToken");
            }
            account.put("isRegistered", true);
            save(account);
            return signIn(account);
        } else if (method.equals("accounts.login")) {
            String uid = prefs.getString(LOGIN + p.optString("loginID").trim().toLowerCase(Locale.ROOT), null);
            account = load(uid);
            if (account == null || !p.optString("password").equals(prefs.getString(PASSWORD + uid, null))) {
                return result(INVALID_LOGIN, "Invalid LoginID");
            }
            if (!account.getBoolean("isRegistered")) {
                return result(PENDING_REGISTRATION, "Account Pending Registration");
            }
            return signIn(account);
        } else if (method.equals("login")) {
            String provider = p.optString("provider");
            if (provider.isEmpty()) {
                return result(MISSING_PARAMETER, "Missing provider");
            }
            account = load(prefs.getString(SOCIAL + provider, null));
            if (account == null) {
                account = newAccount(provider);
                prefs.edit().putString(SOCIAL + provider, save(account)).commit();
            }
            if (!account.getBoolean("isRegistered")) {
                String token = newId();
                regTokens.put(token, account.getString("UID"));
                return result(PENDING_REGISTRATION, "Account Pending Registration").put("regToken", token);
            }
            signIn(account);
            // The flat layout: the profile and data fields at the top level
            JSONObject flat = copy(account.getJSONObject("data"), result(OK, null));
            copy(account.getJSONObject("profile"), flat).put("UID", account.getString("UID"));
            return flat.put("providers", account.getString("socialProviders"))
                    .put("nickname", name(account.getJSONObject("profile")));
        } else if (method.equals("comments.getComments")) {
            // Newest first; the cursor is the stored place (oldest first) of the last comment
            // given, which later posts don't move
            JSONArray all = comments(p);
            int last = p.has("start") ? Integer.parseInt(p.getString("start")) : all.length();
            int end = Math.max(0, last - p.optInt("threadLimit", 20));
            JSONArray page = new JSONArray();
            for (int i = last - 1; i >= end; i--) {
                page.put(show(all.getJSONObject(i), session));
            }
            JSONObject streamInfo = new JSONObject().put("streamID", p.optString("streamID")).put("commentCount", all.length());
            JSONObject reply = result(OK, null).put("comments", page).put("streamInfo", streamInfo).put("hasMore", end > 0);
            return end > 0 ? reply.put("next", String.valueOf(end)) : reply;
        }

        // Everything below acts for a signed-in user
        if (account == null) {
            return result(UNAUTHORIZED_USER, "Unauthorized user");
        }
        if (method.equals("accounts.getAccountInfo")) {
            return copy(account, result(OK, null));
        } else if (method.equals("accounts.setAccountInfo")) {
            update(account, p);
            save(account);
            return result(OK, null);
        } else if (method.equals("addConnection")) {
            String provider = p.optString("provider");
            String owner = prefs.getString(SOCIAL + provider, null);
            if (provider.isEmpty()) {
                return result(MISSING_PARAMETER, "Missing provider");
            }
            if (owner != null && !owner.equals(account.getString("UID")) && load(owner).getBoolean("isRegistered")) {
                return result(LOGIN_ID_EXISTS, "Login identifier exists");
            }
            if (!Arrays.asList(account.getString("socialProviders").split(",")).contains(provider)) {
                account.put("socialProviders", account.getString("socialProviders") + "," + provider);
            }
            prefs.edit().putString(SOCIAL + provider, save(account)).commit();
            return copy(account, result(OK, null));
        } else if (method.equals("socialize.publishUserAction")) {
            if (!p.has("userAction")) {
                return result(MISSING_PARAMETER, "Missing userAction");
            }
            // No network is reached: a provider succeeds when it is linked to the account
            List<String> linked = Arrays.asList(account.getString("socialProviders").split(","));
            List<String> disabled = Arrays.asList(p.optString("disabledProviders").split(","));
            JSONArray codes = new JSONArray();
            for (String provider : p.optString("enabledProviders").split(",")) {
                if (!provider.isEmpty() && !disabled.contains(provider)) {
                    codes.put(new JSONObject().put("provider", provider)
                            .put("errorCode", linked.contains(provider) ? OK : NOT_CONNECTED));
                }
            }
            return result(OK, null).put("providerErrorCodes", codes);
        } else if (method.equals("comments.postComment")) {
            if (p.optString("streamID").isEmpty() || p.optString("commentText").isEmpty()) {
                return result(MISSING_PARAMETER, "Missing streamID or commentText");
            }
            JSONObject profile = account.getJSONObject("profile");
            JSONObject sender = new JSONObject().put("UID", account.getString("UID")).put("name", name(profile))
                    .put("photoURL", profile.optString("photoURL"))
                    .put("loginProvider", account.getString("socialProviders").split(",")[0]);
            JSONObject comment = new JSONObject().put("ID", newId()).put("streamId", p.getString("streamID"))
                    .put("parentID", "").put("commentText", p.getString("commentText"))
                    .put("timestamp", String.valueOf(System.currentTimeMillis())).put("sender", sender)
                    .put("voters", new JSONArray()).put("flaggers", new JSONArray());
            prefs.edit().putString(streamKey(p), comments(p).put(comment).toString()).commit();
            return result(OK, null).put("comment", show(comment, session));
        } else if (method.equals("comments.vote")) {
            String vote = p.optString("vote");
            if (!vote.equals("pos") && !vote.equals("none")) {
                return result(INVALID_PARAMETER, "Invalid vote");
            }
            return mark(p, "voters", account.getString("UID"), vote.equals("pos"));
        } else if (method.equals("comments.flagComment")) {
            return mark(p, "flaggers", account.getString("UID"), true);
        }
        // Only the methods named above get an answer other than this INVALID_PARAMETER error,
        // while the Gigya service supports far more, such as accounts.logout.
        return result(INVALID_PARAMETER, "Unsupported method " + method);
    }

    /**
     * The account a request acts on: the one its regToken registers, else its UID, else the
     * session's.
     */
    private JSONObject user(JSONObject p, String session) throws JSONException {
        if (p.has("regToken")) {
            return load(regTokens.get(p.getString("regToken")));
        }
        return load(p.optString("UID", session));
    }

    private JSONObject load(String uid) throws JSONException {
        String json = uid == null ? null : prefs.getString(ACCOUNT + uid, null);
        return json == null ? null : new JSONObject(json);
    }

    private String save(JSONObject account) throws JSONException {
        String uid = account.getString("UID");
        prefs.edit().putString(ACCOUNT + uid, account.toString()).commit();
        return uid;
    }

    private JSONObject signIn(JSONObject account) throws JSONException {
        prefs.edit().putString(SESSION, account.getString("UID")).commit();
        signedIn = account;
        return copy(account, result(OK, null));
    }

    private static JSONObject newAccount(String provider) throws JSONException {
        return new JSONObject().put("UID", newId()).put("socialProviders", provider).put("isRegistered", false)
                .put("profile", new JSONObject()).put("data", new JSONObject());
    }

    /**
     * Writes the profile and data fields a request sends over the account's.
     */
    private static void update(JSONObject account, JSONObject p) throws JSONException {
        for (String part : new String[] {"profile", "data"}) {
            if (p.optJSONObject(part) != null) {
                copy(p.getJSONObject(part), account.getJSONObject(part));
            }
        }
    }

    private JSONArray comments(JSONObject p) throws JSONException {
        return new JSONArray(prefs.getString(streamKey(p), "[]"));
    }

    private static String streamKey(JSONObject p) {
        return COMMENTS + p.optString("categoryID") + "/" + p.optString("streamID");
    }

    /**
     * A stored comment as the user with this session sees it: its likes counted and marked, its
     * sender marked as self or not.
     */
    private static JSONObject show(JSONObject stored, String session) throws JSONException {
        JSONObject comment = copy(stored, new JSONObject());
        JSONArray voters = (JSONArray) comment.remove("voters");
        comment.remove("flaggers");
        JSONObject sender = copy(stored.getJSONObject("sender"), new JSONObject());
        sender.put("isSelf", sender.getString("UID").equals(session));
        return comment.put("sender", sender).put("posVotes", voters.length())
                .put("vote", indexOf(voters, session) >= 0 ? "pos" : "none");
    }

    /**
     * Adds the UID to, or removes it from, one list of the comment the request names.
     */
    private JSONObject mark(JSONObject p, String list, String uid, boolean on) throws JSONException {
        JSONArray all = comments(p);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("ID").equals(p.optString("commentID"))) {
                JSONArray uids = all.getJSONObject(i).getJSONArray(list);
                int at = indexOf(uids, uid);
                if (on && at < 0) {
                    uids.put(uid);
                } else if (!on && at >= 0) {
                    uids.remove(at);
                }
                prefs.edit().putString(streamKey(p), all.toString()).commit();
                return result(OK, null);
            }
        }
        return result(INVALID_PARAMETER, "Invalid commentID");
    }

    private static JSONObject result(int errorCode, String errorDetails) throws JSONException {
        return new JSONObject().put("errorCode", errorCode).put("errorDetails", errorDetails);
    }

    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
        return to;
    }

    private static String name(JSONObject profile) {
        return (profile.optString("firstName") + " " + profile.optString("lastName")).trim();
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

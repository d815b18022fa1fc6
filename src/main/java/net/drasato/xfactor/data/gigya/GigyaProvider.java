/*
 * Wraps the Gigya Android SDK (GSAPI) in a lazily created singleton that sends account, comment
 * and share requests and turns each response into listener callbacks. Login and registration
 * requests share one LoginRegistrationResponseListener, which dispatches on the method name and
 * reports to the single OnGigyaLoginListener set through setOnGigyaLoginListener. Comment requests
 * share one CommentsResponseListener and carry a GigyaCommentsRequestHolder as context that names
 * the per-call listener. Registration needs a regToken: without one, the register call is queued,
 * accounts.initRegistration is sent, and its response stores the token and replays the queued
 * call. Account linking, phone updates and sharing use one-off inline listeners that report to the
 * listener passed in.
 */
package net.drasato.xfactor.data.gigya;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.event.GSAccountsEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaAccountLinkedListener;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaCommentsListener;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaLoginListener;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaShareListener;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaUserUpdateListener;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.gigya.objects.GigyaCommentsRequestHolder;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;

public class GigyaProvider {
    /**
     * Holds the one instance; getInstance creates it on first use, and the constructor initializes
     * the SDK, so this happens once per process unless the field is reset.
     */
    private static GigyaProvider gigyaProvider = null;

    //Login & Registration
    private final String GIGYA_REGISTER = "accounts.register";
    /**
     * These method names double as dispatch keys, because LoginRegistrationResponseListener
     * compares each response's method string against them, so renaming one changes which branch
     * handles its reply.
     */
    private final String GIGYA_INIT_REGISTRATION = "accounts.initRegistration";
    private final String GIGYA_LOGIN = "accounts.login";
    private final String GIGYA_FINALIZE_REGISTER = "accounts.finalizeRegistration";
    private final String GET_ACCOUNT_INFO = "accounts.getAccountInfo";
    private final String SET_ACCOUNT_INFO = "accounts.setAccountInfo";

    //Comments
    private final String COMMENTS_GET = "comments.getComments";
    /**
     * Likewise matched by CommentsResponseListener to pick its branch; a method matching none of
     * the four is logged and then ignored.
     */
    private final String COMMENTS_POST = "comments.postComment";
    private final String COMMENTS_FLAG = "comments.flagComment";
    private final String COMMENTS_VOTE = "comments.vote";

    //Share
    private final String PUBLISH_USER_ACTION = "socialize.publishUserAction";

    /**
     * Log tag used by every info log line in this class and its listeners.
     */
    final String TAG = "GIGYA_XFACTOR";
    /**
     * Written into data.registrationOrigin and data.registrationUsage on registration, and used as
     * the default or suffix for those fields in setAccountInfo.
     */
    final String DATA_ORIGIN = "net.drasato.xfactor";

    /**
     * Sent as the "provider" parameter and as the request context; addConnection compares against
     * PROVIDER_TWITTER to choose the login behavior.
     */
    public static final String PROVIDER_FACEBOOK = "facebook";
    public static final String PROVIDER_TWITTER = "twitter";

    /**
     * Created once in initGigya; each instance serves every request of its kind, so per-request
     * data must travel in the context object, not in these listeners.
     */
    CommentsResponseListener commentsResponseListener;
    LoginRegistrationResponseListener loginResponseListener = null;

    /**
     * Only one login listener is held; a new call to setOnGigyaLoginListener replaces the previous
     * one, and every broadcast is dropped while it is null.
     */
    OnGigyaLoginListener gigyaProviderListener = null;

    /**
     * Set by a successful initRegistration reply or by a social login reply with code 206001;
     * cleared by any register reply other than 206001. executeQueuedOperation,
     * getPendingAccountInfo and the pending-registration broadcast all read it.
     */
    String regToken = null;
    /**
     * These three fields hold at most one deferred call; queuing again before the token arrives
     * overwrites the earlier call.
     */
    String queuedMethod = null;
    GSObject queuedParams = null;
    String queuedObject = null;

    private GSAPI gsAPI;

    /**
     * Lazily creates the provider; the first call triggers SDK initialization via the private
     * constructor.
     */
    public static GigyaProvider getInstance() {
        if (gigyaProvider == null) {
            gigyaProvider = new GigyaProvider();
        }
        return gigyaProvider;
    }

    private GigyaProvider() {
        initGigya();
    }

    /**
     * Gets the SDK instance, initializes it with the application context, builds the two shared
     * response listeners and registers an accounts event listener; any exception is caught and
     * ignored here.
     */
    private void initGigya() {
        try {
            gsAPI = GSAPI.getInstance();
            gsAPI.initialize(Configuration.getAppContext(), "YOUR_GIGYA_API_KEY");
            commentsResponseListener = new CommentsResponseListener();
            loginResponseListener = new LoginRegistrationResponseListener();

            // Account events raised by the SDK reach the same login listener as request responses;
            // onLogin builds the GigyaUser with the true flag, as the accounts.login branch does.
            gsAPI.setAccountsEventListener(new GSAccountsEventListener() {
                @Override
                public void onLogout(Object sender) {
                    Configuration.displayInfoLog(TAG, "AccountsEventListener onLogout called");
                    broadcastLoggedOut();
                }

                @Override
                public void onLogin(GSObject account, Object sender) {
                    Configuration.displayInfoLog(TAG, "AccountsEventListener onLogin called, GSObject:" + account.toJsonString());

                    GigyaUser gigyaUser = new GigyaUser(account, true);
                    broadcastSuccessfulLogin(gigyaUser);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Every request sent here is answered by loginResponseListener; object comes back as the
     * context argument of onGSResponse. If sending throws synchronously, the caller gets the
     * generic error message through onError instead.
     */
    private void sendLoginRequest(String requestName, GSObject params, String object) {
        try {
            gsAPI.sendRequest(requestName, params, true, loginResponseListener, object);
        } catch (Exception e) {
            broadcastLoginError(Configuration.getString(R.string.message_error_occured));
        }
    }

    /**
     * Stores the call to replay once a regToken exists; only one call is kept.
     */
    private void queueOperation(String method, GSObject params, String object) {
        try {
            queuedMethod = method;
            queuedParams = params;
            queuedObject = object;
        } catch (Exception e) {
        }
    }

    /**
     * Replays the deferred call once. For accounts.register the fresh regToken is added now,
     * because the params were built before any token existed. The queue is cleared after sending,
     * and sendLoginRequest catches its own errors, so the clearing still runs when the send fails
     * and the same call is not sent twice.
     */
    private void executeQueuedOperation() {
        try {
            if (queuedMethod != null) {
                if (queuedMethod.equals(GIGYA_REGISTER)) {
                    queuedParams.put("regToken", regToken);
                }

                sendLoginRequest(queuedMethod, queuedParams, queuedObject);
                queuedMethod = null;
                queuedParams = null;
                queuedObject = null;
            }
        } catch (Exception e) {
        }
    }

    private void initRegistration() {
        // Sent with no params; the reply lands in the GIGYA_INIT_REGISTRATION branch, which stores
        // the token and runs executeQueuedOperation.
        sendLoginRequest(GIGYA_INIT_REGISTRATION, null, null);
    }

    public void registerNewUser(String firstName, String lastName, String email, String password,
                                Configuration.GENDER gender, String birthDay, String birthMonth, String birthYear, String country,
                                boolean newsletter, boolean promotion) {
        // Profile and data mirror setAccountInfo, except that the email and password go at the top
        // level here and the terms flag is always "true".
        try {
            GSObject profile = new GSObject();
            profile.put("firstName", firstName);
            profile.put("lastName", lastName);
            // Any gender other than FEMALE, null included, is sent as "m".
            String genderStr = "m";
            if (gender == Configuration.GENDER.FEMALE) {
                genderStr = "f";
            }
            profile.put("gender", genderStr);
            profile.put("birthDay", birthDay);
            profile.put("birthMonth", birthMonth);
            profile.put("birthYear", birthYear);
            profile.put("country", country);

            GSObject data = new GSObject();
            data.put("terms", "true");
            // Flags are sent as the strings "true" and "false", not as booleans, in the same way
            // as in setAccountInfo.
            data.put("newsletters", newsletter ? "true" : "false");
            data.put("promotion", promotion ? "true" : "false");
            data.put("registrationOrigin", DATA_ORIGIN);
            data.put("registrationUsage", DATA_ORIGIN);

            GSObject params = new GSObject();
            params.put("email", email);
            params.put("password", password);
            params.put("profile", profile);
            params.put("data", data);
            params.put("lang", "ar");

            // A registration token is needed first; the register call is queued until it arrives
            if (regToken == null) {
                queueOperation(GIGYA_REGISTER, params, null);
                initRegistration();
            } else {
                params.put("regToken", regToken);
                sendLoginRequest(GIGYA_REGISTER, params, null);
            }
        } catch (Exception e) {
            broadcastLoginError(Configuration.getString(R.string.message_error_occured));
        }
    }

    /**
     * The parameter shadows the regToken field and the field is not updated; the reply is handled
     * by the GIGYA_FINALIZE_REGISTER branch of the login listener.
     */
    private void finalizeRegistration(String regToken){
        try {
            GSObject params = new GSObject();
            params.put("regToken", regToken);
            sendLoginRequest(GIGYA_FINALIZE_REGISTER, params, null);
        } catch (Exception e) {
            broadcastLoginError(Configuration.getString(R.string.message_error_occured));
        }
    }

    /**
     * The email is sent as loginID; the reply is handled by the GIGYA_LOGIN branch, which reports
     * the user, the email-verification callback or a generic error.
     */
    public void loginUser(String email, String password) {
        try {
            GSObject params = new GSObject();
            params.put("loginID", email);
            params.put("password", password);

            sendLoginRequest(GIGYA_LOGIN, params, null);
        } catch (Exception e) {
            broadcastLoginError(Configuration.getString(R.string.message_error_occured));
        }
    }

    /**
     * The login behavior is a setting on the shared gsAPI, so it stays in effect for later SDK
     * logins until changed; addConnection and loginViaTwitter set their own. The provider name
     * goes as the request context.
     */
    public void loginViaFacebook() {
        try {
            GSObject params = new GSObject();
            params.put("provider", PROVIDER_FACEBOOK);
            params.put("facebookLoginBehavior", "SSO_WITH_FALLBACK");
            params.put("pendingRegistration", false);
            gsAPI.setLoginBehavior(GSAPI.LoginBehavior.BROWSER);
            gsAPI.login(params, loginResponseListener, PROVIDER_FACEBOOK);
        } catch (Exception e) {
            broadcastLoginError(Configuration.getString(R.string.message_error_occured));
        }
    }

    /**
     * Twitter uses the WEBVIEW_DIALOG behavior, the same choice addConnection makes for this
     * provider.
     */
    public void loginViaTwitter() {
        try {
            GSObject params = new GSObject();
            params.put("provider", PROVIDER_TWITTER);
            params.put("pendingRegistration", "false");

            gsAPI.setLoginBehavior(GSAPI.LoginBehavior.WEBVIEW_DIALOG);
            gsAPI.login(params, loginResponseListener, PROVIDER_TWITTER);
        } catch (Exception e) {
            broadcastLoginError(Configuration.getString(R.string.message_error_occured));
        }
    }

    /**
     * The listener is told about the logout before the session is cleared, so onLoggedOut is
     * called even if setSession throws.
     */
    public void logout() {
        try {
            broadcastLoggedOut();
            gsAPI.setSession(null);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the regToken field stored by the social "login" branch; the GET_ACCOUNT_INFO branch
     * then passes that same token with the user to onRegistrationPending. Failures to send are
     * ignored and broadcast nothing.
     */
    private void getPendingAccountInfo() {
        try {
            GSObject params = new GSObject();
            params.put("regToken", regToken);

            gsAPI.sendRequest(GET_ACCOUNT_INFO, params, true, loginResponseListener, null);
        } catch (Exception e) {
        }
    }

    /**
     * Sends accounts.setAccountInfo through the shared login listener. Unlike registerNewUser, the
     * email goes in the profile, no password is sent, and an exception broadcasts its raw message
     * instead of the generic string.
     */
    public void setAccountInfo(String pendingRegToken, String firstName, String lastName,
                               String email, Configuration.GENDER gender,
                               String birthDay, String birthMonth, String birthYear,
                               String country, boolean newsletter, boolean promotion,
                               String registrationOrigin, String registrationUsage) {
        try {
            GSObject profile = new GSObject();
            profile.put("firstName", firstName);
            profile.put("lastName", lastName);
            profile.put("email", email);
            String genderStr = "m";
            if (gender == Configuration.GENDER.FEMALE) {
                genderStr = "f";
            }
            profile.put("gender", genderStr);
            profile.put("birthDay", birthDay);
            profile.put("birthMonth", birthMonth);
            profile.put("birthYear", birthYear);
            profile.put("country", country);

            GSObject data = new GSObject();
            data.put("terms", "true");
            data.put("newsletters", newsletter ? "true" : "false");
            data.put("promotion", promotion ? "true" : "false");

            // A null or empty origin falls back to DATA_ORIGIN; any other value is sent unchanged.
            if (registrationOrigin == null || registrationOrigin.isEmpty())
                registrationOrigin = DATA_ORIGIN;
            // Usage always ends with DATA_ORIGIN. For example, "web" becomes
            // "web,net.drasato.xfactor", and null or "" becomes "net.drasato.xfactor".
            if (registrationUsage == null || registrationUsage.isEmpty())
                registrationUsage = DATA_ORIGIN;
            else
                registrationUsage = registrationUsage + "," + DATA_ORIGIN;

            data.put("registrationOrigin", registrationOrigin);
            data.put("registrationUsage", registrationUsage);

            GSObject params = new GSObject();
            // The token is added only when present, and the same value is the request context,
            // which tells the SET_ACCOUNT_INFO branch whether to chain finalizeRegistration.
            if (pendingRegToken != null) {
                params.put("regToken", pendingRegToken);
            }
            params.put("profile", profile);
            params.put("data", data);
            params.put("lang", "ar");

            gsAPI.sendRequest(SET_ACCOUNT_INFO, params, true, loginResponseListener, pendingRegToken);
        } catch (Exception e) {
            broadcastLoginError(e.getMessage());
        }
    }

    public void setOnGigyaLoginListener(OnGigyaLoginListener listener) {
        try {
            gigyaProviderListener = listener;
        } catch (Exception e) {
        }
    }

    /**
     * Every broadcast helper does nothing when no listener is set and swallows exceptions thrown
     * by the listener, so a failing callback does not reach the response listener's catch block
     * and trigger a second error broadcast.
     */
    private void broadcastPendingRegistration(String regToken, GigyaUser gigyaUser) {
        try {
            if (gigyaProviderListener != null) {
                gigyaProviderListener.onRegistrationPending(regToken, gigyaUser);
            }
        } catch (Exception e) {
        }
    }

    private void broadcastLoginError(String error) {
        try {
            if (gigyaProviderListener != null) {
                gigyaProviderListener.onError(error);
            }
        } catch (Exception e) {
        }
    }

    private void broadcastSuccessfulRegistration() {
        try {
            if (gigyaProviderListener != null) {
                gigyaProviderListener.onRegisterSuccessful();
            }
        } catch (Exception e) {
        }
    }

    private void broadcastRegistrationVerifyEmail() {
        try {
            if (gigyaProviderListener != null) {
                gigyaProviderListener.onRegistrationVerifyEmail();
            }
        } catch (Exception e) {
        }
    }

    private void broadcastLoginCancelled() {
        try {
            if (gigyaProviderListener != null) {
                gigyaProviderListener.onLoginCancelled();
            }
        } catch (Exception e) {
        }
    }

    private void broadcastRegistrationEmailExist(String email) {
        try {
            if (gigyaProviderListener != null) {
                gigyaProviderListener.onRegistrationEmailExist(email);
            }
        } catch (Exception e) {
        }
    }

    private void broadcastLoggedOut() {
        try {
            if (gigyaProviderListener != null) {
                gigyaProviderListener.onLoggedOut();
            }
        } catch (Exception e) {
        }
    }

    private void broadcastSuccessfulLogin(GigyaUser gigyaUser) {
        try {
            if (gigyaProviderListener != null) {
                gigyaProviderListener.onLoggedIn(gigyaUser);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Links another provider to the current account, choosing WEBVIEW_DIALOG for Twitter and
     * BROWSER for any other provider, in the same way as the two login methods. On success it
     * re-reads the account and hands the refreshed GigyaUser to onSuccess. Codes 500023 and 200001
     * map to onCancelled, the same pair the social login branch treats as cancelled. Any other
     * code or any exception ends in onFailed.
     */
    public void addConnection(String provider, final OnGigyaAccountLinkedListener listener) {
        try {
            GSObject params = new GSObject();
            params.put("provider", provider);

            if (provider.equals(PROVIDER_TWITTER)) {
                gsAPI.setLoginBehavior(GSAPI.LoginBehavior.WEBVIEW_DIALOG);
            } else {
                gsAPI.setLoginBehavior(GSAPI.LoginBehavior.BROWSER);
            }

            gsAPI.addConnection(params, new GSResponseListener() {
                @Override
                public void onGSResponse(String method, GSResponse response, Object context) {
                    try {
                        int errorCode = response.getErrorCode();
                        String errorDetails = response.getErrorDetails();
                        Configuration.displayInfoLog(TAG, "Method: " + method + ", errorCode = " + errorCode);
                        Configuration.displayInfoLog(TAG, "Error details: " + ((errorDetails == null) ? "null" : errorDetails));
                        Configuration.displayInfoLog(TAG, "GSResponse: " + response.toString());

                        if (errorCode == 0) {
                            GSObject params = new GSObject();
                            params.put("UID", UserSessionManager.getInstance().getGigyaUser().getId());

                            // Sent with no params through the overload that takes no boolean flag;
                            // only the reply's error code and data are used.
                            gsAPI.sendRequest(GET_ACCOUNT_INFO, null, new GSResponseListener(){
                                @Override
                                public void onGSResponse(String method, GSResponse response, Object context) {
                                    try {
                                        int errorCode = response.getErrorCode();
                                        String errorDetails = response.getErrorDetails();
                                        Configuration.displayInfoLog(TAG, "Method: " + method + ", errorCode = " + errorCode);
                                        Configuration.displayInfoLog(TAG, "Error details: " + ((errorDetails == null) ? "null" : errorDetails));
                                        Configuration.displayInfoLog(TAG, "GSResponse: " + response.toString());

                                        if (errorCode == 0){
                                            // Built with the true flag, in the same way as the
                                            // accounts.login branch.
                                            GigyaUser gigyaUser = new GigyaUser(response.getData(), true);
                                            listener.onSuccess(gigyaUser);
                                        } else {
                                            listener.onFailed();
                                        }
                                    } catch (Exception e){
                                        listener.onFailed();
                                    }
                                }
                            }, null);

                        } else if (errorCode == 500023 || errorCode == 200001) {
                            listener.onCancelled();
                        } else {
                            listener.onFailed();
                        }
                    } catch (Exception e){
                        listener.onFailed();
                    }
                }
            }, null);
        } catch (Exception e) {
            listener.onFailed();
        }
    }

    /**
     * Works in two steps: it writes data.phoneNumber for the given UID, then re-reads the account.
     * onUpdated is called only when both steps succeed, with the user read back; a failure or an
     * exception in either step ends in onFailed.
     */
    public void updateUserPhoneNumber(String gigyaUserId, String phoneNumber, final OnGigyaUserUpdateListener listener) {
        try {
            GSObject data = new GSObject();
            data.put("phoneNumber", phoneNumber);

            GSObject params = new GSObject();
            params.put("UID", gigyaUserId);
            params.put("data", data);

            gsAPI.sendRequest(SET_ACCOUNT_INFO, params, true, new GSResponseListener(){
                @Override
                public void onGSResponse(String method, GSResponse response, Object context) {
                    try {
                        int errorCode = response.getErrorCode();
                        if (errorCode == 0){
                            gsAPI.sendRequest(GET_ACCOUNT_INFO, null, new GSResponseListener(){
                                @Override
                                public void onGSResponse(String method, GSResponse response, Object context) {
                                    try {
                                        if (response.getErrorCode() == 0){
                                            GigyaUser gigyaUser = new GigyaUser(response.getData(), true);
                                            listener.onUpdated(gigyaUser);
                                        } else {
                                            listener.onFailed();
                                        }
                                    } catch (Exception e){
                                        listener.onFailed();
                                    }
                                }
                            }, null);
                        } else {
                            listener.onFailed();
                        }
                    } catch (Exception e){
                        listener.onFailed();
                    }
                }
            }, null);
        } catch (Exception e) {
            listener.onFailed();
        }
    }

    public void shareContent(String title, String message, String imageUrl, String linkUrl, String enabledProviders, String disabledProviders, final OnGigyaShareListener shareListener) {
        // With null or empty enabledProviders no request is sent and the listener gets (false,
        // null) right away.
        if (enabledProviders == null || enabledProviders.length() == 0){
            shareListener.onShareResponse(false, null);
            return;
        }

        try {
            //Prepare media items
            GSObject mediaItems1 = new GSObject();
            // A single image media item is sent; its src is the image URL and its href the link
            // URL, which is also used as linkBack.
            mediaItems1.put("src", imageUrl);
            mediaItems1.put("href", linkUrl);
            mediaItems1.put("type", "image");
            GSArray mediaArray = new GSArray();
            mediaArray.add(mediaItems1);

            //Prepare user action object
            GSObject userAction = new GSObject();
            userAction.put("title", title);
            userAction.put("description", message);
            userAction.put("linkBack", linkUrl);
            userAction.put("mediaItems", mediaArray);

            //Prepare params
            GSObject params = new GSObject();
            params.put("userAction", userAction);
            params.put("enabledProviders", enabledProviders);
            params.put("disabledProviders", disabledProviders);

            // A top-level success reports true even when some providers failed, so callers must
            // check the per-provider codes in the map.
            gsAPI.sendRequest(PUBLISH_USER_ACTION, params, true, new GSResponseListener(){
                @Override
                public void onGSResponse(String method, GSResponse response, Object context) {
                    try {
                        int errorCode = response.getErrorCode();
                        String errorDetails = response.getErrorDetails();
                        Configuration.displayInfoLog(TAG, "Method: " + method + ", errorCode = " + errorCode);
                        Configuration.displayInfoLog(TAG, "Error details: " + ((errorDetails == null) ? "null" : errorDetails));
                        Configuration.displayInfoLog(TAG, "GSResponse: " + response.toString());

                        if (errorCode == 0){
                            //Extract errors
                            GSArray providerErrorCodes = response.getData().getArray("providerErrorCodes");
                            HashMap<String,Integer> mapErrorCodes = new HashMap<String,Integer>();
                            for (int i=0; i < providerErrorCodes.length(); i++){
                                GSObject errorObject = providerErrorCodes.getObject(i);
                                String provider = errorObject.getString("provider");
                                int providerErrorCode = errorObject.getInt("errorCode", 0);
                                mapErrorCodes.put(provider, providerErrorCode);
                            }
                            shareListener.onShareResponse(true, mapErrorCodes);
                        } else {
                            shareListener.onShareResponse(false, null);
                        }
                    } catch (Exception e) {
                        shareListener.onShareResponse(false, null);
                    }
                }
            }, null);
        } catch (Exception e){
            shareListener.onShareResponse(false, null);
        }
    }

    // Comments
    public void getComments(String streamId, int count, String next, OnGigyaCommentsListener listener) {
        // Every comment call uses the category "xfactor". A count of zero or less leaves
        // threadLimit unset, and a null next requests the first page. The holder keeps the stream
        // and the start pointer so that the reply can echo them back to the listener.
        try {
            GSObject params = new GSObject();
            params.put("categoryID", "xfactor");
            params.put("streamID", streamId);
            if (count > 0){
                params.put("threadLimit", count);
            }
            if (next != null) {
                params.put("start", next);
            }

            // includeStreamInfo is what supplies the commentCount that the response branch uses as
            // the total.
            params.put("includeUID", true);
            params.put("includeStreamInfo", true);

            GigyaCommentsRequestHolder holder = new GigyaCommentsRequestHolder();
            holder.listener = listener;
            holder.streamId = streamId;
            holder.nextPointer = next;

            gsAPI.sendRequest(COMMENTS_GET, params, true, commentsResponseListener, holder);
        } catch (Exception e) {
            listener.onError();
        }
    }

    public void postComment(String streamId, String userId, String textComment, boolean isSocial, String title, String linkUrl, String imageUrl, String enabledProviders, String disabledProviders, OnGigyaCommentsListener listener) {
        try {
            GSObject params = new GSObject();
            params.put("categoryID", "xfactor");
            params.put("streamID", streamId);
            params.put("UID", userId);
            params.put("commentText", textComment);

            // For a social post the userAction takes the comment text as its title and the title
            // argument as its description, with the same single image item as shareContent.
            if (isSocial) {
                //Prepare media items
                GSObject mediaItems1 = new GSObject();
                mediaItems1.put("src", imageUrl);
                mediaItems1.put("href", linkUrl);
                mediaItems1.put("type", "image");
                GSArray mediaArray = new GSArray();
                mediaArray.add(mediaItems1);

                //Prepare user action object
                GSObject userAction = new GSObject();
                userAction.put("title", textComment);
                userAction.put("description", title);
                userAction.put("linkBack", linkUrl);
                userAction.put("mediaItems", mediaArray);

                params.put("userAction", userAction);
                params.put("enabledProviders", enabledProviders);
                params.put("disabledProviders", disabledProviders);
            }

            GigyaCommentsRequestHolder holder = new GigyaCommentsRequestHolder();
            holder.listener = listener;
            // userId is kept because the reply branch stamps it as the sender id of the returned
            // comment.
            holder.userId = userId;
            holder.streamId = streamId;

            gsAPI.sendRequest(COMMENTS_POST, params, true, commentsResponseListener, holder);
        } catch (Exception e) {
            listener.onError();
        }
    }

    public void likeComment(String streamId, String commentId, boolean isPositive, OnGigyaCommentsListener listener) {
        try {
            GSObject params = new GSObject();
            params.put("categoryID", "xfactor");
            params.put("streamID", streamId);
            params.put("commentID", commentId);
            // A true isPositive sends "pos" and a false one sends "none"; no other vote value is
            // ever sent.
            params.put("vote", isPositive ? "pos" : "none");

            GigyaCommentsRequestHolder holder = new GigyaCommentsRequestHolder();
            holder.listener = listener;
            holder.streamId = streamId;
            holder.commentId = commentId;
            // The requested state is stored so that the reply can report it on success, or its
            // opposite on failure.
            holder.like = isPositive;

            gsAPI.sendRequest(COMMENTS_VOTE, params, true, commentsResponseListener, holder);
        } catch (Exception e) {
            // A synchronous failure reports the same way as a failed reply: the opposite of the
            // requested state, with success false.
            listener.onCommentLikeResponse(streamId, commentId, !isPositive, false);
        }
    }

    public void reportComment(String streamId, String userId, String commentId, OnGigyaCommentsListener listener) {
        try {
            GSObject params = new GSObject();
            params.put("categoryID", "xfactor");
            params.put("streamID", streamId);
            params.put("commentID", commentId);
            params.put("UID", userId);

            GigyaCommentsRequestHolder holder = new GigyaCommentsRequestHolder();
            holder.listener = listener;
            holder.streamId = streamId;
            holder.commentId = commentId;

            // The outcome arrives in the COMMENTS_FLAG branch as onCommentReportResponse with true
            // or false; onError is used only when sending throws.
            gsAPI.sendRequest(COMMENTS_FLAG, params, true, commentsResponseListener, holder);
        } catch (Exception e) {
            listener.onError();
        }
    }

    /**
     * Shared by all four comment calls, so the method name selects the branch and object must be
     * the GigyaCommentsRequestHolder passed with the request. Any exception, including one thrown
     * by a comments listener, is reported through that request's comments listener's onError.
     */
    class CommentsResponseListener implements GSResponseListener {
        @Override
        public void onGSResponse(String method, GSResponse response, Object object) {
            try {
                //Read error code & details
                int errorCode = response.getErrorCode();
                String errorDetails = response.getErrorDetails();
                Configuration.displayInfoLog(TAG, "Method: " + method + ", errorCode = " + errorCode);
                if (errorDetails != null) {
                    Configuration.displayInfoLog(TAG, "Error details: " + errorDetails);
                }
                Configuration.displayInfoLog(TAG, "GSResponse: " + response.toString());

                // Each branch casts object to the holder; a wrong or null context throws, and the
                // catch block below then swallows its own failure as well.
                if (method.equals(COMMENTS_GET)) {
                    GigyaCommentsRequestHolder holder = (GigyaCommentsRequestHolder) object;
                    OnGigyaCommentsListener listener = holder.listener;
                    String streamId = holder.streamId;
                    int total = 0;
                    String start = holder.nextPointer;
                    String next = null;
                    // items stays null when the reply has no "comments" array, so the listener can
                    // get a null list rather than an empty one.
                    ArrayList<GigyaComment> items = null;
                    GigyaComment gigyaComment = null;

                    if (errorCode == 0) {
                        //Reading comments array from the response
                        GSArray commentsArray = response.getArray("comments", null);
                        if (commentsArray != null) {
                            items = new ArrayList<GigyaComment>();
                            for (int i = 0; i < commentsArray.length(); i++) {
                                gigyaComment = new GigyaComment(commentsArray.getObject(i));
                                if (gigyaComment != null) {
                                    items.add(gigyaComment);
                                }
                            }
                        }

                        //Reading the total number of comments
                        total = 0;
                        // The total prefers the stream's commentCount. For example, commentCount
                        // 42 with a page of 10 gives 42, while a missing or zero count with 3
                        // comments on the page gives 3.
                        GSObject streamInfo = response.getObject("streamInfo", null);
                        if (streamInfo != null && streamInfo.containsKey("commentCount")) {
                            total = streamInfo.getInt("commentCount", 0);
                        }
                        if (total == 0 && items != null && !items.isEmpty()){
                            total = items.size();
                        }

                        //Reading "hasMore" & "next"
                        boolean hasMore = response.getBool("hasMore", false);
                        next = response.getString("next", null);
                        // hasMore is forced to false when no next pointer came back; for example
                        // hasMore true with next null reports false, so callers are never told to
                        // page without a pointer.
                        if (hasMore && next == null) {
                            hasMore = false;
                        }

                        //Notify listener
                        listener.onCommentsReceived(streamId, total, hasMore, start, next, items);
                    } else {
                        listener.onError();
                    }
                } else if (method.equals(COMMENTS_POST)) {
                    GigyaCommentsRequestHolder holder = (GigyaCommentsRequestHolder) object;
                    OnGigyaCommentsListener listener = holder.listener;
                    String userId = holder.userId;
                    String streamId = holder.streamId;

                    if (errorCode == 0) {
                        // A successful post without a "comment" object is reported as an error,
                        // because there is no comment to return.
                        GSObject commentObject = response.getObject("comment", null);
                        if (commentObject != null) {
                            GigyaComment comment = new GigyaComment(commentObject);
                            comment.getSender().setId(userId);
                            listener.onCommentPostResponse(streamId, comment, errorCode, errorDetails);
                        } else {
                            listener.onError();
                        }
                    } else {
                        listener.onError();
                    }
                } else if (method.equals(COMMENTS_VOTE)) {
                    GigyaCommentsRequestHolder holder = (GigyaCommentsRequestHolder) object;
                    OnGigyaCommentsListener listener = holder.listener;
                    String streamId = holder.streamId;
                    String commentId = holder.commentId;
                    boolean like = holder.like;

                    // Success reports the requested state with true; failure reports the opposite
                    // state with false, matching the synchronous failure path in likeComment.
                    if (errorCode == 0) {
                        listener.onCommentLikeResponse(streamId, commentId, like, true);
                    } else {
                        listener.onCommentLikeResponse(streamId, commentId, !like, false);
                    }
                } else if (method.equals(COMMENTS_FLAG)) {
                    GigyaCommentsRequestHolder holder = (GigyaCommentsRequestHolder) object;
                    OnGigyaCommentsListener listener = holder.listener;
                    String streamId = holder.streamId;
                    String commentId = holder.commentId;

                    // Both outcomes go through onCommentReportResponse; this branch never uses
                    // onError except through an exception.
                    if (errorCode == 0) {
                        listener.onCommentReportResponse(streamId, commentId, true);
                    } else {
                        listener.onCommentReportResponse(streamId, commentId, false);
                    }
                }
            } catch (Exception e) {
                try {
                    ((GigyaCommentsRequestHolder) object).listener.onError();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Handles every request sent with loginResponseListener and picks the branch by method name.
     * All outcomes go through the broadcast helpers to gigyaProviderListener, and any exception
     * becomes the generic error message.
     */
    class LoginRegistrationResponseListener implements GSResponseListener {
        @Override
        public void onGSResponse(String method, GSResponse response, Object object) {
            try {
                //Read error code & details
                int errorCode = response.getErrorCode();
                String errorDetails = response.getErrorDetails();
                Configuration.displayInfoLog(TAG, "Method: " + method + ", errorCode = " + errorCode);
                Configuration.displayInfoLog(TAG, "Error details: " + ((errorDetails == null) ? "null" : errorDetails));
                Configuration.displayInfoLog(TAG, "GSResponse: " + response.toString());

                if (method.equals(GIGYA_INIT_REGISTRATION)) {
                    if (errorCode == 0) {
                        // A missing token reads as "" and fails the length check, so the caller
                        // gets an error. The queued call stays stored in that case; a later
                        // registerNewUser replaces it, or a later successful init replays it.
                        regToken = response.getString("regToken", "");
                        if (regToken != null && regToken.length() > 0) {
                            executeQueuedOperation();
                        } else {
                            broadcastLoginError(Configuration.getString(R.string.message_error_occured));
                        }
                    } else {
                        broadcastLoginError(Configuration.getString(R.string.message_error_occured));
                    }
                } else if (method.equals(GIGYA_REGISTER)) {
                    // Code 206001 finalizes with the token taken from this reply, not from the
                    // field. Every other code clears the stored token, so the next registerNewUser
                    // starts with a fresh initRegistration, and then broadcasts an error.
                    if (errorCode == 206001){
                        String pendingRegToken = response.getString("regToken", "");
                        finalizeRegistration(pendingRegToken);
                    } else {
                        regToken = null;
                        String errorMessage = null;
                        GSObject data = response.getData();
                        // Only the first validation error's message is used. The exact text "email
                        // already exists" is swapped for the localized string, other texts pass
                        // through unchanged, and with no validationErrors the generic message is
                        // used.
                        if (data != null && data.containsKey("validationErrors")) {
                            GSArray validationErrors = response.getData().getArray("validationErrors");
                            GSObject error = validationErrors.getObject(0);
                            errorMessage = error.getString("message");
                            if (errorMessage != null && errorMessage.equals("email already exists")){
                                errorMessage = Configuration.getString(R.string.message_email_already_exists);
                            }
                        } else {
                            errorMessage = Configuration.getString(R.string.message_error_occured);
                        }
                        broadcastLoginError(errorMessage);
                    }
                } else if (method.equals(GIGYA_FINALIZE_REGISTER)){
                    // 0 reports a successful registration and 206002 asks for email verification;
                    // any other code passes the raw errorDetails, which may be null.
                    if (errorCode == 0){
                        broadcastSuccessfulRegistration();
                    } else if (errorCode == 206002){
                        broadcastRegistrationVerifyEmail();
                    } else {
                        broadcastLoginError(errorDetails);
                    }
                } else if (method.equals(GIGYA_LOGIN)) {
                    // The user is built with the true flag; code 206002 gives the verification
                    // callback here as well.
                    if (errorCode == 0) {
                        GSObject dataObject = response.getData();
                        final GigyaUser gigyaUser = new GigyaUser(dataObject, true);
                        broadcastSuccessfulLogin(gigyaUser);
                    } else if (errorCode == 206002){
                        broadcastRegistrationVerifyEmail();
                    } else {
                        broadcastLoginError(Configuration.getString(R.string.message_error_occured));
                    }
                } else if (method.equals("login")) {
                    if (errorCode == 0) {
                        GSObject dataObject = response.getData();
                        final GigyaUser gigyaUser = new GigyaUser(dataObject, false);
                        broadcastSuccessfulLogin(gigyaUser);
                    } else if (errorCode == 206001){
                        regToken = response.getString("regToken", null);
                        getPendingAccountInfo();
                    } else if (errorCode == 206002){
                        broadcastRegistrationVerifyEmail();
                    } else if (errorCode == 500023 || errorCode == 200001) {
                        broadcastLoginCancelled();
                    } else if (errorCode == 403043){
                        String existingEmail = response.getData().getString("existingLoginID");
                        broadcastRegistrationEmailExist(existingEmail);
                    } else {
                        broadcastLoginError(Configuration.getString(R.string.message_error_occured));
                    }
                } else if (method.equals(GET_ACCOUNT_INFO)) {
                    if (errorCode == 0) {
                        GSObject dataObject = response.getData();
                        final GigyaUser gigyaUser = new GigyaUser(dataObject, true);
                        broadcastPendingRegistration(regToken, gigyaUser);
                    } else {
                        broadcastLoginError(errorDetails);
                    }
                } else if (method.equals(SET_ACCOUNT_INFO)){
                    // A successful setAccountInfo with a pendingRegToken, which comes back as the
                    // request context, chains accounts.finalizeRegistration with that token. An
                    // update without one finalizes nothing. The inner listener broadcasts only
                    // failures, so a successful update or finalize reports nothing from here.
                    if (errorCode == 0 && object != null){
                        //perform finalize registration
                        GSObject params = new GSObject();
                        params.put("regToken", (String) object);
                        gsAPI.sendRequest(GIGYA_FINALIZE_REGISTER, params, true, new GSResponseListener(){
                            @Override
                            public void onGSResponse(String method, GSResponse response, Object context) {
                                try {
                                    int errorCode = response.getErrorCode();
                                    String errorDetails = response.getErrorDetails();
                                    Configuration.displayInfoLog(TAG, "Method: " + method + ", errorCode = " + errorCode);
                                    Configuration.displayInfoLog(TAG, "Error details: " + ((errorDetails == null) ? "null" : errorDetails));
                                    Configuration.displayInfoLog(TAG, "GSResponse: " + response.toString());

                                    if (errorCode != 0) {
                                        if (errorCode == 206002){
                                            broadcastRegistrationVerifyEmail();
                                        } else {
                                            broadcastLoginError(Configuration.getString(R.string.message_error_occured));
                                        }
                                    }
                                } catch (Exception e){
                                    broadcastLoginError(Configuration.getString(R.string.message_error_occured));
                                }
                            }
                        }, null);
                    } else if (errorCode != 0) {
                        broadcastLoginError(errorDetails);
                    }
                }
            } catch (Exception e) {
                // Covers failures while reading the reply or chaining a request, for example a
                // missing data object; the listener gets the generic message.
                broadcastLoginError(Configuration.getString(R.string.message_error_occured));
            }
        }
    }
}

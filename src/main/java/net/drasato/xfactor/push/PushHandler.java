/*
 * Turns incoming push messages into one system notification whose tap target depends on which
 * screen the app last reported. A lazily created single instance holds appState, and screens set
 * it through registerUIForNotification. initialize sets up the Parse SDK and subscribes to the
 * broadcast channel. handleReceivedChatPush and handleReceivedPush each check the user's
 * notifications preference through PushUtils, build an Intent and hand it to
 * displayPushNotification. Every notification shares NOTIFICATION_ID, so a new one replaces the
 * old and dismissPushNotification clears it. Each public entry point catches every exception and
 * ignores it, so callers never see a failure.
 */
package net.drasato.xfactor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.Calendar;

import net.drasato.xfactor.ChatActivity;
import net.drasato.xfactor.CompetitionQuestionActivity;
import net.drasato.xfactor.ContestantsActivity;
import net.drasato.xfactor.FeedDetailsActivity;
import net.drasato.xfactor.HomeActivity;
import net.drasato.xfactor.LeaderboardActivity;
import net.drasato.xfactor.LoginActivity;
import net.drasato.xfactor.PhotoViewerActivity;
import net.drasato.xfactor.ProfileDetailsActivity;
import net.drasato.xfactor.ProfileFeedsActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.SplashActivity;
import net.drasato.xfactor.TeamsActivity;
import net.drasato.xfactor.UserProfileActivity;
import net.drasato.xfactor.UserSettingsActivity;
import net.drasato.xfactor.VideoViewerActivity;
import net.drasato.xfactor.WebViewActivity;
import net.drasato.xfactor.data.Configuration;

public class PushHandler {
    private static final String TAG = "PUSH";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static PushHandler pushHandler = null;
    /**
     * Static, so it is shared across calls. displayPushNotification stores it, and
     * dismissPushNotification reuses it or fetches it itself if no notification has been shown yet
     * in this process.
     */
    private static NotificationManager mNotificationManager;

    /**
     * Every notify and cancel uses this one id, so a new push replaces the visible notification
     * instead of stacking beside it.
     */
    public static final int NOTIFICATION_ID = 948419217;

    public enum APP_STATE {SPLASH, HOME, LOG_IN, CHAT, FEED_DETAILS, PROFILE_DETAILS, PHOTO_VIEWER, VIDEO_VIEWER, PROFILE_FEEDS, TEAM_CONTESTANTS, WEBVIEW, USER_PROFILE, USER_SETTINGS, COMPETITION_QUESTION, COMPETITION_TEAMS, LEADERBOARD, CLOSED}

    /**
     * The last screen passed to registerUIForNotification. It starts as CLOSED, so a push arriving
     * before any screen registers takes the SplashActivity route in both handlers.
     */
    public APP_STATE appState = APP_STATE.CLOSED;

    public static PushHandler getInstance() {
        if (pushHandler == null) {
            pushHandler = new PushHandler();
        }
        return pushHandler;
    }

    /**
     * Parse.initialize runs first with the app id and client key from Configuration, because the
     * channel subscription below needs an initialised SDK. Any exception thrown while this runs is
     * swallowed, leaving the caller with no signal.
     */
    public void initialize(Context context) {
        try {
            // initialize the Parse Client SDK.
            Parse.initialize(context, Configuration.PARSE_APP_ID, Configuration.PARSE_CLIENT_KEY);

            // The subscription runs asynchronously, and its outcome is only logged through the
            // callback, never returned.
            ParsePush.subscribeInBackground(Configuration.PARSE_CHANNEL, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Parse reports success by passing a null exception to the callback.
                    if (e == null) {
                        Configuration.displayInfoLog(TAG, "successfully subscribed to the broadcast channel.");
                    }
                    else {
                        Configuration.displayInfoLog(TAG, "failed to subscribe for push, " + e.getMessage());
                    }
                }
            });
        }
        catch (Exception e){}
    }

    /**
     * Chat pushes reopen the activity matching appState. Configuration's app context is filled in
     * first if it is unset, so later Configuration-backed calls have a context.
     */
    public void handleReceivedChatPush(Context context, String message) {
        try {
            if(Configuration.getAppContext() == null)
                Configuration.setAppContext(context);

            // When the stored preference is off, the method returns without creating an Intent or
            // notification.
            if(PushUtils.isNotificationsEnabled()) {
                Intent intent = new Intent();
                // Only this chat path adds the boolean "push" extra; handleReceivedPush never sets
                // it.
                intent.putExtra("push", true);

                // Each case targets the activity for the registered screen, for example CHAT to
                // ChatActivity. With CLEAR_TOP and SINGLE_TOP, an instance already in the task is
                // brought forward with the intent and the activities above it are cleared.
                // NEW_TASK is needed because the start does not come from an activity context.
                switch (appState) {
                    case CHAT:
                        intent.setClass(context, ChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case FEED_DETAILS:
                        intent.setClass(context, FeedDetailsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case HOME:
                        intent.setClass(context, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case LOG_IN:
                        intent.setClass(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case PHOTO_VIEWER:
                        intent.setClass(context, PhotoViewerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case PROFILE_DETAILS:
                        intent.setClass(context, ProfileDetailsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case PROFILE_FEEDS:
                        intent.setClass(context, ProfileFeedsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case VIDEO_VIEWER:
                        intent.setClass(context, VideoViewerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case WEBVIEW:
                        intent.setClass(context, WebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case USER_PROFILE:
                        intent.setClass(context, UserProfileActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case USER_SETTINGS:
                        intent.setClass(context, UserSettingsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case COMPETITION_QUESTION:
                        intent.setClass(context, CompetitionQuestionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case LEADERBOARD:
                        intent.setClass(context, LeaderboardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case TEAM_CONTESTANTS:
                        intent.setClass(context, ContestantsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    case COMPETITION_TEAMS:
                        intent.setClass(context, TeamsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        displayPushNotification(context, message, intent);
                        break;

                    // Here the message is dropped: no notification is posted and nothing is
                    // stored.
                    case SPLASH:
                        // no notification is shown while on the splash screen
                        break;

                    // Of the current enum values only CLOSED reaches this branch. It starts
                    // SplashActivity with NEW_TASK alone, without the clear-top flags the screen
                    // cases use.
                    default:
                        intent.setClass(context, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        displayPushNotification(context, message, intent);
                        break;
                }
            }
        }
        catch (Exception e){}
    }

    /**
     * Show the notification at the top
     * @param msg : String
     */
    private static void displayPushNotification(Context context, String msg, Intent intent) {
        try {
            // The manager is kept in the static field so dismissPushNotification can reuse it
            // later.
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The current time in milliseconds, cast to int, serves as the request code. Pushes at
            // different milliseconds then get distinct PendingIntents, and an earlier one with
            // equal intent data but older extras is not reused. Two pushes in the same millisecond
            // share a code.
            int uniqueInt = (int) Calendar.getInstance().getTimeInMillis();
            PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueInt, intent, 0);

            // BigTextStyle shows the whole message when expanded. setAutoCancel removes the
            // notification once tapped, and DEFAULT_ALL applies the system's default sound,
            // vibration and lights.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setContentTitle("The X Factor")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setAutoCancel(true)
                    .setTicker(msg)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText(msg);

            mBuilder.setContentIntent(contentIntent);
            // Because NOTIFICATION_ID is fixed, this replaces any notification still showing from
            // an earlier push.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        }
        catch (Exception e){}
    }

    /**
     * General pushes do not route by screen. A target class and the NEW_TASK flag are set only
     * when appState is CLOSED, and the "push" extra is never added.
     */
    public void handleReceivedPush(Context context, String msg){
        try {
            if(Configuration.getAppContext() == null)
                Configuration.setAppContext(context);

            if(PushUtils.isNotificationsEnabled()) {
                Intent intent = new Intent();
                if (appState == APP_STATE.CLOSED) {
                    intent.setClass(context, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                displayPushNotification(context, msg, intent);
            }
        }
        catch (Exception e){}
    }

    /**
     * Cancels the single shared notification by its fixed id and fetches the manager if none is
     * cached yet. Exceptions are ignored.
     */
    public void dismissPushNotification(Context context) {
        try {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            mNotificationManager.cancel(PushHandler.NOTIFICATION_ID);
        }
        catch (Exception e){}
    }

    /**
     * Screens call this to record where the user is. Each call overwrites the previous value
     * without comparing, so the most recent caller decides where the next push leads.
     */
    public void registerUIForNotification(APP_STATE currentUI) {
        appState = currentUI;
        Configuration.displayInfoLog(TAG, "App_State: " + appState.toString());
    }
}

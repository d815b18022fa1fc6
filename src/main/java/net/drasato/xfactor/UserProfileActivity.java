/*
 * Shows the signed-in user's profile in one of two layouts, picked by whether UserSessionManager
 * reports a logged-in competition user. The logged-in layout shows the competition profile and
 * fetches a fresh score on a worker thread. Results come back through callbacks that are posted to
 * the main-thread handler, which stop the loading animation and redraw the profile. The activity
 * registers as a session listener in onCreate and unregisters in onDestroy, and every competition
 * state change repeats the layout choice. Result code 30 passes push-driven closes back down the
 * activity stack, and RESULT_OK tells the caller that the user chose a competition or team action.
 */
package net.drasato.xfactor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.CompetitionProvider;
import net.drasato.xfactor.data.competition.listeners.OnCompetitionProviderListener;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.listeners.OnCompetitionTeamInfoListener;
import net.drasato.xfactor.listeners.OnUserSessionManagerListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.AppTutorial;
import net.drasato.xfactor.ui.CompetitionUserProfile;
import net.drasato.xfactor.ui.CountryFlagResources;

/**
 * Reacts to both session events and team-info taps from the embedded profile view, so both
 * listener interfaces point back at this one activity.
 */
public class UserProfileActivity extends ActionBarActivity implements OnUserSessionManagerListener, OnCompetitionTeamInfoListener {

    View layoutNotLogged;
    RelativeLayout rlLogged;

    AppActionBar actionBar;

    CompetitionUserProfile userProfile;

    /**
     * Created while the activity is being built on the main thread, so every Runnable posted here
     * runs where views may be touched.
     */
    Handler handler = new Handler();

    /**
     * Passed to CompetitionProvider by requestUpdateUserScore; of its four callbacks, only the
     * score-received one does anything.
     */
    OnCompetitionProviderListener competitionProviderListener = new OnCompetitionProviderListener() {
        @Override
        public void onUserReceived(boolean requestOk, String gigyaId,
                                   CompetitionUser competitionUser) {

        }

        @Override
        public void onUserScoreUpdated(boolean requestOk, String gigyaId,
                                       CompetitionScore competitionScore) {

        }

        @Override
        public void onUserScoreReceived(boolean requestOk, String gigyaId,
                                        CompetitionScore competitionScore) {
            // This callback can arrive on the worker thread started in requestUpdateUserScore, so
            // the animation stop is posted to the main thread; it runs whether or not requestOk is
            // true.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    changeScoreLoadingState(false);
                }
            });
        }

        @Override
        public void onCurrentAppUserReceived(boolean requestOk, boolean isRegisteredUser, CompetitionUser user) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Order matters: initialize assigns rlLogged and layoutNotLogged, which the later layout
        // check needs. Registering before the check means a session change right after it still
        // triggers a redraw.
        initialize();
        registerForCallbacks();
        checkIfUserLoggedCompetition();
        runNPario();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            PushHandler.getInstance().dismissPushNotification(getApplicationContext());
            PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.USER_PROFILE);
            // Once the Gigya session has ended, for example after logout in UserSettingsActivity,
            // returning to this screen closes it.
            if (!UserSessionManager.getInstance().isGigyaUserLoggedIn()) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // A relaunch carrying the boolean extra "push" set to true closes this screen with
            // result 30 instead of showing it again.
            boolean isComingFromPush = intent.getBooleanExtra("push", false);
            if (isComingFromPush) {
                setResult(30);
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child that finishes with 30, such as UserSettingsActivity after a push relaunch,
        // makes this screen finish with 30 as well, so the whole chain unwinds. The request code
        // is not checked.
        if (resultCode == 30) {
            try {
                setResult(30);
                finish();
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the session manager from calling back into a destroyed activity.
        unregisterFromCallbacks();
        super.onDestroy();
    }

    /**
     * Makes exactly one of the two layouts visible. Because it runs again on every competition
     * state change, the setup methods can run several times and reattach their click listeners
     * each time.
     */
    void checkIfUserLoggedCompetition() {
        try {
            if (UserSessionManager.getInstance().isCompetitionUserLoggedIn()) {
                rlLogged.setVisibility(View.VISIBLE);
                layoutNotLogged.setVisibility(View.GONE);
                setupLoggedLayout();
            } else {
                rlLogged.setVisibility(View.GONE);
                layoutNotLogged.setVisibility(View.VISIBLE);
                setupNotLoggedLayout();
            }
        } catch (Exception e) {
        }
    }

    void initialize() {
        try {
            // Stores the app context, this activity's handler and the screen size in
            // Configuration, where other components read them.
            Configuration.setAppContext(getApplicationContext());
            Configuration.setAppHandler(handler);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            Configuration.saveScreenWidth(displaymetrics.widthPixels);
            Configuration.saveScreenHeight(displaymetrics.heightPixels);

            actionBar = (AppActionBar) findViewById(R.id.actionBar);
            layoutNotLogged = findViewById(R.id.layoutNotLogged);
            rlLogged = (RelativeLayout) findViewById(R.id.rlLogged);

            actionBar.changeBackVisibility(true);
            actionBar.setRightAction(AppActionBar.RIGHT_ACTION.SETTINGS);

            actionBar.setListener(new OnActionBarListener() {
                @Override
                public void onAddTweetSelected() {
                }

                @Override
                public void onActionSelected(AppActionBar.RIGHT_ACTION action) {
                    if (action == AppActionBar.RIGHT_ACTION.SETTINGS) {
                        openUserSettings();
                    }
                }

                @Override
                public void onBackSelected() {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * userProfile is looked up here, not in initialize, so it stays null until the logged-in
     * layout has been set up at least once.
     */
    void setupLoggedLayout() {
        try {
            userProfile = (CompetitionUserProfile) findViewById(R.id.userProfile);
            userProfile.setOnCompetitionTeamInfoListener(this);
            updateUserProfile();
            // Starts the loading animation and the background score request. Either score
            // callback, or onCompetitionUserUpdated, stops the animation.
            requestUpdateUserScore();
            findViewById(R.id.tvPointsHow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppTutorial.getInstance().displayTutorial(UserProfileActivity.this, AppTutorial.TUTORIAL_TYPE.WITHOUT_TEAM_SELECTION_INFO, 0);
                }
            });
        } catch (Exception e) {
        }
    }

    void setupNotLoggedLayout() {
        try {
            TextView tvName = (TextView) layoutNotLogged.findViewById(R.id.tvName);
            ImageView ivFlag = (ImageView) layoutNotLogged.findViewById(R.id.ivFlag);
            ImageView ivUser = (ImageView) layoutNotLogged.findViewById(R.id.ivUser);
            // The Gigya user supplies name, country and photo. A null name is shown as empty text
            // rather than being passed to setText.
            final GigyaUser user = UserSessionManager.getInstance().getGigyaUser();

            String name = user.getName();
            String country = user.getCountry();
            String avatar = user.getPhotoUrl(false);
            if (name == null) {
                name = "";
            }
            tvName.setText(name);

            PhotoProvider.getInstance().displayProfilePhoto(avatar, ivUser);

            // Maps the user's country value to a drawable id for the flag image.
            int flagId = CountryFlagResources
                    .getCountryFlagResourceId(country);
            ivFlag.setImageResource(flagId);

            layoutNotLogged.findViewById(R.id.tvPointsHow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppTutorial.getInstance().displayTutorial(UserProfileActivity.this, AppTutorial.TUTORIAL_TYPE.WITHOUT_LOGIN_INFO, 0);
                    } catch (Exception e) {
                    }
                }
            });

            layoutNotLogged.findViewById(R.id.tvLoginCompetition).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Leaves this screen with RESULT_OK so the caller can take the user to
                        // competition login.
                        closeAndOpenTeam();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    void registerForCallbacks() {
        try {
            UserSessionManager.getInstance().registerEventListener(this);
        } catch (Exception e) {
        }
    }

    void unregisterFromCallbacks() {
        try {
            UserSessionManager.getInstance().unregisterEventListener(this);
        } catch (Exception e) {
        }
    }

    void openUserSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), UserSettingsActivity.class);
            // Request code 14 is not examined on return; onActivityResult reacts only to the
            // result code.
            startActivityForResult(intent, 14);
        } catch (Exception e) {
        }
    }

    void updateUserProfile() {
        try {
            CompetitionUser user = UserSessionManager.getInstance().getCompetitionUser();
            userProfile.displayUserProfile(user, true);
        } catch (Exception e) {
        }
    }

    void changeScoreLoadingState(boolean isLoading) {
        try {
            if (isLoading) {
                userProfile.startCircularAnimation();
            } else {
                userProfile.stopCircularAnimation();
            }
        } catch (Exception e) {
        }
    }

    void requestUpdateUserScore() {
        // The id is read on the calling thread before the worker starts. This needs a non-null
        // competition user, which holds because the only caller runs after the logged-in check.
        final String gigyaId = UserSessionManager.getInstance().getCompetitionUser().getGigyaId();
        changeScoreLoadingState(true);
        // A new thread is started on each call so the network request stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompetitionProvider.getInstance().requestUserScore(gigyaId, true, competitionProviderListener);
            }
        }).start();
    }

    void closeAndOpenTeam() {
        // Reached from the not-logged-in login link and from the profile's members and
        // team-sorting taps.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onGigyaUserStateChanged(boolean loggedIn, GigyaUser user) {
    }

    @Override
    public void onCompetitionUserStateChanged(boolean loggedIn) {
        // The loggedIn argument is ignored. The layout check reads the state again from
        // UserSessionManager on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkIfUserLoggedCompetition();
            }
        });
    }

    @Override
    public void onCompetitionUserUpdated(boolean requestOK, CompetitionUser user) {
        // Redraws from the session manager's current competition user whether or not requestOK is
        // true, and also ends any score loading animation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeScoreLoadingState(false);
                updateUserProfile();
            }
        });
    }

    @Override
    public void onCompetitionUserHasNoPreviousRecord() {

    }

    @Override
    public void onMembersSelected() {
        closeAndOpenTeam();
    }

    @Override
    public void onTeamsSortingSelected() {
        closeAndOpenTeam();
    }

    @Override
    public void onReloadTeamsSelected() {

    }

    @Override
    public void onTeamInfoSelected(int position) {

    }

    @Override
    public void onStart() {
        // Analytics tracking is started here and stopped in onStop, so the pair brackets each time
        // the screen is visible.
        super.onStart();
        try {
            EasyTracker.getInstance(this).activityStart(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EasyTracker.getInstance(this).activityStop(this);
        } catch (Exception e) {
        }
    }

    /**
     * Turns on cookie acceptance and syncing, then builds a WebView that is never attached to the
     * layout and loads the page named by a string resource with JavaScript on. The page runs with
     * cookies while nothing is shown on screen.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void runNPario() {
        try {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().setAcceptCookie(true);
            WebView webview = new WebView(getApplicationContext());
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSaveFormData(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setSavePassword(false);
            webview.loadUrl(getString(R.string.npario_user_profile));
        } catch (Exception e) {
        }
    }
}

/*
 * Provides the settings screen, which shows whether the Gigya user's Facebook and Twitter accounts
 * are linked and lets the user toggle push notifications, open the terms page or log out. All taps
 * go through one onClick that switches on the view id. Linking shows a progress dialog through the
 * handler, and UserAccountsManager reports back through a listener that hides the dialog,
 * refreshes the rows and shows a toast. A relaunch from a push finishes with result 30, which
 * UserProfileActivity passes on in turn.
 */
package net.drasato.xfactor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserAccountsManager;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.CompetitionQuestionProvider;
import net.drasato.xfactor.data.competition.CompetitionUtils;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.listeners.OnUserAccountsManagerListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.push.PushUtils;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.TextViewCustomFont;

/**
 * Acts as the click listener for every tappable row, so a newly added row needs a matching case in
 * onClick.
 */
public class UserSettingsActivity extends Activity implements View.OnClickListener {

    AppActionBar actionBar;
    LinearLayout llFacebook;
    LinearLayout llTwitter;
    LinearLayout llNotification;
    ImageView ivNotification;

    TextViewCustomFont tvFacebook;
    TextViewCustomFont tvTwitter;

    ProgressDialog pdLoading;

    Handler handler = new Handler();

    /**
     * Local copy of the stored notification setting. updateNotificationUI reloads it from
     * PushUtils, and onClick flips it.
     */
    boolean notificationEnabled = true;

    /**
     * Both callbacks hide the progress dialog. A successful link redraws the account rows on the
     * main thread, and a failed link only shows the error toast.
     */
    OnUserAccountsManagerListener userAccountsManagerListener = new OnUserAccountsManagerListener() {
        @Override
        public void onRequestCancelled() {
            changeLoadingVisibility(false);
        }

        @Override
        public void onAccountsLinked(boolean linked) {
            changeLoadingVisibility(false);
            if (linked) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayUserInfo();
                    }
                });
                Configuration.displayToast(R.string.message_accounts_linked, Toast.LENGTH_SHORT);
            } else {
                Configuration.displayToast(R.string.message_error_occured, Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        initialize();
        displayUserInfo();
        runNPario();
    }

    void initialize() {
        try {
            actionBar = (AppActionBar) findViewById(R.id.actionBar);
            llFacebook = (LinearLayout) findViewById(R.id.llFacebook);
            llTwitter = (LinearLayout) findViewById(R.id.llTwitter);
            tvFacebook = (TextViewCustomFont) findViewById(R.id.tvFacebook);
            tvTwitter = (TextViewCustomFont) findViewById(R.id.tvTwitter);
            llNotification = (LinearLayout) findViewById(R.id.llNotification);
            ivNotification = (ImageView) findViewById(R.id.ivNotification);

            actionBar.changeBackVisibility(true);
            // The selected settings icon is purely visual here, because onActionSelected below
            // ignores every action.
            actionBar.setRightAction(AppActionBar.RIGHT_ACTION.SETTINGS_SELECTED);

            actionBar.setListener(new OnActionBarListener() {
                @Override
                public void onAddTweetSelected() {
                }

                @Override
                public void onActionSelected(AppActionBar.RIGHT_ACTION action) {
                }

                @Override
                public void onBackSelected() {
                    onBackPressed();
                }
            });

            findViewById(R.id.tvTerms).setOnClickListener(this);
            findViewById(R.id.tvLogout).setOnClickListener(this);
            llNotification.setOnClickListener(this);

            // The dialog cannot be dismissed by the user, so only the accounts listener's
            // callbacks close it.
            pdLoading = new ProgressDialog(this);
            pdLoading.setMessage(getString(R.string.message_loading_progress));
            pdLoading.setCancelable(false);
            pdLoading.setIndeterminate(true);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            boolean isComingFromPush = intent.getBooleanExtra("push", false);
            if (isComingFromPush) {
                setResult(30);
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        // The checkbox is refreshed on every resume so it matches the setting stored through
        // PushUtils.
        PushHandler.getInstance().dismissPushNotification(getApplicationContext());
        PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.USER_SETTINGS);
        updateNotificationUI();
        super.onResume();
    }

    void displayUserInfo() {
        try {
            GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
            // Without a Gigya user the session is logged out and the screen is left, because the
            // account rows have nothing to show.
            if (user == null) {
                UserSessionManager.getInstance().logoutUser();
                onBackPressed();
            } else {
                boolean isFBLinked = user.isFacebook();
                boolean isTwitterLinked = user.isTwitter();
                // Linked rows get a null listener so taps do nothing. Unlinked rows send taps to
                // onClick, which starts linking.
                if (isFBLinked) {
                    llFacebook.setOnClickListener(null);
                    tvFacebook.setText(R.string.account_linked_facebook);
                } else {
                    llFacebook.setOnClickListener(this);
                    tvFacebook.setText(R.string.link_account_to_fb);
                }
                if (isTwitterLinked) {
                    llTwitter.setOnClickListener(null);
                    tvTwitter.setText(R.string.account_linked_twitter);
                } else {
                    llTwitter.setOnClickListener(this);
                    tvTwitter.setText(R.string.link_account_to_twitter);
                }
            }
        } catch (Exception e) {
        }
    }

    void updateNotificationUI() {
        try {
            notificationEnabled = PushUtils.isNotificationsEnabled();
            if (notificationEnabled) {
                ivNotification.setImageResource(R.drawable.icon_checkbox_checked);
            } else {
                ivNotification.setImageResource(R.drawable.icon_checkbox);
            }
        } catch (Exception e) {
        }
    }

    void linkAccountFacebook() {
        changeLoadingVisibility(true);
        UserAccountsManager.getInstance().addFacebookAccount(userAccountsManagerListener);
    }

    void linkAccountTwitter() {
        changeLoadingVisibility(true);
        UserAccountsManager.getInstance().addTwitterAccount(userAccountsManagerListener);
    }

    /**
     * Posting to the handler lets the accounts callbacks call this from any thread, and show and
     * hide requests run in the order they were posted.
     */
    void changeLoadingVisibility(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (show) {
                        pdLoading.show();
                    } else {
                        pdLoading.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    void openTerms() {
        try {
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            // WebViewActivity reads the address of the terms page from the "url" extra.
            intent.putExtra("url", "http://www.broadcaster.example/ar/termsandconditionsmobile");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Ends the session and clears the cached competition question flags and fetched question
     * before finishing. If the Gigya session is no longer active, UserProfileActivity.onResume
     * then closes that screen as well.
     */
    void logoutUser() {
        try {
            UserSessionManager.getInstance().logoutUser();
            CompetitionUtils.isQuestionChecked = false;
            CompetitionUtils.isQuestionAnswered = false;
            CompetitionQuestionProvider.getInstance().removeFetchedQuestion();
            Configuration.displayToast(R.string.message_logged_out, Toast.LENGTH_SHORT);
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.llFacebook:
                    linkAccountFacebook();
                    break;
                case R.id.llTwitter:
                    linkAccountTwitter();
                    break;
                case R.id.llNotification:
                    // The setting is flipped, saved, then read back by updateNotificationUI, so
                    // the icon always shows the stored value.
                    notificationEnabled = !notificationEnabled;
                    PushUtils.setNotificationsEnabled(notificationEnabled);
                    updateNotificationUI();
                    break;
                case R.id.tvTerms:
                    openTerms();
                    break;
                case R.id.tvLogout:
                    logoutUser();
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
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
     * Does the same hidden WebView load as UserProfileActivity, but with the settings page's
     * string resource.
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
            webview.loadUrl(getString(R.string.npario_user_settings));
        } catch (Exception e) {
        }
    }
}

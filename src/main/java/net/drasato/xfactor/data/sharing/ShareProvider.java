/*
 * Sends content to Facebook or, through Gigya, to Twitter, and reports the outcome to one
 * registered ShareListener. Each provider calls back into its own private ShareListener. Those
 * funnel into the broadcast helpers, which show a toast, add competition points on success and
 * then notify the registered listener. The Twitter path opens a full-screen edit dialog, checks
 * the Gigya login, shows a progress dialog and sends the request on a background thread. The
 * dialog and progress fields are shared by these steps and are replaced on each new Twitter share.
 */
package net.drasato.xfactor.data.sharing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import net.drasato.xfactor.LoginActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.UserSettingsActivity;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.CompetitionPointsManager;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.data.sharing.listeners.ShareListener;
import net.drasato.xfactor.data.sharing.providers.FacebookShareProvider;
import net.drasato.xfactor.data.sharing.providers.GigyaTwitterShareProvider;

public class ShareProvider
{

    /**
     * Lazily created single instance returned by getInstance; the null check has no
     * synchronization.
     */
    private static ShareProvider shareProvider = null;

    private FacebookShareProvider fbShareProvider = null;
    private GigyaTwitterShareProvider twitterShareProvider = null;
    private ShareListener shareListener = null;
    /**
     * Holds the current Twitter edit dialog so the Twitter callback can dismiss it after a
     * successful post; it is overwritten by each displayTwitterDialog call.
     */
    Dialog dialogPost;
    EditText etPost;

    /**
     * Each provider gets the matching inner listener, so provider results pass through this class
     * before reaching the registered listener.
     */
    public ShareProvider()
    {
        fbShareProvider = new FacebookShareProvider(fbShareListener);
        twitterShareProvider = new GigyaTwitterShareProvider(twitterShareListener);
    }

    public static ShareProvider getInstance()
    {
        if (shareProvider == null)
        {
            shareProvider = new ShareProvider();
        }

        return shareProvider;
    }

    /**
     * Only one external listener is kept; registering again replaces the previous one, and
     * unregistering leaves the toasts and point updates still running.
     */
    public void registerCallbacksListener(ShareListener shareListener)
    {
        this.shareListener = shareListener;
    }

    public void unregisterCallbacksListener()
    {
        this.shareListener = null;
    }

    /**
     * Forwards Facebook results unchanged to the broadcast helpers, on whatever thread the
     * Facebook provider calls it from.
     */
    ShareListener fbShareListener = new ShareListener()
    {

        @Override
        public void onShareResult(boolean success)
        {
            broadcastShareResult(success);
        }

        @Override
        public void onShareError(String error)
        {
            broadcastShareError(error);
        }

        @Override
        public void onShareCancelled()
        {
            broadcastShareCancelled();
        }
    };

    /**
     * The Twitter request runs on a worker thread, so each callback posts its work to the app
     * handler before hiding the progress dialog or touching the edit dialog.
     */
    ShareListener twitterShareListener = new ShareListener()
    {

        @Override
        public void onShareResult(final boolean success)
        {

            Configuration.getAppHandler().post(new Runnable()
            {

                @Override
                public void run()
                {
                    changeDialogLoadingVisibility(false);
                    // The edit dialog is closed only on success; after a failure it stays open
                    // with the typed text, and the failure toast is still shown.
                    if (success)
                    {
                        if (dialogPost != null)
                        {
                            dialogPost.dismiss();
                        }
                    }


                    broadcastShareResult(success);
                }
            });


        }

        @Override
        public void onShareError(final String error)
        {

            Configuration.getAppHandler().post(new Runnable()
            {

                @Override
                public void run()
                {
                    changeDialogLoadingVisibility(false);
                    broadcastShareError(error);
                }
            });

        }

        // A Twitter cancel only hides the progress dialog and, unlike the Facebook path, does not
        // notify the registered listener.
        @Override
        public void onShareCancelled()
        {

            Configuration.getAppHandler().post(new Runnable()
            {

                @Override
                public void run()
                {
                    changeDialogLoadingVisibility(false);

                }
            });


        }
    };

    /**
     * On success one sharing point is added through CompetitionPointsManager before the listener
     * hears the result, so each successful share counts once.
     */
    private void broadcastShareResult(boolean success)
    {
        if (success)
        {
            Configuration.displayToast(R.string.share_sucess, Toast.LENGTH_SHORT);
            // Update competition points
            CompetitionPointsManager.getInstance().updatePointsCount(Configuration.POINTS_UPDATE_TYPE.SHARING, 1);
        }
        else
        {
            Configuration.displayToast(R.string.share_failed, Toast.LENGTH_SHORT);
        }

        if (shareListener != null)
        {
            shareListener.onShareResult(success);
        }
    }

    /**
     * A null error falls back to the generic failure text for the toast, but the listener still
     * receives the null.
     */
    private void broadcastShareError(String error)
    {
        if (error != null)
        {
            Configuration.displayToast(error, Toast.LENGTH_SHORT);
        }
        else
        {
            Configuration.displayToast(R.string.share_failed, Toast.LENGTH_SHORT);
        }

        if (shareListener != null)
        {
            shareListener.onShareError(error);
        }
    }

    private void broadcastShareCancelled()
    {

        if (shareListener != null)
        {
            shareListener.onShareCancelled();
        }
    }

    /**
     * Facebook needs the hosting activity's result to finish its share dialog; any exception from
     * the provider is swallowed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            fbShareProvider.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex)
        {
        }
    }

    /**
     * Must be called with the current activity before sharing to Facebook, because it creates the
     * Facebook lifecycle helper that sharing and result handling use.
     */
    public void updateActivity(Activity activity, Bundle savedInstanceState)
    {
        try
        {
            fbShareProvider.updateActivity(activity, savedInstanceState);
        } catch (Exception ex)
        {
        }
    }

    /**
     * The article's title, body, link and 300-size photo map to the Facebook name, description,
     * link and picture; any exception, such as a null article, is reported as a share error.
     */
    public void shareArticleViaFacebook(Activity activity, AppArticle articleModel)
    {
        try
        {
            String title = articleModel.getTitle();
            String description = articleModel.getBody();
            String shareUrl = articleModel.getArticleLink();
            String pictureURL = articleModel.getPhoto(Configuration.MEDIA_LENGTH.RES300);
            fbShareProvider.shareViaFacebook(activity, title, description, shareUrl, pictureURL);
        } catch (Exception ex)
        {
            broadcastShareError(ex.getMessage());
        }
    }

    /**
     * All four share fields come from string resources, so this share does not depend on an
     * article.
     */
    public void shareCompetitionDoublePointsViaFacebook(Activity activity)
    {
        try
        {
            String title = Configuration.getString(R.string.competition_question_share_subtitle);
            String description = Configuration.getString(R.string.competition_question_share_title);
            String shareUrl = Configuration.getString(R.string.competition_question_share_url);
            String pictureURL = Configuration.getString(R.string.competition_question_share_photo);
            fbShareProvider.shareViaFacebook(activity, title, description, shareUrl, pictureURL);
        } catch (Exception ex)
        {
            broadcastShareError(ex.getMessage());
        }
    }

    /**
     * Only the article title prefills the edit dialog; the body, link and photo are read later,
     * when the user confirms and requestGigyaTwitterShare runs.
     */
    public void shareArticleViaTwitter(Activity activity, AppArticle articleModel)
    {
        try
        {


            String text = articleModel.getTitle();

            // Connects the dialog's three outcomes to this class: a confirmed text goes to the
            // login check and send, a dismissal is broadcast as a cancel, and a dialog failure as
            // a null-message error.
            OnDialogShareListener dialogListener = new OnDialogShareListener()
            {

                @Override
                public void onShareSelected(String text)
                {
                    hanldeTwitterShare(activity, text, articleModel);
                }

                @Override
                public void onDialogDismissed()
                {
                    broadcastShareCancelled();
                }

                @Override
                public void onDialogFailed()
                {
                    broadcastShareError(null);
                }
            };

            displayTwitterDialog(activity, dialogListener, text);
        } catch (Exception ex)
        {
            broadcastShareError(ex.getMessage());
        }
    }

    /**
     * Builds a full-screen dialog with no title around the inflated Twitter layout; if building or
     * showing it throws, the listener's onDialogFailed is called instead.
     */
    private void displayTwitterDialog(Activity activity, final OnDialogShareListener dialogListener, String text)
    {
        try
        {
            dialogPost = new Dialog(activity, android.R.style.Theme);
            dialogPost.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogPost.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            LayoutInflater inflater = LayoutInflater.from(activity);
            View rootView = inflater.inflate(R.layout.dialog_share_via_twitter, null, false);
            etPost = (EditText) rootView.findViewById(R.id.etPost);


            rootView.findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Text is trimmed first, so an entry of only spaces, such as "   ", becomes
                    // empty and the tap does nothing while the dialog stays open.
                    String postText = etPost.getText().toString().trim();
                    if (!postText.isEmpty() && dialogListener != null)
                    {
                        dialogListener.onShareSelected(postText);
                    }

                }
            });

            // The back button dismisses the dialog itself and reports a cancel.
            rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (dialogPost != null)
                    {
                        dialogPost.dismiss();
                    }

                    if (dialogListener != null)
                    {
                        dialogListener.onDialogDismissed();
                    }
                }
            });

            // A cancel listener covers the system back key and outside touches, which close the
            // dialog without going through the back button handler.
            dialogPost.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (dialogListener != null)
                    {
                        dialogListener.onDialogDismissed();
                    }
                }
            });

            dialogPost.setContentView(rootView);
            dialogPost.setCancelable(true);
            // A null title prefills an empty field.
            etPost.setText(text == null ? "" : text);
            dialogPost.show();
        } catch (Exception ex)
        {

            if (dialogListener != null)
            {
                dialogListener.onDialogFailed();
            }
        }
    }

    /**
     * Callback contract between displayTwitterDialog and the share method that opened it.
     */
    private interface OnDialogShareListener
    {
        public void onShareSelected(String text);

        public void onDialogDismissed();

        public void onDialogFailed();
    }

    /**
     * The checks run in order: the Gigya user must be logged in and have Twitter linked. If not, a
     * toast is shown and the login or settings screen opens, and no listener is notified.
     */
    private void hanldeTwitterShare(final Activity activity, final String postText, final AppArticle articleModel)
    {
        try
        {
            if (UserSessionManager.getInstance().isGigyaUserLoggedIn())
            {
                if (UserSessionManager.getInstance().getGigyaUser().isTwitter())
                {

                    initializeDialogLoading(activity);
                    changeDialogLoadingVisibility(true);
                    // The Gigya request runs off the calling thread; its result comes back through
                    // twitterShareListener, which posts to the app handler.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            requestGigyaTwitterShare(postText, articleModel);
                        }
                    }).start();
                }
                else
                {
                    Configuration.displayToast(R.string.message_link_twitter_account_required, Toast.LENGTH_SHORT);
                    activity.startActivity(new Intent(activity, UserSettingsActivity.class));
                }
            }
            else
            {
                Configuration.displayToast(R.string.comments_login_required, Toast.LENGTH_SHORT);
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        } catch (Exception ex)
        {
        }
    }


    /**
     * The progress dialog shown during a Twitter send; it is rebuilt for each send and hidden by
     * every Twitter callback.
     */
    ProgressDialog pdLoading;

    /**
     * Builds an indeterminate progress dialog that the user cannot cancel, so it stays until a
     * Twitter callback hides it.
     */
    void initializeDialogLoading(Activity activity)
    {
        try
        {
            pdLoading = new ProgressDialog(activity);
            pdLoading.setIndeterminate(true);
            pdLoading.setCancelable(false);
            pdLoading.setMessage(activity.getString(R.string.sharing_progress));
        } catch (Exception ex)
        {
        }
    }

    /**
     * Does nothing when no progress dialog has been built, so callbacks may call it safely before
     * any send.
     */
    void changeDialogLoadingVisibility(boolean isVisible)
    {
        if (pdLoading != null)
        {
            if (isVisible)
            {
                pdLoading.show();
            }
            else
            {
                pdLoading.dismiss();
            }
        }
    }

    /**
     * The user's edited text becomes the second title and the article body the main title, sent
     * with the 300-size photo and the article link.
     */
    private void requestGigyaTwitterShare(String secondTitle, AppArticle articleModel)
    {
        try
        {
            String title = articleModel.getBody();
            String imageUrl = articleModel.getPhoto(Configuration.MEDIA_LENGTH.RES300);
            String articleLink = articleModel.getArticleLink();
            twitterShareProvider.shareContent(secondTitle, title, imageUrl, articleLink);
        } catch (Exception ex)
        {
            // Exceptions here go through twitterShareListener, so they are posted to the app
            // handler and also hide the progress dialog.
            twitterShareListener.onShareError(ex.getMessage());
        }
    }
}

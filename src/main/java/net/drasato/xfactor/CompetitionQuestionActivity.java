/*
 * Shows the competition question already fetched by the question provider singleton and lets the
 * user pick one of three or four answers. Tapping an answer opens a confirmation dialog.
 * Confirming submits the answer on a background thread, and the provider's callbacks are posted
 * back through the handler to show a correct or wrong dialog, or an error toast. A correct answer
 * offers a share. ShareProvider, bound to this activity, reports the share result through
 * shareListener, and a successful share closes the screen. The progress dialog field is reused by
 * both the submit and the share steps.
 */
package net.drasato.xfactor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.competition.CompetitionQuestionProvider;
import net.drasato.xfactor.data.competition.CompetitionUtils;
import net.drasato.xfactor.data.competition.listeners.OnCompetitionQuestionProviderListener;
import net.drasato.xfactor.data.competition.objects.CompetitionAnswer;
import net.drasato.xfactor.data.competition.objects.CompetitionQuestion;
import net.drasato.xfactor.data.sharing.ShareProvider;
import net.drasato.xfactor.data.sharing.listeners.ShareListener;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.BannerAd;
import net.drasato.xfactor.ui.TextViewCustomFont;

/**
 * Competition Question screen
 * User can answer the question and share it by social sharing
 */
public class CompetitionQuestionActivity extends Activity implements View.OnClickListener {

    // Action bar on screen top
    AppActionBar actionBar;
    // Question and answers textviews
    TextView tvQuestion, tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4;
    // Dialogs
    ProgressDialog dialogLoading;
    // Custom handler
    Handler handler = new Handler();
    // Nullable objects
    Dialog dialogConfirmAnswer = null, dialogCorrectAnswer = null;
    /**
     * Read once in onCreate and used by displayQuestion and onAnswerSelected; it is expected to
     * hold an id and an answer list.
     */
    CompetitionQuestion question = null;
    // Flag to indicate if user's answer is correct
    boolean isAnswerCorrect = false;
    // Question provider listener
    OnCompetitionQuestionProviderListener questionProviderListener = new OnCompetitionQuestionProviderListener() {
        @Override
        public void onQuestionReceived(boolean success, CompetitionQuestion question) {
            // do nothing
        }

        @Override
        public void onQuestionEmpty() {
            // do nothing
        }

        @Override
        public void onQuestionAnsweredPreviously() {
            // The callee re-posts to the main thread, so this may be invoked from the submission
            // worker thread.
            onAnsweredPreviously();
        }

        @Override
        public void onQuestionAnswerResult(boolean isSuccess, boolean isCorrectAnswer) {
            // The callee posts its UI work to the main thread, because this callback can arrive
            // from the thread started in onAnswerSelected.
            onResult(isSuccess, isCorrectAnswer);
        }
    };

    // Sharing results through social networks
    ShareListener shareListener = new ShareListener() {
        @Override
        public void onShareResult(boolean isSuccess) {
            if (dialogLoading != null)
                dialogLoading.dismiss();

            if (isSuccess) {
                // The share click cleared this dialog's dismiss listener, so dismissing it no
                // longer finishes the activity, and finish is called explicitly.
                closeDialogCorrectAnswer();
                finish();
            }
        }

        @Override
        public void onShareError(String error) {
            if (dialogLoading != null)
                dialogLoading.dismiss();
        }

        @Override
        public void onShareCancelled() {
            if (dialogLoading != null)
                dialogLoading.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_question);

        // finish only schedules the close, so the calls below still run; with a null question,
        // displayQuestion throws and its catch block shows a toast and finishes again.
        try {
            question = CompetitionQuestionProvider.getInstance().getFetchedQuestion();
            if (question == null || question.getId() == null || question.getArrayAnswers() == null)
                finish();
        } catch (Exception e) {
            finish();
        }

        // Must run before displayQuestion, which writes into the TextViews bound here.
        initialize();
        displayQuestion();
        setupBanner();

        // The shared provider is pointed at this activity so it can launch the share flow; the
        // listener is removed again in onDestroy.
        ShareProvider.getInstance().updateActivity(this, savedInstanceState);
        ShareProvider.getInstance().registerCallbacksListener(shareListener);
    }

    @Override
    protected void onResume() {
        try {
            // Clears any shown push notification and tells the push handler that the competition
            // question screen is in front.
            PushHandler.getInstance().dismissPushNotification(getApplicationContext());
            PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.COMPETITION_QUESTION);
        } catch (Exception e) {
            // do nothing
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ShareProvider.getInstance().unregisterCallbacksListener();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Share flows that start another activity return here, so the result is forwarded for
            // the provider to finish the share and fire shareListener.
            ShareProvider.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            // do nothing
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // A new intent carrying the push extra means a notification was opened while this
            // screen was on top; result code 30 tells the caller why the screen closed.
            boolean isPushIntent = intent.getBooleanExtra("push", false);
            if (isPushIntent) { // user opened push while in competition question screen
                // close the screen for the new intent
                setResult(30);
                finish();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Initializer
     */
    private void initialize() {
        try {
            actionBar = (AppActionBar) findViewById(R.id.actionBar);
            tvQuestion = (TextView) findViewById(R.id.tvQuestion);
            tvAnswer1 = (TextView) findViewById(R.id.tvAnswer1);
            tvAnswer2 = (TextView) findViewById(R.id.tvAnswer2);
            tvAnswer3 = (TextView) findViewById(R.id.tvAnswer3);
            tvAnswer4 = (TextView) findViewById(R.id.tvAnswer4);

            // The back button only closes the screen, and no right-hand action is shown.
            actionBar.changeBackVisibility(true);
            actionBar.setRightAction(AppActionBar.RIGHT_ACTION.NONE);
            actionBar.setListener(new OnActionBarListener() {
                @Override
                public void onBackSelected() {
                    finish();
                }

                @Override
                public void onActionSelected(AppActionBar.RIGHT_ACTION action) {
                    // do nothing
                }

                @Override
                public void onAddTweetSelected() {
                    // do nothing
                }
            });

            // setting click listeners for answers
            tvAnswer1.setOnClickListener(this);
            tvAnswer2.setOnClickListener(this);
            tvAnswer3.setOnClickListener(this);
            tvAnswer4.setOnClickListener(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Setup the banner ad
     */
    void setupBanner() {
        try {
            BannerAd bannerAd = (BannerAd) findViewById(R.id.bannerAd);
            // The same vertical padding is applied above and below the banner.
            int padding = getResources().getDimensionPixelSize(R.dimen.home_list_banner_padding);
            bannerAd.setPadding(0, padding, 0, padding);
            bannerAd.showBanner(CompetitionQuestionActivity.this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Display question and answers
     */
    void displayQuestion() {
        try {
            // set question to question title textview
            String questionTitle = question.getQuestion();
            tvQuestion.setText(questionTitle != null ? questionTitle : "");

            // set the answers texts
            ArrayList<CompetitionAnswer> arrayAnswers = question.getArrayAnswers();
            // Indexes 0 to 2 are read without a size check, so a list with fewer than three
            // answers throws here; the catch block then shows an error toast and closes the
            // screen.
            CompetitionAnswer answer1 = arrayAnswers.get(0);
            String answerTitle1 = answer1.getText();
            tvAnswer1.setText(answerTitle1 != null ? answerTitle1 : "");

            CompetitionAnswer answer2 = arrayAnswers.get(1);
            String answerTitle2 = answer2.getText();
            tvAnswer2.setText(answerTitle2 != null ? answerTitle2 : "");

            CompetitionAnswer answer3 = arrayAnswers.get(2);
            String answerTitle3 = answer3.getText();
            tvAnswer3.setText(answerTitle3 != null ? answerTitle3 : "");

            // if question has 4 answers
            if (arrayAnswers.size() == 4) {
                CompetitionAnswer answer4 = arrayAnswers.get(3);
                String answerTitle4 = answer4.getText();
                tvAnswer4.setText(answerTitle4 != null ? answerTitle4 : "");
                tvAnswer4.setVisibility(View.VISIBLE);
            } else
                tvAnswer4.setVisibility(View.GONE);
        } catch (Exception e) {
            Configuration.displayToast(R.string.message_error_occured, Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Show confirm dialog to ensure the user want to answer this question,
     * so after confirmation, you cannot return and change your answer
     * @param position: answer index selected by the user
     */
    public void showDialogConfirm(final int position) {
        try {
            // A new dialog is built on each tap and replaces the field, so
            // dismissDialogConfirmAnswer acts on the latest one.
            dialogConfirmAnswer = new Dialog(this);
            dialogConfirmAnswer.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogConfirmAnswer.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_confirm_question_answer, null, false);

            TextViewCustomFont tvCancel = (TextViewCustomFont) layout.findViewById(R.id.tvCancel);
            TextViewCustomFont tvConfirm = (TextViewCustomFont) layout.findViewById(R.id.tvConfirm);

            // Cancel the dialog
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling only closes the dialog; nothing is submitted, and the user can
                    // pick again.
                    dismissDialogConfirmAnswer();
                }
            });

            // User confirm the selected answer
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before submitting so that only the progress dialog is
                    // left on screen while the request runs.
                    dismissDialogConfirmAnswer();
                    onAnswerSelected(position);
                }
            });

            dialogConfirmAnswer.setContentView(layout);
            dialogConfirmAnswer.setCancelable(true);
            dialogConfirmAnswer.show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Hide the confirmation dialog
     */
    private void dismissDialogConfirmAnswer() {
        try {
            // The checks let this be called when no dialog was ever built or it is already hidden.
            if (dialogConfirmAnswer != null && dialogConfirmAnswer.isShowing())
                dialogConfirmAnswer.dismiss();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Called when user select an answer
     * @param position: answer index selected by the user
     */
    void onAnswerSelected(final int position) {
        try {
            final String questionId = question.getId();
            // position is 1-based, from onClick; for example, tapping tvAnswer2 gives position 2,
            // which reads list index 1.
            CompetitionAnswer answer = question.getArrayAnswers().get(position - 1);
            final String answerId = answer.getId();
            // Whether the answer is correct is taken from the locally held answer and recorded
            // before submitting; onResult later picks the dialog from this flag.
            isAnswerCorrect = answer.isCorrect();

            // Not cancelable, so the user cannot tap again while the request runs; onResult or
            // onAnsweredPreviously dismisses it.
            dialogLoading = new ProgressDialog(this);
            dialogLoading.setCancelable(false);
            dialogLoading.setIndeterminate(true);
            dialogLoading.setMessage(getString(R.string.message_submitting_question_answer));
            dialogLoading.show();

            // Submission runs off the main thread; the provider reports through
            // questionProviderListener, whose handlers post back to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CompetitionQuestionProvider.getInstance().submitAnswer(questionId, answerId, questionProviderListener);
                }
            }).start();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Set the status on UI to show the result of submitting the answer
     * @param isSuccess: flag indicating the success of connecting to server
     *                 and submitting the answer
     * @param isCorrectAnswer: only if isSuccess = true
     *                       whether the answer was correct or not
     */
    void onResult(final boolean isSuccess, final boolean isCorrectAnswer) {
        // handler was created with the activity on the main thread, so posting here lets dialogs
        // and toasts run safely whatever thread called this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialogLoading != null)
                        dialogLoading.dismiss();

                    if (isSuccess) {
                        // The dialog choice comes from isAnswerCorrect, the flag recorded in
                        // onAnswerSelected.
                        if (isAnswerCorrect) // show the correct answer dialog
                            showDialogCorrectAnswer();
                        else // show the wrong answer dialog
                            showDialogWrongAnswer();

                        // Once the server accepts the answer, the cached question is dropped and
                        // the shared static flags are set, so other code treats the question as
                        // answered and checked.
                        CompetitionQuestionProvider.getInstance().removeFetchedQuestion();
                        CompetitionUtils.isQuestionAnswered = true;
                        CompetitionUtils.isQuestionChecked = true; // user already attempted the question
                    } else // network or server error occurred
                        Configuration.displayToast(R.string.message_error_occured, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * Called to notify the user that question is already answered
     */
    void onAnsweredPreviously() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same cleanup as a successful submission is done, because the server
                    // already holds an answer for this question, and then the screen is closed.
                    Configuration.displayToast(R.string.message_question_answered_previously, Toast.LENGTH_SHORT);
                    CompetitionQuestionProvider.getInstance().removeFetchedQuestion();
                    CompetitionUtils.isQuestionAnswered = true;
                    CompetitionUtils.isQuestionChecked = true; // user already attempted the question

                    if (dialogLoading != null)
                        dialogLoading.dismiss();
                    finish();
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * Show a dialog telling user that his answer was wrong
     */
    public void showDialogWrongAnswer() {
        try {
            // A local final dialog is enough here, since only its own listeners refer to it.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_question_wrong_answer, null, false);

            TextViewCustomFont tvClose = (TextViewCustomFont) layout.findViewById(R.id.tvClose);

            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the explicit finish and the dismiss listener below close the screen
                    // after the close button is tapped.
                    try {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    } catch (Exception e) {
                        // do nothing
                    }
                    finish();
                }
            });

            // Back or an outside tap cancels the dialog; a cancel is followed by a dismiss, so
            // both listeners end in finish.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });

            dialog.setContentView(layout);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Show a dialog telling user that his answer was correct and
     * ask him about sharing through social networks
     */
    public void showDialogCorrectAnswer() {
        try {
            // Kept in a field so the share click and closeDialogCorrectAnswer can reach it after
            // this method returns.
            dialogCorrectAnswer = new Dialog(this);
            dialogCorrectAnswer.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCorrectAnswer.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_question_correct_answer, null, false);

            TextViewCustomFont tvShare = (TextViewCustomFont) layout.findViewById(R.id.tvShare);

            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hide the sharing dialog, staying open for the share's result
                    if (dialogCorrectAnswer != null) {
                        // The dismiss listener is removed first, so hiding the dialog for sharing
                        // does not finish the activity; the screen must stay alive for
                        // onActivityResult and shareListener.
                        dialogCorrectAnswer.setOnDismissListener(null);
                        dialogCorrectAnswer.dismiss();
                    }

                    shareResultViaFb();
                }
            });

            // Leaving the dialog without sharing, by back, outside tap or dismiss, closes the
            // screen.
            dialogCorrectAnswer.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });

            dialogCorrectAnswer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });

            dialogCorrectAnswer.setContentView(layout);
            dialogCorrectAnswer.setCancelable(true);
            dialogCorrectAnswer.show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Hide the shareable dialog
     */
    void closeDialogCorrectAnswer() {
        try {
            // Reached from the share success path, after the share click has already cleared this
            // dialog's dismiss listener.
            if (dialogCorrectAnswer != null)
                dialogCorrectAnswer.dismiss();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Share the result through facebook
     */
    private void shareResultViaFb() {
        try {
            // This replaces the submission progress dialog in the same field, and shareListener
            // dismisses whichever dialog the field holds.
            dialogLoading = new ProgressDialog(this);
            dialogLoading.setCancelable(false);
            dialogLoading.setIndeterminate(true);
            dialogLoading.setMessage(getString(R.string.sharing_progress));
            dialogLoading.show();

            // The result arrives later through shareListener, possibly after a trip through
            // onActivityResult.
            ShareProvider.getInstance().shareCompetitionDoublePointsViaFacebook(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Each answer view maps to a fixed position from 1 to 4, which passes through the
            // confirmation dialog to onAnswerSelected.
            switch (v.getId()) { // for 4 answers
                case R.id.tvAnswer1:
                    // first, must make sure the user want to answer the question with this answer
                    // before submitting it
                    showDialogConfirm(1);
                    break;
                case R.id.tvAnswer2:
                    showDialogConfirm(2);
                    break;
                case R.id.tvAnswer3:
                    showDialogConfirm(3);
                    break;
                case R.id.tvAnswer4:
                    showDialogConfirm(4);
                    break;
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}

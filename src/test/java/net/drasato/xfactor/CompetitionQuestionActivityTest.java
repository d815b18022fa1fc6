/*
 * Robolectric tests reach the day's competition question from HomeActivity's Competition tab as a
 * new registered user who has joined a team and given a phone number. openQuestion does that setup
 * and returns the intent for CompetitionQuestionActivity. answer taps and confirms a choice, and
 * result waits past the progress dialog for the result dialog that follows. The Home controller is
 * kept in a field so tearDown can destroy it after each test. The third test calls
 * CompetitionQuestionProvider directly, using the question Home already fetched.
 */
package net.drasato.xfactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.CompetitionUtils;
import net.drasato.xfactor.data.competition.CompetitionQuestionProvider;
import net.drasato.xfactor.data.competition.TeamProvider;
import net.drasato.xfactor.data.competition.listeners.OnCompetitionQuestionProviderListener;
import net.drasato.xfactor.data.competition.objects.CompetitionQuestion;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The day's question (stub seed q-1: answer 2 is right) from the Competition tab's question row.
 * Each test answers as a new user, the static "checked" flags set back as on a new launch.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionQuestionActivityTest {

	/**
	 * Set by openQuestion, which each test must call before tearDown runs.
	 */
	ActivityController<HomeActivity> home;

	@After
	public void tearDown() {
		// Takes the Home screen through pause, stop and destroy, so it does not outlive its test.
		home.pause().stop().destroy();
	}

	@Test
	public void answerTheDaysQuestionAfterGivingAPhoneNumber() throws Exception {
		Intent intent = openQuestion("wrong@example.com");
		CompetitionQuestionActivity first = Robolectric.buildActivity(CompetitionQuestionActivity.class, intent).setup().get();
		// A second screen on the same intent stays open, to be answered after the first.
		CompetitionQuestionActivity second = Robolectric.buildActivity(CompetitionQuestionActivity.class, intent).setup().get();
		assertEquals("Which team won last week's live show?", ((TextView) first.findViewById(R.id.tvQuestion)).getText().toString());
		// A fourth answer is shown, so the seeded question has four answers.
		assertEquals(View.VISIBLE, first.findViewById(R.id.tvAnswer4).getVisibility());

		// a wrong answer: its dialog closes the screen, and the row is gone on return
		answer(first, R.id.tvAnswer1);
		// The close button of the wrong-answer dialog finishes the question screen.
		result().findViewById(R.id.tvClose).performClick();
		assertTrue(first.isFinishing());
		// A pause and resume stand for coming back to Home, which rechecks the question row.
		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.get().findViewById(R.id.llQuestion).getVisibility());

		// a screen still open on the same question is told it was answered
		answer(second, R.id.tvAnswer2);
		// The server's reply arrives later, so the finishing is polled.
		AppTestSupport.waitFor(() -> second.isFinishing());
		assertEquals(Configuration.getString(R.string.message_question_answered_previously), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareTheRightAnswerOnFacebookStaysForTheResult() throws Exception {
		CompetitionQuestionActivity activity = Robolectric
				.buildActivity(CompetitionQuestionActivity.class, openQuestion("right@example.com")).setup().get();
		// Answer 2 is the right one for the seeded question.
		answer(activity, R.id.tvAnswer2);
		// no Facebook app here: the user is told so and the screen waits for the share's result
		result().findViewById(R.id.tvShare).performClick();
		// Idles so the toast from the share attempt is posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Configuration.getString(R.string.message_fb_not_installed), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aWrongAnswerIsReportedWrongToTheProvidersListener() throws Exception {
		openQuestion("provider@example.com");
		CompetitionQuestion question = CompetitionQuestionProvider.getInstance().getFetchedQuestion();
		ArrayList<Boolean> result = new ArrayList<Boolean>();
		// The first answer's id is a wrong answer, since answer 2 is right.
		CompetitionQuestionProvider.getInstance().submitAnswer(question.getId(), question.getArrayAnswers().get(0).getId(),
				new OnCompetitionQuestionProviderListener() {
					// The other callbacks play no part in this test.
					public void onQuestionReceived(boolean success, CompetitionQuestion received) {}
					public void onQuestionAnsweredPreviously() {}
					public void onQuestionEmpty() {}
					public void onQuestionAnswerResult(boolean success, boolean isCorrect) {
						result.add(success);
						result.add(isCorrect);
					}
				});
		// The check follows the call with no waiting, so the test expects the listener to have run
		// before submitAnswer returns: success true, correct false.
		assertEquals(Arrays.asList(true, false), result);
	}

	/** A new user joins a team and taps the question row; the phone number is asked first. */
	private Intent openQuestion(String email) throws Exception {
		Configuration.setAppContext(RuntimeEnvironment.getApplication());
		// The handler posts to the main looper, which waitFor idles, so callbacks sent through it
		// run during the polling.
		Configuration.setAppHandler(new Handler(Looper.getMainLooper()));
		AppTestSupport.register(email);
		GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
		// Joins a team with the registered user's name and id.
		TeamProvider.getInstance().requestJoinTeam(user.getName(), user.getId(), null, "Egypt", "elissa", null);
		// Both static flags are cleared before Home is built, so Home starts with the question
		// neither checked nor answered.
		CompetitionUtils.isQuestionAnswered = CompetitionUtils.isQuestionChecked = false;

		// setup() returns the controller itself, kept for tearDown.
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.llCompetition).performClick();
		View row = home.get().findViewById(R.id.llQuestion);
		AppTestSupport.waitFor(() -> row.getVisibility() == View.VISIBLE);
		row.findViewById(R.id.tvQuestion).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		phone.findViewById(R.id.tvSet).performClick();
		// Tapping Set with an empty phone field keeps the dialog open.
		assertTrue(phone.isShowing());
		((EditText) phone.findViewById(R.id.etPhone)).setText("0100 555 123");
		phone.findViewById(R.id.tvSet).performClick();
		// waitFor polls until Home has started an activity, and returns its intent.
		Intent intent = AppTestSupport.waitFor(() -> shadowOf(home.get()).getNextStartedActivity());
		assertEquals(CompetitionQuestionActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps an answer and confirms it. */
	private static void answer(CompetitionQuestionActivity activity, int answer) {
		activity.findViewById(answer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
	}

	/** The dialog that follows the submitting progress. */
	private static Dialog result() throws Exception {
		// While the latest dialog is the progress dialog this gives null and keeps polling; the
		// first other dialog is returned.
		return AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog ? null : ShadowDialog.getLatestDialog());
	}
}

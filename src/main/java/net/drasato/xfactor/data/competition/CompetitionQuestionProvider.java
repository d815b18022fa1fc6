/*
 * Fetches the current competition question for the session's Gigya user and submits answers to it
 * through DataAccess. requestQuestion stores a received question so that submitAnswer can later
 * judge the chosen answer against it. getFetchedQuestion and removeFetchedQuestion expose and drop
 * that stored question. Results reach the listener through one of several callbacks, and any
 * exception is reported as a failure result when a listener is given.
 */
package net.drasato.xfactor.data.competition;

import java.util.HashMap;

import net.drasato.xfactor.data.DataAccess;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.listeners.OnCompetitionQuestionProviderListener;
import net.drasato.xfactor.data.competition.objects.CompetitionAnswer;
import net.drasato.xfactor.data.competition.objects.CompetitionQuestion;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;

public class CompetitionQuestionProvider {

    private static CompetitionQuestionProvider questionProvider = null;
    /**
     * Question from the last successful requestQuestion. It stays set until removeFetchedQuestion
     * is called or another question is received.
     */
    private CompetitionQuestion questionFindTheX = null;


    private CompetitionQuestionProvider(){

    }

    public static CompetitionQuestionProvider getInstance(){
        if(questionProvider == null){
            questionProvider = new CompetitionQuestionProvider();
        }
        return questionProvider;
    }

    public void requestQuestion(final OnCompetitionQuestionProviderListener listener) {

        try {
            String gigyaId = UserSessionManager.getInstance().getGigyaUser().getId();
            HashMap<String, Object> mapResult = DataAccess.getInstance().getCompetitionQuestion(gigyaId);

            // The keys here are "isSuccess" and "isAnswered", not the "success" key the other
            // providers read. A missing key throws on unboxing and lands in the catch.
            boolean isSuccess = (Boolean)mapResult.get("isSuccess");

            if (isSuccess) {
                boolean isAnswered = (Boolean)mapResult.get("isAnswered");

                // An already answered question is reported without reading "question", and the
                // stored question is left unchanged.
                if (isAnswered) {
                    listener.onQuestionAnsweredPreviously();
                } else {
                    CompetitionQuestion question = (CompetitionQuestion)mapResult.get("question");

                    // A success with a null question goes to onQuestionEmpty, not to a failure
                    // callback.
                    if (question == null) {
                        listener.onQuestionEmpty();
                    } else {
                        questionFindTheX = question;
                        listener.onQuestionReceived(true, question);
                    }
                }
            } else {
                listener.onQuestionReceived(false, null);
            }

        } catch (Exception e) {
            if (listener != null) {
                listener.onQuestionReceived(false, null);
            }
        }
    }

    public CompetitionQuestion getFetchedQuestion() {
        return questionFindTheX;
    }

    public void removeFetchedQuestion() {
        questionFindTheX = null;
    }

    public void submitAnswer(String questionId, String answerId, final OnCompetitionQuestionProviderListener listener) {
        try {
            String gigyaId = UserSessionManager.getInstance().getGigyaUser().getId();
            HashMap<String, Object> mapResult = DataAccess.getInstance().submitCompetitionAnswer(gigyaId, questionId, answerId);

            boolean isSuccess = (Boolean)mapResult.get("isSuccess");

            if (isSuccess) {
                boolean isAnsweredPreviously = (Boolean)mapResult.get("isAnsweredPreviously");

                // The score is applied only when this answer is new. A repeat answer leaves the
                // session score unchanged. Whether it is correct is read from the fetched question.
                if (!isAnsweredPreviously) {
                    // The session score is replaced before the listener fires, so a listener
                    // reading UserSessionManager sees the new score.
                    CompetitionScore score = (CompetitionScore)mapResult.get("score");
                    UserSessionManager.getInstance().updateCompetitionUserScore(gigyaId, score);
                    boolean isCorrect = false;
                    // True only if the answer whose id equals answerId is flagged correct. With
                    // answers A (correct) and B and answerId B the result is false; an id matching
                    // no answer also gives false.
                    for (CompetitionAnswer answer : questionFindTheX.getArrayAnswers())
                        isCorrect = isCorrect || (answer.isCorrect() && answerId.equals(answer.getId()));
                    listener.onQuestionAnswerResult(true, isCorrect);
                } else {
                    listener.onQuestionAnsweredPreviously();
                }
            } else {
                listener.onQuestionAnswerResult(false, false);
            }

        } catch (Exception e) {
            if (listener != null) {
                listener.onQuestionAnswerResult(false, false);
            }
        }
    }
}

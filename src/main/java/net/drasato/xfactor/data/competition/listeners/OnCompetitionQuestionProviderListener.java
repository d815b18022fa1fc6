/*
 * Callbacks that deliver a competition question and the outcome of answering it; two callbacks
 * carry no data and signal states other than a received question.
 */
package net.drasato.xfactor.data.competition.listeners;

import net.drasato.xfactor.data.competition.objects.CompetitionQuestion;

public interface OnCompetitionQuestionProviderListener
{
   public void onQuestionReceived (boolean success, CompetitionQuestion question);

   public void onQuestionAnsweredPreviously ();

   public void onQuestionEmpty ();

   public void onQuestionAnswerResult (boolean success, boolean isCorrect);
}

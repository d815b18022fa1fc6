/*
 * Callbacks that deliver results about competition users and their scores; each method reports a
 * success flag with its payload, and three of the four also carry the gigyaId the result belongs
 * to.
 */
package net.drasato.xfactor.data.competition.listeners;

import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;

public interface OnCompetitionProviderListener
{
   public void onCurrentAppUserReceived (boolean success, boolean isRegistered, CompetitionUser user);

   public void onUserReceived (boolean success, String gigyaId, CompetitionUser user);

   public void onUserScoreReceived (boolean success, String gigyaId, CompetitionScore score);

   public void onUserScoreUpdated (boolean success, String gigyaId, CompetitionScore score);
}

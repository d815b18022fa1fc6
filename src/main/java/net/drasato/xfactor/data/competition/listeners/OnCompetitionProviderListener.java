package net.drasato.xfactor.data.competition.listeners;

import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;

public interface OnCompetitionProviderListener
{
   public void onCurrentAppUserReceived (boolean success, boolean isAppUser, CompetitionUser user);

   public void onUserReceived (boolean success, String status, CompetitionUser user);

   public void onUserScoreReceived (boolean success, String status, CompetitionScore score);

   public void onUserScoreUpdated (boolean success, String status, CompetitionScore score);
}

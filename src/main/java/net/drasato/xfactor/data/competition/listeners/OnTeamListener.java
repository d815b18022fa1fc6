/*
 * Callbacks for team results: the full team list, a single team or a join outcome keyed by
 * teamSlug, and a leaderboard split into two user lists plus an int position.
 */
package net.drasato.xfactor.data.competition.listeners;

import java.util.ArrayList;

import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;

public interface OnTeamListener
{
   public void onTeamsReceived (boolean success, ArrayList<CompetitionTeam> teams);

   public void onTeamReceived (boolean success, String teamSlug, CompetitionTeam team);

   public void onTeamJoinResponse (boolean success, String teamSlug, CompetitionUser user);

   public void onTeamLeaderboardReceived (boolean success, ArrayList<CompetitionUser> topUsers, ArrayList<CompetitionUser> users, int userPosition);
}

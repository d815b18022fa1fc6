/*
 * Fetches competition teams, joins the user to a team and loads team leaderboards through
 * DataAccess. Each method blocks on its DataAccess call, reads the result map by key, then calls
 * the listener on the calling thread. Exceptions are swallowed, and the listener still gets the
 * values set before the failure. The team list is cached in this singleton, and a fetched team or
 * joined user is written into UserSessionManager.
 */
package net.drasato.xfactor.data.competition;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.data.DataAccess;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.listeners.OnTeamListener;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;

public class TeamProvider {

    private static TeamProvider teamProvider = null;

    public static TeamProvider getInstance(){

        if(teamProvider == null){
            teamProvider = new TeamProvider();


        }
        return teamProvider;
    }

    private TeamProvider(){

    }

    /**
     * Passed to the leaderboard request as the sizes asked for the top ranks and the user's ranks.
     */
    final int COUNT_RANKS = 20;
    final int COUNT_USER_RANKS = 10;

    /**
     * Cached team list shared by requestTeams, isTeamsLoaded and getLoadedTeams; it is null until
     * the first successful fetch.
     */
    ArrayList<CompetitionTeam> arrayTeams;

    public void requestTeam(final String teamSlug, final OnTeamListener listener) {

        boolean success = false;
        CompetitionTeam team = null;

        try {

            HashMap<String, Object> mapResult = DataAccess.getInstance().getCompetitionTeam(teamSlug);
            success = (boolean) mapResult.get("success");
            if (success) {
                team = (CompetitionTeam) mapResult.get("team");
                UserSessionManager.getInstance().updateCompetitionUserTeam(team);
            }

        } catch(Exception e){

        }


        if(listener != null) {
            listener.onTeamReceived(success, teamSlug, team);
        }
    }

    public void requestTeams(final boolean update, final OnTeamListener listener) {

        boolean success = false;

        // update discards the cache so the list is fetched again; if that fetch fails, the list
        // stays null.
        if(update){
            arrayTeams = null;
        }

        // An empty cached list counts as not loaded and is fetched again, even when update is
        // false.
        if(arrayTeams == null || arrayTeams.isEmpty()){

            try {

                HashMap<String, Object> mapResult = DataAccess.getInstance().getCompetitionTeams();
                success = (boolean) mapResult.get("success");
                if (success) {
                    arrayTeams = (ArrayList<CompetitionTeam>) mapResult.get("array");
                }

            } catch(Exception e){

            }
        }

        // When the cache was used, no request was made and the cached list goes straight to the
        // listener.
        if(listener != null) {
            listener.onTeamsReceived(success, arrayTeams);
        }
    }

    public boolean isTeamsLoaded(){
        return arrayTeams != null && !arrayTeams.isEmpty();
    }

    public ArrayList<CompetitionTeam> getLoadedTeams(){
        return arrayTeams;
    }

    /**
     * On success the returned user replaces the session's competition user, as
     * requestCurrentAppUser does.
     */
    public void requestJoinTeam(final String name, final String gigyaId, final String avatarId, final String country, final String teamSlug, final OnTeamListener listener) {

        boolean success = false;
        CompetitionUser user = null;

        try {

            HashMap<String, Object> mapResult = DataAccess.getInstance().joimCompetitionTeam(
                    name,
                    gigyaId,
                    avatarId,
                    country,
                    teamSlug
            );

            success = (boolean) mapResult.get("success");
            if (success) {
                user = (CompetitionUser) mapResult.get("user");
                UserSessionManager.getInstance().setCompetitionUser(user);
            }

        } catch(Exception e){

        }

        if(listener != null) {
            listener.onTeamJoinResponse(success, teamSlug, user);
        }
    }

    public void requestTeamLeaderboard(String teamSlug, String gigyaId, OnTeamListener listener) {

        boolean success = false;
        ArrayList<CompetitionUser> arrayTopRanks = null;
        ArrayList<CompetitionUser> arrayUserRanks = null;
        // The listener receives -1 when the request fails or throws before the position is read.
        int userPosition = -1;

        try {

            HashMap<String, Object> mapResult = DataAccess.getInstance().getCompetitionTeamLeaderboard(teamSlug, gigyaId, COUNT_RANKS, COUNT_USER_RANKS);

            success = (boolean) mapResult.get("success");
            if (success) {
                arrayTopRanks = (ArrayList<CompetitionUser>) mapResult.get("arrayTopRanks");
                arrayUserRanks = (ArrayList<CompetitionUser>) mapResult.get("arrayUserRanks");
                // The lists are passed through as returned; nothing here checks their sizes
                // against the requested counts.
                userPosition = (int) mapResult.get("position");
            }

        } catch(Exception e){

        }

        if(listener != null) {
            listener.onTeamLeaderboardReceived(success, arrayTopRanks, arrayUserRanks, userPosition);
        }
    }
}

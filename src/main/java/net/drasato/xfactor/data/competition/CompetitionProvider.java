/*
 * Fetches and updates competition users and scores through DataAccess and mirrors the results into
 * UserSessionManager. Each method blocks on its DataAccess call, reads typed values from the
 * result map by key, then calls the listener on the calling thread. Any exception is swallowed,
 * and the listener is still called with the values set before it. Those values remain success
 * false and a null result when the call itself or the "success" lookup fails.
 */
package net.drasato.xfactor.data.competition;

import java.util.HashMap;

import net.drasato.xfactor.data.DataAccess;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.listeners.OnCompetitionProviderListener;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;

public class CompetitionProvider {

    private static CompetitionProvider competitionProvider = new CompetitionProvider();

    public static CompetitionProvider getInstance(){
        return competitionProvider;
    }

    private CompetitionProvider(){

    }

    public void requestCurrentAppUser(final String gigyaId, final OnCompetitionProviderListener listener){

        boolean success = false;
        CompetitionUser user = null;
        boolean isRegistered = false;

        try {

            HashMap<String, Object> mapResult;

            // Cleared before the request, so the flag ends up true only when this lookup succeeds
            // and reports the user as unregistered.
            UserSessionManager.getInstance().setCompetitionUserHasNoPreviousRecord(false);

            mapResult = DataAccess.getInstance().getCompetitionUser(gigyaId);

            success = (boolean)mapResult.get("success");

            if(success){

                isRegistered = (boolean)mapResult.get("isRegistered");

                // An unregistered user is a successful result with a null user, which lets callers
                // tell it apart from a failed request.
                if(isRegistered) {
                    user = (CompetitionUser) mapResult.get("user");
                    UserSessionManager.getInstance().setCompetitionUser(user);

                }else{
                    UserSessionManager.getInstance().setCompetitionUserHasNoPreviousRecord(true);
                }
            }

        } catch(Exception e){

        }

        if(listener != null){
            listener.onCurrentAppUserReceived(success, isRegistered, user);
        }
    }

    public void requestUserScore(final String gigyaId, final boolean isAppUser, final OnCompetitionProviderListener listener) {

        boolean success = false;
        CompetitionScore score = null;

        try {

            HashMap<String, Object> mapResult = DataAccess.getInstance().getCompetitionUserScore(gigyaId);
            success = (boolean) mapResult.get("success");
            if (success) {
                score = (CompetitionScore) mapResult.get("score");
                // Only the app user's score is stored in session; scores fetched for other users
                // are just passed to the listener.
                if(isAppUser){
                    UserSessionManager.getInstance().updateCompetitionUserScore(gigyaId, score);
                }
            }

        } catch(Exception e){

        }

        if(listener != null) {
            listener.onUserScoreReceived(success, gigyaId, score);
        }
    }

    /**
     * Sends the counts to DataAccess, and on success the returned score replaces the session
     * score. CompetitionPointsManager relies on the listener being called before this method
     * returns.
     */
    public void updateUserScore(final String gigyaId,
                                final long sharing,
                                final long commenting,
                                final long chatting,
                                final long others,
                                final OnCompetitionProviderListener listener){

        boolean success = false;
        CompetitionScore score = null;

        try {

            HashMap<String, Object> mapResult = DataAccess.getInstance().updateCompetitionUserScore(
                    gigyaId,
                    sharing,
                    commenting,
                    chatting,
                    others
            );
            success = (boolean) mapResult.get("success");
            if (success) {
                score = (CompetitionScore) mapResult.get("score");
                UserSessionManager.getInstance().updateCompetitionUserScore(gigyaId, score);
            }

        } catch(Exception e){

        }

        if(listener != null) {
            listener.onUserScoreUpdated(success, gigyaId, score);
        }
    }
}

package net.drasato.xfactor.listeners;

import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;

/**
 * Gigya and competition sessions are reported separately. The competition side also reports user
 * updates, and the case where a logged-in user has no record yet.
 */
public interface OnUserSessionManagerListener {
    /**
     * The listener to notify the UI when user state (logged-in/logged-out) is changed.
     * @param loggedIn     Boolean flag to indicate if the user is logged-in or logged-out.
     */
    void onCompetitionUserStateChanged(boolean loggedIn);

    /**
     * The listener to notify the UI when user state is changed.
     * @param loggedIn     Boolean flag to indicate if the user is logged-in or logged-out.
     * @param userInfo     The user information.
     */
    void onGigyaUserStateChanged(boolean loggedIn, GigyaUser userInfo);

    /**
     * The listener to notify the UI when the competition user is updated.
     * @param loggedIn       true is the user is logged-in and false otherwise
     * @param data           the user's item
     */
    void onCompetitionUserUpdated(boolean loggedIn, CompetitionUser data);

    /**
     * indicates that the logged-in user has no previous record on the Competition API
     */
    void onCompetitionUserHasNoPreviousRecord();
}

/*
 * Callbacks from a team info view: open members, reload or sort teams, pick a team by index.
 */
package net.drasato.xfactor.listeners;

public interface OnCompetitionTeamInfoListener {
    void onMembersSelected();
    void onReloadTeamsSelected();
    void onTeamsSortingSelected();

    void onTeamInfoSelected(int index);
}

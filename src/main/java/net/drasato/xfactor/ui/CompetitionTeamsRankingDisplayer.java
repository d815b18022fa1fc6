/*
 * Shows the competition's team ranking as a ListView with a fixed header, plus a message line and
 * a progress bar. It moves between three states: loading, list shown, and load failed. In the
 * failed state, tapping the message can ask the listener to reload. showRankingTeams sorts the
 * teams by ascending zero-based rank and keeps the list. The inner adapter reads that list and
 * builds CompetitionTeamInfoRow views from it. Row taps and reload taps are reported to an
 * OnCompetitionTeamInfoListener set by the caller.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.listeners.OnCompetitionTeamInfoListener;

public class CompetitionTeamsRankingDisplayer extends LinearLayout {

    /**
     * arrayTeams is the caller's list, held by reference and read by the adapter on each getView.
     * listener may be null, and every callback checks for that.
     */
    TextView tvMessage;
    ProgressBar pbLoading;
    ListView lv;
    View listHeader;
    TeamsRankingAdapter adapter;
    ArrayList<CompetitionTeam> arrayTeams;
    OnCompetitionTeamInfoListener listener;

    public CompetitionTeamsRankingDisplayer(Context context) {
        super(context);
        initialize();
    }

    public CompetitionTeamsRankingDisplayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CompetitionTeamsRankingDisplayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    void initialize() {

        try {
            this.inflate(this.getContext(), R.layout.layout_teams_rankings, this);
            pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
            lv = (ListView) findViewById(R.id.lv);
            tvMessage = (TextView) findViewById(R.id.tvMessage);
            // The header is inflated with no parent, so it stays detached until setupList adds it
            // to the list.
            listHeader = inflate(this.getContext(), R.layout.layout_teams_rankings_header, null);            
        } catch (Exception ex) {
        }

    }

    /**
     * Removing the click listener means taps on the message do nothing while loading, even if a
     * reload handler was set before.
     */
    public void showRankingLoading(boolean isClearListContent) {

        try {
            
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(R.string.competition_loading_teams);
            tvMessage.setOnClickListener(null);
            
            // Removing the header and adapter makes getHeaderViewsCount return 0, so the next
            // setupList builds a new header and adapter.
            if(isClearListContent) {
                lv.removeHeaderView(listHeader);
                lv.setAdapter(null);
            }
            
            updateProgressLoadingVisibility(true);
            
        } catch (Exception ex) {
        }
        
    }
    
    /**
     * Unlike the other state methods, this one has no try block, so an exception while sorting
     * reaches the caller.
     */
    public void showRankingTeams(ArrayList<CompetitionTeam> arrayTeams) {

        updateProgressLoadingVisibility(false);
        tvMessage.setVisibility(View.GONE);

        // The caller's list is sorted in place, so the caller sees the new order.
        Collections.sort(arrayTeams, new TeamRanksComparator());

        this.arrayTeams = arrayTeams;
        setupList();

    }

    public void showRankingLoadingFailed(boolean withReload) {

        updateProgressLoadingVisibility(false);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(R.string.competition_loading_teams_failed);

        // Only with withReload does a tap on the failure message trigger onReloadTeamsSelected
        // through viewClickListener.
        if (withReload) {
            tvMessage.setOnClickListener(viewClickListener);
        } else {
            tvMessage.setOnClickListener(null);
        }

    }

    void setupList() {

        try {

            // A header count of 0 means this is the first display or the list was just cleared.
            // Otherwise the adapter already exists and only needs to refresh from arrayTeams.
            if (lv.getHeaderViewsCount() == 0) {

                // The header is added before setAdapter, as older ListView versions require.
                // Passing false for isSelectable means header taps fire no item click.
                lv.addHeaderView(listHeader, null, false);

                adapter = new TeamsRankingAdapter();
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        try {
                            // Example: tapping the first team row gives list position 1, which is
                            // reported as index 0 of the sorted arrayTeams.
                            if (listener != null) {
                                // position is shifted by the list header
                                listener.onTeamInfoSelected(position - 1);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });

            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
        }

    }

    void updateProgressLoadingVisibility(boolean isLoading) {
        pbLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public void setOnCompetitionTeamInfoListener(OnCompetitionTeamInfoListener listener) {
        this.listener = listener;
    }

    private class TeamsRankingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows only its header.
            return (arrayTeams == null) ? 0 : arrayTeams.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View converter, ViewGroup parent) {

            // A recycled row is reused as it is. displayInfo and setRowBackgroundColor then
            // overwrite everything it shows.
            View itemView = null;
            
            if (converter == null) {
                itemView = new CompetitionTeamInfoRow(getContext());
            } else {
                itemView = converter;
            }

            try {
                
                CompetitionTeam team = arrayTeams.get(position);
                ((CompetitionTeamInfoRow) itemView).displayInfo(team);

                // set background
                int resColor = R.color.transparent;
                // The positions here do not count the header, so the first team (position 0) gets
                // the darker background and rows alternate from there.
                if (position % 2 == 0) {
                    resColor = R.color.bg_dark_opaque_3;
                }
                ((CompetitionTeamInfoRow) itemView).setRowBackgroundColor(resColor);

            } catch (Exception ex) {
            }

            return itemView;
        }

    }

    /**
     * Sorts by ascending zero-based rank. It compares with greater and less than, not subtraction,
     * so large long ranks cannot overflow an int result. If either team has no score, the
     * exception is caught and the pair is treated as equal.
     */
    class TeamRanksComparator implements Comparator<CompetitionTeam> {
        public int compare(CompetitionTeam teamLeft, CompetitionTeam teamRight) {
            
            int resComparator = 0;
            
            try {
                
                CompetitionScore scoreInfoLeft = teamLeft.getScore();
                CompetitionScore scoreInfoRight = teamRight.getScore();

                long rankLeft = scoreInfoLeft.getRank(); // rank start with zero
                long rankRight = scoreInfoRight.getRank(); // rank start with zero

                // Example: rankLeft 2 and rankRight 0 return 1, so the left team moves after the
                // right one.
                if (rankRight > rankLeft) {
                    resComparator = -1;
                } else if (rankRight < rankLeft) {
                    resComparator = 1;
                }   
            } catch (Exception ex) {
            }
            
            return resComparator;
        }
    }

    /**
     * This field is set up during construction and attached to the message only by
     * showRankingLoadingFailed(true).
     */
    private OnClickListener viewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onReloadTeamsSelected();
            }
        }
    };

}

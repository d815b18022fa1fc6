/*
 * Shows one competition team's header: name, member count, rank and team-specific colours and
 * artwork, with two tappable areas for sorting and members. Each constructor inflates the layout
 * and caches its views. Callers then call displayTeamInfo to set the name, count and graphics, and
 * updateTeamRank whenever the rank changes. The colour and drawable ids come from
 * CompetitionTeamInfoResources, looked up by the team slug. Click handling is forwarded to an
 * OnCompetitionTeamInfoListener.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.listeners.OnCompetitionTeamInfoListener;

public class CompetitionTeamHeader extends LinearLayout {

    /**
     * These views are cached from the inflated layout and stay null in the layout editor, where
     * only the layout itself is drawn.
     */
    LinearLayout llHeader;
    LinearLayout llMembers;
    LinearLayout llSorting;
    TextView tvSorting;
    TextView tvMembers;
    TextView tvTeam;
    ImageView ivTeam;

    public CompetitionTeamHeader(Context context) {
        super(context);
        initialize();
    }

    public CompetitionTeamHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CompetitionTeamHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    void initialize() {
        try {
            // Static View.inflate with this as root attaches the layout's children directly to
            // this LinearLayout, so no extra wrapper view is added.
            this.inflate(this.getContext(), R.layout.layout_competition_team_header, this);
            
            if(!isInEditMode()) {
                llHeader = (LinearLayout) findViewById(R.id.llHeader);
                llMembers = (LinearLayout) findViewById(R.id.llMembers);
                llSorting = (LinearLayout) findViewById(R.id.llSorting);
                tvSorting = (TextView) findViewById(R.id.tvSorting);
                tvMembers = (TextView) findViewById(R.id.tvMembers);
                tvTeam = (TextView) findViewById(R.id.tvTeam);
                ivTeam = (ImageView) findViewById(R.id.ivTeam);
            }
            
        } catch (Exception ex) {
        }
    }

    public void setOnCompetitionTeamInfoListener(final OnCompetitionTeamInfoListener listener) {
        // A null listener changes nothing, so click handlers attached by an earlier call stay in
        // place.
        if (listener != null) {
            llSorting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTeamsSortingSelected();
                }
            });
            llMembers.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMembersSelected();
                }
            });
        }
    }

    public void displayTeamInfo(CompetitionTeam referenceTeam) {
        
        try {
            String teamName = referenceTeam.getTitle();
            String teamSlug = referenceTeam.getSlug();
            int members = referenceTeam.getMembersCount();

            String strMembers = Configuration.getNumberFormated(members);

            // The four keys read below must match those put by
            // CompetitionTeamInfoResources.getResources. An unknown slug still yields a full map
            // of default ids, so unboxing does not fail.
            HashMap<String, Integer> mapResources = CompetitionTeamInfoResources.getResources(teamSlug);
            int resBg = mapResources.get("resBg");
            int resItemBg = mapResources.get("resItemBg");
            int resPhotoBg = mapResources.get("resPhotoBg");
            int resThumbRounded = mapResources.get("resThumbRounded");

            // resBg is a color resource id and must be resolved to a colour value first; the other
            // three ids are drawables set directly. An exception on any step stops the views after
            // it from updating.
            llHeader.setBackgroundColor(getResources().getColor(resBg));
            llMembers.setBackgroundResource(resItemBg);
            llSorting.setBackgroundResource(resItemBg);
            ivTeam.setBackgroundResource(resPhotoBg);
            ivTeam.setImageResource(resThumbRounded);
            tvTeam.setText((teamName == null) ? "" : teamName);
            tvMembers.setText(strMembers);
            
        } catch (Exception ex) {
        }
        
    }

    /**
     * The rank is shown exactly as passed; CompetitionTeamInfo already adds one to the zero-based
     * rank, or passes 0 when there is no score.
     */
    public void updateTeamRank(long rank) {
        try {
            tvSorting.setText(Configuration.getNumberFormated(rank));
        } catch (Exception ex) {
        }
    }

}

/*
 * Renders one row of the teams ranking list: thumbnail and frame, name, member count, one-based
 * rank, a circular breakdown of four point categories, and the total. displayInfo is the single
 * entry point. It reads everything from a CompetitionTeam and calls the private display helpers in
 * order: graphics, basic info, score, then rank. Each helper catches its own exceptions, so one
 * failing view does not stop the rest. The ranking adapter reuses rows and sets the row background
 * separately through setRowBackgroundColor.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.competition.objects.CompetitionPoints;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;

public class CompetitionTeamInfoRow extends LinearLayout {

    /**
     * These views are cached once in initialize. They are null when the row is built in the layout
     * editor.
     */
    LinearLayout llMembers;
    TextView tvMembers;
    TextView tvTeam;
    ImageView ivTeam;
    TextView tvRank;
    CompetitionCircularScore circularScore;
    TextView tvPointsOther;
    TextView tvPointsChatting;
    TextView tvPointsCommenting;
    TextView tvPointsSharing;
    TextView tvTotal;

    public CompetitionTeamInfoRow(Context context) {
        super(context);
        initialize();
    }

    public CompetitionTeamInfoRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CompetitionTeamInfoRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * View.inflate with this as root adds the row layout's children straight into this
     * LinearLayout.
     */
    void initialize() {
        try {
            this.inflate(this.getContext(), R.layout.row_team_info, this);
            
            if(!isInEditMode()) {
                llMembers = (LinearLayout) findViewById(R.id.llMembers);
                tvMembers = (TextView) findViewById(R.id.tvMembers);
                tvTeam = (TextView) findViewById(R.id.tvTeam);
                ivTeam = (ImageView) findViewById(R.id.ivTeam);
                tvRank = (TextView) findViewById(R.id.tvRank);
                circularScore = (CompetitionCircularScore) findViewById(R.id.circularScore);
                tvPointsOther = (TextView) findViewById(R.id.tvPointsOther);
                tvPointsChatting = (TextView) findViewById(R.id.tvPointsChatting);
                tvPointsCommenting = (TextView) findViewById(R.id.tvPointsCommenting);
                tvPointsSharing = (TextView) findViewById(R.id.tvPointsSharing);
                tvTotal = (TextView) findViewById(R.id.tvTotal);
            }
            
        } catch (Exception ex) {
        }
    }

    /**
     * Graphics and basic info are set before the score. A score or points not yet set (null) show
     * as zeros, and a missing score as rank 0, so a reused row keeps nothing from its previous bind.
     */
    public void displayInfo(CompetitionTeam referenceTeam) {
        
        try {
            
            // A null referenceTeam throws before any helper runs, so a recycled row would keep its
            // previous contents.
            String teamName = referenceTeam.getTitle();
            int members = referenceTeam.getMembersCount();
            String slug = referenceTeam.getSlug();

            // set team graphical resources
            displayTeamGraphicalResources(slug);

            // set basic info
            displayBasicInfo(teamName, members);

            // set score related info
            CompetitionScore score = referenceTeam.getScore();
            // The cast picks the JSONObject constructor overload. That object stands in for
            // missing points, so the getters below never run on null.
            CompetitionPoints points = (score == null || score.getPoints() == null) ? new CompetitionPoints((JSONObject) null) : score.getPoints();
            // Example: a score with total 120 and rank 0 shows total 120 and rank 1. A null score
            // gives total 0 and rank 0.
            long total = (score == null) ? 0 : score.getTotal();
            long commenting = points.getCommenting();
            long sharing = points.getSharing();
            long chatting = points.getChatting();
            long others = points.getOthers();

            /** rank passed is zero based*/
            long rank = (score == null) ? 0 : score.getRank() + 1;
            
            // set score info
            displayScore(total, commenting, sharing, chatting, others);

            // set rank
            displayRank(rank);
            
        } catch (Exception ex) {
        }
        
    }

    /**
     * The parameter is a color resource id, not a colour value; it is resolved through
     * getResources before it is applied.
     */
    public void setRowBackgroundColor(int resColor) {
        try {
            this.setBackgroundColor(getResources().getColor(resColor));
        } catch (Exception ex) {
        }
    }

    /**
     * A null team name is shown as an empty string instead of the literal text "null".
     */
    private void displayBasicInfo(String teamName, int members) {
        
        try {
            String strMembers = Configuration.getNumberFormated(members);
            tvTeam.setText((teamName == null) ? "" : teamName);
            tvMembers.setText(strMembers);
        } catch (Exception ex) {
        }
    }

    /**
     * Only the photo frame and thumbnail are used here. The header colour and item background in
     * the map are not used by a row.
     */
    private void displayTeamGraphicalResources(String teamSlug) {
        
        try {
            HashMap<String, Integer> mapResources = CompetitionTeamInfoResources.getResources(teamSlug);
            int resPhotoBg = mapResources.get("resPhotoBg");
            int resThumbRounded = mapResources.get("resThumbRounded");

            ivTeam.setBackgroundResource(resPhotoBg);
            ivTeam.setImageResource(resThumbRounded);
        } catch (Exception ex) {
        }
    }
    
    private void displayScore(long total, long commenting, long sharing, long chatting, long others) {
        try {
            
            // The small stroke width is passed as a dimension resource id for the circle to
            // resolve. The points go in the same commenting, sharing, chatting, others order as
            // the text views below.
            circularScore.drawScore(commenting, sharing, chatting, others, R.dimen.score_circular_stroke_width_small);
        
            String strCommenting = Configuration.getNumberFormated(commenting);
            String strSharing = Configuration.getNumberFormated(sharing);
            String strChatting = Configuration.getNumberFormated(chatting);
            String strOther = Configuration.getNumberFormated(others);
            String strTotal = Configuration.getNumberFormated(total);
            
            tvPointsOther.setText(strOther);
            tvPointsSharing.setText(strSharing);
            tvPointsCommenting.setText(strCommenting);
            tvPointsChatting.setText(strChatting);
            tvTotal.setText(strTotal);

        } catch (Exception ex) {
        }
    }

    private void displayRank(long rank) {
        
        try {
            String strRank = Configuration.getNumberFormated(rank);
            // A null result from the formatter is shown as "0".
            tvRank.setText((strRank == null)? "0" : strRank);
        } catch (Exception ex) {
        }
    }

}

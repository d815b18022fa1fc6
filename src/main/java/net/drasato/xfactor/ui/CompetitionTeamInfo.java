/*
 * Combines a CompetitionTeamHeader and a CompetitionScoreDetails into one team panel and passes
 * calls through to them. displayTeamInfo and the listener setter go to the header.
 * displayTeamScore splits a score between the two: points go to the details and the one-based rank
 * goes to the header. The circular animation calls go straight to the score details.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.competition.objects.CompetitionPoints;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.listeners.OnCompetitionTeamInfoListener;

public class CompetitionTeamInfo extends LinearLayout {

    CompetitionTeamHeader teamHeader;
    CompetitionScoreDetails scoreDetails;

    public CompetitionTeamInfo(Context context) {
        super(context);
        initialize();
    }

    public CompetitionTeamInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CompetitionTeamInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Outside the layout editor, both child views are found by id in the inflated layout and cast
     * to their custom types.
     */
    void initialize() {
        try {
            this.inflate(this.getContext(), R.layout.layout_team_info, this);
            
            if(!isInEditMode()) {
                teamHeader = (CompetitionTeamHeader) findViewById(R.id.teamHeader);
                scoreDetails = (CompetitionScoreDetails) findViewById(R.id.scoreDetails);
            }
        } catch (Exception ex) {
        }
    }

    public void setOnCompetitionTeamInfoListener(final OnCompetitionTeamInfoListener listener) {
        try {
            teamHeader.setOnCompetitionTeamInfoListener(listener);      
        } catch (Exception ex) {
        }
    }

    public void displayTeamInfo(CompetitionTeam referenceTeam) {
        
        try {
            teamHeader.displayTeamInfo(referenceTeam);    
        } catch (Exception ex) {
        }
        
    }
    
    /**
     * A null score resets the panel to rank 0 with all four point values at 0. A score whose
     * points are null shows its real rank with zero points. Example: getRank() of 2 is shown as
     * rank 3.
     */
    public void displayTeamScore(CompetitionScore score) {

        try {
            
            if(score != null) {
                
                /** rank passed start with zero */
                long rank = score.getRank() + 1;
                long sharing = 0;
                long commenting = 0;
                long chatting = 0;
                long other = 0;
                
                CompetitionPoints points = score.getPoints();
                if(points != null) {
                    sharing = points.getSharing();
                    commenting = points.getCommenting();
                    chatting = points.getChatting();
                    other = points.getOthers();
                }
                
                // displayScore takes commenting first and sharing second, which is not the order
                // the values are read above.
                scoreDetails.displayScore(commenting, sharing, chatting, other);
                teamHeader.updateTeamRank(rank);
    
            } else {
                teamHeader.updateTeamRank(0);
                scoreDetails.displayScore(0, 0, 0, 0);
            }
 
            
        } catch (Exception ex) {
        }

    }
    
    /**
     * These calls have no try block, so a failure in the score details reaches the caller.
     */
    public void startCircularAnimation() {
        scoreDetails.startCircularAnimation();
    }
    
    public void stopCircularAnimation() {
        scoreDetails.stopCircularAnimation();
    }

}

/*
 * Renders one user row of a team leaderboard: name, avatar, country flag, formatted total points
 * and one-based rank. It can also show a position title section above the row. displayRowDetails
 * fills the data, then sets the colours, then the title visibility. The current app user's row
 * gets white text on purple. Other rows get their normal colours back explicitly, so recycled rows
 * never keep the highlight.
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

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;

public class CompetitionTeamLeaderboardRow extends LinearLayout {

    LinearLayout llTitle;
    LinearLayout llUser;
    TextView tvName;
    TextView tvRank;
    TextView tvPoints;
    TextView tvTitle;
    ImageView ivFlag;
    ImageView ivUser;

    public CompetitionTeamLeaderboardRow(Context context) {
        super(context);
        initialize();
    }

    public CompetitionTeamLeaderboardRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CompetitionTeamLeaderboardRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Unlike the other views in this package, lookups here run even in the layout editor.
     */
    void initialize() {
        try {
            this.inflate(this.getContext(), R.layout.row_leaderboard_user, this);
            llUser = (LinearLayout) findViewById(R.id.llUser);
            llTitle = (LinearLayout) findViewById(R.id.llTitle);
            tvName = (TextView) findViewById(R.id.tvName);
            tvPoints = (TextView) findViewById(R.id.tvPoints);
            tvRank = (TextView) findViewById(R.id.tvRank);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            ivFlag = (ImageView) findViewById(R.id.ivFlag);
            ivUser = (ImageView) findViewById(R.id.ivUser);
        } catch (Exception ex) {
        }
    }

    /**
     * Each step catches its own exceptions, so colours and title visibility are still applied when
     * filling the user details fails.
     */
    public void displayRowDetails(CompetitionUser userDetails, boolean isAppUser, boolean isShowPositionTitle) {

        try {
            displayUserDetails(userDetails);
            setRowColors(isAppUser);
            updateTitleVisibility(isShowPositionTitle);        
        } catch (Exception ex) {
        }
        
    }

    private void displayUserDetails(CompetitionUser userDetails) {
        
        try {
            String name = userDetails.getName();
            String avatar = userDetails.getAvatar();
            String strPoints = "";
            String strRank = "";
            
            // Without a score, points and rank stay empty strings, so a reused row shows blanks
            // instead of old values. With a score, a zero-based rank of 4 is shown as 5.
            if (userDetails.getScore() != null) { // score
                long total = userDetails.getScore().getTotal();
                strPoints = Configuration.getNumberFormated(total);
                /** rank passed starting from zero */
                long rank = userDetails.getScore().getRank() + 1;
                strRank = Configuration.getNumberFormated(rank);
            }
    
            String country = userDetails.getCountry();
            // The flag drawable id comes from CountryFlagResources for the user's country value as
            // given.
            int flagId = CountryFlagResources.getCountryFlagResourceId(country);
    
            tvName.setText((name == null) ? "" : name);
            tvPoints.setText(strPoints);
            tvRank.setText(strRank);

            // load user photo
            PhotoProvider.getInstance().displayPhotoUser(avatar, ivUser);

            // The avatar is handed to the PhotoProvider singleton, which loads it into ivUser. The
            // flag is set right after that.
            ivFlag.setImageResource(flagId);
        } catch (Exception ex) {
        }
    }

    /**
     * Both branches set every colour, so whatever state a reused row is in, it ends up fully
     * defined by isAppUser.
     */
    private void setRowColors(boolean isAppUser) {
        try {
            if (isAppUser) {
                tvPoints.setTextColor(getResources().getColor(R.color.white));
                tvName.setTextColor(getResources().getColor(R.color.white));
                tvRank.setTextColor(getResources().getColor(R.color.white));
                llUser.setBackgroundColor(getResources().getColor(R.color.xfactor_purple));
            } else {
                tvPoints.setTextColor(getResources().getColor(R.color.tv_grey_dark));
                tvName.setTextColor(getResources().getColor(R.color.tv_grey_light));
                tvRank.setTextColor(getResources().getColor(R.color.tv_purple));
                llUser.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * GONE also removes the title's space from the layout, not just its content.
     */
    private void updateTitleVisibility(boolean isTitleVisible) {
        try {
            llTitle.setVisibility(isTitleVisible ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
        }
    }

}

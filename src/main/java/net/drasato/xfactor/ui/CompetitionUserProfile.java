/*
 * Shows one competition user's profile: name, photo, country flag, total, rank, four point
 * categories drawn in a circular score, and an optional team header. Each constructor inflates the
 * layout and looks up the child views once, and the display methods later write into those fields.
 * displayUserProfile is the public entry point: it fills the details, then the score, and then
 * either shows and fills the team header or hides it. The listener given to
 * setOnCompetitionTeamInfoListener goes straight to the team header. startCircularAnimation spins
 * the circular score until stopCircularAnimation is called.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.competition.objects.CompetitionPoints;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.listeners.OnCompetitionTeamInfoListener;

/**
 * View to display a user profile
 */
public class CompetitionUserProfile extends LinearLayout {
  /**
   * Receives the four point categories in displayUserScore and is the view that
   * startCircularAnimation rotates.
   */
  CompetitionCircularScore circularScore;
  /**
   * Shown with the user's team or hidden, depending on the flag passed to displayUserProfile; it
   * also receives the team info listener.
   */
  CompetitionTeamHeader teamHeader;
  
  TextView tvRank;
  TextView tvTotal;
  TextView tvName;
  ImageView ivUser;
  ImageView ivFlag;
  
  /**
   * One text view for each point category, filled from CompetitionPoints.
   */
  TextView tvPointsSharing;
  TextView tvPointsCommenting;
  TextView tvPointsChatting;
  TextView tvPointsOther;
  
  /**
   * Constructor
   * @param context
   * @param attrs
   * @param defStyle
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public CompetitionUserProfile(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Every constructor ends here, so the view fields are set no matter how the view is created.
    initialize();
  }
  
  /**
   * Constructor
   * @param context
   * @param attrs
   */
  public CompetitionUserProfile(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }
  
  /**
   * Constructor
   * @param context
   */
  public CompetitionUserProfile(Context context) {
    super(context);
    initialize();
  }

  /**
   * Initialize
   */
  private void initialize() {
    // If inflation or any lookup throws, the exception is swallowed and the fields not yet
    // assigned stay null; the later display methods then fail inside their own catch blocks and
    // change nothing.
    try {
      inflate(getContext(), R.layout.layout_competition_user_profile, this);
      
      circularScore = (CompetitionCircularScore)findViewById(R.id.circularScore);
      teamHeader = (CompetitionTeamHeader)findViewById(R.id.teamHeader);
      
      tvPointsOther = (TextView)findViewById(R.id.tvPointsOther);
      tvPointsChatting = (TextView)findViewById(R.id.tvPointsChatting);
      tvPointsCommenting = (TextView)findViewById(R.id.tvPointsCommenting);
      tvPointsSharing = (TextView)findViewById(R.id.tvPointsSharing);
      tvTotal = (TextView)findViewById(R.id.tvTotal);
      tvRank = (TextView)findViewById(R.id.tvRank);
      tvName = (TextView)findViewById(R.id.tvName);
      ivFlag = (ImageView)findViewById(R.id.ivFlag);
      ivUser = (ImageView)findViewById(R.id.ivUser);
    }
    catch(Exception e) {
    }
  }
  
  /**
   * Register callback listener
   * @param listener
   */
  public void setOnCompetitionTeamInfoListener(OnCompetitionTeamInfoListener listener) {
    // Must run after construction, because teamHeader is only assigned during initialize.
    try {
      teamHeader.setOnCompetitionTeamInfoListener(listener);
    }
    catch(Exception e) {
    }
  }
  
  /**
   * Display user profile
   * @param user
   * @param isTeamShown
   */
  public void displayUserProfile(CompetitionUser user, boolean isTeamShown) {
    // A null user is absorbed inside displayUserDetails, but user.getScore() then throws here, so
    // the score and team steps are skipped.
    try {
      displayUserDetails(user);
      displayUserScore(user.getScore());
      // Hiding sets the header to GONE, so it takes no space in the layout.
      if(isTeamShown) {
        displayUserTeam(user.getTeam());
      }
      else {
        hideUserTeam();
      }
    }
    catch(Exception e) {
    }
  }
  
  /**
   * Display user details
   * @param user - User
   */
  private void displayUserDetails(CompetitionUser user) {
    try {
      String name = user.getName();
      String avatar = user.getAvatar();
      String country = user.getCountry();
      int flagId = CountryFlagResources.getCountryFlagResourceId(country);
      // A null name shows as empty text rather than as the word null.
      tvName.setText(name==null? "" : name);
      // Loading the photo into ivUser is handed off to the shared PhotoProvider.
      PhotoProvider.getInstance().displayProfilePhoto(avatar, ivUser);
      // An unknown or missing country still yields the default flag, because the lookup never
      // returns an error.
      ivFlag.setImageResource(flagId);
    }
    catch(Exception e) {
    }
  }
  
  /**
   * Display user score
   * @param userScore - Score
   */
  private void displayUserScore(CompetitionScore userScore) {
    // All values start at zero, so a null score or null points still shows zeros instead of
    // leaving old text in place.
    long total = 0, rank = 0, sharing = 0, commenting = 0, chatting = 0, others = 0;
    try {
      if(userScore!=null) {
        total = userScore.getTotal();
        // Adds one to the stored rank, so a stored rank of 0 shows as 1; a null score leaves rank
        // at 0, which shows as 0.
        rank = userScore.getRank() + 1;
        CompetitionPoints points = userScore.getPoints();
        if(points!=null) {
          sharing = points.getSharing();
          commenting = points.getCommenting();
          chatting = points.getChatting();
          others = points.getOthers();
        }
      }
      
      // Arguments go in the order commenting, sharing, chatting, others, with the large stroke
      // width resource.
      circularScore.drawScore(commenting, sharing, chatting, others, R.dimen.score_circular_stroke_width_big);
      
      // Every number goes through the same formatter before it is shown, the rank included.
      String strCommenting = Configuration.getNumberFormated(commenting);
      String strSharing = Configuration.getNumberFormated(sharing);
      String strChatting = Configuration.getNumberFormated(chatting);
      String strOther = Configuration.getNumberFormated(others);
      String strTotal = Configuration.getNumberFormated(total);
      String strRank = Configuration.getNumberFormated(rank);
      
      tvPointsOther.setText(strOther);
      tvPointsSharing.setText(strSharing);
      tvPointsCommenting.setText(strCommenting);
      tvPointsChatting.setText(strChatting);
      tvTotal.setText(strTotal);
      tvRank.setText(strRank);
    }
    catch(Exception e) {
    }
  }
  
  /**
   * Shows the header, fills it from the team, then sets the team rank as stored rank plus one; a
   * null team or team score throws and is swallowed after the header is already visible.
   */
  private void displayUserTeam(CompetitionTeam team) {
    try {
      teamHeader.setVisibility(View.VISIBLE);
      teamHeader.displayTeamInfo(team);
      long rank = team.getScore().getRank() + 1;
      teamHeader.updateTeamRank(rank);
    }
    catch(Exception e) {
    }
  }
  
  /**
   * Leaves the header's earlier contents in place; only its visibility changes.
   */
  private void hideUserTeam() {
    try {
      teamHeader.setVisibility(View.GONE);
    }
    catch(Exception e) {
    }
  }
  
  /**
   * Start circular animation
   */
  public void startCircularAnimation() {
    // Clearing first means repeated calls replace the running rotation instead of starting a new
    // one on top of it.
    stopCircularAnimation();
    // A full turn around the view's own center (0.5, 0.5 of its size), repeated forever at 1000 ms
    // per turn.
    RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    anim.setRepeatCount(Animation.INFINITE);
    anim.setDuration(1000);
    circularScore.startAnimation(anim);
  }
  
  /**
   * Stop circular animation
   */
  public void stopCircularAnimation() {
    // This and startCircularAnimation have no catch, so they need circularScore to have been found
    // during initialize.
    circularScore.clearAnimation();
  }
}

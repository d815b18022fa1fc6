/*
 * Shows the competition's team ranking and, when a team is picked, that team's info, switching
 * between the two panels through currentDetailsType. The ranking is fetched on a plain thread
 * after a one-second sleep via TeamProvider, and the reply reaches teamListener, which moves it
 * onto the main thread with handler. Each panel switch loads a script string into a hidden WebView
 * and sends an analytics screen view. Result code 30 is handed up to the caller as a push marker.
 * The activity registers with UserSessionManager in onCreate, unregisters in onDestroy, and closes
 * when the competition user logs out.
 */
package net.drasato.xfactor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.TeamProvider;
import net.drasato.xfactor.data.competition.listeners.OnTeamListener;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.listeners.OnCompetitionTeamInfoListener;
import net.drasato.xfactor.listeners.OnUserSessionManagerListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.AppTutorial;
import net.drasato.xfactor.ui.BannerAd;
import net.drasato.xfactor.ui.CompetitionTeamInfo;
import net.drasato.xfactor.ui.CompetitionTeamsRankingDisplayer;

public class TeamsActivity extends Activity implements OnUserSessionManagerListener, OnCompetitionTeamInfoListener, View.OnClickListener {
	
	/**
	 * NONE is only the starting value; onCreate switches to TEAMS_RANKING right away.
	 */
	public enum TEAMS_DETAILS_TYPE {NONE, TEAMS_RANKING, TEAM_INFO};
	
	/**
	 * Built on the main thread when the activity is constructed; onTeamsReceived posts onto it,
	 * and initialize hands it to Configuration.
	 */
	Handler handler=new Handler();
	AppActionBar actionBar;
	CompetitionTeamsRankingDisplayer rankingDisplayer;
	CompetitionTeamInfo teamInfo;
	LinearLayout llInfo;
	TextView tvAwards;
	TextView tvPointsHow;
	/**
	 * Never added to the layout; it exists only to run the script strings in runNPario.
	 */
	WebView wvNPario;
	
	/**
	 * Index into arrayTeams of the team whose info is shown, or -1 when the ranking is shown;
	 * onMembersSelected does nothing at -1.
	 */
	int positionTeamSelected = -1;
	/**
	 * Replaced on every provider reply, including with null on failure; onTeamInfoSelected and
	 * onMembersSelected index into it.
	 */
	ArrayList<CompetitionTeam> arrayTeams;
	TEAMS_DETAILS_TYPE currentDetailsType = TEAMS_DETAILS_TYPE.NONE;
	
	// Google Analytics
	private Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teams);
		initialize();
		registerForCallbacks();
		setupBanner();
		// Runs after registerForCallbacks so the ranking displayer already has its listener when
		// loading starts.
		showTeamsRanking();
	}
	
	@Override
	protected void onDestroy() {
		unregisterForCallbacks();
		try { wvNPario.destroy(); } catch (Exception ex) {}
		super.onDestroy();
	}
	
	void initialize(){
		try{
    		Configuration.setAppContext(getApplicationContext());
    		Configuration.setAppHandler(handler);
    		
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    Configuration.saveScreenWidth(displaymetrics.widthPixels);
		    Configuration.saveScreenHeight(displaymetrics.heightPixels);
		    
		    actionBar=(AppActionBar)findViewById(R.id.actionBar);
		    rankingDisplayer=(CompetitionTeamsRankingDisplayer)findViewById(R.id.rankingDisplayer);
		    teamInfo=(CompetitionTeamInfo) findViewById(R.id.teamInfo);
		    llInfo=(LinearLayout) findViewById(R.id.llInfo);
		    tvAwards=(TextView) findViewById(R.id.tvAwards);
		    tvPointsHow=(TextView) findViewById(R.id.tvPointsHow);
		    
		    actionBar.changeBackVisibility(true);
		    actionBar.setRightAction(AppActionBar.RIGHT_ACTION.NONE);
		    actionBar.setListener(new OnActionBarListener() {
				@Override
				public void onBackSelected() { onBackAction(); }
				@Override
				public void onActionSelected(AppActionBar.RIGHT_ACTION action) { }
				@Override
				public void onAddTweetSelected() { }
			});
		    
		    tvPointsHow.setOnClickListener(this);
		    tvAwards.setOnClickListener(this);
		    
		    mGaTracker = EasyTracker.getInstance(this);
			// Npario JavaScript Metrics
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);

			// Uses the application context because the view is never attached to a window.
			wvNPario=new WebView(getApplicationContext());
			wvNPario.getSettings().setJavaScriptEnabled(true);
		    wvNPario.getSettings().setSaveFormData(true);
		    wvNPario.getSettings().setUseWideViewPort(true);
		    wvNPario.getSettings().setLoadWithOverviewMode(true);
    	}catch (Exception ex){}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// if you arrive here, the activity is already open
		try{
			// get extras in new intent
            boolean chat = intent.getBooleanExtra("push", false);
            if (chat) {
            	// A push arriving while this screen is open closes it and returns 30 to the
            	// caller.
            	setResult(30);
            	finish();
            }
		}catch(Exception ex){}
	}
	
	@Override
	protected void onResume() {
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.COMPETITION_TEAMS);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes a 30 coming back from the leaderboard up to this activity's own caller the same
		// way.
		if (resultCode == 30) {
			try {
	        	setResult(30);
	        	finish();
			} catch (Exception ex) {}
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void registerForCallbacks(){
		try{
			UserSessionManager.getInstance().registerEventListener(this);
			rankingDisplayer.setOnCompetitionTeamInfoListener(this);
			teamInfo.setOnCompetitionTeamInfoListener(this);
		}catch (Exception ex){}
	}
	
	void unregisterForCallbacks(){
		try{
			UserSessionManager.getInstance().unregisterEventListener(this);
		}catch (Exception ex){}
	}
	
	void setupBanner(){
		try{
			BannerAd bannerAd=(BannerAd) findViewById(R.id.bannerAd);
			int paddingBanner=getResources().getDimensionPixelSize(R.dimen.home_list_banner_padding);
			bannerAd.setPadding(0, paddingBanner, 0, paddingBanner);
			bannerAd.showBanner(this);
		}catch (Exception ex){}
	}
	
	void displayDetailsType(TEAMS_DETAILS_TYPE type){
		// The state must be set first, because runNPario and sendTrackingView both choose their
		// strings from currentDetailsType.
		currentDetailsType=type;
		if(type == TEAMS_DETAILS_TYPE.TEAMS_RANKING){
			rankingDisplayer.setVisibility(View.VISIBLE);
			llInfo.setVisibility(View.GONE);
		}else if(type == TEAMS_DETAILS_TYPE.TEAM_INFO){
			rankingDisplayer.setVisibility(View.GONE);
			llInfo.setVisibility(View.VISIBLE);
		}
		runNPario();
		sendTrackingView();
	}
	
	void showTeamsRanking(){
		displayDetailsType(TEAMS_DETAILS_TYPE.TEAMS_RANKING);
		requestTeamsRanking();
		positionTeamSelected=-1;
	}
	
	void requestTeamsRanking(){
		rankingDisplayer.showRankingLoading(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// Waits one second before asking for teams; an interruption is ignored, and
					// the reply may come back on any thread, hence the handler.post in
					// onTeamsReceived.
					Thread.sleep(1000);
				}catch(Exception ex){}
				TeamProvider.getInstance().requestTeams(true, teamListener);
			}
		}).start();
	}
	
	void onTeamsReceived(final boolean success, final ArrayList<CompetitionTeam> arrayTeams){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The list is stored whichever panel is open; in TEAM_INFO only the loading
				// animation stops, and a failed or null reply shows the failure state only when
				// the ranking is visible.
				TeamsActivity.this.arrayTeams=arrayTeams;
				if(currentDetailsType == TEAMS_DETAILS_TYPE.TEAMS_RANKING){
					if(success && arrayTeams != null){
						rankingDisplayer.showRankingTeams(arrayTeams);
					}else{
						rankingDisplayer.showRankingLoadingFailed(true);
					}
				}else if(currentDetailsType == TEAMS_DETAILS_TYPE.TEAM_INFO){
					teamInfo.stopCircularAnimation();
				}
			}
		});
	}
	
	OnTeamListener teamListener=new OnTeamListener() {
		@Override
		public void onTeamsReceived(boolean success, ArrayList<CompetitionTeam> arrayTeams) {
			TeamsActivity.this.onTeamsReceived(success, arrayTeams);
		}
		@Override
		public void onTeamReceived(boolean success, String teamSlug, CompetitionTeam team) { }
		@Override
		public void onTeamJoinResponse(boolean success, String teamSlug, CompetitionUser user) { }
		@Override
		public void onTeamLeaderboardReceived(boolean success, ArrayList<CompetitionUser> arrayTopRanks, ArrayList<CompetitionUser> arrayUserRanks, int userPosition) { }
	};
	
	void showTeamInfo(CompetitionTeam team){
		try{
			displayDetailsType(TEAMS_DETAILS_TYPE.TEAM_INFO);
			teamInfo.displayTeamInfo(team);
			teamInfo.displayTeamScore(team.getScore());
		}catch(Exception ex){}
	}
	
	void openTeamLeaderboard(CompetitionTeam team){
		try{
			Intent intent=new Intent(getApplicationContext(),LeaderboardActivity.class);
			intent.putExtra("team", team);
			// Request code 6 is not checked; onActivityResult reacts only to result code 30.
			startActivityForResult(intent, 6);
		}catch (Exception ex){}
	}
	
	@Override
	public void onGigyaUserStateChanged(boolean isLoggedIn, GigyaUser gigyaUser) { }
	@Override
	public void onCompetitionUserStateChanged(boolean loggedIn) {
		if(!loggedIn){
			try{
				finish();
			}catch (Exception ex){}
		}
	}
	@Override
	public void onCompetitionUserUpdated(boolean updated, CompetitionUser user) { }
	@Override
	public void onCompetitionUserHasNoPreviousRecord() { }
	
	@Override
	public void onReloadTeamsSelected() {
		requestTeamsRanking();
	}

	@Override
	public void onMembersSelected() {
		try{
			if(positionTeamSelected != -1){
				// A reload does not reset positionTeamSelected, so the index is read against the
				// newest list; an out-of-range index or a null list throws and is silently
				// ignored.
				CompetitionTeam team=arrayTeams.get(positionTeamSelected);
				openTeamLeaderboard(team);
			}
		}catch (Exception ex){}
	}

	@Override
	public void onTeamsSortingSelected() {
		showTeamsRanking();
	}

	@Override
	public void onTeamInfoSelected(int position) {
		try{
			// Picking the user's own team closes the screen instead of showing it; if the session
			// user or their team is missing, the exception is swallowed and nothing changes.
			CompetitionTeam team=arrayTeams.get(position);
			String teamSlug=team.getSlug();
			String userTeamSlug=UserSessionManager.getInstance().getCompetitionUser().getTeam().getSlug();
			
			if(userTeamSlug.equals(teamSlug)){
				finish();
			}else{
				showTeamInfo(team);
				positionTeamSelected=position;
			}
		}catch (Exception ex){}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // true means the back press only returned to the ranking; false follows finish(),
                // so the superclass also handles the key.
                return onBackAction() || super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
	
	/**
	 * From team info it goes back to the ranking, which also requests the teams again; from the
	 * ranking it finishes.
	 */
	boolean onBackAction(){
		try{
			if(currentDetailsType == TEAMS_DETAILS_TYPE.TEAM_INFO){
				showTeamsRanking();
				return true;
			}
			finish();
		}catch (Exception ex){}
		return false;
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			    
			    case R.id.tvPointsHow:
			    	// Only the points-help text has a case here; any other clicked view falls
			    	// through to the default branch.
			    	AppTutorial.getInstance().displayTutorial(this, AppTutorial.TUTORIAL_TYPE.WITHOUT_TEAM_SELECTION_INFO, 200);
			        break;
	
			    default:
			        break;
			}
		}catch (Exception ex){}
	}
	
	void runNPario() {
	    try{
	    	// The script text comes from a string resource chosen by the current panel and is
	    	// passed to loadUrl on the hidden WebView.
	    	String script="";
	    	switch (currentDetailsType) {
			case TEAM_INFO:
				script=getString(R.string.npario_team_info);
				break;
			case TEAMS_RANKING:
				script=getString(R.string.npario_teams_rankings);
				break;
			default:
				break;
			}
	    	wvNPario.loadUrl(script);
		}catch (Exception ex){}
	}
	
	void sendTrackingView(){
		try{
			// The screen name is chosen like the script in runNPario, set on the tracker, and then
			// one app view hit is sent.
			String screenName="";
			switch (currentDetailsType) {
			case TEAM_INFO:
				screenName=getString(R.string.analytics_screen_name_team_info);
				break;
			case TEAMS_RANKING:
				screenName=getString(R.string.analytics_screen_name_teams_rankings);
				break;
			default:
				break;
			}
            mGaTracker.set(Fields.SCREEN_NAME, screenName);
            mGaTracker.send(MapBuilder.createAppView().build());
		}catch (Exception ex){}
	}
	
}

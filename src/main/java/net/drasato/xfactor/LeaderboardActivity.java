/*
 * Shows one competition team's leaderboard. The team comes in as the parcelable "team" extra, and
 * a list header shows its details and a loading message. A background thread then asks
 * TeamProvider for the ranks, and the listener passes the response to handleLeaderboardResponse.
 * That method merges the top ranks and the user's ranks into arrayLeaderboard and posts view
 * updates through the main-thread handler. gigyaId is sent with the request and is non-null only
 * when the session user's team slug matches the shown team. A failed load turns the message into a
 * tap-to-retry control, and the lifecycle methods also handle pushes and analytics.
 */
package net.drasato.xfactor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Iterator;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.TeamProvider;
import net.drasato.xfactor.data.competition.listeners.OnTeamListener;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.BannerAd;
import net.drasato.xfactor.ui.CompetitionTeamInfoRow;
import net.drasato.xfactor.ui.CompetitionTeamLeaderboardRow;

public class LeaderboardActivity extends Activity {

	AppActionBar actionBar;
	ListView lv;

	LeaderboardAdapter adapter;
	ArrayList<CompetitionUser> arrayLeaderboard;

	LayoutInflater inflater;

	/**
	 * Created while the activity is built on the main thread, so runnables posted to it may touch
	 * views even when the leaderboard callback arrives on the request thread.
	 */
	Handler handler = new Handler();

	/**
	 * Rank reported for the user by the last successful response. Rows whose score rank equals it
	 * are drawn as the user, and it stays -1 until a response arrives.
	 */
	int rankUser = -1;
	/**
	 * Adapter position of the first row of the user's section, or -1 when the response has no user
	 * ranks.
	 */
	int positionUserTitle = -1;
	/**
	 * Non-null only after checkIfUserTeam finds the session user in this team.
	 */
	String gigyaId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard);
		
		try {
			// initial: team
			currentTeam = getIntent().getParcelableExtra("team");
			if (currentTeam == null || currentTeam.getSlug() == null)
				finish();
		} catch (Exception e) {
			finish();
		}

		// The call order matters. initialize sets lv and inflater for setupListHeader, and
		// setupListHeader creates tvMessage and pbLoading, which requestLeaderboard uses.
		// checkIfUserTeam runs before the request so that gigyaId is set when it is sent.
		initialize();
		
		setupBanner();

		setupListHeader();
		
		checkIfUserTeam();
		
		requestLeaderboard();
		
		runNPario();

	}

	private void initialize() {
		try {

			// Stores the context, handler and screen size in Configuration, where other classes
			// read them.
			Configuration.setAppContext(getApplicationContext());
			Configuration.setAppHandler(handler);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			Configuration.saveScreenWidth(displaymetrics.widthPixels);
			Configuration.saveScreenHeight(displaymetrics.heightPixels);

			actionBar = (AppActionBar) findViewById(R.id.actionBar);
			lv = (ListView) findViewById(R.id.lv);
			inflater = LayoutInflater.from(getBaseContext());

			actionBar.changeBackVisibility(true);
			actionBar.setRightAction(AppActionBar.RIGHT_ACTION.NONE);

			
			actionBar.setListener(new OnActionBarListener() {

				public void onBackSelected() {
					onBackPressed();
				}

				public void onActionSelected(AppActionBar.RIGHT_ACTION action) {}

				public void onAddTweetSelected() {}
			});
			
		} catch (Exception e) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// check for push notification
			boolean chat = intent.getBooleanExtra("push", false);
			if (chat) {
				// When the new intent carries push=true, returns result code 30 to the caller and
				// closes this screen.
				setResult(30);
				finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each time the screen comes back, it clears any shown push and marks LEADERBOARD as the
	 * visible screen for PushHandler.
	 */
	@Override
	protected void onResume() {
		// dismiss push if any
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		// register this screen for notifications
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.LEADERBOARD);
		super.onResume();
	}

	void setupBanner() {
		try {
			BannerAd bannerAd = (BannerAd) findViewById(R.id.bannerAd);
			int paddingBanner = getResources().getDimensionPixelSize(R.dimen.home_list_banner_padding);
			bannerAd.setPadding(0, paddingBanner, 0, paddingBanner);
			bannerAd.showBanner(LeaderboardActivity.this);
		} catch (Exception e) {
		}
	}

	// check if the user team is the current team
	void checkIfUserTeam() {
		try {
			CompetitionUser user = UserSessionManager.getInstance().getCompetitionUser();
			// A missing user or team throws here and is swallowed, so gigyaId keeps its previous
			// value, which is null on the first call.
			String userTeamSlug = user.getTeam().getSlug();
			if (userTeamSlug.equals(currentTeam.getSlug()))
				gigyaId = user.getGigyaId();
			else
				gigyaId = null;
		} catch (Exception e) {
		}
	}
	
	CompetitionTeamInfoRow teamInfo;
	ProgressBar pbLoading;

	View listHeader;
	TextView tvMessage;

	void setupListHeader() {
		try {
			listHeader = inflater.inflate(R.layout.layout_leaderboard_list_header, null, false);
			pbLoading = (ProgressBar) listHeader.findViewById(R.id.pbLoading);
			teamInfo = (CompetitionTeamInfoRow) listHeader.findViewById(R.id.teamInfo);
			tvMessage = (TextView) listHeader.findViewById(R.id.tvMessage);
			// set team info
			teamInfo.displayInfo(currentTeam);
			teamInfo.setBackgroundColor(getResources().getColor(R.color.bg_dark_opaque_3));
			// add header
			lv.addHeaderView(listHeader);
			// The list gets its real adapter only in displayLeaderboard, once data has arrived.
			lv.setAdapter(null);
		} catch (Exception e) {
		}
	}

	/**
	 * REQUEST THE LEADERBOARD
	 */
	CompetitionTeam currentTeam;

	/**
	 * Only onTeamLeaderboardReceived does any work. Because it may run off the main thread, the
	 * methods it reaches post their view changes to the handler.
	 */
	OnTeamListener teamListener = new OnTeamListener() {
		public void onTeamsReceived(boolean valid, ArrayList<CompetitionTeam> arrayTeams) {
		}

		public void onTeamReceived(boolean valid, String slug, CompetitionTeam team) {}

		public void onTeamLeaderboardReceived(boolean success, ArrayList<CompetitionUser> arrayTopRanks, ArrayList<CompetitionUser> arrayUserRanks, int userRank) {
			handleLeaderboardResponse(success, arrayTopRanks, arrayUserRanks, userRank);
		}

		public void onTeamJoinResponse(boolean valid, String slug, CompetitionUser updatedUser) {}
	};

	void requestLeaderboard() {

		// show loading
		tvMessage.setVisibility(View.VISIBLE);
		// Resets the text and drops any retry click listener, so a tap during loading cannot start
		// a second request.
		tvMessage.setText(R.string.competition_leaderboard_loading);
		tvMessage.setOnClickListener(null);
		// show progress loading
		pbLoading.setVisibility(View.VISIBLE);
		// request
		new Thread(new Runnable() {

			public void run() {
				try {
					String teamSlug = currentTeam.getSlug();
					// Runs on the new thread. If reading the slug or sending the request throws,
					// the activity is finished.
					TeamProvider.getInstance().requestTeamLeaderboard(teamSlug, gigyaId, teamListener);
				} catch (Exception e) {
					finish();
				}
			}
		}).start();
	}

	/**
	 * HANDLE THE LEADERBOARD RESPONSE: get the ranks of the user and the top ranks, merge them in one list
	 * 
	 * @param success
	 * @param arrayTopRanks
	 * @param arrayUserRanks
	 * @param userRank
	 */
	void handleLeaderboardResponse(boolean success, ArrayList<CompetitionUser> arrayTopRanks, ArrayList<CompetitionUser> arrayUserRanks, int userRank) {
		try {
			if (success) {
				// rankUser is stored before the list is built because getView compares each row's
				// rank with it.
				this.rankUser = userRank;
				createLeaderboardArray(arrayTopRanks, arrayUserRanks);
				displayLeaderboard();
			} else
				displayLoadingFailed();
		} catch (Exception e) {
		}
	}

	/**
	 * Example: top ranks A, B, C and user ranks C, D, E. positionUserTitle becomes 3, C is removed
	 * from the user list, and the final list is A, B, C, D, E, so D carries the title flag. A null
	 * list throws and the catch shows the failure message.
	 */
	void createLeaderboardArray(ArrayList<CompetitionUser> arrayTopRankers, ArrayList<CompetitionUser> arrayUserRankers) {
		try {
			// create final list
			arrayLeaderboard = new ArrayList<CompetitionUser>();
			arrayLeaderboard.addAll(arrayTopRankers);
			// positionUserTitle is taken before duplicates are removed, so it marks where the user
			// section starts. With 10 top entries, the title row is at position 10. Top rankers
			// that also appear in the user list are removed from that list in place (matched by
			// id), so nobody is shown twice.
			if (arrayUserRankers.isEmpty())
				positionUserTitle = -1;
			else {
				// process
				// get the position of the user top rankers add them
				positionUserTitle = arrayLeaderboard.size();
				// check for double for the users entries
				for (CompetitionUser topRankUser : arrayTopRankers)
					for (Iterator<CompetitionUser> it = arrayUserRankers.iterator(); it.hasNext();)
						if (String.valueOf(topRankUser.getId()).equals(it.next().getId()))
							it.remove();
				// add user list
				arrayLeaderboard.addAll(arrayUserRankers);
			}
			// end
			displayLeaderboard();
		} catch (Exception e) {
			displayLoadingFailed();
		}
	}

	void displayLeaderboard() {
		// The view work runs on the main thread. Each call builds a new adapter that replaces the
		// old one, so the list is redrawn from the current arrayLeaderboard.
		handler.post(new Runnable() {
			public void run() {
				try {
					// hide loading
					pbLoading.setVisibility(View.GONE);
					tvMessage.setVisibility(View.GONE);
					// adapter
					adapter = new LeaderboardAdapter();
					lv.setAdapter(adapter);
				} catch (Exception e) {
				}
			}
		});
	}

	void displayLoadingFailed() {
		handler.post(new Runnable() {
			public void run() {
				// update ui
				pbLoading.setVisibility(View.GONE);
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText(R.string.competition_leaderboard_loading_failed);
				// Tapping the message runs requestLeaderboard again, which clears this listener
				// before loading.
				tvMessage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						requestLeaderboard();
					}
				});
			}
		});
	}

	class LeaderboardAdapter extends BaseAdapter {

		/**
		 * Returns 0 before the first successful response, so the list shows only its header.
		 */
		public int getCount() {
			return arrayLeaderboard == null ? 0 : arrayLeaderboard.size();
		}

		/**
		 * Rows are read straight from arrayLeaderboard in getView, so getItem and getItemId are
		 * not used for display.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// The header view is managed by the ListView, not by this adapter, so every recycled
			// view here is a CompetitionTeamLeaderboardRow.
			if (convertView == null) {
				// create
				convertView = new CompetitionTeamLeaderboardRow(getApplicationContext());

			}
			try {
				// Example: with rankUser 42, the row whose score rank is 42 is flagged as the
				// user, and with positionUserTitle 3 only position 3 gets the title flag. If this
				// block throws, a recycled row keeps its old content.
				CompetitionUser user = arrayLeaderboard.get(position);
				// check if user
				boolean isUser = (rankUser == user.getScore().getRank()) ? true : false;
				// check if user title
				boolean isUserTitle = (positionUserTitle == position) ? true : false;
				// display
				((CompetitionTeamLeaderboardRow) convertView).displayRowDetails(user, isUser, isUserTitle);
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	/*
	 * GOOGLE ANALYTICS TRACKING
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Pairs with activityStop in onStop, so analytics tracks the time between onStart and
			// onStop.
			EasyTracker.getInstance(this).activityStart(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			EasyTracker.getInstance(this).activityStop(this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Loads the page named by the npario_leaderboard string in a WebView that is never added to
	 * the layout, with JavaScript and cookies enabled. Any error is ignored.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void runNPario() {
		try {
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);
			WebView webview = new WebView(getApplicationContext());
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSaveFormData(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setSavePassword(false);
			webview.loadUrl(getString(R.string.npario_leaderboard));
		} catch (Exception e) {
		}
	}
}

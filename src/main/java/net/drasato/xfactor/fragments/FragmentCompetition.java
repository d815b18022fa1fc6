/*
 * Drives the competition tab of the home screen, choosing one of four panels from session state: a
 * login prompt, a loading panel (used both for fetching teams and for logging the user into the
 * competition), a three-team picker, or the user's team info. handleUI is the single decision
 * point; it calls displayCompetitionLayout, whose per-case setup method starts any network request
 * on a new thread. Provider callbacks post back through the shared Handler and usually end by
 * calling handleUI again, so the panel follows the session state. Boolean guard fields keep
 * overlapping requests from being started twice. The team-info panel can also show a question row,
 * which needs a phone number on the user's account before the question screen opens.
 */
package net.drasato.xfactor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.drasato.xfactor.CompetitionQuestionActivity;
import net.drasato.xfactor.HomeActivity;
import net.drasato.xfactor.LeaderboardActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.TeamsActivity;
import net.drasato.xfactor.base.BaseFragment;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.Configuration.COMPETITION_IMAGE_TYPE;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.UserUpdateManager;
import net.drasato.xfactor.data.competition.CompetitionProvider;
import net.drasato.xfactor.data.competition.CompetitionQuestionProvider;
import net.drasato.xfactor.data.competition.CompetitionUtils;
import net.drasato.xfactor.data.competition.TeamProvider;
import net.drasato.xfactor.data.competition.listeners.OnCompetitionProviderListener;
import net.drasato.xfactor.data.competition.listeners.OnCompetitionQuestionProviderListener;
import net.drasato.xfactor.data.competition.listeners.OnTeamListener;
import net.drasato.xfactor.data.competition.objects.CompetitionQuestion;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnCompetitionTeamInfoListener;
import net.drasato.xfactor.listeners.OnHomeFragmentsListener;
import net.drasato.xfactor.listeners.OnSuccessListener;
import net.drasato.xfactor.ui.AppTutorial;
import net.drasato.xfactor.ui.AppTutorial.TUTORIAL_TYPE;
import net.drasato.xfactor.ui.CompetitionTeamInfo;
import net.drasato.xfactor.ui.EditTextCustomFont;
import net.drasato.xfactor.ui.TextViewCustomFont;

/**
 * Gets host callbacks through onAttach and takes session change events through overridden
 * BaseFragment methods, each of which reposts to the Handler before touching views.
 */
public class FragmentCompetition extends BaseFragment implements OnClickListener
{
    //========================= INITIALIZATION =========================
    //==================================================================
    enum COMPETITION_LAYOUT_CASE
    {
        /**
         * NONE is the value before any panel has been chosen; handleUI never selects it, so it
         * only exists until the first layout decision.
         */
        NONE,
        LOGIN_NEEDED,
        /**
         * TEAMS_LOADING and LOGGING_IN_USER share the same loading panel and differ only in its
         * message text and in the request they start.
         */
        TEAMS_LOADING,
        TEAM_SELECTION,
        USER_TEAM_INFO,
        LOGGING_IN_USER,
    }

    /**
     * Shared by the join-team and phone-number flows; each flow builds a new dialog into this
     * field, and the callbacks dismiss whatever dialog it holds when they run.
     */
    ProgressDialog dialogLoading;

    /**
     * Assigned in onAttach; onClick uses it to ask the host to open the login page.
     */
    OnHomeFragmentsListener homeListener;

    /**
     * Kept from onCreateView so the dialogs can inflate their layouts later without a parent.
     */
    LayoutInflater inflater;

    /**
     * After displayCompetitionLayout runs, exactly one of these four panels is VISIBLE and the
     * other three are GONE.
     */
    View layoutLoginNeeded;
    View layoutTeamSelection;
    View layoutTeamInfo;
    View layoutLoading;
    ProgressBar pbLoading;

    /**
     * Custom view inside layoutTeamInfo that shows team details and score and runs the refresh
     * animation.
     */
    CompetitionTeamInfo teamInfo;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment;
     * callbacks from request threads post here so that view work runs on that thread.
     */
    Handler handler = new Handler();

    /**
     * The panel currently shown; sendTrackingInfo and updateContent both branch on it.
     */
    COMPETITION_LAYOUT_CASE currentCase = COMPETITION_LAYOUT_CASE.NONE;

    /**
     * Stops a second team refresh while one is in flight; it is cleared when the user's team reply
     * arrives, when the competition user is updated, or when the request cannot be started.
     */
    boolean isUpdatingUserTeam = false;

    /**
     * Set only when this fragment asks for teams, so onTeamsReceived ignores team-list results it
     * did not request.
     */
    boolean isTeamsRequested = false;

    /**
     * Reference to the latest confirm-join dialog so dismissDialogConfirmJoin can close it.
     */
    Dialog dialogConfirmJoin = null;

    /**
     * Instance guard for the question request; the answered and checked state lives in static
     * fields of CompetitionUtils.
     */
    boolean isFetchingQuestion = false;

    //========================= LAYOUT SETUP =========================
    //================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_competition, container, false);

        this.inflater = inflater;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs here rather than in onCreateView because initialize looks up views through
        // getView(), which returns null before onCreateView has returned.
        initialize();
    }

    @Override
    public void updateContent()
    {
        // When team info is already shown, this refreshes the team data and the question row and
        // sends tracking again; it does not rebuild the panel.
        if(currentCase == COMPETITION_LAYOUT_CASE.USER_TEAM_INFO)
        {
            requestUpdatedUserTeamInfo();
            handleQuestionCheck();
            sendTrackingInfo();
        }
        else if (currentCase == COMPETITION_LAYOUT_CASE.TEAM_SELECTION || currentCase == COMPETITION_LAYOUT_CASE.LOGIN_NEEDED)
            return;
        else
            handleUI();

        // Reached for USER_TEAM_INFO and for every case that fell through to handleUI.
        displayTutorialIfFirstTime();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Shows the tutorial only once: the checked flag is set after the first display, so later
     * calls skip it even if the user dismissed it at once.
     */
    void displayTutorialIfFirstTime()
    {
        try
        {
            boolean isTutorialChecked = CompetitionUtils.isTutorialChecked();

            if(!isTutorialChecked)
            {
                boolean isLoggedIn = UserSessionManager.getInstance().isGigyaUserLoggedIn();

                // Signed-out users get the variant with login information and signed-in users get
                // the variant without it.
                if(!isLoggedIn)
                    AppTutorial.getInstance().displayTutorial(getActivity(), TUTORIAL_TYPE.WITH_LOGIN_INFO, 0);
                else
                    AppTutorial.getInstance().displayTutorial(getActivity(), TUTORIAL_TYPE.WITHOUT_LOGIN_INFO, 0);

                CompetitionUtils.setTutorialChecked();
            }
        } catch(Exception e) {}
    }

    /**
     * If lookup fails, the exception is swallowed and the view fields stay null; later methods
     * wrap their view access in try blocks, so a null field only makes those calls do nothing.
     */
    void initialize()
    {
        try
        {
            if(getView() != null)
            {
                layoutLoginNeeded = getView().findViewById(R.id.layoutLoginNeeded);

                layoutTeamSelection = getView().findViewById(R.id.layoutTeamSelection);

                layoutTeamInfo = getView().findViewById(R.id.layoutTeamInfo);

                layoutLoading = getView().findViewById(R.id.layoutTeamsLoading);

                pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);

                // Looked up inside layoutTeamInfo rather than the root view, so the team-info
                // panel must contain this id.
                teamInfo = (CompetitionTeamInfo) layoutTeamInfo.findViewById(R.id.teamInfo);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Decision tree, for example: account signed in, not yet in the competition, marked as having
     * no previous record, teams not cached, leads to TEAMS_LOADING; once the teams arrive the same
     * path leads to TEAM_SELECTION. A signed-in user without the no-previous-record mark goes to
     * LOGGING_IN_USER instead.
     */
    void handleUI()
    {
        // HIDE LOADING
        updateProgressLoadingVisibility(false);

        // CHECK IF USER LOGGED IN
        if(UserSessionManager.getInstance().isGigyaUserLoggedIn())
        {
            // CHECK IF COMPETITION USER LOGGED IN
            if(UserSessionManager.getInstance().isCompetitionUserLoggedIn())
            {
                // DISPLAY USER TEAM INFO
                displayCompetitionLayout(COMPETITION_LAYOUT_CASE.USER_TEAM_INFO);
            }
            else
            {
                // CHECK IF USER HAS A PREVIOUS RECORD IN THE COMPETITION
                if(UserSessionManager.getInstance().isCompetitionUserHasNoPreviousRecord())
                {
                    // CHECK IF TEAMS WAS LOADED
                    boolean isTeamsLoaded = TeamProvider.getInstance().isTeamsLoaded();

                    // A cached team list skips the network and goes straight to the picker.
                    if(isTeamsLoaded)
                        displayCompetitionLayout(COMPETITION_LAYOUT_CASE.TEAM_SELECTION);
                    else
                        displayCompetitionLayout(COMPETITION_LAYOUT_CASE.TEAMS_LOADING);
                }
                else
                {
                    // DISPLAY LOADING WHILE LOGGING IN USER
                    displayCompetitionLayout(COMPETITION_LAYOUT_CASE.LOGGING_IN_USER);
                }
            }
        }
        else
        {
            // DISPLAY LOGIN NEEDED LAYOUT
            displayCompetitionLayout(COMPETITION_LAYOUT_CASE.LOGIN_NEEDED);
        }
    }

    /**
     * Shows the panel for the given case and runs its setup method; calling it again with the same
     * case re-runs the setup, which is how the retry taps restart a failed request.
     */
    void displayCompetitionLayout(COMPETITION_LAYOUT_CASE layout)
    {
        try
        {
            // Tracking fires only when the case changes, and currentCase is set first so
            // sendTrackingInfo reports the new screen.
            if(currentCase != layout)
            {
                currentCase = layout;

                sendTrackingInfo();
            }

            currentCase = layout;

            switch (layout)
            {
                case LOGIN_NEEDED:
                    // DISPLAY LAYOUT
                    layoutLoginNeeded.setVisibility(View.VISIBLE);
                    layoutTeamSelection.setVisibility(View.GONE);
                    layoutTeamInfo.setVisibility(View.GONE);
                    layoutLoading.setVisibility(View.GONE);

                    // SETUP LAYOUT
                    setupLoginNeeded();
                    break;
                // Same visibility as TEAMS_LOADING; only the setup method differs.
                case LOGGING_IN_USER:
                    // DISPLAY LAYOUT
                    layoutLoginNeeded.setVisibility(View.GONE);
                    layoutTeamSelection.setVisibility(View.GONE);
                    layoutTeamInfo.setVisibility(View.GONE);
                    layoutLoading.setVisibility(View.VISIBLE);

                    // SETUP LAYOUT
                    setupLoggingInLoading();
                    break;
                case TEAMS_LOADING:
                    // DISPLAY LAYOUT
                    layoutLoginNeeded.setVisibility(View.GONE);
                    layoutTeamSelection.setVisibility(View.GONE);
                    layoutTeamInfo.setVisibility(View.GONE);
                    layoutLoading.setVisibility(View.VISIBLE);

                    // SETUP LAYOUT
                    setupTeamsLoading();
                    break;
                case TEAM_SELECTION:
                    // DISPLAY LAYOUT
                    layoutLoginNeeded.setVisibility(View.GONE);
                    layoutTeamSelection.setVisibility(View.VISIBLE);
                    layoutTeamInfo.setVisibility(View.GONE);
                    layoutLoading.setVisibility(View.GONE);

                    // SETUP LAYOUT
                    setupTeamsSelection();
                    break;
                case USER_TEAM_INFO:
                    // DISPLAY LAYOUT
                    layoutLoginNeeded.setVisibility(View.GONE);
                    layoutTeamSelection.setVisibility(View.GONE);
                    layoutTeamInfo.setVisibility(View.VISIBLE);
                    layoutLoading.setVisibility(View.GONE);

                    // SETUP LAYOUT
                    setupUserTeamInfo();
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {}
    }

    /**
     * The tvLogin and tvPointsHow clicks go to this fragment's onClick; tvPointsHow there shows
     * the tutorial with login information.
     */
    void setupLoginNeeded()
    {
        layoutLoginNeeded.findViewById(R.id.tvLogin).setOnClickListener(this);
        layoutLoginNeeded.findViewById(R.id.tvAwards).setOnClickListener(this);
        layoutLoginNeeded.findViewById(R.id.tvPointsHow).setOnClickListener(this);
    }

    /**
     * Shows the loading panel while the competition account is fetched; the reply arrives in
     * competitionProviderListener.onCurrentAppUserReceived.
     */
    void setupLoggingInLoading()
    {
        // SHOW LOADING
        updateProgressLoadingVisibility(true);

        // CHANGE LOADING TEXT
        ((TextView)layoutLoading.findViewById(R.id.tvMessage)).setText(R.string.competition_user_logging_in);
        // Clears the retry listener, so a tap on the "logging in" text does not start a
        // second request.
        layoutLoading.setOnClickListener(null);

        // REQUEST COMPETITION USER INFO
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String gigyaId = UserSessionManager.getInstance().getGigyaUser().getId();

                // Runs on the new thread; the listener posts its result back through the Handler.
                CompetitionProvider.getInstance().requestCurrentAppUser(gigyaId, competitionProviderListener);
            }
        }).start();
    }

    /**
     * Marks a team request as pending, shows the spinner and message, then fetches teams on a new
     * thread; the result comes back through teamListener.onTeamsReceived.
     */
    void setupTeamsLoading()
    {
        try
        {
            // Set before the thread starts so the reply always finds the flag set.
            isTeamsRequested = true;
            // SHOW LOADING
            updateProgressLoadingVisibility(true);

            // CHANGE LOADING TEXT
            ((TextView)layoutLoading.findViewById(R.id.tvMessage)).setText(R.string.competition_loading_teams);
            // Clears any retry listener left from an earlier failure while this request runs.
            layoutLoading.setOnClickListener(null);

            // REQUEST TEAMS TO THE SERVER
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    TeamProvider.getInstance().requestTeams(false, teamListener);
                }
            }).start();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Hops to the Handler thread before touching views, since the provider may call back on its
     * request thread.
     */
    void onTeamsReceived(final boolean success)
    {
        handler.post(new Runnable()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void run()
            {
                try
                {
                    // The flag is cleared at once, so only the first result for a pending request
                    // is acted on.
                    if(isTeamsRequested)
                    {
                        isTeamsRequested = false;
                        updateProgressLoadingVisibility(false);
                    
                        // On success handleUI finds the teams loaded and switches to
                        // TEAM_SELECTION.
                        if(success)
                            handleUI();
                        else
                        {
                            ((TextView)layoutLoading.findViewById(R.id.tvMessage)).setText(R.string.competition_loading_teams_failed);
                            // On failure the loading panel becomes tappable; onClick maps its id
                            // to handleUI, which re-enters TEAMS_LOADING and requests the teams
                            // again.
                            layoutLoading.setOnClickListener(FragmentCompetition.this);
                        }
                    }
                }
                catch (Exception ex) {}
            }
        });
    }
    
    /**
     * Result of requestJoinTeam; success re-runs handleUI so the panel follows the new competition
     * state, and failure shows a toast and leaves the picker in place.
     */
    void onTeamJoinResponse(final boolean success)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(success)
                    handleUI();
                else
                    Configuration.displayToast(R.string.competition_join_team_failed, Toast.LENGTH_SHORT);
                
                // Closes the non-cancelable progress dialog that requestJoinTeam opened, whatever
                // the result.
                dialogLoading.dismiss();
            }
        });
    }

    /**
     * Builds the three-team picker from the cached team list.
     */
    @SuppressWarnings("deprecation")
    void setupTeamsSelection()
    {
        // UPDATE TEAMS CONTAINER HEIGHT
        View rlTeams = layoutTeamSelection.findViewById(R.id.rlTeams);

        LinearLayout.LayoutParams paramsJudges = (LinearLayout.LayoutParams)rlTeams.getLayoutParams();
        // The container height is two thirds of the screen width; for a 1080-pixel-wide screen,
        // 1080 * 2 / 3 = 720.
        paramsJudges.height = calculateTeamsHeight();
        rlTeams.setLayoutParams(paramsJudges);

        // LOAD TEAMS DATA
        ArrayList<CompetitionTeam> arrayTeams = TeamProvider.getInstance().getLoadedTeams();
        // Index 0 fills the right slot and index 2 the left. At least three teams are needed; with
        // fewer, get throws and displayCompetitionLayout's catch absorbs it after the panel is
        // already visible.
        final CompetitionTeam teamRight = arrayTeams.get(0);
        final CompetitionTeam teamMid = arrayTeams.get(1);
        final CompetitionTeam teamLeft = arrayTeams.get(2);
        
        String teamLeftName = teamLeft.getTitle();
        String teamLeftPhoto = teamLeft.getImage().getImage(COMPETITION_IMAGE_TYPE.ORIGINAL);
        
        String teamMidName = teamMid.getTitle();
        String teamMidPhoto = teamMid.getImage().getImage(COMPETITION_IMAGE_TYPE.ORIGINAL);
        
        String teamRightName = teamRight.getTitle();
        String teamRightPhoto = teamRight.getImage().getImage(COMPETITION_IMAGE_TYPE.ORIGINAL);

        ImageView ivLeft = (ImageView)layoutTeamSelection.findViewById(R.id.ivTeamLeft);
        ImageView ivMid = (ImageView)layoutTeamSelection.findViewById(R.id.ivTeamMid);
        ImageView ivRight = (ImageView)layoutTeamSelection.findViewById(R.id.ivTeamRight);

        TextView tvLeft = (TextView)layoutTeamSelection.findViewById(R.id.tvTeamLeft);
        TextView tvMid = (TextView)layoutTeamSelection.findViewById(R.id.tvTeamMid);
        TextView tvRight = (TextView)layoutTeamSelection.findViewById(R.id.tvTeamRight);

        TextView tvPointsHow = (TextView) layoutTeamSelection.findViewById(R.id.tvPointsHow);

        TextView tvAwards = (TextView) layoutTeamSelection.findViewById(R.id.tvAwards);

        PhotoProvider.getInstance().displayPhotoFade(teamLeftPhoto, ivLeft);
        PhotoProvider.getInstance().displayPhotoFade(teamMidPhoto, ivMid);
        PhotoProvider.getInstance().displayPhotoFade(teamRightPhoto, ivRight);

        // A null title is shown as an empty string rather than passed to setText.
        tvLeft.setText(teamLeftName == null ? "" : teamLeftName);
        tvMid.setText(teamMidName == null ? "" : teamMidName);
        tvRight.setText(teamRightName == null ? "" : teamRightName);

        // Each image captures its own final team and opens the confirm dialog with that team's
        // slug.
        ivLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String slug = teamLeft.getSlug();
                
                showDialogConfirmJoin(slug);
            }
        });

        ivMid.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String slug = teamMid.getSlug();
                
                showDialogConfirmJoin(slug);
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String slug = teamRight.getSlug();
                
                showDialogConfirmJoin(slug);
            }
        });

        tvPointsHow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Users reach this panel only when signed in, so the tutorial variant without
                // login information is used here.
                AppTutorial.getInstance().displayTutorial(getActivity(), TUTORIAL_TYPE.WITHOUT_LOGIN_INFO, 0);
            }
        });

        tvAwards.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });
    }

    /**
     * Shows a blocking progress dialog, then sends the join request on a new thread with profile
     * fields read from the session user; the reply arrives in teamListener.onTeamJoinResponse.
     */
    void requestJoinTeam(final String teamSlug)
    {
        try
        {
            dialogLoading = new ProgressDialog(getActivity());
            // Not cancelable, so the user cannot act until onTeamJoinResponse dismisses it.
            dialogLoading.setCancelable(false);
            dialogLoading.setIndeterminate(true);
            dialogLoading.setMessage(getString(R.string.message_loading_progress));
            dialogLoading.show();
            
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
                    String name = user.getName();
                    String gigyaId = user.getId();
                    String avatar = user.getPhotoUrl(false);
                    String country = user.getCountry();
                    
                    TeamProvider.getInstance().requestJoinTeam(name, gigyaId, avatar, country, teamSlug, teamListener);
                }
            }).start();
        }
        catch(Exception ex) {}
    }
    
    /**
     * Wires the team-info view's callbacks, shows the cached team at once, then starts a refresh
     * and the question check.
     */
    void setupUserTeamInfo()
    {
        try
        {
            teamInfo.setOnCompetitionTeamInfoListener(new OnCompetitionTeamInfoListener()
            {
                @Override
                public void onReloadTeamsSelected()
                {

                }

                @Override
                public void onTeamInfoSelected(int position)
                {

                }

                @Override
                public void onMembersSelected()
                {
                    // Only the members and team-sorting callbacks open other screens.
                    openTeamLeaderboard();
                }

                @Override
                public void onTeamsSortingSelected()
                {
                    openTeamsRankings();
                }
            });
            
            // Cached team from the session, shown before the network refresh so the panel is never
            // empty while loading.
            CompetitionTeam userTeam = UserSessionManager.getInstance().getCompetitionUser().getTeam();
            
            updateUserTeamInfo(userTeam);
            
            requestUpdatedUserTeamInfo();

            // The question row starts hidden; handleQuestionCheck shows it only after a question
            // is received.
            setCompetitionQuestionVisibility(false);

            handleQuestionCheck();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fills the team view from a team; a null team throws inside the try and leaves the view as it
     * was.
     */
    void updateUserTeamInfo(CompetitionTeam team)
    {
        try
        {
            teamInfo.displayTeamInfo(team);
            
            teamInfo.displayTeamScore(team.getScore());
        }
        catch(Exception ex) {}
    }
    
    void requestUpdatedUserTeamInfo()
    {
        try
        {
            // Skips the call when a refresh is already running; the spinner started here is
            // stopped by onTeamReceived or onCompetitionUserUpdated.
            if(!isUpdatingUserTeam)
            {
                isUpdatingUserTeam = true;
                
                final String teamSlug = UserSessionManager.getInstance().getCompetitionUser().getTeam().getSlug();

                teamInfo.startCircularAnimation();
                
                // REQUEST TEAM INFO
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TeamProvider.getInstance().requestTeam(teamSlug, teamListener);
                    }
                }).start();
            }
        }
        catch (Exception ex)
        {
            // Resets the guard if anything above threw before the thread started, so a later
            // refresh is still possible.
            isUpdatingUserTeam = false;
        }
    }
    
    int calculateTeamsHeight()
    {
        return (Configuration.getScreenWidth() * 2) / 3;
    }

    /**
     * Only toggles the spinner; the panel visibility is handled by displayCompetitionLayout.
     */
    void updateProgressLoadingVisibility(boolean show)
    {
        try
        {
            pbLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        catch (Exception e) {}
    }

    void openTeamsRankings()
    {
        try
        {
            Intent intent = new Intent(getActivity().getApplicationContext(), TeamsActivity.class);

            // All three screens opened from this fragment use request code 14.
            startActivityForResult(intent, 14);
        }
        catch (Exception e) {}
    }

    void openTeamLeaderboard()
    {
        try
        {
            CompetitionTeam team = UserSessionManager.getInstance().getCompetitionUser().getTeam();

            Intent intent = new Intent(getActivity().getApplicationContext(), LeaderboardActivity.class);
            // Passes the user's current team to the leaderboard screen as an intent extra.
            intent.putExtra("team", team);

            startActivityForResult(intent, 14);
        }
        catch (Exception e) {}
    }

    /**
     * Each call builds a new dialog and replaces the stored reference; Cancel only closes it,
     * while Confirm closes it and starts the join request.
     */
    public void showDialogConfirmJoin(final String teamSlug)
    {
        try
        {
            dialogConfirmJoin = new Dialog(getActivity());
            dialogConfirmJoin.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background lets the inflated layout's own background and
            // shape show.
            dialogConfirmJoin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View layout = inflater.inflate(R.layout.dialog_confirm_team_join, null, false);

            TextViewCustomFont tvCancel = (TextViewCustomFont) layout.findViewById(R.id.tvCancel);
            TextViewCustomFont tvConfirm = (TextViewCustomFont) layout.findViewById(R.id.tvConfirm);

            tvCancel.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissDialogConfirmJoin();
                }
            });

            tvConfirm.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The confirm dialog closes before the progress dialog opens, so only one
                    // dialog is on screen during the request.
                    dismissDialogConfirmJoin();
                    requestJoinTeam(teamSlug);
                }
            });

            dialogConfirmJoin.setContentView(layout);
            dialogConfirmJoin.setCancelable(true);
            dialogConfirmJoin.show();
        }
        catch (Exception e) {}
    }

    private void dismissDialogConfirmJoin()
    {
        try
        {
            // Checks isShowing so a dismissed or never-shown dialog is left alone.
            if (dialogConfirmJoin != null && dialogConfirmJoin.isShowing())
            {
                dialogConfirmJoin.dismiss();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Uses process-wide flags in CompetitionUtils: once a question is answered the row is hidden;
     * otherwise a question is requested only if none has been checked and no fetch is running. For
     * example, a failed fetch leaves the checked flag false, so the next updateContent tries
     * again.
     */
    private void handleQuestionCheck()
    {
        boolean isQuestionAnswered = CompetitionUtils.isQuestionAnswered;

        if(!isQuestionAnswered)
        {
            boolean isQuestionChecked = CompetitionUtils.isQuestionChecked;
            
            if(!isQuestionChecked && !isFetchingQuestion)
            {
                isFetchingQuestion = true;

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CompetitionQuestionProvider.getInstance().requestQuestion(questionProviderListener);
                    }
                }).start();
            }
        }
        else
            setCompetitionQuestionVisibility(false);
    }

    /**
     * Posts to the Handler because it is also called from question provider callbacks, which may
     * run on the request thread.
     */
    private void setCompetitionQuestionVisibility(final boolean visible)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    layoutTeamInfo.findViewById(R.id.llQuestion).setVisibility(visible ? View.VISIBLE : View.GONE);

                    if(visible)
                    {
                        // The question text routes its clicks to this fragment's onClick, which
                        // opens the phone check.
                        layoutTeamInfo.findViewById(R.id.tvQuestion).setOnClickListener(FragmentCompetition.this);
                    }
                }
                catch (Exception e) {}
            }
        });
    }

    /**
     * A phone number is required before the question screen opens; a null or empty number opens
     * the phone dialog instead.
     */
    private void handleCompetitionQuestionClick()
    {
        try
        {
            GigyaUser gigyaUser = UserSessionManager.getInstance().getGigyaUser();

            String phone = gigyaUser.getPhoneNumber();

            if(phone == null || phone.isEmpty())
                openDialogPhoneNumber();
            else
                openCompetitionQuestion();
        }
        catch (Exception e) {}
    }

    /**
     * Builds a cancelable dialog with one phone field and a set button that submits the trimmed
     * number.
     */
    @SuppressWarnings("deprecation")
    private void openDialogPhoneNumber()
    {
        try
        {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View layout = inflater.inflate(R.layout.dialog_user_phone_number, null, false);

            final EditTextCustomFont etPhone = (EditTextCustomFont) layout.findViewById(R.id.etPhone);

            final TextViewCustomFont tvSet = (TextViewCustomFont) layout.findViewById(R.id.tvSet);

            tvSet.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String phoneNumber = etPhone.getText().toString().trim();

                        // Whitespace-only or empty input is ignored and the dialog stays open.
                        if(!phoneNumber.isEmpty())
                        {
                            submitUserPhoneNumber(phoneNumber);
                            dialog.dismiss();

                            // Hides the soft keyboard that the phone field opened.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                        }
                    }
                    catch (Exception e) {}
                }
            });

            dialog.setContentView(layout);
            dialog.setCancelable(true);
            dialog.show();
        }
        catch (Exception e) {}
    }

    /**
     * Shows a blocking progress dialog while the phone number is saved; on success the click check
     * runs again and reads the phone from the session user.
     */
    private void submitUserPhoneNumber(String phone)
    {
        try
        {
            dialogLoading = new ProgressDialog(getActivity());
            dialogLoading.setCancelable(false);
            dialogLoading.setIndeterminate(true);
            dialogLoading.setMessage(getString(R.string.message_loading_progress));
            dialogLoading.show();

            UserUpdateManager.getInstance().updateGigyaUserPhoneNumber(phone, new OnSuccessListener()
            {
                @Override
                public void onResult(boolean success)
                {
                    if(dialogLoading != null)
                        dialogLoading.dismiss();

                    // If the session user now has the number, the question opens; if not, the
                    // phone dialog appears again.
                    if(success)
                        handleCompetitionQuestionClick();
                    else
                        Configuration.displayToast(R.string.message_error_occured, Toast.LENGTH_SHORT);
                }
            });
        }
        catch (Exception e) {}
    }

    private void openCompetitionQuestion()
    {
        try
        {
            Intent intent = new Intent(getActivity().getApplicationContext(), CompetitionQuestionActivity.class);

            // Uses the same request code 14 as the other screens opened here.
            startActivityForResult(intent, 14);
        }
        catch (Exception e) {}
    }

    //========================= CALLBACKS =========================
    //=============================================================
    OnTeamListener teamListener = new OnTeamListener()
    {
        // One listener serves the team list, single-team refresh and join requests; each callback
        // forwards to the fragment or posts to the Handler.
        @Override
        public void onTeamsReceived(boolean success, ArrayList<CompetitionTeam> arrayTeams)
        {
            FragmentCompetition.this.onTeamsReceived(success);
        }

        @Override
        public void onTeamReceived(boolean success, final String teamSlug, CompetitionTeam team)
        {
            // Success and the returned team are not used; the reply only ends the refresh for the
            // user's own team, and team data is redrawn from onCompetitionUserUpdated.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String userTeamSlug = UserSessionManager.getInstance().getCompetitionUser().getTeam().getSlug();
                        
                        // A reply for another team's slug leaves the guard and animation as they
                        // are.
                        if(teamSlug.equals(userTeamSlug))
                        {
                            isUpdatingUserTeam = false;
                            teamInfo.stopCircularAnimation();
                        }
                    }
                    catch (Exception e) {}
                }
            });
        }

        @Override
        public void onTeamJoinResponse(boolean success, String teamSlug, CompetitionUser user)
        {
            FragmentCompetition.this.onTeamJoinResponse(success);
        }

        @Override
        public void onTeamLeaderboardReceived(boolean success, ArrayList<CompetitionUser> arrayTopRanks, ArrayList<CompetitionUser> arrayUserRanks, int userPosition)
        {

        }
    };

    /**
     * These callbacks set the question flags directly and leave view changes to
     * setCompetitionQuestionVisibility, which posts to the Handler itself.
     */
    OnCompetitionQuestionProviderListener questionProviderListener = new OnCompetitionQuestionProviderListener()
    {
        @Override
        public void onQuestionReceived(boolean isSuccess, CompetitionQuestion question)
        {
            // Only a successful, non-null question marks the check done and shows the row; any
            // other result leaves the checked flag false so a later updateContent retries.
            if(isSuccess && question != null)
            {
                CompetitionUtils.isQuestionChecked = true;
                setCompetitionQuestionVisibility(true);
            }

            isFetchingQuestion = false;
        }

        @Override
        public void onQuestionEmpty()
        {
            // An empty reply still marks the check done, so no further fetch happens while the
            // static flag stays set.
            CompetitionUtils.isQuestionChecked = true;
            isFetchingQuestion = false;
        }

        @Override
        public void onQuestionAnswerResult(boolean isSuccess, boolean isRightAnswer)
        {

        }

        @Override
        public void onQuestionAnsweredPreviously()
        {
            // A question answered earlier is treated like an empty one: marked checked and the row
            // stays hidden.
            CompetitionUtils.isQuestionChecked = true;
            isFetchingQuestion = false;
        }
    };

    OnCompetitionProviderListener competitionProviderListener = new OnCompetitionProviderListener()
    {
        @Override
        public void onUserReceived(boolean success, String gigyaId, CompetitionUser user)
        {

        }

        @Override
        public void onUserScoreReceived(boolean success, String gigyaId, CompetitionScore score)
        {

        }

        @Override
        public void onUserScoreUpdated(boolean success, String gigyaId, CompetitionScore consumerScore)
        {

        }

        // Only the success flag is used; on success handleUI re-reads the session state to pick
        // the next panel.
        @Override
        public void onCurrentAppUserReceived(final boolean success, boolean isRegistered, CompetitionUser user)
        {
            handler.post(new Runnable()
            {
                @SuppressWarnings("deprecation")
                @Override
                public void run()
                {
                    try
                    {
                        if (!success)
                        {
                            // On failure the spinner stops, the message changes, and the loading
                            // panel becomes a retry button that leads back through handleUI to
                            // another login attempt.
                            updateProgressLoadingVisibility(false);
                            ((TextView) layoutLoading.findViewById(R.id.tvMessage)).setText(R.string.competition_user_login_failed);
                            layoutLoading.setOnClickListener(FragmentCompetition.this);
                        } else
                            handleUI();
                    } catch (Exception e)
                    {

                    }
                }
            });
        }
    };
    
    //========================= CALLBACKS =========================
    //=============================================================
    @Override
    public void onClick(View view)
    {
        // Central handler for views that were given this fragment as listener; unknown ids fall to
        // default and do nothing.
        try
        {
            switch (view.getId())
            {
                case R.id.tvQuestion:
                    handleCompetitionQuestionClick();
                    break;
                case R.id.tvPointsHow:
                    // This path serves the login-prompt panel, so the tutorial variant with login
                    // information is shown.
                    AppTutorial.getInstance().displayTutorial(getActivity(), TUTORIAL_TYPE.WITH_LOGIN_INFO, 0);
                    break;
                // retry after a failed loading, the listener is set on the loading layout
                case R.id.layoutTeamsLoading:
                case R.id.tvMessage:
                    handleUI();
                    break;
                case R.id.tvLogin:
                    // Delegates to the host activity, set in onAttach.
                    homeListener.openLoginPage();
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {}
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // make sure the activity implements the fragments listener
            homeListener = (OnHomeFragmentsListener) activity;
        }
        catch (ClassCastException e)
        {
            // Re-thrown with a clearer message so a host that does not implement the listener
            // fails on attach rather than on first click.
            throw new ClassCastException(activity.toString() + " must implement OnHomeFragmentsListener");
        }
    }

    //========================= LISTENERS =========================
    //=============================================================
    @Override
    public void onGigyaUserStateChanged(boolean isLoggedIn, GigyaUser gigyaUser)
    {
        // The arguments are not used; handleUI reads the current state from the session manager
        // instead.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // REHANDLE UI
                handleUI();
            }
        });
    }

    @Override
    public void onCompetitionUserStateChanged(boolean loggedIn)
    {
        // Posted like the other state events so the panel is recomputed on the Handler thread.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // REHANDLE UI
                handleUI();
            }
        });
    }

    @Override
    public void onCompetitionUserUpdated(final boolean updated, final CompetitionUser user)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Always ends a running refresh, even when the update failed, so the spinner
                    // does not keep going.
                    isUpdatingUserTeam = false;
                    teamInfo.stopCircularAnimation();
                    
                    // Only a successful update redraws the team view with the user's new team.
                    if(updated)
                        updateUserTeamInfo(user.getTeam());
                }
                catch (Exception e) {}
            }
        });
    }

    @Override
    public void onCompetitionUserHasNoPreviousRecord()
    {
        // Re-running handleUI here lets a user with no previous record move on from
        // LOGGING_IN_USER to team loading or selection.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // HANDLE UI
                handleUI();
            }
        });
    }

    //========================= TRACKING =========================
    //============================================================
    void sendTrackingInfo()
    {
        // Only the team-selection and team-info cases have tracking strings; every other case
        // leaves both null and sends nothing.
        try
        {
            String screenName = null;
            String script = null;

            if (currentCase == COMPETITION_LAYOUT_CASE.TEAM_SELECTION)
            {
                screenName = getString(R.string.analytics_screen_name_team_selection);
                script = getString(R.string.npario_team_selection);
            } else if (currentCase == COMPETITION_LAYOUT_CASE.USER_TEAM_INFO)
            {
                screenName = getString(R.string.analytics_screen_name_team_info);
                script = getString(R.string.npario_team_info);
            }

            // Both HomeActivity tracking calls run together; a host of any other class makes the
            // cast throw, which the catch absorbs.
            if (screenName != null && script != null)
            {
                ((HomeActivity) getActivity()).sendTrackingViewScreenName(screenName);
                ((HomeActivity) getActivity()).runNParioScript(script);
            }
        }
        catch (Exception e) {}
    }
}

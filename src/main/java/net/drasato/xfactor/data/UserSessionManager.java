/*
 * Holds the signed-in Gigya user and competition user for the app, mirrors each into
 * DataCacheProvider, and tells registered listeners when either changes. Users are loaded lazily
 * from the cache the first time they are read, and the constructor performs that read so the
 * logged-in flags are set from the start. Login callbacks from UserAuthenticator and
 * UserAccountsManager pass in new Gigya users, while competition data arrives through
 * setCompetitionUser and the update methods. logoutUser clears both users, which fires the same
 * listener events as any other change.
 */
package net.drasato.xfactor.data;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.GigyaProvider;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnUserSessionManagerListener;

public class UserSessionManager 
{
	private static UserSessionManager 		sessionManager 						= null;
	/**
	 * Static, but assigned in the constructor, so it is set once getInstance has run.
	 */
	private static DataCacheProvider 		cacheProvider 						= null;

	private boolean							isGigyaUserLoggedIn					= false;
	private GigyaUser						gigyaUser							= null;
	
	private boolean							isCompetitionUserLoggedIn			= false;
	private CompetitionUser					competitionUser						= null;
	/**
	 * Set to true by callers when the competition user has no record yet; it is cleared whenever
	 * the competition user is set or cleared.
	 */
	boolean									isCompetitionUserHasNoPreviousRecord= false;
	
	ArrayList<OnUserSessionManagerListener>	arrayListeners						= new ArrayList<OnUserSessionManagerListener>();
	
	String 									LOG_TAG 							= "UserSessionManager";
	
	private UserSessionManager()
	{
		cacheProvider = DataCacheProvider.getInstance();
		// Reading both users here loads any cached copies and sets the logged-in flags, so
		// isGigyaUserLoggedIn and isCompetitionUserLoggedIn are correct from their first call.
		getGigyaUser();
		getCompetitionUser();
	}
	
	public static UserSessionManager getInstance()
	{
		if(sessionManager == null)
		{
			sessionManager = new UserSessionManager();
		}
		
		return sessionManager;
	}
	
	/*
	 * Session Management
	 */
	public void logoutUser()
	{
		// Gigya logout is requested first. Clearing the users then always broadcasts a Gigya
		// logout event, and broadcasts a competition logout event only if a competition user was
		// logged in. The disk cache is wiped last.
		Configuration.displayInfoLog(LOG_TAG, "logoutUser called");
		//logout via Gigya
		GigyaProvider.getInstance().logout();
		//remove saved user profiles and auth
		setGigyaUser(null);
		setCompetitionUser(null);
		//clear disk cache
		DataCacheProvider.getInstance().clearCache();
	}
	
	public void onGigyaUserLoggedIn(GigyaUser user)
	{		
		// A null user is ignored, so a login callback without a user never clears a stored
		// session.
		if(user != null)
		{
			setGigyaUser(user);
		}
	}
	
	/**
	 * Intentionally empty: local session data is cleared only by logoutUser, not by this Gigya
	 * callback.
	 */
	public void onGigyaUserLoggedOut()
	{
	}
	
	public void onGigyaUserUpdated(GigyaUser user)
	{
		if(user != null)
		{
			setGigyaUser(user);
		}
	}
	
	/*
	 * Gigya User Profile
	 */
	public boolean isGigyaUserLoggedIn()
	{
		return isGigyaUserLoggedIn;
	}
	
	private void setGigyaUser(GigyaUser user)
	{
		Configuration.displayInfoLog(LOG_TAG, "setGigyaUser called");
		// Passing null logs the user out locally and removes the cached copy; in both branches
		// listeners are notified, even when the state did not change.
		if(user == null)
		{
			Configuration.displayInfoLog(LOG_TAG, "GigyaUser null, data cleared");
			isGigyaUserLoggedIn = false;
			gigyaUser = null;
			
			cacheProvider.removeStoredGigyaUser();
		}
		else
		{
			Configuration.displayInfoLog(LOG_TAG, "GigyaUser valid, data set");
			gigyaUser = user;
			
			cacheProvider.storeGigyaUser(gigyaUser);
			
			isGigyaUserLoggedIn = true;
			gigyaUser = user;
		}
		
		broadcastGigyaUserStateChanged(isGigyaUserLoggedIn, gigyaUser);
	}
	
	public GigyaUser getGigyaUser() 
	{
		// Returns the in-memory user or, if there is none, the cached one. The logged-in flag is
		// set only when the cached user has an id, so a cached user without an id is returned
		// while the flag stays false. Read errors are swallowed and leave the result null.
		if(gigyaUser == null)
		{
			try
			{
				gigyaUser = cacheProvider.getStoredGigyaUser();
				
				if(gigyaUser != null && gigyaUser.getId() != null)
				{
					isGigyaUserLoggedIn = true;
				}
			}
			catch(Exception e)
			{
			}
		}
		
		return gigyaUser;
	}
	
	public void saveGigyaUserLoginCredentials(String email, String password)
	{
		// Credentials are handed to DataCacheProvider, which decides how they are stored.
		cacheProvider.storeGigyaUserCredentials(email, password);
	}
	
	public HashMap<String, String> getGigyaUserloginCredentials()
	{
		return cacheProvider.getStoredGigyaUserCredentials();
	}
	
	public void removeGigyaUserLoginCredentials()
	{
		cacheProvider.removeStoredGigyaUserCredentials();
	}
	
	
	/*
	 * Competition User Profile
	 */
	public CompetitionUser getCompetitionUser() 
	{
		if(competitionUser == null)
		{
			try
			{
				competitionUser = cacheProvider.getStoredCompetitionUser();
				
				if(competitionUser != null && competitionUser.getId() != null)
				{
					isCompetitionUserLoggedIn = true;
				}
			}
			catch(Exception e)
			{
			}
		}
		
		return competitionUser;
	}
	
	public boolean isCompetitionUserLoggedIn()
	{
		return isCompetitionUserLoggedIn;
	}
	
	public void setCompetitionUser(CompetitionUser user)
	{
		Configuration.displayInfoLog(LOG_TAG, "setCompetitionUser called");
		// Read before the change so the state-changed event fires only on a transition: null after
		// being logged in, or a user after being logged out.
		boolean previousStateLogged = isCompetitionUserLoggedIn();
		
		if(user == null)
		{
			Configuration.displayInfoLog(LOG_TAG, "CompetitionUser null, data cleared");
			isCompetitionUserLoggedIn 				= false;
			competitionUser 						= null;
			isCompetitionUserHasNoPreviousRecord 	= false;
			
			cacheProvider.removeStoredCompetitionUser();
		
			if(previousStateLogged)	//if user was previously logged in, broadcast state change
			{
				broadcastCompetitionUserStateChanged(false);
			}
		}
		else
		{
			Configuration.displayInfoLog(LOG_TAG, "CompetitionUser valid, user set");
			// Any new user record resets the no-previous-record flag; passing false sends no
			// broadcast.
			setCompetitionUserHasNoPreviousRecord(false);
			
			competitionUser = user;
			
			cacheProvider.storeCompetitionUser(user);
			
			isCompetitionUserLoggedIn = true;
			competitionUser = user;
			
			// The updated event is sent on every non-null set, including team and score refreshes;
			// the state-changed event follows only on the first login.
			broadcastCompetitionUserUpdated(true, competitionUser);
			
			if(!previousStateLogged)	//if user was not logged in before, broadcast state change
			{
				broadcastCompetitionUserStateChanged(true);
			}
		}
	}
	
	public void updateCompetitionUserTeam(CompetitionTeam team)
	{
		Configuration.displayInfoLog(LOG_TAG, "updateCompetitionUserTeam called");
		
		try
		{
			// Only a team whose slug matches the current user's team is applied. With no current
			// user or team, the null access throws and is swallowed, leaving the user unchanged.
			if(team != null && team.getSlug() != null)
			{
				String userTeamSlug = competitionUser.getTeam().getSlug();
				
				if(userTeamSlug.equals(team.getSlug()))
				{
					Configuration.displayInfoLog(LOG_TAG, "CompetitionTeam valid, user updated");
					competitionUser.setTeam(team);
					// Saving again through setCompetitionUser stores the changed user and
					// broadcasts an update.
					setCompetitionUser(competitionUser);
				}
			}	
		}
		catch(Exception e)
		{
		}
	}
	
	public void updateCompetitionUserScore(String gigyaId, CompetitionScore score)
	{
		Configuration.displayInfoLog(LOG_TAG, "updateCompetitionUserScore called");
		
		try
		{
			// The score is applied only when gigyaId matches the current user's. A null gigyaId or
			// a missing current user throws and is swallowed, so nothing changes.
			if(gigyaId.equals(competitionUser.getGigyaId()) && score != null)
			{
				Configuration.displayInfoLog(LOG_TAG, "CompetitionScore valid, user updated");
				competitionUser.setScore(score);
				setCompetitionUser(competitionUser);
			}	
		}
		catch(Exception e)
		{
		}
	}
	
	public boolean isCompetitionUserHasNoPreviousRecord()
	{
		return isCompetitionUserHasNoPreviousRecord;
	}
	
	public void setCompetitionUserHasNoPreviousRecord(boolean hasNoPreviousRecord)
	{
		Configuration.displayInfoLog(LOG_TAG, "setCompetitionUserHasNoPreviousRecord " + hasNoPreviousRecord);
		isCompetitionUserHasNoPreviousRecord = hasNoPreviousRecord;
		
		// Only true is broadcast; false just clears the flag.
		if(isCompetitionUserHasNoPreviousRecord)
		{
			broadcastCompetitionUserHasNoPreviousRecord();
		}
	}
	
	/*
	 * Manage event listeners
	 */
	public void registerEventListener(OnUserSessionManagerListener listener)
	{
		try
		{
			// Duplicates are skipped, so each listener receives each event once.
			if(!arrayListeners.contains(listener))
			{
				arrayListeners.add(listener);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	public void unregisterEventListener(OnUserSessionManagerListener listener)
	{
		try
		{
			if(arrayListeners.contains(listener))
			{
				arrayListeners.remove(listener);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/*
	 * Broadcast events
	 */
	void broadcastGigyaUserStateChanged(boolean isLoggedIn, GigyaUser user)
	{
		Configuration.displayInfoLog(LOG_TAG, "broadcastGigyaUserStateChanged called, isLoggedIn=" + isLoggedIn);
		
		try
		{
			// In this and the other broadcast methods, an exception from one listener ends the
			// loop, so later listeners miss that event.
			for (OnUserSessionManagerListener listener : arrayListeners) 
			{
				listener.onGigyaUserStateChanged(isLoggedIn, user);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	void broadcastCompetitionUserHasNoPreviousRecord()
	{
		Configuration.displayInfoLog(LOG_TAG, "broadcastCompetitionUserHasNoPreviousRecord");
		
		try
		{
			for (OnUserSessionManagerListener listener : arrayListeners) 
			{
				listener.onCompetitionUserHasNoPreviousRecord();
			}
		}
		catch(Exception e)
		{
		}
	}
	
	void broadcastCompetitionUserStateChanged(boolean isLoggedIn)
	{
		Configuration.displayInfoLog(LOG_TAG, "broadcastCompetitionUserStateChanged called, isLoggedIn=" + isLoggedIn);
		
		try
		{
			for (OnUserSessionManagerListener listener : arrayListeners) 
			{
				listener.onCompetitionUserStateChanged(isLoggedIn);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	void broadcastCompetitionUserUpdated(boolean isUpdated, CompetitionUser user)
	{
		Configuration.displayInfoLog(LOG_TAG, "broadcastCompetitionUserUpdated called, isUpdated=" + isUpdated);
		
		try
		{
			for (OnUserSessionManagerListener listener : arrayListeners) 
			{
				listener.onCompetitionUserUpdated(isUpdated, user);
			}
		}
		catch(Exception e)
		{
		}
	}
}

/*
 * Links a Facebook or Twitter account to the signed-in user through GigyaProvider and reports the
 * outcome to one caller-supplied listener. Each add method stores the listener and starts the
 * connection, and the shared Gigya callback notifies that listener once and then clears it.
 */
package net.drasato.xfactor.data;

import net.drasato.xfactor.data.gigya.GigyaProvider;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaAccountLinkedListener;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnUserAccountsManagerListener;

public class UserAccountsManager 
{
	private static UserAccountsManager 			userAccountsManager 	= null;
	
	OnUserAccountsManagerListener				userAccountsManagerListener	= null;
	
	private UserAccountsManager()
	{
	}
	
	public static UserAccountsManager getInstance()
	{
		if(userAccountsManager == null)
		{
			userAccountsManager = new UserAccountsManager();
		}
		
		return userAccountsManager;
	}
	
	/*
	 * Account Linking Callback Listener
	 */
	private OnGigyaAccountLinkedListener				gigyaAccountLinkedListener				= new OnGigyaAccountLinkedListener()
	{
		@Override
		public void onFailed()
		{
			if(userAccountsManagerListener != null)
			{
				userAccountsManagerListener.onAccountsLinked(false);
			}
			
			// Clearing the listener makes each outcome reach the caller once; a later callback
			// that arrives without a new request is dropped.
			userAccountsManagerListener = null;
		}
		
		@Override
		public void onSuccess(GigyaUser gigyaUser) 
		{
			// The session is updated before the listener is told, so the listener can read the
			// linked user from UserSessionManager.
			UserSessionManager.getInstance().onGigyaUserUpdated(gigyaUser);
			
			if(userAccountsManagerListener != null)
			{
				userAccountsManagerListener.onAccountsLinked(true);
			}
			
			userAccountsManagerListener = null;
		}

		@Override
		public void onCancelled() 
		{
			if(userAccountsManagerListener != null)
			{
				userAccountsManagerListener.onRequestCancelled();
			}
			
			userAccountsManagerListener = null;
		}
	};
	
	public void addFacebookAccount(OnUserAccountsManagerListener listener)
	{
		// Only one request is tracked: calling again before a result replaces the earlier
		// listener, which then gets no callback.
		userAccountsManagerListener = listener;
		GigyaProvider.getInstance().addConnection("facebook", gigyaAccountLinkedListener);
	}
	
	public void addTwitterAccount(OnUserAccountsManagerListener listener)
	{
		userAccountsManagerListener = listener;
		GigyaProvider.getInstance().addConnection("twitter", gigyaAccountLinkedListener);
	}
}

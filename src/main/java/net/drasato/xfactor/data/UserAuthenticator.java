/*
 * Routes login and registration requests to GigyaProvider and turns its callbacks into events for
 * one UI listener. The constructor registers the inner Gigya listener, so GigyaProvider reports
 * results back here. When Gigya reports a pending registration, the token and user are held until
 * completePendingRegistrationViaGigya sends the missing account data, or until a final outcome or
 * a cancel clears them. Each broadcast helper checks for a listener and swallows any exception the
 * listener throws.
 */
package net.drasato.xfactor.data;

import net.drasato.xfactor.data.gigya.GigyaProvider;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaLoginListener;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnUserAuthenticatorListener;

public class UserAuthenticator 
{
	private static UserAuthenticator 				userAuthenticator 						= null;
	
	String											pendingGigyaRegToken 					= null;
	GigyaUser										pendingGigyaUser						= null;
	OnUserAuthenticatorListener						userAuthenticatorListener				= null;
	
	private UserAuthenticator()
	{
		// Field initializers run before the constructor body, so gigyaLoginListener is already
		// built when it is registered here.
		GigyaProvider.getInstance().setOnGigyaLoginListener(gigyaLoginListener);
	}
	
	public static UserAuthenticator getInstance()
	{
		if(userAuthenticator == null)
		{
			userAuthenticator = new UserAuthenticator();
		}
		
		return userAuthenticator;
	}
	
	/*
	 * User Authenticator Login Callback Listeners
	 */
	OnGigyaLoginListener							gigyaLoginListener						= new OnGigyaLoginListener()
	{
		
		@Override
		public void onError(String errorMessage)
		{
			// Pending registration data is kept on errors, so the user can correct the form and
			// complete the same registration.
			broadcastError(errorMessage);
		}
		
		@Override
		public void onRegisterSuccessful()
		{
			removePendingGigyaData();
			broadcastSuccessfulRegistration();
		}

		@Override
		public void onLoggedIn(GigyaUser gigyaUser) 
		{
			removePendingGigyaData();
			// The session is stored before the UI is told of the login, so listeners can read the
			// user straight away.
			UserSessionManager.getInstance().onGigyaUserLoggedIn(gigyaUser);
			broadcastSuccessfulLogin();
		}

		@Override
		public void onLoggedOut() 
		{
			removePendingGigyaData();
			// Logout clears only the pending data and the session; no UI event is sent.
			UserSessionManager.getInstance().onGigyaUserLoggedOut();
		}

		@Override
		public void onLoginCancelled() 
		{
			removePendingGigyaData();
			broadcastLoginCancelled();
		}

		@Override
		public void onRegistrationVerifyEmail() 
		{
			removePendingGigyaData();
			broadcastRegistrationVerifyEmail();
		}

		@Override
		public void onRegistrationPending(String regToken, GigyaUser gigyaUser) 
		{
			// These are kept for completePendingRegistrationViaGigya, which needs the token to
			// finish this account.
			pendingGigyaRegToken 	= regToken;
			pendingGigyaUser 		= gigyaUser;
			
			broadcastPendingRegistration(gigyaUser);
		}

		@Override
		public void onRegistrationEmailExist(String emailAddress) 
		{
			// Pending data is also kept here, so the user can enter another address and retry.
			broadcastRegistrationEmailExist(emailAddress);
		}
	};
	
	public void loginViaFacebook()
	{
		GigyaProvider.getInstance().loginViaFacebook();
	}
	
	public void loginViaTwitter()
	{
		GigyaProvider.getInstance().loginViaTwitter();
	} 
	
	public void loginViaEmail(String emailAddress, String password)
	{
		GigyaProvider.getInstance().loginUser(emailAddress, password);
	}

	public void registerViaGigya(	String firstName, 
									String lastName, 
									String emailAddress, 
									String password, 
									Configuration.GENDER gender, 
									String dayOfBirth,
									String monthOfBirth,
									String yearOfBirth,
									String countryOfResidence,  
									boolean newsLetterSelected, 
									boolean otherPromotionsSelected)
	{
		GigyaProvider.getInstance().registerNewUser(	firstName, 
													lastName, 
													emailAddress, 
													password, 
													gender, 
													dayOfBirth,
													monthOfBirth,
													yearOfBirth,
													countryOfResidence, 
													newsLetterSelected, 
													otherPromotionsSelected);
	}
	
	public void completePendingRegistrationViaGigya(String firstName, 
													String lastName, 
													String emailAddress, 
													Configuration.GENDER gender, 
													String dayOfBirth,
													String monthOfBirth,
													String yearOfBirth,
													String countryOfResidence, 
													boolean newsLetterSelected, 
													boolean otherPromotionsSelected)
	{
		// Without a pending user, nothing is sent to Gigya, and the listener gets onError with a
		// null message.
		if(pendingGigyaUser != null)
		{
			// Origin and usage are taken from the pending user and sent back unchanged along with
			// the form data.
			String registrationOrigin 	= pendingGigyaUser.getRegistrationOrigin();
			String registrationUsage 	= pendingGigyaUser.getRegistrationUsage();
			
			GigyaProvider.getInstance().setAccountInfo(	pendingGigyaRegToken, 
														firstName, 
														lastName, 
														emailAddress, 
														gender, 
														dayOfBirth,
														monthOfBirth,
														yearOfBirth,
														countryOfResidence, 
														newsLetterSelected, 
														otherPromotionsSelected, 
														registrationOrigin, 
														registrationUsage);
		}
		else
		{
			removePendingGigyaData();
			broadcastError(null);
		}
	}
	
	public void cancelGigyaRegistration()
	{
		// Drops the pending token and user only; nothing is sent to Gigya and no event is
		// broadcast.
		removePendingGigyaData();
	}
	
	private void removePendingGigyaData()
	{
		pendingGigyaRegToken 	= null;
		pendingGigyaUser 		= null;
	}

	public void setCallbackListener(OnUserAuthenticatorListener listener)
	{
		// Replaces any earlier listener, since only one receives events; null stops them.
		userAuthenticatorListener = listener;
	}
	
	private void broadcastPendingRegistration(GigyaUser gigyaUser)
	{
		try
		{
			if(userAuthenticatorListener != null)
			{
				userAuthenticatorListener.onRegistrationPending(gigyaUser);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	private void broadcastError(String message)
	{
		try
		{
			if(userAuthenticatorListener != null)
			{
				userAuthenticatorListener.onError(message);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	private void broadcastSuccessfulRegistration()
	{
		try
		{
			if(userAuthenticatorListener != null)
			{
				userAuthenticatorListener.onRegisterSuccessful();
			}
		}
		catch(Exception e)
		{
		}
	}
	
	private void broadcastRegistrationVerifyEmail()
	{
		try
		{
			if(userAuthenticatorListener != null)
			{
				userAuthenticatorListener.onRegistrationVerifyEmail();
			}
		}
		catch(Exception e)
		{
		}
	}
	
	private void broadcastLoginCancelled()
	{
		try
		{
			if(userAuthenticatorListener != null)
			{
				userAuthenticatorListener.onLoginCancelled();
			}
		}
		catch(Exception e)
		{
		}
	}
	
	private void broadcastRegistrationEmailExist(String emailAddress)
	{
		try
		{
			if(userAuthenticatorListener != null)
			{
				userAuthenticatorListener.onRegistrationEmailExist(emailAddress);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	private void broadcastSuccessfulLogin()
	{
		try
		{
			if(userAuthenticatorListener != null)
			{
				userAuthenticatorListener.onLoggedIn();
			}
		}
		catch(Exception e)
		{
		}
	}
}

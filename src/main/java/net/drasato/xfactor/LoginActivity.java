/*
 * Runs the sign-in flow by swapping three sections (options, email and password credentials,
 * registration) in one container, with currentSection and fragment tracking which one is on top.
 * Fragments report user actions through the OnLoginFragmentsListener methods. Email, Facebook and
 * Twitter logins go to the UserAuthenticator singleton, whose results come back through
 * userAuthenticatorListener; that listener is registered in onCreate and cleared in onDestroy.
 * Every section change goes through switchSection, which loads the fragment and then sends an
 * analytics view and a per-section script, both keyed on currentSection. A successful outcome
 * finishes with RESULT_OK, and an intent carrying the "push" extra finishes with result code 30.
 */
package net.drasato.xfactor;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserAuthenticator;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.fragments.FragmentLoginCredentials;
import net.drasato.xfactor.fragments.FragmentLoginOptions;
import net.drasato.xfactor.fragments.FragmentRegisterNew;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.listeners.OnLoginFragmentsListener;
import net.drasato.xfactor.listeners.OnUserAuthenticatorListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;

public class LoginActivity extends FragmentActivity implements OnLoginFragmentsListener {
	AppActionBar actionBar;
	/**
	 * Read from the "fromSplash" extra. updateHeader hides the back arrow only while this is true
	 * and the options section shows.
	 */
	boolean fromSplash;
	/**
	 * Never attached to the layout. It only loads the scripts chosen by runNPario and is destroyed
	 * in onDestroy.
	 */
	WebView wvNPario;
	ProgressDialog pdLoading;
	FragmentManager fragmentManager;
	/**
	 * Built with the activity on the main thread, so onShowProgress posts dialog work there even
	 * when called from the login thread.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the section fragment that was last added or looked up. updateUIVisibility casts it by
	 * currentSection, so the two must change together.
	 */
	Fragment fragment = null;
	private Tracker mGaTracker;
	public enum LOGIN_FRAGMENT{LOGIN_OPTIONS, LOGIN_CREDENTIALS, REGISTER_NEW };
	LOGIN_FRAGMENT currentSection = LOGIN_FRAGMENT.LOGIN_OPTIONS;
	/**
	 * Written by the login thread in onLoginSelected and read in onLoggedIn. email and password
	 * stay null unless remember was chosen.
	 */
	boolean rememberUser = false;
	String email;
	String password;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		try {
			fromSplash = getIntent().getBooleanExtra("fromSplash", false);
		} catch (Exception e) {}
		
		// Must run before switchSection, which uses fragmentManager, mGaTracker and wvNPario set
		// up here.
		initialize();
		
		switchSection(LOGIN_FRAGMENT.LOGIN_OPTIONS);
		
		updateHeader();
		
		try {
			UserAuthenticator.getInstance().setCallbackListener(userAuthenticatorListener);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Clearing the listener keeps the singleton from calling back into a destroyed
			// activity.
			UserAuthenticator.getInstance().setCallbackListener(null);
			wvNPario.destroy();
		} catch (Exception e) {
			
		}
		
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			boolean chat = intent.getBooleanExtra("push", false);
			
			if (chat) {
				// Only an intent with "push" set to true closes the screen, with result code 30;
				// any other intent changes nothing.
				setResult(30);
				finish();
			}
		} catch (Exception e) {}			
	}
	
	@Override
	protected void onResume() {
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.LOG_IN);
		
		super.onResume();
	}

	void initialize() {
		try {
			// Fills the shared Configuration context and handler only when none was set yet, so
			// earlier values are kept.
			if (Configuration.getAppContext() == null) {
				Configuration.setAppContext(getApplicationContext());
				Configuration.setAppHandler(handler);
			}
			
			actionBar = (AppActionBar) findViewById(R.id.actionBar);
			actionBar.setListener(new OnActionBarListener() {
				@Override
				public void onActionSelected(AppActionBar.RIGHT_ACTION action) {}
				
				@Override
				public void onBackSelected() {
					// The action-bar arrow shares onBackAction with the hardware back key and
					// closes the activity only when there is no section to pop.
					boolean used = onBackAction();
					
					if (!used) {
						finish();
					}					
				}

				@Override
				public void onAddTweetSelected() {}
			});
			
			actionBar.setRightAction(AppActionBar.RIGHT_ACTION.NONE);
			
			fragmentManager = getSupportFragmentManager();
			mGaTracker = EasyTracker.getInstance(this);
			
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);
			
			// The whole setup sits in one try, so an exception skips every later step. JavaScript
			// is enabled so the scripts runNPario loads can run.
			wvNPario = new WebView(getApplicationContext());
			wvNPario.getSettings().setJavaScriptEnabled(true);
			wvNPario.getSettings().setSaveFormData(true);
			wvNPario.getSettings().setUseWideViewPort(true);
			wvNPario.getSettings().setLoadWithOverviewMode(true);
		} catch (Exception e) {}
	}
	
	void updateHeader() {
		try {
			// The arrow is hidden only for the splash entry on the options section; every other
			// case shows it.
			if (fromSplash && currentSection == LOGIN_FRAGMENT.LOGIN_OPTIONS) {
				actionBar.changeBackVisibility(false);
			} else {
				actionBar.changeBackVisibility(true);
			}
		} catch (Exception e) {}
	}
	
	void switchSection(LOGIN_FRAGMENT section) {
		loadSection(section);
		
		sendTrackingView();
		runNPario();
	}
	
	void loadSection(LOGIN_FRAGMENT section) {
		try {
			switch (section) {
				case LOGIN_OPTIONS: {
					fragment = new FragmentLoginOptions();
					
					// popBackStack is asynchronous, so the count read next still includes the
					// entry being popped. The options fragment is therefore added only when the
					// stack was already empty, as on first load, and without a back-stack entry,
					// so it stays at the bottom.
					fragmentManager.popBackStack();
					
					int count = fragmentManager.getBackStackEntryCount();
					
					if (count == 0) {
						fragmentManager.beginTransaction()
							.add(R.id.flContainer, fragment, LOGIN_FRAGMENT.LOGIN_OPTIONS.toString())
							.commit();
					}
					
					currentSection = LOGIN_FRAGMENT.LOGIN_OPTIONS;
					
					break;
				}
				
				case LOGIN_CREDENTIALS: {
					// add stacks fragments in flContainer instead of replacing them, so the
					// outgoing section's views are hidden first. This must happen while fragment
					// and currentSection still describe that section.
					updateUIVisibility(true);
					
					fragment = new FragmentLoginCredentials();
					
					// With addToBackStack, stack depth tracks the section: options to credentials
					// gives 1, credentials to register gives 2.
					fragmentManager.beginTransaction()
						.addToBackStack(null)
						.add(R.id.flContainer, fragment, LOGIN_FRAGMENT.LOGIN_CREDENTIALS.toString())
						.commit();
					
					currentSection = LOGIN_FRAGMENT.LOGIN_CREDENTIALS;
					
					break;
				}
				
				case REGISTER_NEW: {
					updateUIVisibility(true);
					
					fragment = new FragmentRegisterNew();
					
					fragmentManager.beginTransaction()
						.addToBackStack(null)
						.add(R.id.flContainer, fragment, LOGIN_FRAGMENT.REGISTER_NEW.toString())
						.commit();
					
					currentSection = LOGIN_FRAGMENT.REGISTER_NEW;
					
					break;
				}
			}
			
			// Runs after currentSection is set, so the arrow matches the new section.
			updateHeader();
		} catch (Exception e) {}
	}
	
	/**
	 * REGISTER_NEW has no branch, so nothing is toggled while it is current.
	 */
	void updateUIVisibility(boolean hideOld) {
		try {
			if (hideOld) {
				if (currentSection == LOGIN_FRAGMENT.LOGIN_OPTIONS) {
					((FragmentLoginOptions) fragment).updateUIVisivility(false);
				} else if (currentSection == LOGIN_FRAGMENT.LOGIN_CREDENTIALS) {
					((FragmentLoginCredentials) fragment).updateUIVisivility(false);
				}
			} else {
				if (currentSection == LOGIN_FRAGMENT.LOGIN_OPTIONS) {
					((FragmentLoginOptions) fragment).updateUIVisivility(true);
				} else if (currentSection == LOGIN_FRAGMENT.LOGIN_CREDENTIALS) {
					((FragmentLoginCredentials) fragment).updateUIVisivility(true);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Returns true after popping a section and false on an empty stack, leaving the caller to
	 * close. The depth before the pop picks what is uncovered: 1 means options, 2 means
	 * credentials. That fragment is found by its tag and its views are shown again.
	 */
	boolean onBackAction() {
		try {
			int count = fragmentManager.getBackStackEntryCount();
			
			if (count > 0) {
				fragmentManager.popBackStack();
				
				if (count == 1) {
					currentSection = LOGIN_FRAGMENT.LOGIN_OPTIONS;
					fragment = fragmentManager.findFragmentByTag(LOGIN_FRAGMENT.LOGIN_OPTIONS.toString());
				} else if (count == 2) {
					currentSection = LOGIN_FRAGMENT.LOGIN_CREDENTIALS;
					fragment = fragmentManager.findFragmentByTag(LOGIN_FRAGMENT.LOGIN_CREDENTIALS.toString());
				}
				
				updateUIVisibility(false);
				
				updateHeader();
				
				// Any pending registration is cancelled on every pop, whichever section was left.
				UserAuthenticator.getInstance().cancelGigyaRegistration();
				
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:{
				boolean used = onBackAction();
				
				// Falls through to the default back handling only when no section was popped.
				return used ? true : super.onKeyDown(keyCode, event);
			}
			
			default: {
				return super.onKeyDown(keyCode, event);
			}
		}
	}
	
	/**
	 * Every one of these outcomes dismisses the progress dialog opened by onShowProgress(true).
	 */
	OnUserAuthenticatorListener userAuthenticatorListener = new OnUserAuthenticatorListener() {
		@Override
		public void onLoggedIn() {
			// Credentials are saved only after a successful login and only when remember was
			// chosen.
			if (rememberUser) {
				UserSessionManager.getInstance().saveGigyaUserLoginCredentials(email, password);
			}
			
			onShowProgress(false);
			onGoToHomeScreen(true);
		}
		
		@Override
		public void onRegistrationVerifyEmail() {
			onShowProgress(false);
			Configuration.displayToast(R.string.message_check_email_verify_account, Toast.LENGTH_LONG);
			onGoToHomeScreen(false);
		}
		
		@Override
		public void onRegistrationPending(GigyaUser user) {
			try {
				onShowProgress(false);
				// switchSection comes first, so fragment already holds the new FragmentRegisterNew
				// when it is cast and given the pending user.
				switchSection(LOGIN_FRAGMENT.REGISTER_NEW);
				((FragmentRegisterNew) fragment).setupPendingDetails(user);
			} catch (Exception e) {}
		}
		
		@Override
		public void onRegistrationEmailExist(String email) {
			String message = getString(R.string.message_registration_email_exist);
			
			if (email != null) {
				// The email, when present, is placed before the localized message.
				message = email + " " + message;
			}
			
			Configuration.displayToast(message, Toast.LENGTH_LONG);
			
			onShowProgress(false);
		}
		
		@Override
		public void onError(String error) {
			onShowProgress(false);
			// Error text is shown as given, in a short toast.
			Configuration.displayToast(error, Toast.LENGTH_SHORT);
		}
		
		@Override
		public void onRegisterSuccessful() {
			onShowProgress(false);
			onGoToHomeScreen(true);
		}
		
		@Override
		public void onLoginCancelled() {
			onShowProgress(false);
		}
	};

	@Override
	public void onOpenMBCLogin() {
		switchSection(LOGIN_FRAGMENT.LOGIN_CREDENTIALS);
	}

	@Override
	public void onRegisterMBCUser() {
		switchSection(LOGIN_FRAGMENT.REGISTER_NEW);
	}

	@Override
	public void onGoToHomeScreen(boolean isResultOk) {
		// Finishes with RESULT_OK whatever isResultOk holds.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLoginSelected(final String email, final String password, final boolean remember) {
		try {
			// A null email or password returns without showing the dialog or starting a login.
			if (email == null || password == null) {
				return;
			}
			
			onShowProgress(true);
			
			// The login call runs on its own thread, off the UI thread; its result arrives through
			// userAuthenticatorListener.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Set before loginViaEmail, so onLoggedIn sees them. With remember false,
						// both are nulled and nothing is saved.
						rememberUser = remember;
						
						if (remember) {
							LoginActivity.this.email = email;
							LoginActivity.this.password = password;
						} else {
							LoginActivity.this.email = null;
							LoginActivity.this.password = null;
						}
						
						UserAuthenticator.getInstance().loginViaEmail(email, password);
					} catch (Exception e) {}
				}
			}).start();
		} catch (Exception e) {}
	}

	@Override
	public void onForgotPassword() {
		try {
			// Closes any open dialog before opening the reset page in WebViewActivity through the
			// "url" extra.
			onShowProgress(false);
			
			Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
			intent.putExtra("url", "http://www.broadcaster.example/ar/resetpasswordmobile.html");
			
			startActivityForResult(intent, 5);
		} catch (Exception e) {}
	}

	@Override
	public void onShowProgress(boolean show) {
		try {
			// Both branches post to handler, so the dialog is created and dismissed on the main
			// thread. Each show overwrites pdLoading, so a dismiss reaches only the latest dialog.
			// A dismiss before any show does nothing.
			if (show) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							pdLoading = new ProgressDialog(LoginActivity.this);
							pdLoading.setIndeterminate(true);
							// Not cancelable by the user; only onShowProgress(false) removes it.
							pdLoading.setCancelable(false);
							pdLoading.setMessage(getString(R.string.message_loading_progress));
							pdLoading.show();
						} catch (Exception e) {}
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (pdLoading != null) pdLoading.dismiss();
						} catch (Exception e) {}
					}
				});
			}
		} catch (Exception e) {}
	}

	@Override
	public void onFacebookLoginSelected() {
		onShowProgress(true);
		
		// Unlike email login, this calls the authenticator on the caller's thread.
		UserAuthenticator.getInstance().loginViaFacebook();
	}

	@Override
	public void onTwitterLoginSelected() {
		onShowProgress(true);
		
		UserAuthenticator.getInstance().loginViaTwitter();
	}
	
	@Override
	public void onOpenTerms() {
		try {
			Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
			intent.putExtra("url", "http://www.broadcaster.example/ar/termsandconditionsmobile");
			
			startActivityForResult(intent, 6);
		} catch (Exception e) {}
	}
	
	// Loads the nPario tracking script of the current section in the hidden web view
	void runNPario() {
		try {
			String script = "";
			
			// Reads currentSection, so it must follow loadSection, as switchSection ensures.
			switch (currentSection) {
				case LOGIN_OPTIONS:{
					script = getString(R.string.npario_login_options);
					
					break;
				}
				
				case LOGIN_CREDENTIALS:{
					script = getString(R.string.npario_login_credentials);
					
					break;
				}
				
				case REGISTER_NEW:{
					script = getString(R.string.npario_register);
					
					break;
				}
				
				default: break;
			}
			
			wvNPario.loadUrl(script);
		} catch (Exception e) {}
	}
	
	void sendTrackingView() {
		try {
			String screenName = "";
			
			switch (currentSection) {
				case LOGIN_OPTIONS:{
					screenName = getString(R.string.analytics_screen_name_login_options);
					
					break;
				}
				
				case LOGIN_CREDENTIALS:{
					screenName = getString(R.string.analytics_screen_name_login_credentials);
					
					break;
				}
				
				case REGISTER_NEW:{
					screenName = getString(R.string.analytics_screen_name_register);
					
					break;
				}
				
				default: break;
			}
		
			// The screen name is set first so that the app-view hit sent next carries it.
			mGaTracker.set(Fields.SCREEN_NAME, screenName);
			mGaTracker.send(MapBuilder.createAppView().build());
		} catch (Exception e) {}
	}
}

/*
 * Starts the app: it stores the app context, a main-thread handler and the screen size in
 * Configuration, then checks the app's update state in the background. The AsyncSplash result
 * picks the next step: a retry dialog on failure, a non-cancelable update dialog that can open the
 * store listing, or, after an optional 600 ms delay, Login or Home started for a result.
 * onActivityResult then moves from login on to Home, or finishes the splash. The flags
 * skipRegistration, cancelled, fromPush and withDelay are shared by the task, the delayed runnable
 * and the result handler.
 */
package net.drasato.xfactor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.CompetitionPointsManager;
import net.drasato.xfactor.push.PushHandler;

public class SplashActivity extends ActionBarActivity {
	
	/**
	 * Request codes for the two child screens; onActivityResult treats any code other than
	 * OPEN_REGISTRATION, including OPEN_HOME coming back, as a reason to finish.
	 */
	private final int OPEN_HOME=3;
	private final int OPEN_REGISTRATION=4;
	
	AlertDialog alertDialog;
	AsyncSplash asyncThread;
	/**
	 * When true, doInBackground skips the update check and reports UPDATED, and the delayed
	 * runnable goes to Home even without a logged-in user; each navigation resets it to false.
	 */
	boolean skipRegistration=false;
	boolean withDelay=false;
	/**
	 * Set by onBackPressed so that a navigation runnable still waiting in the handler starts no
	 * activity.
	 */
	boolean cancelled=false;
	boolean fromPush=false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initialize();
        // The task starts before fromPush is read, but fromPush is only used inside a runnable
        // posted from onPostExecute on the main thread, which cannot run until onCreate returns.
        startTask(true);
        // Get Push Intent First
        try{
        	fromPush=getIntent().getBooleanExtra("push", false);
		}catch (Exception ex){
		}
    }
    
    void initialize() {
    	try{
    		Configuration.setAppContext(getApplicationContext());
    		// Created on the main thread; onPostExecute posts the delayed navigation through it,
    		// so the runnable runs on the UI thread.
    		Configuration.setAppHandler(new Handler());
    		
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    Configuration.saveScreenWidth(displaymetrics.widthPixels);
		    Configuration.saveScreenHeight(displaymetrics.heightPixels);
    	}catch (Exception ex){}
    }
    
    void startTask(boolean withDelay) {
    	try{
	    	asyncThread=new AsyncSplash();
			// On Honeycomb and later the task runs on the thread pool so it is not queued behind
			// other AsyncTasks on the serial default executor; withDelay becomes params[0].
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) asyncThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, withDelay);
			else asyncThread.execute(withDelay);
    	} catch (Exception ex) {}
    }
    
    class AsyncSplash extends AsyncTask<Boolean, Void, Configuration.APP_UPDATE_RESPONSE> {
    	
    	@Override
        protected Configuration.APP_UPDATE_RESPONSE doInBackground(Boolean... params) {
    		// Writes the activity field, not a local; onPostExecute reads the same field to choose
    		// a 600 ms or 0 ms delay.
    		withDelay = params[0];
    		Configuration.APP_UPDATE_RESPONSE res = Configuration.APP_UPDATE_RESPONSE.FAILED;
    		try {
    			// An exception from the check finishes the activity and still returns the FAILED
    			// default.
    			if (!skipRegistration) res = DataProvider.getInstance().isAppUpdated(SplashActivity.this);
    			else res = Configuration.APP_UPDATE_RESPONSE.UPDATED;
    		} catch (Exception e) {
    			finish();
    		}
    		return res;
        }
        
        @Override
        protected void onPostExecute(Configuration.APP_UPDATE_RESPONSE res) {
    		try{
    			// For example, FAILED shows the retry dialog, FORCE_UPDATE shows the update
    			// dialog, and any other value such as UPDATED schedules navigation.
    			if (res == Configuration.APP_UPDATE_RESPONSE.FAILED) openNoInternetDialog();
    			else if (res == Configuration.APP_UPDATE_RESPONSE.FORCE_UPDATE) openUpdateDialog();
    			else
    				Configuration.getAppHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!cancelled) {
								// A user who is not logged in goes to LoginActivity marked
								// fromSplash; otherwise Home gets the push flag, and fromPush is
								// cleared so a later Home start does not repeat it.
								if (!UserSessionManager.getInstance().isGigyaUserLoggedIn() && !skipRegistration) {
									skipRegistration = false;
									Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
									intent.putExtra("fromSplash", true);
									startActivityForResult(intent, OPEN_REGISTRATION);
								} else {
									skipRegistration=false;
									Intent intent=new Intent(getApplicationContext(),HomeActivity.class);
									intent.putExtra("push", fromPush);
									startActivityForResult(intent, OPEN_HOME);
									fromPush=false;
								}
							}
						}
					}, withDelay ? 600 : 0);
    		}catch (Exception ex) {}
        }
    } 
    
    @Override
	protected void onDestroy() {
		// Tells PushHandler the app is closed and stops the competition points sync before the
		// activity is torn down.
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.CLOSED);
		// Stop Background Scheduled Tasks
		CompetitionPointsManager.getInstance().stopScheduledSync();
		super.onDestroy();
	}
    
    @Override
	public void onBackPressed(){
		// Cancelling the task alone would not stop an already posted runnable, so the cancelled
		// flag is set as well.
		if (asyncThread!=null) asyncThread.cancel(true);
		cancelled=true;
		finish();
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Login returning RESULT_OK or 30 leads on to Home, with 30 forcing the push flag to true;
		// any other login result, and any return from Home, finishes the splash.
		if(requestCode == OPEN_REGISTRATION){
		   	 if(resultCode == RESULT_OK) {
		   		skipRegistration=false;
				Intent intent=new Intent(getApplicationContext(),HomeActivity.class);
				intent.putExtra("push", fromPush);
				startActivityForResult(intent, OPEN_HOME);
				fromPush=false;
		   	 } else if (resultCode == 30) { // Coming from Push
		   		skipRegistration=false;
				Intent intent=new Intent(getApplicationContext(),HomeActivity.class);
				intent.putExtra("push", true);
				startActivityForResult(intent, OPEN_HOME);
				fromPush=false;
		   	 } else {
		   		 finish();
		   	 }
		}else{
			finish();		
		}
	}
    
    /**
     * Positive opens the store listing and finishes; negative just finishes. Fonts and sizes are
     * applied to the message and the positive and negative buttons, and any failure is swallowed.
     */
    void openUpdateDialog() {
    	try{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	        switch (which){
		    	        case DialogInterface.BUTTON_POSITIVE:
		    	            try{
		    	                openPlayStore();
		    	                alertDialog.cancel();
		    	                finish();
		    	            }catch (Exception ex){}
		    	            break;
	
		    	        case DialogInterface.BUTTON_NEGATIVE:
		    	            try{
		    	                alertDialog.cancel();
		    	                finish();
		    	            }catch (Exception ex){}
		    	            break;
	    	        }
	    	    }
	    	};
	    	builder.setMessage(getString(R.string.update_title)).setPositiveButton(R.string.update_yes, dialogClickListener)
	    	    .setNegativeButton(R.string.update_cancel, dialogClickListener).setCancelable(false);
			// The dialog's views exist only after show(), so the font changes must come after it.
			alertDialog=builder.show();
			((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(Configuration.getTextTypeFace1());
			((Button) alertDialog.findViewById(android.R.id.button1)).setTypeface(Configuration.getTextTypeFace1());
			((Button) alertDialog.findViewById(android.R.id.button2)).setTypeface(Configuration.getTextTypeFace1());
			((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(22f);
			((TextView) alertDialog.findViewById(android.R.id.button1)).setTextSize(20f);
			((TextView) alertDialog.findViewById(android.R.id.button2)).setTextSize(20f);
    	}catch (Exception ex){}
    }
    
    /**
     * Retry cancels the dialog and runs the check again with the 600 ms delay; cancel finishes the
     * activity.
     */
    void openNoInternetDialog() {
    	try{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	        switch (which){
		    	        case DialogInterface.BUTTON_POSITIVE:
		    	            try{
		    	                alertDialog.cancel();
		    	                startTask(true);
		    	            }catch (Exception ex){}
		    	            break;
	
		    	        case DialogInterface.BUTTON_NEGATIVE:
		    	            try{
		    	                alertDialog.cancel();
		    	                finish();
		    	            }catch (Exception ex){}
		    	            break;
	    	        }
	    	    }
	    	};
	    	builder.setMessage(getString(R.string.no_internet_title))
		    	.setPositiveButton(R.string.no_internet_option_retry, dialogClickListener)
		        .setNegativeButton(R.string.no_internet_option_cancel, dialogClickListener)
		        .setNeutralButton(R.string.no_internet_option_settings, null).setCancelable(false);
			alertDialog=builder.show();
			// The listener is put directly on the button after show(), replacing the dialog's own
			// handler, so opening wireless settings leaves the dialog open for a retry.
			alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	        	}
	        });
			((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(Configuration.getTextTypeFace1());
			((Button) alertDialog.findViewById(android.R.id.button1)).setTypeface(Configuration.getTextTypeFace1());
			((Button) alertDialog.findViewById(android.R.id.button2)).setTypeface(Configuration.getTextTypeFace1());
			((Button) alertDialog.findViewById(android.R.id.button3)).setTypeface(Configuration.getTextTypeFace1());
			((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(22f);
			((TextView) alertDialog.findViewById(android.R.id.button1)).setTextSize(20f);
			((TextView) alertDialog.findViewById(android.R.id.button2)).setTextSize(20f);
			((TextView) alertDialog.findViewById(android.R.id.button3)).setTextSize(20f);
    	}catch (Exception ex){}
    }
    
    /**
     * Tries a market: URI first; if no activity can handle it, ActivityNotFoundException falls
     * back to the web store page. A NameNotFoundException for the app's own package is ignored.
     */
    void openPlayStore() {
    	try{
	    	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    	String packageName = pInfo.applicationInfo.packageName;
	        try{
	            startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+packageName)));
	        } catch (ActivityNotFoundException ex){
	            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
	        }
    	}catch (PackageManager.NameNotFoundException ex){}
    }

}

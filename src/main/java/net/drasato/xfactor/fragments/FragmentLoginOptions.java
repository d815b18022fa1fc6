/*
 * Shows the first login choices: Facebook, Twitter, email sign-in, registration, or skipping to
 * the home screen. Each tap is forwarded to the host activity through OnLoginFragmentsListener,
 * which decides what happens next.
 */
package net.drasato.xfactor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.listeners.OnLoginFragmentsListener;

public class FragmentLoginOptions extends Fragment implements OnClickListener  
{
	TextView tvSignIn,tvNoAccount,tvSkip;
	OnLoginFragmentsListener listener;
	LinearLayout llLoginFcb,llLoginTwitter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout attributes are not resolved against
		// a container.
		return inflater.inflate(R.layout.fragment_login_options, null,false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		initialize() ;
	}
	void initialize()
	{
		this.llLoginFcb  = (LinearLayout) this.getView().findViewById(R.id.llLoginFcb);
		this.llLoginTwitter= (LinearLayout) this.getView().findViewById(R.id.llLoginTwitter);
		this.tvSignIn = (TextView)  this.getView().findViewById(R.id.tvSignIn);
		this.tvNoAccount  = (TextView)  this.getView().findViewById(R.id.tvNoAccount);
		this.tvSkip  = (TextView)  this.getView().findViewById(R.id.tvSkip);
		
		llLoginFcb.setOnClickListener(this)  ;
		llLoginTwitter.setOnClickListener(this)  ;
		tvSignIn.setOnClickListener(this)  ;
		tvNoAccount.setOnClickListener(this)  ;
		tvSkip.setOnClickListener(this)  ;
		
		// Making the root clickable consumes taps on empty areas so they do not reach views behind
		// this fragment.
		this.getView().setOnClickListener(this);
	}
	
	/**
	 * Shows or hides the whole options view while it stays attached.
	 */
	public void updateUIVisivility(boolean visible){
		try{
			getView().setVisibility(visible?View.VISIBLE:View.GONE);
		} catch(Exception e){
			getView().setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			listener = (OnLoginFragmentsListener) activity;
		} catch(ClassCastException e){
			// Attaching to an activity that does not implement OnLoginFragmentsListener fails,
			// naming the activity.
			throw new ClassCastException(activity.toString()+" must implement OnLoginFragmentsListener");
		}
	}
	@Override
	public void onClick(View v) {
		// Any exception thrown while handling a click, including one from the listener, is
		// swallowed, so a tap can fail without any visible effect.
		try{
			switch(v.getId())
			{
			case R.id.llLoginFcb:
				listener.onFacebookLoginSelected();
				break;
			case R.id.llLoginTwitter:
				listener.onTwitterLoginSelected(); 
				break;
			case R.id.tvSignIn:
				listener.onOpenMBCLogin();
				break;
			case R.id.tvNoAccount:
				listener.onRegisterMBCUser();
				break;
			case R.id.tvSkip:
				// Skipping passes false, the same argument the credentials screen uses for its
				// skip link.
				listener.onGoToHomeScreen(false);
				break;	
			}
		} catch(Exception e){
			
		}
	}

}

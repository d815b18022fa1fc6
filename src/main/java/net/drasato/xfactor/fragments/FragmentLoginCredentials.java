/*
 * Provides the email-and-password login form with a remember-me toggle, plus links to register,
 * reset the password or skip. On creation it wires the views, marks remember-me as checked and
 * fills the fields from credentials saved in UserSessionManager. Every action is forwarded to the
 * host activity through OnLoginFragmentsListener, and login passes the entered values on only
 * after they pass validation.
 */
package net.drasato.xfactor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.listeners.OnLoginFragmentsListener;

public class FragmentLoginCredentials extends Fragment implements OnClickListener  
{

	OnLoginFragmentsListener listener;
	TextView tvLogin,tvNoAccount,tvForgotPass;
	TextView tvRemember,tvSkip;
	EditText etEmail,etPassword;
	ImageView ivRemember ;
	/**
	 * Starts true and is set true again in initialize and fillSavedUser, so the checked image and
	 * this flag stay in step until the user toggles it.
	 */
	boolean isRemember = true ;
	LinearLayout llRemember ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Inflating with a null parent means the root's layout attributes are not resolved against
		// a container.
		return inflater.inflate(R.layout.fragment_login_credentials, null,false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		initialize() ;
		fillSavedUser();
	}
	void initialize( )
	{
		this.tvLogin = (TextView) this.getView().findViewById(R.id.tvLogin);
		this.tvNoAccount = (TextView) this.getView().findViewById(R.id.tvNoAccount);
		this.tvForgotPass = (TextView) this.getView().findViewById(R.id.tvForgotPass);

		this.tvRemember  = (TextView) this.getView().findViewById(R.id.tvRemember);
		this.etEmail  = (EditText) this.getView().findViewById(R.id.etEmail);
		this.etPassword = (EditText) this.getView().findViewById(R.id.etPassword);
		this.ivRemember = (ImageView) this.getView().findViewById(R.id.ivRemember);
		
		this.llRemember = (LinearLayout) this.getView().findViewById(R.id.llRemember);
		this.tvSkip = (TextView) this.getView().findViewById(R.id.tvSkip);
		
		this.tvNoAccount.setOnClickListener(this);
		this.tvLogin.setOnClickListener(this);
		this.llRemember.setOnClickListener(this);
		this.tvForgotPass.setOnClickListener(this);
		// Giving the root a click listener makes it clickable, so taps on empty areas are consumed
		// here instead of passing to views beneath it.
		this.getView().setOnClickListener(this);
		this.tvSkip.setOnClickListener(this);
		
		this.ivRemember.setImageResource(R.drawable.icon_checkbox_checked) ;
		this.isRemember = true;
	}
	
	/**
	 * Shows or hides the whole form while it stays attached.
	 */
	public void updateUIVisivility(boolean visible){
		try{
			getView().setVisibility(visible?View.VISIBLE:View.GONE);
		} catch(Exception e){
			getView().setVisibility(View.VISIBLE);
		}
	}
	
	void fillSavedUser() {
		try{
			// The saved map is read by the keys "email" and "password"; if either is missing, the
			// null value throws inside the try and the fields stay empty.
			HashMap<String,String>cred= UserSessionManager.getInstance().getGigyaUserloginCredentials() ;
			String email = cred.get("email");
			String password = cred.get("password") ;

			// The fields are filled only when both saved values are non-empty.
			if(email.length()>0 && password.length()>0 )
			{
				etEmail.setText(email);
				etPassword.setText(password);
				ivRemember.setImageResource(R.drawable.icon_checkbox_checked);
				isRemember = true ;
			}
		}catch(Exception e){
			
		}
	}

	void login() 
	{
		String email = etEmail.getText().toString() ;
		String password = etPassword.getText().toString();

		// The empty check runs before the format check, so "a@" with a password shows the
		// invalid-email toast, while an empty password shows the both-fields toast whatever the
		// email is.
		if(email.length()==0 || password.length()==0)
		{
			Configuration.displayToast(R.string.message_both_fields_required, Toast.LENGTH_SHORT);
			return ;
		} else if(!Configuration.isEmailFormat(email)){
			Configuration.displayToast(R.string.message_invalid_email, Toast.LENGTH_SHORT);
			return ;
		}
		// The remember-me choice is passed along with the credentials; this fragment saves nothing
		// itself.
		listener.onLoginSelected(email, password,isRemember);
		return ;

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			listener = (OnLoginFragmentsListener) activity;
		} catch(ClassCastException e){
			// The host activity must implement OnLoginFragmentsListener; otherwise attaching fails
			// with a message that names the activity.
			throw new ClassCastException(activity.toString()+" must implement OnLoginFragmentsListener");
		}
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.tvNoAccount:
			listener.onRegisterMBCUser();
			break;
		case R.id.tvForgotPass:
			listener.onForgotPassword();
			break;
		case R.id.tvLogin:
			this.login();
			break;
		case R.id.llRemember: 
			{
				// Each tap flips the flag and swaps the checkbox image to match.
				isRemember = !isRemember ;
				ivRemember .setImageResource(isRemember? R.drawable.icon_checkbox_checked: R.drawable.icon_checkbox);
			}
			break;
		case R.id.tvSkip:
			listener.onGoToHomeScreen(false);
			break;
		}
	}
}

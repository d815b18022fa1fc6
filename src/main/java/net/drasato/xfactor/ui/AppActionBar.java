/*
 * Custom action bar view that inflates its layout, hides its optional controls, and lets the host
 * switch a back button, an add-tweet button and one right-hand action (login, settings or user
 * photo) on and off. Clicks on these controls arrive in onClick and are forwarded to the
 * OnActionBarListener given to setListener. Clicks made while no listener is set are dropped. The
 * photo action reads the session user from UserSessionManager and hands its photo URL to
 * PhotoProvider. setRightAction, displayUserPhoto and onClick catch and ignore exceptions.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnActionBarListener;

public class AppActionBar extends LinearLayout implements View.OnClickListener {

	// UI
	LinearLayout llBack;
	ImageView ivLogin;
	ImageView ivSettings;
	ImageView ivPhoto;
	RelativeLayout rlPhoto;
	ImageView ivSponsor;
	ImageView ivAddTweet;

	// CALLBACK
	public enum RIGHT_ACTION {
		/**
		 * Values for the right-hand slot. SETTINGS and SETTINGS_SELECTED show the same view with
		 * different icons, and a tap on ivSettings always reports SETTINGS, whichever icon is
		 * shown.
		 */
		NONE, SETTINGS, LOGIN, PHOTO, SETTINGS_SELECTED
	}

	/**
	 * May be null, in which case onClick does nothing.
	 */
	OnActionBarListener listener;

	public AppActionBar(Context context) {
		super(context);
		initialize();
	}

	public AppActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AppActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Shared by all three constructors. The layout is inflated in editor preview as well, but view
	 * lookups and listeners only run outside edit mode, so in the editor every view field stays
	 * null.
	 */
	void initialize() {
		try {
			inflate(getContext(), R.layout.layout_action_bar, this);
			if (!isInEditMode()) {
				// INIT VIEW
				llBack = (LinearLayout) findViewById(R.id.llBack);
				ivLogin = (ImageView) findViewById(R.id.ivLogin);
				ivSettings = (ImageView) findViewById(R.id.ivSettings);
				ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
				rlPhoto = (RelativeLayout) findViewById(R.id.rlPhoto);
				ivSponsor = (ImageView) findViewById(R.id.ivSponsor);
				ivAddTweet = (ImageView) findViewById(R.id.ivAddTweet);
				// ADD LISTENER
				llBack.setOnClickListener(this);
				ivLogin.setOnClickListener(this);
				ivSettings.setOnClickListener(this);
				ivAddTweet.setOnClickListener(this);
				ivPhoto.setOnClickListener(this);
				// SET DEFAULT INVISIBLE
				llBack.setVisibility(View.GONE);
				ivAddTweet.setVisibility(View.GONE);
				rlPhoto.setVisibility(View.GONE);
				ivLogin.setVisibility(View.GONE);
				ivSettings.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Back button and sponsor image take turns: true shows back and hides the sponsor, false does
	 * the reverse. There is no try here, so the fields must already be set by initialize.
	 */
	public void changeBackVisibility(boolean visible) {
		llBack.setVisibility(visible ? View.VISIBLE : View.GONE);
		ivSponsor.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	public void changeAddTweetVisibility(boolean visible) {
		ivAddTweet.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows at most one of login, settings or photo and hides the other two. For example, PHOTO
	 * hides ivLogin and ivSettings, shows rlPhoto and loads the user photo. A null argument makes
	 * the switch throw, which is caught, so visibility stays as it was.
	 */
	public void setRightAction(RIGHT_ACTION rightAction) {
		try {
			switch (rightAction) {
			case NONE:
				ivLogin.setVisibility(View.GONE);
				ivSettings.setVisibility(View.GONE);
				rlPhoto.setVisibility(View.GONE);
				break;
			case LOGIN:
				ivLogin.setVisibility(View.VISIBLE);
				ivSettings.setVisibility(View.GONE);
				rlPhoto.setVisibility(View.GONE);
				break;
			case SETTINGS:
				ivLogin.setVisibility(View.GONE);
				ivSettings.setVisibility(View.VISIBLE);
				rlPhoto.setVisibility(View.GONE);
				// The icon is set on every SETTINGS call because SETTINGS_SELECTED may have
				// swapped it in earlier.
				ivSettings.setImageResource(R.drawable.ab_icon_settings);
				break;
			case SETTINGS_SELECTED:
				ivLogin.setVisibility(View.GONE);
				ivSettings.setVisibility(View.VISIBLE);
				rlPhoto.setVisibility(View.GONE);
				ivSettings.setImageResource(R.drawable.ab_icon_settings_selected);
				break;
			case PHOTO:
				ivLogin.setVisibility(View.GONE);
				ivSettings.setVisibility(View.GONE);
				rlPhoto.setVisibility(View.VISIBLE);
				displayUserPhoto();
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * With no session user nothing is loaded, and ivPhoto keeps whatever image it already had.
	 */
	void displayUserPhoto() {
		try {
			GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
			if (user != null) {
				String photoUrl = user.getPhotoUrl(true);
				PhotoProvider.getInstance().displayPhotoUser(photoUrl, ivPhoto);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Maps the tapped view id to an event; each right-hand icon reports the RIGHT_ACTION
			// it stands for.
			switch (v.getId()) {
			case R.id.llBack:
				if (listener != null) {
					listener.onBackSelected();
				}
				break;
			case R.id.ivSettings:
				if (listener != null) {
					listener.onActionSelected(RIGHT_ACTION.SETTINGS);
				}
				break;
			case R.id.ivLogin:
				if (listener != null) {
					listener.onActionSelected(RIGHT_ACTION.LOGIN);
				}
				break;
			case R.id.ivPhoto:
				if (listener != null) {
					listener.onActionSelected(RIGHT_ACTION.PHOTO);
				}
				break;
			case R.id.ivAddTweet:
				if (listener != null) {
					listener.onAddTweetSelected();
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	public void setListener(OnActionBarListener listener) {
		this.listener = listener;
	}
}

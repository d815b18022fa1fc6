/*
 * Bottom tab bar with five tabs, each a clickable container holding an icon. A tap swaps the icons
 * so only the tapped tab shows its selected drawable, then tells the registered OnTabBarListener
 * which FRAGMENT was chosen. setInitialItem changes the icons without notifying anyone, and the
 * current choice is kept in currentItem.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration.FRAGMENT;
import net.drasato.xfactor.listeners.OnTabBarListener;

public class AppTabBar extends LinearLayout implements View.OnClickListener {

    LinearLayout llHome, llStars, llSocial, llChat, llCompetition;

    ImageView ivHome, ivStars, ivSocial, ivChat, ivCompetition;

    TextView tvHome, tvStars, tvSocial, tvChat, tvCompetition;

    /**
     * Defaults to HOME, but the icons are not updated to match until setItemSelected or
     * setInitialItem runs.
     */
    private FRAGMENT currentItem = FRAGMENT.HOME;

    OnTabBarListener listener = null;

    public AppTabBar(Context context) {
	super(context);
	initialize();
    }

    public AppTabBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppTabBar(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initialize();
    }

    /**
     * Inflation sits outside the try, so a layout failure reaches the constructor's caller, while
     * failed view lookups are swallowed.
     */
    void initialize() {
	inflate(getContext(), R.layout.layout_tab_bar, this);

	try {
	    if (!this.isInEditMode()) {
		llHome = (LinearLayout) findViewById(R.id.llHome);
		llStars = (LinearLayout) findViewById(R.id.llStars);
		llSocial = (LinearLayout) findViewById(R.id.llSocial);
		llChat = (LinearLayout) findViewById(R.id.llChat);
		llCompetition = (LinearLayout) findViewById(R.id.llCompetition);

		ivHome = (ImageView) findViewById(R.id.ivHome);
		ivStars = (ImageView) findViewById(R.id.ivStars);
		ivSocial = (ImageView) findViewById(R.id.ivSocial);
		ivChat = (ImageView) findViewById(R.id.ivChat);
		ivCompetition = (ImageView) findViewById(R.id.ivCompetition);

		tvHome = (TextView) findViewById(R.id.tvHome);
		tvStars = (TextView) findViewById(R.id.tvStars);
		tvSocial = (TextView) findViewById(R.id.tvSocial);
		tvChat = (TextView) findViewById(R.id.tvChat);
		tvCompetition = (TextView) findViewById(R.id.tvCompetition);

		llHome.setOnClickListener(this);
		llStars.setOnClickListener(this);
		llSocial.setOnClickListener(this);
		llChat.setOnClickListener(this);
		llCompetition.setOnClickListener(this);
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Unlike a tap, this does not call the listener, so it can restore a tab without triggering
     * navigation.
     */
    public void setInitialItem(FRAGMENT item) {
	setItemSelected(item);
    }

    /**
     * Each icon gets its selected drawable only when it matches the item, and its state selector
     * otherwise. An item that is none of the five tabs, including null, leaves all five
     * unselected.
     */
    public void setItemSelected(FRAGMENT item) {
	try {
	    currentItem = item;
	    ivHome.setImageResource(currentItem == FRAGMENT.HOME ? R.drawable.tb_icon_home_selected : R.drawable.selector_tb_icon_home);
	    ivStars.setImageResource(currentItem == FRAGMENT.STARS ? R.drawable.tb_icon_stars_selected : R.drawable.selector_tb_icon_stars);
	    ivSocial.setImageResource(currentItem == FRAGMENT.SOCIAL ? R.drawable.tb_icon_social_selected : R.drawable.selector_tb_icon_social);
	    ivChat.setImageResource(currentItem == FRAGMENT.CHAT ? R.drawable.tb_icon_chat_selected : R.drawable.selector_tb_icon_chat);
	    ivCompetition.setImageResource(currentItem == FRAGMENT.COMPETITION ? R.drawable.tb_icon_competition_selected : R.drawable.selector_tb_icon_competition);
	} catch (Exception e) {
	}
    }

    /**
     * Icons are updated before the listener hears of the change. Tapping the tab that is already
     * selected still notifies the listener.
     */
    @Override
    public void onClick(View v) {
	try {
	    switch (v.getId()) {
	    case R.id.llHome:
		setItemSelected(FRAGMENT.HOME);
		broadcastMenuItemSelection(FRAGMENT.HOME);
		break;
	    case R.id.llStars:
		setItemSelected(FRAGMENT.STARS);
		broadcastMenuItemSelection(FRAGMENT.STARS);
		break;
	    case R.id.llCompetition:
		setItemSelected(FRAGMENT.COMPETITION);
		broadcastMenuItemSelection(FRAGMENT.COMPETITION);
		break;
	    case R.id.llSocial:
		setItemSelected(FRAGMENT.SOCIAL);
		broadcastMenuItemSelection(FRAGMENT.SOCIAL);
		break;
	    case R.id.llChat:
		setItemSelected(FRAGMENT.CHAT);
		broadcastMenuItemSelection(FRAGMENT.CHAT);
		break;

	    default:
		break;
	    }
	} catch (Exception e) {
	}
    }

    /**
     * With no listener set, the selection is visual only.
     */
    void broadcastMenuItemSelection(FRAGMENT item) {
	try {
	    if (listener != null) listener.onTabSelected(item);
	} catch (Exception e) {
	}
    }

    public void setupListener(OnTabBarListener listener) {
	this.listener = listener;
    }
}

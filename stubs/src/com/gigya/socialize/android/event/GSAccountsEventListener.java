package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

/**
 * Stand-in for the Gigya SDK's accounts event listener, written from the app's calls: told by GSAPI
 * when a session starts, with the account, and when it ends.
 */
public interface GSAccountsEventListener {
    void onLogin(GSObject account, Object context);

    void onLogout(Object context);
}

/*
 * Callbacks from the authentication flow: login or registration success, a pending registration
 * carrying the GigyaUser, email verification needed, an email already registered, a cancelled
 * login, or an error message.
 */
package net.drasato.xfactor.listeners;

import net.drasato.xfactor.data.gigya.objects.GigyaUser;

public interface OnUserAuthenticatorListener {
    void onLoggedIn();
    void onRegisterSuccessful();

    void onRegistrationPending(GigyaUser gigyaObject);
    void onRegistrationVerifyEmail();
    void onRegistrationEmailExist(String email);

    void onLoginCancelled();

    void onError(String errorMessage);
}

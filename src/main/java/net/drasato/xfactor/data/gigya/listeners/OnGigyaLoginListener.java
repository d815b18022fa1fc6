/*
 * Callback contract for login and registration outcomes: a pending registration with its token and
 * partial user, an email already in use, a verification step, login with the user, registration
 * success, cancellation, an error message and logout.
 */
package net.drasato.xfactor.data.gigya.listeners;

import net.drasato.xfactor.data.gigya.objects.GigyaUser;

public interface OnGigyaLoginListener {

    void onRegistrationPending(String regToken, GigyaUser accountInfo);
    void onRegistrationEmailExist(String email);
    void onRegistrationVerifyEmail();
    void onLoggedIn(GigyaUser accountInfo);
    void onRegisterSuccessful();
    void onLoginCancelled();
    void onError(String errorMessage);
    void onLoggedOut();
}

/*
 * Callbacks from login fragments to their host: choosing a social or MBC sign-in, submitting email
 * and password with a remember-me flag, forgot-password and terms links, going home (optionally on
 * to profile editing), and toggling a progress indicator.
 */
package net.drasato.xfactor.listeners;

public interface OnLoginFragmentsListener {
    void onFacebookLoginSelected();
    void onTwitterLoginSelected();

    void onOpenMBCLogin();
    void onRegisterMBCUser();

    void onLoginSelected(String email, String password, boolean rememberMe);

    void onForgotPassword();

    void onOpenTerms();

    void onGoToHomeScreen(boolean shouldMoveToEditProfile);

    void onShowProgress(boolean isLoading);
}

/*
 * Callbacks from home fragments: a feed picked by position, or a request to open login.
 */
package net.drasato.xfactor.listeners;

public interface OnHomeFragmentsListener {
    void onFeedSelected(int position);
    void openLoginPage();
}

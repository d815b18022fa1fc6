/*
 * Callbacks for account linking: the linked result, or cancellation of the request.
 */
package net.drasato.xfactor.listeners;

public interface OnUserAccountsManagerListener {
    void onAccountsLinked(boolean isLinked);
    void onRequestCancelled();
}

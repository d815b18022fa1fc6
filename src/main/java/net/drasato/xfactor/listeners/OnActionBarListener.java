/*
 * Callback interface an action bar uses to report back-arrow taps, add-tweet taps and a chosen
 * right-side action.
 */
package net.drasato.xfactor.listeners;

import net.drasato.xfactor.ui.AppActionBar;

public interface OnActionBarListener {
    void onBackSelected();
    void onAddTweetSelected();
    void onActionSelected(AppActionBar.RIGHT_ACTION action);
}

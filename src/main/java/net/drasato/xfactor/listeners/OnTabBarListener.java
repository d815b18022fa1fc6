/*
 * Callback fired when a tab is chosen, naming the fragment it maps to.
 */
package net.drasato.xfactor.listeners;

import net.drasato.xfactor.data.Configuration;

public interface OnTabBarListener {
    void onTabSelected(Configuration.FRAGMENT fragment);
}

/*
 * Callback for a user update: the updated user on success, nothing on failure.
 */
package net.drasato.xfactor.data.gigya.listeners;

import net.drasato.xfactor.data.gigya.objects.GigyaUser;

public interface OnGigyaUserUpdateListener {

    void onUpdated(GigyaUser accountInfo);
    void onFailed();
}

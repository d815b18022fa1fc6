/*
 * Callback for account linking: success carries the resulting user, while failure and cancellation
 * carry nothing.
 */
package net.drasato.xfactor.data.gigya.listeners;

import net.drasato.xfactor.data.gigya.objects.GigyaUser;

public interface OnGigyaAccountLinkedListener {

    void onSuccess(GigyaUser user);

    void onFailed();

    void onCancelled();
}

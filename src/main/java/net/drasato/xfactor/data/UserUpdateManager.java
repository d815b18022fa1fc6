/*
 * Updates the signed-in Gigya user's phone number and reports a boolean to the caller. The id
 * comes from the session's current Gigya user and GigyaProvider does the update. On success the
 * returned user is pushed into UserSessionManager before the caller hears true.
 */
package net.drasato.xfactor.data;

import net.drasato.xfactor.data.gigya.GigyaProvider;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaUserUpdateListener;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.listeners.OnSuccessListener;

public class UserUpdateManager {

    private static UserUpdateManager userUpdateManager = new UserUpdateManager();

    public static UserUpdateManager getInstance(){
        return userUpdateManager;
    }

    private UserUpdateManager() {

    }

    public void updateGigyaUserPhoneNumber(String phoneNumber, final OnSuccessListener listener) {
        try {
            // If no Gigya user is in session this throws, and the catch reports false without ever
            // calling GigyaProvider.
            String gigyaId = UserSessionManager.getInstance().getGigyaUser().getId();

            OnGigyaUserUpdateListener gigyaListener = new OnGigyaUserUpdateListener() {

                public void onFailed() {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }

                public void onUpdated(GigyaUser gigyaUser) {
                    // The session is refreshed first, so a caller reacting to true already reads
                    // the updated user.
                    UserSessionManager.getInstance().onGigyaUserUpdated(gigyaUser);
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }
            };

            GigyaProvider.getInstance().updateUserPhoneNumber(gigyaId, phoneNumber, gigyaListener);

        }catch(Exception e) {
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }
}

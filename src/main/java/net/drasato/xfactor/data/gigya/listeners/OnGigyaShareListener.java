package net.drasato.xfactor.data.gigya.listeners;

import java.util.HashMap;

/**
 * Reports whether the share succeeded, along with error codes keyed by provider.
 */
public interface OnGigyaShareListener {

    void onShareResponse(boolean isSuccess, HashMap<String, Integer> mapErrorCodes);
}

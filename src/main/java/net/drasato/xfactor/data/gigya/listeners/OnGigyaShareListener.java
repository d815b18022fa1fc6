package net.drasato.xfactor.data.gigya.listeners;

import java.util.HashMap;

/**
 * Reports whether the share succeeded, along with counts keyed by string.
 */
public interface OnGigyaShareListener {

    void onShareResponse(boolean isSuccess, HashMap<String, Integer> socialCountsObject);
}

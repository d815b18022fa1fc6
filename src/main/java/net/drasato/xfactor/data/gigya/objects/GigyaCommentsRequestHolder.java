/*
 * Plain mutable bundle of one comments request's listener and parameters; all fields are public
 * and start null or false.
 */
package net.drasato.xfactor.data.gigya.objects;

import net.drasato.xfactor.data.gigya.listeners.OnGigyaCommentsListener;

public class GigyaCommentsRequestHolder {

    public OnGigyaCommentsListener listener = null;
    public String streamId = null;
    public String commentId = null;
    public String userId = null;
    public boolean like = false;
    public String nextPointer = null;
}

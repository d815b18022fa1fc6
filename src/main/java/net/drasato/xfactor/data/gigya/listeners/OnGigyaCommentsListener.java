/*
 * Callback contract for comment requests on a stream: a received page with its paging pointers, an
 * authentication-needed signal, post responses that carry the comment, a status code and an error
 * message, and like and report responses that carry a success flag.
 */
package net.drasato.xfactor.data.gigya.listeners;

import java.util.ArrayList;

import net.drasato.xfactor.data.gigya.objects.GigyaComment;

public interface OnGigyaCommentsListener {

    void onCommentsReceived(String streamID, int commentsCount, boolean hasMore, String nextPointerRequested, String nextPointerReceived, ArrayList<GigyaComment> comments);
    void onError();
    void onAuthenticationNeeded();
    void onCommentPostResponse(String streamID, GigyaComment comment, int statusCode, String errorMessage);
    void onCommentLikeResponse(String streamID, String commentID, boolean like, boolean success);
    void onCommentReportResponse(String streamID, String commentID, boolean success);
}

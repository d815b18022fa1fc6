/*
 * Callback contract for comment work on a stream: a received page of comments with its total, a
 * more-pages flag and both paging pointers, plus the outcomes of posting, liking and reporting,
 * and a bare error.
 */
package net.drasato.xfactor.data.gigya.listeners;

import java.util.ArrayList;

import net.drasato.xfactor.data.gigya.objects.GigyaComment;

public interface OnCommentsProviderListener {

    void onCommentsReceived(String streamID, int commentsCount, boolean hasMore, String nextPointerRequested, String nextPointerReceived, ArrayList<GigyaComment> comments);
    void onError();
    void onCommentPosted(String streamID, GigyaComment comment);
    void onCommentLiked(String streamID, String commentID, boolean like, boolean success);
    void onCommentReported(String streamID, String commentID, boolean success);
}

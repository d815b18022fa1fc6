/*
 * Callbacks for a comment row: reporting a comment, or setting its like state.
 */
package net.drasato.xfactor.listeners;

public interface OnCommentRowListener {
    void onReportSelected(String commentId);
    void onLikeSetected(String commentId, boolean value);
}

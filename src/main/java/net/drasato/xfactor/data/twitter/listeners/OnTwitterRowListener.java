package net.drasato.xfactor.data.twitter.listeners;

/**
 * Row actions; both pass the tweet id, and a reply also passes a display name.
 */
public interface OnTwitterRowListener {
	void onRetweet(long id);
	void onReplyTweet(long id, String displayName);
}

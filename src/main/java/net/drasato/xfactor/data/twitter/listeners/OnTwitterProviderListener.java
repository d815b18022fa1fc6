/*
 * Callbacks a Twitter provider reports through: errors, login state, received tweets per category,
 * the result of a status update or reply, failed posts and a successful retweet by id.
 */
package net.drasato.xfactor.data.twitter.listeners;

import java.util.ArrayList;

import net.drasato.xfactor.data.twitter.TwitterProvider;
import net.drasato.xfactor.data.twitter.objects.TweetObject;

public interface OnTwitterProviderListener {
	void onError();
	void onLoggedIn(boolean inBackground);
	void onLoginRequired();
	void onTweetsReceived(TwitterProvider.TWITTER_CATEGORY category, ArrayList<TweetObject> arrayTweets);
	void onUpdateStatusRequested(boolean result);
	void onReplyRequested(boolean result);
	void onPostFailed();
	void onRetweetSuccess(long tweetId);
}

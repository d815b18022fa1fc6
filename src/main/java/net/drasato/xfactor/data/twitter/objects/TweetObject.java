/*
 * Copies the fields of a twitter4j Status into plain fields once, at construction, so the rest of
 * the code reads tweets without touching the library object. Each field is read in its own try
 * block, so a getter that throws leaves only that field at its default (0, empty string, false or
 * null) while the others still fill. The creation date is given both as epoch milliseconds and as
 * a formatted string, and the photo URL comes from the tweet's media entities.
 */
package net.drasato.xfactor.data.twitter.objects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import twitter4j.MediaEntity;
import twitter4j.Status;

public class TweetObject {

	long userId= 0;
	String userName = "";
	String userDisplayName = "";
	String userPhoto = "";
	String text = "";
	Date date = null;
	long id = 0;
	boolean retweeted = false;
	long retweetCount = 0;
	/**
	 * Stays null when the tweet has no media entity of type "photo".
	 */
	String tweetPhoto = null;
	
	public TweetObject(Status tweet) {

		try {
			userId = tweet.getUser().getId();
		} catch (Exception e) {
		}
		
		try {
			userName = tweet.getUser().getName();
		} catch (Exception e) {
		}
		
		try {
			userDisplayName = tweet.getUser().getScreenName();
		} catch (Exception e) {
		}
		
		try {
			userPhoto = tweet.getUser().getOriginalProfileImageURL();
		} catch (Exception e) {
		}
		
		try {
			text = tweet.getText();
			
		} catch (Exception e) {
		}
		
		try {
			id = tweet.getId();
		} catch (Exception e) {
		}
		
		try {
			date = tweet.getCreatedAt();
		} catch (Exception e) {
		}
		
		try {
			retweeted = tweet.isRetweetedByMe();
		} catch (Exception e) {
		}
		
		try {
			retweetCount = tweet.getRetweetCount();
		} catch (Exception e) {
		}
		
		try {
			
			MediaEntity[] arrayMedia = tweet.getMediaEntities();
			// When several photo entities exist, each overwrites the last, so the final one wins;
			// a null array throws and is caught, leaving tweetPhoto null.
			for (int i = 0 ; i < arrayMedia.length ; i++) {
				MediaEntity media = arrayMedia[i];
				String mediaType = media.getType();
				if (mediaType != null) {
					if (mediaType.equals("photo")) {
						tweetPhoto = media.getMediaURL();
					}
				}
			}
						
		} catch (Exception e) {
		}
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getText() {
		return text;
	}

	public long getId() {
		return id;
	}

	/**
	 * Returns 0 when no creation date was read, so callers comparing times see such tweets as the
	 * oldest.
	 */
	public long getDateCreated() {
		long time = 0;
		if (date != null) {
			time = date.getTime();
		}
		
		return time;
	}

	public boolean isRetweeted() {
		return retweeted;
	}

	public void setRetweeted(boolean retweeted) {
		this.retweeted = retweeted;
	}

	public long getRetweetCount() {
		return retweetCount;
	}

	public void setRetweetCount(long retweetCount) {
		this.retweetCount = retweetCount;
	}

	public String getTweetPhoto() {
		return tweetPhoto;
	}

	public void setTweetPhoto(String tweetPhoto) {
		this.tweetPhoto = tweetPhoto;
	}
	
	/**
	 * Formats as day/month/two-digit year and 24-hour time, e.g. "05/03/14 18:07"; if formatting
	 * fails, including when no date was read, null is returned.
	 */
	public String getFormattedDate() {
		
		String date = null;
		
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ENGLISH);
			date = dateformat.format(this.date);
		} catch (Exception e) {

		}
		
		return date;
	}
}

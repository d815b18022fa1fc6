/*
 * Binds one tweet to a list row inflated from row_tweet. displayTweet fills the date, text, name
 * and formatted retweet count, loads the user and tweet photos through the PhotoProvider
 * singleton, and picks the retweet icon. The tweet's id and display name are kept in fields, so
 * taps on the reply or retweet areas can be routed through onClick to the OnTwitterRowListener
 * given by setListener. Each step runs inside a try block that swallows exceptions, so a failing
 * view lookup or load leaves the row partly filled rather than crashing.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.twitter.listeners.OnTwitterRowListener;
import net.drasato.xfactor.data.twitter.objects.TweetObject;

public class AppTweetRow extends LinearLayout implements OnClickListener{

	TextView tvDate;
	TextView tvText;
	TextView tvName;
	TextView tvRetweets;
	ImageView ivPhoto;
	ImageView ivRetweet;
	ImageView ivTweetPhoto;
	LinearLayout llRetweet;
	LinearLayout llReply;
	
	TweetObject tweet;
	
	/**
	 * Stays zero and null until displayTweet gets a non-null tweet; while displayName is null,
	 * reply taps are dropped.
	 */
	long id=0;
	String displayName=null;
	
	final int resRetweet=R.drawable.selector_icon_retweet;
	final int resRetweeted=R.drawable.icon_retweet_selected;
	
	OnTwitterRowListener listener;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppTweetRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateUI();
    }

 
    public AppTweetRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateUI();
    }

 
    public AppTweetRow(Context context) {
        super(context);
        inflateUI();
    }
    
    void inflateUI(){
    	try{
   	 	inflate(getContext(), R.layout.row_tweet, this); 
    	// In edit mode, the layout preview, the lookups and resource sizing in initialize are
    	// skipped and only the inflated layout is shown.
    	if(!isInEditMode())
    		initialize();
    	}catch(Exception e){}
    }
    
    void initialize(){
    	try{
    		llRetweet=(LinearLayout) findViewById(R.id.llRetweet);
    		llReply=(LinearLayout) findViewById(R.id.llReply);
    		tvDate=(TextView) findViewById(R.id.tvDate);
    		tvText=(TextView) findViewById(R.id.tvText);
    		tvName=(TextView) findViewById(R.id.tvName);
    		ivPhoto=(ImageView) findViewById(R.id.ivPhoto);
    		ivRetweet=(ImageView) findViewById(R.id.ivRetweet);
    		ivTweetPhoto=(ImageView) findViewById(R.id.ivTweetPhoto);
    		tvRetweets=(TextView) findViewById(R.id.tvRetweets);
    		
    		llReply.setOnClickListener(this);
    		llRetweet.setOnClickListener(this);
    		ivTweetPhoto.setOnClickListener(this);
    		
    		// tweet photo height is two thirds of the usable row width
    		int height=Configuration.getScreenWidth()*2;
    		// Example: a 1080 px screen with a 30 px side margin gives (2160 - 60) / 3 = 700 px of
    		// height.
    		height=(height - (getResources().getDimensionPixelSize(R.dimen.list_tweet_margin_lr)*2))/3;
    		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, height);
    		ivTweetPhoto.setLayoutParams(params);
			
    	}catch(Exception e){}
    }
    
    public void displayTweet(TweetObject tweet){
    	try{
    		// Hidden first so a reused row never keeps the previous tweet's photo; a null tweet
    		// leaves every other view and field as it was.
    		ivTweetPhoto.setVisibility(View.GONE);
    		if(tweet!=null){
    			this.tweet=tweet;
    			id=tweet.getId();
    	    	String date=tweet.getFormattedDate();
    	    	String text=tweet.getText();
    	    	String photo=tweet.getUserPhoto();
    	    	displayName=tweet.getUserDisplayName();
    	    	boolean isRetweeted=tweet.isRetweeted();
    	    	String tweetPhoto=tweet.getTweetPhoto();
    	    	// The long count is narrowed to int before formatting, and the text falls back to
    	    	// "0" below when formatting yields null.
    	    	final int retweets=(int) tweet.getRetweetCount();
    	    	final String strRetweets=Configuration.getNumberFormated(retweets);
    			tvDate.setText((date==null)?"":date);
    			tvText.setText((text==null)?"":text);
    			tvName.setText((displayName==null)?"":displayName);
    			tvRetweets.setText((strRetweets==null)?"0":strRetweets);
    			
    			// Runs after setText, since Linkify scans the text the view already holds and
    			// turns web addresses in it into links.
    			Linkify.addLinks(tvText, Linkify.WEB_URLS);
    			
    			// A null user photo shows the user placeholder, not the image a recycled row had before.
    			if(photo != null)
    				PhotoProvider.getInstance().displayPhotoUser(photo, ivPhoto);
    			else {
    				PhotoProvider.getInstance().cancelDisplay(ivPhoto);
    				ivPhoto.setImageResource(R.drawable.user_placeholder);
    			}
    			
    			if(isRetweeted)
    				ivRetweet.setImageResource(resRetweeted);
    			else
    				ivRetweet.setImageResource(resRetweet);
    			
    			if(tweetPhoto!=null&&tweetPhoto.length()>0){
    				ivTweetPhoto.setVisibility(View.VISIBLE);
    				PhotoProvider.getInstance().displayPhotoFade(tweetPhoto, ivTweetPhoto);
    			}else
    				ivTweetPhoto.setVisibility(View.GONE);
    			
    		}
    	}catch(Exception e){}
    }
    
    void onReplySelected(){
    	try{
    		if(listener!=null&&displayName!=null)
    			listener.onReplyTweet(id,displayName);
    	}catch(Exception e){}
    }
    
    void onRetweetSelected(){
    	try{
    		// The nested if has no braces, so the listener is called only when no tweet has been
    		// shown or the shown tweet is not yet retweeted.
    		if(tweet==null||!tweet.isRetweeted())
    		if(listener!=null)
    			listener.onRetweet(id);
    	}catch(Exception e){}
    }
    
    public void setListener(OnTwitterRowListener listener){
    	this.listener=listener;
    }

	@Override
	public void onClick(View v){
		try{
		switch(v.getId()){
		case R.id.llReply:
			onReplySelected();
			break;
		case R.id.llRetweet:
			onRetweetSelected();
			break;
		default:break;
		}
		}catch(Exception e){}
	}
}

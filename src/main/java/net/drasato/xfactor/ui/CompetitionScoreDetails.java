/*
 * Combines the circular score ring with text fields for each category's points and their total,
 * inflated from one layout. displayScore passes the four scores to the ring and writes the
 * formatted numbers, and the start and stop methods spin the ring or halt it.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;

public class CompetitionScoreDetails extends LinearLayout{

	CompetitionCircularScore circularScore;
	TextView tvPointsOther;
	TextView tvPointsChatting;
	TextView tvPointsCommenting;
	TextView tvPointsSharing;
	TextView tvTotal;
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CompetitionScoreDetails(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
		
	}
	
	public CompetitionScoreDetails(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		
	}
	
	public CompetitionScoreDetails(Context context) {
		super(context);
		initialize();
		
	}
	
	private void initialize(){
		try{
			inflate(getContext(), R.layout.layout_score_circular_and_details, this);
			circularScore=(CompetitionCircularScore) findViewById(R.id.circularScore);
			tvPointsOther=(TextView) findViewById(R.id.tvPointsOther);
			tvPointsChatting=(TextView) findViewById(R.id.tvPointsChatting);
			tvPointsCommenting=(TextView) findViewById(R.id.tvPointsCommenting);
			tvPointsSharing=(TextView) findViewById(R.id.tvPointsSharing);
			tvTotal=(TextView) findViewById(R.id.tvTotal);
		}catch(Exception e){}
	}
	
	public void displayScore(final long commenting,final long shares,final long chatting,final long others){
		try{
			// Argument order matters: drawScore takes commenting first and sharing second,
			// matching this method's order, and the big stroke width is always used here.
			circularScore.drawScore(commenting, shares, chatting, others, R.dimen.score_circular_stroke_width_big);
			
			// Summed here from the same four values, so the total shown matches the values passed
			// in.
			final long total=commenting+shares+chatting+others;
			final String commentingStr=Configuration.getNumberFormated(commenting);
			final String shareStr=Configuration.getNumberFormated(shares);
			final String chattingStr=Configuration.getNumberFormated(chatting);
			final String othersStr=Configuration.getNumberFormated(others);
			final String totalStr=Configuration.getNumberFormated(total);
			
			tvPointsOther.setText(othersStr);
			tvPointsSharing.setText(shareStr);
			tvPointsCommenting.setText(commentingStr);
			tvPointsChatting.setText(chattingStr);
			tvTotal.setText(totalStr);
		}catch(Exception e){}
	}
	
	public void startCircularAnimation(){
		// Clears any running animation first, so each call starts a fresh turn from 0 degrees.
		stopCircularAnimation();
		// Pivots at half the view's width and height, so the ring turns about its centre, one full
		// turn per 1000 ms, repeating until stopCircularAnimation.
		final RotateAnimation anim=new RotateAnimation(0, 360,RotateAnimation.RELATIVE_TO_SELF,0.5f ,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		
		circularScore.startAnimation(anim);
	}
	
	public void stopCircularAnimation(){
		circularScore.clearAnimation();
	}
}

/*
 * Draws a ring of up to four coloured arcs, for sharing, commenting, chatting and other scores,
 * behind whatever image the ImageView holds. drawScore turns the four scores into sweep angles,
 * stores a stroke-width dimension resource id and invalidates. onDraw then resolves the width and
 * paints the arcs clockwise from the top, or a plain grey ring when the total is zero.
 */
package net.drasato.xfactor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.drasato.xfactor.R;

public class CompetitionCircularScore extends ImageView{
	
	long totalScore=0;
	float degreesSharing=0;
	float degreesCommenting=0;
	float degreesChatting=0;
	float degreesOthers=0;
	/**
	 * Holds a dimension resource id, not pixels; onDraw resolves it on each draw.
	 */
	int resStrokeWidth=R.dimen.score_circular_stroke_width_big;

	public CompetitionCircularScore(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public CompetitionCircularScore(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}
	
	public CompetitionCircularScore(Context context) {
		super(context);
		
	}
	
	public void drawScore(final long scoreCommenting,final long scoreSharing,final long scoreChatting,final long scoreOthers, final int dimenStrokeWidth){
		try{
			this.totalScore=(scoreCommenting+scoreSharing+scoreChatting+scoreOthers);
			// With a zero total the old angles stay, but onDraw then takes the grey branch and
			// ignores them.
			if(this.totalScore>0){
				// The division is on longs, so each angle is truncated before it reaches the
				// float. Example: commenting 1, sharing 2, chatting 4 and others 0 give a total of
				// 7 and angles of 51, 102 and 205.
				degreesSharing=(360*scoreSharing)/this.totalScore;
				degreesCommenting=(360*scoreCommenting)/this.totalScore;
				degreesChatting=(360*scoreChatting)/this.totalScore;
				degreesOthers=(360*scoreOthers)/this.totalScore;
			}
			
			resStrokeWidth=dimenStrokeWidth;
			invalidate();
		}catch(Exception e){}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			final int strokeWidth=getResources().getDimensionPixelSize(resStrokeWidth);
			if(totalScore>0){
				final Paint pSharing=new Paint();
				final Paint pCommenting=new Paint();
				final Paint pChatting=new Paint();
				final Paint pOthers=new Paint();
				
				pSharing.setColor(getResources().getColor(R.color.score_circular_sharing));
				pSharing.setStrokeWidth(strokeWidth);
				pSharing.setAntiAlias(true);
				pSharing.setStrokeCap(Paint.Cap.BUTT);
				pSharing.setStyle(Paint.Style.STROKE);
				
				pCommenting.setColor(getResources().getColor(R.color.score_circular_commenting));
				pCommenting.setStrokeWidth(strokeWidth);
				pCommenting.setAntiAlias(true);
				pCommenting.setStrokeCap(Paint.Cap.BUTT);
				pCommenting.setStyle(Paint.Style.STROKE);
				
				pChatting.setColor(getResources().getColor(R.color.score_circular_chatting));
				pChatting.setStrokeWidth(strokeWidth);
				pChatting.setAntiAlias(true);
				pChatting.setStrokeCap(Paint.Cap.BUTT);
				pChatting.setStyle(Paint.Style.STROKE);
				
				pOthers.setColor(getResources().getColor(R.color.score_circular_others));
				pOthers.setStrokeWidth(strokeWidth);
				pOthers.setAntiAlias(true);
				pOthers.setStrokeCap(Paint.Cap.BUTT);
				pOthers.setStyle(Paint.Style.STROKE);
				
				//draw arcs
				final RectF rect=new RectF();
				// Inset by half the stroke so the stroke, centred on this rectangle, stays inside
				// the view's bounds.
				rect.set(strokeWidth/2, strokeWidth/2, getWidth()-strokeWidth/2, getHeight()-strokeWidth/2);
				
				canvas.drawArc(rect, -90, degreesSharing, false, pSharing);
				canvas.drawArc(rect, -90+degreesSharing, degreesCommenting , false, pCommenting);
				// The last arc sweeps whatever angle is left, so truncation leaves no gap: in the
				// example above chatting gets 360 - 102 - 51 = 207 degrees rather than 205.
				if(degreesOthers==0)
					canvas.drawArc(rect, -90+degreesSharing+degreesCommenting, (360-degreesSharing-degreesCommenting), false, pChatting);
				else{
					canvas.drawArc(rect, -90+degreesSharing+degreesCommenting, degreesChatting, false, pChatting);
					canvas.drawArc(rect, -90+degreesSharing+degreesCommenting+degreesChatting, (360-degreesSharing-degreesCommenting-degreesChatting), false, pOthers);
				}
				
			}else{
				final Paint paintGrey=new Paint();
				paintGrey.setColor(getResources().getColor(R.color.score_circular_default));
				paintGrey.setStrokeWidth(strokeWidth);
				paintGrey.setAntiAlias(true);
				paintGrey.setStrokeCap(Paint.Cap.BUTT);
				paintGrey.setStyle(Paint.Style.STROKE);
				
				//draw arcs
				final RectF rect=new RectF();
				rect.set(strokeWidth/2, strokeWidth/2, getWidth()-strokeWidth/2, getHeight()-strokeWidth/2);
				
				canvas.drawArc(rect, 0, 360, false, paintGrey);
			}
		}catch(Exception e){}
		// Called after the arcs, so the image is drawn over the ring.
		super.onDraw(canvas);
	}
	
	
	
}

/*
 * One comment line inside a grouped chat bubble: it shows the comment text and its formatted like
 * count, and colours them for official or regular bubbles. Taps on its like and report labels
 * become OnCommentRowListener calls carrying the comment id. displayComment stores the comment
 * that the tap handlers later read, so taps made before it runs, or while no listener is set, do
 * nothing.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.listeners.OnCommentRowListener;

public class AppChatCommentItem extends LinearLayout implements View.OnClickListener {

	// UI
	TextView tvText;
	TextView tvLike;
	TextView tvReport;
	TextView tvLikes;

	// DATA
	boolean isOfficial;
	/**
	 * Last comment shown; the like and report handlers read its id and liked state.
	 */
	GigyaComment comment;

	// CALLBACK
	OnCommentRowListener listener;

	public AppChatCommentItem(Context context) {
		super(context);
		initialize();
	}

	public AppChatCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AppChatCommentItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize() {
		try {
			inflate(getContext(), R.layout.layout_chat_comment_item, this);
			if (!isInEditMode()) {
				tvText = (TextView) findViewById(R.id.tvText);
				tvLike = (TextView) findViewById(R.id.tvLike);
				tvReport = (TextView) findViewById(R.id.tvReport);
				tvLikes = (TextView) findViewById(R.id.tvLikes);
				tvLike.setOnClickListener(this);
				tvReport.setOnClickListener(this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A null comment is ignored and the previous content stays. isOfficial is stored before
	 * updateTextColors runs, because that method reads it.
	 */
	public void displayComment(GigyaComment comment, boolean isOfficial) {
		try {
			if (comment != null) {
				this.isOfficial = isOfficial;
				this.comment = comment;
				String text = comment.getText();
				int likes = comment.getLikesCount();
				boolean isLiked = comment.isLiked();
				tvText.setText(text != null ? text.trim() : "");
				tvLikes.setText(Configuration.getNumberFormated(likes));
				updateTextColors(isLiked);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Official bubbles use white with a report colour; regular ones use black with light grey.
	 * Only the like label depends on isLiked: a liked regular comment gets a black like label, an
	 * unliked one light grey.
	 */
	private void updateTextColors(boolean isLiked) {
		try {
			if (isOfficial) {
				tvText.setTextColor(getResources().getColor(R.color.white));
				tvLikes.setTextColor(getResources().getColor(R.color.white));
				tvReport.setTextColor(getResources().getColor(R.color.tv_chat_official_report));
				if (isLiked) {
					tvLike.setTextColor(getResources().getColor(R.color.white));
				} else {
					tvLike.setTextColor(getResources().getColor(R.color.tv_chat_official_report));
				}
			} else {
				tvText.setTextColor(getResources().getColor(R.color.black));
				tvLikes.setTextColor(getResources().getColor(R.color.tv_grey_light));
				tvReport.setTextColor(getResources().getColor(R.color.tv_grey_light));
				if (isLiked) {
					tvLike.setTextColor(getResources().getColor(R.color.black));
				} else {
					tvLike.setTextColor(getResources().getColor(R.color.tv_grey_light));
				}
			}
		} catch (Exception e) {
		}
	}

	private void onReportSelected() {
		try {
			if (listener != null) {
				// If no comment has been displayed yet, comment is null and the exception is
				// swallowed, so nothing is reported.
				listener.onReportSelected(comment.getId());
			}
		} catch (Exception e) {
		}
	}

	void onLikeSelected() {
		try {
			if (listener != null) {
				// Passes the inverse of the current liked state as the requested new state. The
				// label is not recoloured here; the new colour appears only when displayComment
				// runs again with updated data.
				listener.onLikeSetected(comment.getId(), !comment.isLiked());
			}
		} catch (Exception e) {
		}
	}

	public void setCommentListener(OnCommentRowListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		try {
			// The two handled ids are the only ones given this listener in initialize.
			switch (v.getId()) {
			case R.id.tvReport:
				onReportSelected();
				break;
			case R.id.tvLike:
				onLikeSelected();
				break;
			}
		} catch (Exception e) {
		}
	}
}

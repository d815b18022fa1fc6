/*
 * Chat row that shows a single comment on the left or right side, with sender name, photo, date,
 * text and like count. displayComment stores the comment and direction, shows the matching side
 * and fills it through displayDetails. The stored comment and its copied id are later used by the
 * like and report tap handlers, which forward to the OnCommentRowListener. resetCommentListener
 * clears that listener, after which taps do nothing.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.Configuration.CHAT_ROW_DIRECTION;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.gigya.objects.GigyaCommentSender;
import net.drasato.xfactor.listeners.OnCommentRowListener;

public class AppChatRow extends LinearLayout implements View.OnClickListener {

	/** DATA **/
	// ROW PREFERENCES
	CHAT_ROW_DIRECTION rowDirection = Configuration.CHAT_ROW_DIRECTION.RIGHT;
	// CALLBACK
	OnCommentRowListener listener;
	// COMMENT
	GigyaComment comment;

	/**
	 * Copied from the comment in displayDetails and passed to both the report and the like
	 * callbacks.
	 */
	String id = null;

	/** UI **/
	// LAYOUT CONTAINER
	View commentRight;
	View commentLeft;
	// LAYOUT MAIN ITEM
	ChatCommentItem itemLeft;
	ChatCommentItem itemRight;

	public AppChatRow(Context context) {
		super(context);
		inflateUI();
	}

	public AppChatRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateUI();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AppChatRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateUI();
	}

	void inflateUI() {
		try {
			// Each side block in this layout uses the same child ids.
			inflate(getContext(), R.layout.row_chat_comment, this);
			if (!isInEditMode()) {
				initialize();
			}
		} catch (Exception e) {
		}
	}

	void initialize() {
		try {
			itemLeft = new ChatCommentItem();
			itemRight = new ChatCommentItem();
			commentRight = findViewById(R.id.commentRight);
			commentLeft = findViewById(R.id.commentLeft);
			// Each holder field is looked up inside its own side's container, because both sides
			// share the same ids.
			itemLeft.tvDate = (TextView) commentLeft.findViewById(R.id.tvDate);
			itemLeft.tvText = (TextView) commentLeft.findViewById(R.id.tvText);
			itemLeft.tvName = (TextView) commentLeft.findViewById(R.id.tvName);
			itemLeft.ivPhoto = (ImageView) commentLeft.findViewById(R.id.ivPhoto);
			itemLeft.tvLike = (TextView) commentLeft.findViewById(R.id.tvLike);
			itemLeft.tvReport = (TextView) commentLeft.findViewById(R.id.tvReport);
			itemLeft.tvLikes = (TextView) commentLeft.findViewById(R.id.tvLikes);
			itemRight.tvDate = (TextView) commentRight.findViewById(R.id.tvDate);
			itemRight.tvText = (TextView) commentRight.findViewById(R.id.tvText);
			itemRight.tvName = (TextView) commentRight.findViewById(R.id.tvName);
			itemRight.ivPhoto = (ImageView) commentRight.findViewById(R.id.ivPhoto);
			itemRight.tvLike = (TextView) commentRight.findViewById(R.id.tvLike);
			itemRight.tvReport = (TextView) commentRight.findViewById(R.id.tvReport);
			itemRight.tvLikes = (TextView) commentRight.findViewById(R.id.tvLikes);
			// Both sides report to this view's onClick, which tells taps apart only by id, so a
			// like tap on either side runs the same handler.
			itemLeft.tvLike.setOnClickListener(this);
			itemLeft.tvReport.setOnClickListener(this);
			itemRight.tvLike.setOnClickListener(this);
			itemRight.tvReport.setOnClickListener(this);
		} catch (Exception e) {
			// Unlike the other catches here, this one prints the stack trace.
			e.printStackTrace();
		}
	}

	/**
	 * A null comment is ignored. A direction other than RIGHT or LEFT still stores the comment but
	 * shows no side and leaves id from the previous comment.
	 */
	public void displayComment(GigyaComment comment, CHAT_ROW_DIRECTION rowDirection) {
		try {
			if (comment != null) {
				// STORE COMMENT
				this.comment = comment;
				// SET DIRECTION
				this.rowDirection = rowDirection;
				if (rowDirection == CHAT_ROW_DIRECTION.RIGHT) {
					commentRight.setVisibility(View.VISIBLE);
					commentLeft.setVisibility(View.GONE);
					displayDetails(itemRight);
				} else if (rowDirection == CHAT_ROW_DIRECTION.LEFT) {
					commentRight.setVisibility(View.GONE);
					commentLeft.setVisibility(View.VISIBLE);
					displayDetails(itemLeft);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Has no try of its own, so a failure partway through reaches displayComment's catch and
	 * leaves the fields set so far in place.
	 */
	private void displayDetails(ChatCommentItem commentItem) {
		// COMMENT DATA
		id = comment.getId();
		String date = Configuration.getDateFormatted(comment.getTimestamp());
		String text = comment.getText();
		String url = null;
		String name = null;
		int likes = comment.getLikesCount();
		GigyaCommentSender sender = comment.getSender();
		if (sender != null) {
			url = sender.getPhotoUrl();
			name = sender.getName();
		}
		boolean isLiked = comment.isLiked();
		// SET CONTENT
		commentItem.tvDate.setText(date != null ? date : "");
		commentItem.tvText.setText(text != null ? text.trim() : "");
		commentItem.tvName.setText(name != null ? name.trim() : "");
		commentItem.tvLikes.setText(Configuration.getNumberFormated(likes));
		// DISPLAY PHOTO
		if (url != null) {
			PhotoProvider.getInstance().displayPhotoUser(url, commentItem.ivPhoto);
		}
		// UPDATE LIKE BTN COLOR
		if (isLiked) {
			commentItem.tvLike.setTextColor(getResources().getColor(R.color.black));
		} else {
			commentItem.tvLike.setTextColor(getResources().getColor(R.color.tv_grey_light));
		}
	}

	public void onReportSelected() {
		try {
			if (listener != null) {
				listener.onReportSelected(id);
			}
		} catch (Exception e) {
		}
	}

	void onLikeSelected() {
		try {
			if (listener != null) {
				// Requests the inverse of the current liked state; the label colour changes only
				// when displayComment runs again.
				listener.onLikeSetected(id, !comment.isLiked());
			}
		} catch (Exception e) {
		}
	}

	public void setCommentListener(OnCommentRowListener listener) {
		this.listener = listener;
	}

	public void resetCommentListener() {
		this.listener = null;
	}

	static class ChatCommentItem {
		public TextView tvLike;
		public TextView tvText;
		public TextView tvReport;
		public TextView tvLikes;
		public TextView tvDate;
		public TextView tvName;
		public ImageView ivPhoto;
	}

	@Override
	public void onClick(View v) {
		try {
			// Both sides share these ids, so the side tapped does not matter; the stored comment
			// and id decide the payload.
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

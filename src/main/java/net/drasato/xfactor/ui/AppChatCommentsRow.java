/*
 * Chat row that shows a group of comments from one sender as a single bubble, aligned left or
 * right. displayRowContent picks the matching side, fills its header with the sender's name and
 * photo and the date of the group's last comment, then builds one AppChatCommentItem per comment
 * into the bubble's list. The official flag picks the bubble background and watermark, and it is
 * also passed to each item for its text colours. The listener is handed to each item when the item
 * is created, so it must be set before displayRowContent for those items to receive it.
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

import java.util.ArrayList;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.Configuration.CHAT_ROW_DIRECTION;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.gigya.objects.GigyaCommentSender;
import net.drasato.xfactor.data.objects.AppChatComments;
import net.drasato.xfactor.listeners.OnCommentRowListener;

public class AppChatCommentsRow extends LinearLayout {

	/** DATA **/
	// CALLBACK
	OnCommentRowListener listener;
	// ROW PREFERENCES
	CHAT_ROW_DIRECTION rowDirection = Configuration.CHAT_ROW_DIRECTION.RIGHT;
	boolean isOfficial = false;
	// LAYOUT
	LayoutParams paramsCommentItem = null;
	/**
	 * Pixel paddings read from dimension resources in initialize. The big value goes on the left
	 * for LEFT rows and on the right for RIGHT rows; top and bottom use containerPaddingTB.
	 */
	int containerPaddingBig = 0;
	int containerPaddingSmall = 0;
	int containerPaddingTB = 0;

	/** UI **/
	// LAYOUT CONTAINER
	View commentRight;
	/**
	 * Both side layouts are inflated, but displayRowContent shows only one at a time.
	 */
	View commentLeft;
	// LAYOUT MAIN ITEM
	ChatCommentItem itemLeft;
	/**
	 * Holders for the two sides, filled in initialize from the same ids looked up within each
	 * side.
	 */
	ChatCommentItem itemRight;

	public AppChatCommentsRow(Context context) {
		super(context);
		inflateUI();
	}

	public AppChatCommentsRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateUI();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AppChatCommentsRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateUI();
	}

	/**
	 * In edit mode the layout inflates but initialize is skipped, so the holders stay null.
	 */
	void inflateUI() {
		try {
			inflate(getContext(), R.layout.row_chat_comments, this);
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
			// Lookups are scoped to each side's container because both sides use the same child
			// ids; a findViewById on the row would return the first match for both sides.
			itemLeft.tvDate = (TextView) commentLeft.findViewById(R.id.tvDate);
			itemLeft.llComments = (LinearLayout) commentLeft.findViewById(R.id.llComments);
			itemLeft.tvName = (TextView) commentLeft.findViewById(R.id.tvName);
			itemLeft.ivPhoto = (ImageView) commentLeft.findViewById(R.id.ivPhoto);
			itemLeft.ivWatermark = (ImageView) commentLeft.findViewById(R.id.ivWatermark);
			itemLeft.vWatermark = commentLeft.findViewById(R.id.vWatermark);
			itemLeft.llContainer = (LinearLayout) commentLeft.findViewById(R.id.llContainer);
			itemRight.tvDate = (TextView) commentRight.findViewById(R.id.tvDate);
			itemRight.llComments = (LinearLayout) commentRight.findViewById(R.id.llComments);
			itemRight.tvName = (TextView) commentRight.findViewById(R.id.tvName);
			itemRight.ivPhoto = (ImageView) commentRight.findViewById(R.id.ivPhoto);
			itemRight.ivWatermark = (ImageView) commentRight.findViewById(R.id.ivWatermark);
			itemRight.vWatermark = commentRight.findViewById(R.id.vWatermark);
			itemRight.llContainer = (LinearLayout) commentRight.findViewById(R.id.llContainer);
			
			// CREATE LAYOUT PARAMS AND GET PADDING DIMENSIONS
			int margin = getResources().getDimensionPixelSize(R.dimen.chat_comment_text_margin_top);
			// Width matches the parent, height wraps content, and only a top margin is added.
			paramsCommentItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsCommentItem.setMargins(0, margin, 0, 0);
			containerPaddingBig = getResources().getDimensionPixelSize(R.dimen.chat_comment_bubble_spacing_big);
			containerPaddingSmall = getResources().getDimensionPixelSize(R.dimen.chat_comment_bubble_spacing_small);
			containerPaddingTB = getResources().getDimensionPixelSize(R.dimen.chat_comment_bubble_spacing_tb);
		} catch (Exception e) {
		}
	}

	/**
	 * Null content leaves everything unchanged, including the stored direction and flag. A
	 * direction other than RIGHT or LEFT stores both values but changes no visibility or content.
	 */
	public void displayRowContent(AppChatComments content, CHAT_ROW_DIRECTION rowDirection, boolean isOfficial) {
		try {
			if (content != null) {
				// SET DIRECTION
				this.rowDirection = rowDirection;
				// SET OFFICIAL STATE
				this.isOfficial = isOfficial;
				if (rowDirection == CHAT_ROW_DIRECTION.RIGHT) {
					commentRight.setVisibility(View.VISIBLE);
					commentLeft.setVisibility(View.GONE);
					displayDetails(content, itemRight);
					setOfficialUI(itemRight);
				} else if (rowDirection == CHAT_ROW_DIRECTION.LEFT) {
					commentRight.setVisibility(View.GONE);
					commentLeft.setVisibility(View.VISIBLE);
					displayDetails(content, itemLeft);
					setOfficialUI(itemLeft);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Chooses among four backgrounds by official flag and direction. Padding depends only on
	 * direction: a LEFT row gets big padding on the left and small on the right, and a RIGHT row
	 * the reverse. Watermarks show only when the row is official. This reads the fields set just
	 * before in displayRowContent.
	 */
	private void setOfficialUI(ChatCommentItem chatCommentItem) {
		try {
			if (isOfficial) {
				if (rowDirection == Configuration.CHAT_ROW_DIRECTION.LEFT) {
					chatCommentItem.llContainer.setBackgroundResource(R.drawable.bg_chat_comment_official_left);
					chatCommentItem.llContainer.setPadding(containerPaddingBig, containerPaddingTB, containerPaddingSmall, containerPaddingTB);
				} else {
					chatCommentItem.llContainer.setBackgroundResource(R.drawable.bg_chat_comment_official_right);
					chatCommentItem.llContainer.setPadding(containerPaddingSmall, containerPaddingTB, containerPaddingBig, containerPaddingTB);
				}
				chatCommentItem.vWatermark.setVisibility(View.VISIBLE);
				chatCommentItem.ivWatermark.setVisibility(View.VISIBLE);
			} else {
				if (rowDirection == Configuration.CHAT_ROW_DIRECTION.LEFT) {
					chatCommentItem.llContainer.setBackgroundResource(R.drawable.bg_chat_comment_left);
					chatCommentItem.llContainer.setPadding(containerPaddingBig, containerPaddingTB, containerPaddingSmall, containerPaddingTB);
				} else {
					chatCommentItem.llContainer.setBackgroundResource(R.drawable.bg_chat_comment_right);
					chatCommentItem.llContainer.setPadding(containerPaddingSmall, containerPaddingTB, containerPaddingBig, containerPaddingTB);
				}
				chatCommentItem.vWatermark.setVisibility(View.GONE);
				chatCommentItem.ivWatermark.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The header date comes from the last comment in the list, so for a group of three comments it
	 * shows the third one's timestamp. An empty list makes get(size - 1) throw; the exception is
	 * caught after the side's visibility has already been switched.
	 */
	private void displayDetails(AppChatComments chatComments, ChatCommentItem chatCommentItem) {
		try {
			ArrayList<GigyaComment> arrayComments = chatComments.getArrayComments();
			GigyaComment comment = arrayComments.get(arrayComments.size() - 1);
			String date = Configuration.getDateFormatted(comment.getTimestamp());
			String url = null;
			String name = null;
			GigyaCommentSender sender = chatComments.getSender();
			if (sender != null) {
				url = sender.getPhotoUrl();
				name = sender.getName();
			}
			chatCommentItem.tvDate.setText(date != null ? date : "");
			chatCommentItem.tvName.setText(name != null ? name.trim() : "");
			// Called even when url is null because there is no sender.
			PhotoProvider.getInstance().displayPhotoUser(url, chatCommentItem.ivPhoto);
			fillComments(arrayComments, chatCommentItem.llComments);
		} catch (Exception e) {
		}
	}

	private void fillComments(ArrayList<GigyaComment> arrayComments, LinearLayout llComments) {
		try {
			// Clears items from any earlier call so that repeated displays do not stack them.
			llComments.removeAllViews();
			for (GigyaComment comment : arrayComments) {
				AppChatCommentItem chatCommentItem = new AppChatCommentItem(getContext());
				chatCommentItem.setCommentListener(listener);
				chatCommentItem.displayComment(comment, isOfficial);
				// The first child is added with default params, so it has no top margin; later
				// children get paramsCommentItem's margin.
				if (llComments.getChildCount() == 0) {
					llComments.addView(chatCommentItem);
				} else {
					llComments.addView(chatCommentItem, paramsCommentItem);
				}
			}
		} catch (Exception e) {
		}
	}

	public void setCommentListener(OnCommentRowListener listener) {
		this.listener = listener;
	}

	/**
	 * Plain holder of one side's views; its fields are filled in initialize.
	 */
	static class ChatCommentItem {
		public ImageView ivWatermark;
		public View vWatermark;
		public TextView tvDate;
		public TextView tvName;
		public ImageView ivPhoto;
		public LinearLayout llComments;
		public LinearLayout llContainer;
	}
}

/*
 * Renders one comment as a row: it inflates the row layout into itself, fills date, text, author
 * name, photo and like count from a GigyaComment, and turns taps on the like and report labels
 * into OnCommentRowListener calls. displayComment must run before a tap carries useful data, since
 * both callbacks read the comment and id it stores.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.gigya.objects.GigyaCommentSender;
import net.drasato.xfactor.listeners.OnCommentRowListener;

public class AppCommentRow extends LinearLayout implements View.OnClickListener {

    TextView tvDate, tvText, tvName, tvLike, tvReport, tvLikes;

    LinearLayout llText;

    ImageView ivPhoto;

    ProgressBar pbLoading;

    /**
     * Id of the comment last passed to displayComment. It stays null until then, and it is the id
     * that the report and like callbacks hand to the listener.
     */
    String id = null;

    OnCommentRowListener listener;

    GigyaComment comment;

    public AppCommentRow(Context context, AttributeSet attrs) {
	super(context, attrs);
	inflateUI();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppCommentRow(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	inflateUI();
    }

    public AppCommentRow(Context context) {
	super(context);
	inflateUI();
    }

    /**
     * Views are looked up only outside the layout editor. In edit mode every view field stays
     * null, and later display calls fail inside their catch blocks.
     */
    void inflateUI() {
	try {
	    inflate(getContext(), R.layout.row_comment, this);
	    if (!this.isInEditMode()) initialize();
	} catch (Exception e) {
	}
    }

    void initialize() {
	tvDate = (TextView) findViewById(R.id.tvDate);
	tvText = (TextView) findViewById(R.id.tvText);
	tvName = (TextView) findViewById(R.id.tvName);
	ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
	tvLike = (TextView) findViewById(R.id.tvLike);
	tvReport = (TextView) findViewById(R.id.tvReport);
	llText = (LinearLayout) findViewById(R.id.llText);
	pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
	tvLikes = (TextView) findViewById(R.id.tvLikes);

	// Only the like and report labels use this row as their click listener, and onClick dispatches
	// on their ids.
	tvLike.setOnClickListener(this);
	tvReport.setOnClickListener(this);
    }

    public void displayComment(GigyaComment comment) {
	try {
	    // A null comment leaves the previous content and the stored id untouched.
	    if (comment != null) {
		this.comment = comment;

		id = comment.getId();
		String date = Configuration.getDateFormatted(comment.getTimestamp());
		String text = comment.getText();
		String photo = null;
		String name = null;
		int likes = comment.getLikesCount();
		GigyaCommentSender sender = comment.getSender();
		// Without a sender the name is blanked and no photo load starts, so the image view keeps
		// whatever it already showed.
		if (sender != null) {
		    photo = sender.getPhotoUrl();
		    name = sender.getName();
		}
		boolean isLiked = comment.isLiked();

		tvDate.setText(date != null ? date : "");
		tvText.setText(text != null ? text.trim() : "");
		tvName.setText(name != null ? name.trim() : "");
		tvLikes.setText(Configuration.getNumberFormated(likes));

		if (photo != null) PhotoProvider.getInstance().displayPhotoUser(photo, ivPhoto);
		updateLikeUI(isLiked);
	    }
	} catch (Exception e) {
	}
    }

    public void displayComment(GigyaComment comment, boolean highlightText) {
	try {
	    displayComment(comment);
	} catch (Exception e) {
	}
    }

    public void setLoadingVisibility(boolean shown) {
	pbLoading.setVisibility(shown ? VISIBLE : GONE);
    }

    /**
     * The colour reflects only the flag passed here. After a like tap it changes only when
     * displayComment runs again with the updated comment.
     */
    private void updateLikeUI(boolean isLiked) {
	if (isLiked) tvLike.setTextColor(getResources().getColor(R.color.black));
	else tvLike.setTextColor(getResources().getColor(R.color.tv_grey_light));
    }

    public void onReportSelected() {
	try {
	    if (listener != null) listener.onReportSelected(id);
	} catch (Exception e) {
	}
    }

    /**
     * Sends the opposite of the stored comment's liked state, so an already liked comment sends
     * false. If no comment has been displayed yet, the dereference throws and the listener is not
     * called.
     */
    void onLikeSelected() {
	try {
	    if (listener != null) listener.onLikeSetected(id, !comment.isLiked());
	} catch (Exception e) {
	}
    }

    public void setCommentListener(OnCommentRowListener listener) {
	this.listener = listener;
    }

    public void resetCommentListener() {
	this.listener = null;
    }

    @Override
    public void onClick(View v) {
	try {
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

/*
 * Shows one home-feed article as a tile: it inflates the feed item layout, and displayFeedDetails
 * sets a caption and loads the article photo, at the requested size, into the image view.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration.FEED_ENTRY_TYPE;
import net.drasato.xfactor.data.Configuration.MEDIA_LENGTH;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.objects.AppArticle;

public class AppFeedItem extends LinearLayout {

    ImageView ivFeed;

    TextViewCustomFont tvTitle;

    public AppFeedItem(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppFeedItem(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init();
    }

    public AppFeedItem(Context context) {
	super(context);
	init();
    }

    void init() {
	try {
	    inflate(getContext(), R.layout.item_home_feed, this);

	    if (!this.isInEditMode()) {
		tvTitle = (TextViewCustomFont) findViewById(R.id.tvTitle);
		ivFeed = (ImageView) findViewById(R.id.ivFeed);
	    }
	} catch (Exception e) {
	}
    }

    /**
     * The caption is the entry type's label, then ": " and the title when there is one. For a
     * label L and title "Final" it reads "L: Final", and with no title just "L". A null article or
     * unbound views are absorbed by the catch.
     */
    public void displayFeedDetails(AppArticle appArticle, MEDIA_LENGTH dimenPhoto) {
	try {
	    String title = appArticle.getTitle();
	    String photo = appArticle.getPhoto(dimenPhoto);
	    String type = FEED_ENTRY_TYPE.getArabicText(appArticle.getEntryType());
	    tvTitle.setText(type + (title != null ? ": " + title : ""));
	    PhotoProvider.getInstance().displayPhotoFade(photo, ivFeed);
	} catch (Exception e) {
	}
    }
}

/*
 * A compound control with a toggle icon that fans three option icons (photos, articles, videos)
 * out from its own screen position and collapses them back into it. Tapping an option either picks
 * that entry type and collapses with it highlighted, or, if it is already active, resets to ALL;
 * either way the registered listener then receives the resulting type. The open flag, the current
 * entry type and the icon shown on the collapsed toggle are shared by every path. Option icons
 * only get click listeners while the control is open.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration.FEED_ENTRY_TYPE;
import net.drasato.xfactor.listeners.OnFeedEntryTypeFilterListener;

public class FeedEntryTypeFilter extends LinearLayout implements View.OnClickListener {

	/**
	 * ivFilterBackground sits behind the collapsed toggle and ivFiltersBackground behind the open
	 * options; each fades in as the other fades out.
	 */
	ImageView ivFilter,ivPhotos,ivArticles,ivVideos, ivFilterBackground, ivFiltersBackground;
	OnFeedEntryTypeFilterListener listener = null;
	/**
	 * Drawable the toggle shows when collapsed: the opener icon for ALL, otherwise the icon of the
	 * selected type.
	 */
	int currentFilterResource = 0;
	boolean opened = false;
	FEED_ENTRY_TYPE currentEntryType = FEED_ENTRY_TYPE.ALL;

	/**
	 * Timings in milliseconds: 400 for moves and fades, 200 for the scale-up, and 100 between
	 * staggered icons, so three icons start at 0, 100 and 200.
	 */
	final int DURATION_TRANSLATE = 400;
	final int DURATION_SCALE = DURATION_TRANSLATE / 2;
	final int START_OFFSET = DURATION_TRANSLATE / 4;
	
	public FeedEntryTypeFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public FeedEntryTypeFilter(Context context) {
		super(context);
		initialize();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FeedEntryTypeFilter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	/**
	 * Inflates the layout into this view, then starts collapsed without animation, so options are
	 * hidden and not clickable. Any exception is swallowed, leaving later views null.
	 */
	void initialize() {
		try {
			inflate(getContext(),  R.layout.layout_filter_entry_type, this);
			
			ivFilter = (ImageView)findViewById(R.id.ivFilter);
			ivPhotos = (ImageView)findViewById(R.id.ivPhotos);
			ivArticles = (ImageView)findViewById(R.id.ivArticles);
			ivVideos = (ImageView)findViewById(R.id.ivVideos);
			ivFilterBackground = (ImageView)findViewById(R.id.ivFilterBackground);
			ivFiltersBackground = (ImageView)findViewById(R.id.ivFiltersBackground);
			
			ivFilter.setOnClickListener(this);
			
			currentFilterResource = R.drawable.icon_filter_opener;
			setFilterState(opened, false);
			
			// Selector drawables are used only until a filter is picked; setFilter and
			// applyFilterWithAnimation swap in plain or selected icons.
			ivPhotos.setImageResource(R.drawable.selector_icon_filter_photos);
			ivVideos.setImageResource(R.drawable.selector_icon_filter_videos);
			ivArticles.setImageResource(R.drawable.selector_icon_filter_articles);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * With animation, opening flies videos, photos and articles out of the toggle at 0, 100 and
	 * 200 ms; closing reverses the order. Animated closing never changes visibility, so the hidden
	 * end state rests on setFillAfter keeping alpha at 0. Without animation only visibility, icon
	 * and clickability are set.
	 */
	void setFilterState(boolean opened, boolean withAnimation) {
		if (withAnimation) {
			if (opened) {
				AnimationSet animVideos = generateAnimationFromOpener(ivVideos, 0);
				AnimationSet animPhotos = generateAnimationFromOpener(ivPhotos, START_OFFSET);
				AnimationSet animArticles = generateAnimationFromOpener(ivArticles, START_OFFSET * 2);
				AlphaAnimation animFiltersBackground = new AlphaAnimation(0, 1);
				animFiltersBackground.setDuration(DURATION_TRANSLATE);
				animFiltersBackground.setFillAfter(true);
				AlphaAnimation animFilterBackground = new AlphaAnimation(1, 0);
				animFilterBackground.setDuration(DURATION_TRANSLATE);
				animFilterBackground.setFillAfter(true);
				AlphaAnimation animFilter = new AlphaAnimation(0.4f, 1);
				animFilter.setDuration(DURATION_TRANSLATE);
				ivPhotos.startAnimation(animPhotos);
				ivVideos.startAnimation(animVideos);
				ivArticles.startAnimation(animArticles);
				ivFilterBackground.startAnimation(animFilterBackground);
				ivFiltersBackground.startAnimation(animFiltersBackground);
				// The options start INVISIBLE from initialize, so they must be made visible for
				// their fly-out to be seen.
				ivPhotos.setVisibility(View.VISIBLE);
				ivVideos.setVisibility(View.VISIBLE);
				ivArticles.setVisibility(View.VISIBLE);
				ivFilter.setImageResource(R.drawable.icon_filter_closer);
				ivFilter.startAnimation(animFilter);
				setOptionsClickState(true);
			}
			else {
				AnimationSet animVideos = generateAnimationToOpener(ivVideos, START_OFFSET*2);
				AnimationSet animPhotos = generateAnimationToOpener(ivPhotos, START_OFFSET);
				AnimationSet animArticles = generateAnimationToOpener(ivArticles, 0);
				AlphaAnimation animFiltersBackground = new AlphaAnimation(1, 0);
				animFiltersBackground.setDuration(DURATION_TRANSLATE);
				animFiltersBackground.setFillAfter(true);
				AlphaAnimation animFilterBackground = new AlphaAnimation(0, 1);
				// The toggle background fades back in over 800 ms, twice as long as the options
				// take to leave.
				animFilterBackground.setDuration(DURATION_TRANSLATE * 2);
				animFilterBackground.setFillAfter(true);
				AlphaAnimation animFilter = new AlphaAnimation(0.4f, 1);
				animFilter.setDuration(DURATION_TRANSLATE);
				ivPhotos.startAnimation(animPhotos);
				ivVideos.startAnimation(animVideos);
				ivArticles.startAnimation(animArticles);
				ivFilterBackground.startAnimation(animFilterBackground);
				ivFiltersBackground.startAnimation(animFiltersBackground);
				// Restores the icon of the current selection, so a closed control still shows
				// which type is active.
				ivFilter.setImageResource(currentFilterResource);
				ivFilter.startAnimation(animFilter);
				setOptionsClickState(false);
			}
		}
		else {
			if (opened) {
				ivPhotos.setVisibility(View.VISIBLE);
				ivVideos.setVisibility(View.VISIBLE);
				ivArticles.setVisibility(View.VISIBLE);
				ivFiltersBackground.setVisibility(View.VISIBLE);
				ivFilterBackground.setVisibility(View.INVISIBLE);
				ivFilter.setImageResource(R.drawable.icon_filter_closer);
				setOptionsClickState(true);
			}
			else {
				ivPhotos.setVisibility(View.INVISIBLE);
				ivVideos.setVisibility(View.INVISIBLE);
				ivArticles.setVisibility(View.INVISIBLE);
				ivFiltersBackground.setVisibility(View.INVISIBLE);
				ivFilterBackground.setVisibility(View.VISIBLE);
				ivFilter.setImageResource(R.drawable.icon_filter_opener);
				setOptionsClickState(false);
			}
		}
		
		// Recorded after either branch; onClick and closeFilterIfOpened read it.
		this.opened = opened;
	}

	/**
	 * Setting a listener also makes a view clickable, so only the disabling branch has to clear
	 * clickability explicitly; clearing the listener alone leaves the views clickable.
	 */
	void setOptionsClickState(boolean clickable) {
		if (clickable) {
			ivPhotos.setOnClickListener(this);
			ivArticles.setOnClickListener(this);
			ivVideos.setOnClickListener(this);
		}
		else {
			ivPhotos.setOnClickListener(null);
			ivArticles.setOnClickListener(null);
			ivVideos.setOnClickListener(null);
			
			ivPhotos.setClickable(false);
			ivArticles.setClickable(false);
			ivVideos.setClickable(false);
		}
	}
	
	void toggleFilter(boolean withAnimation) {
		setFilterState(!opened, withAnimation);
	}
	
	/**
	 * Reached only from option clicks, which are live only while open. Example: PHOTO is active
	 * and photos is tapped again, so the type becomes ALL, plain icons return and toggleFilter
	 * closes the still-open control. Tapping videos instead selects VIDEO and
	 * applyFilterWithAnimation closes it. The listener is told in both cases, ALL included.
	 */
	void setFilter(FEED_ENTRY_TYPE entryType) {
		// selecting the active filter again clears it
		if (currentEntryType == entryType) {
			currentEntryType = FEED_ENTRY_TYPE.ALL;
			currentFilterResource = R.drawable.icon_filter_opener;
			ivArticles.setImageResource(R.drawable.icon_filter_articles);
			ivPhotos.setImageResource(R.drawable.icon_filter_photos);
			ivVideos.setImageResource(R.drawable.icon_filter_videos);
			
			toggleFilter(true);
		}
		else {
			currentEntryType = entryType;
			applyFilterWithAnimation();
		}
		
		broadcastFilterSelected();
	}
	
	/**
	 * The chosen icon gets its selected drawable and the selection animation at offset 0, while
	 * the other two fly back into the toggle 100 ms later. ALL takes the default branch and
	 * returns with nothing animated and the open flag unchanged.
	 */
	void applyFilterWithAnimation() {
		try {
			AnimationSet animPhotos, animVideos, animArticles;
			switch (currentEntryType) {
			case ARTICLE:
				currentFilterResource = R.drawable.icon_filter_articles;
				ivArticles.setImageResource(R.drawable.icon_filter_articles_selected);
				ivPhotos.setImageResource(R.drawable.icon_filter_photos);
				ivVideos.setImageResource(R.drawable.icon_filter_videos);
				
				animPhotos = generateAnimationToOpener(ivPhotos, START_OFFSET);
				animVideos = generateAnimationToOpener(ivVideos, START_OFFSET);
				animArticles = generateSelectedFilterAnimation(ivArticles, 0);
				break;
			case PHOTO:
				currentFilterResource = R.drawable.icon_filter_photos;
				ivArticles.setImageResource(R.drawable.icon_filter_articles);
				ivPhotos.setImageResource(R.drawable.icon_filter_photos_selected);
				ivVideos.setImageResource(R.drawable.icon_filter_videos);
				
				animPhotos = generateSelectedFilterAnimation(ivPhotos, 0);
				animVideos = generateAnimationToOpener(ivVideos, START_OFFSET);
				animArticles = generateAnimationToOpener(ivArticles, START_OFFSET);
				break;
			case VIDEO:
				currentFilterResource = R.drawable.icon_filter_videos;
				ivArticles.setImageResource(R.drawable.icon_filter_articles);
				ivPhotos.setImageResource(R.drawable.icon_filter_photos);
				ivVideos.setImageResource(R.drawable.icon_filter_videos_selected);
				
				animPhotos = generateAnimationToOpener(ivPhotos, START_OFFSET);
				animVideos = generateSelectedFilterAnimation(ivVideos, 0);
				animArticles = generateAnimationToOpener(ivArticles, START_OFFSET);
				break;
			default:
				return;
			}
			
			AlphaAnimation animFiltersBackground = new AlphaAnimation(1, 0);
			animFiltersBackground.setDuration(DURATION_TRANSLATE);
			animFiltersBackground.setFillAfter(true);
			AlphaAnimation animFilterBackground = new AlphaAnimation(0, 1);
			animFilterBackground.setDuration(DURATION_TRANSLATE * 2);
			animFilterBackground.setFillAfter(true);
			AlphaAnimation animFilter = new AlphaAnimation(0.4f, 1);
			animFilter.setDuration(DURATION_TRANSLATE);
			ivPhotos.startAnimation(animPhotos);
			ivVideos.startAnimation(animVideos);
			ivArticles.startAnimation(animArticles);
			ivFilterBackground.startAnimation(animFilterBackground);
			ivFiltersBackground.startAnimation(animFiltersBackground);
			setOptionsClickState(false);
			ivFilter.setImageResource(currentFilterResource);
			ivFilter.startAnimation(animFilter);
			
			// Set directly rather than through setFilterState, because the closing animation was
			// already built here.
			opened = false;
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Exceptions thrown by the listener are swallowed, so they never reach the click handler.
	 */
	void broadcastFilterSelected() {
		try {
			if (listener != null) {
				listener.onSelected(currentEntryType);
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Only one listener is held; a new call replaces the previous one and null stops
	 * notifications.
	 */
	public void registerListener(OnFeedEntryTypeFilterListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ivFilter:
				toggleFilter(true);
				break;
			case R.id.ivArticles:
				setFilter(FEED_ENTRY_TYPE.ARTICLE);
				break;
			case R.id.ivPhotos:
				setFilter(FEED_ENTRY_TYPE.PHOTO);
				break;
			case R.id.ivVideos:
				setFilter(FEED_ENTRY_TYPE.VIDEO);
				break;
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Closes through the toggle's click path, so it animates the same way as a user tap; returns
	 * whether anything was closed.
	 */
	public boolean closeFilterIfOpened() {
		boolean closed = false;
		
		if (opened) {
			ivFilter.performClick();
			closed = true;
		}
		
		return closed;
	}
	
	/**
	 * TranslateAnimation deltas are relative to the view's own position. Example: toggle at (500,
	 * 900) and v at (500, 600) give a start offset of (0, 300), so v starts over the toggle and
	 * moves up 300 px to rest, fading in.
	 */
	AnimationSet generateAnimationFromOpener(View v, long startOffset) {
		AnimationSet animation = null;
		try {
			int[] from = new int[2];
			ivFilter.getLocationOnScreen(from);
			float fromX = from[0];
			float fromY = from[1]; 

			int[] to = new int[2]; 
			v.getLocationOnScreen(to);
			float toX = to[0];
			float toY = to[1];

			TranslateAnimation animTranslate = new TranslateAnimation(fromX - toX, 0, fromY - toY, 0);
			// Tension 3 makes the icon pull back before moving and overshoot before settling.
			animTranslate.setInterpolator(new AnticipateOvershootInterpolator(3));
			AlphaAnimation animAlpha = new AlphaAnimation(0, 1);

			// false lets each child keep its own interpolator; the set's duration, offset and
			// fill-after apply to both children.
			animation = new AnimationSet(false);
			animation.addAnimation(animTranslate);
			animation.addAnimation (animAlpha);
			animation.setDuration(DURATION_TRANSLATE);
			animation.setStartOffset(startOffset);
			animation.setFillAfter(true);
		}
		catch (Exception e) {
		}
		
		return animation;
	}
	
	/**
	 * Mirror of generateAnimationFromOpener: v moves from its place onto the toggle while fading
	 * out, and fill-after holds it there invisible.
	 */
	AnimationSet generateAnimationToOpener(View v, long startOffset) {
		AnimationSet animation = null;
		try {
			int[] from = new int[2]; 
			v.getLocationOnScreen(from);
			float fromX = from[0];
			float fromY = from[1];

			int[] to = new int[2]; 
			ivFilter.getLocationOnScreen(to);
			float toX = to[0];
			float toY = to[1]; 

			TranslateAnimation animTranslate = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
			animTranslate.setInterpolator(new AnticipateOvershootInterpolator(3));
			AlphaAnimation animAlpha = new AlphaAnimation(1, 0);

			animation = new AnimationSet(false);
			animation.addAnimation(animTranslate);
			animation.addAnimation (animAlpha);
			animation.setDuration(DURATION_TRANSLATE);
			animation.setStartOffset(startOffset);
			animation.setFillAfter(true);
		}
		catch (Exception e) {
		}
		
		return animation;
	}
	
	/**
	 * The view first grows to 1.25 around its centre for 200 ms. Starting at 200 ms, it scales
	 * toward 0.8 about its top-left corner, moves onto the toggle and fades out, each over 400 ms.
	 * The set gets no duration of its own, so children keep these timings, and the whole lasts 600
	 * ms after startOffset.
	 */
	AnimationSet generateSelectedFilterAnimation(View v, long startOffset) {
		AnimationSet animation = null;
		try {
			ScaleAnimation animScaleIn = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animScaleIn.setDuration(DURATION_SCALE);
			ScaleAnimation animScaleOut = new ScaleAnimation(1, 0.8f, 1, 0.8f);
			animScaleOut.setDuration(DURATION_TRANSLATE);
			animScaleOut.setStartOffset(DURATION_SCALE);
			
			int[] from = new int[2]; 
			v.getLocationOnScreen(from);
			float fromX = from[0];
			float fromY = from[1]; 

			int[] to = new int[2]; 
			ivFilter.getLocationOnScreen(to);
			float toX = to[0];
			float toY = to[1]; 
			
			TranslateAnimation animTranslate = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
			animTranslate.setDuration(DURATION_TRANSLATE);
			animTranslate.setStartOffset(DURATION_SCALE);
			animTranslate.setInterpolator(new AnticipateOvershootInterpolator(3));
			AlphaAnimation animAlpha = new AlphaAnimation(1, 0);
			animAlpha.setDuration(DURATION_TRANSLATE);
			animAlpha.setStartOffset(DURATION_SCALE);
			
			animation = new AnimationSet(false);
			animation.addAnimation(animScaleIn);
			animation.addAnimation (animScaleOut);
			animation.addAnimation (animAlpha);
			animation.addAnimation (animTranslate);
			animation.setStartOffset(startOffset);
			animation.setFillAfter(true);
		}
		catch (Exception e) {
		}
		
		return animation;
	}
	
}

/*
 * Shows a paged, endlessly scrolling list of articles for the current section and entry-type
 * filter, with a footer that shows a spinner, an end-of-list message, or a tappable retry message.
 * After the view is created, initialize wires the list, footer, adapter and filter, then
 * requestNewPage asks DataProvider for the next page on a background thread. The three feed
 * callbacks may arrive on any thread, so each posts its work through handler and drops any result
 * whose section or entry type no longer matches the current filter. Reaching the bottom of the
 * list, tapping retry, or choosing a new filter each call requestNewPage again; the loading flag
 * keeps scrolling from starting a second request while one is pending.
 */
package net.drasato.xfactor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import net.drasato.xfactor.R;
import net.drasato.xfactor.base.BaseFragment;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.Configuration.FEED_ENTRY_TYPE;
import net.drasato.xfactor.data.Configuration.FEED_SECTION;
import net.drasato.xfactor.data.Configuration.MEDIA_LENGTH;
import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.listeners.OnFeedEntryTypeFilterListener;
import net.drasato.xfactor.listeners.OnHomeFragmentsListener;
import net.drasato.xfactor.ui.AppFeedItem;
import net.drasato.xfactor.ui.BannerAd;
import net.drasato.xfactor.ui.FeedEntryTypeFilter;
import net.drasato.xfactor.ui.TextViewCustomFont;

public class FragmentHome extends BaseFragment implements OnFeedEntryTypeFilterListener{

	OnHomeFragmentsListener homeListener;
	LayoutInflater inflater;
	FeedEntryTypeFilter fetFilter;

	ListView lvFeeds;
	/**
	 * Bound to the looper of the thread that constructs the fragment; every view update from the
	 * feed callbacks and requestNewPage is posted here.
	 */
	Handler handler = new Handler();
	/**
	 * A single LayoutParams instance, built in initialize, is shared by every row's feed item to
	 * fix its height.
	 */
	LinearLayout.LayoutParams paramsRowSingle;

	/*
	 * Footer
	 * */
	LinearLayout footer = null;
	TextViewCustomFont tvFooterMessage;
	ProgressBar pbFooterLoading;

	//Content
	ArrayList<AppArticle> arrayContent = null;

	/*
	 * Filter
	 * */
	Configuration.FEED_SECTION currentSection = FEED_SECTION.ALL;
	Configuration.FEED_ENTRY_TYPE currentEntryType = FEED_ENTRY_TYPE.ALL;


	HomeFeedsAdapter adapter = null;

	/**
	 * loading is set by requestNewPage and cleared only by onSelected or by a received page that
	 * has more pages left; while it is true, the scroll listener requests nothing.
	 */
	boolean pagesLeft = false, loading = false;
	int paddingBanner = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Kept so initialize and the adapter can inflate the footer and the rows later.
		this.inflater = inflater ;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initialize();
		requestNewPage();
	}

	void initialize()
	{
		try{
			//Feeds List view
			lvFeeds = (ListView) getView().findViewById(R.id.lvFeeds);
			fetFilter = (FeedEntryTypeFilter) getView().findViewById(R.id.fetFilter);
			fetFilter.registerListener(this);

			//Item View height
			int homeFeedSectionHeight = (Configuration.getScreenWidth() * 2)/3;
			paramsRowSingle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, homeFeedSectionHeight);
			paddingBanner = getResources().getDimensionPixelSize(R.dimen.home_list_banner_padding);

			// The footer is added only when the list has none, so it is never attached twice;
			// updateData then shows whatever content is already held (an empty list when
			// arrayContent is still null).
			if (lvFeeds.getFooterViewsCount() == 0) {
				
				footer =  (LinearLayout)inflater.inflate(R.layout.layout_home_feeds_list_footer, null, false);
				tvFooterMessage = (TextViewCustomFont)footer.findViewById(R.id.tvMessage);
				pbFooterLoading = (ProgressBar) footer.findViewById(R.id.pbLoading);
				
				adapter = new HomeFeedsAdapter();
				// The footer is added before setAdapter, which older platform versions require.
				lvFeeds.addFooterView(footer);
				lvFeeds.setAdapter( adapter);
				adapter.updateData(arrayContent);
			}

			//Scroll Listener
			lvFeeds.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					// totalItemCount includes the footer, so this is true once the last row or the
					// footer is on screen; for example, first=5, visible=4, total=9 gives 9 == 9.
					boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount; 
					if( loadMore && !loading){	
						requestNewPage();
					}
				}
			});
		} catch(Exception e){
		}
	}

	@Override
	public void updateContent() {
	}

	@Override
	public void onFeedReceived(final FEED_SECTION requestedSection, final FEED_ENTRY_TYPE requestedEntryType, final boolean pagesLeft,final ArrayList<AppArticle> arrayContent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					// Ignores a reply for a filter the user has already left, so a late response
					// cannot overwrite the new list.
					if(requestedSection == currentSection && requestedEntryType == currentEntryType)
					{
						FragmentHome.this.pagesLeft = pagesLeft;
						FragmentHome.this.arrayContent = arrayContent;
						adapter.updateData(arrayContent);
						// When more pages exist, clearing loading lets the next scroll to the
						// bottom fetch again; otherwise the footer shows the end message and
						// cannot be tapped.
						if(pagesLeft){
							loading = false;
							pbFooterLoading.setVisibility(View.VISIBLE);
							tvFooterMessage.setVisibility(View.GONE);
						} else{
							pbFooterLoading.setVisibility(View.GONE);
							tvFooterMessage.setVisibility(View.VISIBLE);
							tvFooterMessage.setText(R.string.message_no_more_articles);
							setupFooterMessageClick(false);
						}
					}
				}catch(Exception e){
				}
			}
		});
	}

	@Override
	public void onFeedResultEmpty(final FEED_SECTION requestedSection, final FEED_ENTRY_TYPE requestedEntryType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					if(requestedSection == currentSection && requestedEntryType == currentEntryType)
					{
						pbFooterLoading.setVisibility(View.GONE);
						tvFooterMessage.setVisibility(View.VISIBLE);
						// The wording depends on whether any articles are already shown: "no more"
						// after some content, "no articles" when the list is empty.
						if(arrayContent != null && !arrayContent.isEmpty())
							tvFooterMessage.setText(R.string.message_no_more_articles);
						else 
							tvFooterMessage.setText(R.string.message_no_articles);
						setupFooterMessageClick(false);
					}
				}catch(Exception e){
				}
			}
		});
	}

	@Override
	public void onFeedRequestFailed(final FEED_SECTION requestedSection, final FEED_ENTRY_TYPE requestedEntryType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					if(requestedSection == currentSection && requestedEntryType == currentEntryType)
					{
						pbFooterLoading.setVisibility(View.GONE);
						tvFooterMessage.setVisibility(View.VISIBLE);
						if(arrayContent != null && !arrayContent.isEmpty())
							tvFooterMessage.setText(R.string.message_failed_load_more_articles);
						else tvFooterMessage.setText(R.string.message_failed_load_articles);
						// After a failure the footer message becomes tappable and calls
						// requestNewPage to retry.
						setupFooterMessageClick(true);
					}
				}catch(Exception e){
				}
			}
		});
	}

	/**
	 * Switches the footer message between a retry button (true) and plain text (false) by setting
	 * or removing its click listener.
	 */
	void setupFooterMessageClick(boolean willRetry){
		try{
			if(willRetry){
				tvFooterMessage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestNewPage();
					}
				});
			} else{
				tvFooterMessage.setOnClickListener(null);
			}
		} catch(Exception e){
		}
	}

	void requestNewPage(){
		// The flag is set before the worker thread starts, so scroll events that arrive during the
		// request do not start another one.
		loading = true;
		pagesLeft = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The section and entry type are read when the thread runs, not when
				// requestNewPage is called.
				DataProvider.getInstance().requestNewContentPage(currentSection,currentEntryType);
			}
		}).start();

		// The spinner is shown through the handler, so this method may be called from any thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					pbFooterLoading.setVisibility(View.VISIBLE);
					tvFooterMessage.setVisibility(View.GONE);
				}catch(Exception e){	
				}
			}
		});
	}

	@Override
	public void onSelected(FEED_ENTRY_TYPE entryType) {
		try{
			// A new filter resets paging, empties the list and shows the footer again; loading is
			// cleared here and set again at once by requestNewPage.
			currentEntryType = entryType;
			loading = false;
			arrayContent = null;
			pagesLeft = false;
			footer.setVisibility(View.VISIBLE);
			adapter.updateData(arrayContent);
			requestNewPage();					
		}catch(Exception e){	
		}
	}

	class HomeFeedsAdapter extends BaseAdapter
	{
		/**
		 * The adapter keeps its own list: updateData clears it and copies the given articles in,
		 * and a null argument leaves it empty.
		 */
		ArrayList<AppArticle> arrayData= new ArrayList<AppArticle>();

		public void updateData(ArrayList<AppArticle> arrayData)
		{
			this.arrayData.clear();
			if(arrayData!=null){
				for(AppArticle article:arrayData)
					this.arrayData.add(article);
			}
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return arrayData == null ? 0 : arrayData.size();		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedHolder holder ;
			// The row, its banner (configured and shown once) and its fixed item height are set up
			// only when a row is first inflated; recycled rows reuse the stored holder.
			if(convertView ==null)
			{
				convertView = inflater.inflate(R.layout.row_home_feed, null,false);
				holder = new FeedHolder();
				holder.feedItem = (AppFeedItem) convertView.findViewById(R.id.feedItem);
				holder.bannerAd = (BannerAd) convertView.findViewById(R.id.bannerAd);
				holder.bannerAd.setPadding(0, paddingBanner, 0, paddingBanner);
				holder.bannerAd.showBanner(getActivity());

				holder.feedItem.setLayoutParams(paramsRowSingle);
				convertView.setTag(holder);
			}else{
				holder = (FeedHolder) convertView.getTag();
			}

			/*
			 * Ad section
			 * */
			if(position%10==2){
				holder.bannerAd.setVisibility(View.VISIBLE);
			} else{
				holder.bannerAd.setVisibility(View.GONE);
			}

			// If the article cannot be fetched or displayed, the feed item is hidden and the row
			// keeps only its banner, if any.
			try{
				holder.feedItem.setVisibility(View.VISIBLE);
				AppArticle article = arrayData.get(position);
				holder.feedItem.displayFeedDetails(article,MEDIA_LENGTH.RES450);
				// The click listener is rebound on every bind, so a recycled row reports its
				// current position.
				updateFeedItemClick(holder.feedItem,position);

			} catch(Exception e){
				holder.feedItem.setVisibility(View.GONE);
			}

			return convertView;
		}

		class FeedHolder{
			AppFeedItem feedItem;
			BannerAd bannerAd;
		}
	}

	/**
	 * A click passes the adapter position to the host activity; it is ignored while no listener is
	 * attached.
	 */
	void updateFeedItemClick(View view ,final int position){
		if(view!=null)
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(homeListener!=null)
						homeListener.onFeedSelected(position);
				}
			});
	}

	public boolean closeFilterIfOpened(){
		// fetFilter is assigned in initialize, so this depends on the view having been created.
		return fetFilter.closeFilterIfOpened();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// The host activity must implement OnHomeFragmentsListener; otherwise attaching fails
			// with a ClassCastException that names the activity.
			homeListener = (OnHomeFragmentsListener) activity;
		} catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+" must implement OnHomeFragmentsListener");
		}
	}
}

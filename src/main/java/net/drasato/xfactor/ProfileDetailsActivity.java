/*
 * Shows one profile passed in the launching Intent under "profile": a list header with title,
 * body, photo, comment count and share buttons, and below it a paged list of comments from a
 * GigyaCommentsProvider. Each resume builds a fresh provider and requests the first page, and each
 * pause detaches its listener and clears the list, so comments reload on every return. Provider
 * callbacks are posted to the shared Handler before they touch views or the paging fields. Paging
 * state lives in startPointer, hasMore and loadingComments, and a scroll listener asks for the
 * next page when the last row shows. Result code 30 ends this activity and passes the same code
 * back to its caller.
 */
package net.drasato.xfactor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.competition.CompetitionPointsManager;
import net.drasato.xfactor.data.gigya.GigyaCommentsProvider;
import net.drasato.xfactor.data.gigya.listeners.OnCommentsProviderListener;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.data.sharing.ShareProvider;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.listeners.OnCommentRowListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.AppCommentRow;
import net.drasato.xfactor.ui.TextViewCustomFont;

public class ProfileDetailsActivity extends Activity implements View.OnClickListener
{
	/**
	 * Created with the activity on the main thread, so every Runnable posted here runs on the UI
	 * thread; all view and comment-list updates go through it.
	 */
	Handler handler = new Handler();
	LayoutInflater inflater = null;
	AppActionBar actionBar;
	ListView lv;
	View listHeader;
	RelativeLayout rlPhoto;
	ImageView ivPhoto;
	LinearLayout llGallery;
	TextViewCustomFont tvCommentsCount;
	TextViewCustomFont tvName;
	TextViewCustomFont tvBody;
	TextViewCustomFont tvAddComment;
	TextViewCustomFont tvNoContent;
	ProgressBar pbLoading;
	private ProgressDialog pdLoading;
	AppArticle currentProfile = null;
	ArrayList<GigyaComment> arrayComments = null;
	CommentsAdapter adapterComments = null;
	GigyaCommentsProvider commentsProvider = null;
	/**
	 * Page size passed to every requestComments call, both for the first page and for later ones.
	 */
	final int COMMENTS_COUNT_PER_PAGE = 20;
	/**
	 * Paging pointer returned with the last page; null requests the first page, and removeComments
	 * puts it back to null.
	 */
	String startPointer = null;
	boolean hasMore = false;
	/**
	 * Set true just before a request and cleared on response, on error or in removeComments; while
	 * true, fetchComments sends nothing, so requests never overlap.
	 */
	boolean loadingComments = false;
	/**
	 * Size of the loaded list, used to decide whether the header spinner shows and which row
	 * carries the loading indicator.
	 */
	private int currentCommentsCount = 0;
	/**
	 * Total reported by the server, raised by one locally after each posted comment.
	 */
	private int totalCommentsCount = 0;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_details);
		
		try
		{
			currentProfile = getIntent().getParcelableExtra("profile");
			// finish() only schedules the close, so the rest of onCreate still runs; the methods
			// below catch their own exceptions.
			if(currentProfile == null) finish();
		}
		catch(Exception ex)
		{finish();}
		
		initialize();
		displayHeaderContent();
		
		// ShareProvider gets this activity and the saved state before any share button can call
		// it.
		ShareProvider.getInstance().updateActivity(this, savedInstanceState);
		
		runNPario();
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		try
		{
			// A new intent carrying "push" true closes this screen with result 30, the same code
			// onActivityResult passes on.
			boolean chat = intent.getBooleanExtra("push", false);
			if(chat)
			{
				setResult(30);
				finish();
			}
		}
		catch(Exception ex)
		{}
	}
	
	@Override
    protected void onResume() 
	{
		// Runs on every resume, paired with removeComments in onPause. A like sent before the pause
		// reports to the dropped listener, so its loader closes here; the reload shows the like.
		updateDialogLoaderVisibility(false, 0);
		fetchComments();
		
		// Dismisses the shown push notification and tells PushHandler this screen is now in front.
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.PROFILE_DETAILS);
		
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			// ShareProvider sees every result first; a child's result 30 is then forwarded, so
			// stacked screens close one after another.
			ShareProvider.getInstance().onActivityResult(requestCode, resultCode, data);
			
			if(resultCode == 30)
   			{
   				setResult(30);
   				finish();
   			}
		}
		catch(Exception ex)
		{}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onPause() 
	{
		try
		{
			// Detaches the provider listener and empties the list; onResume fetches everything
			// again.
			removeComments();
		}
		catch(Exception ex)
		{}
		
		super.onPause();
	}
	
	void initialize()
	{
		try
		{
			// Configuration receives the application context, this activity's Handler and the
			// display size in pixels.
			Configuration.setAppContext(getApplicationContext());
			Configuration.setAppHandler(handler);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        
	        Configuration.saveScreenWidth(displaymetrics.widthPixels);
	        Configuration.saveScreenHeight(displaymetrics.heightPixels);
			
			actionBar = (AppActionBar) findViewById(R.id.actionBar);
			lv = (ListView) findViewById(R.id.lv);
			
			actionBar.changeBackVisibility(true);
			
			actionBar.setRightAction(AppActionBar.RIGHT_ACTION.NONE);
			
			actionBar.setListener(new OnActionBarListener() 
			{
				public void onBackSelected() 
				{
	        		onBackPressed();
				}
				
				public void onActionSelected(AppActionBar.RIGHT_ACTION rightAction)
				{}
				
				public void onAddTweetSelected()
				{}
			});
			
			inflater = LayoutInflater.from(getBaseContext());
			// Inflated with no parent; it becomes the ListView header further down rather than
			// part of the activity layout.
			listHeader = inflater.inflate(R.layout.layout_profile_details_header, null, false);
			
			rlPhoto = (RelativeLayout) listHeader.findViewById(R.id.rlPhoto);
			ivPhoto = (ImageView) listHeader.findViewById(R.id.ivPhoto);
			
			llGallery = (LinearLayout) listHeader.findViewById(R.id.llGallery);
			
			tvCommentsCount = (TextViewCustomFont) listHeader.findViewById(R.id.tvCommentsCount);
			tvName = (TextViewCustomFont) listHeader.findViewById(R.id.tvProfile);
			tvBody = (TextViewCustomFont) listHeader.findViewById(R.id.tvBody);
			tvAddComment = (TextViewCustomFont) listHeader.findViewById(R.id.tvAddComment);
			tvNoContent = (TextViewCustomFont) listHeader.findViewById(R.id.tvNoContent);
			
			pbLoading = (ProgressBar) listHeader.findViewById(R.id.pbLoading);
			
			tvAddComment.setOnClickListener(this);
			
			listHeader.findViewById(R.id.llCommentsCount).setOnClickListener(this);
			
			listHeader.findViewById(R.id.llFbShare).setOnClickListener(this);
			listHeader.findViewById(R.id.llTwitterShare).setOnClickListener(this);
			
			// photo area height is two thirds of the screen width
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlPhoto.getLayoutParams();
			// Multiplying before dividing keeps precision in integer maths: a 720 px wide screen
			// gives 720 * 2 = 1440, then 1440 / 3 = 480 px high.
			int ww = Configuration.getScreenWidth();
			ww = ww * 2;
			ww = ww / 3;
			params.height = ww;
			rlPhoto.setLayoutParams(params);
			
			// A count of 0 shows "+", which stays until the first page reports a real total.
			displayCount(currentProfile.getId(), 0);
			
			tvNoContent.setVisibility(View.GONE);
			pbLoading.setVisibility(View.GONE);
			
			// Added before setAdapter, and not selectable; it is list position 0, so comment rows
			// start at position 1.
			lv.addHeaderView(listHeader, null, false);
			
			adapterComments = new CommentsAdapter();
			
			lv.setAdapter(adapterComments);
		}
		catch(Exception ex)
		{}
	}
	
	void displayHeaderContent()
	{
		try
		{
			if(currentProfile != null)
			{
				String title = currentProfile.getTitle();
				String body = currentProfile.getBody();
				// Null title or body is shown as empty text; the photo is requested at the RES450
				// size and faded in by PhotoProvider.
				String photo = currentProfile.getPhoto(Configuration.MEDIA_LENGTH.RES450);
				
				tvName.setText(title == null ? "" : title);
				tvBody.setText(body == null ? "" : body);
				
				PhotoProvider.getInstance().displayPhotoFade(photo, ivPhoto);
			}
		}
		catch(Exception ex)
		{}
	}
	
	public void onClick(View v)
	{
		try
		{
			switch(v.getId())
			{
				case R.id.llCommentsCount:
					// Position 1 is the first comment row, just below the header.
					lv.smoothScrollToPosition(1);
					break;
					
				// tvNoContent has this listener only while it shows the reload message; the
				// empty-list prompt removes it.
				case R.id.tvNoContent:
					fetchComments();
					break;
					
				case R.id.tvAddComment:
					onAddComment();
					break;
					
				case R.id.llFbShare:
					shareViaFacebook();
					break;
					
				case R.id.llTwitterShare:
					shareViaTwitter();
					break;
			}
		}
		catch(Exception ex)
		{}
	}
	
	void shareViaFacebook()
	{
		ShareProvider.getInstance().shareArticleViaFacebook(this, currentProfile);
	}
	
	void shareViaTwitter()
	{
		ShareProvider.getInstance().shareArticleViaTwitter(this, currentProfile);
	}
	
	
	/**
	 * Posted to the Handler so it can be called from any thread. Each show creates a new
	 * non-cancellable dialog and keeps only the latest in pdLoading; a hide dismisses that one if
	 * it is showing.
	 */
	void updateDialogLoaderVisibility(final boolean show, final int resMessage)
	{
		handler.post(new Runnable() {
			
			public void run()
			{
				try
				{
					if(show)
					{
						pdLoading = new ProgressDialog(ProfileDetailsActivity.this);
						pdLoading.setIndeterminate(true);
						pdLoading.setMessage(getString(resMessage));
						pdLoading.setCancelable(false);
						pdLoading.show();
					}
					else
					{
						if(pdLoading != null && pdLoading.isShowing())
							pdLoading.dismiss();
					}
				}
				catch(Exception ex)
				{}
			}
		});
	}
	
	void displayCount(final String streamId, final int count)
	{
		handler.post(new Runnable() {
			
			public void run() {
			try
			{
				// Counts for any other stream id are ignored; nonzero counts are formatted by
				// Configuration.getVotesFormatted.
				if(streamId != null && streamId.equals(currentProfile.getId()))
					tvCommentsCount.setText(count == 0 ? "+" : Configuration.getVotesFormatted(count));
			}
			catch(Exception ex)
			{}
		}});
	}
	
	public void fetchComments()
	{
		try
		{
			String streamId = currentProfile.getId();
			// Does nothing for a missing or empty id or while a request is pending.
			if(streamId != null && streamId.length() > 0 && !loadingComments)
			{
				// A new provider is made on every call, next pages included; the field then holds
				// the newest one, which posting, liking and reporting use.
				commentsProvider = new GigyaCommentsProvider(ProfileDetailsActivity.this);
				commentsProvider.setProviderListener(commentsProviderListener);
				
				// The header spinner shows only for the first page; later pages show their loading
				// state on the last row instead.
				if(currentCommentsCount == 0)
				{
					pbLoading.setVisibility(View.VISIBLE);
					tvNoContent.setVisibility(View.GONE);
				}
				
				loadingComments = true;
				commentsProvider.requestComments(streamId, COMMENTS_COUNT_PER_PAGE, startPointer);
			}
		}
		catch(Exception ex)
		{}
	}
	
	public void removeComments()
	{
		try
		{
			// With the listener removed, a response still in flight is not delivered here.
			// Resetting the fields below makes the next fetchComments start again from the first
			// page.
			commentsProvider.setProviderListener(null);
			commentsProvider = null;
			
			if(arrayComments != null)
				arrayComments.clear();
			adapterComments.notifyDataSetChanged();
			startPointer = null;
			hasMore = false;
			loadingComments = false;
			currentCommentsCount = 0;
			
			pbLoading.setVisibility(View.GONE);
			tvNoContent.setVisibility(View.GONE);
		}
		catch(Exception ex)
		{}
	}
	
	OnCommentsProviderListener commentsProviderListener = new OnCommentsProviderListener()
	{
		@Override
		public void onError()
		{
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					try
					{
						pbLoading.setVisibility(View.GONE);
						// When no comment load is pending, an error only hides the spinner.
						if(loadingComments)
						{
							tvNoContent.setVisibility(View.VISIBLE);
							tvNoContent.setText(R.string.message_comments_failed_reload);
							tvNoContent.setOnClickListener(ProfileDetailsActivity.this);
							loadingComments = false;
						}
					}
					catch(Exception ex)
					{}
				}
			});
		}
		
		@Override
		public void onCommentsReceived(final String streamId, final int commentsCount, final boolean more, String requestPointer, final String nextPointer, final ArrayList<GigyaComment> comments)
		{
			handler.post(new Runnable() {
				
				@Override
				public void run()
				{
				try
				{
					// Responses for a different stream are dropped.
					if(streamId != null && streamId.equals(currentProfile.getId()))
					{
						hasMore = more;
						startPointer = nextPointer;
						
						if(arrayComments == null) 
							arrayComments = new ArrayList<GigyaComment>();
						
						// The new page is appended as received; displayComments sorts the whole
						// list by date.
						if(comments != null)
							arrayComments.addAll(comments);
						
						currentCommentsCount = arrayComments.size();
						
						loadingComments = false;
						displayComments();
						
						totalCommentsCount = commentsCount;
						// Shows the server's total, not the number of loaded rows.
						displayCount(currentProfile.getId(), commentsCount);
						
						if(arrayComments != null && !arrayComments.isEmpty())
							tvNoContent.setVisibility(View.GONE);
					}
				}
				catch(Exception ex)
				{
					pbLoading.setVisibility(View.GONE);
				}
				}
			});
		}
		
		@Override
		public void onCommentPosted(final String streamId, final GigyaComment comment)
		{
			handler.post(new Runnable() {
				
				@Override
				public void run()
				{
				try
				{
					pbLoading.setVisibility(View.GONE);
					if(streamId != null && streamId.equals(currentProfile.getId()))
					{
						// Each posted comment adds one COMMENTING point.
						CompetitionPointsManager.getInstance().updatePointsCount(Configuration.POINTS_UPDATE_TYPE.COMMENTING, 1);
						
						if(arrayComments == null) 
							arrayComments = new ArrayList<GigyaComment>();
						
						arrayComments.add(comment);
						
						// Re-sorted so the new comment takes its place by date among the loaded
						// ones.
						Collections.sort(arrayComments, new GigyaCommentsProvider.CommentDateComparator());
						adapterComments.notifyDataSetChanged();
						
						lv.setSelection(1);
						
						// After a post the count is the last reported total plus this comment.
						displayCount(currentProfile.getId(), ++totalCommentsCount);
						
						tvNoContent.setVisibility(View.GONE);
					}
				}
				catch(Exception ex)
				{}
				}
			});
		}
		
		@Override
		public void onCommentLiked(final String streamId, final String commentId, final boolean liked, final boolean success)
		{
			handler.post(new Runnable() {
				
				@Override
				public void run()
				{
					if(streamId != null && streamId.equals(currentProfile.getId()))
					{
						// Closes the loader opened by onLikeComment; success decides whether the
						// like count changes along with the flag.
						updateDialogLoaderVisibility(false, 0);
						setCommentLiked(commentId, liked, success);
					}
				}
			});
		}
		
		@Override
		public void onCommentReported(final String streamId, final String commentId, final boolean success) 
		{
			handler.post(new Runnable() {
				
				@Override
				public void run()
				{
					if(streamId != null && streamId.equals(currentProfile.getId()))
					{ 
						// Report outcome is shown only as a short toast; the list is not changed.
						if(success) Configuration.displayToast(R.string.report_success, Toast.LENGTH_SHORT);
						else Configuration.displayToast(R.string.report_failed, Toast.LENGTH_SHORT);
					}
				}
			});
		}
	};
	
	private void displayComments()
	{
		// Posted again even when called from a posted Runnable, so it runs after the caller's
		// Runnable finishes.
		handler.post(new Runnable() {
			
			public void run() {
			try
			{
				pbLoading.setVisibility(View.GONE);
				
				if(arrayComments != null && arrayComments.size() > 0)
				{
					Collections.sort(arrayComments, new GigyaCommentsProvider.CommentDateComparator());
					adapterComments.notifyDataSetChanged();
					
					tvNoContent.setVisibility(View.GONE);

					// The scroll listener is replaced after every page and removed once no more
					// pages exist, which stops further fetches.
					if(hasMore)
					{
						// load the next page once the end of the list is reached
						lv.setOnScrollListener(new AbsListView.OnScrollListener() {
							
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {}
							
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
							{
								// totalItemCount includes the header: with 20 comments it is 21,
								// so first visible 15 plus 6 visible reaches 21 and requests the
								// next page.
								if((firstVisibleItem + visibleItemCount) == totalItemCount && !loadingComments && hasMore)
									fetchComments();
							}
						});
					}
					else
						lv.setOnScrollListener(null);
				}
				else
				{
					// An empty result shows the prompt with no click listener, so tapping it does
					// not reload.
					tvNoContent.setVisibility(View.VISIBLE);
					tvNoContent.setText(R.string.be_first_to_comment);
					tvNoContent.setOnClickListener(null);
				}
			}
			catch(Exception ex)
			{
				// Any failure while showing the list offers the reload message, which onClick
				// routes to fetchComments.
				tvNoContent.setVisibility(View.VISIBLE);
				tvNoContent.setText(R.string.message_comments_failed_reload);
				tvNoContent.setOnClickListener(ProfileDetailsActivity.this);
			}
		}});
	}
	
	/**
	 * Rows read arrayComments directly; getItem and getItemId return placeholders, so the list
	 * depends only on getCount and getView.
	 */
	class CommentsAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return arrayComments == null ? 0 : arrayComments.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			// Recycled rows are reused as AppCommentRow; new ones are built only when none is
			// supplied.
			if(v == null)
				v = new AppCommentRow(getBaseContext());

			try
			{
				GigyaComment comment = arrayComments.get(position);
				String id = comment.getId();
				
				// A comment with a null id is not bound; the row is returned as it is.
				if(id != null)
				{
					((AppCommentRow)v).setCommentListener(commentListener);
					((AppCommentRow)v).displayComment(comment);
					
					// Marks the last loaded row while more pages exist: with 20 loaded and hasMore
					// true, position 19 shows the indicator.
					if(hasMore && position == currentCommentsCount - 1)
						((AppCommentRow)v).setLoadingVisibility(true);
					else
						((AppCommentRow)v).setLoadingVisibility(false);
					
				}
			}
			catch (Exception ex)
			{}
			
			return v;
		}
	}
	
	void onAddComment()
	{
		// Uses the provider made by the latest fetchComments; the posted comment comes back
		// through onCommentPosted.
		commentsProvider.openPostComment(currentProfile);
	}
	
	void onLikeComment(String commentId, boolean like)
	{
		try
		{
			// The blocking loader stays up until onCommentLiked closes it, or until the next
			// onResume does.
			commentsProvider.likeComment(currentProfile.getId(), commentId, like);
			
			updateDialogLoaderVisibility(true, R.string.message_loading_progress);
		}
		catch(Exception ex)
		{}
	}
	
	void onReportComment(String commentId)
	{
		try
		{
			commentsProvider.reportComment(currentProfile.getId(), commentId);
		}
		catch(Exception ex)
		{}
	}
	
	void setCommentLiked(String commentId, boolean liked, boolean updateLikesCount)
	{
		try
		{
			// Empty ids and an unloaded list are ignored; only the first comment with a matching
			// id is changed.
			if(commentId == null || commentId.length() <= 0) return;
			if(arrayComments == null) return;
			
			for(int i = 0; i < arrayComments.size(); i++)
			{
				if(arrayComments.get(i).getId().equals(commentId))
				{
					GigyaComment comment = arrayComments.get(i);
					// On success the like count changes with the flag; otherwise only the flag is
					// set to the given value.
					if(updateLikesCount)
						comment.setLikedAndUpdateCount(liked);
					else
						comment.setLiked(liked);
					
					adapterComments.notifyDataSetChanged();
					return;
				}
			}
		}
		catch(Exception ex)
		{}
	}
	
	/**
	 * Comment rows forward their report and like actions to the activity methods that call the
	 * provider.
	 */
	private OnCommentRowListener commentListener = new OnCommentRowListener()
	{
		@Override
		public void onReportSelected(String commentId)
		{
			onReportComment(commentId);
		}
		
		@Override
		public void onLikeSetected(String commentId, boolean like)
		{
			onLikeComment(commentId, like);
		}
	};
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		try
		{
			// Paired with activityStop in onStop so EasyTracker records when this screen is shown.
			EasyTracker.getInstance(this).activityStart(this);
		}
		catch(Exception ex)
		{}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		try
		{
			EasyTracker.getInstance(this).activityStop(this);
		}
		catch(Exception ex)
		{}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	
	void runNPario()
	{
		try
		{
			// Cookies are accepted and synced so the page loaded below can keep them.
			CookieSyncManager.createInstance(ProfileDetailsActivity.this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);
			
			// The WebView is never added to a layout; it only loads the page named by the
			// npario_profile_details string, with JavaScript on, form data saved, passwords not
			// saved and a wide viewport in overview mode.
			WebView webview= new WebView(getApplicationContext());
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSaveFormData(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setSavePassword(false);
			
			webview.loadUrl(getString(R.string.npario_profile_details));
		}
		catch(Exception ex)
		{}
	}
}

/*
 * Shows one feed entry as a page: a header with photo, title, body, date, type icon, share and
 * comment actions, followed by a paged list of comments. The arguments bundle carries the entry's
 * position and which feed list (team, profile or home) to read it from. onViewCreated runs
 * initialize and then updateContent, which fills the header. Comments arrive only once the public
 * fetchComments is called, and removeComments clears them. Provider callbacks are posted to the
 * handler and ignored unless their stream id matches the current entry; they update shared paging
 * state (arrayComments, startPointer, hasMore, loadingComments, counts) that the adapter and
 * scroll listener read.
 */
package net.drasato.xfactor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import net.drasato.xfactor.PhotoViewerActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.VideoViewerActivity;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.Configuration.FEED_ENTRY_TYPE;
import net.drasato.xfactor.data.Configuration.MEDIA_LENGTH;
import net.drasato.xfactor.data.Configuration.POINTS_UPDATE_TYPE;
import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.competition.CompetitionPointsManager;
import net.drasato.xfactor.data.gigya.GigyaCommentsProvider;
import net.drasato.xfactor.data.gigya.listeners.OnCommentsProviderListener;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.data.sharing.ShareProvider;
import net.drasato.xfactor.listeners.OnCommentRowListener;
import net.drasato.xfactor.ui.AppCommentRow;
import net.drasato.xfactor.ui.TextViewCustomFont;

/**
 * Handles clicks on the header's comment count, share buttons, add-comment label and retry label
 * through the single onClick below.
 */
public class FragmentFeedPage extends Fragment implements OnClickListener {
	
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the fragment; every provider callback reposts through it before touching views.
	 */
	Handler handler = new Handler();
	/**
	 * Saved in onCreateView and used by initialize to inflate the list header, so initialize only
	 * works after onCreateView has run.
	 */
	LayoutInflater inflater = null;
	
	ListView lv;
	ProgressBar pbLoadingPage;
	/**
	 * While true the page shows only its spinner, and fetchComments and removeComments do nothing.
	 */
	public boolean isLoadingPage = false;
	
	/**
	 * Index into the feed list chosen by teamFeed or profileFeed; displayHeaderContent checks
	 * teamFeed first, so it wins when both are set.
	 */
	int position = 0;
	AppArticle currentFeed = null;
	boolean profileFeed = false;
	boolean teamFeed = false;
	
	/* Header */
	View listHeader;
	
	RelativeLayout rlPhoto;
	ImageView ivPhoto;
	ImageView ivPlay;
	ImageView ivType;
	LinearLayout llGallery;
	TextViewCustomFont tvCommentsCount;
	TextViewCustomFont tvDate;
	TextViewCustomFont tvGallery;
	TextViewCustomFont tvTitle;
	TextViewCustomFont tvBody;
	TextViewCustomFont tvAddComment;
	TextViewCustomFont tvNoContent;
	ProgressBar pbLoading;
	/* Comments */
	ArrayList<GigyaComment> arrayComments = null;
	/**
	 * Reads arrayComments directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	CommentsAdapter adapterComments = null;
	/**
	 * Replaced by a new instance on each fetchComments call and set to null by removeComments;
	 * liking, reporting and posting all go through whichever instance is current.
	 */
	GigyaCommentsProvider commentsProvider = null;
	/**
	 * Page size sent with every comments request.
	 */
	final int COMMENTS_COUNT_PER_PAGE = 20;
	
	/* Progress */
	private ProgressDialog pdLoading;
	
	/**
	 * The bundle keys written here must match the keys onCreate reads back.
	 */
	public static FragmentFeedPage newInstance(int position,boolean isLoadingPage, boolean profileFeed, boolean teamFeed) {
		FragmentFeedPage f = new FragmentFeedPage();
		try {
	        Bundle b = new Bundle();
	        b.putInt("position", position);
	        b.putBoolean("isLoadingPage", isLoadingPage);
	        b.putBoolean("profileFeed", profileFeed);
	        b.putBoolean("teamFeed", teamFeed);
	        
	        f.setArguments(b);
		} catch(Exception e) {	}
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
	        // Each value falls back to its default when the key is missing; if there are no
	        // arguments at all the exception is swallowed and every field keeps its initial value.
	        position = getArguments().getInt("position", 0);
	        isLoadingPage = getArguments().getBoolean("isLoadingPage", false);
	        profileFeed = getArguments().getBoolean("profileFeed", false);
	        teamFeed = getArguments().getBoolean("teamFeed", false);
        } catch(Exception e) {	}
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_feed_details, container, false);
		this.inflater = inflater;
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initialize();
		updateContent();
	}
	
	void initialize() {
		try {
			/* Feeds */
			lv = (ListView) getView().findViewById(R.id.lv);
			pbLoadingPage = (ProgressBar) getView().findViewById(R.id.pbLoading);
			
			// Inflated with no parent so it can be handed to addHeaderView.
			listHeader = inflater.inflate(R.layout.layout_feed_details_header, null, false);
			
			rlPhoto = (RelativeLayout) listHeader.findViewById(R.id.rlPhoto);
			ivPhoto = (ImageView) listHeader.findViewById(R.id.ivPhoto);
			ivPlay = (ImageView) listHeader.findViewById(R.id.ivPlay);
			ivType = (ImageView) listHeader.findViewById(R.id.ivType);
			llGallery = (LinearLayout) listHeader.findViewById(R.id.llGallery);
			tvCommentsCount = (TextViewCustomFont) listHeader.findViewById(R.id.tvCommentsCount);
			tvDate = (TextViewCustomFont) listHeader.findViewById(R.id.tvDate);
			tvGallery = (TextViewCustomFont) listHeader.findViewById(R.id.tvGallery);
			tvTitle = (TextViewCustomFont) listHeader.findViewById(R.id.tvTitle);
			tvBody = (TextViewCustomFont) listHeader.findViewById(R.id.tvBody);
			tvAddComment = (TextViewCustomFont) listHeader.findViewById(R.id.tvAddComment);
			tvNoContent = (TextViewCustomFont) listHeader.findViewById(R.id.tvNoContent);
			pbLoading = (ProgressBar) listHeader.findViewById(R.id.pbLoading);
			
			/* Click listeners */
			tvAddComment.setOnClickListener(this);
			
			// These rows share the fragment's onClick, which tells them apart by view id.
			listHeader.findViewById(R.id.llCommentsCount).setOnClickListener(this);
			listHeader.findViewById(R.id.llFbShare).setOnClickListener(this);
			listHeader.findViewById(R.id.llTwitterShare).setOnClickListener(this);
			
			/* Layout Params */
			LayoutParams params = (LayoutParams) rlPhoto.getLayoutParams();
			// Sets the photo area to a 3:2 aspect ratio, multiplying before dividing to keep
			// integer precision; a 1080 px screen gives 2160 / 3 = 720 px.
			int screenWidth = Configuration.getScreenWidth();
			int height = screenWidth * 2;
			height /= 3;
			params.height = height;
			rlPhoto.setLayoutParams(params);
			
			// "+" is the placeholder until a comment total arrives; displayCount shows it again
			// whenever the total is zero.
			tvCommentsCount.setText("+");
			tvNoContent.setVisibility(View.GONE);
			pbLoading.setVisibility(View.GONE);
			
			/* Set up adapter */
			lv.addHeaderView(listHeader, null, false);
			adapterComments = new CommentsAdapter();
			lv.setAdapter(adapterComments);
			
		} catch(Exception e) { }
	}
	
	/**
	 * Public so it can be called again after isLoadingPage changes, switching between the spinner
	 * and the filled-in list.
	 */
	public void updateContent() {
		if(isLoadingPage) {
			lv.setVisibility(View.GONE);
			pbLoadingPage.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.VISIBLE);
			pbLoadingPage.setVisibility(View.GONE);
			displayHeaderContent();
		}
	}
	
	void displayHeaderContent() {
		try {
			// Team feed is checked first, then profile, otherwise the home feed, all by the same
			// position.
			if(teamFeed)
				currentFeed = DataProvider.getInstance().getCurrentTeamFeed(position);
			else if(profileFeed)
				currentFeed = DataProvider.getInstance().getCurrentProfileFeed(position);
			else
				currentFeed = DataProvider.getInstance().getCurrentHomeFeed(position);
			
			// When no entry exists at this position the header keeps its empty layout values.
			if(currentFeed != null) {
				
				String title = currentFeed.getTitle();
				String body = currentFeed.getBody();
				
				String photo = currentFeed.getPhoto(MEDIA_LENGTH.RES450);
				String date = currentFeed.getPublished();
				// Null fields are shown as empty text rather than passed to setText.
				tvTitle.setText(title == null ? "" : title);
				tvBody.setText(body == null ? "" : body);
				tvDate.setText(date == null ? "" : date);
				PhotoProvider.getInstance().displayPhotoFade(photo, ivPhoto);
				
				FEED_ENTRY_TYPE type = currentFeed.getEntryType();
				
				// Photo entries open the gallery viewer and show a gallery label, videos show the
				// play icon and open the video player, and every other type gets the article icon
				// and no photo click.
				switch(type) {
				
					case PHOTO:
						ivType.setImageResource(R.drawable.icon_feed_photo);
						ivPlay.setVisibility(View.INVISIBLE);
						llGallery.setVisibility(View.VISIBLE);
						rlPhoto.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								openPhotoViewer();
								
							}
						});
						// The gallery label pairs "1" with the number of media links the entry
						// holds.
						int count = currentFeed.getMediaLinks().size();
						String strCount = "1\\"+count;
						tvGallery.setText(strCount);
						
						break;
					case VIDEO:
						ivType.setImageResource(R.drawable.icon_feed_video);
						ivPlay.setVisibility(View.VISIBLE);
						llGallery.setVisibility(View.INVISIBLE);
						rlPhoto.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								openVideoViewer();
								
							}
						});
						break;
					default:
						ivType.setImageResource(R.drawable.icon_feed_article);
						ivPlay.setVisibility(View.INVISIBLE);
						llGallery.setVisibility(View.INVISIBLE);
						// Clears any listener a previous entry type may have set on the same view.
						rlPhoto.setOnClickListener(null);
						break;
				}
			}
			
		} catch(Exception e) { }
	}
	
	void openVideoViewer() {
		try {
			// Prefers the MP4 link and falls back to the 3GPP link when that is null or empty.
			String url = currentFeed.getMP4VideoUrl();
			if(url == null || url.isEmpty())
				url = currentFeed.get3GPPVideoUrl();
			Intent intent = new Intent(getActivity().getApplicationContext(), VideoViewerActivity.class);
			intent.putExtra("url", url);
			startActivityForResult(intent, 5);
		} catch(Exception e) { }
	}
	
	void openPhotoViewer() {
		try {
			Intent intent = new Intent(getActivity().getApplicationContext(), PhotoViewerActivity.class);
			// Passes the position and both feed flags so the viewer can look up the same entry in
			// the same list.
			intent.putExtra("position", position);
			intent.putExtra("fromProfile", profileFeed);
			intent.putExtra("fromTeam", teamFeed);
			startActivityForResult(intent, 6);
		} catch(Exception e) { }
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()) {
			case R.id.llCommentsCount:
				// Position 1 is the first comment, since the header sits at 0.
				lv.smoothScrollToPosition(1);
				break;
			case R.id.llFbShare:
				shareViaFacebook();
				break;
			case R.id.llTwitterShare:
				shareViaTwitter();
				break;
			case R.id.tvAddComment:
				onAddComment();
				break;
			// The retry label only has this fragment as its click listener in the error states, so
			// a click here means reload.
			case R.id.tvNoContent:
				fetchComments();
				break;
			default:
				break;
			}
		} catch(Exception e) { }
	}
	
	void shareViaFacebook() {
		ShareProvider.getInstance().shareArticleViaFacebook(getActivity(), currentFeed);
	}
	
	void shareViaTwitter() {
		ShareProvider.getInstance().shareArticleViaTwitter(getActivity(), currentFeed);
	}
	
	/**
	 * Posts to the handler so callbacks from any thread can use it; showing builds a new dialog
	 * each time, and hiding dismisses only the most recently created one.
	 */
	void updateDialogLoaderVisibility(final boolean show, final int resMessage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(show) {
						pdLoading = new ProgressDialog(getActivity());
			    		pdLoading.setIndeterminate(true);
			    		pdLoading.setMessage(getString(resMessage));
			    		pdLoading.setCancelable(false);
			    		pdLoading.show();
					} else {
						if(pdLoading != null && pdLoading.isShowing())
							pdLoading.dismiss();
					}
				} catch(Exception e) { }
			}
		});
	}
	
	/**
	 * The stream id check drops totals that arrive for an entry other than the one now shown.
	 */
	void displayCount(final String streamId, final int count) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					/* Make sure this call belongs to current feed */
					if (streamId != null && streamId.equals(currentFeed.getId()))
						tvCommentsCount.setText(count != 0 ? Configuration.getVotesFormatted(count) : "+");
				} catch (Exception e) {}
			}
		});
	}
	
	/* Comments */
	String startPointer = null;
	/**
	 * Copied from the latest page response and read by the scroll listener and the adapter's
	 * last-row indicator.
	 */
	boolean hasMore = false;
	/**
	 * Set when a request is sent and cleared by the received or error callback; it keeps a second
	 * request from starting while one is pending.
	 */
	boolean loadingComments = false;
	private int currentCommentsCount = 0;
	private int totalCommentsCount = 0;
	/**
	 * Resets the paging state so the next fetchComments starts again from the first page.
	 */
	public void removeComments() {
		if(!isLoadingPage) {
		   try {
				// Detaches the listener before dropping the provider.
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
		   } catch(Exception e) { }
		}
	}
	
	/**
	 * Starts one page request when the entry has a non-empty id and no request is pending.
	 */
	public void fetchComments() {
		if(!isLoadingPage) {
		   try {
				final String streamId = currentFeed.getId();
				if(streamId != null && streamId.length() > 0 && !loadingComments) {
					commentsProvider = new GigyaCommentsProvider(getActivity());
					commentsProvider.setProviderListener(commentsProviderListener);
					// The centred spinner is only for the first page; later pages rely on the
					// loading indicator in the last comment row.
					if(currentCommentsCount == 0) {
						pbLoading.setVisibility(View.VISIBLE);
						tvNoContent.setVisibility(View.GONE);
					}
					loadingComments = true;
					// A null startPointer asks for the first page; afterwards it holds the pointer
					// returned with the previous page.
					commentsProvider.requestComments(streamId, COMMENTS_COUNT_PER_PAGE, startPointer);
				}
		   } catch(Exception e){ }
		}
	}
	
	/**
	 * Each callback reposts its work to the handler before touching views or shared state.
	 */
	OnCommentsProviderListener commentsProviderListener = new OnCommentsProviderListener() {
		
		@Override
		public void onError() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						pbLoading.setVisibility(View.GONE);
						// The retry message appears only if a request was pending, and clearing
						// the flag lets the retry click start a new request.
						if(loadingComments) {
							tvNoContent.setVisibility(View.VISIBLE);
							tvNoContent.setText(R.string.message_comments_failed_reload);
							tvNoContent.setOnClickListener(FragmentFeedPage.this);
							loadingComments = false;
						}
					} catch(Exception e){ }
				}
			});
			
		}
		
		@Override
		public void onCommentsReceived(final String streamId, 
				final int totalCount, 
				final boolean hasMore, 
				final String nextPointerRequested,
				final String nextPointerReceived, 
				final ArrayList<GigyaComment> comments) {
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						/* Make sure this call belongs to current feed */
						if (streamId != null && streamId.equals(currentFeed.getId())) {
							// Qualified because the callback parameter of the same name hides the
							// field.
							FragmentFeedPage.this.hasMore = hasMore;
							startPointer = nextPointerReceived;
							
							if (arrayComments == null)
								arrayComments = new ArrayList<GigyaComment>();

							// Add comments to array
							if (comments != null)
								arrayComments.addAll(comments);

							// The adapter compares row positions with this count to find the last
							// loaded row.
							currentCommentsCount = arrayComments.size();
							loadingComments = false;
							displayComments();
							// Stored so onCommentPosted can add one to the last server total.
							totalCommentsCount = totalCount;
							displayCount(currentFeed.getId(), totalCount);
							if(arrayComments != null && !arrayComments.isEmpty()) {
								tvNoContent.setVisibility(View.GONE);
							}
						} 
					} catch (Exception e) {
						// On any failure while applying a page, the centred spinner is still
						// hidden.
						pbLoading.setVisibility(View.GONE);
					}
				}
			});
			
			
		}
		
		@Override
		public void onCommentPosted(final String streamId, final GigyaComment comment) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						pbLoading.setVisibility(View.GONE);
						/* Make sure this call belongs to current feed */
						if (streamId != null && streamId.equals(currentFeed.getId())) {
							// Posting a comment adds one point of the COMMENTING kind.
							CompetitionPointsManager.getInstance().updatePointsCount(POINTS_UPDATE_TYPE.COMMENTING,1);
							
							if (arrayComments == null)
								arrayComments = new ArrayList<GigyaComment>();
							
							arrayComments.add(comment);
							currentCommentsCount = arrayComments.size();
							// Re-sorted with the same date comparator as displayComments so the
							// new comment lands in date order.
							Collections.sort(arrayComments, new GigyaCommentsProvider.CommentDateComparator());
							adapterComments.notifyDataSetChanged();
							lv.setSelection(1); //move to the first comment position after header
							// After a post, the shown count is the last server total plus this
							// comment.
							displayCount(currentFeed.getId(), ++totalCommentsCount);
							tvNoContent.setVisibility(View.GONE);
						}
						
					} catch (Exception e) { }
				}
			});
		}

		@Override
		public void onCommentLiked(final String streamId, final String commentId, final boolean liked, final boolean success) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					/* Make sure this call belongs to current feed */
					if (streamId != null && streamId.equals(currentFeed.getId())) {
						// Hides the dialog that onLikeComment showed while the request was
						// pending.
						updateDialogLoaderVisibility(false, 0);
						// The success flag decides whether the like count changes as well as the
						// liked state.
						setCommentLiked(commentId, liked, success);
					}
				}
			});
		}

		@Override
		public void onCommentReported(final String streamId, final String commentId, final boolean success) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					/* Make sure this call belongs to current feed */
					if (streamId != null && streamId.equals(currentFeed.getId())) {
						if(success)
							Configuration.displayToast(R.string.report_success, Toast.LENGTH_SHORT);
						else
							Configuration.displayToast(R.string.report_failed, Toast.LENGTH_SHORT);
					}
				}
			});
		}
	};
	
	/**
	 * Sorts and redraws the comments, then attaches a bottom-of-list scroll listener only while
	 * the server reports more pages.
	 */
	private void displayComments() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					pbLoading.setVisibility(View.GONE);
					if (arrayComments != null && arrayComments.size() > 0) {
						Collections.sort(arrayComments,new GigyaCommentsProvider.CommentDateComparator());
						adapterComments.notifyDataSetChanged();
						tvNoContent.setVisibility(View.GONE);
						
						if (hasMore) {
							lv.setOnScrollListener(new OnScrollListener() {
								
								@Override
								public void onScrollStateChanged(AbsListView view,int scrollState) {}
								
								@Override
								public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
									// Fires when the last row is visible, for example first
									// visible 10 plus 8 visible equals 18 total items; the total
									// includes the header row.
									if (firstVisibleItem + visibleItemCount == totalItemCount) {
										// onScroll fires repeatedly at the bottom, so the
										// loadingComments check keeps it to one request per page.
										if (!loadingComments && hasMore) {
											fetchComments();
										}
									}
								}
							});
						} else {
							// Without more pages the listener is removed so reaching the bottom no
							// longer triggers fetches.
							lv.setOnScrollListener(null);
						}
					} else {
						// With no comments the label invites a first comment and is not clickable.
						tvNoContent.setVisibility(View.VISIBLE);
						tvNoContent.setText(R.string.be_first_to_comment);
						tvNoContent.setOnClickListener(null);
					}
				} catch(Exception e) {
					// A failure while displaying shows the retry message and makes the label
					// clickable so it reloads.
					tvNoContent.setVisibility(View.VISIBLE);
					tvNoContent.setText(R.string.message_comments_failed_reload);
					tvNoContent.setOnClickListener(FragmentFeedPage.this);
				}
			}
		});
		
	}
	
	/**
	 * Relies on a provider created by an earlier fetchComments call.
	 */
	void onAddComment() {
		commentsProvider.openPostComment(currentFeed);
	}
	
	/**
	 * The progress dialog stays up until onCommentLiked hides it.
	 */
	void onLikeComment(String commentId, boolean like) {
		try {
			commentsProvider.likeComment(currentFeed.getId(), commentId, like);
			updateDialogLoaderVisibility(true, R.string.message_loading_progress);
		} catch(Exception e) { }
	}
	
	void onReportComment(String commentId) {
		try {
			commentsProvider.reportComment(currentFeed.getId(), commentId);
		} catch(Exception e) { }
	}
	
	/**
	 * Finds the comment by id with a linear scan and stops at the first match; an empty id or no
	 * loaded comments leaves everything unchanged.
	 */
	void setCommentLiked(String commentId, boolean liked, boolean updateLikesCount) {
		try {
			if(commentId != null && commentId.length() > 0 && arrayComments != null) {
				for(int i =0; i<arrayComments.size(); i++) {
					if(arrayComments.get(i).getId().equals(commentId)) {
						GigyaComment comment = arrayComments.get(i);
						if(updateLikesCount)
							comment.setLikedAndUpdateCount(liked);
						else
							comment.setLiked(liked);
						adapterComments.notifyDataSetChanged();
						break;
					}
						
				}
			}
			
		} catch(Exception e) { }
	}
	
	/**
	 * Sends row actions back into the fragment's like and report methods, which go through the
	 * current provider.
	 */
	private OnCommentRowListener commentListener = new OnCommentRowListener() {
		
		@Override
		public void onReportSelected(String commentId) {
			onReportComment(commentId);
		}
		
		@Override
		public void onLikeSetected(String commentId, boolean like) {
			onLikeComment(commentId, like);
		}
	};
	
	/**
	 * Builds rows straight from arrayComments; getItem and getItemId return null and 0, so rows
	 * are looked up by position only.
	 */
	class CommentsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return arrayComments == null ? 0 : arrayComments.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			
			// A recycled row is reused; otherwise a new AppCommentRow is built from the activity's
			// base context.
			if(v == null)
				v = new AppCommentRow(getActivity().getBaseContext());
			
			try {
				GigyaComment comment = arrayComments.get(position);
				String id = comment.getId();
				if (id != null) {
					((AppCommentRow) v).setCommentListener(commentListener);
					((AppCommentRow) v).displayComment(comment);
					
					// The last loaded row shows a loading indicator while the server reports more
					// pages. currentCommentsCount equals the list size after each page or post arrives.
					if (hasMore && position == currentCommentsCount - 1) {
						((AppCommentRow) v).setLoadingVisibility(true);
					} else {
						((AppCommentRow) v).setLoadingVisibility(false);
					}
				} 
			} catch(Exception e) { }
			
			// If the comment cannot be shown, the row is returned without being filled in.
			return v;
		}
	}
	
}

/*
 * Shows one chat room passed in the launching intent, polls its comment stream and lets the user
 * post, like and report comments. onCreate wires the views, subscribes to session changes, shows
 * the photo and scrolling topic, then starts the first fetch. Each successful response replaces
 * the raw comment list, regroups it into rows of consecutive comments by one sender and posts the
 * next fetch, so polling continues until sync is cleared. Every provider callback is posted to the
 * main-thread handler before it touches views or lists, and a map from comment id to row index
 * lets like results update one row without regrouping.
 */
package net.drasato.xfactor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.competition.CompetitionPointsManager;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.gigya.GigyaCommentsProvider;
import net.drasato.xfactor.data.gigya.listeners.OnCommentsProviderListener;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.data.objects.AppChatComments;
import net.drasato.xfactor.data.objects.AppChatRoom;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.listeners.OnCommentRowListener;
import net.drasato.xfactor.listeners.OnUserSessionManagerListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;
import net.drasato.xfactor.ui.AppChatCommentsRow;
import net.drasato.xfactor.ui.EditTextCustomFont;
import net.drasato.xfactor.ui.TextViewCustomFont;

public class ChatActivity extends Activity implements View.OnClickListener, OnUserSessionManagerListener {

	AppActionBar actionBar;
	ImageView ivPhoto;
	EditTextCustomFont etComment;
	ProgressBar pbLoadingComments;
	TextViewCustomFont tvReloadComments;
	ListView lv;
	TextViewCustomFont tvTopic;

	/**
	 * Created on the main thread; used for the polling delay and to move provider callbacks onto
	 * the UI thread, and also handed to Configuration.
	 */
	Handler handler = new Handler();
	/**
	 * Room taken from the intent extra "contestant"; it supplies the stream id and the trending
	 * topic.
	 */
	AppChatRoom currentChatRoom = null;

	/**
	 * Id of the signed-in user, compared with each row's sender to place the user's own rows; null
	 * when signed out.
	 */
	String appUserId = null;
	/**
	 * Rows the list shows, each a run of consecutive comments from one sender, rebuilt by
	 * generateChatCommentsArray.
	 */
	ArrayList<AppChatComments> arrayChatComments = null;
	/**
	 * Stays null until the first successful response, which is how the screen tells the first load
	 * from later polls.
	 */
	ArrayList<GigyaComment> arrayComments = null;
	CommentsAdapter adapterComments = null;
	GigyaCommentsProvider commentsProvider = null;
	/**
	 * True while polling should go on; runnableComments checks it before fetching.
	 */
	boolean sync = false;
	/**
	 * Delay in milliseconds between a received response and the next fetch.
	 */
	final int SYNC_TIME = 3000;
	final int comments_count = 100;
	Dialog dialogLogin;

	private ProgressDialog pdLoading;

	// ==========================================================================
	// Activity Life-Cycle
	// ==========================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		try {
			// A missing or unreadable extra calls finish, but finish only schedules the close, so
			// the setup calls below still run and their catch blocks take the null room.
			currentChatRoom = getIntent().getParcelableExtra("contestant");
			if (currentChatRoom == null) {
				finish();
			}
		} catch (Exception e) {
			finish();
		}
		// Order matters: views and the adapter must exist before the info is shown and before the
		// first fetch toggles the loading views.
		initialize();
		registerEventsListeners();
		displayBasicInfo();
		fetchComments();
		runNPario();
	}

	@Override
	protected void onDestroy() {
		try {
			// Clearing sync turns any run already queued into a no-op, and removeCallbacks drops
			// the one still waiting.
			unregisterEventsListeners();
			sync = false;
			handler.removeCallbacks(runnableComments);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// An intent flagged as coming from a push closes this screen with result code 30 for
			// the activity that started it; other intents are ignored.
			boolean chat = intent.getBooleanExtra("push", false);
			if (chat) {
				setResult(30);
				finish();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The profile's RESULT_OK ("join the competition") goes on to Home
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// Clears a shown push notification and tells the push handler that the chat screen is in
		// front.
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.CHAT);
		super.onResume();
	}

	// ==========================================================================
	// Private methods
	// ==========================================================================

	void initialize() {
		try {
			// Stores context, handler and screen size in Configuration before any view work.
			Configuration.setAppContext(this.getApplicationContext());
			Configuration.setAppHandler(handler);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			Configuration.saveScreenWidth(displaymetrics.widthPixels);
			Configuration.saveScreenHeight(displaymetrics.heightPixels);

			actionBar = (AppActionBar) findViewById(R.id.actionBar);
			ivPhoto = (ImageView) findViewById(R.id.ivUser);
			etComment = (EditTextCustomFont) findViewById(R.id.etComment);
			lv = (ListView) findViewById(R.id.lv);
			pbLoadingComments = (ProgressBar) findViewById(R.id.pbLoading);
			tvReloadComments = (TextViewCustomFont) findViewById(R.id.tvReloadComments);
			tvTopic = (TextViewCustomFont) findViewById(R.id.tvTopic);

			actionBar.changeBackVisibility(true);
			actionBar.setRightAction(AppActionBar.RIGHT_ACTION.PHOTO);
			actionBar.setListener(new OnActionBarListener() {

				@Override
				public void onBackSelected() {
					onBackPressed();
				}

				@Override
				public void onActionSelected(AppActionBar.RIGHT_ACTION action) {
					if (action == AppActionBar.RIGHT_ACTION.PHOTO) {
						openUserProfile();
					}
				}

				@Override
				public void onAddTweetSelected() {
				}
			});

			tvReloadComments.setOnClickListener(this);

			etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// Sends on a hardware Enter key or the keyboard's Go action; returning true
					// consumes the event.
					if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_GO) {
						sendComment();
						handled = true;
					}
					return handled;
				}
			});

			adapterComments = new CommentsAdapter();
			lv.setAdapter(adapterComments);

			// A TextView marquee only scrolls while the view is selected.
			tvTopic.setSelected(true);

			// Throws with no session user, leaving appUserId null until a login event sets it;
			// being the last step, the throw cannot skip the view wiring above.
			appUserId = UserSessionManager.getInstance().getGigyaUser().getId();

		} catch (Exception e) {
		}
	}

	void registerEventsListeners() {
		UserSessionManager.getInstance().registerEventListener(this);
	}

	void unregisterEventsListeners() {
		UserSessionManager.getInstance().unregisterEventListener(this);
	}

	void openUserProfile() {
		try {
			Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
			// Started for a result so the profile's RESULT_OK reaches onActivityResult.
			startActivityForResult(intent, HomeActivity.REQUEST_USER_PROFILE);
		} catch (Exception e) {
		}
	}

	void openLoginPage() {
		try {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	void openLoginNeededDialog() {
		try {
			// The dialog is built once and reused; later calls only show it again.
			if (dialogLogin == null) {
				dialogLogin = new Dialog(this);
				dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogLogin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				View layout = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.dialog_chat_login_needed, null, false);
				TextViewCustomFont tvCancel = (TextViewCustomFont) layout.findViewById(R.id.tvCancel);
				TextViewCustomFont tvConfirm = (TextViewCustomFont) layout.findViewById(R.id.tvConfirm);
				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel closes the whole chat, since setCancelable(false) stops back
						// presses and outside taps from dismissing the dialog.
						finish();
					}
				});
				tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm opens login but leaves the dialog up; onGigyaUserStateChanged
						// dismisses it once a login arrives.
						openLoginPage();
					}
				});
				dialogLogin.setContentView(layout);
				dialogLogin.setCancelable(false);
			}
			dialogLogin.show();
		} catch (Exception e) {
		}
	}

	void displayBasicInfo() {
		try {
			try {
				// With no session user this throws, and the topic below is still shown.
				String photoUrl = UserSessionManager.getInstance().getGigyaUser().getPhotoUrl(true);
				PhotoProvider.getInstance().displayPhotoUser(photoUrl, ivPhoto);
			} catch (Exception e) {
			}
			String trendingTopic = currentChatRoom.getTrendingTopic();
			if (trendingTopic != null) {
				// Repeating the topic with wide gaps gives the scrolling view a long strip: for a
				// topic T the first line builds T, gap, T, gap, T, and the second repeats that
				// three times, so nine copies with eight gaps.
				final String strSpace = "                              ";
				trendingTopic = trendingTopic + strSpace + trendingTopic + strSpace + trendingTopic;
				trendingTopic = trendingTopic + strSpace + trendingTopic + strSpace + trendingTopic;
			}
			// With no topic the app name is shown instead.
			tvTopic.setText(trendingTopic == null ? getString(R.string.app_name) : trendingTopic);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// The reload link is the only view that uses this listener; it restarts fetching after
			// a failed first load.
			case R.id.tvReloadComments:
				fetchComments();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	// ==========================================================================
	// Comments Handling
	// ==========================================================================

	private void scheduleComments() {
		// Posts a single delayed fetch; each response calls this again, so runs chain one after
		// another instead of repeating on a fixed timer.
		handler.postDelayed(runnableComments, SYNC_TIME);
	}

	private Runnable runnableComments = new Runnable() {
		@Override
		public void run() {
			try {
				if (sync) {
					fetchComments();
				}
			} catch (Exception e) {
			}
		}
	};

	public void fetchComments() {
		try {
			// Polling is on from each fetch the screen asks for, so a response that arrives after
			// onDestroy schedules a run that does nothing.
			sync = true;
			String streamId = currentChatRoom.getStreamId();
			// A room with no stream id sends no request and schedules nothing.
			if (streamId != null && streamId.length() > 0) {
				// Created once and kept; posting, liking and reporting also go through it and need
				// this method to have created it.
				if (commentsProvider == null) {
					commentsProvider = new GigyaCommentsProvider(this);
					commentsProvider.setProviderListener(commentsProviderListener);
				}
				// The spinner appears only for the first load; later polls refresh silently.
				if (arrayComments == null) {
					pbLoadingComments.setVisibility(View.VISIBLE);
					tvReloadComments.setVisibility(View.GONE);
				}
				// Asks for the latest comments_count, that is 100, comments.
				commentsProvider.requestComments(streamId, comments_count, null);
			}
		} catch (Exception e) {
		}
	}

	void sendComment() {
		try {
			// Blank or whitespace-only input is ignored; the field is cleared only after the post
			// call returns, so a throw keeps the draft, and the comment appears when
			// onCommentPosted arrives.
			String comment = etComment.getText().toString().trim();
			if (!comment.isEmpty()) {
				commentsProvider.postChatComment(currentChatRoom.getStreamId(), comment);
				minimizeKeypad();
				etComment.setText("");
			}
		} catch (Exception e) {
		}
	}

	private void displayComments() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					pbLoadingComments.setVisibility(View.GONE);
					if (arrayComments != null && arrayComments.size() > 0) {
						// Regrouping and notifying happen together so the adapter never reads a
						// row list out of step with the raw comments.
						synchronized (arrayComments) {
							generateChatCommentsArray();
							adapterComments.notifyDataSetChanged();
						}
						tvReloadComments.setVisibility(View.GONE);
					} else {
						tvReloadComments.setVisibility(View.GONE); // keep chat
																	// comments
																	// empty
					}
				} catch (Exception e) {
					// Only a failure while building rows shows the reload link.
					tvReloadComments.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Sorts by the provider's date comparator, then walks the comments once, starting a new row
	 * whenever the sender differs from the last row's and recording each comment id's row index.
	 * Example: senders A, A, B, A give rows [A,A], [B], [A], with ids mapped to 0, 0, 1, 2.
	 */
	private void generateChatCommentsArray() {
		try {
			Collections.sort(arrayComments, new GigyaCommentsProvider.CommentDateComparator());
			// A new list and a cleared map each time keep the map's indexes matching the rows the
			// adapter will read.
			arrayChatComments = new ArrayList<AppChatComments>();
			mapCommentPositionInChat.clear();
			for (GigyaComment comment : arrayComments) {
				int arrayChatSize = arrayChatComments.size();
				AppChatComments chatComments = null;
				if (arrayChatSize == 0) {
					chatComments = new AppChatComments();
					chatComments.addComment(comment);
					mapCommentPositionInChat.put(comment.getId(), 0);
					arrayChatComments.add(chatComments);
				} else {
					chatComments = arrayChatComments.get(arrayChatSize - 1);
					String chatSenderId = chatComments.getSenderId();
					String commentSender = comment.getSender().getId();
					if (chatSenderId.equals(commentSender)) {// same sender
						chatComments.addComment(comment);
						mapCommentPositionInChat.put(comment.getId(), (arrayChatSize - 1));
						// set stores the same row object back, so the row count is unchanged.
						arrayChatComments.set(arrayChatSize - 1, chatComments);
					} else {
						chatComments = new AppChatComments();
						chatComments.addComment(comment);
						mapCommentPositionInChat.put(comment.getId(), arrayChatSize);
						arrayChatComments.add(chatComments);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Changes only the row already holding this comment, found through the map from the last
	 * grouping; ids not in the map are ignored.
	 */
	private void updateComment(GigyaComment comment) {
		try {
			String commentId = comment.getId();
			Object objectPosition = mapCommentPositionInChat.get(commentId);
			if (objectPosition != null) {// update the row with this comment id
				int chatPosition = (Integer) objectPosition;
				AppChatComments chatComments = arrayChatComments.get(chatPosition);
				chatComments.updateComment(comment);
				adapterComments.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	private boolean isOfficialChatRow(String senderId) {
		return DataProvider.getInstance().isChatOfficialIds(senderId);
	}

	private boolean isAppUser(String senderId) {
		boolean isAppUser = false;
		try {
			// When signed out appUserId is null, the exception is caught and the sender counts as
			// someone else.
			if (appUserId.equals(senderId)) {// current app user
				isAppUser = true;
			}
		} catch (Exception e) {
		}
		return isAppUser;
	}

	void onLikeComment(String commentId, boolean like) {
		try {
			// The loading dialog shows after the request and is hidden in onCommentLiked.
			commentsProvider.likeComment(currentChatRoom.getStreamId(), commentId, like);
			updateDialogLoaderVisibility(true, R.string.message_loading_progress);
		} catch (Exception e) {
		}
	}

	void onReportComment(String commentId) {
		try {
			commentsProvider.reportComment(currentChatRoom.getStreamId(), commentId);
		} catch (Exception e) {
		}
	}

	void setCommentLiked(String commentId, boolean liked, boolean updateLikesCount) {
		try {
			// Linear search by id; only the first match is changed.
			if (commentId != null && commentId.length() > 0 && arrayComments != null) {
				for (int i = 0; i < arrayComments.size(); i++) {
					if (arrayComments.get(i).getId().equals(commentId)) {
						GigyaComment comment = arrayComments.get(i);
						// On success the like count moves with the flag; on failure only the flag
						// is set to the requested value.
						if (updateLikesCount) {
							comment.setLikedAndUpdateCount(liked);
						} else {
							comment.setLiked(liked);
						}
						updateComment(comment);
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	void minimizeKeypad() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	void updateDialogLoaderVisibility(final boolean show, final int resMessage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (show) {
						// Each show makes a new dialog and the field keeps only the latest, which
						// is the one a later hide call dismisses.
						pdLoading = new ProgressDialog(ChatActivity.this);
						pdLoading.setIndeterminate(true);
						pdLoading.setMessage(getString(resMessage));
						pdLoading.setCancelable(false);
						pdLoading.show();
					} else {
						if (pdLoading != null && pdLoading.isShowing()) {
							pdLoading.dismiss();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	// ==========================================================================
	// Implementation of OnUserSessionManagerListener
	// ==========================================================================

	@Override
	public void onGigyaUserStateChanged(boolean isLoggedIn, GigyaUser gigyaUser) {
		// Signing out clears the user id and asks for login on the UI thread; the user then either
		// logs in or leaves the chat.
		if (!isLoggedIn) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					appUserId = null;
					openLoginNeededDialog();
				}
			});
		} else {
			if (gigyaUser != null)
				appUserId = gigyaUser.getId();
			if (dialogLogin != null && dialogLogin.isShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialogLogin.dismiss();
					}
				});
			}
		}
	}

	@Override
	public void onCompetitionUserStateChanged(boolean loggedIn) {
	}

	@Override
	public void onCompetitionUserUpdated(boolean updated, CompetitionUser competitionUser) {
	}

	@Override
	public void onCompetitionUserHasNoPreviousRecord() {
	}

	// ====================================================================================
	// Google Analytics
	// ====================================================================================

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Reports screen start and stop to Google Analytics through EasyTracker.
			EasyTracker.getInstance(this).activityStart(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			EasyTracker.getInstance(this).activityStop(this);
		} catch (Exception e) {
		}
	}

	// ====================================================================================
	// npario implementation
	// ====================================================================================
	
	@SuppressLint("SetJavaScriptEnabled")
	void runNPario() {
		try {
			// CookieSyncManager must be created before getInstance is used. Cookies are then
			// accepted and the page named by the npario_chat_single string resource loads in a
			// WebView with JavaScript on, created here and not added to the layout.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);
			WebView webView = new WebView(this.getApplicationContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setSavePassword(false);
			webView.loadUrl(getString(R.string.npario_chat_single));
		} catch (Exception e) {
		}
	}

	// ====================================================================================
	// Chat Comments Provider Listener
	// ====================================================================================

	OnCommentsProviderListener commentsProviderListener = new OnCommentsProviderListener() {

		@Override
		public void onError() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Errors only act before the first success, by stopping polling and
						// offering reload; after that the shown list stays and, as nothing is
						// rescheduled, no further poll is posted.
						if (arrayComments == null) {
							pbLoadingComments.setVisibility(View.GONE);
							tvReloadComments.setVisibility(View.VISIBLE);
							sync = false;
						}
					} catch (Exception e) {
					}
				}
			});
		}

		@Override
		public void onCommentsReceived(final String streamId, int totalCount, boolean hasMore, String nextPointerRequested, String nextPointerReceived, final ArrayList<GigyaComment> comments) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Responses for any other stream are dropped.
						if (streamId != null && streamId.equals(currentChatRoom.getStreamId())) {
							if (arrayComments == null) {
								arrayComments = new ArrayList<GigyaComment>();
							}
							synchronized (arrayComments) {
								// Each response replaces the whole list, so a comment added
								// locally stays only if the server returns it.
								arrayComments.clear();
								if (comments != null) {
									arrayComments.addAll(comments);
								}
								displayComments();
								// The next fetch waits SYNC_TIME after this response, so a 500 ms
								// reply gives one fetch every 3.5 s.
								scheduleComments();
							}
						}
					} catch (Exception e) {
						pbLoadingComments.setVisibility(View.GONE);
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
						pbLoadingComments.setVisibility(View.GONE);
						if (streamId != null && streamId.equals(currentChatRoom.getStreamId())) {
							// Each comment posted in this room adds one chatting point.
							CompetitionPointsManager.getInstance().updatePointsCount(Configuration.POINTS_UPDATE_TYPE.CHATTING, 1);
							if (arrayComments == null) {
								arrayComments = new ArrayList<GigyaComment>();
							}
							// The new comment is appended and rows regrouped at once, before the
							// next poll arrives.
							arrayComments.add(comment);
							generateChatCommentsArray();
							adapterComments.notifyDataSetChanged();
							lv.setSelection(0);
							tvReloadComments.setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}
					// The keyboard is hidden even when the comment belongs to another stream or
					// fails to show.
					minimizeKeypad();
				}
			});
		}

		@Override
		public void onCommentLiked(final String streamId, final String commentId, final boolean like, final boolean success) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (streamId != null && streamId.equals(currentChatRoom.getStreamId())) {
						// Hides the dialog opened by onLikeComment before applying the result.
						updateDialogLoaderVisibility(false, 0);
						setCommentLiked(commentId, like, success);
					}
				}
			});
		}

		@Override
		public void onCommentReported(final String streamId, String commentId, final boolean success) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (streamId != null && streamId.equals(currentChatRoom.getStreamId())) {
						if (success) {
							Configuration.displayToast(R.string.report_success, Toast.LENGTH_SHORT);
						} else {
							Configuration.displayToast(R.string.report_failed, Toast.LENGTH_SHORT);
						}
					}
				}
			});
		}
	};

	// ====================================================================================
	// Adapter of Comments in ListView
	// ====================================================================================

	HashMap<String, Integer> mapCommentPositionInChat = new HashMap<String, Integer>();

	/**
	 * One list entry is one run of comments by one sender.
	 */
	class CommentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayChatComments == null ? 0 : arrayChatComments.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are unused; getView reads the row list directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Recycled views are reused; every view made here is an AppChatCommentsRow, so the
				// casts below hold.
				v = new AppChatCommentsRow(ChatActivity.this);
			}
			try {
				AppChatComments chatComments = arrayChatComments.get(position);

				boolean isOfficial = isOfficialChatRow(chatComments.getSenderId());
				boolean isAppUser = isAppUser(chatComments.getSenderId());

				// The user's own rows go on the left, everyone else's on the right.
				Configuration.CHAT_ROW_DIRECTION direction = isAppUser ? Configuration.CHAT_ROW_DIRECTION.LEFT : Configuration.CHAT_ROW_DIRECTION.RIGHT;

				((AppChatCommentsRow) v).setCommentListener(commentListener);
				((AppChatCommentsRow) v).displayRowContent(chatComments, direction, isOfficial);
			} catch (Exception e) {
			}
			return v;
		}

	}

	/**
	 * Like and report taps from a row go straight to the provider calls.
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

}

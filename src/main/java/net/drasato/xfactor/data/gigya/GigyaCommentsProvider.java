/*
 * Connects an Android activity's comment screens to GigyaProvider, relaying its answers to an
 * OnCommentsProviderListener. Loading, posting, liking and reporting run on new background threads
 * and report back through the single shared gigyaListener. The progress dialog, the post editor
 * dialog and the report confirmation dialog are created here and closed when the matching callback
 * arrives. Whenever no Gigya user with an id is found, a toast is shown and LoginActivity is
 * started for a result. setProviderListener should be called before any request, because several
 * paths call the listener without a null check.
 */
package net.drasato.xfactor.data.gigya;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;

import net.drasato.xfactor.LoginActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.UserProfileActivity;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.gigya.listeners.OnCommentsProviderListener;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaCommentsListener;
import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.gigya.objects.GigyaUser;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.ui.TextViewCustomFont;

public class GigyaCommentsProvider {

	/**
	 * Receives every outcome; stays null until setProviderListener is called, and only some
	 * callbacks check for that.
	 */
	OnCommentsProviderListener providerListener = null;
	/**
	 * One progress dialog reused by every comment post; it stays null if the constructor's setup
	 * throws, and the posting paths check for that before showing it.
	 */
	ProgressDialog pd;
	Activity activity;
	/**
	 * Replaced on each openPostComment call and closed by the post-response and authentication
	 * callbacks.
	 */
	Dialog dialogPost = null;
	Dialog dialogReport = null;

	public GigyaCommentsProvider(Activity activity) {
		// Exceptions are swallowed, so a failed setup leaves pd null instead of failing
		// construction.
		try {
			this.activity = activity;
			pd = new ProgressDialog(activity);
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.setMessage(activity.getString(R.string.message_sending_comment));
		} catch (Exception e) {
		}
	}

	public void setProviderListener(OnCommentsProviderListener listener) {
		providerListener = listener;
	}

	public void requestComments(final String streamID, final int count,
			final String startPointer) {
		// A null or empty stream id never reaches GigyaProvider and is reported at once as an
		// error.
		if (streamID != null && streamID.length() > 0) {
			// Runs the fetch off the caller's thread; the page of comments comes back through
			// gigyaListener.onCommentsReceived.
			new Thread(new Runnable() {
				public void run() {
					GigyaProvider.getInstance().getComments(streamID, count,
							startPointer, gigyaListener);
				}
			}).start();
		} else {
			providerListener.onError();
		}
	}

	public void openPostComment(final AppArticle article) {
		// Posted to the app handler so the dialog is built and shown on the main thread wherever
		// this is called from.
		Configuration.getAppHandler().post(new Runnable() {
			public void run() {
				try {
					if (!UserSessionManager.getInstance().isGigyaUserLoggedIn())
						onAuthenticationNeeded();
					else {
						// Full-screen theme plus a MATCH_PARENT window makes the editor cover the
						// whole screen.
						dialogPost = new Dialog(activity,
								android.R.style.Theme);
						dialogPost.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogPost.getWindow().setLayout(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						View layout = LayoutInflater.from(activity).inflate(
								R.layout.dialog_post_comment, null, false);
						final EditText etPost = (EditText) layout
								.findViewById(R.id.etPost);
						TextView tvPost = (TextView) layout
								.findViewById(R.id.tvPost);
						ImageView ivBack = (ImageView) layout
								.findViewById(R.id.ivBack);
						tvPost.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									String text = etPost.getText().toString()
											.trim();
									// Text is trimmed first, so input of only spaces counts as
									// empty and shows the toast instead of posting.
									if (text.length() == 0)
										Configuration
												.displayToast(
														R.string.message_please_fill_comment,
														Toast.LENGTH_SHORT);
									else {
										// Hides the keyboard before sending so it does not stay
										// over the progress dialog.
										minimizeKeypad(etPost);
										postComment(article, text);
									}
								} catch (Exception e) {
								}
							}
						});
						ivBack.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								dialogPost.dismiss();
							}
						});
						dialogPost.setContentView(layout);
						dialogPost.setCancelable(true);
						dialogPost.show();
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Silently does nothing without an article id or text; with no logged-in user it starts login
	 * instead of posting.
	 */
	void postComment(AppArticle article, String text) {
		try {
			final String streamID = article.getId();
			if (streamID == null || text.length() == 0)
				return;
			GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
			if (user == null || user.getId() == null)
				onAuthenticationNeeded();
			else {
				final String userId = user.getId();
				if (pd != null) {
					// pd.show is posted to the handler so the dialog is shown on the main thread.
					Configuration.getAppHandler().post(new Runnable() {
						public void run() {
							pd.show();
						}
					});
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							// Article title, link and the RES300 photo go with the comment;
							// sharing is off and both provider lists are empty strings.
							final String title = article.getTitle();
							final String url = article.getArticleLink();
							final String imgUrl = article
									.getPhoto(Configuration.MEDIA_LENGTH.RES300);
							GigyaProvider.getInstance().postComment(streamID,
									userId, text, false, title, url,
									imgUrl, "", "",
									gigyaListener);
						} catch (Exception e) {
						}
					}
				}).start();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Like postComment but with no article data, no post dialog, and facebook and twitter passed
	 * as disabled providers.
	 */
	public void postChatComment(final String streamID, String text) {
		try {
			if (streamID == null || text.length() == 0)
				return;
			GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
			if (user == null || user.getId() == null)
				onAuthenticationNeeded();
			else {
				final String userId = user.getId();
				if (pd != null) {
					Configuration.getAppHandler().post(new Runnable() {
						public void run() {
							pd.show();
						}
					});
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							boolean shareComment = false;
							String enabledProviders = "";
							String disabledProviders = "facebook,twitter";
							GigyaProvider
									.getInstance()
									.postComment(streamID, userId, text,
											shareComment, null, null, null,
											enabledProviders, disabledProviders,
											gigyaListener);
						} catch (Exception e) {
						}
					}
				}).start();
			}
		} catch (Exception e) {
		}
	}
	

	/**
	 * Shared by every request in this class, so each callback tidies up whichever dialogs are
	 * still open before forwarding the result.
	 */
	private OnGigyaCommentsListener gigyaListener = new OnGigyaCommentsListener() {
		@Override
		public void onCommentsReceived(String streamID, int count,
				boolean hasMore, String nextPointerRequested,
				String nextPointerReceived, ArrayList<GigyaComment> comments) {
			pd.dismiss();
			if (providerListener != null)
				providerListener.onCommentsReceived(streamID, count,
						hasMore, nextPointerRequested,
						nextPointerReceived, comments);
		}

		@Override
		public void onCommentPostResponse(String streamID, GigyaComment comment,
				int errorCode, String errMessage) {
			// The editor is closed whether the post succeeded or failed, so a failed comment has
			// to be retyped.
			if (dialogPost != null && dialogPost.isShowing())
				dialogPost.dismiss();
			if (pd != null)
				pd.dismiss();
			if (providerListener != null) {
				// Any nonzero errorCode becomes a plain onError; errMessage and the comment are
				// not forwarded.
				if (errorCode != 0)
					providerListener.onError();
				else
					providerListener.onCommentPosted(streamID, comment);
			}
		}

		@Override
		public void onAuthenticationNeeded() {
			// Shows the login prompt, then reports an error and closes any open post dialog and the
			// progress dialog.
			GigyaCommentsProvider.this.onAuthenticationNeeded();
			providerListener.onError();
			if (dialogPost != null && dialogPost.isShowing())
				dialogPost.dismiss();
			if (pd != null)
				pd.dismiss();
		}

		@Override
		public void onError() {
			// Hides the progress dialog so a failed post does not leave the screen blocked.
			if (pd != null)
				pd.dismiss();
			providerListener.onError();
		}

		@Override
		public void onCommentLikeResponse(String streamID, String commentID,
				boolean isLike, boolean success) {
			// Passed through unchanged, including the success flag from GigyaProvider.
			providerListener.onCommentLiked(streamID, commentID, isLike,
					success);
		}

		@Override
		public void onCommentReportResponse(String streamID, String commentID,
				boolean success) {
			// Passed through unchanged; no dialog is involved because the report dialog is already
			// closed on confirm.
			providerListener.onCommentReported(streamID, commentID, success);
		}
	};

	/**
	 * Both failure branches report the opposite of isLike with success false, so the UI can
	 * restore the previous like state.
	 */
	public void likeComment(final String streamID, final String commentID,
			final boolean isLike) {
		try {
			GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
			if (user == null || user.getId() == null) {
				onAuthenticationNeeded();
				// report the previous like state back as a failed change
				providerListener.onCommentLiked(streamID, commentID, !isLike,
						false);
			} else {
				// Missing ids are reported as a failed change without any network call.
				if (streamID == null || commentID == null)
					providerListener.onCommentLiked(streamID, commentID,
							!isLike, false);
				else {
					new Thread(new Runnable() {
						public void run() {
							GigyaProvider.getInstance().likeComment(streamID,
									commentID, isLike, gigyaListener);
						}
					}).start();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only builds a confirmation dialog; the login check and the request happen later, in
	 * sendReportRequest, when the user confirms.
	 */
	public void reportComment(final String streamID, final String commentID) {
		try {
			dialogReport = new Dialog(activity);
			dialogReport.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background lets the layout's own shape show instead of the
			// default dialog frame.
			dialogReport.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			View layout = LayoutInflater.from(activity).inflate(
					R.layout.dialog_report, null, false);
			TextViewCustomFont tvCancel = (TextViewCustomFont) layout
					.findViewById(R.id.tvCancel);
			TextViewCustomFont tvConfirm = (TextViewCustomFont) layout
					.findViewById(R.id.tvConfirm);

			tvCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismissReportDialog();
				}
			});

			tvConfirm.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Closed before the request starts so the dialog never stays open while the
					// report is sent.
					dismissReportDialog();
					sendReportRequest(streamID, commentID);
				}
			});

			dialogReport.setContentView(layout);
			dialogReport.setCancelable(true);
			dialogReport.show();
		} catch (Exception e) {
		}
	}

	private void dismissReportDialog() {
		try {
			if (dialogReport != null && dialogReport.isShowing())
				dialogReport.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * With no logged-in user it only starts login and never calls the listener; null ids are
	 * reported as a failed report.
	 */
	private void sendReportRequest(final String streamID, final String commentID) {
		try {
			GigyaUser user = UserSessionManager.getInstance().getGigyaUser();
			if (user == null || user.getId() == null) {
				onAuthenticationNeeded();
			} else {
				final String userId = user.getId();
				if (streamID == null || commentID == null)
					providerListener.onCommentReported(streamID, commentID, false);
				else {
					new Thread(new Runnable() {
						public void run() {
							GigyaProvider.getInstance().reportComment(streamID,
									userId, commentID, gigyaListener);
						}
					}).start();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Request code 5 lets the hosting activity recognise the login result in onActivityResult.
	 */
	void onAuthenticationNeeded() {
		try {
			Configuration.displayToast(R.string.comments_login_required,
					Toast.LENGTH_SHORT);
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivityForResult(intent, 5);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts UserProfileActivity with request code 6, built from the application context.
	 */
	void onLinkAccounts() {
		try {
			Intent intent = new Intent(activity.getApplicationContext(),
					UserProfileActivity.class);
			activity.startActivityForResult(intent, 6);
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the soft keyboard attached to the view's window; failures such as a missing token are
	 * ignored.
	 */
	void minimizeKeypad(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Sorts comments in descending order of their timestamp strings.
	 */
	public static class CommentDateComparator implements Comparator<GigyaComment> {
		@Override
		public int compare(GigyaComment obj1, GigyaComment obj2) {
			int result = 0;
			try {
				String ts1 = obj1.getTimestamp();
				String ts2 = obj2.getTimestamp();
				// Arguments are reversed to get descending order: for "2" and "1", obj1 "2"
				// compared with obj2 "1" gives "1".compareTo("2") < 0, so "2" sorts first; a null
				// timestamp throws and the pair is treated as equal.
				result = ts2.compareTo(ts1);
			} catch (Exception e) {
			}
			return result;
		}
	}

}

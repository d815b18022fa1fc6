/*
 * Shows the available chat rooms as a list with two rooms per row and opens a chat when one is
 * tapped. requestData fetches the rooms on a background thread, then hands each outcome to
 * showContent, which posts to a Handler so the switch between spinner, message text and list
 * happens on the handler's thread. The loading and isDataLoaded flags keep loads from overlapping
 * and stop refetching once a non-empty list has arrived, so repeated updateContent calls cost
 * nothing after that. Tapping a room first requires a logged-in user, may then ask whether to send
 * an official push, and finally starts ChatActivity.
 */
package net.drasato.xfactor.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.ChatActivity;
import net.drasato.xfactor.HomeActivity;
import net.drasato.xfactor.LoginActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.base.BaseFragment;
import net.drasato.xfactor.data.ChatOfficialHelper;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.UserSessionManager;
import net.drasato.xfactor.data.objects.AppChatRoom;
import net.drasato.xfactor.ui.TextViewCustomFont;

public class FragmentChat extends BaseFragment implements OnClickListener {

	/**
	 * The three mutually exclusive screen states that showContent switches among.
	 */
	private enum CHAT_CONTENT {
		LOADING, MESSAGE, LIST
	}

	/**
	 * Cached in each row view's tag so a recycled row skips the findViewById lookups; one row
	 * holds two rooms, a right half and a left half.
	 */
	static class ProfileHolder {

		ImageView ivProfileLeft;
		ImageView ivProfileRight;

		TextViewCustomFont tvTitleRight1;
		TextViewCustomFont tvTitleRight2;
		TextViewCustomFont tvTitleLeft1;
		TextViewCustomFont tvTitleLeft2;

		RelativeLayout rlLeft;
		RelativeLayout rlRight;
	}

	/**
	 * Maps a flat room list onto rows of two: row p shows room 2p in the right half and room 2p+1
	 * in the left half.
	 */
	class ContestantsAdapter extends BaseAdapter {

		ArrayList<AppChatRoom> arrayContestants = null;

		public void updateContent(ArrayList<AppChatRoom> arrayContestants) {

			this.arrayContestants = arrayContestants;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			int count;

			// Row count is size / 2 rounded up: 5 rooms give 2 + 1 = 3 rows, and the last row's
			// left half is hidden.
			if (arrayContestants == null)
				count = 0;
			else {
				int arraySize = arrayContestants.size();

				count = arraySize / 2;
				if ((arraySize % 2) == 1)
					count++;
			}

			return count;
		}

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

			final ProfileHolder holder;

			if (convertView == null) {

				// Every row gets paramsRow, whose height initialize sets to three quarters of the
				// screen width.
				convertView = inflater.inflate(R.layout.row_chat_rooms, null, false);
				convertView.setLayoutParams(paramsRow);

				holder = new ProfileHolder();

				holder.ivProfileLeft = (ImageView) convertView
						.findViewById(R.id.ivProfileLeft);
				holder.ivProfileRight = (ImageView) convertView
						.findViewById(R.id.ivProfileRight);

				holder.tvTitleLeft1 = (TextViewCustomFont) convertView
						.findViewById(R.id.tvTitleLeft1);
				holder.tvTitleLeft2 = (TextViewCustomFont) convertView
						.findViewById(R.id.tvTitleLeft2);

				holder.tvTitleRight1 = (TextViewCustomFont) convertView
						.findViewById(R.id.tvTitleRight1);
				holder.tvTitleRight2 = (TextViewCustomFont) convertView
						.findViewById(R.id.tvTitleRight2);

				holder.rlLeft = (RelativeLayout) convertView
						.findViewById(R.id.rlProfileLeft);

				holder.rlRight = (RelativeLayout) convertView
						.findViewById(R.id.rlProfileRight);

				convertView.setTag(holder);
			}

			else
				holder = (ProfileHolder) convertView.getTag();

			try {

				// For row 2 this is room 4, with room 5 going to the left half below.
				final int positionRight = position * 2;

				if ((arrayContestants != null)
						&& (arrayContestants.size() > positionRight)) {

					holder.rlRight.setVisibility(View.VISIBLE);
					
					final AppChatRoom contestant = arrayContestants.get(positionRight);
					String name = contestant.getName();
					String photo = contestant.getImage();

					// Only the first two words are shown, one per line, so "A B C" shows "A" and
					// "B"; a one-word name goes in the second view and the first is hidden. A null
					// name throws and the catch below hides this half.
					if (name.contains(" ")) {
						String[] titles = name.split(" ");
						String title1 = titles[0];
						String title2 = titles[1];

						holder.tvTitleRight1.setText(title1);
						holder.tvTitleRight2.setText(title2);

						holder.tvTitleRight1.setVisibility(View.VISIBLE);
					}

					else {
						holder.tvTitleRight2.setText(name);
						holder.tvTitleRight1.setVisibility(View.GONE);
					}

					PhotoProvider.getInstance().displayPhotoFade(photo, holder.ivProfileRight);
					
					// The listener is replaced on every bind so a recycled row opens the room it
					// now shows, not the one it showed before.
					holder.rlRight.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							onChatSelected(contestant);
						}
					});
				}

				else {
					// INVISIBLE rather than GONE keeps the empty half's space, so the remaining
					// room stays in its column.
					holder.rlRight.setVisibility(View.INVISIBLE);
					// Cleared so a recycled row cannot open a stale room from its hidden half.
					holder.rlRight.setOnClickListener(null);
				}

			} catch (Exception e) {
				holder.rlRight.setVisibility(View.INVISIBLE);
				holder.rlRight.setOnClickListener(null);
			}

			try {

				// Same steps as the right half, for the odd-indexed room of this row.
				final int positionLeft = position * 2 + 1;

				if ((arrayContestants != null)
						&& (arrayContestants.size() > positionLeft)) {

					holder.rlLeft.setVisibility(View.VISIBLE);
					
					final AppChatRoom contestant = arrayContestants.get(positionLeft);
					String name = contestant.getName();
					String photo = contestant.getImage();

					if (name.contains(" ")) {
						String[] titles = name.split(" ");
						String title1 = titles[0];
						String title2 = titles[1];

						holder.tvTitleLeft1.setText(title1);
						holder.tvTitleLeft2.setText(title2);

						holder.tvTitleLeft1.setVisibility(View.VISIBLE);
					}

					else {
						holder.tvTitleLeft2.setText(name);
						holder.tvTitleLeft1.setVisibility(View.GONE);
					}

					PhotoProvider.getInstance().displayPhotoFade(photo, holder.ivProfileLeft);

					holder.rlLeft.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							onChatSelected(contestant);
						}
					});
				}

				else {
					holder.rlLeft.setVisibility(View.INVISIBLE);
					holder.rlLeft.setOnClickListener(null);
				}
			} catch (Exception e) {
				holder.rlLeft.setVisibility(View.INVISIBLE);
				holder.rlLeft.setOnClickListener(null);
			}

			return convertView;
		}
	}

	LayoutInflater inflater;

	Handler handler;
	TextViewCustomFont tvMessage;
	ProgressBar pbLoading;

	ListView lv;

	ContestantsAdapter adapter;

	ArrayList<AppChatRoom> arrayContestants;

	AbsListView.LayoutParams paramsRow;

	/**
	 * The Handler binds to the looper of the constructing thread; showContent touches views
	 * through it, so the fragment must be created on the UI thread.
	 */
	public FragmentChat() {

		handler = new Handler();
		arrayContestants = null;
		paramsRow = null;
		loading = false;
		isDataLoaded = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		// Kept for inflating adapter rows and the official-push dialog later.
		this.inflater = inflater;

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initialize();
		// Rooms fetched before the view existed (Home opened from a chat push) are shown now.
		showContent(isDataLoaded ? CHAT_CONTENT.LIST : CHAT_CONTENT.LOADING, 0);
	}

	@Override
	public void updateContent() {

		requestData();
	}

	void initialize() {

		try {

			lv = (ListView) getView().findViewById(R.id.lv);
			pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
			tvMessage = (TextViewCustomFont) getView().findViewById(R.id.tvMessage);

			// generate params
			int width = Configuration.getScreenWidth();
			// Multiplies before dividing to keep integer precision: a 720-pixel-wide screen gives
			// 540-pixel rows.
			int height = width * 3;
			height = height / 4;
			paramsRow = new LayoutParams(LayoutParams.MATCH_PARENT, height);

			// An empty footer as tall as the tab bar lets the last row scroll clear of it.
			View footer = new View(getActivity().getApplicationContext());
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.tab_bar_height));
			footer.setLayoutParams(params);

			lv.addFooterView(footer);

			// initialize adapter
			adapter = new ContestantsAdapter();

			lv.setAdapter(adapter);

			tvMessage.setVisibility(View.GONE);
			pbLoading.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);

			// Tapping the failure or empty message calls requestData again as a retry.
			tvMessage.setOnClickListener(this);

		} catch (Exception e) {

		}
	}

	/**
	 * Written on the worker thread and read on the UI thread, hence volatile.
	 */
	volatile boolean loading;
	volatile boolean isDataLoaded;

	void requestData() {

		// Set only after a successful non-empty result, so failed or empty loads can be retried.
		if (!isDataLoaded) {

			if (!loading) {

				// Set before the thread starts so a second call cannot start another fetch while
				// one runs.
				loading = true;
				showContent(CHAT_CONTENT.LOADING, 0);

				new Thread(new Runnable() {

					@Override
					public void run() {

						try {

							HashMap<String, Object> mapResult = DataProvider.getInstance().getChatRooms();
							boolean success = (Boolean) mapResult.get("success");

							if (success) {

								arrayContestants = (ArrayList<AppChatRoom>) mapResult.get("array");
								// A null array counts as loaded and shows an empty list; only a
								// non-null empty list shows the empty message.
								if ((arrayContestants != null) && arrayContestants.isEmpty()) {
									showContent(CHAT_CONTENT.MESSAGE, R.string.message_chat_rooms_empty);
								}

								else {
									showContent(CHAT_CONTENT.LIST, 0);
									// The posted LIST runnable reads arrayContestants when it
									// runs, after this assignment's thread has set it.
									isDataLoaded = true;
								}
							}

							else {
								showContent(CHAT_CONTENT.MESSAGE, R.string.message_loading_chat_rooms_failed);
							}

						} catch (Exception e) {

						}

						// Cleared whatever the outcome, since exceptions above are caught, so a
						// later retry can start.
						loading = false;
					}
				}).start();
			}
		}
	}

	/**
	 * Callable from any thread; resId is used only for MESSAGE. If the views were never found, the
	 * resulting exception is caught and nothing changes.
	 */
	void showContent(final CHAT_CONTENT currentContent, final int resId) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				try {
					switch (currentContent) {

					case LIST:
						pbLoading.setVisibility(View.GONE);
						tvMessage.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						
						adapter.updateContent(arrayContestants);
						// Scrolls back to the top after each refresh of the list.
						if (adapter.getCount() > 0)
							lv.setSelection(0);

						break;

					case LOADING:
						pbLoading.setVisibility(View.VISIBLE);
						tvMessage.setVisibility(View.GONE);
						lv.setVisibility(View.GONE);

						break;

					case MESSAGE:
						pbLoading.setVisibility(View.GONE);
						tvMessage.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);

						tvMessage.setText(resId);

						break;
					}

				} catch (Exception e) {

				}
			}
		});
	}
	
	/**
	 * Without a logged-in user a toast is shown and LoginActivity opens instead of the chat.
	 */
	void onChatSelected(AppChatRoom chatContestant) {
		
		try {
			
			if (UserSessionManager.getInstance().isGigyaUserLoggedIn())
				checkIfOfficial(chatContestant);
			
			else {
				Configuration.displayToast(R.string.comments_login_required, Toast.LENGTH_SHORT);
				startActivity(new Intent(getActivity().getApplicationContext(), LoginActivity.class));
			}
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * The confirmation dialog appears only when both DataProvider and ChatOfficialHelper checks
	 * pass; every other path opens the chat directly.
	 */
	void checkIfOfficial(AppChatRoom chatRoom) {
		
		try {
			
			if (DataProvider.getInstance().checkChatOfficialId()) {
				
				if (ChatOfficialHelper.shouldSendOfficialNotification()) {
					openOfficialDialog(chatRoom);
				}
				
				else
					openChatPage(chatRoom);
			}
			
			else
				openChatPage(chatRoom);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Both buttons dismiss and open the chat; confirm also sends the official push and records the
	 * time through ChatOfficialHelper. Dismissing with back or outside touch opens nothing.
	 */
	void openOfficialDialog(final AppChatRoom chatRoom) {
		
		
		try {
			
			final Dialog dialogPush = new Dialog(getActivity());
			dialogPush.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogPush.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			View layout = inflater.inflate(R.layout.dialog_official_send_push_confirmation, null, false);

			layout.findViewById(R.id.tvCancel).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (dialogPush.isShowing())
						dialogPush.dismiss();
					
					openChatPage(chatRoom);
				}
			});
			
			layout.findViewById(R.id.tvConfirm).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (dialogPush.isShowing())
						dialogPush.dismiss();
					
					DataProvider.getInstance().sendOfficialPush();
					
					ChatOfficialHelper.setOfficialNotificationTime();
					
					openChatPage(chatRoom);
				}
			});

			dialogPush.setContentView(layout);
			dialogPush.setCancelable(true);
			dialogPush.show();
		} catch (Exception e) {
			
		}
	}
	
	void openChatPage(AppChatRoom chatRoom) {
		
		try {
			Intent intent = new Intent(getActivity().getApplicationContext(), ChatActivity.class);
			// The room travels as an extra named "contestant", so AppChatRoom must be a type
			// Intent.putExtra accepts, such as Serializable or Parcelable.
			intent.putExtra("contestant", chatRoom);
			// Started from the activity, so the result arrives in the activity's onActivityResult
			// under HomeActivity.REQUEST_USER_PROFILE, not in this fragment.
			getActivity().startActivityForResult(intent, HomeActivity.REQUEST_USER_PROFILE);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onClick(View v) {
		
		try {
			switch (v.getId()) {
				case R.id.tvMessage:
					requestData();
					break;
					
				default:
					break;
			}
		} catch (Exception e) {
			
		}
	}
}

/*
 * Shows star profiles under three tabs (contestants, judges, presenters) as a two-column list. The
 * contestants list is built locally when the view is created. Other sections are requested on a
 * background thread through DataProvider, and onProfilesReceived stores each section's list back
 * in mapProfiles. mapProfilesLoading marks sections whose request is still in flight. Screen
 * changes go through onTabSelected, which posts to the handler, so initialize must have looked up
 * the views and adapter before any tab is selected.
 */
package net.drasato.xfactor.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.drasato.xfactor.ContestantsActivity;
import net.drasato.xfactor.ProfileFeedsActivity;
import net.drasato.xfactor.R;
import net.drasato.xfactor.base.BaseFragment;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.ui.TextViewCustomFont;

public class FragmentStars extends BaseFragment implements OnClickListener {
	TextViewCustomFont tvContestants, tvJudges, tvPresenters;
	TextViewCustomFont tvMessage;
	ProgressBar pbLoading;
	ListView lvProfiles;
	ProfilesAdapter adapter;
	LayoutInflater inflater;
	/**
	 * View updates are posted through this handler, which is bound to the looper of the thread
	 * that constructs the fragment.
	 */
	Handler handler = new Handler();
	int resTextWhite = 0;
	ColorStateList resTextSelectorPurpleWhite = null;
	/**
	 * Starts as ALL, which matches no tab, so the first onTabSelected call takes the branch for a
	 * section change. updateTabsUI has no case for ALL, so no tab is highlighted until then.
	 */
	Configuration.FEED_SECTION currentSection = Configuration.FEED_SECTION.ALL;
	/**
	 * While false, onProfilesReceived caches incoming lists without redrawing; updateContent sets
	 * it after its delay.
	 */
	boolean isFragmentVisible = false;
	AbsListView.LayoutParams paramsRow = null;
	/**
	 * Per-section cache. A section whose key is present is shown from here and is not requested
	 * again, even if its list is empty.
	 */
	HashMap<Configuration.FEED_SECTION, ArrayList<AppArticle>> mapProfiles = new HashMap<Configuration.FEED_SECTION, ArrayList<AppArticle>>();
	/**
	 * Only the presence of a key matters: it means a request for that section has started and no
	 * answer has been stored yet.
	 */
	HashMap<Configuration.FEED_SECTION, Boolean> mapProfilesLoading = new HashMap<Configuration.FEED_SECTION, Boolean>();
	
	/**
	 * Caches one row's views; each row holds two profiles, a right panel and a left panel.
	 */
	final static class ProfileHolder {
		ImageView ivProfileLeft, ivProfileRight;
		TextViewCustomFont tvProfileLeft, tvProfileRight;
		RelativeLayout rlLeft, rlRight;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_stars, container, false);

		this.inflater = inflater;
		return rootView;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run first, because onTabSelected and generateTeamsProfiles use the views and
		// adapter it sets up.
		initialize();
		// Pre-filling CONTESTANTS means that tab never issues a network request.
		generateTeamsProfiles();
		onTabSelected(Configuration.FEED_SECTION.JUDGES);
	}
	
	@Override
	public void updateContent() {
		// The flag is set only inside the delayed runnable, so calls made after it has run do
		// nothing.
		if(isFragmentVisible == false) {
			handler.postDelayed(new Runnable() {
				public void run() {
					isFragmentVisible = true;			
					onTabSelected(Configuration.FEED_SECTION.JUDGES);
				}
			}, 400);
		}
	}
	
	@Override
	public void onProfilesReceived(final Configuration.FEED_SECTION section, final ArrayList<AppArticle> arrayProfiles) {
		// Posted so the map changes and view updates run on the handler's thread, the same one
		// onTabSelected uses.
		handler.post(new Runnable() {
			public void run() {
				try{
					if(section != null) {
						// The loading flag must be cleared first, or onTabSelected would treat the
						// section as still loading and show only the spinner.
						if(mapProfilesLoading.containsKey(section) == true)
							mapProfilesLoading.remove(section);
						
						// A null list is not cached, so with the loading flag also gone, the next
						// selection or a tap on the message requests the section again.
						if(arrayProfiles != null) {
							mapProfiles.put(section, arrayProfiles);
							
							// A section that is not on screen is only cached; it is drawn later
							// when its tab is chosen.
							if(isFragmentVisible == true && currentSection == section) 
								onTabSelected(section);
						}
						else {
							if(isFragmentVisible == true && currentSection == section) 
								showNoData();
						}
					} 
				} catch(Exception e) {}
			}
		});
	}
	
	void initialize() {
		try{
			tvContestants = (TextViewCustomFont) getView().findViewById(R.id.tvContestants);
			tvPresenters = (TextViewCustomFont) getView().findViewById(R.id.tvPresenters);
			tvJudges = (TextViewCustomFont) getView().findViewById(R.id.tvJudges);
			lvProfiles = (ListView) getView().findViewById(R.id.lvProfiles);
			pbLoading = (ProgressBar) getView().findViewById(R.id.pbLoading);
			tvMessage = (TextViewCustomFont) getView().findViewById(R.id.tvMessage);
			resTextWhite = getResources().getColor(R.color.white);
			resTextSelectorPurpleWhite = getResources().getColorStateList(R.drawable.selector_tv_purple_white);
			
			int width = Configuration.getScreenWidth();
			// (width / 2) * 2 rounds the width down to an even number before dividing by 3: width
			// 1081 gives 540 * 2 = 1080, then 360, so each row is a third of the screen width
			// tall.
			int height = (width / 2) * 2;
			height = height / 3;
			paramsRow = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			
			// Add empty footer view.
			View footer = new View(getActivity().getApplicationContext());
			// The empty footer pads the end of the list by the tab bar height.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.tab_bar_height));
			footer.setLayoutParams(params);
			lvProfiles.addFooterView(footer);
			
			adapter = new ProfilesAdapter();
			lvProfiles.setAdapter(adapter);
			
			tvMessage.setVisibility(View.GONE);
			tvMessage.setOnClickListener(this);
			tvJudges.setOnClickListener(this);
			tvPresenters.setOnClickListener(this);
			tvContestants.setOnClickListener(this);
		} catch (Exception e) {}
	}
	
	void generateTeamsProfiles() {
		try{
			ArrayList<AppArticle> arrayTeams = DataProvider.getInstance().generateTeamsProfiles();
			mapProfiles.put(Configuration.FEED_SECTION.CONTESTANTS, arrayTeams);
		} catch(Exception e) {}
	}
	
	/**
	 * Three cases. CONTESTANTS always shows its cached list directly. The already-current section
	 * (a retry or a delivery) keeps its rows unless cached data exists. A different section clears
	 * the adapter first, so the previous section's rows are not left on screen while the spinner
	 * shows.
	 */
	void onTabSelected(final Configuration.FEED_SECTION section) {
		handler.post(new Runnable() {
			public void run() {
				try{
					pbLoading.setVisibility(View.GONE);
					
					if(section == Configuration.FEED_SECTION.CONTESTANTS) {
						ArrayList<AppArticle> array = mapProfiles.get(section);
						adapter.updateContent(array);	
						tvMessage.setVisibility(View.GONE);
						currentSection = section;
						updateTabsUI();
					}
					else if(section == currentSection) {
						if(mapProfilesLoading.containsKey(section) == false) {
							if(mapProfiles.containsKey(section) == true) {
								tvMessage.setVisibility(View.GONE);
								pbLoading.setVisibility(View.GONE);
								ArrayList<AppArticle> array = mapProfiles.get(section);
								adapter.updateContent(array);
							}
							else {
								tvMessage.setVisibility(View.GONE);
								pbLoading.setVisibility(View.VISIBLE);
								// requestProfiles sets the loading flag itself, so a repeated tap
								// before the answer lands in the still-loading branch.
								requestProfiles(section);
							}
						}
						else {
							// Still loading: the spinner stays until the profiles arrive.
							pbLoading.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(mapProfilesLoading.containsKey(section) == false) {
							if(mapProfiles.containsKey(section) == true) {
								tvMessage.setVisibility(View.GONE);
								pbLoading.setVisibility(View.GONE);
								ArrayList<AppArticle> array = mapProfiles.get(section);
								adapter.updateContent(array);
							}
							else {
								// Clearing to null makes getCount return 0, so only the spinner is
								// visible.
								adapter.updateContent(null);
								tvMessage.setVisibility(View.GONE);
								pbLoading.setVisibility(View.VISIBLE);
								requestProfiles(section);
							}
						}
						else {
							adapter.updateContent(null);
							tvMessage.setVisibility(View.GONE);
							pbLoading.setVisibility(View.VISIBLE);
						}
						
						// getView reads currentSection to choose between local drawables and
						// remote photos. The rows are redrawn after this runnable ends, so they
						// see the new section.
						currentSection = section;
						updateTabsUI();
					}
				} catch(Exception e) {}
			}
		});
	}
	
	void updateTabsUI() {
		switch(currentSection) {
			case CONTESTANTS: {
				tvContestants.setBackgroundResource(R.color.xfactor_purple);
				tvPresenters.setBackgroundResource(R.drawable.selector_transparent_purple_left_rounded);
				tvJudges.setBackgroundResource(R.drawable.selector_transparent_purple_right_rounded);
				
				tvContestants.setTextColor(resTextWhite);
				tvPresenters.setTextColor(resTextSelectorPurpleWhite);
				tvJudges.setTextColor(resTextSelectorPurpleWhite);
				break;
			}
			case PRESENTERS: {
				tvContestants.setBackgroundResource(R.drawable.selector_transparent_purple_frame_purple);
				tvPresenters.setBackgroundResource(R.drawable.shape_purple_rounded_left);
				tvJudges.setBackgroundResource(R.drawable.selector_transparent_purple_right_rounded);
				
				tvJudges.setTextColor(resTextSelectorPurpleWhite);
				tvPresenters.setTextColor(resTextWhite);
				tvContestants.setTextColor(resTextSelectorPurpleWhite);
				break;
			}
			case JUDGES: {
				tvContestants.setBackgroundResource(R.drawable.selector_transparent_purple_frame_purple);
				tvPresenters.setBackgroundResource(R.drawable.selector_transparent_purple_left_rounded);
				tvJudges.setBackgroundResource(R.drawable.shape_purple_rounded_right);
				
				tvContestants.setTextColor(resTextSelectorPurpleWhite);
				tvPresenters.setTextColor(resTextSelectorPurpleWhite);
				tvJudges.setTextColor(resTextWhite);
				break;
			}
		}
	}
	
	void requestProfiles(final Configuration.FEED_SECTION section) {
		// The flag is set on the calling thread before the worker starts, so a tab tap in between
		// already sees the request as pending.
		mapProfilesLoading.put(section, true);
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The result is not returned here; this runnable ends as soon as the call returns.
				DataProvider.getInstance().requestProfiles(section);
		}});
		thread.start(); 
	}
	
	/**
	 * Clears the list and shows a retry message. A tap on it calls onTabSelected(currentSection),
	 * which finds no cache and no loading flag and requests again.
	 */
	void showNoData() {
		try {
			pbLoading.setVisibility(View.GONE);				
			adapter.updateContent(null);
			tvMessage.setText(R.string.message_failed_load_profiles);
			// The unit is pixels, matching getDimension, which returns pixels.
			tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ts_text_normal));
			tvMessage.setVisibility(View.VISIBLE);
		} catch (Exception e) {}
	}
	
	void openProfileDetails(final AppArticle profile) {
		try{
			if(profile != null) {
				Intent intent ;
				
				// The destination depends on the tab showing at tap time: contestant profiles open
				// ContestantsActivity, all others open ProfileFeedsActivity.
				if(currentSection == Configuration.FEED_SECTION.CONTESTANTS)
					intent = new Intent(getActivity().getApplicationContext(), ContestantsActivity.class);
				else
					intent = new Intent(getActivity().getApplicationContext(), ProfileFeedsActivity.class);
				
				intent.putExtra("profile", profile);
				startActivityForResult(intent, 6);
			}
		} catch (Exception e) {}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tvMessage: {
				onTabSelected(currentSection);
				break;
			}
			case R.id.tvPresenters: {
				onTabSelected(Configuration.FEED_SECTION.PRESENTERS);
				break;
			}
			case R.id.tvJudges: {
				onTabSelected(Configuration.FEED_SECTION.JUDGES);
				break;
			}
			case R.id.tvContestants: {
				onTabSelected(Configuration.FEED_SECTION.CONTESTANTS);
				break;
			}
		}
	}
	
	/**
	 * Row i shows item 2i in the right panel and item 2i + 1 in the left panel.
	 */
	class ProfilesAdapter extends BaseAdapter {
		ArrayList<AppArticle> arrayProfiles = null;
		
		public void updateContent(ArrayList<AppArticle> arrayProfiles) {
			this.arrayProfiles = arrayProfiles;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int count = 0;
			
			if(arrayProfiles == null) {
				count = 0;
			}
			else {
				int arraySize = arrayProfiles.size();
				// The row count is the size halved and rounded up: 5 profiles give 5 / 2 = 2, plus
				// 1 for the odd one, so 3 rows.
				count = arraySize / 2;
				
				if(arraySize % 2 == 1)
					count ++;
			}
			
			return count;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ProfileHolder holder;

			// New rows get the fixed row height and a holder tag. Recycled rows reuse the holder,
			// so every panel field below must be reset on every call.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.row_profile, null, false);
				convertView.setLayoutParams(paramsRow);
				holder = new ProfileHolder();
				
				holder.ivProfileLeft = (ImageView) convertView.findViewById(R.id.ivProfileLeft);
				holder.ivProfileRight = (ImageView) convertView.findViewById(R.id.ivProfileRight);
				holder.tvProfileLeft = (TextViewCustomFont) convertView.findViewById(R.id.tvProfileLeft);
				holder.tvProfileRight = (TextViewCustomFont) convertView.findViewById(R.id.tvProfileRight);
				holder.rlLeft = (RelativeLayout)convertView.findViewById(R.id.rlProfileLeft);
				holder.rlRight = (RelativeLayout)convertView.findViewById(R.id.rlProfileRight);
				convertView.setTag(holder);
			}
			else {
				holder = (ProfileHolder) convertView.getTag();
			}
			
			// Set the data.
			try {
				// Converts the row index to the item index: row 2 shows items 4 and 5.
				position = position * 2;
				
				if(arrayProfiles != null && arrayProfiles.size() > position) {
					holder.rlRight.setVisibility(View.VISIBLE);
					final AppArticle profile = arrayProfiles.get(position);
					String name = profile.getTitle();
					holder.tvProfileRight.setText(name != null ? name : "");
					
					if(currentSection == Configuration.FEED_SECTION.CONTESTANTS) {
						// Contestant photos are local drawable resources. The pending load on the
						// recycled view is cancelled so it does not replace this image.
						final int resPhoto = profile.getResPhotoBig();
						holder.ivProfileRight.setImageResource(resPhoto);
						PhotoProvider.getInstance().cancelDisplay(holder.ivProfileRight);
					}
					else {
						// Other sections load the RES300 photo remotely, with a fade.
						final String photo = profile.getPhoto(Configuration.MEDIA_LENGTH.RES300);
						PhotoProvider.getInstance().displayPhotoFade(photo, holder.ivProfileRight);
					}
					
					holder.rlRight.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openProfileDetails(profile);
						}
					});
				}
				else {
					// INVISIBLE rather than GONE keeps the two-column layout in a half-empty last
					// row. The listener is cleared so a recycled panel cannot open a profile from
					// an earlier row.
					holder.rlRight.setVisibility(View.INVISIBLE);
					holder.rlRight.setOnClickListener(null);
				}
				
			} catch (Exception e) {
				// Any failure while filling the panel hides it instead of showing partial data.
				holder.rlRight.setVisibility(View.INVISIBLE);
				holder.rlRight.setOnClickListener(null);
			}
			
			// Set the data.
			try {
				// The left panel shows the item after the right one; with an odd count the last
				// row's left panel is hidden.
				position = position + 1;
				
				if(arrayProfiles != null && arrayProfiles.size() > position) {
					holder.rlLeft.setVisibility(View.VISIBLE);
					final AppArticle profile = arrayProfiles.get(position);
					String name = profile.getTitle();
					holder.tvProfileLeft.setText(name != null ? name : "");
					
					if(currentSection == Configuration.FEED_SECTION.CONTESTANTS) {
						final int resPhoto = profile.getResPhotoBig();
						PhotoProvider.getInstance().cancelDisplay(holder.ivProfileLeft);
						holder.ivProfileLeft.setImageResource(resPhoto);
					}
					else {
						final String photo = profile.getPhoto(Configuration.MEDIA_LENGTH.RES300);
						PhotoProvider.getInstance().displayPhotoFade(photo, holder.ivProfileLeft);
					}
					
					holder.rlLeft.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openProfileDetails(profile);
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
}

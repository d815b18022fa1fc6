/*
 * Shows one feed article's photos in a swipeable pager. onCreate reads the article index from the
 * "position" extra. setupPager then picks the team, profile or home feed from the "fromTeam" and
 * "fromProfile" extras, gathers the URLs of media whose length is RES1023 into arrayPhotos and
 * attaches AlbumPhotosAdapter, which reads that list. The action bar hides in landscape, and a
 * "push" intent finishes with result code 30.
 */
package net.drasato.xfactor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import net.drasato.xfactor.data.DataProvider;
import net.drasato.xfactor.data.PhotoProvider;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.data.objects.AppMediaObject;
import net.drasato.xfactor.listeners.OnActionBarListener;
import net.drasato.xfactor.push.PushHandler;
import net.drasato.xfactor.ui.AppActionBar;

public class PhotoViewerActivity extends Activity {
	AppActionBar actionBar;
	ViewPager vpPhotos;
	AppArticle currentFeed = null;
	LayoutInflater inflater = null;
	/**
	 * Groups of media objects from the article. Only the RES1023 entries are copied into
	 * arrayPhotos, in the order they appear.
	 */
	ArrayList<ArrayList<AppMediaObject>> media = null;
	ArrayList<String> arrayPhotos = null;
	int currentPosition = 0;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    super.setContentView(R.layout.activity_photo_viewer);
	    
	    try {
	    	currentPosition = getIntent().getIntExtra("position", 0);
	    } catch (Exception e) {
	    	// finish does not return early, so initialize and setupPager still run in this call.
	    	finish();
		}
	    
	    initialize();
	    
	    setupPager();
	    
	    runNPario();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Landscape hides the action bar; any other orientation shows it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			actionBar.setVisibility(View.GONE);
		} else {
			actionBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			boolean chat = intent.getBooleanExtra("push", false);
			
			if (chat) {
				// Only an intent with "push" set to true closes the viewer, with result code 30.
				setResult(30);
				finish();
			}
		} catch (Exception e) {}			
	}
	
	@Override
	protected void onResume() {
		PushHandler.getInstance().dismissPushNotification(getApplicationContext());
		// Registers PHOTO_VIEWER as the current UI state with PushHandler each time the screen
		// resumes.
		PushHandler.getInstance().registerUIForNotification(PushHandler.APP_STATE.PHOTO_VIEWER);
		
		super.onResume();
	}
	
	/** ================================================
	 * 		CORE
	 * ================================================= */
	
	void initialize(){
		try {
			actionBar = (AppActionBar) findViewById(R.id.actionBar);
			vpPhotos = (ViewPager) findViewById(R.id.vpPhotos);
			inflater = LayoutInflater.from(getApplicationContext());
			
			actionBar.setListener(new OnActionBarListener() {
				@Override
				public void onActionSelected(AppActionBar.RIGHT_ACTION action) {}
				
				@Override
				public void onBackSelected() {
					// The arrow behaves like the hardware back key.
					onBackPressed();
				}

				@Override
				public void onAddTweetSelected() {}
			});
			
			actionBar.changeBackVisibility(true);
			actionBar.setRightAction(AppActionBar.RIGHT_ACTION.NONE);
		} catch (Exception e) {}
	}
	
	/** ================================================
	 * 		Viewpager Pages Adapter
	 * ================================================= */	
	class AlbumPhotosAdapter extends PagerAdapter {
		
		@Override
		public Object instantiateItem(View view, int position) {
			
			// The page view is inserted at index 0 of the pager and returned as the page key,
			// which isViewFromObject compares by identity.
			View child = inflater.inflate(R.layout.layout_photo_viewer_page, null, false);
			
			ImageView ivPhoto = (ImageView) child.findViewById(R.id.ivPhoto);
			
			try {
				String url = arrayPhotos.get(position);
				
				// A null or empty URL leaves the image view blank, but the page is still added.
				if(url != null && url.length() > 0){
					PhotoProvider.getInstance().displayPhotoGallery(url, ivPhoto);
				}
			} catch (Exception e) {}
			
			((ViewPager) view).addView(child, 0);
			
			return child;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Zero until setupPager fills arrayPhotos, and it stays zero when the article has no
			// media.
			return arrayPhotos == null ? 0 : arrayPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view== object;
		}
		
		@Override
		public float getPageWidth(int position) { 
			// With two or more photos, each page takes 90% of the width so the next one peeks in;
			// a single photo fills the pager.
			return getCount() > 1 ? 0.9f : 1f;
		}
	}
	
	public void setupPager(){
		// fromTeam is checked before fromProfile, so an intent with both uses the team feed; with
		// neither, the home feed is used. currentPosition picks the article.
		try {
			// Get Current News Feed
			if (getIntent().getBooleanExtra("fromTeam", false))
				currentFeed = DataProvider.getInstance().getCurrentTeamFeed(currentPosition);
			else if (getIntent().getBooleanExtra("fromProfile", false))
				currentFeed = DataProvider.getInstance().getCurrentProfileFeed(currentPosition);
			else
				currentFeed = DataProvider.getInstance().getCurrentHomeFeed(currentPosition);
			
			// A null article leaves the pager without an adapter.
			if(currentFeed != null){
				//  get media
				media = currentFeed.getMediaLinks();
				
				if(media != null){
					arrayPhotos = new ArrayList<String>();
					
					for(ArrayList<AppMediaObject> array : media){
						
						for(AppMediaObject object : array){
							
							// The fully qualified name is needed because
							// android.content.res.Configuration is imported in this file.
							if(object.getLength() == net.drasato.xfactor.data.Configuration.MEDIA_LENGTH.RES1023){
								arrayPhotos.add(object.getUrl());
							}
						}
					}
				}
				
				vpPhotos.setAdapter(new AlbumPhotosAdapter());
			}
		} catch (Exception e) {}
	}
	/** ================================================
	 * 		Tracking
	 * ================================================= */	
	
	@Override
	public void onStart() {
		super.onStart();
		
		try {
			// Paired with activityStop in onStop, so the tracker sees when this screen is started
			// and stopped.
			EasyTracker.getInstance(this).activityStart(this);
		} catch (Exception e) {}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		try {
			EasyTracker.getInstance(this).activityStop(this);
		} catch (Exception e) {}
	}
	
	/** ================================================
	 * 		nPario
	 * ================================================= */	
	
	@SuppressLint("SetJavaScriptEnabled")
	void runNPario() {
		try {
			// createInstance must precede CookieSyncManager.getInstance, which depends on it.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);
			
			// A new web view is built on each call; it is not kept in a field or attached to a
			// layout. It only loads the gallery script string.
			WebView webView = new WebView(getApplicationContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setSavePassword(false);
			webView.loadUrl(getString(R.string.npario_gallery_viewer));
		} catch (Exception e) {	}
	}
}

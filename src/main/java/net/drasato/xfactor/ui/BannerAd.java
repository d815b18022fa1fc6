/*
 * Wraps a Play services PublisherAdView in a centred LinearLayout. init builds the ad view with a
 * fixed ad unit and banner size and adds it as the only child, and showBanner later sends a plain
 * ad request to it. Nothing is created in edit mode, so showBanner has an ad view to load only at
 * run time.
 */
package net.drasato.xfactor.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class BannerAd extends LinearLayout{

	PublisherAdView adView;
	private static final String AD_UNIT_MULTIPLE_SIZES = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID";
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BannerAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

 
    public BannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

 
    public BannerAd(Context context) {
        super(context);
        init();
    }
    
    void init(){
    	try{
    		if(!isInEditMode()){
    			setGravity(Gravity.CENTER);
    	        adView = new PublisherAdView(getContext());
    	        adView.setAdUnitId(AD_UNIT_MULTIPLE_SIZES);
    	        adView.setAdSizes(AdSize.BANNER);
    	        addView(adView);
    	        
    		}
    		
    	}catch(Exception e){}
    }
    
    public void showBanner(Activity activity){
		try{
	        // Initiate a generic request.
	        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

	        // Load the adView.
	        adView.loadAd(adRequest);
		}catch(Exception e){}
	}
}

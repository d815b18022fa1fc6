/*
 * Shares a post to Twitter only by calling GigyaProvider with Twitter enabled and Facebook
 * disabled. Gigya's reply comes to an inner callback, which reduces it to a ShareListener result
 * based on the Twitter entry of the error-code map.
 */
package net.drasato.xfactor.data.sharing.providers;

import java.util.HashMap;

import net.drasato.xfactor.data.gigya.GigyaProvider;
import net.drasato.xfactor.data.gigya.listeners.OnGigyaShareListener;
import net.drasato.xfactor.data.sharing.listeners.ShareListener;

/**
 * 
 * This class handles gigya share
 * 
 * 
 */
public class GigyaTwitterShareProvider
{
    /**
     * Receives every result; in ShareProvider this is its Twitter listener, which posts to the app
     * handler.
     */
    ShareListener twitterShareListener = null;
    
    
    /**
     * Constructor initializes the share delegate
     * 
     * @param twitterShareListener
     */
    public GigyaTwitterShareProvider(ShareListener twitterShareListener)
    {
        this.twitterShareListener = twitterShareListener;
    }
    
    /**
     * This method shares content via gigya
     * 
     * @param secondTitle
     * @param mainTitle
     * @param photoLink
     * @param shareLink
     */
    public void shareContent(String secondTitle, String mainTitle, String photoLink, String shareLink)
    {
        try
        {
            // These names choose which Gigya providers take part, limiting this share to Twitter
            // alone.
            String enabledProviders = "twitter";
            String disabledProviders = "facebook";
            
            // gigyaShareListener is the Gigya callback declared below, not twitterShareListener.
            // That callback converts the Gigya response into a ShareListener result.
            GigyaProvider.getInstance().shareContent(secondTitle, mainTitle, photoLink, shareLink, enabledProviders, disabledProviders, gigyaShareListener);
            
        }
        catch (Exception ex)
        {
            if (twitterShareListener != null)
            {
                twitterShareListener.onShareError(ex.getMessage());
            }
        }
    }
    
    
    /**
     * Handle gigya share callbacks
     */
    private OnGigyaShareListener gigyaShareListener = new OnGigyaShareListener()
    {
        @Override
        public void onShareResponse(boolean success, HashMap<String, Integer> mapErrorCodes)
        {
            try
            {
                if (success)
                {
                    // Success requires both the overall flag and a Twitter error code of 0; for
                    // example {"twitter": 0} gives true, while a non-zero code, a missing
                    // "twitter" key or a null map gives false.
                    if (mapErrorCodes != null && mapErrorCodes.containsKey("twitter"))
                    {
                        int errorCode = mapErrorCodes.get("twitter");
                        if (errorCode == 0)
                        {
                            twitterShareListener.onShareResult(true);
                        }
                        else
                        {
                            twitterShareListener.onShareResult(false);
                        }
                    }
                    else
                    {
                        twitterShareListener.onShareResult(false);
                    }
                }
                else
                {
                    twitterShareListener.onShareResult(false);
                }
            }
            catch (Exception ex)
            {
            }
        }
    };
}

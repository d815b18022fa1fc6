/*
 * Wraps Facebook's native share dialog and lifecycle helper and turns its outcomes into
 * ShareListener calls. updateActivity must run first to create the helper, which shareViaFacebook
 * uses to track the dialog and onActivityResult uses to read its result. Each lifecycle method
 * forwards to the helper and silently ignores any exception.
 */
package net.drasato.xfactor.data.sharing.providers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import net.drasato.xfactor.R;
import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.sharing.listeners.ShareListener;

public class FacebookShareProvider
{
    private UiLifecycleHelper uiHelper;
    /**
     * Receives every outcome; in ShareProvider this is its Facebook listener.
     */
    ShareListener shareListener = null;
    
    public FacebookShareProvider(ShareListener shareListerner)
    {
        this.shareListener = shareListerner;
    }
    
    /**
     * The helper matches the activity result to the tracked pending share dialog and calls the
     * callback below; if the helper has not been created, the thrown exception is swallowed and
     * nothing is reported.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
            {
                @Override
                public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
                {
                    
                    if (shareListener != null)
                    {
                        shareListener.onShareError(Configuration.getString(R.string.share_failed));
                    }
                }
                
                @Override
                public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
                {
                    if (shareListener != null)
                    {
                        // Only the gesture "post" counts as success; "cancel", any other gesture
                        // and a missing gesture are all reported as a cancel.
                        String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
                        if (gesture != null)
                        {
                            switch (gesture)
                            {
                                case "post":
                                    shareListener.onShareResult(true);
                                    break;
                                case "cancel":
                                default:
                                    shareListener.onShareCancelled();
                                    break;
                            }
                        }
                        else
                        {
                            shareListener.onShareCancelled();
                        }
                    }
                    
                }
            });
            
        }
        catch (Exception ex)
        {
            
        }
    }
    
    public void onResume()
    {
        try
        {
            uiHelper.onResume();
        }
        catch (Exception ex)
        {
            
        }
    }
    
    public void onPause()
    {
        try
        {
            uiHelper.onPause();
        }
        catch (Exception ex)
        {
            
        }
    }
    
    public void onDestroy()
    {
        try
        {
            uiHelper.onDestroy();
        }
        catch (Exception ex)
        {
            
        }
    }
    
    public void onSaveInstanceState(Bundle outState)
    {
        try
        {
            uiHelper.onSaveInstanceState(outState);
        }
        catch (Exception ex)
        {
            
        }
    }
    
    public void updateActivity(Activity activity, Bundle savedInstanceState)
    {
        try
        {
            // A new helper is made for each activity with no session status callback; saved state
            // is restored only when the activity is recreated.
            uiHelper = new UiLifecycleHelper(activity, null);
            if (savedInstanceState != null)
            {
                uiHelper.onCreate(savedInstanceState);
            }
        }
        catch (Exception ex)
        {
            
        }
    }
    
    public void shareViaFacebook(Activity activity, String title, String description, String shareUrl, String pictureURL)
    {
        try
        {
            // The share dialog needs the native Facebook app; without it an error with the
            // not-installed message is reported instead of opening anything.
            if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
            {
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity).setLink(shareUrl).setDescription(description).setName(title).setPicture(pictureURL).build();
                // The pending call is tracked so the later onActivityResult can match it to this
                // share.
                uiHelper.trackPendingDialogCall(shareDialog.present());
            }
            else
            {
                shareListener.onShareError(activity.getString(R.string.message_fb_not_installed));
            }
        }
        catch (Exception ex)
        {
            if (shareListener != null)
            {
                shareListener.onShareError(activity.getString(R.string.share_failed));
            }
        }
    }
    
}

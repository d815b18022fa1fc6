package net.drasato.xfactor.data.sharing.listeners;

/**
 * 
 * This interface handles share callbacks
 * 
 *
 */
public interface ShareListener
{
    /**
     * This callback notifies the result of the share request
     * 
     * @param isSuccessful
     */
    void onShareResult(boolean isSuccessful);
    
    /**
     * This callback notifies the share error
     * 
     * @param errorMessage
     */
    void onShareError(String errorMessage);
    
    /**
     * This callback notifies that the share is cancelled
     */
    void onShareCancelled();
}

/*
 * Routes Parse push broadcasts by the "com.parse.Channel" extra. The payload is the JSON in
 * "com.parse.Data". On the chat channel, its "header" field goes to
 * PushHandler.handleReceivedChatPush; for any other channel, its "alert" field goes to
 * handleReceivedPush. super.onReceive is not called.
 */
package net.drasato.xfactor;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.push.PushHandler;

import org.json.JSONObject;

public class MyGCMBroadcastReceiver extends ParsePushBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	Configuration.displayInfoLog("PUSH", "MyGCMBroadcastReceiver onReceive");
    	
    	try {
    		String channel = intent.getExtras().getString("com.parse.Channel");
			
			// A null channel takes the alert branch. A missing extra or field throws and is
			// caught, so that push is dropped.
			if (channel != null && channel.equals(Configuration.PUSH_CHANNEL.CHAT.getText())) {
				String message = new JSONObject(intent.getExtras().getString("com.parse.Data")).getString("header");
				
				Configuration.displayInfoLog("PUSH", "Chat message: " + message);
				
				PushHandler.getInstance().handleReceivedChatPush(context, message);
			} else {				
		    	String message = new JSONObject(intent.getExtras().getString("com.parse.Data")).getString("alert");
		    	
		    	Configuration.displayInfoLog("PUSH", "Alert message: " + message);
		    	
				PushHandler.getInstance().handleReceivedPush(context, message);
			}
    	} catch (Exception e) {}
    }

}

/*
 * Receives system broadcasts and passes each context and intent unchanged to
 * LocalNotificationManager.receiveEvent.
 */
package jp.co.obnonix.seven.fine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppNotificationReceiver extends BroadcastReceiver {
   
	@Override
    public void onReceive(Context context, Intent intent) {
    	LocalNotificationManager.receiveEvent(context, intent);
    }
}

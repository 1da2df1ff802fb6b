/*
 * Handles Firebase Cloud Messaging callbacks. A new token is forwarded to FineModule and to
 * AppsFlyer's uninstall tracking. A received message is shown as a notification that opens
 * MainActivity. A fixed notification id means each new push replaces the one still on screen, and
 * messages carrying the af-uinstall-tracking data key are dropped.
 */
package jp.co.obnonix.seven.fine;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.obnonix.ktgl.android.util.Log;
import jp.co.obnonix.seven.MainActivity;
import jp.co.obnonix.seven.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Every push is posted under this one id, so only the newest push stays visible.
     */
    private static final int NOTIFICATION_ID = 11111;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FineModule.onNewFcmTokenCallBack(token);

        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // アプリアンインストール計測用スキップ
            if (message.getData().containsKey("af-uinstall-tracking")) {
                return;
            }

            long when = System.currentTimeMillis();

            // For a data-only message, getNotification() returns null. The exception that follows
            // is caught below and logged, and nothing is shown.
            String title = message.getNotification().getTitle();
            String text = message.getNotification().getBody();

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            NotificationCompat.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The push_channel channel is not created by this class.
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "push_channel");
            } else {
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
            }
            notificationBuilder.setSmallIcon(R.drawable.push_icon);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext()
                    .getResources(), R.drawable.large_icon));
            notificationBuilder.setTicker(text);
            notificationBuilder.setWhen(when);

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("message", text);
            // These flags reuse an existing MainActivity at the top of the stack instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT means the single shared PendingIntent
            // carries only the latest message text.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(text);
            notificationBuilder.setAutoCancel(true);

            notificationManagerCompat.notify(NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception e) {
            Log.e("notification error :" + e.toString());
        }
    }

    private void sendNotification(String messageBody) {
        // Only writes the message body to the debug log.
        Log.d("---------------------------->" + messageBody);
    }
}

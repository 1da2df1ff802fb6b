package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import jp.co.obnonix.seven.fine.AppNotificationReceiver;
import jp.co.obnonix.seven.fine.FineModule;
import jp.co.obnonix.seven.fine.MyFirebaseMessagingService;

/** Jobs 8 and 9: local notifications, and push topics, tokens and received pushes. */
public class NotificationTest extends GameTest {
    private final MainActivity activity = launchGame().get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    private final NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

    private int topicState(int topic) {
        return prefs.getInt("PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_" + topic, -1);
    }

    @Test
    public void pushTopicsSwitchAndFailedOnesAreRetried() {
        FineModule.callSetOnOffPushNotification(1, true);
        idle();
        setNetwork(activity, null);
        FineModule.callSetOnOffPushNotification(2, true);
        FineModule.callSetOnOffPushNotification(3, false);
        prefs.edit().putInt("PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_4", 1).commit();
        FineModule.callSetOnOffPushNotification(4, true);
        FineModule.callSetOnOffPushNotification(9, true);
        idle();
        assertEquals(0, topicState(1));
        assertEquals(2, topicState(2));
        assertEquals(3, topicState(3));
        assertEquals(1, topicState(4));
        assertEquals(-1, topicState(9));

        setNetwork(activity, ConnectivityManager.TYPE_WIFI);
        FineModule.callCheckPushNotificationFailTopic();
        idle();
        assertEquals(0, topicState(2));
        assertEquals(0, topicState(3));
        assertEquals(1, topicState(4));
    }

    @Test
    public void fcmTokenIsKeptAndNewTokensReachTheEngineOnceReady() {
        FineModule.callGetFcmToken();
        FineModule.callGetFcmToken();
        String line = lines().get(lines().size() - 1);
        assertTrue(line.matches("engine: getFcmTokenCallBack [0-9a-f-]{36}"));
        assertEquals(2, count(line));

        FineModule.isReadyNative = false;
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t-1"));
        FineModule.isReadyNative = true;
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t-2"));
        assertFalse(saw("engine: newFcmTokenCallBack t-1"));
        assertTrue(saw("engine: newFcmTokenCallBack t-2"));
        assertTrue(saw("AppsFlyer: updateServerUninstallToken t-1"));
    }

    private void deliver(Intent intent) {
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private void push(String... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(extras));
    }

    @Test
    public void pushWithANotificationIsShown() {
        push("af-uinstall-tracking", "true");
        push("campaign", "7");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        push("gcm.notification.title", "Event", "gcm.notification.body", "Starts now", "campaign", "7");

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.push_icon, shown.getSmallIcon().getResId());
        assertTrue(shown.getLargeIcon() != null);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Starts now", tap.getStringExtra("message"));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void localNotificationAlarmIsSetAndCancelled() {
        long before = System.currentTimeMillis();
        FineModule.callRegistLocalNotification(7, "Stamina is full", 1, 2, 3);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        long delay = alarm.getTriggerAtMs() - before;
        assertTrue(delay >= 3723000L && delay < 3725000L);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppNotificationReceiver.class.getName(), fired.getComponent().getClassName());

        FineModule.callUnregistLocalNotification(7);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void firedAlarmPostsUnlessOffOrInTheForeground() {
        FineModule.callRegistLocalNotification(7, "Stamina is full", 0, 0, 1);
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();

        setForeground(true);
        new AppNotificationReceiver().onReceive(activity, fired);
        setForeground(false);
        FineModule.callSetOnOffLocalNotification(false);
        new AppNotificationReceiver().onReceive(activity, fired);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        FineModule.callSetOnOffLocalNotification(true);
        new AppNotificationReceiver().onReceive(activity, fired);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Game", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stamina is full", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}

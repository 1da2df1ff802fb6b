/*
 * Schedules local notifications as AlarmManager broadcasts to AppNotificationReceiver, and
 * receiveEvent turns such a broadcast into a system notification. Each PendingIntent uses the
 * caller's id as its request code, so calling setNotification again with the same id replaces the
 * pending alarm, and removeNotification with that id cancels it. The on/off preference written by
 * setOnOff is read only at delivery time and defaults to true. Turning it off therefore suppresses
 * alarms that are already scheduled without unscheduling them. receiveEvent also shows nothing
 * while the app's process is in the foreground.
 */
package jp.co.obnonix.seven.fine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.util.List;

import jp.co.obnonix.seven.MainActivity;
import jp.co.obnonix.seven.R;

public class LocalNotificationManager {
	/**
	 * Serves as the Context for preferences, AlarmManager and the PendingIntents.
	 */
	Activity activity;

	private static final String LOCAL_NOTIFICATION_KEY = "f_local_notification_key";
	private static final String LOCAL_NOTIFICATION_CHANNEL_ID = "f_local_notification";
	private static final String LOCAL_NOTIFICATION_CHANNEL_NAME = "ローカル通知";
	private static final String PREF_NOTIFICATION_FLAG = "f_local_notification_flag";

	public LocalNotificationManager(Activity activity_) {
		activity = activity_;
	}

	public void setOnOff(boolean onoff) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_NOTIFICATION_FLAG, onoff);
		// commit() writes synchronously, so receiveEvent sees the new value on its next call.
		editor.commit();
	}

	public void setNotification(int id, int sec, String message) {
		AlarmManager mgr = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		// インテントの準備
		Intent i = new Intent(activity, AppNotificationReceiver.class);
		i.putExtra("message", message);
		i.putExtra("id", id);
		// receiveEvent ignores any broadcast whose key extra does not match this value.
		i.putExtra("key", LOCAL_NOTIFICATION_KEY);

		// sec秒後にBroadcastを発行
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// A sec of 3600 schedules delivery one hour from now. A value of 0 or less gives a past
		// time, which AlarmManager delivers right away.
		cal.add(java.util.Calendar.SECOND, sec);

		// RTC does not wake the device, so the alarm may be delivered late while the device
		// sleeps. FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this id along with its
		// old extras.
		mgr.set(AlarmManager.RTC, cal.getTimeInMillis(), PendingIntent
				.getBroadcast(activity, id, i, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	public void removeNotification(int id) {
		AlarmManager mgr = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
		// インテントの準備
		Intent i = new Intent(activity, AppNotificationReceiver.class);
		// Broadcastをキャンセル
		try {
			// PendingIntent matching ignores extras, so this bare intent with the same id matches
			// the one built in setNotification.
			mgr.cancel(PendingIntent.getBroadcast(activity, id, i,
					PendingIntent.FLAG_UPDATE_CURRENT));
		} catch (Exception e) {

		}
	}

	static public void receiveEvent(Context context, Intent intent) {

		String key = intent.getStringExtra("key");
		if (!key.equals(LOCAL_NOTIFICATION_KEY)) {
			return;
		}

		// An intent without an id extra is posted under id 0.
		int local_id = intent.getIntExtra("id", 0);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default is true, so notifications show until setOnOff(false) has been called.
		boolean exec_notif = pref.getBoolean(PREF_NOTIFICATION_FLAG, true);
		if (exec_notif) {

			// アプリがフォアグラウンドの場合は通知しない
			boolean isExistProcess = false;
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
					.getRunningAppProcesses();
			// The flag is set only when the entry has this package's process name and foreground
			// importance.
			for (ActivityManager.RunningAppProcessInfo process : processInfos) {
				if (process.processName.equals(context.getPackageName())) {
					if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isExistProcess = true;
					}
				}
			}
			if (isExistProcess) {
				return;
			}

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("local_id", local_id);
			// local_id is used as the request code, so each id gets its own PendingIntent that
			// carries local_id back to MainActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					local_id, notificationIntent, 0);

			String app_name = "";
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(
						context.getPackageName(), 0);
				app_name = (String) ai.loadLabel(pm);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 通知登録
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Creating a channel whose id already exists does not reset its settings, so this runs
			// on every delivery without resetting them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(
						LOCAL_NOTIFICATION_CHANNEL_ID,
						LOCAL_NOTIFICATION_CHANNEL_NAME,
						NotificationManager.IMPORTANCE_DEFAULT);
				mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				// 通知時にライトを光らせるかどうか
				mChannel.enableLights(true);
				// 通知時にバイブするかどうか
				mChannel.enableVibration(true);
				// ランチャーに通知バッジが表示されるかどうか
				mChannel.setShowBadge(false);
				notificationManager.createNotificationChannel(mChannel);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context, LOCAL_NOTIFICATION_CHANNEL_ID);
			builder.setSmallIcon(R.drawable.push_icon);
			builder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.large_icon));
			builder.setTicker(intent.getStringExtra("message"));
			builder.setContentText(intent.getStringExtra("message"));
			builder.setContentTitle(app_name);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentIntent(pendingIntent);
			builder.setChannelId(LOCAL_NOTIFICATION_CHANNEL_ID);
			builder.setPriority(Notification.PRIORITY_DEFAULT);
			Notification notification = builder.build();

			// 通知時のサウンド・バイブ
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
			// タップ時に通知を消す
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 通知を実行
			notificationManager.notify(local_id, notification);
		}
	}
}

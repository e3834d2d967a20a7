/*
 * Schedules and cancels one-shot local notifications. addNotification builds the Notification up
 * front, packs it with its id into a broadcast Intent for NotificationPublisher, and sets a wakeup
 * alarm on the elapsed-realtime clock; when the alarm fires, the publisher posts it.
 * cancleNotification rebuilds the same broadcast PendingIntent from the id alone to remove the
 * alarm. Every method uses UnityPlayer.currentActivity as its Context, so a current activity must
 * exist.
 */
package com.solbelor.idl.localNotify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NotificationMgr
{
	private static final String SK_NOTIFY_TAG = "SKNotifyMgr";
	private static final String SK_NOTIFY_CHANNEL = "SKNotify";
	public static void init()
	{
		Log.i(SK_NOTIFY_TAG, "Notification Manager Init");
	}
	
	public static void addNotification(int id, String msg, int delaySeconds)
	{
		Notification n = generateNotification(msg);
		Intent notificationIntent = new Intent(UnityPlayer.currentActivity, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);  
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, n);  
		
	    // The id doubles as the request code, so each id owns one pending alarm: adding again with
	    // the same id replaces the earlier alarm instead of stacking a second one.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);  

		// One extra second is added. For example, a delay of 5 gives now + 6000 ms. delaySeconds *
		// 1000L is long arithmetic, so long delays (e.g. 30 days) do not overflow.
		long futureInMillis = SystemClock.elapsedRealtime() + delaySeconds * 1000L + 1000; 
		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);  
		// On newer Android versions set is inexact, so the alarm may be delivered somewhat later
		// than futureInMillis.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);  
		Log.i(SK_NOTIFY_TAG, "Add Notification ID[" + id + "] Delay [" + delaySeconds + "] Content[" + msg + "]");
	}
	
	public static void cancleNotification(int id)
	{
		Intent notificationIntent = new Intent(UnityPlayer.currentActivity, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);  
		
	    // Extras play no part in PendingIntent matching, so an Intent with the same component and
	    // request code finds the alarm from addNotification even without the Notification extra.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);  

		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);  
		alarmManager.cancel(pendingIntent);
		Log.i(SK_NOTIFY_TAG, "Cancel Notification ID[" + id + "]");
	}
    
	private static Notification generateNotification(String msg) 
    {
		// Tapping relaunches with the activity's current Intent; request code 0 with
		// FLAG_UPDATE_CURRENT means all notifications share one content PendingIntent.
		Intent i = UnityPlayer.currentActivity.getIntent();
		PendingIntent contentIntent = PendingIntent.getActivity(UnityPlayer.currentActivity.getApplicationContext(), 0,	i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
        CharSequence appName = "";
        try
        {
            Context mContext = UnityPlayer.currentActivity.getApplicationContext();  
            packageManager = mContext.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // The app label serves as both channel name and title; if the package lookup fails,
            // appName stays empty.
            appName = packageManager.getApplicationLabel(applicationInfo);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            applicationInfo = null;
            Log.d("Unity", "failed, reason: get applicationInfo failed.");
        }
		
		Notification.Builder builder = new Notification.Builder(UnityPlayer.currentActivity);
		// From Android 8 a notification without a channel is dropped; creating it again is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(SK_NOTIFY_CHANNEL, appName, NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(SK_NOTIFY_CHANNEL);
		}
		builder.setContentTitle(appName);
		builder.setSmallIcon(applicationInfo.icon);
		
		// BigTextStyle lets a long message expand past one line, while setContentText gives the
		// collapsed form.
		builder.setStyle(new Notification.BigTextStyle().bigText(msg));
		builder.setContentText(msg);
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setContentIntent(contentIntent);
		return builder.build();
	}
}

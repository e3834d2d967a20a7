/*
 * Receives the alarm broadcast set by NotificationMgr and posts the Notification carried in its
 * extras under the carried id.
 */
package com.solbelor.idl.localNotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationPublisher extends BroadcastReceiver  
{  
	private static String SK_PUBLISHER_TAG = "SKNotifyPublisher";
	/**
	 * These extra keys are shared with NotificationMgr, and both sides must use the same strings.
	 */
	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION = "notification";
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {  
    	Log.i(SK_PUBLISHER_TAG, "Publish Notify Context [" + ((context == null)? 0 : 1) + "]");
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	Notification notification = intent.getParcelableExtra(NOTIFICATION);
    	// A missing id extra gives 0, and posting under an id already shown replaces that
    	// notification.
    	int id = intent.getIntExtra(NOTIFICATION_ID, 0);
    	notificationManager.notify(id, notification);
    	Log.i(SK_PUBLISHER_TAG, "Publish Notify ID [" + id + "]");
    }  
}

/*
 * Checks local notifications. addNotification schedules an alarm, and firing it posts a
 * notification under that id with title IDL, the given text, the app icon and an IDL channel.
 * Adding the same id again replaces the alarm, and cancelling removes it.
 */
package com.solbelor.idl.localNotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.solbelor.idl.GameHost;
import com.solbelor.idl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationMgrTest {
    @Test
    public void alarmPostsTheNotificationAndIsReplacedOrCancelledById() throws Exception {
        var activity = GameHost.start();
        var alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        NotificationMgr.addNotification(7, "Your energy is full", 60);
        var alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set one second past the delay: 60 s gives elapsedRealtime + 61,000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 61_000, alarm.getTriggerAtMs());

        alarm.operation.send();
        // Idling runs whatever the fired PendingIntent posted to the main looper, so the
        // notification is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("IDL", shadowOf(posted).getContentTitle());
        assertEquals("Your energy is full", shadowOf(posted).getContentText());
        assertEquals(R.mipmap.app_icon, posted.getSmallIcon().getResId());
        assertEquals("IDL", activity.getSystemService(NotificationManager.class).getNotificationChannel(posted.getChannelId()).getName());

        NotificationMgr.addNotification(7, "Back in 30 days", 30 * 24 * 3600);
        // Only one alarm is left for id 7, so the second add replaced the first.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // 30 days is 2,592,000 s, which gives +2,592,001,000 ms. That overflows int, hence the
        // 30L.
        assertEquals(SystemClock.elapsedRealtime() + 30L * 24 * 3600 * 1000 + 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        NotificationMgr.cancleNotification(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

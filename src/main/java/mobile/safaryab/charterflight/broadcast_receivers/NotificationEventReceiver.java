/*
 * Both pending intents target this receiver with the same request code 0 and differ only in their
 * action, so the repeating alarm and the notification's delete intent remain two separate
 * PendingIntents. onReceive turns each action into the matching NotificationIntentService intent
 * and starts it with a wake lock held. That lock lasts until completeWakefulIntent is called for
 * that intent.
 */
package mobile.safaryab.charterflight.broadcast_receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import mobile.safaryab.charterflight.notifications.NotificationIntentService;

/**
 * Starts NotificationIntentService's price-alarm check each time the repeating alarm fires, and
 * its delete handling when the user dismisses the notification.
 */
public class NotificationEventReceiver extends WakefulBroadcastReceiver {
    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";
    /**
     * Thirty minutes (1,800,000 ms): setupAlarm at 12:00 gives a first check near 12:30 and then
     * one every half hour, though the system may batch repeating alarms and deliver them late.
     */
    private static final long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    /**
     * The first check runs one interval from now. Calling it again replaces the alarm, as the
     * pending intent is the same.
     */
    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, INTERVAL,
                getPendingIntent(context, ACTION_START_NOTIFICATION_SERVICE));
    }

    public static PendingIntent getDeleteIntent(Context context) {
        return getPendingIntent(context, ACTION_DELETE_NOTIFICATION);
    }

    private static PendingIntent getPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT reuses the existing pending intent for the same action, and
        // FLAG_IMMUTABLE keeps the receiving side from changing it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = null;
        if (ACTION_START_NOTIFICATION_SERVICE.equals(intent.getAction())) {
            serviceIntent = NotificationIntentService.createIntentStartNotificationService(context);
        } else if (ACTION_DELETE_NOTIFICATION.equals(intent.getAction())) {
            serviceIntent = NotificationIntentService.createIntentDeleteNotification(context);
        }
        if (serviceIntent != null) {
            startWakefulService(context, serviceIntent);
        }
    }
}

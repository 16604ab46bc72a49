/*
 * Tests the price alarm end to end under Robolectric. saveAlarm drives the results screen's alarm
 * dialog to store the alarm. runCheck fires the scheduled alarm and runs the service it starts.
 * settle waits until the background requests and the main looper are both done. The first test
 * checks that a fee below every seated price posts nothing, and that a higher fee posts a
 * notification whose tap opens the matching results. The second checks that an alarm whose date
 * has passed is dropped without notifying.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.atomic.AtomicInteger;

import mobile.safaryab.charterflight.broadcast_receivers.NotificationEventReceiver;
import mobile.safaryab.charterflight.notifications.NotificationIntentService;
import mobile.safaryab.charterflight.util.SharedValues;

/**
 * The price alarm: the results screen's dialog saves it and schedules the check; the alarm starts
 * NotificationIntentService, which searches the stand-in and posts a notification; tapping it opens
 * the results with those flights.
 */
@RunWith(AppTestRunner.class)
public class AlarmJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so these fields, and the count of posted
     * notifications, start fresh every time.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    /**
     * The app's requests still run on the AsyncTask pool; counting them tells when a check that
     * posts nothing has finished.
     */
    private final AtomicInteger running = new AtomicInteger();

    @Before
    public void countRequests() {
        // Replaces the executor that Robolectric's paused AsyncTask shadow uses, so the tasks run
        // on the real thread pool, in the background, while being counted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // The count is lowered in finally, so a task that throws still brings it back
                    // to zero; otherwise settle would never see zero.
                    running.decrementAndGet();
                }
            });
        });
    }

    @Test
    public void alarmChecksFlightsNotifiesAndOpensThem() throws Exception {
        // THR-MHD on Tuesday, Thursday and Saturday: 19,800,000 full, 25,400,000 with seats
        LocalDate day = LocalDate.now(ZoneId.of("Asia/Tehran")).plusDays(1);
        while (day.getDayOfWeek().getValue() % 2 != 0) day = day.plusDays(1);
        // The loop above picks the first day from tomorrow with an even ISO weekday number
        // (Tuesday 2, Thursday 4, Saturday 6); if tomorrow is Wednesday (3) it moves on to
        // Thursday. A fee of 2200 is 22,000,000 rials, below the only flight with seats at
        // 25,400,000, so no notification follows.
        saveAlarm(day, 2200);
        runCheck();
        assertEquals(0, notifications.size());

        // the next day 21,500,000 has seats
        saveAlarm(day.plusDays(1), 2300);
        // At 2300, or 23,000,000 rials, the next day's seated flight at 21,500,000 is cheaper, so
        // one notification is expected.
        runCheck();
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertTrue(shadowOf(notification).getContentText().toString().contains("تهران-مشهد"));

        // opened after the app's process has gone
        ReflectionHelpers.setStaticField(SharedValues.class, "instance", null);
        // Clearing the SharedValues singleton above makes the screen rebuild its search from the
        // notification's intent alone. The toast count taken here lets the test assert that
        // opening it shows no new toast.
        int toasts = ShadowToast.shownToastCount();
        notification.contentIntent.send(app, 0, null);
        FlightSearchResultActivity results = Robolectric.buildActivity(FlightSearchResultActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("تهران به مشهد", ((TextView) results.findViewById(R.id.topCityName)).getText().toString());
        assertEquals(day.plusDays(1).toString(), SharedValues.getInstance().getDepDate());
        ListView list = results.findViewById(R.id.listFlight);
        ListAdapter rows = list.getAdapter();
        int highlighted = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            String price = ((TextView) row.findViewById(R.id.price_final)).getText().toString();
            boolean marked = row.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) row.getBackground()).getColor() == app.getColor(R.color.flight_row_alarm);
            // Only the row showing 2,150,000, a tenth of the 21,500,000 the alarm caught, may
            // carry the alarm colour. The price string is the failure message, so a wrong row
            // names itself.
            assertEquals(price, price.equals("2,150,000"), marked);
            if (marked) highlighted++;
        }
        assertEquals(1, highlighted);
        // By the time the results are open, the saved alarm has been removed.
        assertTrue(alarm().getAll().isEmpty());
    }

    @Test
    public void expiredAlarmIsCleared() {
        // Writes the alarm straight into preferences with yesterday's date. The fee is stored as a
        // double string, in the same form saveAlarm checks.
        alarm().edit().putString("dep_name", "THR").putString("des_name", "MHD").putString("flight_fee", "3.0E7")
                .putString("alarm_due", LocalDate.now(ZoneId.of("Asia/Tehran")).minusDays(1).toString()).commit();
        // No dialog ran in this test, so the check is scheduled by calling the receiver's setup
        // directly.
        NotificationEventReceiver.setupAlarm(app);
        runCheck();
        assertTrue(alarm().getAll().isEmpty());
        assertEquals(0, notifications.size());
    }

    /**
     * Searches THR to MHD on the day and saves an alarm for the fee, in the slider's units of
     * 10,000 rials.
     */
    private void saveAlarm(LocalDate day, int fee) {
        SharedValues.getInstance().setDepCityParam("THR");
        SharedValues.getInstance().setDepCityName("تهران");
        SharedValues.getInstance().setDesCityParam("MHD");
        SharedValues.getInstance().setDesCityName("مشهد");
        SharedValues.getInstance().setDepDate(day.toString());
        FlightSearchResultActivity results = Robolectric.buildActivity(FlightSearchResultActivity.class).setup().get();
        View alarmButton = results.findViewById(R.id.imgbtnAlarm);
        // The alarm button becomes visible only after the screen has finished loading, so the test
        // waits before clicking.
        Wait.until(() -> alarmButton.getVisibility() == View.VISIBLE);
        alarmButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(fee - 10);
        // The label shows the progress plus 10, so a fee of 2200 needs progress 2190.
        assertEquals(String.valueOf(fee), ((TextView) dialog.findViewById(R.id.mtvAlarmFeeDown)).getText().toString());
        dialog.findViewById(R.id.btnOkDialogAlarm).performClick();
        assertEquals(day.toString(), alarm().getString("alarm_due", ""));
        // The stored fee is in rials: 2200 becomes 22,000,000.0.
        assertEquals(fee * 10000.0, Double.parseDouble(alarm().getString("flight_fee", "")), 0);
    }

    /**
     * Fires the alarm the app scheduled, runs the service it starts, and waits for its requests.
     */
    private void runCheck() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        // This fails if the app scheduled a repeating check with any interval other than half an
        // hour.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, scheduled.interval);
        alarms.fireAlarm(scheduled);
        // Idling the main looper delivers the alarm's broadcast, and the receiver then starts the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        // Robolectric does not run an IntentService by itself, so the service is built from the
        // started intent and handleIntent is called directly.
        Robolectric.buildIntentService(NotificationIntentService.class, check).create().handleIntent();
        settle();
    }

    private void settle() {
        // Both conditions are needed because request results are posted back to the main thread
        // after the pool task has finished.
        Wait.until(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private SharedPreferences alarm() {
        return app.getSharedPreferences(FlightSearchResultActivity.USER_ALARM, Context.MODE_PRIVATE);
    }
}

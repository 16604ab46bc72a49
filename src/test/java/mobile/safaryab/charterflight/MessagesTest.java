/*
 * Tests the agency messages feature from start to end. CometService fetches messages from
 * AgencyServer into DBHelper and posts notifications, and it retries after a failed reply.
 * MessagesListActivity lists the messages, both on its own and inside MainActivity's drawer.
 * ShowMessages displays a message and marks it seen, and a confirm dialog deletes rows. Every test
 * shares the app database through db, which is closed after each test. The "standin.data" system
 * property picks the server's data folder and is cleared after each test. row() builds a fresh row
 * view from the adapter, so assertRow always reflects the current data.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobile.safaryab.charterflight.broadcast_receivers.CometService;

/**
 * CometService fetching the agency's messages from the stand-in's message server, the
 * two lists, reading and deleting.
 */
@RunWith(AppTestRunner.class)
public class MessagesTest {
    /**
     * JUnit makes a new instance for every test, so each test opens its own DBHelper.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final DBHelper db = new DBHelper(app);

    @After
    public void tearDown() {
        System.clearProperty("standin.data");
        db.close();
    }

    @Test
    public void serviceStoresNewMessagesUnseenAndNotifies() {
        // The splash screen only queues the service intent. The test builds the service from that
        // intent itself, and create() starts the fetch.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CometService.class.getName(), started.getComponent().getClassName());
        ServiceController<CometService> comet = Robolectric.buildService(CometService.class, started).create();
        Wait.until(() -> idMessages().size() == 4);
        comet.destroy();

        // This agency's and everyone's, not another agency's; stored unseen, the text intact.
        assertEquals(List.of("4", "3", "2", "1"), idMessages());
        assertEquals(4, db.MessagesSelectUnseenCount());
        // The single "msg" row is checked for its title and its HTML text.
        Cursor c = db.MessagesSelectByType("msg");
        c.moveToFirst();
        assertEquals("ساعت کاری پشتیبانی", c.getString(c.getColumnIndex("title")));
        assertTrue(c.getString(c.getColumnIndex("context")).startsWith("<html dir=\"rtl\"><body><p>پشتیبانی"));
        c.close();
        // One notification per listed message (not the hidden one), opening the list.
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(MessagesListActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Notifications have no fixed order, so the texts are sorted before comparing.
        texts.sort(null);
        assertEquals(List.of("به برنامه خوش آمدید", "تخفیف پروازهای کیش", "ساعت کاری پشتیبانی"), texts);
    }

    @Test
    public void serviceAsksAgainAfterAFailedReplyAndNotForDeletedMessages() throws Exception {
        // Held: 2; received before and deleted since: up to 3, so only 4 is asked for.
        db.MessagesInsert("2", "s", "two", "<p>2</p>", "2", "d", "msg", "html", "seen");
        // last_id_message 3 tells the service that ids up to 3 were already received, so deleted
        // ids 1 and 3 are not fetched again.
        app.getSharedPreferences("CometMessages", Context.MODE_PRIVATE).edit().putInt("last_id_message", 3).commit();
        // No messages file: the server closes without a reply.
        System.setProperty("standin.data", Files.createTempDirectory("nodata").toString());
        ServiceController<CometService> comet = Robolectric.buildService(CometService.class).create();
        // A main-looper task with a positive delay is the scheduled retry. Its presence shows the
        // failed reply has been handled.
        Wait.until(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);
        assertEquals(List.of("2"), idMessages());

        System.clearProperty("standin.data");
        // The data folder is restored first, so the retry a minute later gets a reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Wait.until(() -> idMessages().size() == 2);
        comet.destroy();
        assertEquals(List.of("4", "2"), idMessages());
    }

    @Test
    public void listShowsNonHiddenNewestFirstWithUnseenAndSystemMarked() {
        // Ids are inserted out of order. The list must sort them, leave out the hidden one, mark
        // row 1 as unseen, and show the system label for type "sys".
        db.MessagesInsert("1", "s", "welcome", "<p>1</p>", "1", "d", "sys", "html", "unseen");
        db.MessagesInsert("3", "s", "settings", "<p>3</p>", "3", "d", "hidden", "html", "unseen");
        db.MessagesInsert("2", "s", "discount", "<p>2</p>", "2", "d", "msg", "html", "seen");
        ListView list = Robolectric.buildActivity(MessagesListActivity.class).setup().get().findViewById(R.id.listMessages);

        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "discount", false, false);
        assertRow(list, 1, "welcome", true, true);
    }

    @Test
    public void readingShowsTitleAndHtmlAndMarksSeen() {
        // "#" and "%" would end or garble a data: address
        String html = "<p style=\"color:#c00\">ten <b>100%</b> #1</p>";
        db.MessagesInsert("7", "s", "discount", html, "c", "d", "msg", "html", "unseen");
        Activity listActivity = Robolectric.buildActivity(MessagesListActivity.class).setup().get();
        ListView list = listActivity.findViewById(R.id.listMessages);
        row(list, 0).findViewById(R.id.llMessagesList).performClick();

        Intent open = shadowOf(listActivity).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(ShowMessages.class, open).setup().get();
        assertEquals("discount", shown.getTitle().toString());
        // The WebView must receive the HTML unchanged, including "#" and "%".
        assertEquals(html, shadowOf((WebView) shown.findViewById(R.id.wvMessage)).getLastLoadDataWithBaseURL().data);
        assertEquals(0, db.MessagesSelectUnseenCount());

        // Delivering a result, even RESULT_CANCELED, makes the list reload, so the row now shows
        // as seen.
        shadowOf(listActivity).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertRow(list, 0, "discount", false, false);
    }

    @Test
    public void deleteAsksThenDeletesAndRefreshesDownToTheEmptyList() {
        db.MessagesInsert("1", "s", "one", "<p>1</p>", "1", "d", "msg", "html", "unseen");
        db.MessagesInsert("2", "s", "two", "<p>2</p>", "2", "d", "msg", "html", "unseen");
        ListView list = Robolectric.buildActivity(MessagesListActivity.class).setup().get().findViewById(R.id.listMessages);

        // Position 0 holds the newest id, 2, so confirming deletes 2 and leaves 1.
        row(list, 0).findViewById(R.id.imgbtnDeleteMessages).performClick();
        clickInDialog(R.id.btnDialogDeleteCancel);
        assertEquals(2, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.imgbtnDeleteMessages).performClick();
        clickInDialog(R.id.btnDialogDeleteOK);
        assertEquals(List.of("1"), idMessages());
        assertRow(list, 0, "one", true, false);

        row(list, 0).findViewById(R.id.imgbtnDeleteMessages).performClick();
        clickInDialog(R.id.btnDialogDeleteOK);
        assertEquals(List.of(), idMessages());
        // Deleting the last row removes the adapter altogether and shows a toast.
        assertNull(list.getAdapter());
        assertEquals(app.getString(R.string.no_message_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerListOpensAndDeletesThroughMainActivity() {
        db.MessagesInsert("1", "s", "one", "<p>1</p>", "1", "d", "msg", "html", "unseen");
        db.MessagesInsert("2", "s", "two", "<p>2</p>", "2", "d", "sys", "html", "unseen");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Position 2 opens the messages list in MainActivity. idle runs the work posted to the
        // main thread before the list is looked up.
        main.onItemSelected(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.listMessages);
        assertRow(list, 0, "two", true, true);
        assertRow(list, 1, "one", true, false);

        row(list, 1).findViewById(R.id.llMessagesList).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowMessages.class.getName(), open.getComponent().getClassName());
        // The message_id extra carries the row id, not id_message, so titleOf looks the row up by
        // that id.
        assertEquals("one", titleOf(open.getStringExtra("message_id")));
        // Read, then back: the list shows it seen.
        Robolectric.buildActivity(ShowMessages.class, open).setup();
        // The list reloads on pause and resume, and only then shows the row as seen.
        controller.pause().resume();
        assertRow(list, 1, "one", false, false);

        row(list, 0).findViewById(R.id.imgbtnDeleteMessages).performClick();
        clickInDialog(R.id.btnDialogDeleteOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1"), idMessages());
        // The list view is looked up again after the delete, since the old reference may no longer
        // be the one on screen.
        list = main.findViewById(R.id.listMessages);
        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, "one", false, false);
    }

    private List<String> idMessages() {
        List<String> ids = new ArrayList<>();
        Cursor c = db.MessagesSelect(-1);
        while (c.moveToNext()) ids.add(c.getString(c.getColumnIndex("id_message")));
        c.close();
        return ids;
    }

    private String titleOf(String rowId) {
        // Looks the row up by its row id.
        Cursor c = db.MessagesSelect(Integer.valueOf(rowId));
        c.moveToFirst();
        String title = c.getString(c.getColumnIndex("title"));
        c.close();
        return title;
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row each time, with no reuse of stale
        // views.
        return list.getAdapter().getView(i, null, list);
    }

    private static void assertRow(ListView list, int i, String title, boolean unseen, boolean system) {
        View row = row(list, i);
        assertEquals(title, ((android.widget.TextView) row.findViewById(R.id.mtvMessagesListTitle)).getText().toString());
        // An unseen row has a background on its outer layout. A system message shows the sys
        // label.
        assertEquals(unseen, row.findViewById(R.id.llMasterMessage).getBackground() != null);
        assertEquals(system, row.findViewById(R.id.mtvMessagesListSys).getVisibility() == View.VISIBLE);
    }

    private static void clickInDialog(int button) {
        // Works on the most recent dialog and checks that the click also dismisses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertTrue(!dialog.isShowing());
    }
}

/*
 * Seeds two reservations through DBHelper before each test, then checks the same reservations list
 * in two hosts: the main drawer's fourth entry and ReserveListActivity. Both tests pass the host
 * activity and its ListView to one shared checker, so the row order, the ticket link and the
 * delete flow must behave the same in both places.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My reservations, in the drawer and in ReserveListActivity, holding two reservations stored as
 * ReserveActivity stores them.
 */
@RunWith(AppTestRunner.class)
public class MyReservationsTest {

    @Before
    public void twoReservations() {
        // Rows are written before any activity is built, so each list finds them on its first
        // load. The second insert is the newer one and is expected at the top.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.MyReserveListInsert("5001", "7001", "124000000.0", "1404/08/01", "تهران - کیش", "");
        db.MyReserveListInsert("5002", "7002", "25400000.0", "1404/08/02", "تهران - مشهد", "");
        db.close();
    }

    /**
     * Builds the row straight from the adapter rather than reading laid-out children, so no layout
     * pass is needed.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Rows numbered newest first; a tap opens the ticket page; delete asks, deletes and refreshes,
     * and the empty list says so.
     */
    static void listOpensTicketsAndDeletes(Activity screen, ListView list) {
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: row 0 is the second insert, numbered 1, and row 1 is the first insert,
        // numbered 2.
        View newest = row(list, 0);
        assertEquals("1", text(newest, R.id.mtvResereveListRadif));
        assertEquals("تهران - مشهد", text(newest, R.id.mtvResereveListDepDes));
        assertEquals("1404/08/02", text(newest, R.id.mtvResereveListDate));
        assertEquals("2", text(row(list, 1), R.id.mtvResereveListRadif));

        // The tap goes to the row's inner llReserveList layout, which is where the test expects
        // the click handler to be.
        newest.findViewById(R.id.llReserveList).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The link carries the second insert's first three values as ReqId, ReqFact and price.
        assertEquals("https://tickets.example/PassengerTicketReview.aspx?ReqId=5002&ReqFact=7002&price=25400000.0&VerId=1.2", page.getDataString());

        // Deletes the top row twice. After each confirm, the adapter count and the database count
        // must both equal left, which is 1 and then 0. A null adapter once the list is empty
        // counts as zero.
        for (int left = 1; left >= 0; left--) {
            row(list, 0).findViewById(R.id.imgbtnDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDeleteOK).performClick();
            assertEquals(left, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
            assertEquals(left, new DBHelper(screen).MyReserveListSelectCount());
        }
        // The not-found toast is expected only after the last row is gone.
        assertEquals(screen.getString(R.string.recent_reserves_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerShowsMyReservations() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = main.findViewById(R.id.list);
        // Drawer position 3 opens the reservations list. Idling the main looper lets that screen
        // come up before listReserve is looked up.
        drawer.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        listOpensTicketsAndDeletes(main, main.findViewById(R.id.listReserve));
    }

    @Test
    public void reserveListActivityShowsTheSameList() {
        ReserveListActivity screen = Robolectric.buildActivity(ReserveListActivity.class).setup().get();
        listOpensTicketsAndDeletes(screen, screen.findViewById(R.id.listReserve));
    }
}

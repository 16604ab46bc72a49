/*
 * Checks DBHelper's rules for recent searches, messages and saved passengers against the app
 * database. Each test gets its own DBHelper built on the Robolectric application. column() drains
 * a cursor into a list and then closes it.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class DBHelperRulesTest {

    private DBHelper db;

    @Before
    public void open() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads from the cursor's current position, so it needs a cursor that has not been moved yet.
     * It closes the cursor when done.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        c.close();
        return values;
    }

    @Test
    public void lastSearchesRefuseRepeatsAndEmptyFieldsNewestFirst() {
        // An identical five-field search is refused, while a different date or the reverse
        // direction counts as new. A search with an empty destination is refused.
        assertTrue(db.InsertLastSearch("تهران", "مشهد", "THR", "MHD", "2026-12-20"));
        assertFalse(db.InsertLastSearch("تهران", "مشهد", "THR", "MHD", "2026-12-20"));
        assertTrue(db.InsertLastSearch("تهران", "مشهد", "THR", "MHD", "2026-12-21"));
        assertTrue(db.InsertLastSearch("مشهد", "تهران", "MHD", "THR", "2026-12-20"));
        assertFalse(db.InsertLastSearch("تهران", "", "THR", "", "2026-12-22"));
        // Newest first: MHD to THR, then THR on the 21st, then THR on the 20th.
        assertEquals(Arrays.asList("MHD", "THR", "THR"), column(db.MyLastSearch(), "dep_name"));
    }

    @Test
    public void messagesRefuseKnownIdsCountUnseenAndFilterByType() {
        assertTrue(db.MessagesInsert("7", "آژانس", "t7", "", "c7", "1405/09/20", "news", "text", "unseen"));
        assertTrue(db.MessagesInsert("9", "آژانس", "t9", "", "c9", "1405/09/21", "hidden", "text", "unseen"));
        assertTrue(db.MessagesInsert("8", "آژانس", "t8", "", "c8", "1405/09/22", "offer", "text", "seen"));
        assertFalse(db.MessagesInsert("7", "آژانس", "again", "", "", "1405/09/23", "news", "text", "unseen"));
        // The refused duplicate of id 7 adds no row, so the count stays 3. Ids 7 and 9 are unseen.
        assertEquals(3, db.MessagesSelectCount());
        assertEquals(2, db.MessagesSelectUnseenCount());

        // Listed newest id first, the hidden ones left out.
        assertEquals(Arrays.asList("8", "7"), column(db.MessagesSelectByType("-hidden"), "id_message"));
        assertEquals(Arrays.asList("9"), column(db.MessagesSelectByType("hidden"), "id_message"));

        // Seen is marked by the row id.
        Cursor c = db.MessagesSelectByType("news");
        c.moveToFirst();
        // MessagesUpdateSeen takes the row's "id" column, not id_message.
        db.MessagesUpdateSeen(c.getString(c.getColumnIndexOrThrow("id")));
        c.close();
        assertEquals(1, db.MessagesSelectUnseenCount());
    }

    /**
     * At ten saved passengers the lowest ranked one makes room for the new one.
     */
    @Test
    public void savedPassengersStopAtTenDroppingTheLowestRank() {
        // Ranks are inserted out of order, so the drop below must pick the lowest rank rather than
        // the oldest row.
        for (int rank : new int[]{5, 2, 9, 1, 7, 3, 10, 4, 8, 6})
            db.PassengersInsert("نام" + rank, "", "", "", "nid" + rank, "1370/1/1", "1", "", "", rank);
        assertEquals(10, db.PassengersSelectCount());

        // Rank 1 (nid1) is the lowest, so it is removed to make room for rank 11.
        db.PassengersInsert("نام11", "", "", "", "nid11", "1370/1/1", "1", "", "", 11);
        assertEquals(10, db.PassengersSelectCount());
        assertFalse(db.PassengersSelectByNID("nid1"));
        assertTrue(db.PassengersSelectByNID("nid11"));
    }
}

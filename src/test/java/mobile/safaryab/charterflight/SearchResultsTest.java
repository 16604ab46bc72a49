/*
 * Opens FlightSearchResultActivity the way the search form does: it sets a route and date in
 * SharedValues and then builds the screen. Results are read back from its ListView and its day
 * bar. shown lists flight numbers by building each row from the adapter, and returns an empty list
 * while the adapter is null. item and price scroll the day bar so a holder exists before it is
 * read. The tests cover the default and chosen sort orders, full flights, moving between days,
 * refusal codes, an empty day, and the alarm price bounds computed by setAlarmMaxMin.
 */
package mobile.safaryab.charterflight;

import static mobile.safaryab.charterflight.SearchFormTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import mobile.safaryab.charterflight.util.SharedValues;
import mobile.safaryab.charterflight.ws_job.WSAvailable;

/**
 * FlightSearchResultActivity on the stand-in's schedule (stubs/server/data/schedule.csv).
 */
@RunWith(AppTestRunner.class)
public class SearchResultsTest {

    @Before
    public void fresh() throws Exception {
        SearchFormTest.freshSearch();
    }

    @Test
    public void dayFlightsCheapestFirstAndEachSortReorders() {
        // THR-MHD on Fridays: 401 06:30 Iran Air 24 seats 25.4M, 1053 10:15 Mahan 9 seats 21.5M,
        // 1059 21:00 Mahan 6 seats 52M
        FlightSearchResultActivity a = results("THR", "MHD", next(DayOfWeek.FRIDAY));
        Wait.until(() -> shown(a).size() == 3);
        // Cheapest first: 21.5M, then 25.4M, then 52M.
        assertEquals(List.of("1053", "401", "1059"), shown(a));
        assertEquals("تهران به مشهد", ((TextView) a.findViewById(R.id.topCityName)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgbtnAlarm).getVisibility());

        PowerSpinnerView sort = a.findViewById(R.id.spSort);
        // Sorts are applied in sequence. Index 1 is chosen twice to show that choosing it again
        // gives the same order, and index 0 returns to the cheapest-first order. Index 1 is
        // dearest first (52M, 25.4M, 21.5M) and index 2 is by departure time (06:30, 10:15,
        // 21:00).
        int[] sorts = {1, 2, 1, 3, 4, 0};
        String[][] orders = {{"1059", "401", "1053"}, {"401", "1053", "1059"}, {"1059", "401", "1053"},
                {"401", "1059", "1053"}, {"401", "1053", "1059"}, {"1053", "401", "1059"}};
        for (int i = 0; i < sorts.length; i++) {
            sort.selectItemByIndex(sorts[i]);
            assertEquals("sort " + sorts[i], List.of(orders[i]), shown(a));
        }
    }

    @Test
    public void aFullFlightComesLastMarkedAndCanNotBePicked() {
        // THR-MHD on Saturdays: 401 with seats, 3811 cheaper but full
        SharedValues.getInstance().setHaveBank(true);
        FlightSearchResultActivity a = results("THR", "MHD", next(DayOfWeek.SATURDAY));
        Wait.until(() -> shown(a).size() == 2);
        // The full 3811 is cheaper but still comes after 401, and its price cell shows the
        // full-flight label instead of a number.
        assertEquals(List.of("401", "3811"), shown(a));
        View open = row(a, 0), full = row(a, 1);
        // The 25,400,000-rial fare shows as 2,540,000.
        assertEquals("2,540,000", ((TextView) open.findViewById(R.id.price_final)).getText().toString());
        assertEquals(a.getString(R.string.flight_row_full), ((TextView) full.findViewById(R.id.price_final)).getText().toString());
        full.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the full row opens no TAG fragment, even after the looper has run. Tapping the
        // open row does open it, once its work completes.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("TAG"));
        open.performClick();
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("TAG") != null);
    }

    @Test
    public void dayBarAndNextAndPreviousDaySearchAnotherDay() {
        // THR-KIH: 7011 every day, 31,000,000 rials
        FlightSearchResultActivity a = results("THR", "KIH", today());
        View previous = a.findViewById(R.id.btnPreDay);
        Wait.until(() -> shown(a).contains("7011"));
        // On today's search, previous-day is disabled.
        assertFalse(previous.isEnabled());
        RecyclerView bar = a.findViewById(R.id.persian_day_bar);
        // The bar holds 15 days.
        assertEquals(15, bar.getAdapter().getItemCount());
        // the bar starts two days before the searched day, which is marked
        Wait.until(() -> price(bar, 2).equals("3,100,000"));
        assertEquals(String.valueOf(new CalendarTool().getIranianDay()), ((TextView) item(bar, 2).findViewById(R.id.day_tv)).getText().toString());
        assertTrue(item(bar, 2).isSelected());
        assertEquals(" ", price(bar, 1));

        // Item 5 is three days after item 2, so the search moves to today + 3. Each later step
        // checks the new date and that the flights reload.
        item(bar, 5).performClick();
        searched(a, today().plusDays(3));
        previous.performClick();
        searched(a, today().plusDays(2));
        assertTrue(previous.isEnabled());
        a.findViewById(R.id.btnNexDay).performClick();
        searched(a, today().plusDays(3));
        // Item 2 still means today here, so the bar's positions did not shift across these
        // searches.
        item(bar, 2).performClick();
        searched(a, today());
        assertFalse(previous.isEnabled());
    }

    @Test
    public void serviceRefusalsShowTheMessageOfTheirCode() {
        // Each case gives origin, destination, days from today and the expected error code: an
        // unknown city, the same city twice, yesterday, and a token the service does not know.
        String[][] cases = {{"XXX", "MHD", "0", "202"}, {"THR", "THR", "0", "203"}, {"THR", "MHD", "-1", "204"}, {"THR", "MHD", "0", "201"}};
        for (String[] c : cases) {
            if (c[3].equals("201")) {
                // a stored token, not yet expired for the app, that the service does not know
                RuntimeEnvironment.getApplication().getSharedPreferences("UserToken", 0).edit().putString("token_value", "0123456789abcdef")
                        .putLong("token_expiration", System.currentTimeMillis() + 3600000).commit();
            }
            // Toasts from the previous case are cleared so that showedToast sees only this
            // screen's.
            ShadowToast.reset();
            FlightSearchResultActivity a = results(c[0], c[1], today().plusDays(Long.parseLong(c[2])));
            // The message is looked up by name, errorcode_ followed by the code, so each code
            // needs a matching string resource.
            int message = a.getResources().getIdentifier("errorcode_" + c[3], "string", a.getPackageName());
            Wait.until(() -> ShadowToast.showedToast(a.getString(message)));
            assertEquals(0, shown(a).size());
        }
    }

    @Test
    public void anEmptyDayShowsNotFoundAndNoAlarm() {
        // THR-GSM flies on Saturdays only
        LocalDate day = today().getDayOfWeek() == DayOfWeek.SATURDAY ? today().plusDays(1) : today();
        FlightSearchResultActivity a = results("THR", "GSM", day);
        Wait.until(() -> ShadowToast.showedToast(a.getString(R.string.flight_not_found)));
        assertEquals(0, shown(a).size());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imgbtnAlarm).getVisibility());
    }

    @Test
    public void alarmBoundsComeFromOpenFlightsComparedAsNumbers() {
        FlightSearchResultActivity a = results("THR", "MHD", next(DayOfWeek.FRIDAY));
        Wait.until(() -> shown(a).size() == 3);
        // Prices are strings that must be compared as numbers; as text, "9500000.0" would rank
        // above "25400000.0". The flight with capacity 0 is left out, so 999999999.0 is not the
        // maximum. 9,500,000 and 25,400,000 become 950 and 2540.
        a.setAlarmMaxMin(new WSAvailable.FlightDetails[]{flight("25400000.0", "5"), flight("9500000.0", "3"), flight("999999999.0", "0")});
        assertEquals(950, a.alarmMin);
        assertEquals(2540, a.alarmMax);
        // Every flight closed: no bounds, and the results stay.
        a.setAlarmMaxMin(new WSAvailable.FlightDetails[]{flight("999999999.0", "0"), flight("999999999.0", "0")});
        assertEquals(2540, a.alarmMax);
    }

    private static WSAvailable.FlightDetails flight(String price, String capacity) {
        // FlightDetails is an inner class, so creating one needs a WSAvailable instance.
        WSAvailable.FlightDetails f = new WSAvailable().new FlightDetails();
        f.price_final = price;
        f.capacity = capacity;
        return f;
    }

    /**
     * The results screen as the search form opens it.
     */
    private static FlightSearchResultActivity results(String from, String to, LocalDate day) {
        // Only THR and MHD get real names; any other code serves as its own name.
        SearchFormTest.route(from, from.equals("THR") ? "تهران" : from, to, to.equals("MHD") ? "مشهد" : to);
        SharedValues.getInstance().setDepDate(day.toString());
        return Robolectric.buildActivity(FlightSearchResultActivity.class).setup().get();
    }

    private static LocalDate next(DayOfWeek weekday) {
        LocalDate day = today();
        while (day.getDayOfWeek() != weekday) day = day.plusDays(1);
        return day;
    }

    /**
     * The day searched and named in the title, and its flights shown once they come.
     */
    private static void searched(FlightSearchResultActivity a, LocalDate day) {
        CalendarTool cal = new CalendarTool();
        cal.setGregorianDate(day.toString());
        assertEquals(day.toString(), SharedValues.getInstance().getDepDate());
        assertEquals(cal.getWeekDayStrPersian() + " " + cal.getIranianDay() + " " + cal.getMonthTitleStrPersian() + " " + cal.getIranianYear(),
                ((TextView) a.findViewById(R.id.topDate)).getText().toString());
        // A new search clears the adapter at once, before the new flights arrive.
        assertNull(((ListView) a.findViewById(R.id.listFlight)).getAdapter());
        Wait.until(() -> shown(a).contains("7011"));
    }

    private static View row(FlightSearchResultActivity a, int position) {
        ListView list = a.findViewById(R.id.listFlight);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The flight numbers the list shows, top down.
     */
    private static List<String> shown(FlightSearchResultActivity a) {
        List<String> numbers = new ArrayList<>();
        ListAdapter adapter = ((ListView) a.findViewById(R.id.listFlight)).getAdapter();
        // A null adapter counts as no flights, so the loop stops before calling getCount.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            numbers.add(((TextView) row(a, i).findViewById(R.id.number_flight)).getText().toString());
        }
        return numbers;
    }

    private static View item(RecyclerView bar, int position) {
        // Scrolling first makes the bar create a holder for that position before it is read.
        bar.scrollToPosition(position);
        Wait.until(() -> bar.findViewHolderForAdapterPosition(position) != null);
        return bar.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String price(RecyclerView bar, int position) {
        return ((TextView) item(bar, position).findViewById(R.id.price_tv)).getText().toString();
    }
}

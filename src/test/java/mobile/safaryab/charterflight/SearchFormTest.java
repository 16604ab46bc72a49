/*
 * Tests MainFragment's search form on MainActivity against AgencyServer, and holds the helpers the
 * other search tests share. freshSearch resets the SharedValues singleton by reflection, route
 * sets the cities as the picker would, and mainScreen waits for the fragment's token before any
 * search. The picker helpers turn a LocalDate into a page of the month RecyclerView and a cell on
 * it, using CalendarTool's Iranian year, month and day. The tests cover the picker's pages, prices
 * and taps, the order of the checks before a search, and how searches are saved, listed and
 * restored.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import mobile.safaryab.charterflight.util.SharedValues;

/**
 * MainFragment's search form: the date picker and its prices, the checks before a search, the
 * last searches.
 */
@RunWith(AppTestRunner.class)
public class SearchFormTest {

    @Before
    public void fresh() throws Exception {
        freshSearch();
    }

    @Test
    public void pickerLabelsTodayShowsPricesAndATapSearchesThatDay() {
        // THR-GSM: flight 1221 on Saturdays only, 30,100,000 rials; no seat on the other days
        route("THR", "تهران", "GSM", "قشم");
        MainFragment form = mainScreen();
        View root = form.getView();
        // back closes the picker first
        root.findViewById(R.id.llPickDate).performClick();
        form.getActivity().getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_holder).getVisibility());
        assertFalse(form.getActivity().isFinishing());
        root.findViewById(R.id.llPickDate).performClick();
        assertEquals(View.INVISIBLE, root.findViewById(R.id.view_holder).getVisibility());

        // twelve pages from this month; the first day of it that can be tapped is today
        CalendarTool now = new CalendarTool(), last = new CalendarTool();
        // The twelfth page is 11 months ahead. For month 3, (3 + 10) / 12 = 1 moves to the next
        // year and (3 + 10) % 12 + 1 = 2 gives its second month. For month 1, 11 / 12 = 0 keeps
        // the year and 11 % 12 + 1 = 12.
        last.setIranianDate(now.getIranianYear() + (now.getIranianMonth() + 10) / 12, (now.getIranianMonth() + 10) % 12 + 1, 1);
        assertEquals(last.getMonthTitleStrPersian(), label(month(root, 11)));
        assertEquals(now.getMonthTitleStrPersian(), label(month(root, 0)));
        List<ViewGroup> days = days(month(root, 0));
        int first = 0;
        while (!days.get(first).isClickable()) first++;
        assertEquals(now.getIranianDay() - 1, first);
        assertEquals(String.valueOf(now.getIranianDay()), label(days.get(first)));

        // The search starts from tomorrow, so the Saturday found is always at least one day ahead,
        // even on a Saturday.
        LocalDate saturday = today().plusDays(1);
        while (saturday.getDayOfWeek() != DayOfWeek.SATURDAY) saturday = saturday.plusDays(1);
        LocalDate sunday = saturday.plusDays(1);
        // Prices arrive asynchronously, so the first check waits. Sunday has no seats and shows
        // the full label, while the 30,100,000-rial Saturday fare shows as 3,010.
        Wait.until(() -> price(day(root, sunday)).equals("تکمیل شده"));
        assertEquals("3,010", price(day(root, saturday)));
        assertEquals("", price(day(root, today().plusDays(20))));

        // Both today and the Saturday are tapped. Each tap must at once start
        // FlightSearchResultActivity, store the ISO date and the Iranian label, and close the
        // picker.
        for (LocalDate d : List.of(today(), saturday)) {
            root.findViewById(R.id.llPickDate).performClick();
            day(root, d).performClick();
            assertEquals(FlightSearchResultActivity.class.getName(),
                    shadowOf(form.getActivity()).getNextStartedActivity().getComponent().getClassName());
            assertEquals(d.toString(), SharedValues.getInstance().getDepDate());
            assertEquals(iranian(d), text(form, R.id.dateView));
            assertEquals(View.VISIBLE, root.findViewById(R.id.view_holder).getVisibility());
        }
    }

    @Test
    public void searchChecksNetworkCitiesDateAndSameCityInThatOrder() {
        MainFragment form = mainScreen();
        View search = form.getView().findViewById(R.id.date_button);
        ConnectivityManager cm = form.getActivity().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the search stops at the first check. The original network info is
        // then put back so the later checks can run.
        shadowOf(cm).setActiveNetworkInfo(null);
        search.performClick();
        assertEquals(form.getString(R.string.net_not_avail), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // Each later click supplies one more missing piece, so the toasts show the order of the
        // checks: cities, then date, then same city.
        search.performClick();
        assertEquals("ابتدا مبدا و مقصد خود را مشخص کنید ", ShadowToast.getTextOfLatestToast());
        route("MHD", "مشهد", "MHD", "مشهد");
        search.performClick();
        assertEquals("زمان پرواز خود را مشخص کنید ", ShadowToast.getTextOfLatestToast());
        SharedValues.getInstance().setDepDate(today().toString());
        search.performClick();
        assertEquals(form.getString(R.string.alert_dep_des_equal), ShadowToast.getTextOfLatestToast());
        // Even the last search, complete but from a city to itself, starts nothing and saves no
        // last search.
        assertNull(shadowOf(form.getActivity()).getNextStartedActivity());
        assertEquals(0, new DBHelper(form.getContext()).MyLastSearch().getCount());
    }

    @Test
    public void searchesAreSavedOnceListedAndRestoredByATap() throws Exception {
        route("THR", "تهران", "KIH", "کیش");
        // Only the Iranian date label is set before the form opens. The searches below, and the
        // restored values, must still work from it.
        SharedValues.getInstance().setFormatedTime(iranian(today().plusDays(3)));
        MainFragment form = mainScreen();
        View search = form.getView().findViewById(R.id.date_button);
        search.performClick();
        // The same search run twice is stored once; with the swapped search added, the database
        // holds two rows.
        search.performClick();
        // the swap button swaps labels and params
        form.getView().findViewById(R.id.btnReverse).performClick();
        assertEquals("کیش", text(form, R.id.w_text_departure));
        assertEquals("تهران", text(form, R.id.w_text_destination));
        search.performClick();
        // LAST_SEARCH_DATA holds the latest search, so after the swap its dep_name is the new
        // origin's code, KIH.
        assertEquals("KIH", form.getActivity().getSharedPreferences(MainFragment.LAST_SEARCH_DATA, 0).getString("dep_name", ""));
        assertEquals(2, new DBHelper(form.getContext()).MyLastSearch().getCount());
        RecyclerView list = form.getView().findViewById(R.id.lastSearch);
        assertEquals(2, list.getAdapter().getItemCount());

        // as after a restart: an empty form, then a tap on the saved THR-KIH search
        freshSearch();
        form = mainScreen();
        assertEquals("", text(form, R.id.w_text_departure));
        RecyclerView restored = form.getView().findViewById(R.id.lastSearch);
        // Cards are picked by their origin text rather than position, since the list order is not
        // asserted.
        Wait.until(() -> restored.getChildCount() == 2);
        View card = null;
        for (int i = 0; i < 2; i++) {
            View c = restored.getChildAt(i);
            if (((TextView) c.findViewById(R.id.mtvLastSearchDep)).getText().toString().equals("تهران")) card = c;
        }
        assertEquals(iranian(today().plusDays(3)), ((TextView) card.findViewById(R.id.mtvLastSearchDate)).getText().toString());
        card.performClick();
        assertEquals("تهران", text(form, R.id.w_text_departure));
        assertEquals("کیش", text(form, R.id.w_text_destination));
        assertEquals(iranian(today().plusDays(3)), text(form, R.id.dateView));
        SharedValues v = SharedValues.getInstance();
        assertEquals("THR KIH " + today().plusDays(3) + " " + iranian(today().plusDays(3)),
                v.getDepCityParam() + " " + v.getDesCityParam() + " " + v.getDepDate() + " " + v.getFormatedTime());
    }

    // ---------------------------------------------------------------- also for the other Search*Tests

    /**
     * A new SharedValues, which holds the search and outlives a test, as in a new process.
     */
    static void freshSearch() throws Exception {
        // Reflection is needed because instance is private. The field name must match the one in
        // SharedValues, or getDeclaredField throws NoSuchFieldException.
        Field instance = SharedValues.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The cities as SearchViewFilterMode leaves them.
     */
    static void route(String from, String fromName, String to, String toName) {
        SharedValues v = SharedValues.getInstance();
        v.setDepCityParam(from);
        v.setDepCityName(fromName);
        v.setDesCityParam(to);
        v.setDesCityName(toName);
    }

    /**
     * The main screen's search form, once it has its token.
     */
    static MainFragment mainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment form = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The fragment fetches _token asynchronously after setup, so it is polled until it is no
        // longer empty.
        Wait.until(() -> !form._token.isEmpty());
        return form;
    }

    static LocalDate today() {
        // Tehran's zone keeps today in step with the Iranian calendar dates, whatever zone the
        // test machine runs in.
        return LocalDate.now(ZoneId.of("Asia/Tehran"));
    }

    /**
     * The Iranian date as the form writes it, e.g. "1405/9/27".
     */
    static String iranian(LocalDate day) {
        CalendarTool cal = new CalendarTool();
        cal.setGregorianDate(day.toString());
        // Month and day are not zero-padded, unlike the ISO form of LocalDate.
        return cal.getIranianYear() + "/" + cal.getIranianMonth() + "/" + cal.getIranianDay();
    }

    static String text(MainFragment form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    /**
     * The picker's page so many months from this one: its title, then its weeks.
     */
    private static ViewGroup month(View root, int page) {
        RecyclerView months = root.findViewById(R.id.month_holder);
        // Scrolling first makes the RecyclerView create a holder for the page. Until then, pages
        // off screen have no holder and the lookup returns null.
        months.scrollToPosition(page);
        Wait.until(() -> months.findViewHolderForAdapterPosition(page) != null);
        return (ViewGroup) months.findViewHolderForAdapterPosition(page).itemView;
    }

    /**
     * The page's cells of its month in date order (each week is laid out right to left).
     */
    private static List<ViewGroup> days(ViewGroup month) {
        List<ViewGroup> days = new ArrayList<>();
        for (int w = 1; w < month.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) month.getChildAt(w);
            // Reading each week from its last child to its first, and skipping hidden cells, makes
            // list index i the month's day i + 1.
            for (int d = 6; d >= 0; d--) {
                if (week.getVisibility() == View.VISIBLE && week.getChildAt(d).getVisibility() == View.VISIBLE) days.add((ViewGroup) week.getChildAt(d));
            }
        }
        return days;
    }

    private static ViewGroup day(View root, LocalDate day) {
        CalendarTool now = new CalendarTool(), cal = new CalendarTool();
        cal.setGregorianDate(day.toString());
        // The page is the month difference between the day and today. For example, month 2 of next
        // year seen from month 11 of this year gives 12 + 2 - 11 = 3.
        int page = (cal.getIranianYear() - now.getIranianYear()) * 12 + cal.getIranianMonth() - now.getIranianMonth();
        // Iranian days are one-based and list indices zero-based, hence the minus one.
        return days(month(root, page)).get(cal.getIranianDay() - 1);
    }

    private static String label(ViewGroup view) {
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    private static String price(ViewGroup day) {
        return ((TextView) day.getChildAt(1)).getText().toString();
    }
}

/*
 * Checks the two Persian-calendar widgets on a bare Activity. The first is OptimizedPersianMonth,
 * a month view built from a leading child and then week rows of day cells. The second is
 * PersianDayBar, a RecyclerView of day items. The month test reads cells back through shownDays
 * and price, feeds a PersianMonthAdapter price map keyed by Day, and records taps through the
 * click listener. The day bar test supplies PersianDayBarData items and a Kotlin lambda listener,
 * and idles the main looper so that bound views exist before they are read.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import mobile.safaryab.charterflight.persian_date.PersianDayBar;
import mobile.safaryab.charterflight.persian_date.adapter.PersianDayBarData;
import mobile.safaryab.charterflight.persian_date.adapter.PersianMonthAdapter;
import mobile.safaryab.charterflight.persian_date.item.Day;
import mobile.safaryab.charterflight.persian_date.item.Month;
import mobile.safaryab.charterflight.persian_date.item.PersianDate;
import mobile.safaryab.charterflight.persian_date.view.OptimizedPersianMonth;

/**
 * The date picker's month view (fed by PersianMonthAdapter's prices, as PersianDatePicker does)
 * and the results screen's day bar.
 */
@RunWith(AppTestRunner.class)
public class PersianPickerRulesTest {

    /**
     * The cells the user sees, by the day they show.
     */
    private static Map<Integer, ViewGroup> shownDays(OptimizedPersianMonth month) {
        // The TreeMap keeps cells in day-number order. Child 0 of the month is skipped because it
        // is not a week row. A cell is kept only if both its week and the cell itself are visible,
        // which leaves out hidden padding cells and unused week rows. Each cell's first child
        // holds the day number, which is parsed into the key.
        Map<Integer, ViewGroup> days = new TreeMap<>();
        for (int w = 1; w < month.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) month.getChildAt(w);
            for (int i = 0; i < week.getChildCount(); i++) {
                ViewGroup cell = (ViewGroup) week.getChildAt(i);
                if (week.getVisibility() == View.VISIBLE && cell.getVisibility() == View.VISIBLE)
                    days.put(Integer.parseInt(((TextView) cell.getChildAt(0)).getText().toString()), cell);
            }
        }
        return days;
    }

    private static String price(ViewGroup cell) {
        return ((TextView) cell.getChildAt(1)).getText().toString();
    }

    @Test
    public void monthShowsEveryDayTheirPricesAndAnswersOnlyFutureDays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Azar 1405 fills five weeks; Aban 1405, 30 days from a Friday, needs a sixth.
        OptimizedPersianMonth aban = new OptimizedPersianMonth(activity, new Month(1405, 8));
        // Switching from the five-week month to the six-week one means the sixth week row must
        // become visible; all 30 days, including the last, have to be found.
        aban.setMonth(1405, 7);
        assertEquals(30, shownDays(aban).size());
        assertTrue(shownDays(aban).containsKey(30));

        // The 10th and 11th of next month are ahead, a day 40 days back is past, whatever today is.
        PersianDate tenth = PersianDate.today();
        // setDay takes a zero-based day, so 9 gives the tenth, as the lookup of key 10 below
        // shows. getHumanDay is used later for the one-based number a cell displays.
        tenth.addMonths(1);
        tenth.setDay(9);
        PersianDate eleventh = new PersianDate(tenth);
        eleventh.addDay();
        PersianDate past = PersianDate.today();
        past.addDays(-40);
        // Three entries: a normal price on the tenth, "0" on the eleventh, and a price on a past
        // day. The twelfth is not in the map at all.
        Map<Day, String> prices = new HashMap<>();
        prices.put(new Day(tenth), "1,250,000");
        prices.put(new Day(eleventh), "0");
        prices.put(new Day(past), "1,250,000");
        PersianMonthAdapter adapter = new PersianMonthAdapter();
        adapter.setPriceMap(prices);

        OptimizedPersianMonth month = new OptimizedPersianMonth(activity, new Month(tenth));
        month.setPersianMonthAdapter(adapter);
        List<Day> tapped = new ArrayList<>();
        month.setOnDayClickListener(tapped::add);
        Map<Integer, ViewGroup> days = shownDays(month);
        // The price 1,250,000 shows as 1,250. A "0" price shows the full-day label instead of a
        // number, and a day missing from the map shows an empty string.
        assertEquals("1,250", price(days.get(10)));
        assertEquals("تکمیل شده", price(days.get(11)));
        assertEquals("", price(days.get(12)));
        assertTrue(days.get(10).isClickable());
        days.get(10).performClick();
        assertEquals(Arrays.asList(new Day(tenth)), tapped);

        // Moving to the past day's month keeps the same adapter. The past day shows no price even
        // though the map has one, and it cannot be tapped.
        month.setMonth(past.getYear(), past.getMonth());
        ViewGroup pastDay = shownDays(month).get(past.getHumanDay());
        assertEquals("", price(pastDay));
        assertFalse(pastDay.isClickable());
    }

    @Test
    public void dayBarMarksTheTappedDayAndShowsFullAndUnpricedDays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PersianDayBar bar = new PersianDayBar(activity);
        activity.setContentView(bar);
        // The three prices are a normal one, "0" and "1". In the data, only the first item is
        // marked selected.
        String[] prices = {"1,250,000", "0", "1"};
        List<PersianDayBarData> data = new ArrayList<>();
        for (int i = 0; i < prices.length; i++)
            data.add(new PersianDayBarData(new Day(1405, 8, 25 + i), prices[i], i == 0));
        List<Day> tapped = new ArrayList<>();
        bar.setDays(data);
        bar.setOnDayClickListener(day -> {
            tapped.add(day);
            return Unit.INSTANCE;
        });
        // Idling lets the RecyclerView lay out and bind its items before any view holder is looked
        // up.
        ShadowLooper.idleMainLooper();

        // Expected display: the first price unchanged, "0" as the full label, and "1" as a single
        // space.
        String[] shown = {"1,250,000", "تکمیل شد", " "};
        for (int i = 0; i < shown.length; i++) {
            View item = bar.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(shown[i], ((TextView) item.findViewById(R.id.price_tv)).getText().toString());
            assertEquals("" + (26 + i), ((TextView) item.findViewById(R.id.day_tv)).getText().toString());
            assertEquals(i == 0, item.findViewById(R.id.root).isSelected());
        }

        // Tapping item 1 hands its Day to the listener and moves the selection from item 0 to item
        // 1.
        bar.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(new Day(1405, 8, 26)), tapped);
        assertFalse(bar.findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertTrue(bar.findViewHolderForAdapterPosition(1).itemView.isSelected());
    }
}

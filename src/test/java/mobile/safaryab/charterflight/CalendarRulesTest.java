/*
 * Checks CalendarTool's Gregorian and Jalali conversions, its day stepping and isValidDate, then
 * checks PersianDate against CalendarTool. PersianDate.init and setMonth take zero-based months
 * and days, while getHumanMonth and getHumanDay return one-based values. getMonth and getDay
 * return the zero-based values that init accepts, which makes round trips possible. CalendarTool
 * pads its output ("1405/09/27"), while the ymd helper here does not ("1405/9/27").
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;

import mobile.safaryab.charterflight.persian_date.item.Day;
import mobile.safaryab.charterflight.persian_date.item.PersianDate;

/**
 * CalendarTool (Gregorian <-> Jalali) and PersianDate as the date picker and the day bar use them.
 */
@RunWith(AppTestRunner.class)
public class CalendarRulesTest {

    /**
     * Milliseconds in one day, used to turn an epoch-day number into a PersianDate timestamp.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void calendarToolConvertsBothWaysAtMonthAndYearEnds() {
        // Esfand 30 of the leap year 1403, the first half's last day, a Gregorian leap day, and
        // 1408/1/1, which follows the common year 1407 (a four-year rule would make 1407 leap).
        String[][] dates = {{"2026-12-18", "1405/09/27"}, {"2025-03-20", "1403/12/30"}, {"2025-03-21", "1404/01/01"},
                {"2026-03-20", "1404/12/29"}, {"2025-09-22", "1404/06/31"}, {"2025-09-23", "1404/07/01"},
                {"2024-02-29", "1402/12/10"}, {"2029-03-20", "1408/01/01"}};
        CalendarTool cal = new CalendarTool();
        // Each pair is checked in both directions. setGregorianDate takes "-" separators but
        // getGregorianDate returns "/", hence the replace.
        for (String[] d : dates) {
            cal.setGregorianDate(d[0]);
            assertEquals(d[0], d[1], cal.getIranianDate());
            String[] j = d[1].split("/");
            cal.setIranianDate(Integer.parseInt(j[0]), Integer.parseInt(j[1]), Integer.parseInt(j[2]));
            assertEquals(d[1], d[0].replace('-', '/'), cal.getGregorianDate());
        }
        cal.setGregorianDate("2026-12-18");
        assertEquals("جمعه", cal.getWeekDayStrPersian());
        assertEquals("آذر", cal.getMonthTitleStrPersian());
    }

    @Test
    public void calendarToolStepsDaysAcrossMonthAndYearEnds() {
        CalendarTool cal = new CalendarTool();
        // 1403 is leap, so Esfand 29 is followed by Esfand 30 and only then by Farvardin 1. The
        // first six months have 31 days, so 6/31 steps to 7/1. 1404 is common, so stepping back
        // from 1405/1/1 lands on 12/29.
        cal.setIranianDate(1403, 12, 29);
        cal.nextDay();
        assertEquals("1403/12/30", cal.getIranianDate());
        cal.nextDay();
        assertEquals("1404/01/01", cal.getIranianDate());
        cal.setIranianDate(1404, 6, 31);
        cal.nextDay();
        assertEquals("1404/07/01", cal.getIranianDate());
        cal.previousDay();
        assertEquals("1404/06/31", cal.getIranianDate());
        cal.setIranianDate(1405, 1, 1);
        cal.previousDay();
        assertEquals("1404/12/29", cal.getIranianDate());
        // Gregorian steps cross a year end and the leap day of 2028.
        cal.setGregorianDate("2027-12-31");
        cal.nextDay();
        assertEquals("2028/01/01", cal.getGregorianDate());
        cal.setGregorianDate("2028-03-01");
        cal.previousDay();
        assertEquals("2028/02/29", cal.getGregorianDate());
    }

    @Test
    public void isValidDateComparesAsNumbersFromTheYearDown() {
        // True when the second date is the same as or later than the first.
        assertTrue(CalendarTool.isValidDate("2026-12-18", "2026-12-18", "-"));
        assertFalse(CalendarTool.isValidDate("2026-12-18", "2026-12-17", "-"));
        assertTrue(CalendarTool.isValidDate("2026-12-18", "2027-01-01", "-"));
        // Parts are compared as numbers: 9 < 18, so the result is false, although the text "9"
        // would sort after "18".
        assertFalse(CalendarTool.isValidDate("2026/12/18", "2026/12/9", "/"));
    }

    /**
     * init and the getters, from 1372/1/1 to 1407/12/29, where the four-year leap rule holds, day
     * by day against CalendarTool; the leap day is the third year's (1403/12/30).
     */
    @Test
    public void persianDateAgreesWithCalendarToolDayByDay() {
        // Month 8 and day 26 are zero-based, so they mean Azar 27. The date maps to epoch day
        // 2026-12-18, a Friday ("ج").
        PersianDate azar27 = PersianDate.init(1405, 8, 26, 0, 0, 0, 0);
        assertEquals(LocalDate.of(2026, 12, 18).toEpochDay(), azar27.getDays());
        assertEquals(27, azar27.getHumanDay());
        assertEquals("ج", new Day(azar27).getWeekDay());

        CalendarTool cal = new CalendarTool();
        // Runs from 1372/1/1 up to, but not including, 1408/1/1.
        for (long d = LocalDate.of(1993, 3, 21).toEpochDay(); d < LocalDate.of(2029, 3, 20).toEpochDay(); d++) {
            cal.setGregorianDate(LocalDate.ofEpochDay(d).toString());
            // 13:00 UTC places the instant in the middle of the day, so a time-zone shift of a few
            // hours keeps it on the same date.
            PersianDate p = new PersianDate(d * DAY + 13 * 3600 * 1000L);
            String at = cal.getIranianDate();
            assertEquals(at, cal.getIranianYear(), p.getYear());
            assertEquals(at, cal.getIranianMonth(), p.getHumanMonth());
            assertEquals(at, cal.getIranianDay(), p.getHumanDay());
            // Rebuilding the date from the zero-based getters must give back the same epoch day.
            assertEquals(at, d, PersianDate.init(p.getYear(), p.getMonth(), p.getDay(), 0, 0, 0, 0).getDays());
        }
    }

    @Test
    public void onlyDaysFromTomorrowAreFutureDays() {
        PersianDate now = new PersianDate();
        // Today is not a future day; after addDay, tomorrow is.
        assertFalse(now.isInFutureDays());
        now.addDay();
        assertTrue(now.isInFutureDays());
    }

    private static String ymd(PersianDate p) {
        return p.getYear() + "/" + p.getHumanMonth() + "/" + p.getHumanDay();
    }

    /**
     * The picker's months are today plus 0..11 months, and each month view moves a date there by
     * setYear and setMonth: the day stays, cut to the month's length, over any number of years.
     */
    @Test
    public void monthsAndYearsKeepTheDayCutToTheMonthsLength() {
        // Worked cases: 6/31 plus 1 month becomes 7/30, since the second half has 30-day months.
        // 11/30 plus 1 becomes 12/29 in common 1404 but 12/30 in leap 1403. 1404/2/31 minus 14
        // months lands in 1402 Esfand, cut to 29.
        String[][] addMonths = {{"1405/9/27", "1", "1405/10/27"}, {"1405/12/15", "2", "1406/2/15"},
                {"1405/6/31", "1", "1405/7/30"}, {"1404/11/30", "1", "1404/12/29"}, {"1403/11/30", "1", "1403/12/30"},
                {"1405/1/31", "11", "1405/12/29"}, {"1405/1/31", "-1", "1404/12/29"}, {"1404/2/31", "-14", "1402/12/29"}};
        for (String[] c : addMonths) {
            String[] f = c[0].split("/");
            // Month and day are passed zero-based. Hour 10 is set so the check below can show that
            // addMonths keeps the time of day.
            PersianDate p = PersianDate.init(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]) - 1, 10, 0, 0, 0);
            p.addMonths(Integer.parseInt(c[1]));
            assertEquals(c[0] + " + " + c[1], c[2], ymd(p));
            assertEquals(10, p.getHour());
        }

        // Esfand 30 of leap 1403 has no match in 1404, so setYear cuts it to 29.
        PersianDate esfand30 = PersianDate.init(1403, 11, 29, 0, 0, 0, 0);
        esfand30.setYear(1404);
        assertEquals("1404/12/29", ymd(esfand30));
        PersianDate farvardin1 = PersianDate.init(1403, 0, 0, 0, 0, 0, 0);
        for (int year : new int[]{1405, 1402}) {
            farvardin1.setYear(year);
            assertEquals(year + "/1/1", ymd(farvardin1));
        }
        // Zero-based Shahrivar 31. setMonth(7) moves it to Aban, which has only 30 days.
        PersianDate shahrivar31 = PersianDate.init(1405, 5, 30, 0, 0, 0, 0);
        shahrivar31.setMonth(7);
        assertEquals("1405/8/30", ymd(shahrivar31));
    }
}

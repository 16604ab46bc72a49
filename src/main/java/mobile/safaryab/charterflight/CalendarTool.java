package mobile.safaryab.charterflight;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Converts between Gregorian and Iranian (Jalali) dates through one day count, the days since
 * 1970-01-01. The Jalali side uses the 33-year arithmetic rule: year y is leap when
 * (25 * y + 11) % 33 < 8 (e.g. 1399, 1403, 1408), which follows the official calendar over the
 * years the app handles (birthdays from 1296 on). PersianDate's four-year rule agrees with it from
 * 1372/1/1 up to 1407/12/29. Months and days are 1-based in every getter and setter.
 */
public class CalendarTool {
    private static final String[] weekDayNames = {
            "شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};
    private static final String[] monthNames = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    /**
     * 1 Farvardin of year 1 lies this many days before 1970-01-01 (1 Farvardin 1349 is day 79).
     */
    private static final long FARVARDIN_1_OF_YEAR_1 = -492268;

    private long days;
    private int gregorianYear, gregorianMonth, gregorianDay;
    private int iranianYear, iranianMonth, iranianDay;

    /**
     * Starts on today's date in Iran.
     */
    public CalendarTool() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
        setDays(gregorianToDays(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Takes the date as "yyyy-MM-dd", e.g. "2026-12-18".
     */
    public void setGregorianDate(String date) {
        String[] parts = date.split("-");
        setDays(gregorianToDays(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
    }

    public void setIranianDate(int year, int month, int day) {
        setDays(farvardin1(year) + (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1);
    }

    public void nextDay() {
        setDays(days + 1);
    }

    public void previousDay() {
        setDays(days - 1);
    }

    public int getGregorianYear() {
        return gregorianYear;
    }

    public int getGregorianMonth() {
        return gregorianMonth;
    }

    public int getGregorianDay() {
        return gregorianDay;
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }

    public int getIranianDay() {
        return iranianDay;
    }

    /**
     * Zero-padded "yyyy/MM/dd", e.g. "2026/12/18".
     */
    public String getGregorianDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", gregorianYear, gregorianMonth, gregorianDay);
    }

    /**
     * Zero-padded "yyyy/MM/dd", e.g. "1405/09/27".
     */
    public String getIranianDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", iranianYear, iranianMonth, iranianDay);
    }

    /**
     * Day 0 (1970-01-01) was a Thursday, weekday 5 when Saturday is 0; earlier days count back.
     */
    public String getWeekDayStrPersian() {
        return weekDayNames[(int) (((days + 5) % 7 + 7) % 7)];
    }

    public String getMonthTitleStrPersian() {
        return monthNames[iranianMonth - 1];
    }

    /**
     * Both dates are "year{separator}month{separator}day" and compared as numbers, so the zero
     * padding does not matter. True while due is on or after current.
     */
    public static boolean isValidDate(String current, String due, String separator) {
        String[] c = current.split(Pattern.quote(separator));
        String[] d = due.split(Pattern.quote(separator));
        for (int i = 0; i < 3; i++) {
            int diff = Integer.parseInt(d[i]) - Integer.parseInt(c[i]);
            if (diff != 0) {
                return diff > 0;
            }
        }
        return true;
    }

    private void setDays(long days) {
        this.days = days;

        // Gregorian fields, from the day count of years that start on 1 March, so the leap day
        // ends a year; eras are 400 years (146097 days). Counts stay positive from year 1 on.
        long z = days + 719468;
        long era = z / 146097;
        long dayOfEra = z - era * 146097;
        long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long mp = (5 * dayOfYear + 2) / 153;
        gregorianDay = (int) (dayOfYear - (153 * mp + 2) / 5 + 1);
        gregorianMonth = (int) (mp < 10 ? mp + 3 : mp - 9);
        gregorianYear = (int) (yearOfEra + era * 400 + (gregorianMonth <= 2 ? 1 : 0));

        // Iranian fields: a year estimate from the mean year of 12053 / 33 days, then corrected.
        int year = (int) (33 * (days - FARVARDIN_1_OF_YEAR_1) / 12053) + 1;
        while (farvardin1(year + 1) <= days) year++;
        while (farvardin1(year) > days) year--;
        int yearDay = (int) (days - farvardin1(year));
        iranianYear = year;
        // The first six months have 31 days and the next ones 30 (Esfand 29, or 30 in a leap year).
        iranianMonth = yearDay < 186 ? yearDay / 31 + 1 : (yearDay - 186) / 30 + 7;
        iranianDay = yearDay < 186 ? yearDay % 31 + 1 : (yearDay - 186) % 30 + 1;
    }

    /**
     * Days since 1970-01-01 of a Gregorian date, counting years from 1 March.
     */
    private static long gregorianToDays(int year, int month, int day) {
        long y = month <= 2 ? year - 1 : year;
        long era = y / 400;
        long yearOfEra = y - era * 400;
        long dayOfYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468;
    }

    /**
     * Days since 1970-01-01 of 1 Farvardin of the year: 365 days a year plus one for each leap
     * year before it, of which there are floor((8 * year + 21) / 33) under the 33-year rule.
     */
    private static long farvardin1(int year) {
        return FARVARDIN_1_OF_YEAR_1 + 365L * (year - 1) + (8L * year + 21) / 33;
    }
}

package mobile.safaryab.charterflight;

/**
 * Today's Iranian date, read from CalendarTool when built; month and date are 1-based.
 */
public class PersianCalendar {
    public int year, month, date;

    public PersianCalendar() {
        CalendarTool cal = new CalendarTool();
        year = cal.getIranianYear();
        month = cal.getIranianMonth();
        date = cal.getIranianDay();
    }
}

/*
 * Wraps one PersianDate as a calendar day and exposes its parts, a one-letter weekday and a past
 * check. equals and hashCode both delegate to the wrapped date, so a Day works as a map key, as in
 * the adapter's price map.
 */
package mobile.safaryab.charterflight.persian_date.item;

public class Day {
    final PersianDate date;

    public Day(int year, int month, int day) {
        // All time fields are zero here, and the grid's click handler builds tapped days this way
        // from the cell's shown number minus one.
        date = PersianDate.init(year, month, day, 0, 0, 0, 0);
    }

    public Day(PersianDate date) {
        this.date = new PersianDate(date);
        this.date.startOfDay();
    }

    public Day() {
        date = PersianDate.today();
    }

    /**
     * Keeps pd itself rather than a new object, so later changes to pd show through this Day.
     */
    public Day(PersianDate pd, boolean isStartOfDay){
        date = pd;
    }

    /**
     * Weekday 6, the last in getWeekDay's table, counts as the holiday, and the grid colours it
     * red by the same test.
     */
    public boolean isVacation(){
        return date.getWeekDay() == 6;
    }

    public String toString(){
        return "" + date.getHumanDay();
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonth();
    }

    public int getHumanMonth(){
        return date.getHumanMonth();
    }

    public int getDay() {
        return date.getDay();
    }

    public int getHumanDay() {
        return date.getHumanDay();
    }

    public boolean isPast() {
        return date.isInPastDays();
    }

    public String getWeekDay(){
        switch (date.getWeekDay()){
            case 0: return "ش";     //شنبه
            case 1: return "ی";     //یکشنبه
            case 2: return "د";     //دوشنبه
            case 3: return "س";     //سه‌شنبه
            case 4: return "چ";     //چهارشنبه
            case 5: return "پ";     //پنجشنبه
            case 6: return "ج";     //جمعه
        }
        // Reached only for a weekday outside 0 to 6.
        throw new RuntimeException();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof Day)
            return ((Day) obj).date.equals(this.date);
        return false;
    }

    @Override
    public int hashCode() {
        return this.date.hashCode();
    }

    public PersianDate getDate() {
        return date;
    }
}

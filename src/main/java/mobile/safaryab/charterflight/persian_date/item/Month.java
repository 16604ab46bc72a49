/*
 * Wraps a PersianDate pinned to day 0 of a year and month, and takes its equality and hash from
 * that date. getDate returns the live object, and OptimizedPersianMonth.setMonth changes the year
 * and month through it.
 */
package mobile.safaryab.charterflight.persian_date.item;

public class Month {
    private final PersianDate date;

    public Month(int y, int m) {
        this.date = PersianDate.init(y, m, 0, 0, 0, 0, 0);
    }

    public Month(PersianDate pd) {
        // Only the year and month of pd are kept.
        date = PersianDate.init(pd.getYear(), pd.getMonth(), 0, 0, 0, 0, 0);
    }

    public Month() {
        date = PersianDate.today();
        date.setDay(0);
    }

    public String getName() {
        return date.getMonthName();
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonth();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Month))
            return false;
        return this.date.equals(((Month) obj).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    public PersianDate getDate() {
        return date;
    }
}

/*
 * Fills days with the dates of the week that holds a given day, starting from weekday 0. Slots
 * whose date falls in another month get 0, so a seven-slot array for a week spanning two months is
 * partly zero.
 */
package mobile.safaryab.charterflight.persian_date.item;

public class Week {
    public static void getWeekDays(int year, int month, int day, int[] days) {
        PersianDate pd = PersianDate.init(year, month, day, 0, 0, 0, 0);
        int wd = pd.getWeekDay();
        pd.addDays(-wd);      //setting pd on the first day of the week

        for (int i = 0; i < days.length; i++) {
            if (pd.getMonth() == month)
                days[i] = pd.getDay();
            else
                days[i] = 0;
            pd.addDay();
        }
    }
}

/*
 * Callback that receives the Day a user tapped in a month grid.
 */
package mobile.safaryab.charterflight.persian_date.utils;

import mobile.safaryab.charterflight.persian_date.item.Day;

public interface OnDayClickListener {
    void onClick(Day day);
}

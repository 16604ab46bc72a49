/*
 * A day, its price label and whether it is the highlighted one.
 */
package mobile.safaryab.charterflight.persian_date.adapter

import mobile.safaryab.charterflight.persian_date.item.Day

data class PersianDayBarData(
        val day: Day,
        val price: String,
        var isSelected: Boolean = false
)

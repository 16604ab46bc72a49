/*
 * Inflated row for one day, showing the day, the weekday and a price or status text. setAll copies
 * a bound item into the views and remembers its Day. setOnDayClickListener reports that remembered
 * Day on each tap.
 */
package mobile.safaryab.charterflight.persian_date.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mobile.safaryab.charterflight.R
import mobile.safaryab.charterflight.persian_date.item.Day

data class ViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val root: LinearLayout = itemView.findViewById(R.id.root)
    private val dayTV: TextView = itemView.findViewById(R.id.day_tv)
    private val weekDayTV: TextView = itemView.findViewById(R.id.week_day_tv)
    private val priceTV: TextView = itemView.findViewById(R.id.price_tv)

    /**
     * Stays null until the first setAll, so taps before binding are ignored.
     */
    private var day: Day? = null

    fun setAll(data: PersianDayBarData){
        day = data.day
        dayTV.text = day.toString()
        weekDayTV.text = day!!.getWeekDay()
        // "0" marks a fully booked day, "1" hides the price; Latin and Persian digits alike
        priceTV.text =  when(data.price){
            "0" -> "تکمیل شد"
            "1" -> " "
            "۰" -> "تکمیل شد"
            "۱" -> " "
            else -> data.price
        }
        // The row's selected state follows the data item, so a recycled row does not keep an old
        // highlight.
        root.isSelected = data.isSelected
    }

    fun setOnDayClickListener(onDayClickListener: (Day) -> Unit){
        itemView.setOnClickListener {
            // The day is read at click time, so a recycled holder reports whichever day it was
            // last bound to.
            if (day != null) onDayClickListener(day!!)
        }
    }
}

/*
 * Binds a list of PersianDayBarData to rows inflated from persian_day_bar and keeps one selected
 * item. Selection lives in the items' mutable isSelected flags, which belong to the list the
 * caller passed in. A tap goes from the holder through the wrapped listener, which moves the flag,
 * redraws the affected rows, calls the user's callback and scrolls the tapped day into view.
 */
package mobile.safaryab.charterflight.persian_date.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mobile.safaryab.charterflight.R
import mobile.safaryab.charterflight.persian_date.item.Day

class PersianDayBarAdapter(
        private var items: List<PersianDayBarData>,
        private val layoutManager: LinearLayoutManager
) : RecyclerView.Adapter<ViewHolder>() {

    private var onDayClickListener: (Day) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.persian_day_bar,
                        parent, false)
        // The holder keeps the listener that is current at creation time, not any that is set
        // later.
        return ViewHolder(v).apply {
            setOnDayClickListener(onDayClickListener)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setAll(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun setOnDayClickListener(onDayClickListener: (Day) -> Unit){
        // The user's callback is wrapped so that every tap first moves the selection and then
        // reports the day.
        this.onDayClickListener = {
            for (i in 0 until items.size){
                // Each previously selected row is redrawn before its flag is cleared, so its
                // highlight goes away.
                if (items[i].isSelected) notifyItemChanged(i)
                items[i].isSelected = false
            }

            val index = items.indexOfFirst { item -> item.day == it }
            items[index].isSelected = true
            onDayClickListener(it)
            notifyItemChanged(index)
            layoutManager.scrollToPositionWithOffset(index, 150)
        }
    }

    fun setItems(items: List<PersianDayBarData>){
        this.items = items
        // The selection preset in the incoming list decides the scroll target after the full
        // rebind.
        val selectedIndex = items.indexOfFirst { it.isSelected }
        notifyDataSetChanged()
        layoutManager.scrollToPositionWithOffset(selectedIndex, 150)
    }
}

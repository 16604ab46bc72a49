/*
 * Hosts a horizontal strip of selectable days, with each day drawn by PersianDayBarAdapter. All
 * three constructors end in viewInit, which installs a reversed horizontal LinearLayoutManager and
 * an empty adapter. setDays replaces the adapter's list. setOnDayClickListener passes the callback
 * on to the adapter, which wraps it with its selection handling.
 */
package mobile.safaryab.charterflight.persian_date

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mobile.safaryab.charterflight.persian_date.adapter.PersianDayBarAdapter
import mobile.safaryab.charterflight.persian_date.adapter.PersianDayBarData
import mobile.safaryab.charterflight.persian_date.item.Day

class PersianDayBar : RecyclerView {
    constructor(context: Context) : super(context) {
        viewInit()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        viewInit()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        viewInit()
    }

    private var onDayClickListener: (Day) -> Unit = {}

    private fun viewInit(){

        // The bar itself draws nothing; its child rows still draw themselves.
        setWillNotDraw(true)

        val lm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        lm.reverseLayout = true
        layoutManager = lm

        // The adapter gets the same layout manager, so it can scroll the bar to the selected day.
        adapter = PersianDayBarAdapter(listOf(), lm)
    }

    /**
     * Call this before setDays: each row holder captures the adapter's listener when it is
     * created, so rows built earlier keep the old callback.
     */
    fun setOnDayClickListener(onDayClickListener: (Day) -> Unit){
        this.onDayClickListener = onDayClickListener
        (adapter as PersianDayBarAdapter).setOnDayClickListener(onDayClickListener)
    }

    fun setDays(days: List<PersianDayBarData>){
        (adapter as PersianDayBarAdapter).setItems(days)
    }
}

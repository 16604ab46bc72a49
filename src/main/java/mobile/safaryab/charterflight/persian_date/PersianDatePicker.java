/*
 * Compound date picker view that inflates the persian_date_picker layout into itself, attaches a
 * PersianMonthAdapter to the month_holder RecyclerView, and keeps a reference to the back_btn
 * button. Its public setters pass the day click listener and the day to price map on to that
 * adapter, and the back click listener on to the button. Every constructor runs init, so these
 * setters can be called as soon as the view exists.
 */
package mobile.safaryab.charterflight.persian_date;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import mobile.safaryab.charterflight.R;
import mobile.safaryab.charterflight.persian_date.adapter.PersianMonthAdapter;
import mobile.safaryab.charterflight.persian_date.item.Day;
import mobile.safaryab.charterflight.persian_date.item.PersianDate;
import mobile.safaryab.charterflight.persian_date.utils.OnDayClickListener;

public class PersianDatePicker extends FrameLayout {


    /**
     * Created with the view and shared by init and the setters, so a listener or price map set at
     * any time reaches the adapter the RecyclerView shows.
     */
    private final PersianMonthAdapter persianMonthAdapter = new PersianMonthAdapter();

    private ImageButton backButton;

    public PersianDatePicker(Context context) {
        super(context);
        init();
    }

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersianDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.d("PersianDatePicker", "init: testing: " + new PersianDate().toString());
        // A FrameLayout skips its own onDraw by default; clearing that flag lets drawing on this
        // view run.
        setWillNotDraw(false);
        // Inflating with this as root attaches the layout's views as children, which is what lets
        // the findViewById calls below find back_btn and month_holder.
        inflate(getContext(), R.layout.persian_date_picker, this);

        backButton = findViewById(R.id.back_btn);

        RecyclerView monthHolder = findViewById(R.id.month_holder);
        monthHolder.setAdapter(persianMonthAdapter);
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        persianMonthAdapter.setOnDayClickListener(listener);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        // backButton is assigned in init, which every constructor runs, so it is set before this
        // method can be called.
        backButton.setOnClickListener(listener);
    }

    public void setPriceMap(Map<Day, String> map) {
        persianMonthAdapter.setPriceMap(map);
    }
}

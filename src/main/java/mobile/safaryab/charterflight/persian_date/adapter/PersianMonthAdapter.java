/*
 * Feeds a RecyclerView twelve month grids, one per item, starting with the month of the current
 * date. Each bound OptimizedPersianMonth is given its year and month and the shared day-click
 * listener. The same adapter object is handed to every grid, so the grids can read priceMap while
 * they fill in prices. Replacing the price map rebinds all items, which redraws their prices.
 */
package mobile.safaryab.charterflight.persian_date.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import mobile.safaryab.charterflight.R;
import mobile.safaryab.charterflight.persian_date.item.Day;
import mobile.safaryab.charterflight.persian_date.item.PersianDate;
import mobile.safaryab.charterflight.persian_date.utils.OnDayClickListener;
import mobile.safaryab.charterflight.persian_date.view.OptimizedPersianMonth;

public class PersianMonthAdapter extends RecyclerView.Adapter<PersianMonthAdapter.ViewHolder>{

    /**
     * Read directly by OptimizedPersianMonth.getPrice, and null means no prices are shown.
     * Assigning it directly skips the refresh that setPriceMap triggers.
     */
    public Map<Day, String> priceMap;
    /**
     * Only logs until setOnDayClickListener replaces it, and a new listener reaches a grid only at
     * that grid's next bind.
     */
    private OnDayClickListener onDayClickListener= (Day day) -> Log.d("A404M", "default on day click for MonthAdapter");

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final OptimizedPersianMonth persianMonth;

        /**
         * setPersianMonthAdapter refreshes the grid at once, so prices can show before the first
         * bind.
         */
        public ViewHolder(View itemView, PersianMonthAdapter adapter) {
            super(itemView);
            // The inflated item layout's view with id root must be an OptimizedPersianMonth.
            persianMonth = itemView.findViewById(R.id.root);
            persianMonth.setPersianMonthAdapter(adapter);
        }

        public OptimizedPersianMonth getPersianMonth() {
            return persianMonth;
        }
    }

    @NonNull
    @Override
    public PersianMonthAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.persian_month_rv_item , parent, false);
        return new ViewHolder(v, this);
    }

    /**
     * Position counts months ahead of now: position 0 is the current month and position 11 is
     * eleven months later, as addMonths moves a fresh current date forward.
     */
    @Override
    public void onBindViewHolder(@NonNull PersianMonthAdapter.ViewHolder holder, int position) {
        PersianDate p = new PersianDate();
        p.addMonths(position);
        Log.d("A404M", "onBindViewHolder: " + p.getMonth());
        holder.getPersianMonth().setMonth(p.getYear(), p.getMonth());
        holder.getPersianMonth().setOnDayClickListener(onDayClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setPriceMap(Map<Day, String> priceMap) {
        this.priceMap = priceMap;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Fixed at twelve, so the list covers the current month and the eleven after it.
        return 12;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }
}

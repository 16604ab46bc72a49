/*
 * Rows are read straight from the cursor the adapter is given, and the adapter never closes it, so
 * the caller must keep it open while the list is shown and close it afterwards. Each bind moves
 * the cursor to the row's position before reading it. A tap reports that same position to the
 * listener, which can move the cursor there to read the chosen search.
 */
package mobile.safaryab.charterflight.cursor_adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mobile.safaryab.charterflight.CalendarTool;
import mobile.safaryab.charterflight.R;

/**
 * Saved searches from DBHelper.MyLastSearch, one card per row: both city titles and the flight
 * date, shown in the Iranian calendar as "year/month/day" like the search form's date.
 */
public class LastSearchAdaptor extends RecyclerView.Adapter<LastSearchAdaptor.ViewHolder> {
    private final Context context;
    private final Cursor cursor;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public LastSearchAdaptor(Context context, Cursor cursor, OnItemClickListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.last_search_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Adapter positions map one to one onto cursor positions, and the cursor must hold the
        // dep_title, des_title and flight_date columns.
        cursor.moveToPosition(position);
        holder.txtDep.setText(cursor.getString(cursor.getColumnIndex("dep_title")));
        holder.txtDes.setText(cursor.getString(cursor.getColumnIndex("des_title")));

        // The tool starts on today's date and is then reset from flight_date, which must be
        // "yyyy-MM-dd". The parts are joined without padding, so "2026-12-18" shows as
        // "1405/9/27".
        CalendarTool cal = new CalendarTool();
        cal.setGregorianDate(cursor.getString(cursor.getColumnIndex("flight_date")));
        holder.txtDate.setText(cal.getIranianYear() + "/" + cal.getIranianMonth() + "/" + cal.getIranianDay());
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    /**
     * A tap hands the row's cursor position to the listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtDep;
        final TextView txtDes;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtDep = itemView.findViewById(R.id.mtvLastSearchDep);
            txtDes = itemView.findViewById(R.id.mtvLastSearchDes);
            txtDate = itemView.findViewById(R.id.mtvLastSearchDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The binding position is RecyclerView.NO_POSITION (-1) while a pending change has not
            // yet been laid out, so the listener may receive -1.
            listener.onItemClick(getBindingAdapterPosition());
        }
    }
}

package mobile.safaryab.charterflight.cursor_adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import mobile.safaryab.charterflight.R;

/**
 * Flight rows for FlightSearchResultActivity. Plain text columns bind as in SimpleCursorAdapter;
 * the row marker, the price columns, the airline logo and the wheelchair mark are bound here.
 */
public class MyCursorAdapter extends SimpleCursorAdapter {

    public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        setViewBinder(new FlightViewBinder());
    }

    private static class FlightViewBinder implements ViewBinder {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            String value = cursor.getString(columnIndex);
            int id = view.getId();

            if (id == R.id.flight) {
                // The row id is the index plus "ok" and/or "closed". DialogPickPassengers needs
                // "closed" and PassengerCountActivity parses the rest as an integer, so only "ok"
                // is dropped from the tag; it highlights the row instead.
                view.setTag(value.replace("ok", ""));
                if (value.contains("closed")) {
                    view.setBackgroundResource(R.color.flight_row_closed);
                } else if (value.contains("ok")) {
                    view.setBackgroundResource(R.color.flight_row_alarm);
                } else {
                    view.setBackgroundResource(0);
                }
                return true;
            }

            if (id == R.id.price_final) {
                // A full flight shows that it is full in place of its price.
                if (value.contains("closed")) {
                    ((TextView) view).setText(R.string.flight_row_full);
                } else {
                    ((TextView) view).setText(value);
                }
                return true;
            }

            if (id == R.id.price_toman) {
                // The currency label keeps its layout text and is hidden on a full flight.
                view.setVisibility(value.contains("closed") ? View.GONE : View.VISIBLE);
                return true;
            }

            if (id == R.id.airlineIMG) {
                // "airline_<iata>" names a drawable; unknown airlines get airline_default.
                Context context = view.getContext();
                int logo = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
                ((ImageView) view).setImageResource(logo != 0 ? logo : R.drawable.airline_default);
                return true;
            }

            if (id == R.id.llWheelchair) {
                view.setVisibility(value.equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
                return true;
            }

            return false;
        }
    }
}

package mobile.safaryab.charterflight.cursor_adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Rows of my reservations. Text views show their column; any other view keeps its column as its
 * tag for the row's click handlers: llReserveList gets "reqid,reqfact,price" for
 * gotoBankActivity and imgbtnDelete the row id for MyDia_delete.
 */
public class MyCursorAdapterReserveList extends SimpleCursorAdapter {

    public MyCursorAdapterReserveList(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view instanceof TextView) {
                    return false;
                }
                view.setTag(cursor.getString(columnIndex));
                return true;
            }
        });
    }
}

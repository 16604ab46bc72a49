package mobile.safaryab.charterflight.cursor_adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import mobile.safaryab.charterflight.R;

/**
 * Rows of the messages list. The title is plain text; llMessagesList and imgbtnDeleteMessages
 * keep the message id as their tag for gotoShowMessagesActivity and MyDia_delete_messages;
 * llMasterMessage gets the "seenunseen" flag: "ok" (unseen) colours the row, "sys" shows the
 * system message label.
 */
public class CursorAdapterMessagesList extends SimpleCursorAdapter {

    public CursorAdapterMessagesList(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view instanceof TextView) {
                    return false;
                }
                String value = cursor.getString(columnIndex);
                view.setTag(value);
                if (view.getId() == R.id.llMasterMessage) {
                    view.setBackgroundResource(value.contains("ok") ? R.color.message_row_unseen : 0);
                    view.findViewById(R.id.mtvMessagesListSys).setVisibility(value.contains("sys") ? View.VISIBLE : View.GONE);
                }
                return true;
            }
        });
    }
}

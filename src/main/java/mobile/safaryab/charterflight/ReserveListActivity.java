/*
 * Lists the reservations stored in the local database and lets the user open or delete each one.
 * onCreate opens a DBHelper and calls displayListView, which uses fillReserveList to copy every
 * row into reserveListArray. It then rebuilds those rows as a MatrixCursor that
 * MyCursorAdapterReserveList binds to the reserve_list row layout. Row buttons call
 * gotoBankActivity and MyDia_delete, which delegate to MainActivity. A confirmed delete removes
 * the row and runs displayListView again. The DBHelper lives from onCreate until onDestroy closes
 * it.
 */
package mobile.safaryab.charterflight;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import mobile.safaryab.charterflight.cursor_adapters.MyCursorAdapterReserveList;

public class ReserveListActivity extends AppCompatActivity
{
    /**
     * Opened in onCreate and closed in onDestroy; both reads and deletes go through it.
     */
    DBHelper mydb;
    /**
     * Rebuilt on every displayListView call; its length equals the number of rows the query
     * returned.
     */
    ReserveList[] reserveListArray;

    /**
     * One reservation row with every column kept as a string, exactly as read from the cursor.
     */
    public class ReserveList
    {
        public String id;
        public String request_id;
        public String faktor_id;
        public String total_price;
        public String reserve_date;
        public String dep_des;
        public String ticket_link;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_list);
        mydb = new DBHelper(this);

        displayListView();
    }

    @Override
    protected void onResume(){
        super.onResume();
        ApplicationRoboFlight.activityResumed();
        ApplicationRoboFlight.activityName = this.getLocalClassName();
    }

    @Override
    protected void onPause(){
        super.onPause();
        ApplicationRoboFlight.activityPaused();
        ApplicationRoboFlight.activityName = "";
    }

    private void fillReserveList()
    {
        DBHelper dbHelper = mydb;
        Cursor data = dbHelper.MyReserveListSelect(-1);
        // Sizing the array to the row count lets the cursor position index it directly; zero rows
        // gives an empty array, which displayListView reports as no reservations found.
        reserveListArray = new ReserveList[data.getCount()];
        if(data.getCount() > 0)
        {
            data.moveToFirst();
            while (!data.isAfterLast())
            {
                try
                {
                    // If a later column read throws, this slot keeps a ReserveList whose remaining
                    // fields stay null, and a toast is shown for that row.
                    reserveListArray[data.getPosition()] = new ReserveList();
                    reserveListArray[data.getPosition()].id = data.getString(data.getColumnIndex("id"));
                    reserveListArray[data.getPosition()].request_id = data.getString(data.getColumnIndex("request_id"));
                    reserveListArray[data.getPosition()].faktor_id = data.getString(data.getColumnIndex("faktor_id"));
                    reserveListArray[data.getPosition()].total_price = data.getString(data.getColumnIndex("total_price"));
                    reserveListArray[data.getPosition()].reserve_date = data.getString(data.getColumnIndex("reserve_date"));
                    reserveListArray[data.getPosition()].dep_des = data.getString(data.getColumnIndex("dep_des"));
                    reserveListArray[data.getPosition()].ticket_link = data.getString(data.getColumnIndex("ticket_link"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"عملیات بازنشانی اطلاعات با خطا مواجه شد!",Toast.LENGTH_SHORT).show();
                }
                // Kept outside the try so that a row that fails to read still advances the cursor
                // and the loop ends.
                data.moveToNext();
            }
        }
        // The cursor is closed only after every row has been copied into the array.
        data.close();
    }

    private void displayListView()
    {
        fillReserveList();
        ((ListView) findViewById(R.id.listReserve)).setAdapter(null);

        try
        {
            if(reserveListArray == null || reserveListArray.length == 0)
                Toast.makeText(getApplicationContext(), R.string.recent_reserves_not_found,Toast.LENGTH_SHORT).show();
            else
            {
                ListView listView = findViewById(R.id.listReserve);
                // The first five columns pair in order with the five view ids in `to`; _id has no
                // view but is the key column that Android cursor adapters require.
                String[] columns = new String[]
                        {
                                "radif", "req_fak_pri", "dep_des", "reserve_date", "id_del", "_id"
                        };
                MatrixCursor matrixCursor = new MatrixCursor(columns);
                for (int i = 0; i <= reserveListArray.length - 1; i++)
                {
                    // For request_id 12, faktor_id 34 and total_price 500 this gives "12,34,500",
                    // the tag format that gotoBankActivity expects.
                    String idRequestFaktor = reserveListArray[i].request_id + "," + reserveListArray[i].faktor_id + "," + reserveListArray[i].total_price;
                    // radif is the 1-based row number and _id is the 0-based position, so the
                    // first row gets radif "1" and _id "0". id_del carries the database id for the
                    // delete button.
                    matrixCursor.addRow(new String[]{String.valueOf(i + 1), idRequestFaktor, reserveListArray[i].dep_des, reserveListArray[i].reserve_date, reserveListArray[i].id, String.valueOf(i)});
                }
                int[] to = new int[]
                        {
                                R.id.mtvResereveListRadif, R.id.llReserveList, R.id.mtvResereveListDepDes, R.id.mtvResereveListDate, R.id.imgbtnDelete
                        };
                try
                {
                    MyCursorAdapterReserveList dataAdapter = new MyCursorAdapterReserveList(this, R.layout.reserve_list, matrixCursor, columns, to, 0);
                    listView.setAdapter(dataAdapter);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The row handlers reserve_list names, as in MainActivity: the tag is "reqid,reqfact,price".
     */
    public void gotoBankActivity(View v)
    {
        MainActivity.openTicketPage(this, v);
    }

    /**
     * The tag is the reservation's row id; OK deletes it and refreshes this list.
     */
    public void MyDia_delete(View v)
    {
        // The tag must be the numeric id string; the final local is captured by the callback
        // below.
        final Integer id = Integer.valueOf(v.getTag().toString());
        // The delete and refresh run only in the confirm callback. The refresh queries the
        // database again, so the list matches what remains.
        MainActivity.askDelete(this, () ->
        {
            mydb.MyReserveListDelete(id);
            displayListView();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The contact-us menu is reused here, and only its return item is given an arrow icon
        // below.
        getMenuInflater().inflate(R.menu.menu_contact_us, menu);

        MenuItem mnuItem_arrowBack = menu.findItem(R.id.action_return);
        IconDrawable mnuItem_arrowBack_iconDrawable = new IconDrawable(this, FontAwesomeIcons.fa_arrow_left).colorRes(R.color.actionBarColor).actionBarSize();

        mnuItem_arrowBack.setIcon(mnuItem_arrowBack_iconDrawable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_return:
                // Closing this activity returns the user to the screen that opened it.
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This closes the helper opened in onCreate once the activity is torn down.
        mydb.close();
    }

}

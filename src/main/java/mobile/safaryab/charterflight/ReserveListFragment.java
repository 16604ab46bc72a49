/*
 * Shows the same stored reservation list as ReserveListActivity, but inside a fragment whose state
 * is held in static fields. Because of this, the public static displayListView can refresh the
 * list without a fragment instance. onCreateView inflates the layout and stores the ListView,
 * context, activity and a new DBHelper in those statics. It then builds the list the same way: the
 * rows are copied into reserveListArray, turned into a MatrixCursor, and bound through
 * MyCursorAdapterReserveList.
 */
package mobile.safaryab.charterflight;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import mobile.safaryab.charterflight.cursor_adapters.MyCursorAdapterReserveList;

public class ReserveListFragment extends Fragment
{
    /**
     * These statics are shared by every instance; each onCreateView overwrites them, so
     * displayListView works on whichever view was created last.
     */
    static ListView listView;
    static DBHelper mydb;
    static ReserveList[] reserveListArray;
    static Context context;
    static Activity activity;



    /**
     * The class is static so that the static fillReserveList can create it without an enclosing
     * fragment instance.
     */
    public static class ReserveList
    {
        public String id;
        public String request_id;
        public String faktor_id;
        public String total_price;
        public String reserve_date;
        public String dep_des;
        public String ticket_link;
    }

    /**
     * Android needs a public no-argument constructor to re-create the fragment.
     */
    public ReserveListFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated with attachToRoot set to false because the fragment manager
        // attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_reserve_list, container, false);

        listView = v.findViewById(R.id.listReserve);

        try
        {
            // If either call throws, context and activity keep their values from the previous view
            // creation.
            context = getContext();
            activity = getActivity();
        }
        catch (Exception e)
        {

        }

        // Each view creation opens a new helper and replaces the static reference.
        mydb = new DBHelper(context);

        displayListView();
        return v;
    }

    private static void fillReserveList()
    {
        DBHelper dbHelper = mydb;
        // The row copying is the same as in ReserveListActivity: the array is sized to the row
        // count and indexed by cursor position, and a row that fails still advances.
        Cursor data = dbHelper.MyReserveListSelect(-1);
        reserveListArray = new ReserveList[data.getCount()];
        if (data.getCount() > 0)
        {
            data.moveToFirst();
            while (!data.isAfterLast())
            {
                try
                {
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
                    // The static method has no Context of its own, so it uses the stored
                    // activity's application context.
                    Toast.makeText(activity.getApplicationContext(), "عملیات بازنشانی اطلاعات با خطا مواجه شد!", Toast.LENGTH_SHORT).show();
                }
                data.moveToNext();
            }
        }
        data.close();
    }

    /**
     * onCreateView must have run first, because listView, mydb, context and activity are all read
     * from the statics.
     */
    public static void displayListView()
    {
        fillReserveList();
        // Clearing the adapter first means an empty result leaves the list blank instead of
        // showing the previous rows.
        listView.setAdapter(null);

        try
        {
            if (reserveListArray == null || reserveListArray.length == 0)
                Toast.makeText(activity.getApplicationContext(), R.string.recent_reserves_not_found, Toast.LENGTH_SHORT).show();
            else
            {
                String[] columns = new String[]
                        {
                                "radif", "req_fak_pri", "dep_des", "reserve_date", "id_del", "_id"
                        };
                MatrixCursor matrixCursor = new MatrixCursor(columns);
                for (int i = 0; i <= reserveListArray.length - 1; i++)
                {
                    String idRequestFaktor = reserveListArray[i].request_id + "," + reserveListArray[i].faktor_id + "," + reserveListArray[i].total_price;
                    // Each row gets a 1-based radif, the "request,faktor,price" string, the
                    // database id as id_del, and the 0-based position as _id.
                    matrixCursor.addRow(new String[]{String.valueOf(i + 1), idRequestFaktor, reserveListArray[i].dep_des, reserveListArray[i].reserve_date, reserveListArray[i].id, String.valueOf(i)});
                }
                int[] to = new int[]
                        {
                                R.id.mtvResereveListRadif, R.id.llReserveList, R.id.mtvResereveListDepDes, R.id.mtvResereveListDate, R.id.imgbtnDelete
                        };
                try
                {
                    // The adapter is built with the stored static context, because this static
                    // method has no fragment instance.
                    MyCursorAdapterReserveList dataAdapter = new MyCursorAdapterReserveList(context, R.layout.reserve_list, matrixCursor, columns, to, 0);
                    listView.setAdapter(dataAdapter);
                }
                catch (Exception e)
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

}

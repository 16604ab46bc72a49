/*
 * Loads the messages from the local database and shows them inside a fragment. The rows pass from
 * a database Cursor into an array of MessageList, then into a MatrixCursor that feeds
 * CursorAdapterMessagesList. onCreateView stores the context and activity and opens the DBHelper,
 * and onResume and the two private methods use those fields later.
 */
package mobile.safaryab.charterflight;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import mobile.safaryab.charterflight.cursor_adapters.CursorAdapterMessagesList;

/**
 * Shows the rows returned by MessagesSelectByType("-hidden") as a list, built again each time the
 * fragment resumes (so a message read meanwhile shows as seen).
 */
public class MessagesFragment extends Fragment {
    Context context;
    Activity activity;
    MessageList[] messagesListArray;
    DBHelper mydb;

    /**
     * Holds one database row as strings; drawing the list reads only id, title, type and seen.
     */
    public class MessageList {
        public String id;

        public String id_message;
        public String sender;
        public String title;
        public String context;
        public String content;
        public String date;
        public String type;
        public String type_body;
        public String timestamp;
        public String seen;

    }

    public MessagesFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        try {
            context = getContext();
            activity = getActivity();
        } catch (Exception e) {

        }

        // mydb is built from the context assigned just above; onResume relies on both fields being
        // set here.
        mydb = new DBHelper(context);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView returns the view built in onCreateView, which already exists when onResume runs.
        displayListView(getView());
    }

    private void displayListView(View v) {
        fillMessageList();
        try {
            // With no rows, a toast is shown and the old rows are cleared.
            if (messagesListArray == null || messagesListArray.length == 0) {
                Toast.makeText(activity.getApplicationContext(), R.string.no_message_found, Toast.LENGTH_SHORT).show();
                ((ListView) v.findViewById(R.id.listMessages)).setAdapter(null);
                return;
            }
            ListView listView = v.findViewById(R.id.listMessages);

            // The first four columns feed the four views in listTo, in order. _id holds the row's
            // array index, because CursorAdapter needs that column, and it is bound to no view.
            String[] columnsMatrix = new String[]{"seenunseen", "id_show", "title", "id_del", BaseColumns._ID};
            //create a matrixCUrsor
            MatrixCursor matrixCursor = new MatrixCursor(columnsMatrix);

            //add list in MatrixCursor
            for (int i = 0; i <= messagesListArray.length - 1; i++) {
                // The flag is "ok" for an unseen message, with "sys" added for a system message:
                // an unseen system message gives "oksys" and a seen ordinary one gives "". A null
                // seen or type throws here; the outer catch prints it and the old adapter stays.
                String seenunseen =
                        messagesListArray[i].seen.equalsIgnoreCase("unseen") ? "ok" : "";
                seenunseen += (messagesListArray[i].type.equalsIgnoreCase("sys") ? "sys" : "");


                // The database id fills both id_show and id_del, so opening and deleting act on
                // the same row.
                matrixCursor.addRow(new String[]{seenunseen, messagesListArray[i].id, messagesListArray[i].title, messagesListArray[i].id , String.valueOf(i)});
            }

            int[] listTo = new int[]{
                    R.id.llMasterMessage,
                    R.id.llMessagesList,
                    R.id.mtvMessagesListTitle,
                    R.id.imgbtnDeleteMessages
            };


            try {
                listView.setAdapter(new CursorAdapterMessagesList(context, R.layout.messages_list,
                        matrixCursor, columnsMatrix, listTo, 0
                ));
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillMessageList() {
        Cursor c = mydb.MessagesSelectByType("-hidden");
        // With zero rows the array is empty.
        messagesListArray = new MessageList[c.getCount()];

        // On an empty cursor moveToFirst leaves it past the last row, so the loop body never runs.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            try {
                // Each row goes to the slot at its cursor position. A missing column makes
                // getColumnIndex return -1 and the read throw; the entry then keeps the fields set
                // so far, an error toast is shown and the loop goes on.
                messagesListArray[c.getPosition()] = new MessageList();

                //initialize parts of Array
                messagesListArray[c.getPosition()].id = c.getString(c.getColumnIndex("id"));
                messagesListArray[c.getPosition()].id_message = c.getString(c.getColumnIndex("id_message"));
                messagesListArray[c.getPosition()].sender = c.getString(c.getColumnIndex("sender"));
                messagesListArray[c.getPosition()].title = c.getString(c.getColumnIndex("title"));
                messagesListArray[c.getPosition()].context = c.getString(c.getColumnIndex("context"));
                messagesListArray[c.getPosition()].content = c.getString(c.getColumnIndex("content"));
                messagesListArray[c.getPosition()].date = c.getString(c.getColumnIndex("date"));
                messagesListArray[c.getPosition()].type = c.getString(c.getColumnIndex("type"));
                messagesListArray[c.getPosition()].type_body = c.getString(c.getColumnIndex("type_body"));
                messagesListArray[c.getPosition()].timestamp = c.getString(c.getColumnIndex("timestamp"));
                messagesListArray[c.getPosition()].seen = c.getString(c.getColumnIndex("seen"));

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), "عملیات بازنشانی اطلاعات با خطا مواجه شد!", Toast.LENGTH_SHORT).show();

            }

            c.moveToNext();

        }
        // The cursor is closed once every row is copied; only the string array is used after this.
        c.close();
    }
}

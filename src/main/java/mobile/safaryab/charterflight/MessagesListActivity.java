/*
 * Shows the same message list as MessagesFragment, but as a standalone activity with its own
 * delete dialog and a return item on the action bar. onCreate opens the DBHelper and draws the
 * list. The list is drawn again after a deletion and whenever ShowMessages returns, whatever its
 * result. onResume and onPause record in ApplicationRoboFlight whether this activity is in front
 * and its name, and onDestroy closes the database.
 */
package mobile.safaryab.charterflight;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import mobile.safaryab.charterflight.cursor_adapters.CursorAdapterMessagesList;
import mobile.safaryab.charterflight.my_extendeds.MyFancyButton;

public class MessagesListActivity extends AppCompatActivity {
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_list);
        mydb = new DBHelper(this);

        displayListView();
    }

    /**
     * The tag must be a numeric message id, parsed only when OK is pressed. OK deletes the row,
     * redraws the list and then closes the dialog; cancel only closes it.
     */
    public void MyDia_delete_messages(View v) {
        final String id = v.getTag().toString();
        final Dialog dialog = new Dialog(this, R.style.myDialog);
        dialog.setTitle(getApplicationContext().getString(R.string.delete));


        dialog.setContentView(R.layout.dialog_delete);
        MyFancyButton cancelButton = dialog.findViewById(R.id.btnDialogDeleteCancel);
        MyFancyButton okButton = dialog.findViewById(R.id.btnDialogDeleteOK);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydb.MessagesDelete(Integer.valueOf(id));

                displayListView();

                dialog.cancel();
            }
        });

        // If show throws, the error is logged as a warning and no dialog appears.
        try {
            dialog.show();
        } catch (Exception ex) {
            Log.w("Error", ex.toString());
        }
    }

    /**
     * Sends the row's id to ShowMessages as a string extra; with request code 1 the return is
     * handled in onActivityResult, which redraws the list.
     */
    public void gotoShowMessagesActivity(View v) {
        String message_id = v.getTag().toString();


        Intent intent = new Intent(this, ShowMessages.class);
        intent.putExtra("message_id", message_id);
        startActivityForResult(intent, 1);
    }

    private void fillMessageList() {
        // With zero rows the array is empty.
        Cursor c = mydb.MessagesSelectByType("-hidden");
        messagesListArray = new MessageList[c.getCount()];

        // On an empty cursor moveToFirst leaves it past the end, so the loop is skipped.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            try {
                // Rows go to the slot at their cursor position. A failed column read, for example
                // getColumnIndex returning -1 for a missing column, leaves a partly filled entry,
                // shows an error toast and moves on to the next row.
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
                Toast.makeText(getApplicationContext(), "عملیات بازنشانی اطلاعات با خطا مواجه شد!", Toast.LENGTH_SHORT).show();

            }

            c.moveToNext();

        }
        // The cursor is closed once every row is copied into the array.
        c.close();
    }

    private void displayListView() {
        fillMessageList();
        try {
            // With no rows, a toast is shown and the old rows are cleared.
            if (messagesListArray == null || messagesListArray.length == 0) {
                Toast.makeText(getApplicationContext(), R.string.no_message_found, Toast.LENGTH_SHORT).show();
                ((ListView) findViewById(R.id.listMessages)).setAdapter(null);
                return;
            }
            ListView listView = findViewById(R.id.listMessages);

            // The first four columns feed listTo's views in order. _id carries the array index
            // because CursorAdapter needs that column.
            String[] columnsMatrix = new String[]{"seenunseen", "id_show", "title", "id_del", BaseColumns._ID};
            //create a matrixCUrsor
            MatrixCursor matrixCursor = new MatrixCursor(columnsMatrix);

            //add list in MatrixCursor
            for (int i = 0; i <= messagesListArray.length - 1; i++) {
                // The flag is "ok" for unseen, with "sys" added for system messages: an unseen
                // system message gives "oksys" and a seen ordinary one gives "". A null seen or
                // type throws; the outer catch prints it and the old adapter stays.
                String seenunseen =
                        messagesListArray[i].seen.equalsIgnoreCase("unseen") ? "ok" : "";
                seenunseen += (messagesListArray[i].type.equalsIgnoreCase("sys") ? "sys" : "");


                // The id fills both id_show and id_del, so the open and delete handlers get the
                // same row.
                matrixCursor.addRow(new String[]{seenunseen, messagesListArray[i].id, messagesListArray[i].title, messagesListArray[i].id , String.valueOf(i)});
            }

            int[] listTo = new int[]{
                    R.id.llMasterMessage,
                    R.id.llMessagesList,
                    R.id.mtvMessagesListTitle,
                    R.id.imgbtnDeleteMessages
            };


            try {
                listView.setAdapter(new CursorAdapterMessagesList(this, R.layout.messages_list, matrixCursor, columnsMatrix, listTo, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact_us, menu);

        // Icon of the return button on the action bar
        MenuItem mnu = menu.findItem(R.id.action_return);
        // The return item gets a left-arrow icon drawn from the icon font, tinted with the action
        // bar color and sized for the action bar.
        mnu.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_arrow_left).colorRes(R.color.actionBarColor).actionBarSize());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_return) {
            // Return only finishes this activity, which goes back to the screen underneath.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The DBHelper opened in onCreate is closed only here.
        mydb.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationRoboFlight.activityResumed();
        // getLocalClassName gives the class name relative to the app package, here
        // "MessagesListActivity"; onPause resets the name to "".
        ApplicationRoboFlight.activityName = MessagesListActivity.this.getLocalClassName();//returns the name of Activity
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationRoboFlight.activityPaused();
        ApplicationRoboFlight.activityName = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Redraws the list for any request or result code, so reads and deletions made in
        // ShowMessages show up.
        displayListView();
    }

}

package mobile.safaryab.charterflight.broadcast_receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import mobile.safaryab.charterflight.DBHelper;
import mobile.safaryab.charterflight.MessagesListActivity;
import mobile.safaryab.charterflight.R;
import mobile.safaryab.charterflight.ws_job.AgencyInfo;
import mobile.safaryab.charterflight.ws_job.clientcomet;

/**
 * Fetches the agency's messages while it runs. At start and then INTERVAL ms after each reply it
 * asks the message server, through clientcomet on a background thread, for the messages newer
 * than the newest one the app has:
 * request body {"AgencyID":"<AgencyInfo.AgencyID>","last_id_message":<id, 0 for none>}.
 * The reply body is a JSON array of messages with the tbl_messages field names:
 * [{"id_message":12,"sender":"...","title":"...","context":"<p>html</p>","content":"...",
 * "date":"...","type":"...","type_body":"..."}], [] when there is none.
 * Each new one is stored unseen and, unless its type is "hidden" (never listed), gets a
 * notification that opens MessagesListActivity; an id already held is not stored again and an
 * error reply ("error1".."error5") is asked again later.
 */
public class CometService extends Service {
    private static final long INTERVAL = 60 * 1000;
    private static final int TIMEOUT = 10000;
    private static final String CHANNEL_ID = "messages";
    private static final String COMET_PREFS = "CometMessages";

    /**
     * One message of the reply.
     */
    static class Message {
        String id_message, sender, title, context, content, date, type, type_body;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DBHelper mydb;
    private boolean running;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            askMessages();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mydb = new DBHelper(this);
        running = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        askMessages();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(poll);
        mydb.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void askMessages() {
        Cursor c = mydb.MessagesSelect(-1);
        int held = c.moveToFirst() ? c.getInt(c.getColumnIndex(DBHelper.TABLE_MESSAGES_ID_MESSAGES)) : 0;
        c.close();
        // The highest id ever received counts too, so a deleted message is not fetched again.
        final SharedPreferences prefs = getSharedPreferences(COMET_PREFS, MODE_PRIVATE);
        final int newest = Math.max(held, prefs.getInt("last_id_message", 0));

        new clientcomet(AgencyInfo.ServerIP, AgencyInfo.ServerPort, TIMEOUT) {
            @Override
            protected void onPostExecute(String result) {
                if (!running) return;
                if (result != null && !result.startsWith("error")) {
                    try {
                        int last = newest;
                        for (Message m : new Gson().fromJson(result, Message[].class)) {
                            last = Math.max(last, Integer.valueOf(m.id_message));
                            // MessagesInsert refuses an id it already holds.
                            if (mydb.MessagesInsert(m.id_message, m.sender, m.title, m.context, m.content, m.date, m.type, m.type_body, "unseen")
                                    && !"hidden".equals(m.type)) {
                                notifyMessage(m);
                            }
                        }
                        prefs.edit().putInt("last_id_message", last).apply();
                    } catch (Exception ex) {
                        Log.e("CometService", "bad reply: " + ex.toString());
                    }
                } else {
                    Log.i("CometService", "no reply: " + result);
                }
                handler.postDelayed(poll, INTERVAL);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "{\"AgencyID\":\"" + AgencyInfo.AgencyID + "\",\"last_id_message\":" + newest + "}");
    }

    private void notifyMessage(Message m) {
        int id = Integer.valueOf(m.id_message);
        PendingIntent open = PendingIntent.getActivity(this, id, new Intent(this, MessagesListActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(m.title)
                .setSmallIcon(R.mipmap.icl_logo)
                .setAutoCancel(true)
                .setContentIntent(open);
        // Tagged, so a message id never replaces the price-alarm notification (id 1).
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify("CometService", id, builder.build());
    }
}

/*
 * Background worker that checks a saved low price flight alarm and posts a notification when a
 * cheaper flight with free seats is found. An ACTION_START intent drives goSearchBehind, which
 * needs a network connection, reads the route, due date, fee and passenger count from "UserAlarm"
 * preferences, and clears them once the due date no longer passes the date check. It then reuses
 * an unexpired token from "UserToken" preferences or logs in through WSLogin, and runs a
 * WSAvailable search. The alarm fields, _token and datarecive are instance state filled in that
 * order and read by getNewFlight and processStartNotification. Because the search result arrives
 * in an AsyncTask callback, the notification is posted from onPostExecute.
 */
package mobile.safaryab.charterflight.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.gson.Gson;

import mobile.safaryab.charterflight.CalendarTool;
import mobile.safaryab.charterflight.FlightSearchResultActivity;
import mobile.safaryab.charterflight.R;
import mobile.safaryab.charterflight.broadcast_receivers.NotificationEventReceiver;
import mobile.safaryab.charterflight.ws_job.WSAvailable;
import mobile.safaryab.charterflight.ws_job.WSLogin;

public class NotificationIntentService extends IntentService {
    /**
     * Serves both as the notification id and as the PendingIntent request code, so each new alarm
     * notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "price_alarm";
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_DELETE = "ACTION_DELETE";
    /**
     * Filled by goSearchBehind from "UserAlarm" preferences, and _token from the cache or a login
     * result; getNewFlight and processStartNotification read them afterwards.
     */
    String DEP_NAME = "", DEP_TITLE = "", DES_NAME = "", DES_TITLE = "", ALARM_DUE = "", FLIGHT_FEE = "", PASS_COUNT = "", _token = "";
    public static final String USER_TOKEN = "UserToken";
    /**
     * Flights from the latest successful search, set just before processStartNotification attaches
     * them to the tap intent.
     */
    WSAvailable.FlightDetails[] datarecive;

    public NotificationIntentService() {
        super(NotificationIntentService.class.getSimpleName());
    }

    /**
     * ACTION_START is the only action onHandleIntent acts on.
     */
    public static Intent createIntentStartNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    public static Intent createIntentDeleteNotification(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_DELETE);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getSimpleName(), "onHandleIntent, started handling a notification event");
        try {
            String action = intent.getAction();
            // Calling equals on the constant is safe when the intent has no action; any other
            // action, or none, goes straight to the finally block.
            if (ACTION_START.equals(action)) {
                Log.i("notifi: ", "goSearchBehind();");
                goSearchBehind();
            }
        } finally {
            // Releasing the wakeful intent in finally means the wake lock taken by the starting
            // receiver is released even when goSearchBehind throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void processStartNotification() {
        Log.i("notifi: ", "processStartNotification();");
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Android 8 and later drop a notification whose channel does not exist.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.alarm_fee_title)).build());
        // The builder is tied to the channel created just above, so the notification is shown on
        // Android 8 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setSound(alarmSound)
                .setContentText("\u067e\u0631\u0648\u0627\u0632 " + DEP_TITLE + "-" + DES_TITLE + " \u0628\u0627 \u0642\u06cc\u0645\u062a \u067e\u0627\u06cc\u06cc\u0646 \u062a\u0631 \u067e\u06cc\u062f\u0627 \u0634\u062f!")
                .setSmallIcon(R.mipmap.icl_logo);

        Intent notificationIntent = new Intent(this, FlightSearchResultActivity.class);
        // Tapping the notification opens FlightSearchResultActivity with the matching search
        // results under the "FromNotification" extra.
        notificationIntent.putExtra("FromNotification", datarecive);
        // FLAG_UPDATE_CURRENT swaps in the new extras when a pending intent with the same request
        // code already exists, and Android 12 and later require a mutability flag such as
        // FLAG_IMMUTABLE.
        PendingIntent activity = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(activity);

        // Dismissing the notification fires the delete intent provided by
        // NotificationEventReceiver.
        builder.setDeleteIntent(NotificationEventReceiver.getDeleteIntent(this));
        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        notifyMgr.notify(NOTIFICATION_ID, builder.build());
    }

    private void processDeleteNotification(Intent intent) {
    }

    private void goSearchBehind() {
        if (isNetworkAvailable()) {
            // check for user Alarm
            SharedPreferences alarmPref = getSharedPreferences("UserAlarm", Context.MODE_PRIVATE);
            // Missing keys come back as the "" default, so the run goes on only when an alarm due
            // date has been stored.
            if (alarmPref != null && alarmPref.getString("alarm_due", "")!=null && alarmPref.getString("alarm_due", "")!="") {
                DEP_NAME = alarmPref.getString("dep_name", "");
                DEP_TITLE = alarmPref.getString("dep_title", "");
                DES_NAME = alarmPref.getString("des_name", "");
                DES_TITLE = alarmPref.getString("des_title", "");
                ALARM_DUE = alarmPref.getString("alarm_due", "");
                FLIGHT_FEE = alarmPref.getString("flight_fee", "");
                PASS_COUNT = alarmPref.getString("passenger_count", "");
                // check if ALARM_DUE is valid or expired
                String currentDate = new CalendarTool().getGregorianDate();
                // Slashes in today's Gregorian date become dashes to match the "-" separator given
                // for ALARM_DUE; when isValidDate rejects the pair, the else branch treats the
                // alarm as expired.
                if (CalendarTool.isValidDate(currentDate.replace("/", "-"), ALARM_DUE, "-")) {
                    try {
                        // check token validation
                        SharedPreferences tokenPref = getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE);
                        if (tokenPref != null) {
                            // A default of 0 stands for no stored expiry, and that case fails the
                            // check below.
                            long expTime = tokenPref.getLong("token_expiration", 0);
                            // A cached token is reused only when its expiry is set and still in
                            // the future and its value is non-empty; the search then runs and the
                            // method returns without logging in.
                            if (expTime != 0 && (System.currentTimeMillis() < expTime) && !tokenPref.getString("token_value", "").equalsIgnoreCase("")) {
                                _token = tokenPref.getString("token_value", "");
                                getNewFlight();
                                return;
                            }
                        }

                        // Reached when no usable cached token exists; on success getNewToken
                        // starts the flight search itself.
                        getNewToken();
                    } catch (Exception ex) {

                    }
                } else {
                    // ALARM_DUE is expired so clear the alarm settings
                    SharedPreferences setting = getSharedPreferences("UserAlarm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting.edit();
                    // Clearing removes every key in "UserAlarm", so later runs stop at the
                    // alarm_due check until a new alarm is saved.
                    editor.clear();
                    // commit writes synchronously, which here happens on the IntentService worker
                    // thread.
                    editor.commit();
                }
            }
        }
    }

    // اگر منقضی شده بود مجدد درخواست لاگین بزنیم و جایگزین کنیم
    public void getNewToken() {
        try {
            if (isNetworkAvailable()) {
                WSLogin login = new WSLogin() {
                    @Override
                    public void onPostExecute(String result) {
                        if (result != null && !result.equalsIgnoreCase("")) {

                            SharedPreferences tokenPref = getSharedPreferences("UserToken", MODE_PRIVATE);
                            SharedPreferences.Editor editor = tokenPref.edit();
                            // The stored expiry is now plus 21,599,000 ms, which is one second
                            // short of six hours.
                            editor.putLong("token_expiration", ((System.currentTimeMillis()) + 21599000));
                            editor.putString("token_value", result);
                            // _token must be set before getNewFlight because the search passes it
                            // as its first argument.
                            _token = result;
                            getNewFlight();
                            editor.commit();
                        } else
                            Log.i("INFO", "getNewToken = >> onPostExecute = >> result is empty");
                    }
                };
                // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind
                // other tasks on the default serial executor.
                login.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "demo", "demo");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "getNewToken = >> onPostExecute = >> " + e.toString());
        }
    }

    /**
     * Runs the availability search with the current token and alarm fields, parses the JSON reply
     * into AccessFlights, and notifies for the first flight with free seats priced below
     * FLIGHT_FEE.
     */
    public void getNewFlight() {
        Log.i("notifi: ", "FLIGHT_FEE="+FLIGHT_FEE);
        try {
            if (isNetworkAvailable()) {
                WSAvailable search = new WSAvailable() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(String result) {
                        if (result != null && !result.equalsIgnoreCase("")) {
                            try {
                                Gson gson = new Gson();
                                AccessFlights accessFlights = gson.fromJson(result, AccessFlights.class);
                                // Only a reply whose avl_result reads "true", ignoring case, is
                                // treated as a successful search.
                                if (accessFlights != null && accessFlights.avl_result!=null && accessFlights.avl_result.toLowerCase().equalsIgnoreCase("true")) {
                                    datarecive = accessFlights.data;
                                    // Double.valueOf throws for an empty or non-numeric fee, which
                                    // the catch below logs; a fee of zero or less never triggers a
                                    // notification.
                                    if (datarecive != null && datarecive.length > 0 && FLIGHT_FEE != null && Double.valueOf(FLIGHT_FEE)>0) {
                                        for (FlightDetails cur:
                                             datarecive) {
                                            // For example, with FLIGHT_FEE "1500000", a flight
                                            // with capacity "2" and price_final "1400000" triggers
                                            // the notification, while one with capacity "0" is
                                            // skipped whatever its price.
                                            if(Integer.valueOf(cur.capacity)>0){
                                                if(Double.valueOf(cur.price_final)<Double.valueOf(FLIGHT_FEE)){
                                                    Log.i("notifi: ", "FLIGHT_FEE OK");
                                                    processStartNotification();
                                                    // The break limits each search to a single
                                                    // notification.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else
                                    Log.i("INFO", "getNewFlight = >> onPostExecute = >> accessToken is null or false");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.e("ERROR", "getNewFlight = >> onPostExecute = >> " + ex.toString());
                            }
                        } else
                            Log.i("INFO", "getNewFlight = >> onPostExecute = >> result is empty");
                    }
                };
                // Parameters are passed in the order token, origin name, destination name, due
                // date.
                search.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _token, DEP_NAME, DES_NAME, ALARM_DUE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "getNewFlight = >> onPostExecute = >> " + e.toString());
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * network or any exception gives false.
     */
    public boolean isNetworkAvailable() {
        boolean networkStatus = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() == true) {
                networkStatus = true;
            }
        } catch (Exception ex) {
            System.out.println("CheckConnectivity Exception: " + ex.getMessage());
            android.util.Log.v("connectivity", ex.toString());
        }
        return networkStatus;
    }
}

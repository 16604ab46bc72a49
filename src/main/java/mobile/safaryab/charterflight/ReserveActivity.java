/*
 * Runs the last step of a flight booking: it collects a contact mobile and email, shows a captcha,
 * and sends the captcha answer and the passenger list from the previous screen as JSON to a
 * reservation service. On success it stores the booking locally and opens a payment page in a
 * Custom Tab. Control runs from onCreate through a cached or freshly fetched token (getNewToken),
 * then getCaptcha and setCaptcha; the reserve button then leads through gotoReserve and
 * getReservation, which uses validateFields, copyPassengers and setJSONArray. The shared fields
 * _token, id_request, link_captcha and searchparam carry state between these steps. A 15-minute
 * countdown and an ad banner run alongside, independently of the booking flow.
 */
package mobile.safaryab.charterflight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.whygraphics.gifview.gif.GIFView;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import mobile.safaryab.charterflight.my_extendeds.MyEditView;
import mobile.safaryab.charterflight.my_extendeds.MyFancyButton;
import mobile.safaryab.charterflight.my_extendeds.MyTextView;
import mobile.safaryab.charterflight.ws_job.WSCaptcha;
import mobile.safaryab.charterflight.ws_job.WSGetAdvImage;
import mobile.safaryab.charterflight.ws_job.WSLogin;
import mobile.safaryab.charterflight.ws_job.WSReservation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared between onCreate, the click handlers and the onPostExecute callbacks of
 * the web tasks, which AsyncTask runs on the main thread.
 */
public class ReserveActivity extends AppCompatActivity {
    /**
     * Holds one passenger in the form the reservation service takes: gender as "1" or "2", and
     * dates as year-month-day text; copyPassengers fills one of these per entry of
     * classPassengers.
     */
    public class Passengers {
        public String fnamefa;
        public String lnamefa;
        public String fnameen;
        public String lnameen;
        public String gender;
        public String nationality;
        public String passengerType;
        public String nationalitycode;
        public String passengerCode;
        public String expdate;
        public String birthday;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact_us, menu);

        // The menu resource is shared with another screen; only its action_return item is touched
        // here, given a FontAwesome left arrow tinted with actionBarColor and sized for the action
        // bar.
        MenuItem mi = menu.findItem(R.id.action_return);
        mi.setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_arrow_left)
                        .colorRes(R.color.actionBarColor)
                        .actionBarSize());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any exception while handling a menu item is swallowed, and the item is reported as not
        // handled.
        try {
            int id = item.getItemId();
            switch (id) {
                // The return item simply closes this activity, which goes back to whatever started
                // it.
                case R.id.action_return:
                    finish();
                    return true;
            }

            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * onCreate replaces this array with the "searchparam" intent extra. Index 8 arrives holding
     * the passenger count and index 9 the total price; getCaptcha later overwrites index 8 with
     * the token and sends the whole array to WSCaptcha.
     */
    String[] searchparam = new String[10];
    /**
     * Image address from the last successful captcha response; setCaptcha refuses to load anything
     * while this is null or empty, and reservation errors reload the image from it.
     */
    String link_captcha;
    /**
     * Request id issued together with the captcha and sent as "id_request" in the reservation
     * JSON; it stays null until a captcha response succeeds.
     */
    String id_request;
    /**
     * Access token, empty until it is read from USER_TOKEN preferences or returned by WSLogin; it
     * goes to WSCaptcha through searchparam[8] and to WSReservation as the first argument.
     */
    String _token = "";
    Passengers[] Passengers;
    /**
     * Passenger entries taken at onCreate from InsertPassengersActivity's static list; both
     * copyPassengers and setJSONArray read its length, so it must not be null.
     */
    InsertPassengersActivity.ClassPassengers[] classPassengers;
    String passengersCounts = "";
    /**
     * Kept as text and parsed with Double.parseDouble each time it is compared or sent, so a
     * non-numeric value throws NumberFormatException at those points.
     */
    String totalPrice = "0";
    CheckBox chNotEmail;
    ProgressBar pb;
    MyEditView txtCaptcha;
    MyEditView txtMobile;
    MyEditView txtEmail;
    ImageView imgCaptcha;
    GIFView imgbtnAdvImage;
    String advImageURL = "";
    /**
     * Read by the ad image's click listener to open a browser.
     */
    String advImageClickURL = "";
    LinearLayout layADV;
    DBHelper mydb;

    /**
     * Flipped on every timer tick in the last 30 seconds, and used to alternate the timer text
     * between visible and invisible.
     */
    private boolean blink;
    private MyFancyButton btnReserve;
    private MyTextView textViewShowTime;  //Text view which will display Timer
    private CountDownTimer countDownTimer; //built in android class CountDownTimer
    private long totalTimeCountInMilliseconds; // total count down time in milliseconds
    private long timeBlinkInMilliseconds; // start time of start blinking

    /**
     * Page name that picks which ad entry belongs to this screen, compared ignoring case.
     */
    static final String conditionADV = "img_reserve";
    /**
     * Preference file holding the "mobile" and "email" values that gotoReserve saves and onCreate
     * restores.
     */
    public static final String USER_SETTINGS = "UserSettings";
    /**
     * Preference file holding "token_value" and "token_expiration", an absolute time in epoch
     * milliseconds.
     */
    public static final String USER_TOKEN = "UserToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        Window window = getWindow();
        // Clearing the translucent flag and asking the window to draw system bar backgrounds is
        // what lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // Opened here and closed in onDestroy; InsertToDB writes through it.
        mydb = new DBHelper(this);
        // The ad request runs independently of the token and captcha flow, and the ad is shown
        // only if a matching entry arrives.
        getAdvImage();
        textViewShowTime = findViewById(R.id.tvTimeCount);
        btnReserve = findViewById(R.id.btnReserve);
        // The button stays disabled until getCaptcha's request finishes or fails to start, so a
        // reservation can't be sent before a request id could exist.
        btnReserve.setEnabled(false);
        // The countdown starts at once and is cancelled only in onDestroy.
        StartClock();

        // There is no null check on the extras, so the caller must pass "searchparam" with at
        // least 10 entries, because indexes 8 and 9 are read right below.
        searchparam = this.getIntent().getExtras().getStringArray("searchparam");
        // This read has to happen before getCaptcha reuses index 8 for the token.
        passengersCounts = searchparam[8];
        totalPrice = searchparam[9];
        classPassengers = InsertPassengersActivity.getPassengersList();
        imgCaptcha = findViewById(R.id.imgCaptcha);
        txtMobile = findViewById(R.id.txtMobile);
        txtEmail = findViewById(R.id.txtEmail);
        txtCaptcha = findViewById(R.id.txtCaptcha);
        chNotEmail = findViewById(R.id.chNotEmail);
        // When the box is checked the email field is locked, and getReservation sends the
        // contactus_email string instead of the typed address.
        chNotEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chNotEmail.isChecked()) {
                    txtEmail.setEnabled(false);
                } else {
                    txtEmail.setEnabled(true);
                }
            }
        });

        pb = findViewById(R.id.progressBar2);
        pb.setVisibility(View.INVISIBLE);

        //region Set Saved UserSettings
        try {
            // Restores the contact details saved by gotoReserve; missing keys give empty text.
            SharedPreferences prefs = getSharedPreferences(USER_SETTINGS, Context.MODE_PRIVATE);
            if (prefs != null) {
                txtMobile.setText(prefs.getString("mobile", ""));
                txtEmail.setText(prefs.getString("email", ""));
            }
        } catch (Exception ex) {
        }
        //endregion

        //region Check Local Token And Active Captcha
        try {
            SharedPreferences prefs = getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE);
            if (prefs != null) {
                // The cached token is reused only if an expiry was saved, it is still in the
                // future and the value is non-empty. For example, a token saved at time T expires
                // at T + 21599000; opening the screen at T + 3 h reuses it, while at T + 6 h a new
                // one is fetched. If this block throws, neither request starts and the reserve
                // button stays disabled.
                long prefs_TokenExpirationTime = prefs.getLong("token_expiration", 0);
                if (prefs_TokenExpirationTime != 0 &&
                        System.currentTimeMillis() < prefs_TokenExpirationTime &&
                        !prefs.getString("token_value", "").equalsIgnoreCase("")) {
                    this._token = prefs.getString("token_value", "");
                    getCaptcha();
                } else {
                    getNewToken();
                }
            } else {
                getNewToken();
            }
        } catch (Exception ex) {
        }
        //endregion
    }

    /**
     * Hides the progress bar, then downloads the captcha image on the thread pool and shows it.
     * The guard checks the link_captcha field while the download uses the argument; every caller
     * in this class passes link_captcha itself.
     */
    public void setCaptcha(String urlCaptcha) {
        pb.setVisibility(View.INVISIBLE);
        if (this.link_captcha == null || this.link_captcha.equalsIgnoreCase("")) {
            myToast(getString(R.string.captcha_not_found));
            return;
        }
        try {
            if (isNetworkAvailable()) {
                new ImageLoadTask() {
                    @Override
                    public void onPostExecute(Bitmap result) {
                        try {
                            // A failed download delivers null, which clears the image instead of
                            // throwing.
                            imgCaptcha.setImageBitmap(result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            myToast(getString(R.string.service_not_responde));
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlCaptcha);
            } else {
                myToast(getString(R.string.net_not_avail));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests a fresh token from WSLogin on the thread pool with two fixed arguments. A non-empty
     * result is stored with its expiry and then leads straight to getCaptcha. An empty result only
     * shows a message, so the reserve button stays disabled.
     */
    public void getNewToken() {
        try {
            if (isNetworkAvailable()) {
                new WSLogin() {
                    @Override
                    public void onPostExecute(String result) {
                        if (result == null || result.equalsIgnoreCase("")) {
                            myToast(getString(R.string.service_not_responde));
                            Log.i("INFO", "getNewToken = >> onPostExecute = >> result is empty");
                        } else {
                            SharedPreferences prefs = getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // 21599000 ms is one second short of 6 hours (21600000 ms), so a token
                            // saved at time T is trusted by onCreate until T + 5 h 59 min 59 s.
                            editor.putLong("token_expiration", System.currentTimeMillis() + 21599000); // about 6 hours
                            editor.putString("token_value", result);
                            _token = result;
                            // _token is already set in memory, so the captcha request does not
                            // depend on the preference write; commit then writes synchronously on
                            // the main thread.
                            getCaptcha();
                            editor.commit();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "demo", "demo");
            } else {
                // Without a network nothing is requested, and the reserve button stays disabled
                // because only getCaptcha enables it.
                myToast(getString(R.string.net_not_avail) + "!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error", "getNewToken = >> onPostExecute = >> " + ex.toString());
        }
    }

    /**
     * Puts the token into searchparam[8] and sends the whole array to WSCaptcha. onPreExecute
     * shows the progress bar. onPostExecute re-enables the reserve button on every outcome,
     * including empty, error and unparseable replies, and only a successful reply sets id_request
     * and link_captcha.
     */
    public void getCaptcha() {
        searchparam[8] = _token;
        try {
            if (isNetworkAvailable()) {
                new WSCaptcha() {
                    @Override
                    public void onPostExecute(String result) {
                        btnReserve.setEnabled(true);
                        pb.setVisibility(View.INVISIBLE);
                        if (result == null || result.equalsIgnoreCase("")) {
                            myToast(getString(R.string.service_not_responde));
                            Log.i("INFO", "getCaptcha = >> onPostExecute = >> result is empty");
                            return;
                        }
                        try {
                            // Failure is found by matching raw text before parsing, so only the
                            // exact form "Result":"false" with no spaces counts as an error; any
                            // other reply is parsed as the success shape.
                            if (result.contains("\"Result\":\"false\"")) {
                                Gson gson = new Gson();
                                WSCaptcha.AccessCaptchaFalse ServiceReturn = gson.fromJson(result, WSCaptcha.AccessCaptchaFalse.class);
                                Log.e("WS Error Return", "accessCaptcha- errorcode:" + ServiceReturn.data);
                                // cpt_msg is matched by substring in the order 301, 303, 304, 305,
                                // and the first code it contains decides the message; anything
                                // else gets the generic text.
                                if (ServiceReturn.cpt_msg.contains("301")) {
                                    myToast(getString(R.string.errorcode_301));
                                } else if (ServiceReturn.cpt_msg.contains("303")) {
                                    myToast(getString(R.string.errorcode_303));
                                } else if (ServiceReturn.cpt_msg.contains("304")) {
                                    myToast(getString(R.string.errorcode_304));
                                } else if (ServiceReturn.cpt_msg.contains("305")) {
                                    myToast(getString(R.string.errorcode_305));
                                } else {
                                    myToast(getString(R.string.code_unknown_error));
                                }
                            } else {
                                Gson gson = new Gson();
                                WSCaptcha.AccessCaptcha ServiceReturn = gson.fromJson(result, WSCaptcha.AccessCaptcha.class);
                                // Success needs cpt_result equal to "true" ignoring case.
                                // id_request and link_captcha are stored before setCaptcha runs
                                // because setCaptcha's guard reads link_captcha.
                                if (ServiceReturn != null && ServiceReturn.cpt_result != null && ServiceReturn.cpt_result.toLowerCase().equalsIgnoreCase("true")) {
                                    id_request = ServiceReturn.data.id_request;
                                    link_captcha = ServiceReturn.data.link_captcha;
                                    setCaptcha(link_captcha);
                                } else {
                                    myToast(getString(R.string.service_not_responde));
                                    Log.i("INFO", "getCaptcha = >> onPostExecute = >> accessToken is null or false");
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            myToast(getString(R.string.service_not_responde));
                            Log.e("ERROR", "getCaptcha = >> onPostExecute = >> " + ex.toString());
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        pb.setVisibility(View.VISIBLE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchparam);
            } else {
                // With no network the button is enabled again so the user can retry, for example
                // through RefreshCaptcha.
                btnReserve.setEnabled(true);
                myToast(getString(R.string.net_not_avail));
            }
        } catch (Exception ex) {
            btnReserve.setEnabled(true);
            ex.printStackTrace();
            Log.e("Error", "getCaptcha = >> onPostExecute = >> " + ex.toString());
        }
    }

    /**
     * Click handler wired from the layout; it asks for a new captcha with the current token, which
     * replaces id_request and link_captcha on success.
     */
    public void RefreshCaptcha(View view) {
        getCaptcha();
    }

    /**
     * Saves mobile and email before validation, so they come back next time even if the
     * reservation fails. It then disables the button to block repeat taps; getReservation
     * re-enables it on every exit path.
     */
    public void gotoReserve(View view) {
        SharedPreferences prefs = getSharedPreferences(USER_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mobile", txtMobile.getText().toString());
        editor.putString("email", txtEmail.getText().toString());
        editor.commit();
        btnReserve.setEnabled(false);
        getReservation();
    }

    /**
     * Validates the fields, copies the passengers, builds the request JSON and posts it with the
     * token through WSReservation. On success it records the booking and opens the payment page;
     * on failure it shows a coded message and reloads the captcha image.
     */
    public void getReservation() {
        if (!validateFields()) {
            btnReserve.setEnabled(true);
            return;
        }
        // The result only decides whether to continue; the request body is built by setJSONArray
        // straight from classPassengers.
        if (!copyPassengers()) {
            btnReserve.setEnabled(true);
            return;
        }
        String captcha = txtCaptcha.getText().toString();
        String mobile = txtMobile.getText().toString();
        String email = txtEmail.getText().toString();

        String myJson = "";
        // If a put throws JSONException, myJson stays "" and that empty body is still sent below.
        try {
            JSONObject obj = new JSONObject();
            obj.put("id_request", this.id_request);
            obj.put("captchcode", captcha);
            obj.put("Mobile", mobile);
            // A blank address or a checked box sends the app's contact address from resources
            // instead.
            if (email.equalsIgnoreCase("") || chNotEmail.isChecked()) {
                obj.put("Email", getString(R.string.contactus_email));
            } else {
                obj.put("Email", email);
            }
            // setJSONArray returns null on any failure; org.json's put with a null value removes
            // the key, so the request then has no "Passengers" entry.
            obj.put("Passengers", setJSONArray());
            myJson = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error_ws:", e.toString());
        }
        try {
            if (isNetworkAvailable()) {
                new WSReservation() {
                    @Override
                    public void onPostExecute(String result) {
                        pb.setVisibility(View.INVISIBLE);
                        btnReserve.setEnabled(true);
                        if (result == null || result.equalsIgnoreCase("")) {
                            myToast(getString(R.string.service_not_responde));
                            Log.i("INFO", "getReservation = >> onPostExecute = >> result is empty");
                            return;
                        }
                        try {
                            Gson gson = null;
                            // Codes -407 and -411 are matched in the raw reply text before any
                            // parsing and shown with length 1, the value of Toast.LENGTH_LONG.
                            if (result.contains("\"Result\":\"false\"")) {
                                if (result.contains("\"Msg\":\"-407\"")) {
                                    // Reloads the captcha image from the stored link after a
                                    // failed reservation; the same reload happens in each error
                                    // branch below.
                                    setCaptcha(link_captcha);
                                    myToast(getString(R.string.errorcode_407), 1);
                                } else if (result.contains("\"Msg\":\"-411\"")) {
                                    setCaptcha(link_captcha);
                                    myToast(getString(R.string.errorcode_411), 1);
                                } else {
                                    gson = new Gson();
                                    WSReservation.ReservationFlightsFalse ServiceReturn = gson.fromJson(result, WSReservation.ReservationFlightsFalse.class);
                                    Log.e("WS Error Return", "errorcode:" + ServiceReturn.rsrv_msg);
                                    // rsrv_msg is matched by substring in the listed order and the
                                    // first hit wins; for example "-4000" reaches the 4000 branch
                                    // because it contains none of the earlier codes.
                                    if (ServiceReturn.rsrv_msg.contains("401")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_401));
                                    } else if (ServiceReturn.rsrv_msg.contains("403")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_403));
                                    } else if (ServiceReturn.rsrv_msg.contains("404")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_404));
                                    } else if (ServiceReturn.rsrv_msg.contains("414")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_414));
                                    } else if (ServiceReturn.rsrv_msg.contains("415")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_415));
                                    } else if (ServiceReturn.rsrv_msg.contains("418")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_418));
                                    } else if (ServiceReturn.rsrv_msg.contains("420")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_420));
                                    } else if (ServiceReturn.rsrv_msg.contains("421")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_421));
                                    } else if (ServiceReturn.rsrv_msg.contains("422")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_422));
                                    } else if (ServiceReturn.rsrv_msg.contains("423")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_423));
                                    } else if (ServiceReturn.rsrv_msg.contains("424")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_424));
                                    } else if (ServiceReturn.rsrv_msg.contains("425")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_425));
                                    } else if (ServiceReturn.rsrv_msg.contains("426")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_426));
                                    } else if (ServiceReturn.rsrv_msg.contains("430")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_430));
                                    } else if (ServiceReturn.rsrv_msg.contains("4000")) {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.errorcode_4000));
                                    } else {
                                        setCaptcha(link_captcha);
                                        myToast(getString(R.string.error_unknown));
                                    }
                                }
                            } else {
                                gson = new Gson();
                                WSReservation.ReservationFlightsTrue ServiceReturn = gson.fromJson(result, WSReservation.ReservationFlightsTrue.class);
                                // Success needs a non-null rsrv_result, whose value is not
                                // checked, plus both ids. If either id is null, nothing further
                                // happens and no message is shown.
                                if (ServiceReturn != null && ServiceReturn.rsrv_result != null) {
                                    if (ServiceReturn.data.id_faktor != null && ServiceReturn.data.id_request != null) {
                                        // The price is sent as Double text, so totalPrice
                                        // "1250000" becomes "1250000.0". The local record is
                                        // written before the payment page opens.
                                        InsertToDB(ServiceReturn.data.id_request, ServiceReturn.data.id_faktor, String.valueOf(Double.parseDouble(totalPrice)));
                                        goBankWeb(ServiceReturn.data.id_request, ServiceReturn.data.id_faktor, String.valueOf(Double.parseDouble(totalPrice)));
                                    }
                                } else {
                                    myToast(getString(R.string.service_not_responde));
                                    Log.i("INFO", "getReservation = >> onPostExecute = >> accessToken is null or false");
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            myToast(getString(R.string.service_not_responde));
                            Log.e("ERROR", "getReservation = >> onPostExecute = >> " + ex.toString());
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        pb.setVisibility(View.VISIBLE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this._token, myJson);
            } else {
                myToast(getString(R.string.net_not_avail));
                btnReserve.setEnabled(true);
            }
        } catch (Exception ex) {
            btnReserve.setEnabled(true);
            ex.printStackTrace();
            Log.e("Error", "getReservation = >> onPostExecute = >> " + ex.toString());
        }
    }

    /**
     * Builds the payment review address from the request id, invoice id, price and a fixed version
     * value as query parameters. It opens the address in a Custom Tab with a banafshDark toolbar
     * and the page title, and hands CustomTabActivityHelper a WebviewFallback as the alternative.
     */
    private void goBankWeb(String id_request, String id_faktor, String price) {
        String url = "https://tickets.example/PassengerTicketReview.aspx?ReqId=" + id_request + "&ReqFact=" + id_faktor + "&price=" + price + "&VerId=" + "1.0.0";
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(this, R.color.banafshDark))
                .setShowTitle(true)
                .build();
        CustomTabActivityHelper.openCustomTab(this, customTabsIntent, Uri.parse(url), new WebviewFallback());
    }

    /**
     * Checks the captcha first, then the mobile, and stops at the first empty one with an error on
     * that field; email is not checked here.
     */
    public boolean validateFields() {
        if (TextUtils.isEmpty(txtCaptcha.getText().toString())) {
            txtCaptcha.setError(getString(R.string.captcha_is_empty));
            return false;
        }
        if (TextUtils.isEmpty(txtMobile.getText().toString())) {
            txtMobile.setError(getString(R.string.mobile_is_empty));
            return false;
        }
        return true;
    }

    /**
     * An empty classPassengers returns true and leaves Passengers untouched. Any exception, such
     * as a null Gender or Nationality or a non-numeric date part, returns false and stops the
     * reservation.
     */
    public boolean copyPassengers() {
        try {
            if (classPassengers.length > 0) {
                Passengers = new Passengers[classPassengers.length];
                for (int i = 0; i < classPassengers.length; i++) {
                    Passengers[i] = new Passengers();
                    Passengers[i].passengerType = classPassengers[i].Type;
                    Passengers[i].fnamefa = classPassengers[i].FirstName;
                    Passengers[i].lnamefa = classPassengers[i].LastName;
                    Passengers[i].fnameen = classPassengers[i].FirstNameEn;
                    Passengers[i].lnameen = classPassengers[i].LastNameEn;
                    // "male" in any case maps to "1", and any other value maps to "2".
                    Passengers[i].gender = classPassengers[i].Gender.equalsIgnoreCase("male") ? "1" : "2";
                    Passengers[i].nationality = String.valueOf(classPassengers[i].spNationality);
                    Passengers[i].passengerCode = classPassengers[i].NID;
                    // Keeps the text after the last comma, so "A,B" gives "B"; with no comma
                    // lastIndexOf returns -1, and adding 1 keeps the whole string.
                    Passengers[i].nationalitycode = classPassengers[i].Nationality.substring(classPassengers[i].Nationality.lastIndexOf(",") + 1);

                    // When spNationality is above 1, the passport expiry and birth date are used
                    // as typed; otherwise there is no expiry and the birth date goes through
                    // ConvertShamsiToMiladi.
                    Passengers[i].expdate = classPassengers[i].spNationality > 1 ? classPassengers[i].PassportExpireDateY + "-" + classPassengers[i].PassportExpireDateM + "-" + classPassengers[i].PassportExpireDateD : "";
                    Passengers[i].birthday = classPassengers[i].spNationality > 1 ? classPassengers[i].BirthDateY + "-" + classPassengers[i].BirthDateM + "-" + classPassengers[i].BirthDateD : ConvertShamsiToMiladi(classPassengers[i].BirthDateY, classPassengers[i].BirthDateM, classPassengers[i].BirthDateD);
                }
            }
            return true;
        } catch (Exception ex) {
            Log.e("Err_copyPassengers", " " + ex.toString());
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one JSON object per passenger straight from classPassengers and returns the array, or
     * null on any exception. It decides nationality and birth-date form by its own tests rather
     * than by spNationality.
     */
    public JSONArray setJSONArray() {
        JSONArray array = new JSONArray();
        try {
            if (classPassengers.length > 0) {
                Passengers = new Passengers[classPassengers.length];
                for (int i = 0; i < classPassengers.length; i++) {
                    JSONObject t = new JSONObject();
                    t.put("passengerType", classPassengers[i].Type);
                    t.put("fnamefa", classPassengers[i].FirstName);
                    t.put("lnamefa", classPassengers[i].LastName);
                    t.put("fnameen", classPassengers[i].FirstNameEn);
                    t.put("lnameen", classPassengers[i].LastNameEn);
                    t.put("gender", classPassengers[i].Gender.equalsIgnoreCase("male") ? "1" : "2");
                    // The nationality flag is 1 when the name contains "iran" ignoring case or is
                    // empty, and 2 otherwise.
                    t.put("nationality", (classPassengers[i].Nationality.toLowerCase().contains("iran") || classPassengers[i].Nationality.equalsIgnoreCase("")) ? 1 : 2);
                    t.put("passengerCode", classPassengers[i].NID);
                    // An empty nationality sends "IRI"; otherwise the text after the last comma is
                    // sent, as in copyPassengers.
                    t.put("nationalitycode", (classPassengers[i].Nationality.equalsIgnoreCase("") ? "IRI" : classPassengers[i].Nationality.substring(classPassengers[i].Nationality.lastIndexOf(",") + 1)));
                    // The expiry is sent only when the passport year is non-empty; the year, month
                    // and day are joined with dashes as typed.
                    t.put("expdate", (classPassengers[i].PassportExpireDateY.isEmpty() || classPassengers[i].PassportExpireDateY.equalsIgnoreCase("") ? "" : classPassengers[i].PassportExpireDateY + "-" + classPassengers[i].PassportExpireDateM + "-" + classPassengers[i].PassportExpireDateD));
                    // A year above 1900, such as 1990, is sent as typed, like 1990-5-12; a lower
                    // one, such as 1369, goes through ConvertShamsiToMiladi. parseInt throws on an
                    // empty or non-numeric year, and the catch below then returns null.
                    t.put("birthday", (Integer.parseInt(classPassengers[i].BirthDateY) > 1900 ? classPassengers[i].BirthDateY + "-" + classPassengers[i].BirthDateM + "-" + classPassengers[i].BirthDateD : ConvertShamsiToMiladi(classPassengers[i].BirthDateY, classPassengers[i].BirthDateM, classPassengers[i].BirthDateD)));
                    array.put(t);
                }
            }
            return array;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        } catch (Exception ex) {
            Log.e("Err_copyPassengers", " " + ex.toString());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only when there is an active network and it reports connected; any exception
     * counts as no network. This checks the device link only, not whether the services answer.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            boolean isAvailable = false;
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
            return isAvailable;
        } catch (Exception ex) {
            System.out.println("CheckConnectivity Exception: " + ex.getMessage());
            Log.v("connectivity", ex.toString());
        }
        return false;
    }

    public void myToast(String myMsg) {
        Toast toast = Toast.makeText(this, myMsg, Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * The length is passed straight to Toast; callers here pass 1, the value of Toast.LENGTH_LONG.
     */
    public void myToast(String myMsg, int length) {
        Toast toast = Toast.makeText(this, myMsg, length);
        toast.show();
    }


    /**
     * Integer.valueOf throws NumberFormatException on non-numeric parts, which the callers catch.
     * Each part is zero-padded by String.format and then passed through BigInteger, which drops
     * the padding again: month 3 becomes "03" and then "3", so results look like "1990-3-5".
     */
    public String ConvertShamsiToMiladi(String ShY, String ShM, String ShD) {
        CalendarTool cal = new CalendarTool();
        cal.setIranianDate(Integer.valueOf(ShY), Integer.valueOf(ShM), Integer.valueOf(ShD));
        return new BigInteger(String.format("%04d", cal.getGregorianYear())).toString() + "-" + new BigInteger(String.format("%02d", cal.getGregorianMonth())).toString() + "-" + new BigInteger(String.format("%02d", cal.getGregorianDay())).toString();
    }

    /**
     * Stores the booking locally together with the route label held statically by MainFragment,
     * the Iranian date from a new CalendarTool, and an empty last field.
     */
    public void InsertToDB(String id_request, String id_faktor, String Cost) {
        String stringDepdes = MainFragment.getDepDesLabel();
        CalendarTool cal = new CalendarTool();
        String strShamsiDate = cal.getIranianDate();

        mydb.MyReserveListInsert(id_request, id_faktor, Cost, strShamsiDate, stringDepdes, "");
    }

    /**
     * Downloads and decodes one image on a background thread; setCaptcha supplies the
     * onPostExecute that displays it. IOException gives null, and so does a body that
     * BitmapFactory can't decode.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public Bitmap getURL(String[] urlStr) {
            URL url = null;
            Bitmap bmp = null;
            HttpURLConnection con = null;
            try {
                // Only the first URL passed to execute is used.
                url = new URL(String.valueOf(urlStr[0]));
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.connect();
                InputStream is = con.getInputStream();
                bmp = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
                bmp = null;
            }
            return bmp;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Any other exception, for example from a malformed URL object, also ends as null
            // rather than crashing the task.
            try {
                return getURL(urls);
            } catch (Exception ex) {

            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from updating views after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        mydb.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records in application-wide static state that this screen is in front and which screen
        // it is; onPause clears the name.
        ApplicationRoboFlight.activityResumed();
        ApplicationRoboFlight.activityName = this.getLocalClassName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationRoboFlight.activityPaused();
        ApplicationRoboFlight.activityName = "";
    }

    public void StartClock() {
        // Resets the timer text to the normal style, which the blinking phase replaces with
        // blinkText.
        textViewShowTime.setTextAppearance(getApplicationContext(), R.style.normalText);
        // method call to initialize the values
        setTimer();
        // method call to start the count down timer
        startTimer();
    }

    /**
     * 15 * 60 * 1000 = 900000 ms of total countdown, and blinking starts when less than 30 * 1000
     * = 30000 ms remain.
     */
    private void setTimer() {
        // 15 minutes
        totalTimeCountInMilliseconds = 15 * 60 * 1000;
        // 30 second
        timeBlinkInMilliseconds = 30 * 1000;
    }

    private void startTimer() {
        // Ticks every 500 ms, so the display refreshes twice per second.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {
            public void onTick(long leftTimeInMilliseconds) {
                // Integer division drops the remainder: 125400 ms left gives 125 s, shown as
                // "02:05".
                long seconds = leftTimeInMilliseconds / 1000;

                // In the last 30 seconds each tick reapplies blinkText and flips visibility, so
                // the text shows and hides every half second.
                if (leftTimeInMilliseconds < timeBlinkInMilliseconds) {
                    textViewShowTime.setTextAppearance(getApplicationContext(), R.style.blinkText);
                    if (blink) {
                        textViewShowTime.setVisibility(View.VISIBLE);
                    } else {
                        textViewShowTime.setVisibility(View.INVISIBLE);
                    }
                    blink = !blink; // toggle the value for next time.
                }
                textViewShowTime.setText(String.format("%02d", seconds / 60) + ":" + String.format("%02d", seconds % 60));
            }

            public void onFinish() {
                // Forced visible at the end because the last tick may have hidden it.
                textViewShowTime.setText(R.string.times_up);
                textViewShowTime.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Compares a new Price with totalPrice as doubles. If it is higher, a dialog asks the user to
     * confirm; otherwise the booking is recorded and the payment page opens at once.
     */
    public void DialogPriceUpDelay(final String ReqId, final String ReqFact, String Price) {
        if (Double.parseDouble(Price) > Double.parseDouble(this.totalPrice)) {
            final Dialog dialog = new Dialog(this, R.style.myDialog);
            dialog.setTitle(getApplicationContext().getString(R.string.price_up_delay_title));
            dialog.setContentView(R.layout.dialog_price_up_delay);

            MyFancyButton btnOk = dialog.findViewById(R.id.btnDialogPriceUpDelayOK);
            MyFancyButton btnCancel = dialog.findViewById(R.id.btnDialogPriceUpDelayCancel);
            DecimalFormat formatter = new DecimalFormat("#,###");
            MyTextView mtvPriceUpDelay = dialog.findViewById(R.id.mtvPriceUpDelay);
            // The amount shown is Price divided by 10 with thousands grouping, so 12500000 is
            // displayed as "1,250,000".
            mtvPriceUpDelay.setHint(getString(R.string.price_up_delay_text) + " " + formatter.format(Double.parseDouble(Price) / 10) + " \u062a\u0648\u0645\u0627\u0646 " + getString(R.string.price_up_delay_text2));
            btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog and this screen together.
                    dialog.cancel();
                    finish();
                }
            });
            btnOk.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // OK records the booking and opens payment with totalPrice, as the direct path
                    // below does.
                    InsertToDB(ReqId, ReqFact, String.valueOf(Double.parseDouble(totalPrice)));
                    goBankWeb(ReqId, ReqFact, String.valueOf(Double.parseDouble(totalPrice)));
                    dialog.cancel();
                }
            });
            try {
                // A failure to show the dialog is logged and not rethrown.
                dialog.show();
            } catch (Exception e) {
                Log.w("Error", e.toString());
            }
        } else {
            InsertToDB(ReqId, ReqFact, String.valueOf(Double.parseDouble(totalPrice)));
            goBankWeb(ReqId, ReqFact, String.valueOf(Double.parseDouble(totalPrice)));
        }
    }

    /**
     * Fetches the ad list without arguments and takes the first entry whose page name equals
     * conditionADV. The loop stops at that entry whether or not it is shown. Without a network
     * nothing is requested and the ad area stays as the layout defines it.
     */
    public void getAdvImage() {
        try {
            if (isNetworkAvailable()) {
                new WSGetAdvImage() {
                    @Override
                    public void onPostExecute(String result) {
                        if (result == null || result.equalsIgnoreCase("")) {
                            Log.i("INFO", "getAdvImage = >> onPostExecute = >> result is empty");
                            return;
                        } else {
                            try {
                                Gson gson = new Gson();
                                WSGetAdvImage.GetAdvImageResult ServiceReturn = gson.fromJson(result, WSGetAdvImage.GetAdvImageResult.class);
                                // Any Result other than "false" (ignoring case) goes on to read
                                // Data; a null Data then throws and is caught below.
                                if (!ServiceReturn.Result.toLowerCase().equalsIgnoreCase("false")) {
                                    for (int i = 0; i < ServiceReturn.Data.length; i++) {
                                        if (ServiceReturn.Data[i].urlPageName.toLowerCase().equalsIgnoreCase(conditionADV)) {
                                            if (ServiceReturn.Data[i].urlShow.toLowerCase().equalsIgnoreCase("true") && ServiceReturn.Data[i].urlImage != null && !ServiceReturn.Data[i].urlImage.isEmpty()) {
                                                advImageURL = (ServiceReturn.Data[i].urlImage.toLowerCase().startsWith("http") ? "" : "http://") + ServiceReturn.Data[i].urlImage;
                                                advImageClickURL = (ServiceReturn.Data[i].urlLink.toLowerCase().startsWith("http") ? "" : "http://") + ServiceReturn.Data[i].urlLink;
                                                setAdvImage(advImageURL);
                                            } else {
                                                Log.i("INFO", "getAdvImage = >> onPostExecute = >> eeeeerrrrr");
                                            }
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.e("ERROR", "getAdvImage = >> onPostExecute = >> " + ex.toString());
                            }
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error", "getCaptcha = >> onPostExecute = >> " + ex.toString());
        }
    }

    /**
     * Looks up the ad views on each call. Addresses ending in ".gif" go to GIFView with a "url:"
     * prefix, and all others go through Glide. A tap opens advImageClickURL with ACTION_VIEW, and
     * the ad area is made visible once loading has started.
     */
    public void setAdvImage(String imageURL) {
        if (imageURL == null || imageURL.equalsIgnoreCase(""))
            return;
        imgbtnAdvImage = findViewById(R.id.imgbtnAdvImage);
        layADV = findViewById(R.id.layADV);
        try {
            if (isNetworkAvailable()) {
                Log.i("myURL:", imageURL);
                if (imageURL.toLowerCase().endsWith(".gif")) {
                    imgbtnAdvImage.setGifResource("url:" + imageURL);
                } else {
                    Glide.with(this).load(imageURL).into(imgbtnAdvImage);
                }
                imgbtnAdvImage.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!advImageClickURL.equalsIgnoreCase("") && !advImageClickURL.isEmpty()) {
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                            try {
                                // If parsing throws, the intent is still started without data.
                                launchBrowser.setData(Uri.parse(advImageClickURL));
                            } catch (Exception ex) {
                            }
                            startActivity(launchBrowser);
                        }
                    }
                });
                layADV.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception while setting up the ad hides the whole ad area.
            layADV.setVisibility(View.GONE);
        }
    }

}

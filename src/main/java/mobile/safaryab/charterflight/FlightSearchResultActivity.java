/*
 * Shows the charter flights found for one route and departure date, read from SharedValues, and
 * lets the user sort them, change the day, set a price alarm and pick a flight to book. On a
 * normal start it reuses a saved login token or fetches a new one. It then runs two requests at
 * the same time: WSAvailable fills datarecive for the list, and WSAvailable15 fills datarecive15
 * for the fifteen-day price bar that setTopCal builds. When a price alarm notification opens the
 * screen, the flights come in the intent and the saved alarm search is restored into SharedValues.
 * Changing the day rewrites the shared departure date and repeats the flight request, and
 * goInsertPassengers sends the chosen flight and its total price to InsertPassengersActivity.
 */
package mobile.safaryab.charterflight;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.whygraphics.gifview.gif.GIFView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

import mobile.safaryab.charterflight.cursor_adapters.MyCursorAdapter;
import mobile.safaryab.charterflight.my_extendeds.MyFancyButton;
import mobile.safaryab.charterflight.my_extendeds.MyTextView;
import mobile.safaryab.charterflight.persian_date.PersianDayBar;
import mobile.safaryab.charterflight.persian_date.adapter.PersianDayBarData;
import mobile.safaryab.charterflight.persian_date.item.Day;
import mobile.safaryab.charterflight.persian_date.item.PersianDate;
import mobile.safaryab.charterflight.util.SharedValues;
import mobile.safaryab.charterflight.view.PassengerCountActivity;
import mobile.safaryab.charterflight.ws_job.WSAvailable;
import mobile.safaryab.charterflight.ws_job.WSAvailable15;
import mobile.safaryab.charterflight.ws_job.WSGetAdvImage;
import mobile.safaryab.charterflight.ws_job.WSLogin;

import pl.droidsonroids.gif.GifTextView;

public class FlightSearchResultActivity extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * SharedPreferences file that holds the login token under token_value and its expiry time in
     * milliseconds under token_expiration.
     */
    public static final String USER_TOKEN = "UserToken";
    /**
     * SharedPreferences file for the pending price alarm: route names and titles, departure date,
     * fee and passenger counts. The dialog's OK button writes it, and it is cleared when a
     * notification opens this screen.
     */
    public static final String USER_ALARM = "UserAlarm";
    /**
     * Page name that an advertising entry must carry, compared case-insensitively, for its image
     * to show on this screen.
     */
    static final String conditionADV = "img_search_result";
    Animation animTogether;
    ImageButton back;
    PowerSpinnerView spSort;
    NumberPicker npAdult, npChild, npInfant;
    /**
     * flightsArrayBK is assigned the same array as datarecive, not a copy, so an in-place sort of
     * one reorders the other as well.
     */
    WSAvailable.FlightDetails[] flightsArrayBK;
    WSAvailable15.FlightDetails[] flightsArrayBK15;


    DBHelper mydb;

    MyTextView txtDepToDes, txtFlightDate;
    /**
     * Flights for the current date in list order. Row indexes from displayListView and positions
     * in goInsertPassengers both index into this array, so it must not be reordered between
     * showing the list and picking a row.
     */
    WSAvailable.FlightDetails[] datarecive;
    /**
     * Fares for the fifteen-day window. setTopCal looks up each day here, and MyPagerAdapter pages
     * through it.
     */
    WSAvailable15.FlightDetails[] datarecive15;
    ImageButton imgbtnAlarm;
    Dialog dialogPickPassenger;
    GifTextView imgPB;
    /**
     * step and the three alarm fields count in units of 10000 of price_final. With step 1, each
     * notch of the seek bar moves the alarm fee by one unit.
     */
    int step = 1;
    int alarmMax = 0, alarmMin = 0, alarmDef = 0;
    /**
     * Alarm fee chosen in the dialog, as text in those same units. The OK button multiplies it by
     * 10000 again before saving it.
     */
    String fixVal = "0";

    String _token = "";
    /**
     * Saved alarm fee in full price_final units. It is empty unless a notification opened this
     * screen, and displayListView marks rows priced at or below it with ok.
     */
    String FLIGHT_FEE_SEARCH = "";
    String[] passengersCount;
    boolean isSearchedBefore = false;


    GIFView imgbtnAdvImage;
    String advImageURL = "", advImageClickURL = "";
    LinearLayout layADV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flight_search_result);

        // Lets the window draw the status bar itself so that it can be tinted with the primary
        // color.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // The database helper lives as long as the activity and is closed in onDestroy.
        mydb = new DBHelper(this);
        // The advertising request starts at once. Its reply is applied later by setAdvImage, which
        // finds its own views and does not depend on the flight requests.
        getAdvImage();

        imgPB = findViewById(R.id.imgPB);
        // The progress animation stays hidden until a request's onPreExecute finds nothing on
        // screen yet.
        imgPB.setVisibility(View.INVISIBLE);
        spSort = findViewById(R.id.spSort);
        imgbtnAlarm = findViewById(R.id.imgbtnAlarm);
        txtDepToDes = findViewById(R.id.topCityName);
        txtFlightDate = findViewById(R.id.topDate);
        back = findViewById(R.id.back);


        animTogether = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.together);
        animTogether.setAnimationListener(this);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Choosing a sort entry passes the entry's index to GoSort, which re-sorts datarecive in
        // place and redraws the list.
        spSort.setItems(R.array.sort_array);
        try {
            spSort.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<Object>() {
                @Override
                public void onItemSelected(int oldIndex, @Nullable Object oldItem, int newIndex, Object newItem) {
                    Log.d("A404M", "onItemSelected: item id: " + newIndex);
                    GoSort(newIndex);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // flights passed in from a price alarm notification
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("FromNotification")) {
                isSearchedBefore = true;
                // The extra arrives as an Object array, so each element is cast one by one into a
                // typed FlightDetails array. A failed cast is only logged.
                Object[] temp = (Object[]) getIntent().getSerializableExtra("FromNotification");
                try {
                    datarecive = new WSAvailable.FlightDetails[temp.length];
                    for (int i = 0; i < temp.length; i++)
                        datarecive[i] = (WSAvailable.FlightDetails) temp[i];
                } catch (Exception e) {
                    Log.e("getSerializableExtra", "copy");
                }
                flightsArrayBK = datarecive;
                // Alarm bounds are computed only when the notification carried at least one
                // flight. This call also sorts datarecive by price.
                if (datarecive.length > 0)
                    setAlarmMaxMin(datarecive);


                // Restores the search the alarm was set for, so the captions and later requests
                // use that route, date and passenger count.
                SharedPreferences preference = getSharedPreferences(USER_ALARM, Context.MODE_PRIVATE);
                if (preference != null) {

                    SharedValues.getInstance().setDepCityParam(preference.getString("dep_name", ""));
                    SharedValues.getInstance().setDepCityName(preference.getString("dep_title", ""));
                    SharedValues.getInstance().setDesCityParam(preference.getString("des_name", ""));
                    SharedValues.getInstance().setDesCityName(preference.getString("des_title", ""));
                    SharedValues.getInstance().setDepDate(preference.getString("alarm_due", ""));
                    FLIGHT_FEE_SEARCH = preference.getString("flight_fee", "");
                    SharedValues.getInstance().setPassengersCount(preference.getString("passenger_count", ""));

                    // Clearing the file right after reading it means the same alarm is restored
                    // only once.
                    final SharedPreferences.Editor AlarmEditor = getSharedPreferences(USER_ALARM, Context.MODE_PRIVATE).edit();
                    AlarmEditor.clear();
                    AlarmEditor.commit();

                }

                // Flights with capacity 0 get a price of 999999999.0, so they fall to the bottom
                // when sorted cheapest first.
                for (int i = 0; i < datarecive.length; i++) {
                    if (datarecive[i].capacity.equalsIgnoreCase("0"))
                        datarecive[i].price_final = "999999999.0";
                }

                setTopCaptions();
                // The notified flights are shown as they are, without a new WSAvailable request.
                // Only the fifteen-day fares are fetched.
                displayListView(datarecive);
                // The check stored the token it searched with.
                _token = getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE).getString("token_value", "");
                getNewFlight15();


            }
        } else {
            setTopCaptions();
            // reuse the stored token while it is still valid
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    // An expiry of 0 means no token was ever saved. A missing, expired or empty
                    // token leads to getNewToken, which then starts both flight requests itself.
                    Long exp = sharedPreferences.getLong("token_expiration", 0);
                    if (exp != 0) {
                        Long tsLong = System.currentTimeMillis();
                        if (tsLong < exp) {
                            String temp = sharedPreferences.getString("token_value", "");
                            if (!temp.equalsIgnoreCase("")) {
                                _token = sharedPreferences.getString("token_value", "");
                                // Both requests run at once on the thread pool. Each uses the same
                                // token and the search values read from SharedValues at the moment
                                // of the call.
                                getNewFlight();
                                getNewFlight15();
                            } else {
                                getNewToken();
                            }
                        } else {
                            getNewToken();
                        }
                    } else {
                        getNewToken();
                    }
                } else {
                    getNewToken();
                }
            } catch (Exception x) {
                Log.e("getToken", x.toString());
            }
        }
        // The 15-day fares have not arrived yet at this point, so every day on the bar shows the
        // default price. getNewFlight15 calls setTopCal again once datarecive15 is filled. It
        // follows the alarm's date being restored from a notification.
        setTopCal();
    }

    ArrayList<PersianDayBarData> data = new ArrayList<>();

    /**
     * Rebuilds the fifteen-day bar, running from two days before the departure date to twelve days
     * after it, and labels each day with its fare from datarecive15. For example, a departure on
     * the 10th gives a bar from the 8th through the 22nd.
     */
    private void setTopCal() {
        // data is a field, so it is emptied first. Otherwise each call after a fare update would
        // append another fifteen days.
        data.clear();
        CalendarTool cal = new CalendarTool();
        cal.setGregorianDate(SharedValues.getInstance().getDepDate());
        int FarvardinDay = cal.getIranianDay();
        // PersianDate.init receives the Iranian month and day each reduced by one, while the
        // highlight test below compares getHumanDay with CalendarTool's day unchanged.
        PersianDate startDate = PersianDate.init(cal.getIranianYear(), cal.getIranianMonth() - 1, cal.getIranianDay() - 1, 0, 0, 0, 0);
        startDate.addDays(-2L);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < 15; i++) {
            // Each bar day is formatted as yyyy-MM-dd text and matched against date_flight through
            // searchFlightByDate.
            String temp = format.format(Long.valueOf(startDate.getTime()));
            WSAvailable15.FlightDetails dayFlight = searchFlightByDate(datarecive15, temp);
            DecimalFormat formatter = new DecimalFormat("#,###");

            // A day with no fare in datarecive15 is labelled 1. Until that request returns, this
            // applies to every day.
            int p = 1;
            if (dayFlight != null) {
                try {
                    Log.i("setTopCal", formatter.format(1));
                    // The cast happens before the division, so the fare is first truncated to an
                    // integer and then divided by 10 in integer arithmetic, giving the Toman
                    // figure shown. For example, 2450000.0 gives 245000.
                    p = (int) Double.parseDouble(dayFlight.price_final) / 10;
                } catch (Exception e) {
                    Log.i("setTopCal", e.toString());
                }
            }

            // Only a day whose day of month equals the departure's Iranian day is flagged, which
            // marks the searched date on the bar.
            data.add(new PersianDayBarData(new Day(startDate), formatter.format(p), startDate.getHumanDay() == FarvardinDay));
            startDate.addDay();
        }

        PersianDayBar persianDayBar = findViewById(R.id.persian_day_bar);
        persianDayBar.setDays(data);
        // Tapping a day fetches flights for it through goNextPreDayByDay. The Kotlin listener has
        // to return Unit.
        persianDayBar.setOnDayClickListener(day -> {
            goNextPreDayByDay(day);
            return Unit.INSTANCE;
        });

    }

    /**
     * Scans the array in order and returns the first entry whose date_flight matches date. It
     * returns null for a null or empty array or when nothing matches.
     */
    public WSAvailable15.FlightDetails searchFlightByDate(WSAvailable15.FlightDetails[] data, String date) {
        if (data != null && data.length > 0) {
            for (WSAvailable15.FlightDetails d : data) {
                Log.i("searchFlightByDate", d.date_flight + " " + date);

                if (areDatesEqual(d.date_flight, date))
                    return d;
            }
        }
        return null;
    }

    /**
     * Parses both strings as yyyy-MM-dd, so different leading zeros still match. DateFormat.parse
     * stops after the date, so trailing text such as a time is ignored. A string that cannot be
     * parsed gives false.
     */
    private boolean areDatesEqual(String date1, String date2) {
        boolean isEqual = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date parsedDate1 = sdf.parse(date1);
            Date parsedDate2 = sdf.parse(date2);

            if (parsedDate1 != null && parsedDate2 != null) {
                isEqual = parsedDate1.equals(parsedDate2);
            }

            return isEqual;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void getNewFlight15() {
        try {
            if (isNetworkAvailable()) {
                new WSAvailable15() {
                    @Override
                    public void onPostExecute(String data) {
                        Log.i("inf1", "onPostExecute");
                        if (data != null && !data.equalsIgnoreCase("")) {
                            try {
                                Gson gson = new Gson();
                                WSAvailable15.AccessFlights accessFlights = gson.fromJson(data, WSAvailable15.AccessFlights.class);

                                Log.i("TAG", "onPostExecute: ");
                                if (accessFlights != null && accessFlights.avl_result != null && accessFlights.avl_result.toLowerCase().equalsIgnoreCase("true")) {

                                    flightsArrayBK15 = accessFlights.data;
                                    datarecive15 = accessFlights.data;

                                    setTopCal();


                                } else {
                                    myToast(getString(R.string.service_not_responde));
                                    Log.i("info1", "getNewFlight15Pager = >> onPostExecute = >> accessToken is null or false");

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                myToast(getString(R.string.service_not_responde));

                                Log.e("ERROR", "getNewFlight15Pager = >> onPostExecute = >> " + e.toString());
                            }

                        } else {
                            myToast(getString(R.string.service_not_responde));

                            Log.i("info1", "getNewFlight15Pager = >> onPostExecute = >> result is empty");
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        // The spinner shows only when there are no fares yet, so refreshing over
                        // existing fares shows none.
                        if (datarecive15 == null || datarecive15.length == 0)
                            imgPB.setVisibility(View.VISIBLE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _token, SharedValues.getInstance().getDepCityParam(), SharedValues.getInstance().getDesCityParam(), SharedValues.getInstance().getDepDate());
            } else {
                myToast(getString(R.string.net_not_avail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "getNewFlight15Pager = >> onPostExecute = >> " + e.toString());

        }
    }

    /**
     * Click handler for a fifteen-day page. The page's tag is either closed, which ignores the
     * click, or the page's index into datarecive15. That entry's date becomes the new departure
     * date, and then flights are fetched.
     */
    public void goNewFlightByPager(View v) {
        String temp = v.getTag().toString();
        if (temp.contains("closed")) return;
        Integer i = Integer.valueOf(temp);
        ((ListView) findViewById(R.id.listFlight)).setAdapter(null);
        imgbtnAlarm.setVisibility(View.INVISIBLE);
        imgPB.setVisibility(View.VISIBLE);
        CalendarTool cal = new CalendarTool();
        cal.setGregorianDate(datarecive15[i].date_flight);

        // Each part is zero-padded, stripped of leading zeros through BigInteger, then padded to
        // two digits again. Month 3 ends up as 03, and the date is stored as yyyy-MM-dd.
        String gYear = String.format("%04d", cal.getGregorianYear());
        gYear = new BigInteger(gYear).toString();
        String gMonth = String.format("%02d", cal.getGregorianMonth());
        gMonth = new BigInteger(gMonth).toString();

        String gDay = String.format("%02d", cal.getGregorianDay());
        gDay = new BigInteger(gDay).toString();


        SharedValues.getInstance().setDepDate(gYear + "-" + (gMonth.length() == 1 ? "0" + gMonth : gMonth) + "-" + (gDay.length() == 1 ? "0" + gDay : gDay));


        int day = cal.getIranianDay();
        int year = cal.getIranianYear();
        String dayWeek = cal.getWeekDayStrPersian();
        String month = cal.getMonthTitleStrPersian();


        txtFlightDate.setText(dayWeek + " " + String.valueOf(day) + " " + month + " " + year);
        getNewFlight();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_v2, menu);

        // Set an icon in the ActionBar
        menu.findItem(R.id.action_return).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_arrow_left).colorRes(R.color.actionBarColor).actionBarSize());
        menu.findItem(R.id.action_home).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_home).colorRes(R.color.actionBarColor).actionBarSize());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_return:
                finish();
                return true;
            case R.id.action_home:
                // go home
                Intent x = new Intent(getApplicationContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to a MainActivity already in the back stack and
                // finishes the activities above it, this one included.
                x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(x);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mydb.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records in ApplicationRoboFlight that an activity of the app is in front and which one
        // it is. onPause reverses both.
        ApplicationRoboFlight.activityResumed();
        ApplicationRoboFlight.activityName = this.getLocalClassName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationRoboFlight.activityPaused();
        ApplicationRoboFlight.activityName = "";
    }


    /**
     * The index follows the order of R.array.sort_array: 0 cheapest first, 1 dearest first, 2 by
     * time, 3 by airline, 4 by capacity descending. Times and airlines are compared as strings,
     * capacities as numbers.
     */
    public void GoSort(int sortIndex) {
        // A null or empty list is left untouched. Any exception, such as a price or capacity that
        // is not a number, is only printed, and the list is not redrawn.
        if (datarecive != null && datarecive.length > 0) {
            switch (sortIndex) {
                case 0:
                    try {
                        Arrays.sort(datarecive, Comparator.comparingDouble(fd -> Double.parseDouble(fd.price_final)));
                        displayListView(datarecive);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 1:
                    try {
                        Arrays.sort(datarecive, (WSAvailable.FlightDetails o1, WSAvailable.FlightDetails o2) -> {
                            return Double.compare(Double.parseDouble(o2.price_final), Double.parseDouble(o1.price_final));
                        });
                        displayListView(datarecive);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // time_flight is compared as text, which follows clock order only for
                        // zero-padded times, such as 09:30 before 14:05.
                        Arrays.sort(datarecive, Comparator.comparing(fd -> fd.time_flight));
                        displayListView(datarecive);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        Arrays.sort(datarecive, Comparator.comparing(fd -> fd.airline));
                        displayListView(datarecive);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        Arrays.sort(datarecive, (fd1, fd2) -> Double.compare(Double.parseDouble(fd2.capacity), Double.parseDouble(fd1.capacity)));
                        displayListView(datarecive);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }


    /**
     * Turns the flights into a MatrixCursor and binds it to listFlight through MyCursorAdapter
     * with the flights_list2 row layout. Each cursor column is paired by position with a view id
     * in id. The twelfth column, _id, has no view; it is present because cursor adapters need a
     * column with that name.
     */
    private void displayListView(WSAvailable.FlightDetails[] data) {


        // cursor data
        imgPB.setVisibility(View.INVISIBLE);
        ListView listView = findViewById(R.id.listFlight);


        if (data.length == 0 || data == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.flight_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        String[] columnsMain = new String[]{
                "myID",
                "price_final",
                "Toman",
                "type",
                "capacity",
                "number_flight",
                "carrier",
                "time_flight",
                "airline",
                "airlineIMG",
                "weelchairsupport",
                "_id"
        };
        int[] id = new int[]{
                R.id.flight,
                R.id.price_final,
                R.id.price_toman,
                R.id.type,
                R.id.capacity,
                R.id.number_flight,
                R.id.carrier,
                R.id.time,
                R.id.airline,
                R.id.airlineIMG,
                R.id.llWheelchair,
        };

        MatrixCursor matrixCursor = new MatrixCursor(columnsMain);
        // ok and closed are reset after each row, so one flight's marks do not carry over to the
        // next.
        String ok = "";
        String closed = "";
        for (int i = 0; i <= data.length - 1; i++) {
            // A flight priced at or below the saved alarm fee gets ok appended to its first
            // column.
            if (FLIGHT_FEE_SEARCH != null)
                if (FLIGHT_FEE_SEARCH != "")
                    if (Double.valueOf(data[i].price_final) <= Double.valueOf(FLIGHT_FEE_SEARCH))

                        ok = "ok";

            // A flight with no seats gets closed appended to its first three columns. This is the
            // same word that DialogPickPassengers and goNewFlightByPager look for in a view tag.
            if (Double.valueOf(data[i].capacity) <= 0)
                closed = "closed";
            // The price is shown in Toman: price_final divided by 10 and grouped with commas, so
            // 2450000.0 becomes 245,000.
            int p = (int) (Double.parseDouble(data[i].price_final) / 10);
            DecimalFormat formatter = new DecimalFormat("#,###");
            // The first column is the row index plus its marks. For example, 3okclosed is the
            // fourth flight, with the fee met and no seats left.
            matrixCursor.addRow(new String[]{String.valueOf(i) + ok + closed,
                    formatter.format((p)) + "" + closed,
                    "" + closed,
                    data[i].DisplayLable.equals("اکونومی") ? "چارتر" : data[i].DisplayLable,
                    data[i].capacity,
                    data[i].number_flight,
                    data[i].carrier.contains("unknow") ? "" : data[i].carrier,
                    data[i].time_flight,
                    data[i].airline,
                    "airline_" + data[i].IATA_code.toLowerCase(),
                    data[i].weelchairsupport.toLowerCase(),
                    String.valueOf(i)
            });
            ok = "";
            closed = "";
        }


        MyCursorAdapter dataAdapter = null;
        try {
            dataAdapter = new MyCursorAdapter(this, R.layout.flights_list2, matrixCursor, columnsMain, id, 0);
            listView.setAdapter(dataAdapter);
            listView.setPadding(0, 0, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void myToast(String t) {
        Toast toastMsg = Toast.makeText(this, t, Toast.LENGTH_SHORT);
        toastMsg.show();
    }

    /**
     * Same as the one-argument version, but the caller chooses the toast duration constant.
     */
    public void myToast(String t, int l) {
        Toast toastMsg = Toast.makeText(this, t, l);
        toastMsg.show();
    }


    /**
     * Returns true only when an active network is reported as connected. Any exception while
     * asking, such as a missing connectivity service, gives false.
     */
    public boolean isNetworkAvailable() {
        boolean wifiDataAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if ((activeNetworkInfo != null) && activeNetworkInfo.isConnected()) {
                wifiDataAvailable = true;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }

        return wifiDataAvailable;
    }


    @SuppressLint("StaticFieldLeak")
    public void getNewToken() {
        //Get new token
        try {
            if (isNetworkAvailable()) {
                new WSLogin() {
                    @Override
                    public void onPostExecute(String data) {
                        if (!data.startsWith("myerr")) {
                            imgPB.setVisibility(View.INVISIBLE);
                            if (data != null && !data.equalsIgnoreCase("")) {

                                final SharedPreferences.Editor tokenEditor = getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE).edit();
                                // _token is set before the editor is committed, so the requests
                                // started below already use the new token even though the
                                // preference is written afterwards.
                                tokenEditor.putLong("token_expiration", System.currentTimeMillis() + (21599 * 1000));
                                tokenEditor.putString("token_value", data);
                                _token = data;
                                getNewFlight();
                                getNewFlight15();

                                tokenEditor.commit();


                            } else {

                                myToast(getString(R.string.service_not_responde));

                                Log.i("INFO", "getNewToken = >> onPostExecute = >> result is empty");
                            }

                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        // The spinner shows only while no token is held yet.
                        if (_token == null || _token.equalsIgnoreCase(""))
                            imgPB.setVisibility(View.VISIBLE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "demo", "demo");

            } else {
                myToast(getString(R.string.net_not_avail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "getNewToken = >> onPostExecute = >> " + e.toString());
        }
    }

    private void setSearchTitle(String fromDes, String desDes) {
        setTitle(fromDes.toUpperCase() + " - " + desDes.toUpperCase());
    }


    @SuppressLint("StaticFieldLeak")
    public void getNewFlight() {
        setLockOnPreDay();

        try {
            if (isNetworkAvailable()) {
                new WSAvailable() {
                    @Override
                    public void onPostExecute(String data) {
                        Log.i("inf1", "onPostExecute");
                        Log.i("inf1", data);
                        if (data != null && !data.equalsIgnoreCase("")) {
                            try {
                                // A reply with Result false is decoded as an error, and its
                                // avl_msg is matched against known codes by substring. The first
                                // code found in the message decides the toast, and a code outside
                                // the list shows nothing.
                                if (data.contains("\"Result\":\"false\"")) {
                                    Gson gson = new Gson();
                                    WSAvailable.AccessFlightsFalse avFlights = gson.fromJson(data, WSAvailable.AccessFlightsFalse.class);
                                    Log.e("WS Error Return", "accessFlights- errorcode:" + avFlights.data);
                                    if (avFlights.avl_msg.contains("201"))
                                        myToast(getString(R.string.errorcode_201));
                                    else if (avFlights.avl_msg.contains("202"))
                                        myToast(getString(R.string.errorcode_202));
                                    else if (avFlights.avl_msg.contains("203"))
                                        myToast(getString(R.string.errorcode_203));
                                    else if (avFlights.avl_msg.contains("204"))
                                        myToast(getString(R.string.errorcode_204));
                                    else if (avFlights.avl_msg.contains("2000"))
                                        myToast(getString(R.string.errorcode_2000));
                                    return;
                                }
                                Gson gson = new Gson();
                                WSAvailable.AccessFlights accessFlights = gson.fromJson(data, WSAvailable.AccessFlights.class);
                                Log.e("ERROR", "result123" + data.toString());
                                if (accessFlights != null && accessFlights.avl_result != null && accessFlights.avl_result.toLowerCase().equalsIgnoreCase("true")) {

                                    datarecive = accessFlights.data;
                                    // This is the same closed-flight price substitution as on the
                                    // notification path, so flights from both sources sort alike.
                                    for (int i=0;i<datarecive.length;i++){
                                        if (datarecive[i].capacity.equalsIgnoreCase("0"))
                                            datarecive[i].price_final = "999999999.0";
                                    }
                                    flightsArrayBK = datarecive;

                                    // The alarm range is skipped when the only flight is closed,
                                    // since there would be no open price to bound it.
                                    if (datarecive.length > 1 || (datarecive.length == 1 && !datarecive[0].capacity.equalsIgnoreCase("0")))
                                        setAlarmMaxMin(flightsArrayBK);
                                    if (datarecive.length == 0 || datarecive == null) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.flight_not_found), Toast.LENGTH_SHORT).show();
                                        return;

                                    } else {
                                        // setAlarmMaxMin has just sorted this array in place by
                                        // price. This call sorts it for display the same way.
                                        GoSort(0); //for sort by cheaper
                                    }

                                } else {
                                    myToast(getString(R.string.service_not_responde));

                                    Log.i("INFO", "getNewFlight = >> onPostExecute = >> accessToken is null or false");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                myToast(getString(R.string.service_not_responde));

                                Log.e("ERROR", "getNewFlight = >> onPostExecute = >> " + e.toString());
                            }

                        } else {
                            myToast(getString(R.string.service_not_responde));

                            Log.i("INFO", "getNewFlight = >> onPostExecute = >> result is empty");
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        if (datarecive == null || datarecive.length == 0)
                            imgPB.setVisibility(View.VISIBLE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _token, SharedValues.getInstance().getDepCityParam(), SharedValues.getInstance().getDesCityParam(), SharedValues.getInstance().getDepDate());
            } else {
                myToast(getString(R.string.net_not_avail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "getNewFlight = >> onPostExecute = >> " + e.toString());

        }
    }

    /**
     * Click handler for the alarm button. The animation plays while the fee dialog opens.
     */
    public void gotoAlarmFee(View v) {
        imgbtnAlarm.startAnimation(animTogether);
        DialogAlarmFee(); // show dialog

    }

    /**
     * Derives the alarm seek bar range from the open flights. alarmMax comes from the dearest and
     * alarmMin from the cheapest, each as price_final divided by 10000 and truncated, and then the
     * alarm button is shown. With open fares of 1800000.0 and 3200000.0, the range is 180 to 320.
     */
    public void setAlarmMaxMin(WSAvailable.FlightDetails[] data) {
        if (data.length <= 0) return;
        try {
            // The sort is done in place on the caller's array, which is datarecive in both
            // callers. It compares price_final as numbers, so the first and last open flights
            // taken below are the cheapest and the dearest.
            Arrays.sort(data, Comparator.comparingDouble(fd -> Double.parseDouble(fd.price_final)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only flights with a capacity other than 0 count. The sorted order carries over, so the
        // first and last entries of this list are the bounds.
        ArrayList<WSAvailable.FlightDetails> availableFlights = new ArrayList<>();
        try {
            for (int i = 0; i < data.length; i++)
                if (!data[i].capacity.equalsIgnoreCase("0"))
                    availableFlights.add(data[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            alarmMax = (int) (Float.parseFloat(availableFlights.get(availableFlights.size() - 1).price_final) / 10000);
            alarmMin = (int) (Float.parseFloat(availableFlights.get(0).price_final) / 10000);

            float priceSum = 0;
            for (int i = 0; i < availableFlights.size(); i++)
                if (!availableFlights.get(i).capacity.equalsIgnoreCase("0"))
                    priceSum += Float.parseFloat(availableFlights.get(0).price_final);
            if (priceSum > 0) {
                // The alarm button becomes visible only here, once priceSum is positive.
                alarmDef = (int) (priceSum / (availableFlights.size() + 1) / 10000);
                imgbtnAlarm.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException | IndexOutOfBoundsException ne) {
            // IndexOutOfBoundsException: every flight is closed, so there is no alarm to set
            ne.printStackTrace();
        }

    }

    /**
     * Lets the user choose an alarm fee with a seek bar. On OK, it saves the current search with
     * that fee to USER_ALARM and schedules the check through NotificationEventReceiver.setupAlarm.
     * Seek bar position p stands for the fee alarmMin + p * step, in units of 10000.
     */
    public void DialogAlarmFee() {
        final Dialog dialog = new Dialog(this, R.style.myDialog);
        dialog.setTitle(getApplicationContext().getString(R.string.alarm_fee_title));
        dialog.setContentView(R.layout.dialog_set_alarm_fee);

        // set the custom dialog components - text, seek bar and buttons
        MyFancyButton btnCancel = dialog.findViewById(R.id.btnCancelDialogAlarm);
        MyFancyButton btnOk = dialog.findViewById(R.id.btnOkDialogAlarm);
        SeekBar seekBar1 = dialog.findViewById(R.id.seekBar1);
        final MyTextView mtvAlarmFee = dialog.findViewById(R.id.mtvAlarmFeeDown);

        // The dialog starts at the cheapest fare found, which def keeps before alarmMin is set to
        // 10 as the bar's lower end. With alarmMin 180 and alarmMax 320, the bar's maximum is 310,
        // its progress is 170, and the text shows 180.
        int def = alarmMin;
        alarmMin = 10;
        seekBar1.setMax((alarmMax - alarmMin) / step);
        seekBar1.setProgress((def - alarmMin) / step);
        fixVal = String.valueOf(def);
        mtvAlarmFee.setText(fixVal);


        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The fee is computed as a double and shown without its .0 suffix, so progress 170
                // with a lower end of 10 displays 180.
                double val = alarmMin + progress * step;
                fixVal = String.valueOf(val);
                mtvAlarmFee.setText(fixVal.replace(".0", ""));
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final SharedPreferences.Editor AlarmEditor = getSharedPreferences(USER_ALARM, Context.MODE_PRIVATE).edit();
                    AlarmEditor.putString("dep_name", SharedValues.getInstance().getDepCityParam());
                    AlarmEditor.putString("dep_title", SharedValues.getInstance().getDepCityName());
                    AlarmEditor.putString("des_name", SharedValues.getInstance().getDesCityParam());
                    AlarmEditor.putString("des_title", SharedValues.getInstance().getDesCityName());
                    AlarmEditor.putString("alarm_due", SharedValues.getInstance().getDepDate());
                    // The fee goes back to full units, so 180 becomes 1800000.0 as text.
                    // displayListView later compares prices against this value.
                    AlarmEditor.putString("flight_fee", String.valueOf(Double.valueOf(fixVal) * 10000));
                    AlarmEditor.putString("passenger_count", SharedValues.getInstance().getPassengersCount());
                    // commit writes synchronously, so the values are stored before the alarm is
                    // scheduled.
                    AlarmEditor.commit();
                    mobile.safaryab.charterflight.broadcast_receivers.NotificationEventReceiver.setupAlarm(FlightSearchResultActivity.this);
                } catch (Exception x) {

                    x.printStackTrace();
                    // On failure the dialog stays open, so the user can try again or cancel.
                    return;

                }

                dialog.cancel();

            }
        });

        // show can throw if the activity can no longer host a window. That case is only logged.
        try {
            dialog.show();


        } catch (Exception e) {
            Log.w("Error", e.toString());
        }
    }


    /**
     * Click handler for the next-day and previous-day buttons: btnNexDay moves one day forward,
     * and any other view moves one day back. The new date replaces the shared departure date
     * before getNewFlight runs, because the request reads the date from SharedValues.
     */
    public void goNextPreDay(View v) {
        ((ListView) findViewById(R.id.listFlight)).setAdapter(null);
        imgbtnAlarm.setVisibility(View.INVISIBLE);
        imgPB.setVisibility(View.VISIBLE);
        CalendarTool cal = new CalendarTool();
        cal.setGregorianDate(SharedValues.getInstance().getDepDate());
        if (v.getId() == R.id.btnNexDay) {
            cal.nextDay();
        } else {
            cal.previousDay();
        }
        String gYear = String.format("%04d", cal.getGregorianYear());
        gYear = new BigInteger(gYear).toString();
        String gMonth = String.format("%02d", cal.getGregorianMonth());
        gMonth = new BigInteger(gMonth).toString();

        String gDay = String.format("%02d", cal.getGregorianDay());
        gDay = new BigInteger(gDay).toString();


        SharedValues.getInstance().setDepDate(gYear + "-" + (gMonth.length() == 1 ? "0" + gMonth : gMonth) + "-" + (gDay.length() == 1 ? "0" + gDay : gDay));


        int day = cal.getIranianDay();
        int year = cal.getIranianYear();
        String dayWeek = cal.getWeekDayStrPersian();
        String month = cal.getMonthTitleStrPersian();


        txtFlightDate.setText(dayWeek + " " + String.valueOf(day) + " " + month + " " + year);
        getNewFlight();
    }


    /**
     * Works like goNextPreDay, but the target day comes from a tap on the bar as an Iranian year,
     * month and day.
     */
    public void goNextPreDayByDay(Day day) {
        ((ListView) findViewById(R.id.listFlight)).setAdapter(null);
        imgbtnAlarm.setVisibility(View.INVISIBLE);
        imgPB.setVisibility(View.VISIBLE);
        CalendarTool cal = new CalendarTool();
        cal.setGregorianDate(SharedValues.getInstance().getDepDate());
        // Setting the Gregorian date first gives the calendar a starting state. The Iranian date
        // then overrides it, and the Gregorian fields read below follow from it.
        cal.setIranianDate(day.getYear(), day.getHumanMonth(), day.getHumanDay());
        String gYear = String.format("%04d", cal.getGregorianYear());
        gYear = new BigInteger(gYear).toString();
        String gMonth = String.format("%02d", cal.getGregorianMonth());
        gMonth = new BigInteger(gMonth).toString();

        String gDay = String.format("%02d", cal.getGregorianDay());
        gDay = new BigInteger(gDay).toString();


        SharedValues.getInstance().setDepDate(gYear + "-" + (gMonth.length() == 1 ? "0" + gMonth : gMonth) + "-" + (gDay.length() == 1 ? "0" + gDay : gDay));


        int iranianDay = cal.getIranianDay();
        int year = cal.getIranianYear();
        String dayWeek = cal.getWeekDayStrPersian();
        String month = cal.getMonthTitleStrPersian();


        txtFlightDate.setText(dayWeek + " " + iranianDay + " " + month + " " + year);
        getNewFlight();
    }


    /**
     * Disables the previous-day button only when the departure date equals today's date as given
     * by getGregorianDate. Any other date enables it.
     */
    private void setLockOnPreDay() {
        CalendarTool today = new CalendarTool();
        String nowDate = today.getGregorianDate();
        CalendarTool cal = new CalendarTool();
        cal.setGregorianDate(SharedValues.getInstance().getDepDate());
        ImageButton btnPreDay = findViewById(R.id.btnPreDay);
        if (nowDate.equalsIgnoreCase(cal.getGregorianDate()))
            btnPreDay.setEnabled(false);
        else
            btnPreDay.setEnabled(true);
    }

    /**
     * Clears both captions first, so if the stored date cannot be converted they stay empty
     * instead of showing an older search.
     */
    public void setTopCaptions() {
        txtDepToDes.setText("");
        txtFlightDate.setText("");

        try {
            CalendarTool cal = new CalendarTool();
            cal.setGregorianDate(SharedValues.getInstance().getDepDate());
            int day = cal.getIranianDay();
            int year = cal.getIranianYear();
            String dayWeek = cal.getWeekDayStrPersian();
            String month = cal.getMonthTitleStrPersian();

            txtDepToDes.setText(SharedValues.getInstance().getDepCityName() + " به " + SharedValues.getInstance().getDesCityName());
            txtFlightDate.setText(dayWeek + " " + String.valueOf(day) + " " + month + " " + year);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for a flight row. A tag containing closed is ignored. Otherwise
     * PassengerCountActivity opens as a fragment with the clicked view and datarecive, to collect
     * passenger counts for the chosen flight.
     */
    public void DialogPickPassengers(View v) {
        final String temp = v.getTag().toString();
        Log.i("DialogPickPassengers", temp);
        if (temp.contains("closed"))
            return;
        PassengerCountActivity pc = new PassengerCountActivity(this, FlightSearchResultActivity.this, v, datarecive);
        pc.show(getSupportFragmentManager(), "TAG");

    }

    /**
     * positionText is the flight's index into datarecive. The passenger string holds adult, child
     * and infant counts separated by commas. The total price is computed before
     * InsertPassengersActivity opens, and a total of zero stops here without a message.
     */
    public void goInsertPassengers(String positionText) {
        try {
            Integer Position = Integer.valueOf(positionText);
            String passenger = SharedValues.getInstance().getPassengersCount();
            String mablagh;
            // A charter flight has one fare for everyone, so all passengers count as adults. For
            // example, 2,1,0 becomes 3,0,0, and the total is 3 times price_final.
            if (datarecive[Position].type.contains("charter")) {
                String[] counts = SharedValues.getInstance().getPassengersCount().split(",");
                passenger = String.valueOf(Integer.parseInt(counts[0]) + Integer.parseInt(counts[1])
                        + Integer.parseInt(counts[2])) + "," + "0" + "," + "0";
                mablagh = BigDecimal.valueOf((Integer.parseInt(counts[0]) + Integer.parseInt(counts[1])
                        + Integer.parseInt(counts[2])) * Double.parseDouble(datarecive[Position].price_final)).toPlainString();
            } else {
                // Other flights price each group separately. With 2,1,0 the total is 2 times
                // price_final plus price_final_chd.
                String[] counts = SharedValues.getInstance().getPassengersCount().split(",");
                mablagh = BigDecimal.valueOf(Integer.parseInt(counts[0]) * Double.parseDouble(datarecive[Position].price_final)
                        + Integer.parseInt(counts[1]) * Double.parseDouble(datarecive[Position].price_final_chd)
                        + Integer.parseInt(counts[2]) * Double.parseDouble(datarecive[Position].price_final_inf)).toPlainString();
            }
            if (Double.parseDouble(mablagh) == 0) return;
            // The ten values travel by position in the searchparam extra, so their order must
            // match what the receiving activity reads.
            String[] searchParam = new String[10];
            searchParam[0] = datarecive[Position].from;
            searchParam[1] = datarecive[Position].to;
            searchParam[2] = datarecive[Position].date_flight;
            searchParam[3] = datarecive[Position].time_flight;
            searchParam[4] = datarecive[Position].number_flight;
            searchParam[5] = datarecive[Position].ajency_online_ID;// agency_id
            searchParam[6] = datarecive[Position].cabinclass;
            searchParam[7] = datarecive[Position].airline;
            searchParam[8] = passenger; // passengers count
            searchParam[9] = mablagh; //price_final
            Intent intent = new Intent(this, InsertPassengersActivity.class);
            intent.putExtra("searchparam", searchParam);
            startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.abc_fade_in, R.anim.abc_fade_out).toBundle());
        } catch (Exception x) {
            x.printStackTrace();
            myToast(getString(R.string.error_in_next_step));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    //	show advertising
    @SuppressLint("StaticFieldLeak")
    public void getAdvImage() {
        try {
            //Get Advertising Image
            if (isNetworkAvailable()) {
                new WSGetAdvImage() {
                    @Override
                    public void onPostExecute(String data) {
                        if (data != null && !data.equalsIgnoreCase("")) {
                            try {
                                Gson gson = new Gson();
                                WSGetAdvImage.GetAdvImageResult g = gson.fromJson(data, WSGetAdvImage.GetAdvImageResult.class);

                                if (g.Result.toLowerCase().equalsIgnoreCase("false")) {
                                    return;
                                }
                                for (int i = 0; i < g.Data.length; i++) {
                                    if (g.Data[i].urlPageName.toLowerCase().equalsIgnoreCase(conditionADV)) {
                                        if (g.Data[i].urlShow.toLowerCase().equalsIgnoreCase("true")
                                                && g.Data[i].urlImage != null && !g.Data[i].urlImage.isEmpty()) {
                                            advImageURL = (g.Data[i].urlImage.toLowerCase().startsWith("http") ? "" : "http://") + g.Data[i].urlImage;
                                            advImageClickURL = (g.Data[i].urlLink.toLowerCase().startsWith("http") ? "" : "http://")  + g.Data[i].urlLink;


                                            setAdvImage(advImageURL);

                                        } else {
                                            Log.i("INFO", "getAdvImage = >> onPostExecute = >> eeeeerrrrr");
                                        }
                                        return;
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("ERROR", "getAdvImage = >> onPostExecute = >> " + e.toString());
                            }

                        } else {
                            Log.i("INFO", "getAdvImage = >> onPostExecute = >> result is empty");
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "getCaptcha = >> onPostExecute = >> " + e.toString());

        }
    }


    /**
     * Loads the ad into imgbtnAdvImage: a .gif address goes to GIFView with a url: prefix, and
     * anything else goes through Glide. A tap opens advImageClickURL with whatever app handles
     * ACTION_VIEW. The ad layout becomes visible only after loading has started, and it is hidden
     * if an exception occurs.
     */
    public void setAdvImage(String url) {
        if (url == null || url.equalsIgnoreCase(""))
            return;
        imgbtnAdvImage = findViewById(R.id.imgbtnAdvImage);
        layADV = findViewById(R.id.layADV);
        try {
            if (isNetworkAvailable()) {
                Log.i("myURL:", url);

                if (url.toLowerCase().endsWith(".gif"))
                    imgbtnAdvImage.setGifResource("url:" + url);
                else
                    Glide.with(this).load(url).into(imgbtnAdvImage);
                imgbtnAdvImage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!advImageClickURL.equalsIgnoreCase("") && !advImageClickURL.isEmpty()) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    try {
                                        i.setData(Uri.parse(advImageClickURL));
                                    } catch (Exception ignored) {

                                    }
                                    startActivity(i);
                                }
                            }
                        }
                );
                layADV.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            layADV.setVisibility(View.GONE);
        }
    }





    /**
     * Pager adapter with one page per entry of datarecive15, which must be non-null before the
     * pager asks for its count. Each page shows the day's Iranian date and fare, or a closed
     * notice when capacity is 0 or less.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            Log.d("countInitPager", String.valueOf(datarecive15.length));
            return datarecive15.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the inflated view itself, so identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CalendarTool cal = new CalendarTool();
            cal.setGregorianDate(datarecive15[position].date_flight);
            String gYear = String.format("%04d", cal.getIranianYear());
            gYear = new BigInteger(gYear).toString();
            String gMonth = String.format("%02d", cal.getIranianMonth());
            gMonth = new BigInteger(gMonth).toString();

            String gDay = String.format("%02d", cal.getIranianDay());
            gDay = new BigInteger(gDay).toString();

            View root = LayoutInflater.from(FlightSearchResultActivity.this).inflate(R.layout.item_cover, null);
            TextView txtPager15_price_final = root.findViewById(R.id.txtPager15_price_final);
            TextView txtPager15_price_toman = root.findViewById(R.id.txtPager15_price_toman);
            LinearLayout layPagerday = root.findViewById(R.id.layPager15day);
            TextView txtPagerdate1 = root.findViewById(R.id.txtPager15date1);
            TextView txtPagerdate2 = root.findViewById(R.id.txtPager15date2);
            // The layout's tag is either closed or the page index, and goNewFlightByPager reads it
            // on click.
            if (Double.parseDouble(datarecive15[position].capacity) <= 0) {
                layPagerday.setTag("closed");
                layPagerday.setBackgroundResource(R.drawable.curve_shap_closed);
                txtPager15_price_final.setText("بسته شد!");
                txtPager15_price_toman.setText("Closed");
            } else {
                layPagerday.setTag(position);
                layPagerday.setBackgroundResource(R.drawable.curve_shap);
                int p = (int) (Double.parseDouble(datarecive15[position].price_final) / 10);
                // The Toman figure is formatted with the default locale's currency format, set to
                // IRR with no fraction digits, and is followed by a Toman label.
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                formatter.setMaximumFractionDigits(0);
                formatter.setCurrency(Currency.getInstance("IRR"));
                String moneyString = formatter.format(p);
                txtPager15_price_final.setText(String.valueOf(moneyString));
                txtPager15_price_toman.setText("تومان");

            }
            // The day goes in one text view and year/month/ in the other, each padded to two
            // digits where needed.
            txtPagerdate1.setText(gDay.length() == 1 ? "0" + gDay : gDay);
            txtPagerdate2.setText(gYear + "/" + (gMonth.length() == 1 ? "0" + gMonth : gMonth) + "/");
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }

    /**
     * These callbacks are required by Animation.AnimationListener and do nothing.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

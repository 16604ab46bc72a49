/*
 * Runs a one-way flight search form. The user picks departure and destination through
 * SearchViewFilterMode, picks a day on an in-layout Persian date picker labelled with per-day
 * prices, and then starts FlightSearchResultActivity. The chosen cities and dates live in the
 * SharedValues singleton, which the handlers read and write, so the labels, the reverse button,
 * the last-search list and the outgoing requests stay in step through it. Three background tasks
 * run on the thread pool: WSLogin fetches a token cached in the UserToken preferences,
 * WSAvailable15 uses that token to fetch the prices that setCal puts on the picker, and
 * WSGetAdvImage selects an advert image. Searches are recorded in DBHelper and in the
 * LastSearchData preferences, and tapping a recorded search restores its values. onCreateView must
 * run first, because it fills the static context, activity and text views that the other members
 * use.
 */
package mobile.safaryab.charterflight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jpeng.jpspringmenu.MenuListener;
import com.jpeng.jpspringmenu.SpringMenu;
import com.rilixtech.materialfancybutton.MaterialFancyButton;
import com.whygraphics.gifview.gif.GIFView;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import mobile.safaryab.charterflight.cursor_adapters.LastSearchAdaptor;
import mobile.safaryab.charterflight.my_extendeds.MyFancyButton;
import mobile.safaryab.charterflight.my_extendeds.MyTextView;
import mobile.safaryab.charterflight.persian_date.PersianDatePicker;
import mobile.safaryab.charterflight.persian_date.item.Day;
import mobile.safaryab.charterflight.persian_date.item.PersianDate;
import mobile.safaryab.charterflight.util.BadgeView;
import mobile.safaryab.charterflight.util.SharedValues;
import mobile.safaryab.charterflight.ws_job.WSAvailable15;
import mobile.safaryab.charterflight.ws_job.WSGetAdvImage;
import mobile.safaryab.charterflight.ws_job.WSLogin;

/**
 * Only LastSearchAdaptor.OnItemClickListener does work here; the SpringMenu and animation
 * callbacks below have empty bodies.
 */
public class MainFragment extends Fragment implements MenuListener , Animation.AnimationListener , LastSearchAdaptor.OnItemClickListener {
    /**
     * Static and overwritten by each onCreateView, so static helpers, anonymous listeners and
     * tasks reach the most recently created instance's host; null before the first onCreateView.
     */
    private static Activity activity;
    private static Context context;
    private static final String DATEPICKER = "DatePickerDialog";
    /**
     * The urlPageName that getAdvImage looks for among the advert entries, compared
     * case-insensitively.
     */
    static final String conditionADV = "img_search";
    MaterialFancyButton btnReverse;
    /**
     * Static so getDepDesTitle can read the labels without an instance; they point at views from
     * the latest inflated layout.
     */
    static MyTextView txtWDeparture;
    static MyTextView txtWDestination;
    MyTextView txtWPassengers;
    static MyTextView date;
    MaterialFancyButton date_button;
    Animation animTogether;
    RecyclerView lastSearch;
    Cursor listLastSearch;
    /**
     * Preferences file name shared by InsertLastSearch and LoadLastSearch.
     */
    public static final String LAST_SEARCH_DATA = "LastSearchData";
    String LastSearchDate = "";
    String LastSearchDepName = "";
    String LastSearchDesName = "";
    String[] passengersCount = new String[3];
    /**
     * search writes to the last-search stores only while this is false.
     */
    boolean isLastSearch = false;
    GIFView imgbtnAdvImage;
    /**
     * The availability array from the last WSAvailable15 reply with avl_result "true"; setCal
     * turns each entry into one day's price label, and it stays null until such a reply arrives.
     */
    WSAvailable15.FlightDetails[] datarecive15;
    /**
     * Set to the same array reference as datarecive15 on each successful reply.
     */
    WSAvailable15.FlightDetails[] flightsArrayBK15;
    private LinearLayout layADV;
    RelativeLayout llPickdate;
    DBHelper mydb;
    BadgeView badge;
    ImageView cart_badge;
    private int count = 0;
    SpringMenu mSpringMenu;
    private LinearLayout viewHolder;
    private LinearLayout persianDateHolder;
    PersianDatePicker persianDatePicker;
    boolean isPersianDatePickerOpen = false;

    TabHost tabs;
    LinearLayout llDeparture, llDestination;

    /**
     * Starts empty, takes the cached token in onCreateView if it has not expired, and is replaced
     * when WSLogin replies; sent as the first parameter of each WSAvailable15 request.
     */
    String _token = "";

    /**
     * Enabled from creation, registered in onAttach and removed in onDetach, so it handles back
     * presses the whole time the fragment is attached.
     */
    private final OnBackPressedCallback onBack = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // A first back press only swaps the picker out for the form; the activity finishes
            // only when the picker is not showing.
            if (persianDateHolder.getVisibility() == View.VISIBLE) {
                persianDateHolder.setVisibility(View.INVISIBLE);
                viewHolder.setVisibility(View.VISIBLE);
            } else {
                ((AppCompatActivity) context).finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // The null guards keep the previous static values instead of clearing them.
        if (getContext() != null) {
            context = getContext();
        }
        if (getActivity() != null) {
            activity = getActivity();
        }

        txtWDeparture = rootView.findViewById(R.id.w_text_departure);
        txtWDestination = rootView.findViewById(R.id.w_text_destination);
        btnReverse = rootView.findViewById(R.id.btnReverse);
        llPickdate = rootView.findViewById(R.id.llPickDate);
        llDeparture = rootView.findViewById(R.id.LL11);
        llDestination = rootView.findViewById(R.id.LL12);
        date_button = rootView.findViewById(R.id.date_button);
        date = rootView.findViewById(R.id.dateView);
        lastSearch = rootView.findViewById(R.id.lastSearch);
        imgbtnAdvImage = rootView.findViewById(R.id.imgbtnAdvImage);
        layADV = rootView.findViewById(R.id.layADV);
        viewHolder = rootView.findViewById(R.id.view_holder);
        persianDateHolder = rootView.findViewById(R.id.date_holder);
        persianDatePicker = rootView.findViewById(R.id.persian_date_picker_main);


        // Needs the context set just above; closed again in onDestroy.
        mydb = new DBHelper(context);

        // Must follow the findViewById calls, because LoadLastSearch binds the lastSearch
        // RecyclerView.
        LoadLastSearch();
        // Asynchronous; the advert layout keeps its inflated visibility until a usable reply makes
        // setAdvImage show it.
        getAdvImage();

        // Restores choices already held in SharedValues, so a recreated view shows the previous
        // route instead of the layout's default text.
        if (SharedValues.getInstance().getDepCityName() != null && !SharedValues.getInstance().getDepCityName().isEmpty()) {
            txtWDeparture.setText(SharedValues.getInstance().getDepCityName());
        }

        if (SharedValues.getInstance().getDesCityName() != null && !SharedValues.getInstance().getDesCityName().isEmpty()) {
            txtWDestination.setText(SharedValues.getInstance().getDesCityName());
        }

        // Also recomputes the Gregorian departure date from the stored Persian date; an empty or
        // null value leaves both unchanged.
        setFlightDate(SharedValues.getInstance().getFormatedTime());

        llDeparture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The clicked view's tag is passed as the mode, telling the city picker which end
                // of the route is being chosen; its result comes back as request 3 in
                // onActivityResult.
                Intent goToSearch = new Intent(activity, SearchViewFilterMode.class);
                goToSearch.putExtra("mode", llDeparture.getTag().toString());
                try {
                    // A failure to start the picker is only logged and the form stays as it was.
                    startActivityForResult(goToSearch, 3);

                } catch (Exception e) {
                    Log.e("pickCity", e.toString());
                }

            }

        });

        llDestination.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent goToSearch = new Intent(activity, SearchViewFilterMode.class);
                goToSearch.putExtra("mode", llDestination.getTag().toString());
                try {
                    startActivityForResult(goToSearch, 3);

                } catch (Exception e) {
                    Log.e("pickCity", e.toString());
                }

            }

        });


        llPickdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the date picker and requests fresh prices for it.
                setDate();
            }
        });

        date_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });


        btnReverse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swaps the visible labels through a temporary copy.
                String BakDepTitle = txtWDeparture.getText().toString();
                txtWDeparture.setText(txtWDestination.getText().toString());
                txtWDestination.setText(BakDepTitle);

                // The params, which go into requests and the last-search records, are swapped
                // along with the names. For example, departure A and destination B become
                // departure B and destination A, so what search sends matches what the labels
                // show.
                String BakDepName = SharedValues.getInstance().getDepCityParam();
                String BakDepLabel = SharedValues.getInstance().getDepCityName();
                SharedValues.getInstance().setDepCityParam(SharedValues.getInstance().getDesCityParam());
                SharedValues.getInstance().setDepCityName(SharedValues.getInstance().getDesCityName());
                SharedValues.getInstance().setDesCityParam(BakDepName);
                SharedValues.getInstance().setDesCityName(BakDepLabel);

            }
        });


        try {
            // A cached token is used only when its stored expiry is non-zero and still in the
            // future and its stored value is non-empty.
            SharedPreferences prefs = activity.getSharedPreferences("UserToken", Context.MODE_PRIVATE);
            if (prefs != null) {
                long expirationDate = prefs.getLong("token_expiration", 0);
                if (expirationDate!=0){
                    if (System.currentTimeMillis() < expirationDate) {
                        if (!prefs.getString("token_value", "").equalsIgnoreCase(""))
                            _token = prefs.getString("token_value","");
                    }
                }
            }
            // Called whether or not a valid token was cached, so a fresh token replaces _token
            // when the reply arrives; until then requests carry the cached token or an empty one.
            getNewToken();
        } catch (Exception e) {
            Log.e("getToken", e.toString());
        }

        // On first creation datarecive15 is null, so this installs an empty price map and wires
        // the picker's listeners.
        setCal();

        return rootView;
    }

    /**
     * The date starts one day back because the loop advances it before each put, so entry 0 gets
     * today's date, entry 1 tomorrow's and so on.
     */
    private void setCal() {
        Map<Day, String> map = new HashMap<>();
        PersianDate persianDate = PersianDate.today();
        persianDate.addDays(-1);
        NumberFormat df = new DecimalFormat("#,###");

        if (datarecive15 != null) {
            Log.i("setCal", String.valueOf(datarecive15.length));

            // one price per day, starting today
            for (WSAvailable15.FlightDetails flightDetails : datarecive15) {
                // The cast applies to the parsed double before the integer division. For example,
                // "1234567.8" becomes 1234567, then 123456, which formats as "123,456". A price
                // string that is null or not numeric throws here, and setCal does not catch it.
                int price = (int) Double.parseDouble(flightDetails.price_final) / 10;
                persianDate.addDay();
                map.put(new Day(persianDate), df.format(price));
            }
        }

        Log.d("A404M", "setCal: " + map);

        // The map replaces whatever was set before, so a later reply fully refreshes the labels.
        persianDatePicker.setPriceMap(map);

        // Picking a day stores it, runs search at once and closes the picker, all through
        // setDateBack.
        persianDatePicker.setOnDayClickListener(day -> {
            setDateBack(day);
            Log.d("A404M", "onCreateView: day clicked = " + day);
        });

        // Routes the picker's own back button through the dispatcher, so onBack hides the picker
        // exactly as a hardware back press does; requireContext throws if the fragment is no
        // longer attached.
        persianDatePicker.setOnBackClickListener(view -> {
            AppCompatActivity activity = (AppCompatActivity) requireContext();
            activity.getOnBackPressedDispatcher().onBackPressed();
        });

    }

    @Override
    public void onAttach(Context context) {
        // The cast assumes an AppCompatActivity host. The callback is added without a lifecycle
        // owner, which is why onDetach has to remove it explicitly.
        super.onAttach(context);
        ((AppCompatActivity) context).getOnBackPressedDispatcher().addCallback(onBack);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onBack.remove();
    }

    private void setLastSearch(Cursor c) {

        // The adapter reads rows straight from the cursor and reports clicks to onItemClick by
        // adapter position.
        LastSearchAdaptor adapter = new LastSearchAdaptor(context, c, this);
        lastSearch.setAdapter(adapter);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true);
        lastSearch.setLayoutManager(layoutManager);
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position doubles as the row index into listLastSearch, so the cursor must be
        // the same one bound in setLastSearch.
        if (listLastSearch.moveToPosition(position)) {
            if (position >= 0) {
                CalendarTool cal = new CalendarTool();
                // flight_date holds the Gregorian yyyy-MM-dd string that setFlightDate wrote into
                // SharedValues before the search was recorded; it is converted here back to
                // Iranian parts.
                cal.setGregorianDate(listLastSearch.getString(listLastSearch.getColumnIndex("flight_date")));
                int iDay = cal.getIranianDay();
                int iMonth = cal.getIranianMonth();
                int iYear = cal.getIranianYear();
                cal.getWeekDayStrPersian();
                cal.getMonthTitleStrPersian();

                txtWDeparture.setText(listLastSearch.getString(listLastSearch.getColumnIndex("dep_title")));
                txtWDestination.setText(listLastSearch.getString(listLastSearch.getColumnIndex("des_title")));
                // Written unpadded, e.g. 1403/2/9, which is the same slash-separated form that
                // setFlightDate later splits.
                date.setText(iYear + "/" + iMonth + "/" + iDay);
                SharedValues.getInstance().setFormatedTime(iYear + "/" + iMonth + "/" + iDay);
                // The Gregorian date is taken from the row as is, rather than recomputed from the
                // Persian parts.
                SharedValues.getInstance().setDepDate(listLastSearch.getString(listLastSearch.getColumnIndex("flight_date")));
                SharedValues.getInstance().setDepCityName(listLastSearch.getString(listLastSearch.getColumnIndex("dep_title")));
                SharedValues.getInstance().setDesCityName(listLastSearch.getString(listLastSearch.getColumnIndex("des_title")));
                // Both the titles and the params are restored, so a following search or reverse
                // uses this row's route.
                SharedValues.getInstance().setDepCityParam(listLastSearch.getString(listLastSearch.getColumnIndex("dep_name")));
                SharedValues.getInstance().setDesCityParam(listLastSearch.getString(listLastSearch.getColumnIndex("des_name")));

            }

        }

    }

    /**
     * The checks run in order: network, both city params non-empty, departure date non-empty, and
     * params different ignoring case. The first failing check shows its toast and nothing else
     * happens.
     */
    private void search() {
        if (isNetworkAvailable()) {
            if (SharedValues.getInstance().getDepCityParam() != null && !SharedValues.getInstance().getDepCityParam().isEmpty() && SharedValues.getInstance().getDesCityParam() != null && !SharedValues.getInstance().getDesCityParam().isEmpty()) {
                if (SharedValues.getInstance().getDepDate() != null && !SharedValues.getInstance().getDepDate().isEmpty()) {
                    if (SharedValues.getInstance().getDepCityParam() != null && SharedValues.getInstance().getDesCityParam() != null && SharedValues.getInstance().getDepCityParam().equalsIgnoreCase(SharedValues.getInstance().getDesCityParam())) {
                        Toast.makeText(getContext(), getString(R.string.alert_dep_des_equal), Toast.LENGTH_SHORT).show();
                    } else {
                        // The search is written to both preferences and the database, and the
                        // list of last searches reloaded, only when isLastSearch is false.
                        if (!isLastSearch) {
                            InsertLastSearch();
                            LoadLastSearch();
                        }
                        // No extras are attached; the only search state this class provides is
                        // what it has put into SharedValues.
                        Intent pickPassenger = new Intent(activity, FlightSearchResultActivity.class);
                        startActivity(pickPassenger);
                    }
                } else {
                    Toast.makeText(getContext(), "زمان پرواز خود را مشخص کنید ", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "ابتدا مبدا و مقصد خود را مشخص کنید ", Toast.LENGTH_SHORT).show();
            }
        } else {
            myToast(getString(R.string.net_not_avail));
        }
    }

    /**
     * Builds year/month/day with the Day's human month and day, e.g. 1403, 2, 9 becomes
     * "1403/2/9". setFlightDate turns that into the Gregorian departure date.
     */
    private void setDateBack(Day day) {
        String date = day.getYear() + "/" + day.getHumanMonth() + "/" + day.getHumanDay();

        SharedValues.getInstance().setFormatedTime(date);

        setFlightDate(date);

        // Picking a date also launches the search when validation passes; the picker is hidden
        // afterwards whether or not the search started.
        search();

        persianDateHolder.setVisibility(View.INVISIBLE);
        viewHolder.setVisibility(View.VISIBLE);
    }

    private void setDate() {
        // Requests prices for the current route and date before showing the picker; until the
        // reply reaches setCal, the picker shows the previous price map.
        getNewFlight15();

        viewHolder.setVisibility(View.INVISIBLE);
        persianDateHolder.setVisibility(View.VISIBLE);

    }

    /**
     * Zero-pads every part, e.g. 1403/02/09, unlike the unpadded form setDateBack writes; both
     * split and parse the same way in setFlightDate.
     */
    public static String getCurrentPersianDate() {
        PersianCalendar persianCalendar = new PersianCalendar();
        return new StringBuilder()
                .append(String.format("%04d", persianCalendar.year)).append("/")
                .append(String.format("%02d", persianCalendar.month)).append("/")
                .append(String.format("%02d", persianCalendar.date)).toString();
    }

    /**
     * Reads the static labels, so it throws if no view has been created yet.
     */
    public static String[] getDepDesTitle() {
        String[] DepDesLabel = new String[2];
        DepDesLabel[0] = txtWDeparture.getText().toString();
        DepDesLabel[1] = txtWDestination.getText().toString();
        return DepDesLabel;
    }

    /**
     * A null name is rendered as "null" by string concatenation.
     */
    public static String getDepDesLabel() {
        // From the values the labels show: a reservation made from the price alarm's results has
        // no form behind it.
        return SharedValues.getInstance().getDepCityName() + " - " + SharedValues.getInstance().getDesCityName();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onProgressUpdate(float percent, boolean isOpening) {
    }

    @Override
    public void onMenuClose() {
    }

    @Override
    public void onMenuOpen() {
    }

    /**
     * Request 1 expects a Persian date string in the "mystring" extra, stores it and searches
     * straight away.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("mystring");
                    setFlightDate(result);
                    search();
                }
                break;
        }

        // A second switch on the same code: 2 and 6 do nothing, 3 follows the city picker and 4
        // refreshes the unread badge.
        switch (requestCode) {
            case 2:

                break;
            case 3: //pick city listener
                if (resultCode == Activity.RESULT_OK) {
                    // The labels are re-read from SharedValues, and the picker then opens with
                    // prices for the new route.
                    txtWDeparture.setText(SharedValues.getInstance().getDepCityName());
                    txtWDestination.setText(SharedValues.getInstance().getDesCityName());
                    setDate();
                }
                break;
            case 4:
                updateBadge();
                break;

            case 6:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper opened in onCreateView.
        mydb.close();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as in the foreground and records this host's name; onPause clears both.
        // This relies on the static activity having been set.
        ApplicationRoboFlight.activityResumed();
        ApplicationRoboFlight.activityName = activity.getLocalClassName();


        // Re-reading on resume picks up changes other screens made to SharedValues while this one
        // was paused.
        if (SharedValues.getInstance().getDepCityName() != null && !SharedValues.getInstance().getDepCityName().isEmpty()) {
            txtWDeparture.setText(SharedValues.getInstance().getDepCityName());
        }

        if (SharedValues.getInstance().getDesCityName() != null && !SharedValues.getInstance().getDesCityName().isEmpty()) {
            txtWDestination.setText(SharedValues.getInstance().getDesCityName());
        }

        //set date
        setFlightDate(SharedValues.getInstance().getFormatedTime());

    }

    @Override
    public void onPause() {
        super.onPause();

        ApplicationRoboFlight.activityPaused();
        ApplicationRoboFlight.activityName = "";
    }

    /**
     * Returns true only for an active network that reports connected; a null active network or any
     * exception (for instance no host yet) gives false.
     */
    public boolean isNetworkAvailable() {
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            System.out.println("CheckConnectivity Exception: " + ex.getMessage());
            Log.v("connectivity", ex.toString());
        }
        return false;
    }

    /**
     * Uses the static context, so the toast can appear even from callbacks that run after this
     * view is gone.
     */
    public void myToast(String txt) {
        Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * The same five values go to two places: the preferences keep only the latest search,
     * overwriting the previous one, while DBHelper adds a row whose result is only logged.
     */
    public void InsertLastSearch() {
        try {
            SharedPreferences prefs = activity.getSharedPreferences(LAST_SEARCH_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("dep_title", txtWDeparture.getText().toString());
            editor.putString("des_title", txtWDestination.getText().toString());

            editor.putString("dep_name", SharedValues.getInstance().getDepCityParam());
            editor.putString("des_name", SharedValues.getInstance().getDesCityParam());

            editor.putString("flight_date", SharedValues.getInstance().getDepDate());
            // commit writes synchronously on the calling thread. Any exception here is printed and
            // swallowed, so search still goes on to the results screen.
            editor.commit();
            Log.i("InsertLastSearch", "InsertLastSearch: ");
            Log.d("A404M", "InsertLastSearch: "+mydb.InsertLastSearch(
                    txtWDeparture.getText().toString(),
                    txtWDestination.getText().toString(),
                    SharedValues.getInstance().getDepCityParam(),
                    SharedValues.getInstance().getDesCityParam(),
                    SharedValues.getInstance().getDepDate()
            ));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces listLastSearch with a fresh query and rebinds a new adapter, so the list shows rows
     * inserted since the last load.
     */
    public void LoadLastSearch() {
        try {
            LastSearchDepName = "";
            LastSearchDate = "";
            LastSearchDesName = "";

            listLastSearch = mydb.MyLastSearch();
            setLastSearch(listLastSearch);

            SharedPreferences prefs = activity.getSharedPreferences(LAST_SEARCH_DATA, Context.MODE_PRIVATE);
            if (prefs != null) {
                prefs.getString("dep_title", "");
                prefs.getString("des_title", "");
                prefs.getString("dep_name", "");
                prefs.getString("des_name", "");
                prefs.getString("flight_date", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getAdvImage() {
        try {
            if (isNetworkAvailable()) {
                // Running on the thread-pool executor lets this request proceed alongside WSLogin
                // instead of queueing behind it on the serial default.
                new WSGetAdvImage() {

                    @Override
                    public void onPostExecute(String result) {
                        if (result != null && !result.equalsIgnoreCase("")) {

                            try {
                                Gson gson = new Gson();
                                WSGetAdvImage.GetAdvImageResult my = gson.fromJson(result, WSGetAdvImage.GetAdvImageResult.class);
                                // A Result of "false" in any case stops without touching the
                                // advert layout.
                                if (!my.Result.toLowerCase().equalsIgnoreCase("false")) {
                                    for (int i = 0; i < my.Data.length; i++) {
                                        // Only the first entry whose page name matches is used; a
                                        // matching entry that is hidden or has no image ends the
                                        // search instead of trying later entries.
                                        if (my.Data[i].urlPageName.toLowerCase().equalsIgnoreCase(conditionADV)) {
                                            if (!my.Data[i].urlShow.toLowerCase().equalsIgnoreCase("true") || my.Data[i].urlImage == null || my.Data[i].urlImage.isEmpty()) {
                                                Log.i("INFO", "getAdvImage = >> onPostExecute = >> eeeeerrrrr");
                                                return;
                                            }
                                            advImageURL = (((my.Data[i].urlImage.toLowerCase().startsWith("http") ? "" : "http://") + my.Data[i].urlImage));
                                            advImageClickURL = ((my.Data[i].urlLink.toLowerCase().startsWith("http") ? "" : "http://") + my.Data[i].urlLink);
                                            setAdvImage(advImageURL);
                                            break;
                                        }
                                    }
                                } else {
                                    return;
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
     * Filled by getAdvImage; the click listener reads advImageClickURL when tapped, not when the
     * listener is set.
     */
    String advImageURL = "";
    String advImageClickURL = "";

    public void setAdvImage(String url) {
        if (url != null && !url.equalsIgnoreCase("")) {
            try {
                if (isNetworkAvailable()) {
                    Log.i("myURL:", url);
                    // GIF addresses go to GIFView with a "url:" prefix, and any other address is
                    // loaded by Glide.
                    if(url.toLowerCase().endsWith(".gif")){
                        imgbtnAdvImage.setGifResource("url:"+url);
                    }else{
                        Glide.with(context)
                                .load(url)
                                .into(imgbtnAdvImage);
                    }

                    imgbtnAdvImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty click address makes the tap do nothing.
                            if (!advImageClickURL.equalsIgnoreCase("") && !advImageClickURL.isEmpty()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                try {
                                    intent.setData(Uri.parse(advImageClickURL));
                                } catch (Exception ignore) {

                                }

                                startActivity(intent);
                            }
                        }
                    });

                    // The layout is shown only on this path; an exception while loading hides it
                    // instead.
                    layADV.setVisibility(View.VISIBLE);

                }

            } catch (Exception e) {
                e.printStackTrace();
                layADV.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Expects a Persian "y/m/d" string with at least three numeric parts; anything else throws to
     * the caller. The Gregorian parts are padded, stripped of leading zeros by BigInteger and
     * padded again, so month 3 becomes "03" and day 20 stays "20", giving yyyy-MM-dd.
     */
    public void setFlightDate(String myDate) {
        if (myDate != null && !myDate.isEmpty()) {
            CalendarTool cal = new CalendarTool();
            String[] arrMyDate = myDate.split("/");
            cal.setIranianDate(Integer.valueOf(arrMyDate[0]), Integer.valueOf(arrMyDate[1]), Integer.valueOf(arrMyDate[2]));

            String year = new BigInteger(String.format("%04d", cal.getGregorianYear())).toString();
            String month = new BigInteger(String.format("%02d", cal.getGregorianMonth())).toString();
            String day = new BigInteger(String.format("%02d", cal.getGregorianDay())).toString();

            SharedValues.getInstance().setDepDate(year + "-" + (month.length() == 1 ? "0" + month : month) + "-" + (day.length() == 1 ? "0" + day : day));

            // The date view shows the Persian string exactly as passed in.
            date.setText(myDate);
        }
    }

    public void InProgress(View v) {
        myToast("افزونه ی فوق بزودی در دسترس قرار می گیرد!");
    }

    /**
     * The count comes from DBHelper's unseen messages: above zero, the badge shows it if it is not
     * already visible; at zero, the badge is hidden.
     */
    private void updateBadge() {
        count = mydb.MessagesSelectUnseenCount();
        badge.setText(String.valueOf(count));
        if (count > 0) {
            if (!badge.isShown()) {
                badge.show();
            }
        } else {
            badge.hide();
        }
    }

    /**
     * Sends the token, departure param, destination param and Gregorian departure date, in that
     * order. A reply is used only when avl_result equals "true" ignoring case; an empty or
     * rejected reply leaves the previous prices in place.
     */
    public void getNewFlight15() {
        try {
            if (isNetworkAvailable()) {
                // Logs only whether a token is present, never its value.
                Log.i("onPostExecute1", _token != null && !_token.isEmpty() ? "token set" : "no token");
                new WSAvailable15() {
                    @Override
                    protected void onPreExecute() {
                        if (datarecive15 != null) {
                            int len = datarecive15.length;
                        }
                    }

                    @Override
                    public void onPostExecute(String data) {
                        Log.i("inf1", data != null ? data : "null");
                        if (data == null || data.equalsIgnoreCase("")) {
                            Log.i("info1", "getNewFlight15Pager = >> onPostExecute = >> result is empty");
                            return;
                        }

                        try {
                            Gson gson = new Gson();
                            WSAvailable15.AccessFlights my = gson.fromJson(data, WSAvailable15.AccessFlights.class);

                            Log.i("TAG", "onPostExecute: ");

                            if (my == null || my.avl_result == null || !my.avl_result.equalsIgnoreCase("true")) {
                                Log.i("info1", "getNewFlight15Pager = >> onPostExecute = >> accessToken is null or false");
                                return;
                            }
                            flightsArrayBK15 = my.data;
                            datarecive15 = my.data;

                            // Rebuilds the price map on the picker from the new array.
                            setCal();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("ERROR", "getNewFlight15Pager = >> onPostExecute = >> " + e.toString());
                        }
                    }


                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _token,SharedValues.getInstance().getDepCityParam(), SharedValues.getInstance().getDesCityParam(), SharedValues.getInstance().getDepDate());

            } else {
                myToast(getString(R.string.net_not_avail));

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", "getNewFlight15Pager = >> onPostExecute = >> " + e.toString());
        }
    }

    /**
     * Logs in with two fixed strings. A reply starting with "myerr" is dropped silently, a null or
     * empty reply shows a toast, and any other reply is taken whole as the token.
     */
    public void getNewToken() {
        try {
            if (isNetworkAvailable()) {
                new WSLogin() {
                    @Override
                    protected void onPreExecute() {
                        if (_token != null) {
                            _token.equalsIgnoreCase("");
                        }
                    }

                    @Override
                    public void onPostExecute(String data) {
                        if (data == null || !data.startsWith("myerr")) {
                            if (data == null || data.equalsIgnoreCase("")) {
                                myToast(getString(R.string.service_not_responde));
                                Log.i("INFO", "getNewToken = >> onPostExecute = >> result is empty");
                                return;
                            }

                            SharedPreferences prefs = activity.getSharedPreferences("UserToken", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // token expires after about 5 hours and 59 minutes
                            editor.putLong("token_expiration", System.currentTimeMillis() + 21540000 + 59000);
                            editor.putString("token_value", data);
                            // The in-memory token changes before commit, so requests use it even
                            // if the preferences write fails.
                            _token = data;
                            editor.commit();
                        }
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

}

/*
 * Lets the user pick a departure and a destination airport from one list, filtered by whatever is
 * typed into either of two text fields. The list is built first from airport names and codes
 * cached in preferences, or from the built-in resource arrays, and is rebuilt once a web-service
 * call refreshes that cache. Before fetching, a stored token is reused while it is unexpired, or a
 * new one is requested first. The step field decides which field a list click fills, and picks are
 * written into the SharedValues singleton. Once all four values are set, the activity finishes
 * with RESULT_OK.
 */
package mobile.safaryab.charterflight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import mobile.safaryab.charterflight.my_extendeds.MyFancyButton;
import mobile.safaryab.charterflight.util.SharedValues;
import mobile.safaryab.charterflight.ws_job.WSAirportlist;
import mobile.safaryab.charterflight.ws_job.WSLogin;

public class SearchViewFilterMode extends Activity {
    private static final String TAG = "SearchViewFilterMode";
    private EditText depEditText, desEditText;
    private ListView mListView;
    MyFancyButton btnReverse;
    ImageButton back;
    static final public String USER_TOKEN = "UserToken";
    static final public String AIRPORTS_ITEMS = "AirportsItems";
    String _token = "";
    String depCityName, depCityParam;
    String desCityName, desCityParam;
    String mode = "";
    /**
     * Holds the airports from the last successful response; the cached preference strings are
     * built from it.
     */
    WSAirportlist.AirportDetails[] datarecive;
    /**
     * Set to 0 or 1 by typing and focus changes in the two fields and by list clicks, so the
     * target of the next click follows the field the user last touched.
     */
    int step = 0;//0=>depedittext
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Window features must be requested before setContentView adds content, and the catch
            // keeps a refused request from stopping creation.
            this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        } catch (Exception error) {
            Log.e("search_create", error.toString());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchview_filter);
        Bundle bundle = getIntent().getExtras();
        mode = bundle.getString("mode");
        depEditText = findViewById(R.id.dep_search_view);
        desEditText = findViewById(R.id.des_search_view);
        mListView = findViewById(R.id.list_view);
        btnReverse = findViewById(R.id.btnReverse);
        back = findViewById(R.id.back);

        // Fills the list from the cache or the resource arrays right away, so the screen works
        // offline; UpdateAirports may rebuild it after the network answers.
        UpdateAirportListView();
        UpdateAirports(null);

        // Earlier picks are restored before the text watchers are attached, so this prefill
        // neither changes step nor filters the list.
        if (SharedValues.getInstance().getDepCityName() != null && !SharedValues.getInstance().getDepCityName().isEmpty()) {
            depEditText.setText(SharedValues.getInstance().getDepCityName());
        }
        if (SharedValues.getInstance().getDesCityName() != null && !SharedValues.getInstance().getDesCityName().isEmpty()) {
            desEditText.setText(SharedValues.getInstance().getDesCityName());
        }
        depEditText.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {


            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            // Uses the ListView's own text filter, enabled in UpdateAirportListView. Empty text
            // clears the filter so every airport shows again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                step = 0;
                if (TextUtils.isEmpty(depEditText.getText().toString())) {
                    mListView.clearTextFilter();
                } else {
                    mListView.setFilterText(depEditText.getText().toString());
                }
            }
        });
        // Focus callbacks fire on both gain and loss, so step is overwritten each time either
        // field changes focus state.
        depEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View view, boolean b) {
                step = 0;

            }
        });
        desEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View view, boolean b) {
                step = 1;
            }
        });
        desEditText.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {


            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            public void onTextChanged(CharSequence s, int start, int before, int count) {
                step = 1;
                if (TextUtils.isEmpty(desEditText.getText().toString())) {
                    mListView.clearTextFilter();
                } else {
                    mListView.setFilterText(desEditText.getText().toString());
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each setText fires that field's watcher. The departure watcher runs first (step
                // 0), then the destination one, so step ends at 1 and the list is filtered by the
                // old departure text.
                String temp = depEditText.getText().toString();
                depEditText.setText(desEditText.getText().toString());
                desEditText.setText(temp);

                // The old departure pair is held in locals before it is overwritten, so the stored
                // names and codes swap along with the visible text.
                String depParam = SharedValues.getInstance().getDepCityParam();
                String depName = SharedValues.getInstance().getDepCityName();
                SharedValues.getInstance().setDepCityParam(SharedValues.getInstance().getDesCityParam());
                SharedValues.getInstance().setDepCityName(SharedValues.getInstance().getDesCityName());

                SharedValues.getInstance().setDesCityParam(depParam);
                SharedValues.getInstance().setDesCityName(depName);
            }
        });


    }

    private void setupSearchView() {


        // Applied at the end of every list rebuild, so both fields always use the asset font.
        Typeface iranSansX_regular = Typeface.createFromAsset(getAssets(), "fonts/IRANSansXRegularB.ttf");
        depEditText.setTypeface(iranSansX_regular);

        Typeface iranSansX_regular2 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansXRegularB.ttf");
        desEditText.setTypeface(iranSansX_regular2);
    }

    private void setDepSearch(String query) {
        depEditText.setText(query);
    }

    private void setDesSearch(String query) {
        desEditText.setText(query);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records in application-wide statics that this screen is in front; onPause clears both.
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
     * Reuses the saved token only when its expiration is nonzero, still in the future and its
     * value is non-empty. Any other case goes through getNewToken, which fetches the list itself
     * on success, so either branch ends in getAirportList.
     */
    public void UpdateAirports(View view) {
        //checking network connection
        if (isNetworkAvailable()) {
            try {
                //check if we already have token
                SharedPreferences tokenPrefs = getSharedPreferences(USER_TOKEN, MODE_PRIVATE);
                if (tokenPrefs == null) {
                    getNewToken();
                } else {
                    //get last token
                    long accessTokenExpiration = tokenPrefs.getLong("token_expiration", 0);
                    if (accessTokenExpiration == 0) {
                        //we dont have any token, so get a new one
                        getNewToken();
                    } else if (System.currentTimeMillis() < accessTokenExpiration) {
                        //we have a token that hasnt expired
                        if (!tokenPrefs.getString("token_value", "").equalsIgnoreCase("")) {
                            //we have a working token
                            _token = tokenPrefs.getString("token_value", "");
                            getAirportList();
                        } else {
                            //our token has a problem, get another one
                            getNewToken();
                        }
                    } else {
                        //token has expired, get another one
                        getNewToken();
                    }
                }
            } catch (Exception ex) {

            }

        } else {
            myToast(getString(R.string.net_not_avail));
        }
    }

    /**
     * Runs WSAirportlist on the thread pool with the current _token. The result arrives on the UI
     * thread as JSON, is parsed by Gson and is used only when result reads "true" in any letter
     * case.
     */
    public void getAirportList() {
        try {
            //checking network connection
            if (isNetworkAvailable()) {
                new WSAirportlist() {
                    protected void onPreExecute() {
                    }

                    ;

                    @Override
                    public void onPostExecute(String res) {
                        Log.i("inf1", "onPostExecute");
                        if (res == null || res.equalsIgnoreCase("")) {
                            myToast(getString(R.string.service_not_responde));
                            Log.i("INFO", "getNewFlight = >> onPostExecute = >> result is empty");
                        } else {
                            try {
                                Gson gson = new Gson();
                                WSAirportlist.Airportlist airportlist = gson.fromJson(res, WSAirportlist.Airportlist.class);
                                //check the result of getting flights
                                if (airportlist != null && airportlist.result != null && airportlist.result.toLowerCase().equalsIgnoreCase("true")) {

                                    //get the name and param of the airports
                                    datarecive = airportlist.data;
                                    StringBuilder nameBuilder = new StringBuilder();
                                    StringBuilder paramBuilder = new StringBuilder();
                                    // Commas in names become Persian commas and only go between
                                    // items, so both lists split back to the same length
                                    for (int i = 0; i < datarecive.length; i++) {
                                        // For example, two airports named X and Y with codes P and
                                        // Q give "X,Y" and "P,Q".
                                        nameBuilder.append(i > 0 ? "," : "").append(datarecive[i].name_fa.replace(",", "،"));
                                        paramBuilder.append(i > 0 ? "," : "").append(datarecive[i].IATA_airport);
                                    }

                                    //save airport item
                                    SharedPreferences mSharedPreference = getSharedPreferences(AIRPORTS_ITEMS, MODE_PRIVATE);
                                    SharedPreferences.Editor _editor = mSharedPreference.edit();
                                    _editor.putString("name_fa", nameBuilder.toString());
                                    _editor.putString("IATA_airport", paramBuilder.toString());
                                    // This flag is what UpdateAirportListView checks before it
                                    // trusts the cached strings over the resource arrays.
                                    _editor.putString("ok", "true");
                                    // commit writes synchronously, so the rebuild on the next line
                                    // already reads the new lists.
                                    _editor.commit();
                                    UpdateAirportListView();

                                } else {
                                    myToast(getString(R.string.service_not_responde));
                                    Log.i("INFO", "getNewFlight = >> onPostExecute = >> accessToken is null or false");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                myToast(getString(R.string.service_not_responde));
                                Log.e("ERROR", "getNewFlight = >> onPostExecute = >> " + ex.toString());
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _token);

            } else {
                myToast(getString(R.string.net_not_avail));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error", "getNewFlight = >> onPostExecute = >> " + ex.toString());
        }
    }

    /**
     * Logs in through WSLogin with two fixed arguments. A usable reply is saved as the token, with
     * its expiration, and then chains straight into getAirportList.
     */
    public void getNewToken() {
        try {
            //checking network connection
            if (isNetworkAvailable()) {
                new WSLogin() {
                    @Override
                    public void onPostExecute(String response) {
                        // WSLogin answers "myerror" or "myerrorServer" when it could not ask
                        if (response == null || response.equalsIgnoreCase("") || response.startsWith("myerr")) {
                            myToast(getString(R.string.service_not_responde));
                            Log.i("INFO", "getNewToken = >> onPostExecute = >> result is empty");
                        } else {
                            SharedPreferences mSharedPreference = getSharedPreferences(USER_TOKEN, MODE_PRIVATE);
                            SharedPreferences.Editor _editor = mSharedPreference.edit();
                            // Lifetime is 18,000,000 + 3,540,000 + 59,000 = 21,599,000 ms, one
                            // second under six hours from now.
                            _editor.putLong("token_expiration", System.currentTimeMillis() + (5 * 60 * 60 * 1000) + (59 * 60 * 1000) + (59 * 1000));
                            _editor.putString("token_value", response);
                            _token = response;
                            // getAirportList reads _token, which was assigned just above, so it
                            // does not depend on the preferences commit that follows.
                            getAirportList();
                            _editor.commit();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "demo", "demo");
            } else {
                myToast(getString(R.string.net_not_avail) + "!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error", "getNewToken = >> onPostExecute = >> " + ex.toString());
        }
    }

    /**
     * True only when an active network exists and reports connected; a null network or any
     * exception gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            System.out.println("CheckConnectivity Exception: " + ex.getMessage());
            Log.v("connectivity", ex.toString());
        }
        return false;
    }

    public void myToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the adapter from parallel name and code arrays plus a name-to-code map; a duplicate
     * name keeps the code of its last occurrence. A click reads the name from the row's text1 view
     * and the code from that view's tag.
     */
    private void UpdateAirportListView() {

        String[] names;
        String[] params;
        //find list of airport in local phone
        SharedPreferences mSharedPreference = getSharedPreferences(AIRPORTS_ITEMS, MODE_PRIVATE);
        if (mSharedPreference != null && mSharedPreference.getString("ok", "").equalsIgnoreCase("true")) {
            // The -1 limit keeps trailing empty items, so "X,Y," splits to three entries and both
            // arrays stay aligned.
            names = mSharedPreference.getString("name_fa", "").split(",", -1);
            params = mSharedPreference.getString("IATA_airport", "").split(",", -1);
        }
        //if list does not exists use default list
        else {
            names = getResources().getStringArray(R.array.list_city_array_name);
            params = getResources().getStringArray(R.array.list_city_array_param);
        }
        Map<String, String> datalist = new HashMap<>();
        // Indexes params by the names length, so the code array must be at least as long as the
        // name array.
        for (int i = 0; i < names.length; i++) {
            datalist.put(names[i], params[i]);
        }
        CitySearchAdapter citySearchAdapter=new CitySearchAdapter(this,R.layout.mysimple_list_item,names,datalist);
        mListView.setAdapter(citySearchAdapter);
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int i, long l) {

                String cityname = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
                String cityparam = ((TextView) view.findViewById(android.R.id.text1)).getTag().toString();
                Log.d("listviewclick","1 "+SharedValues.getInstance().getDepCityParam()+SharedValues.getInstance().getDesCityParam());
                // setDepSearch fires the departure watcher (step 0, filter by the chosen name);
                // requestFocus then fires the destination focus listener; clearTextFilter drops
                // the filter; step is finally forced to 1.
                if (step == 0) {
                    depEditText.clearFocus();
                    setDepSearch(cityname);
                    desEditText.requestFocus();
                    mListView.clearTextFilter();
                    depCityName = cityname;
                    depCityParam = cityparam;
                    SharedValues.getInstance().setDepCityName(depCityName);
                    SharedValues.getInstance().setDepCityParam(depCityParam);
                    Log.d("listviewclick","2 "+SharedValues.getInstance().getDepCityParam()+SharedValues.getInstance().getDesCityParam());
                    step = 1;
                } else if (step == 1) {
                    // The destination watcher filters by the chosen name, and the clearTextFilter
                    // call below undoes that.
                    setDesSearch(cityname);
                    desEditText.clearFocus();
                    mListView.clearTextFilter();
                    desCityName = cityname;
                    desCityParam = cityparam;
                    SharedValues.getInstance().setDesCityName(desCityName);
                    SharedValues.getInstance().setDesCityParam(desCityParam);
                    Log.d("listviewclick","3 "+cityparam);
                    // end decides whether the screen closes or asks for the missing choice.
                    end();
                }

            }
        });
        setupSearchView();
    }

    /**
     * The result intent carries no extras, so the caller must read the choices from SharedValues.
     * If any of the four values is null, a toast is shown and the activity stays open.
     */
    private void end() {
        if (SharedValues.getInstance().getDepCityName() != null
                && SharedValues.getInstance().getDepCityParam() != null
                && SharedValues.getInstance().getDesCityName() != null
                && SharedValues.getInstance().getDesCityParam() != null) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            myToast("لطفا مبدا و مقصد خود را انتخاب بفرمایید ");
        }
    }
}

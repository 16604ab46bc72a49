/*
 * Builds the passenger-entry screen for a chosen charter flight: it reads the adult, child and
 * infant counts from the incoming search parameters, shows the flight header, and inflates one
 * form per passenger into a vertical list. Passengers saved earlier in the local database are
 * loaded first, so each form's picker can fill its fields from a saved entry. Radio buttons switch
 * a form between a 10-digit numeric ID and passport entry with a nationality row. On continue,
 * every visible field is checked and each form is read by walking its view tree into a
 * ClassPassengers record. The records are then inserted or updated in the database by ID number
 * and kept in a static field before ReserveActivity starts. Forms are found by walking view
 * hierarchies and matching view ids, so the nesting of the inflated layouts matters.
 */
package mobile.safaryab.charterflight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.internal.ParsingUtil;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobile.safaryab.charterflight.my_extendeds.MyEditView;
import mobile.safaryab.charterflight.my_extendeds.MyFancyButton;
import mobile.safaryab.charterflight.my_extendeds.MyTextView;
import mobile.safaryab.charterflight.util.SharedValues;

/**
 * The activity is also the listener of the animation it loads; its three animation callbacks have
 * empty bodies.
 */
public class InsertPassengersActivity extends AppCompatActivity implements Animation.AnimationListener {
    Animation animTogether;
    ImageButton backButton;
    MyTextView fulldate, topDate, airline, cities, change;
    ImageView airlineIMG;
    /**
     * Raw count string taken from searchparam[8], shaped like "2,1,0": adults, children and
     * infants in that order.
     */
    String passengersCounts = "";
    /**
     * Counts parsed from passengersCounts; their sum sets the size of classPassengers and the
     * number of forms built by dis.
     */
    int adl = 0, chd = 0, inf = 0;
    /**
     * One slot per passenger, all set to false in onCreate.
     */
    boolean[] passengerFlags;
    /**
     * Replaced in onCreate by the array from the launching intent, and passed on unchanged to
     * ReserveActivity.
     */
    String[] searchparam = new String[10];

    /**
     * One record per passenger form, indexed by rank: adults first, then children, then infants,
     * in the order dis creates them.
     */
    ClassPassengers[] classPassengers;

    /**
     * Passengers read from the database by setData, indexed by cursor position; a form's
     * saved-passenger picker copies one of these into its fields.
     */
    ClassPassengers[] cSpinnerPassengersList;

    /**
     * Display entries for the saved-passenger picker, in the same order as cSpinnerPassengersList;
     * stays null when the database returns no rows, and then the pickers get no items.
     */
    ArrayList<PassengerSpinnerList> pspList;

    /**
     * Holds the records filled in gotoReserveActivity; read through getPassengersList and null
     * until that method first runs.
     */
    static ClassPassengers[] classPassengersInfos;

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    DBHelper mydb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_passengers);

        // Must run after setContentView because it looks up tvWarning in the inflated layout.
        setWarningText();
        //----- Customize status bar ---------------------------------------------------//
        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // The extras must carry a String array under "searchparam" with at least nine entries,
        // since index 8 is read below; getExtras returns null when the intent has no extras.
        searchparam = getIntent().getExtras().getStringArray("searchparam");


        airlineIMG = findViewById(R.id.airlineIMG);
        airline = findViewById(R.id.airline);
        cities = findViewById(R.id.cities);
        topDate = findViewById(R.id.topDate);
        fulldate = findViewById(R.id.fulldate);
        backButton = findViewById(R.id.backButton);
        change = findViewById(R.id.change);
        mydb = new DBHelper(this);

        // Example: "2,1,0" gives adl = 2, chd = 1, inf = 0, so three forms are built: ranks 0 and
        // 1 for adults and rank 2 for the child.
        passengersCounts = searchparam[8];
        String[] arr = passengersCounts.split(",");
        adl = Integer.parseInt(arr[0]);
        chd = Integer.parseInt(arr[1]);
        inf = Integer.parseInt(arr[2]);

        // Sized to the total passenger count; the loop below sets each slot to false.
        passengerFlags = new boolean[adl + chd + inf];
        for (int i = 0; i < passengerFlags.length; i++) {
            passengerFlags[i] = false;
        }

        // The together animation is loaded and given this activity as listener; the listener
        // callbacks further down do nothing.
        animTogether = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.together);

        animTogether.setAnimationListener(this);

        // The logo address is formed from the airline image name stored in SharedValues plus a
        // .png suffix.
        String airlineLogoUrl = "http://airline-logos.example/ImagesAirline/" + SharedValues.getInstance().getAirlineImage() + ".png";

        // Looks up the fallback drawable by resource name so Glide has an image to show when the
        // logo download fails.
        int defaultLogoId = getResources().getIdentifier("airline_default", "drawable", getPackageName());

        // CalendarTool is given the departure date from SharedValues and then asked for the day,
        // year, week-day and month values used in both date labels.
        CalendarTool cal = new CalendarTool();
        cal.setGregorianDate(SharedValues.getInstance().getDepDate());

        int day = cal.getIranianDay();
        int year = cal.getIranianYear();
        String strWeekDay = cal.getWeekDayStrPersian();
        String strMonth = cal.getMonthTitleStrPersian();

        Drawable defaultLogo = getResources().getDrawable(defaultLogoId);


        DecimalFormat myFormatter;

        myFormatter = new DecimalFormat("#,###");

        // Glide loads the logo asynchronously into airlineIMG and shows defaultLogo if the load
        // fails.
        Glide.with(this).load(airlineLogoUrl).error(defaultLogo).into(airlineIMG);
        airline.setText(SharedValues.getInstance().getAirline());
        cities.setText(SharedValues.getInstance().getDepCityName() + " به " + SharedValues.getInstance().getDesCityName());
        // topDate shows week day, day and month; fulldate adds the year and the flight time from
        // SharedValues.
        topDate.setText(strWeekDay + " " + String.valueOf(day) + " " + strMonth);
        fulldate.setText(strWeekDay + " " + String.valueOf(day) + " " + strMonth + " " + year + " ساعت : " + SharedValues.getInstance().getFlightTime());

        // setData must run before dis: dis builds each form through CreateLayout, whose spinner
        // setup reads pspList to fill the saved-passenger picker.
        setData();
        dis();

        // The back button and the change link both only finish this activity, returning to the
        // previous screen in the back stack.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Turns two phrases inside the warning string into links: the text of help_insert_pass3 opens
     * LawCharteriActivity and the text of help_insert_pass4 opens PrivacyActivity.
     */
    public void setWarningText() {


        String warningStr = getString(R.string.help_insert_pass2);
        String termsStr = getString(R.string.help_insert_pass3);
        String privacyStr = getString(R.string.help_insert_pass4);

        // Both phrases must appear inside help_insert_pass2; a missing phrase gives index -1, and
        // setSpan rejects a negative start. Each span ends at start plus phrase length, e.g. a
        // 12-character phrase at index 40 covers 40 to 52.
        int termsStrIndex = warningStr.toString().indexOf(termsStr);
        int privacyStrIndex = warningStr.toString().indexOf(privacyStr);


        SpannableString ss = new SpannableString(warningStr);
        ClickableSpan LawCharteri = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent1 = new Intent(InsertPassengersActivity.this, LawCharteriActivity.class);
                startActivity(intent1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link styling from the span but removes its underline.
                super.updateDrawState(ds);

                ds.setUnderlineText(false);

            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent1 = new Intent(InsertPassengersActivity.this, PrivacyActivity.class);
                startActivity(intent1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setUnderlineText(false);

            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a phrase out of its link.
        ss.setSpan(LawCharteri, termsStrIndex, termsStrIndex + termsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacySpan, privacyStrIndex, privacyStrIndex + privacyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        MyTextView myTextView = this.findViewById(R.id.tvWarning);
        myTextView.setLinksClickable(true);
        // LinkMovementMethod routes taps on the spans to their onClick; the transparent highlight
        // hides the tap background.
        myTextView.setMovementMethod(LinkMovementMethod.getInstance());
        myTextView.setText(ss, TextView.BufferType.SPANNABLE);
        myTextView.setHighlightColor(Color.TRANSPARENT);
    }

    public void setWarningTextOld() {
        String str = getString(R.string.help_insert_pass2);

        SpannableString ss = new SpannableString(str);
        ClickableSpan termOfUseSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(InsertPassengersActivity.this, LawCharteriActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setUnderlineText(false);

            }

        };
        ss.setSpan(termOfUseSpan, str.indexOf("["), str.indexOf("]") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        MyTextView myTextView = this.findViewById(R.id.tvWarning);

        myTextView.setText(ss);
        myTextView.setMovementMethod(LinkMovementMethod.getInstance());
        myTextView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Builds a help dialog with a close button and a button that opens the charter rules page in a
     * browser through gotoLaw.
     */
    public void MyDia() {
        final Dialog dialog = new Dialog(InsertPassengersActivity.this, R.style.myDialog);
        dialog.setTitle(this.getApplicationContext().getString(R.string.help_reserve));
        dialog.setContentView(R.layout.dialog_help_insert_passengers);


        MyFancyButton btnCloseDialog = dialog.findViewById(R.id.btnCloseDialog);
        MyFancyButton btnShowLaw = dialog.findViewById(R.id.btnShowLaw);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.cancel();
            }
        });
        // gotoLaw receives the tapped button, whose context starts the browser intent.
        btnShowLaw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoLaw(v);
            }
        });

        // A failure to show the dialog is logged as a warning instead of being thrown.
        try {
            dialog.show();
        } catch (Exception e) {
            Log.w("Error", e.toString());
        }

    }

    /**
     * Public with a View parameter, the signature Android requires for onClick handlers named in
     * layout XML.
     */
    public void gotoHelp(View v) {
        MyDia();
    }

    /**
     * Sends an ACTION_VIEW intent with the BROWSABLE category for the rules page, started from the
     * tapped view's context.
     */
    public void gotoLaw(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://charter-rules.example/LawCharteri.html"));
        v.getContext().startActivity(intent);
    }

    /**
     * Upserts every passenger by ID number: PassengersSelectByNID decides between PassengersInsert
     * for a new NID and PassengersUpdate for a known one, and both get the same arguments.
     */
    private void insertToDB() {
        try {
            for (int i = 0; i < classPassengers.length; i++) {
                if (!mydb.PassengersSelectByNID(classPassengers[i].NID)) {
                    // Birth date is stored as Y/M/D, e.g. 1370, 5 and 12 become "1370/5/12", the
                    // shape setData splits again. Nationality and passport expiry are stored only
                    // for a foreigner (spNationality > 0) and as empty strings otherwise, and the
                    // rank is saved 1-based.
                    mydb.PassengersInsert(classPassengers[i].FirstName, classPassengers[i].LastName, classPassengers[i].FirstNameEn, classPassengers[i].LastNameEn, classPassengers[i].NID, classPassengers[i].BirthDateY + "/" + classPassengers[i].BirthDateM + "/" + classPassengers[i].BirthDateD, classPassengers[i].Gender, classPassengers[i].spNationality > 0 ? classPassengers[i].Nationality : "", classPassengers[i].spNationality > 0 ? classPassengers[i].PassportExpireDateY + "/" + classPassengers[i].PassportExpireDateM + "/" + classPassengers[i].PassportExpireDateD : "", classPassengers[i].Rank + 1);
                } else {
                    mydb.PassengersUpdate(classPassengers[i].FirstName, classPassengers[i].LastName, classPassengers[i].FirstNameEn, classPassengers[i].LastNameEn, classPassengers[i].NID, classPassengers[i].BirthDateY + "/" + classPassengers[i].BirthDateM + "/" + classPassengers[i].BirthDateD, classPassengers[i].Gender, classPassengers[i].spNationality > 0 ? classPassengers[i].Nationality : "", classPassengers[i].spNationality > 0 ? classPassengers[i].PassportExpireDateY + "/" + classPassengers[i].PassportExpireDateM + "/" + classPassengers[i].PassportExpireDateD : "", classPassengers[i].Rank + 1);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, so later passengers are not saved; the trace is printed
            // and the method returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Continue handler: stops at the first invalid visible field, reads each form into its record,
     * saves the records, publishes them through the static field and opens ReserveActivity with
     * the original search parameters.
     */
    public void gotoReserveActivity(View v) {
        if (!validateFields()) return;

        // Each form is found by the vID stored in its record, so record i is filled from form i.
        for (int i = 0; i < classPassengers.length; i++) {
            getAllData(classPassengers[i].vID, i);
        }
        try {
            TimeUnit.SECONDS.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        insertToDB();

        // The static field refers to this same array, which getPassengersList returns.
        classPassengersInfos = classPassengers;

        Intent intent = new Intent(this, ReserveActivity.class);
        intent.putExtra("searchparam", searchparam);
        startActivity(intent);
    }

    /**
     * Depth-first search for the first MyEditView that is empty or out of range and whose
     * grandparent LinearLayout is visible; that field gets an error message and is returned, and
     * null comes back when all fields pass.
     */
    private MyEditView traverseEditTexts(ViewGroup v) {
        MyEditView rt = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof MyEditView) {
                MyEditView w = ((MyEditView) child);
                // The visibility check exempts fields in hidden rows, such as a hidden nationality
                // row; the grandparent must be a LinearLayout for the cast to succeed.
                if (TextUtils.isEmpty(w.getText().toString())) {
                    if (((LinearLayout) w.getParent().getParent()).getVisibility() == View.VISIBLE) {
                        w.setError(getString(R.string.field_is_empty));
                        return w;
                    }
                } else if (w.getId() == R.id.evBirthDateD || w.getId() == R.id.evPassportExpireDateD) {
                    // Day fields, for both birth date and passport expiry, must be 1 to 31; e.g.
                    // "32" or "0" is flagged.
                    if (Integer.parseInt(w.getText().toString()) < 1 || Integer.parseInt(w.getText().toString()) > 31)
                        if (((LinearLayout) w.getParent().getParent()).getVisibility() == View.VISIBLE) {
                            w.setError(getString(R.string.field_has_invalid_data));
                            return w;
                        }
                } else if (w.getId() == R.id.evBirthDateM || w.getId() == R.id.evPassportExpireDateM) {
                    // Month fields must be 1 to 12.
                    if (Integer.parseInt(w.getText().toString()) < 1 || Integer.parseInt(w.getText().toString()) > 12)
                        if (((LinearLayout) w.getParent().getParent()).getVisibility() == View.VISIBLE) {
                            w.setError(getString(R.string.field_has_invalid_data));
                            return w;
                        }

                } else if (w.getId() == R.id.evBirthDateY || w.getId() == R.id.evPassportExpireDateY) {

                    // Year fields must be 1296 to 2100, so e.g. 1370 and 2025 both pass while 999
                    // is flagged.
                    if (Integer.parseInt(w.getText().toString()) < 1296 || Integer.parseInt(w.getText().toString()) > 2100)
                        if (((LinearLayout) w.getParent().getParent()).getVisibility() == View.VISIBLE) {
                            w.setError(getString(R.string.field_has_invalid_data));
                            return w;
                        }

                }
            }
            else if (child instanceof ViewGroup) {
                // The recursion returns as soon as a nested group yields a flagged field, so only
                // the first one in layout order gets an error.
                rt = traverseEditTexts((ViewGroup) child);
                if (rt != null)
                    return rt;
            }
        }
        return rt;
    }

    /**
     * Focuses the flagged field and returns false, or returns true when nothing was flagged.
     */
    private boolean validateFields() {
        MyEditView w = traverseEditTexts((ViewGroup) findViewById(R.id.listPassengers));
        if (w != null) w.requestFocus();
        return !(w != null);
    }

    /**
     * Copies one form's inputs into classPassengers[rank] by matching view ids while walking the
     * tree depth-first.
     */
    private View traverseViews(ViewGroup v, int rank) {
        View rt = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof MyEditView) {
                MyEditView editText = ((MyEditView) child);
                if (editText.getId() == R.id.evFirstNameEn)
                    classPassengers[rank].FirstNameEn = editText.getText().toString();
                else if (editText.getId() == R.id.evLastNameEn)
                    classPassengers[rank].LastNameEn = editText.getText().toString();
                else if (editText.getId() == R.id.evNID)
                    classPassengers[rank].NID = editText.getText().toString();
                else if (editText.getId() == R.id.evBirthDateY)
                    classPassengers[rank].BirthDateY = editText.getText().toString();
                else if (editText.getId() == R.id.evBirthDateM)
                    classPassengers[rank].BirthDateM = editText.getText().toString();
                else if (editText.getId() == R.id.evBirthDateD)
                    classPassengers[rank].BirthDateD = editText.getText().toString();
                else if (editText.getId() == R.id.evPassportExpireDateY)
                    classPassengers[rank].PassportExpireDateY = editText.getText().toString();
                else if (editText.getId() == R.id.evPassportExpireDateM)
                    classPassengers[rank].PassportExpireDateM = editText.getText().toString();
                else if (editText.getId() == R.id.evPassportExpireDateD)
                    classPassengers[rank].PassportExpireDateD = editText.getText().toString();
            } else if (child instanceof RadioButton) {
                RadioButton radioButton = ((RadioButton) child);
                if (radioButton.isChecked()) {
                    // The checked button sets spNationality: the iran button gives 0 and any other
                    // checked button gives 1.
                    classPassengers[rank].spNationality = radioButton.getId() == R.id.iran ? 0 : 1;
                }
            } else if (child instanceof MyTextView) {
                // For nationality, the displayed text is stored, in the "name,CODE" shape that
                // SelectNationalityList writes, not the view's tag.
                if (((MyTextView) child).getId() == R.id.evNationality)
                    classPassengers[rank].Nationality = ((MyTextView) child).getText().toString();

            } else if (child instanceof PowerSpinnerView) {
                // Gender comes from the spinner position: index 0 is stored as "male" and any
                // other index as "female".
                PowerSpinnerView spinner = ((PowerSpinnerView) child);
                if (spinner.getId() == R.id.gender)
                    classPassengers[rank].Gender = spinner.getSelectedIndex() == 0 ? "male" : "female";

            } else if (child instanceof ViewGroup) {
                rt = traverseViews((ViewGroup) child, rank);
                if (rt != null)
                    return rt;
            }
        }
        return rt;
    }

    /**
     * id is a passenger container's generated view id, and rank is the slot in classPassengers
     * that this form fills.
     */
    private boolean getAllData(int id, int rank) {
        View w = traverseViews((ViewGroup) findViewById(id), rank);
        if (w != null) {
            Toast.makeText(this, "This field cannot be empty.", Toast.LENGTH_SHORT).show();
            w.requestFocus();
        }
        return !(w != null);
    }

    /**
     * Sets the text of every MyTextView tagged "tag" that sits exactly at the depth
     * RelativeLayout, LinearLayout, LinearLayout, text view; CreateLayout passes the passenger
     * type label, e.g. the adult string.
     */
    private void setLabel(ViewGroup v, String tag, String vLabel) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof RelativeLayout) {
                ViewGroup relLayout = (ViewGroup) child;
                for (int rl = 0; rl < relLayout.getChildCount(); rl++) {
                    View _relLayout = relLayout.getChildAt(rl);
                    if (_relLayout instanceof LinearLayout) {
                        ViewGroup linLayout = (ViewGroup) _relLayout;
                        for (int ll = 0; ll < linLayout.getChildCount(); ll++) {
                            View _linearLayout = linLayout.getChildAt(ll);
                            if (_linearLayout instanceof LinearLayout) {
                                ViewGroup linLayoutChild = (ViewGroup) _linearLayout;
                                for (int l = 0; l < linLayoutChild.getChildCount(); l++) {
                                    View _linLayout = linLayoutChild.getChildAt(l);
                                    if (_linLayout instanceof MyTextView) {
                                        MyTextView mytv = (MyTextView) _linLayout;
                                        if (mytv.getTag() != null) {
                                            if (mytv.getTag().equals("tag")) {
                                                mytv.setText(vLabel);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The radio button tag 0 means Iranian: hide the nationality row and allow a 10-digit numeric NID.
    private void setRadioButtons(ViewGroup v, String myTag) {
        // Attaches a click listener to each RadioButton found inside a RadioGroup at a fixed
        // nesting depth; myTag is the passenger container's view id as a string, so the listener
        // changes only that passenger's form.
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof RelativeLayout) {
                ViewGroup relLayout = (ViewGroup) child;
                for (int rl = 0; rl < relLayout.getChildCount(); rl++) {
                    View _relLayout = relLayout.getChildAt(rl);
                    if (_relLayout instanceof LinearLayout) {
                        ViewGroup linLayout = (ViewGroup) _relLayout;
                        for (int ll = 0; ll < linLayout.getChildCount(); ll++) {
                            View _linearLayout = linLayout.getChildAt(ll);
                            if (_linearLayout instanceof LinearLayout) {
                                ViewGroup linLayoutChild = (ViewGroup) _linearLayout;
                                for (int l = 0; l < linLayoutChild.getChildCount(); l++) {
                                    View _linLayout = linLayoutChild.getChildAt(l);
                                    if (_linLayout instanceof RadioGroup) {
                                        RadioGroup radioGroup = (RadioGroup) _linLayout;
                                        for (int rg = 0; rg < radioGroup.getChildCount(); rg++) {
                                            View _radioGroup = radioGroup.getChildAt(rg);
                                            if (_radioGroup instanceof RadioButton) {

                                                RadioButton rb = ((RadioButton) _radioGroup);
                                                rb.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v_view) {
                                                        int tagNID;
                                                        // The button's tag must parse as an integer; 0
                                                        // selects ID-number mode and any other value selects
                                                        // passport mode.
                                                        tagNID = Integer.valueOf(String.valueOf(rb.getTag()));

                                                        int countRelLayout = 0;
                                                        // The container is looked up by its id when the
                                                        // button is clicked, then walked RelativeLayout,
                                                        // LinearLayout, LinearLayout to reach the
                                                        // relNationality and relNID rows.
                                                        ViewGroup relLayout = findViewById(Integer.valueOf(myTag));
                                                        for (int i = 0; i < relLayout.getChildCount(); i++) {
                                                            View child = relLayout.getChildAt(i);
                                                            if (child instanceof RelativeLayout) {
                                                                ViewGroup relLayout2 = (ViewGroup) child;
                                                                for (int rl = 0; rl < relLayout2.getChildCount(); rl++) {
                                                                    View _relLayout = relLayout2.getChildAt(rl);
                                                                    if (_relLayout instanceof LinearLayout) {
                                                                        ViewGroup linLayout = (ViewGroup) _relLayout;
                                                                        for (int ll = 0; ll < linLayout.getChildCount(); ll++) {
                                                                            View _linearLayout = linLayout.getChildAt(ll);
                                                                            if (_linearLayout instanceof LinearLayout) {
                                                                                Log.i("33OK", "OK");
                                                                                if (((LinearLayout) _linearLayout).getId() == R.id.relNationality) {
                                                                                    Log.i("OK", "OK");
                                                                                    // countRelLayout counts the two targets, the
                                                                                    // nationality row and the ID field; once both have
                                                                                    // been handled, the listener returns early.
                                                                                    countRelLayout++;
                                                                                    if (tagNID == 0)
                                                                                        ((LinearLayout) _linearLayout).setVisibility(View.GONE);
                                                                                    else {
                                                                                        ((LinearLayout) _linearLayout).setVisibility(View.VISIBLE);
                                                                                        ((LinearLayout) _linearLayout).requestFocus();
                                                                                    }

                                                                                    if (countRelLayout >= 2) return;
                                                                                } else if (((LinearLayout) _linearLayout).getId() == R.id.relNID) {
                                                                                    ViewGroup linLayoutChild = (ViewGroup) _linearLayout;
                                                                                    for (int l = 0; l < linLayoutChild.getChildCount(); l++) {
                                                                                        View _linLayout = linLayoutChild.getChildAt(l);
                                                                                        if (_linLayout instanceof MyEditView) {
                                                                                            MyEditView editText = ((MyEditView) _linLayout);
                                                                                            if (editText.getId() == R.id.evNID) {
                                                                                                Log.i("OK", "OK");
                                                                                                countRelLayout++;
                                                                                                if (tagNID == 0) {
                                                                                                    // Replacing the filter array drops any filter set
                                                                                                    // before; the ID number takes up to 10 digits.
                                                                                                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                                                                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                                                                } else {
                                                                                                    // Up to 20 characters of text: the passport number.
                                                                                                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                                                                                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);

                                                                                                }
                                                                                                if (countRelLayout >= 2) return;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                            }


                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prepares a form's pickers. Here rank carries the container's view id as a string, not the
     * passenger rank. The saved-passenger picker gets its names from pspList, and choosing item n
     * refills this form from cSpinnerPassengersList[n]; the gender picker gets the id as its tag.
     */
    private Spinner traverseSpinners(ViewGroup v, String rank) {
        Spinner rt = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof PowerSpinnerView) {
                PowerSpinnerView sPinner = ((PowerSpinnerView) child);
                if (sPinner.getId() == R.id.spPassengers) {
                    // Without saved passengers, the picker gets neither items nor a listener.
                    if (pspList != null && pspList.size() > 0) {
                        try {
                            List<String> stringList = new ArrayList<>();
                            for (PassengerSpinnerList item : pspList) {
                                stringList.add(item.toString());
                            }

                            Log.i("pspList",stringList.toString());
                            sPinner.setItems(stringList);
                            sPinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<Object>() {
                                @Override
                                public void onItemSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
                                    // newIndex lines up with cSpinnerPassengersList because
                                    // pspList was built in cursor order, e.g. choosing the second
                                    // name loads entry 1.
                                    setAllData(Integer.parseInt(rank), newIndex);
                                }
                            });
                        } catch (Exception e) {
                            // A setup failure is shown as a short toast holding the exception
                            // text.
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                else if (sPinner.getId() == R.id.gender) {
                    sPinner.setTag(rank);
                }
            } else if (child instanceof ViewGroup) {
                rt = traverseSpinners((ViewGroup) child, rank);
                if (rt != null)
                    return rt;
            }
        }
        return rt;
    }

    /**
     * Wrapper called by CreateLayout, which ignores its boolean result.
     */
    private boolean setSpinners(ViewGroup v, String rank) {
        Spinner w = traverseSpinners(v, rank);
        return !(w != null);
    }


    /**
     * Reverse of traverseViews: writes the saved passenger cSpinnerPassengersList[rank] into the
     * form's fields, matched by the same view ids.
     */
    private View set_traverseViews(ViewGroup v, int rank) {
        View rt = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof MyEditView) {
                MyEditView editText = ((MyEditView) child);
                if (editText.getId() == R.id.evFirstNameEn)
                    editText.setText(cSpinnerPassengersList[rank].FirstNameEn);
                else if (editText.getId() == R.id.evLastNameEn)
                    editText.setText(cSpinnerPassengersList[rank].LastNameEn);
                else if (editText.getId() == R.id.evNID)
                    editText.setText(cSpinnerPassengersList[rank].NID);
                else if (editText.getId() == R.id.evBirthDateY)
                    editText.setText(cSpinnerPassengersList[rank].BirthDateY);
                else if (editText.getId() == R.id.evBirthDateM)
                    editText.setText(cSpinnerPassengersList[rank].BirthDateM);
                else if (editText.getId() == R.id.evBirthDateD)
                    editText.setText(cSpinnerPassengersList[rank].BirthDateD);
                else if (editText.getId() == R.id.evPassportExpireDateY)
                    editText.setText(cSpinnerPassengersList[rank].PassportExpireDateY);
                else if (editText.getId() == R.id.evPassportExpireDateM)
                    editText.setText(cSpinnerPassengersList[rank].PassportExpireDateM);
                else if (editText.getId() == R.id.evPassportExpireDateD)
                    editText.setText(cSpinnerPassengersList[rank].PassportExpireDateD);
            }
            else if (child instanceof RadioButton) {
                RadioButton radioButton = ((RadioButton) child);
                    // A saved passenger with no passport expiry year is treated as Iranian and
                    // gets the iran button checked; otherwise the foreigner button is checked.
                    if(cSpinnerPassengersList[rank].PassportExpireDateY.isEmpty() || cSpinnerPassengersList[rank].PassportExpireDateY.equalsIgnoreCase(""))
                    {
                        if (radioButton.getId() == R.id.iran)
                            radioButton.setChecked(true);
                    }
                    else
                        if (radioButton.getId() == R.id.foreigner)
                            radioButton.setChecked(true);
                }
             else if (child instanceof MyTextView) {
                if (((MyTextView) child).getId() == R.id.evNationality)
                    ((MyTextView) child).setText(cSpinnerPassengersList[rank].Nationality);

            } else if (child instanceof PowerSpinnerView) {
                PowerSpinnerView spinner = ((PowerSpinnerView) child);
                // A stored gender of "male", in any letter case, selects index 0 and anything else
                // selects index 1, the same encoding traverseViews reads back.
                if (spinner.getId() == R.id.gender)
                    spinner.selectItemByIndex(cSpinnerPassengersList[rank].Gender.equalsIgnoreCase("male") ? 0 : 1);


            } else if (child instanceof ViewGroup) {
                rt = set_traverseViews((ViewGroup) child, rank);
                if (rt != null)
                    return rt;
            }
        }
        return rt;
    }


    private View set_RadioButton(ViewGroup v, int rank) {
        View rt = null;
        return rt;
    }

    /**
     * id is the container view id, and rank is the index into cSpinnerPassengersList.
     */
    private boolean setAllData(int id, int rank) {
        View w = set_traverseViews((ViewGroup) findViewById(id), rank);
        return !(w != null);
    }


    /**
     * Creates one form per passenger in the order adults, children, infants. rank runs across all
     * three groups while i restarts at 1 for each group; e.g. counts 2,1,1 give tags adl1, adl2,
     * chd1, inf1 with ranks 0 to 3.
     */
    private void dis() {
        classPassengers = new ClassPassengers[adl + chd + inf];

        LinearLayout passengersLayout = findViewById(R.id.listPassengers);
        int rank = 0;
        for (int i = 1; i <= adl; i++) {
            passengersLayout.addView(CreateLayout(i, rank, "adl", getString(R.string.adult)));
            rank++;
        }

        for (int i = 1; i <= chd; i++) {
            passengersLayout.addView(CreateLayout(i, rank, "chd", getString(R.string.kid)));
            rank++;
        }

        for (int i = 1; i <= inf; i++) {

            passengersLayout.addView(CreateLayout(i, rank, "inf", getString(R.string.baby)));
            rank++;
        }
    }

    /**
     * Builds one passenger block: a vertical LinearLayout with a 20 dp bottom margin, tagged with
     * type plus number, whose generated id is also stored in the record as vID so later lookups
     * can find the block. The inflated passengers_list layout is added before the pickers, radio
     * buttons and label are wired, because those steps search the block's children.
     */
    private LinearLayout CreateLayout(int i, int rank, String _tag, String _str) {
        LinearLayout passengersLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, (int) ParsingUtil.dpToPx(this, 20));
        passengersLayout.setLayoutParams(layoutParams);
        passengersLayout.setOrientation(LinearLayout.VERTICAL);
        //                    set tag
        passengersLayout.setTag(_tag + String.valueOf(i));
        //                    set rank of passenger
        classPassengers[rank] = new ClassPassengers();
        classPassengers[rank].Rank = rank;
        //                    set viewId
        int vID = View.generateViewId();
        passengersLayout.setId(vID);
        classPassengers[rank].vID = vID;
        //                    set type
        classPassengers[rank].Type = _tag;
        // get the LayoutInflater
        LayoutInflater inflater = getLayoutInflater();

        //                    add to layout
        passengersLayout.addView(inflater.inflate(R.layout.passengers_list, null));
        setSpinners(passengersLayout, String.valueOf(vID));
        setRadioButtons(passengersLayout, String.valueOf(vID));
        setLabel(passengersLayout, String.valueOf(vID), _str);
        return passengersLayout;
    }

    /**
     * Loads saved passengers from the database into cSpinnerPassengersList and pspList; with no
     * rows, both stay null.
     */
    private void setData() {
        Cursor res = mydb.PassengersSelect(-1);
        if (res.getCount() > 0) {
            pspList = new ArrayList<>();
            cSpinnerPassengersList = new ClassPassengers[res.getCount()];
            res.moveToFirst();
            int i = 0;
            // Rows are read in cursor order, and cSpinnerPassengersList is indexed by cursor
            // position, which equals i here.
            while (!res.isAfterLast()) {
                try {
                    int first_name = res.getColumnIndex("first_name");
                    int last_name = res.getColumnIndex("last_name");
                    int first_name_en = res.getColumnIndex("first_name_en");
                    int last_name_en = res.getColumnIndex("last_name_en");
                    int nid = res.getColumnIndex("nid");
                    int birthdate = res.getColumnIndex("birthdate");
                    int gender = res.getColumnIndex("gender");
                    int rank = res.getColumnIndex("rank");
                    int nationality = res.getColumnIndex("nationality");
                    int passport_expire_date = res.getColumnIndex("passport_expire_date");

                    // Validate column indexes before using them
                    if (first_name == -1 || last_name == -1 || first_name_en == -1 ||
                            last_name_en == -1 || nid == -1 || birthdate == -1 ||
                            gender == -1 || rank == -1 || nationality == -1 || passport_expire_date == -1) {
                        // A row with any expected column missing is only logged and skipped, so
                        // its slot in cSpinnerPassengersList stays null.
                        Log.e("setData()", "One or more column indexes not found in the cursor.");
                    } else {
                        // Each pspList entry has i as its id and the English first and last names,
                        // joined by a space, as its name.
                        pspList.add(new PassengerSpinnerList(String.valueOf(i), res.getString(first_name_en) + " " + res.getString(last_name_en)));
                        cSpinnerPassengersList[res.getPosition()] = new ClassPassengers();
                        cSpinnerPassengersList[res.getPosition()].FirstName = res.getString(first_name);
                        cSpinnerPassengersList[res.getPosition()].LastName = res.getString(last_name);
                        cSpinnerPassengersList[res.getPosition()].FirstNameEn = res.getString(first_name_en);
                        cSpinnerPassengersList[res.getPosition()].LastNameEn = res.getString(last_name_en);
                        cSpinnerPassengersList[res.getPosition()].NID = res.getString(nid);
                        // Stored birth dates must have three parts separated by "/", as insertToDB
                        // writes them; "1370/5/12" gives Y 1370, M 5 and D 12. Fewer parts throw,
                        // and the catch below logs it.
                        String birthdate_arr[] = res.getString(birthdate).split("/");
                        cSpinnerPassengersList[res.getPosition()].BirthDateY = birthdate_arr[0];
                        cSpinnerPassengersList[res.getPosition()].BirthDateM = birthdate_arr[1];
                        cSpinnerPassengersList[res.getPosition()].BirthDateD = birthdate_arr[2];
                        cSpinnerPassengersList[res.getPosition()].Gender = res.getString(gender);
                        // The rank column must hold an integer string.
                        cSpinnerPassengersList[res.getPosition()].Rank = Integer.parseInt(res.getString(rank));
                        cSpinnerPassengersList[res.getPosition()].Nationality = res.getString(nationality);

                        // An empty passport expiry date marks an Iranian passenger (0) and any
                        // value marks a foreigner (1); only a foreigner's date is split into its
                        // three parts.
                        cSpinnerPassengersList[res.getPosition()].spNationality = (res.getString(passport_expire_date).isEmpty() || res.getString(passport_expire_date).equalsIgnoreCase("")) ? 0 : 1;
                        if (cSpinnerPassengersList[res.getPosition()].spNationality > 0) {
                            String passport_expire_date_arr[] = res.getString(passport_expire_date).split("/");
                            cSpinnerPassengersList[res.getPosition()].PassportExpireDateY = passport_expire_date_arr[0];
                            cSpinnerPassengersList[res.getPosition()].PassportExpireDateM = passport_expire_date_arr[1];
                            cSpinnerPassengersList[res.getPosition()].PassportExpireDateD = passport_expire_date_arr[2];
                        }
                    }
                } catch (Exception e) {
                    // A failing row is logged and skipped; the loop still advances to the next
                    // row.
                    e.printStackTrace();
                    Log.e("setData()", "Catch Error in InsertPassengesActivity.java: " + e.toString());
                }

                i++;
                res.moveToNext();
            }
        }
        // The cursor is closed whether or not it had rows.
        res.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to ApplicationRoboFlight through the resumed call and its local
        // class name, both undone in onPause.
        ApplicationRoboFlight.activityResumed();
        ApplicationRoboFlight.activityName = getLocalClassName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationRoboFlight.activityPaused();
        ApplicationRoboFlight.activityName = "";
    }

    /**
     * Shows a nationality list dialog built from two parallel string arrays, names for display and
     * params as values, matched by position. Picking an entry writes "name,PARAM" (param
     * upper-cased) into the tapped text view and the upper-cased param into its tag, then toasts
     * the name and closes the dialog.
     */
    public void SelectNationalityList(View v) {
        final MyTextView myTextView = (MyTextView) v;
        String[] mStringList = getResources().getStringArray(R.array.list_nationality_array_name);
        final String[] mStringValueList = getResources().getStringArray(R.array.list_nationality_array_param);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.list_city_home, null);
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.selectnationalty));
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mStringList);
        ListView listView = dialogView.findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        // builder.show creates and displays the dialog; the returned handle lets the item click
        // dismiss it.
        final AlertDialog dialog = builder.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                TextView mtv = (TextView) view;
                myTextView.setText(mtv.getText() + "," + mStringValueList[pos].toUpperCase());
                myTextView.setTag(mStringValueList[pos].toUpperCase());
                Toast.makeText(getApplicationContext(), mtv.getText(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Spinner listener for a saved-passenger list with a placeholder at position 0. The selected
     * text is recoloured, position 0 does nothing, and position n loads saved entry n - 1 into the
     * form whose container id the spinner holds as its tag.
     */
    public class SavedPassengerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ((TextView) parent.getSelectedView()).setTextColor(getResources().getColor(R.color.darkForegroundColor));
            if (pos == 0) return;
            Log.i("pos:", String.valueOf(pos));
            setAllData(Integer.parseInt(parent.getTag().toString()), pos - 1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Spinner listener that switches a form by position: 0 hides the nationality row and limits
     * the ID field to 10 digits with a numeric keyboard. Any other position shows and focuses the
     * row, allows 20 characters and sets the ID field's input type to TYPE_NULL. The spinner's tag
     * must hold the container view id.
     */
    public class NationalitySelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ((TextView) parent.getSelectedView()).setTextColor(getResources().getColor(R.color.textblack));
            Log.i("tag:::", parent.getTag().toString() + " pos:" + pos);
            try {
                int countRelLayout = 0;
                ViewGroup relLayout = findViewById(Integer.parseInt(parent.getTag().toString()));
                for (int i = 0; i < relLayout.getChildCount(); i++) {
                    View child = relLayout.getChildAt(i);
                    if (child instanceof RelativeLayout) {
                        ViewGroup relLayout2 = (ViewGroup) child;
                        for (int rl = 0; rl < relLayout2.getChildCount(); rl++) {
                            View _relLayout = relLayout2.getChildAt(rl);
                            if (_relLayout instanceof LinearLayout) {
                                ViewGroup linLayout = (ViewGroup) _relLayout;
                                for (int ll = 0; ll < linLayout.getChildCount(); ll++) {
                                    View _linearLayout = linLayout.getChildAt(ll);
                                    if (_linearLayout instanceof LinearLayout) {
                                        Log.i("33OK", "OK");
                                        if (((LinearLayout) _linearLayout).getId() == R.id.relNationality) {
                                            Log.i("OK", "OK");
                                            countRelLayout++;
                                            if (pos == 0) ((LinearLayout) _linearLayout).setVisibility(View.GONE);
                                            else {
                                                ((LinearLayout) _linearLayout).setVisibility(View.VISIBLE);
                                                ((LinearLayout) _linearLayout).requestFocus();
                                            }
                                            // Returns once both the nationality row and the ID
                                            // field have been updated.
                                            if (countRelLayout >= 2) return;
                                        } else if (((LinearLayout) _linearLayout).getId() == R.id.relNID) {
                                            ViewGroup linLayoutChild = (ViewGroup) _linearLayout;
                                            for (int l = 0; l < linLayoutChild.getChildCount(); l++) {
                                                View _linLayout = linLayoutChild.getChildAt(l);
                                                if (_linLayout instanceof MyEditView) {
                                                    MyEditView editText = ((MyEditView) _linLayout);
                                                    if (editText.getId() == R.id.evNID) {
                                                        Log.i("OK", "OK");
                                                        countRelLayout++;
                                                        if (pos == 0) {
                                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                        } else {
                                                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                                                            editText.setInputType(InputType.TYPE_NULL);
                                                        }
                                                        if (countRelLayout >= 2) return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }


                }
            } catch (Exception e) {
                // Any failure, such as a tag that is not a number, is only logged.
                Log.e("Exception:", e.toString());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    private void setRangeFilters(ViewGroup v) {
        traverseRangeFilters(v);
    }

    private MyEditView traverseRangeFilters(ViewGroup v) {
        MyEditView rt = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof MyEditView) {
                MyEditView editText = ((MyEditView) child);
                if (editText.getId() == R.id.evBirthDateD || editText.getId() == R.id.evPassportExpireDateD) {
                    editText.setFilters(new InputFilter[]{new InputFilterMinMax("1", "31")});
                } else if (editText.getId() == R.id.evBirthDateM || editText.getId() == R.id.evPassportExpireDateM) {
                    editText.setFilters(new InputFilter[]{new InputFilterMinMax("1", "12")});
                } else if (editText.getId() == R.id.evBirthDateY) {
                    editText.setFilters(new InputFilter[]{new InputFilterMinMax("1296", "2500")});
                } else if (editText.getId() == R.id.evPassportExpireDateY) {
                    editText.setFilters(new InputFilter[]{new InputFilterMinMax("1917", "2500")});
                }

            } else if (child instanceof ViewGroup) {
                rt = traverseRangeFilters((ViewGroup) child);
                if (rt != null)
                    return rt;
            }
        }
        return rt;
    }

    /**
     * Input filter that accepts an edit only when the resulting number lies between min and max,
     * inclusive.
     */
    public class InputFilterMinMax implements InputFilter {
        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate is the existing text followed by the inserted text. With min 1 and
                // max 31, typing "2" after "3" gives 32 and is rejected, while typing "1" after
                // "3" gives 31 and passes.
                int input = Integer.parseInt(dest.toString() + source.toString());
                // Returning null keeps the edit as typed.
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            // Reached for out-of-range or non-numeric input: the empty replacement drops the
            // inserted characters.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Works with bounds in either order: for a = 31 and b = 1, it checks 1 <= c <= 31.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Mutable record of one passenger, shared by form reading, database saving and the static
     * hand-off; all text fields default to "" rather than null.
     */
    public class ClassPassengers {
        /**
         * Generated id of this passenger's form container.
         */
        public int vID = 0;
        /**
         * 0 for ID-number mode (iran button), 1 for a foreigner with passport data.
         */
        public int spNationality = 0;
        public String Gender = "";
        /**
         * One of "adl", "chd" or "inf", set in CreateLayout.
         */
        public String Type = "";
        public String FirstName = "";
        public String LastName = "";
        public String FirstNameEn = "";
        public String LastNameEn = "";
        public String NID = "";
        public String BirthDateY = "";
        public String BirthDateM = "";
        public String BirthDateD = "";
        public String Nationality = "";
        public String PassportExpireDateY = "";
        public String PassportExpireDateM = "";
        public String PassportExpireDateD = "";
        /**
         * 0-based position across all forms; insertToDB stores Rank + 1.
         */
        public int Rank = 0;
    }

    /**
     * Item of the saved-passenger picker; toString returns the name, and traverseSpinners builds
     * the picker's list from toString.
     */
    public class PassengerSpinnerList {
        private String ID;
        private String Name;

        public PassengerSpinnerList(String newId, String name) {
            ID = newId;
            Name = name;
        }

        public String getId() {
            return ID;
        }

        public void setId(String id) {
            ID = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        @Override
        public boolean equals(Object tmp) {
            // Equal when both name and id match; TextUtils.equals also treats two null ids as
            // equal.
            if (tmp instanceof PassengerSpinnerList) {
                PassengerSpinnerList c = (PassengerSpinnerList) tmp;
                if (c.getName().equals(this.Name) && TextUtils.equals(c.getId(), this.ID)) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return Name;
        }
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
    public void onDestroy() {
        // Closes the database helper created in onCreate.
        super.onDestroy();
        mydb.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_v2, menu);

        MenuItem btnBack = menu.findItem(R.id.action_return);
        MenuItem btnHome = menu.findItem(R.id.action_home);

        // Menu icons are FontAwesome glyphs drawn by Iconify at action-bar size in the action bar
        // colour.
        btnBack.setIcon(new IconDrawable(InsertPassengersActivity.this, FontAwesomeIcons.fa_arrow_left).colorRes(R.color.actionBarColor).actionBarSize());
        btnHome.setIcon(new IconDrawable(InsertPassengersActivity.this, FontAwesomeIcons.fa_home).colorRes(R.color.actionBarColor).actionBarSize());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_return) {
            finish();
        } else if (itemId == R.id.action_home) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // When a MainActivity is already in the task, CLEAR_TOP closes the screens above it
            // instead of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // true marks the return and home items as handled.
        return true;
    }


    /**
     * Returns the array saved by the last gotoReserveActivity call, or null before any call; being
     * static, it needs no instance of this activity.
     */
    public static ClassPassengers[] getPassengersList() {

        return classPassengersInfos;
    }


}

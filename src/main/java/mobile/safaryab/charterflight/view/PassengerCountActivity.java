/*
 * Collects adult, child and infant counts for one flight in a bottom sheet, then opens the
 * passenger-entry screen for that flight. The constructor supplies the flight array and the tapped
 * view, whose tag holds the chosen index. onCreateView does three things: it reads that index,
 * opens the flight's site in a custom tab when SharedValues reports no bank payment, and sets up
 * the three counters. The OK button checks the counts and stores them in SharedValues as
 * "adult,child,infant". It then calls goInsertPassengers, which copies the flight's fields into
 * SharedValues and into the "searchparam" string array passed to InsertPassengersActivity.
 */
package mobile.safaryab.charterflight.view;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixlatia.qunatitycardlibrary.QuantityCardView;

import mobile.safaryab.charterflight.CustomTabActivityHelper;
import mobile.safaryab.charterflight.InsertPassengersActivity;
import mobile.safaryab.charterflight.R;
import mobile.safaryab.charterflight.WebviewFallback;
import mobile.safaryab.charterflight.my_extendeds.MyFancyButton;
import mobile.safaryab.charterflight.my_extendeds.MyTextView;
import mobile.safaryab.charterflight.util.SharedValues;
import mobile.safaryab.charterflight.ws_job.WSAvailable;

import java.math.BigDecimal;

public class PassengerCountActivity extends BottomSheetDialogFragment {

    /**
     * Adult, child and infant counts as text, in that order; reset to one adult on every view
     * build.
     */
    String[] passengersCount;
    QuantityCardView npAdult, npChild, npInfant;
    RelativeLayout child, baby;
    Activity activity;
    /**
     * Flight list; the tag of v picks one entry by index.
     */
    WSAvailable.FlightDetails[] datarecive;
    /**
     * Tapped view whose tag text is the index into datarecive; stays null when the no-argument
     * constructor is used.
     */
    View v;
    Context context;

    /**
     * context is used for toasts, colours and the launch animation; activity for font assets, the
     * custom tab and the intent.
     */
    public PassengerCountActivity(Context context, Activity activity, View view, WSAvailable.FlightDetails[] datarecive) {
        this.v = view;
        this.datarecive = datarecive;
        this.context = context;
        this.activity = activity;
    }

    // The system re-creates a shown sheet this way after a rotation, without the flight it was for
    public PassengerCountActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no tapped view there is no flight index, so the sheet closes at once and returns no
        // layout.
        if (v == null) {
            dismiss();
            return null;
        }
        final View view = inflater.inflate(R.layout.activity_passenger_count, container, false);
        // Starts at one adult and no children or infants, matching the counters' starting
        // quantities, so SharedValues holds valid counts even if OK is never pressed.
        passengersCount = new String[] {"1", "0", "0"};
        SharedValues.getInstance().setPassengersCount("1,0,0");
        try {
            // The tag text must parse as an integer, e.g. "3" selects datarecive[3]; anything else
            // throws, and the outer catch shows an error toast and returns the layout with no
            // counters set up.
            String getPosition = v.getTag().toString();
            final Integer pos = Integer.valueOf(getPosition);

            // Without bank payment the flight is opened on the site in a custom tab
            if (!SharedValues.getInstance().isHaveBank()) {
                String sep = "http://";
                String url = sep + datarecive[pos].linktosite;
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setToolbarColor(ContextCompat.getColor(context, R.color.banafshDark))
                        .setShowTitle(true)
                        .build();

                CustomTabActivityHelper.openCustomTab(activity, customTabsIntent, Uri.parse(url), new WebviewFallback());
                // Dismissing does not end this method; the counters below are still set up on the
                // returned view.
                this.dismiss();
            }

            MyFancyButton btnDialogPickPassengerOK = view.findViewById(R.id.btnDialogPickPassengerOK);
            npAdult = view.findViewById(R.id.adultNumber);
            npChild = view.findViewById(R.id.childNumber);
            npInfant = view.findViewById(R.id.babyNumber);
            child = view.findViewById(R.id.child);
            baby = view.findViewById(R.id.baby);
            // One font object loaded from assets is shared by all three counters.
            Typeface myTypeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSansXRegularB.ttf");

            npAdult.setTextTypeface(myTypeFace);
            // Each counter has its own range (adults 1 to 9, children and infants 0 to 8); the
            // combined limit is checked only when OK is pressed.
            npAdult.setMaxQuantity(9);
            npAdult.setMinQuantity(1);
            npAdult.setStartingQuantity(1);

            npChild.setMaxQuantity(8);
            npChild.setMinQuantity(0);
            npChild.setStartingQuantity(0);
            npChild.setTextTypeface(myTypeFace);

            npInfant.setMaxQuantity(8);
            npInfant.setMinQuantity(0);
            npInfant.setStartingQuantity(0);
            npInfant.setTextTypeface(myTypeFace);

            // Flights whose type text contains "charter" (case-sensitive) show an extra notice.
            if(datarecive[pos].type.contains("charter")) {
                MyTextView txtCharterPassenger = view.findViewById(R.id.txtCharterPassenger);
                txtCharterPassenger.setVisibility(View.VISIBLE);
            }

            btnDialogPickPassengerOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The total is capped at 9 even when each counter is within range: 5
                        // adults, 3 children and 2 infants make 10 and are rejected.
                        if (npAdult.getQuantity() + npChild.getQuantity() + npInfant.getQuantity() > 9) {
                            myToast(getString(R.string.pick_passenger_maximum_9), Toast.LENGTH_LONG);
                            return;
                        }

                        // Each infant needs an adult, so 2 adults with 3 infants are rejected and
                        // the sheet stays open.
                        if (npInfant.getQuantity() > npAdult.getQuantity()) {
                            myToast(getString(R.string.pick_passenger_wrong_infant_number), Toast.LENGTH_LONG);
                            return;
                        }

                    } catch (Exception ex) {
                        // Any failure while reading the counters shows a generic wrong-number
                        // toast and leaves the sheet open.
                        ex.printStackTrace();
                        myToast(getString(R.string.pick_passenger_wrong_number), Toast.LENGTH_LONG);
                        return;
                    }
                    passengersCount = new String[]{String.valueOf(npAdult.getQuantity()),
                            String.valueOf(npChild.getQuantity()),
                            String.valueOf(npInfant.getQuantity())};

                    // Stored as e.g. "2,1,0"; goInsertPassengers reads this back from
                    // SharedValues, so it must be written before that call.
                    SharedValues.getInstance().setPassengersCount(String.valueOf(npAdult.getQuantity()) + "," +
                            String.valueOf(npChild.getQuantity()) + "," +
                            String.valueOf(npInfant.getQuantity()));
                    // getPosition is the tag text captured above; goInsertPassengers parses it
                    // again.
                    goInsertPassengers(getPosition);
                    dismiss();
                }
            });
        }catch (Exception ex) {
            ex.printStackTrace();
            myToast(getString(R.string.error_in_next_step), 2);
        }
        return view;
    }

    /**
     * Uses the constructor's context, so it needs the full constructor to have run.
     */
    public void myToast(String msg, int time)
    {
        Toast.makeText(context, msg , time).show();
    }


    /**
     * Turns the chosen flight and the stored passenger counts into shared values and an intent
     * extra, then starts the passenger-entry screen; any failure, including a bad index or a
     * non-numeric price, ends in an error toast.
     */
    public void goInsertPassengers(String choosePos) {
        try {
            Integer position = Integer.valueOf(choosePos);
            String passengerCounts = SharedValues.getInstance().getPassengersCount();
            Double d = new Double(datarecive[position].price_final);
            // toPlainString avoids exponent notation: a price of 1.2E7 becomes "12000000".
            String price = BigDecimal.valueOf(d).toPlainString();
            // A zero price returns silently with no screen and no toast, and the caller still
            // dismisses the sheet.
            if (d == 0 || price.equalsIgnoreCase("0"))
                return;
            // Fixed positions 0 to 9: from, to, date, time, flight number, agency id, cabin class,
            // airline, passenger counts, price.
            String[] searchparam = {
                    datarecive[position].from,
                    datarecive[position].to,
                    datarecive[position].date_flight,
                    datarecive[position].time_flight,
                    datarecive[position].number_flight,
                    datarecive[position].ajency_online_ID,
                    datarecive[position].cabinclass,
                    datarecive[position].airline,
                    passengerCounts,
                    price
            };

            // The same values are also kept in the SharedValues singleton, alongside the intent
            // extra.
            SharedValues.getInstance().setDepCityParam(datarecive[position].from);
            SharedValues.getInstance().setDesCityParam(datarecive[position].to);
            SharedValues.getInstance().setDepDate(datarecive[position].date_flight);
            SharedValues.getInstance().setFlightTime(datarecive[position].time_flight);
            SharedValues.getInstance().setFlightNumber(datarecive[position].number_flight);
            SharedValues.getInstance().setAjency_online_ID(datarecive[position].ajency_online_ID);
            SharedValues.getInstance().setCabinclass(datarecive[position].cabinclass);
            SharedValues.getInstance().setAirline(datarecive[position].airline);
            SharedValues.getInstance().setPassengersCount(passengerCounts);
            SharedValues.getInstance().setTotalPrice(price);
            // Image name built from the IATA code, e.g. "XY" gives "airline_XY".
            SharedValues.getInstance().setAirlineImage("airline_" + datarecive[position].IATA_code);

            Intent intent = new Intent(activity, InsertPassengersActivity.class);
            intent.putExtra("searchparam", searchparam);
            startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.abc_fade_in, R.anim.abc_fade_out).toBundle());
        } catch (Exception ex) {
            ex.printStackTrace();
            myToast(getString(R.string.error_in_next_step), 2);
        }
    }
}

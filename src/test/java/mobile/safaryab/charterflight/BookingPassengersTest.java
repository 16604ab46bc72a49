/*
 * Tests passenger counting and passenger forms by reaching them the way a user does. The splash
 * screen, main screen and Saturday search results are built, and a flight row is tapped. The
 * static helpers (results, tapFlight, press, forms, fill) chain in that order, and each returns
 * what the next needs. resultsScreen is static so that a test can recreate the results activity.
 * The tests cover the count sheet's limits, the custom-tab path without bank payment, form
 * validation and saving, reuse of saved passengers, and the help and law links.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

import mobile.safaryab.charterflight.util.SharedValues;
import mobile.safaryab.charterflight.view.PassengerCountActivity;

/**
 * Passenger counts and passenger forms, reached as the user reaches them: splash, main screen,
 * Tehran to Kish on a Saturday (the open charter 7011 and the full 1205), a tapped flight.
 */
@RunWith(AppTestRunner.class)
public class BookingPassengersTest {

    @After
    public void clearSettings() {
        // Clears the bank setting so later tests see the server's default.
        System.clearProperty("standin.bank");
    }

    static String saturday() {
        // nextOrSame keeps today if it is already Saturday. Using the Tehran zone keeps the day
        // the same whatever zone the JVM is in.
        return LocalDate.now(ZoneId.of("Asia/Tehran")).with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)).toString();
    }

    static ActivityController<FlightSearchResultActivity> resultsScreen;

    /**
     * Splash sets the bank flag and opens MainActivity, whose MainFragment shows the cities and day
     * as the pickers set them; the results open as its search opens them.
     */
    static FlightSearchResultActivity results() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen sets the bank flag before starting its next activity, so waiting for
        // that start ensures the flag is set.
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        SharedValues search = SharedValues.getInstance();
        search.setDepCityParam("THR");
        search.setDepCityName("تهران");
        search.setDesCityParam("KIH");
        search.setDesCityName("کیش");
        CalendarTool day = new CalendarTool();
        day.setGregorianDate(saturday());
        // The picker's format is Iranian year/month/day without zero padding, produced by
        // converting the Gregorian Saturday.
        search.setFormatedTime(day.getIranianYear() + "/" + day.getIranianMonth() + "/" + day.getIranianDay());
        // MainActivity is built from the intent the splash screen started, so it gets the same
        // extras the app would give it.
        Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        resultsScreen = Robolectric.buildActivity(FlightSearchResultActivity.class).setup();
        FlightSearchResultActivity results = resultsScreen.get();
        ListView list = results.findViewById(R.id.listFlight);
        // The search runs in the background; two rows, the open charter and the full one, mean the
        // results have arrived.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return results;
    }

    /** Taps the first open (or full) flight row; returns the sheet it opened, if any. */
    static PassengerCountActivity tapFlight(FlightSearchResultActivity results, boolean open) {
        ListView list = results.findViewById(R.id.listFlight);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row whose tag contains "closed" is a full flight; with open true, the first row
            // without it is tapped.
            if (row.getTag().toString().contains("closed") != open) {
                row.performClick();
                break;
            }
        }
        // Showing the sheet is a fragment transaction, so the looper must idle before the lookup.
        // A tap that opens no sheet leaves null.
        shadowOf(Looper.getMainLooper()).idle();
        return (PassengerCountActivity) results.getSupportFragmentManager().findFragmentByTag("TAG");
    }

    /** Presses a counter's plus (for a negative count, minus) button. */
    static void press(View sheet, int counter, int times) {
        // Child 2 of a counter is its plus button and child 0 its minus; the sign of times picks
        // which one, so -1 presses minus once.
        for (int i = 0; i < Math.abs(times); i++) {
            ((ViewGroup) sheet.findViewById(counter)).getChildAt(times > 0 ? 2 : 0).performClick();
        }
    }

    static InsertPassengersActivity forms(int adults, int children, int infants) {
        FlightSearchResultActivity results = results();
        View sheet = tapFlight(results, true).getView();
        // The sheet starts with one adult, so adults - 1 presses are needed; forms(2, 1, 1) yields
        // the 2,1,1 checked later.
        press(sheet, R.id.adultNumber, adults - 1);
        press(sheet, R.id.childNumber, children);
        press(sheet, R.id.babyNumber, infants);
        sheet.findViewById(R.id.btnDialogPickPassengerOK).performClick();
        return Robolectric.buildActivity(InsertPassengersActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
    }

    static View form(Activity forms, int i) {
        // The forms are children of listPassengers, in passenger order: adults, then children,
        // then infants.
        return ((ViewGroup) forms.findViewById(R.id.listPassengers)).getChildAt(i);
    }

    static TextView field(View form, int id) {
        return form.findViewById(id);
    }

    /** Latin names, national id or passport, birth day, month, year, passport expiry. */
    static void fill(View form, String... values) {
        int[] ids = {R.id.evFirstNameEn, R.id.evLastNameEn, R.id.evNID, R.id.evBirthDateD, R.id.evBirthDateM,
                R.id.evBirthDateY, R.id.evPassportExpireDateD, R.id.evPassportExpireDateM, R.id.evPassportExpireDateY};
        // Values fill the fields in the order of ids, and fewer values leave the rest untouched;
        // six values stop before the passport expiry.
        for (int i = 0; i < values.length; i++) field(form, ids[i]).setText(values[i]);
    }

    /** Two adults (the second from Germany), a child and an infant, all valid. */
    static void fillFamily(InsertPassengersActivity forms) {
        fill(form(forms, 0), "ALI", "AHMADI", "0012345679", "12", "5", "1360");
        form(forms, 1).findViewById(R.id.foreigner).performClick();
        form(forms, 1).findViewById(R.id.evNationality).performClick();
        ListView nations = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
        // Picks the nation at index 6 in the dialog's list; the test later expects that entry in
        // the nationality field.
        nations.performItemClick(nations.getAdapter().getView(6, null, nations), 6, 6);
        fill(form(forms, 1), "ANNA", "SCHMIDT", "C01X00T47", "4", "3", "1985", "1", "1", "2030");
        fill(form(forms, 2), "SARA", "AHMADI", "1234567891", "20", "8", "1395");
        fill(form(forms, 3), "NIMA", "AHMADI", "0987654322", "1", "1", "1403");
    }

    @Test
    public void countsAreCheckedAndOpenTheFormsOfTheTappedFlight() {
        FlightSearchResultActivity results = results();
        // A tap on the full flight opens no sheet.
        assertNull(tapFlight(results, false));
        View sheet = tapFlight(results, true).getView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.txtCharterPassenger).getVisibility());
        View ok = sheet.findViewById(R.id.btnDialogPickPassengerOK);

        // The minus press does not take adults below one, so the plus presses make three. Three
        // adults and seven children make ten, which gives the maximum-nine toast.
        press(sheet, R.id.adultNumber, -1);
        press(sheet, R.id.adultNumber, 2);
        press(sheet, R.id.childNumber, 7);
        ok.performClick();
        assertEquals(results.getString(R.string.pick_passenger_maximum_9), ShadowToast.getTextOfLatestToast());
        press(sheet, R.id.childNumber, -6);
        press(sheet, R.id.babyNumber, 4);
        ok.performClick();
        // With one child, the four infants outnumber the three adults, so the infant-number toast
        // shows.
        assertEquals(results.getString(R.string.pick_passenger_wrong_infant_number), ShadowToast.getTextOfLatestToast());
        // Neither rejected count started the forms.
        assertNull(shadowOf(results).getNextStartedActivity());

        press(sheet, R.id.babyNumber, -2);
        // Two infants against three adults passes, giving the 3,1,2 counts checked below.
        ok.performClick();
        Intent forms = shadowOf(results).getNextStartedActivity();
        assertEquals(InsertPassengersActivity.class.getName(), forms.getComponent().getClassName());
        String[] searchparam = forms.getStringArrayExtra("searchparam");
        assertEquals("7011", searchparam[4]);
        assertEquals("3,1,2", searchparam[8]);
        assertEquals("31000000", searchparam[9]);
        assertEquals("7011", SharedValues.getInstance().getFlightNumber());
    }

    @Test
    public void aSheetTheSystemRecreatesGoesAway() {
        tapFlight(results(), true);
        resultsScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, the sheet fragment is not restored.
        assertNull(resultsScreen.get().getSupportFragmentManager().findFragmentByTag("TAG"));
    }

    @Test
    public void withoutBankPaymentTheFlightOpensOnTheSiteInACustomTab() {
        System.setProperty("standin.bank", "false");
        FlightSearchResultActivity results = results();
        // a browser with custom tabs
        ResolveInfo browser = new ResolveInfo(), tabs = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        tabs.serviceInfo = new ServiceInfo();
        ShadowPackageManager packages = shadowOf(results.getPackageManager());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        packages.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.example.browser"), tabs);

        // With bank payment off, tapping an open flight opens the flight's page in the browser
        // instead of the count sheet.
        tapFlight(results, true);
        Intent tab = shadowOf(results).getNextStartedActivity();
        assertEquals("com.example.browser", tab.getPackage());
        assertEquals("http://agency.example/Flight.aspx?no=7011&date=" + saturday(), tab.getDataString());
        // Only the tab was started; no other activity follows it.
        assertNull(shadowOf(results).getNextStartedActivity());
    }

    @Test
    public void formsAreCheckedSavedAndOpenReserve() {
        InsertPassengersActivity forms = forms(2, 1, 1);
        int[] labels = {R.string.adult, R.string.adult, R.string.kid, R.string.baby};
        // Each form's label, found by its "tag" view, names its passenger type in order.
        for (int i = 0; i < 4; i++) assertEquals(forms.getString(labels[i]), ((TextView) form(forms, i).findViewWithTag("tag")).getText().toString());

        forms.gotoReserveActivity(null);
        // Submitting with the forms still empty marks the first form's last name as empty.
        assertEquals(forms.getString(R.string.field_is_empty), field(form(forms, 0), R.id.evLastNameEn).getError());

        // Iranian: no nationality row and ten digits; foreign: the row and a longer passport id
        View foreign = form(forms, 1);
        // Choosing foreigner shows the nationality row and lets the id field take text, for a
        // passport id.
        foreign.findViewById(R.id.foreigner).performClick();
        assertEquals(View.VISIBLE, foreign.findViewById(R.id.relNationality).getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT, field(foreign, R.id.evNID).getInputType());
        foreign.findViewById(R.id.iran).performClick();
        assertEquals(View.GONE, foreign.findViewById(R.id.relNationality).getVisibility());
        field(foreign, R.id.evNID).setText("001234567912");
        // Switching back to Iranian limits the id to ten characters, so a twelve-digit entry keeps
        // only its first ten.
        assertEquals("0012345679", field(foreign, R.id.evNID).getText().toString());

        fillFamily(forms);
        assertEquals("آلمان,DEU", field(foreign, R.id.evNationality).getText().toString());
        int[][] bad = {{R.id.evBirthDateD, 32}, {R.id.evBirthDateM, 13}, {R.id.evPassportExpireDateY, 1200}};
        // Each bad value is tried alone and then restored, so every error comes from that one
        // field.
        for (int[] b : bad) {
            TextView f = field(foreign, b[0]);
            CharSequence good = f.getText().toString();
            f.setText(String.valueOf(b[1]));
            forms.gotoReserveActivity(null);
            assertEquals(forms.getString(R.string.field_has_invalid_data), f.getError());
            f.setText(good);
        }
        // No submit with a bad value started the reserve screen.
        assertNull(shadowOf(forms).getNextStartedActivity());

        forms.gotoReserveActivity(null);
        Intent reserve = shadowOf(forms).getNextStartedActivity();
        assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
        assertEquals("2,1,1", reserve.getStringArrayExtra("searchparam")[8]);
        // The query returns the four saved passengers in form order, so row 1 is the foreign
        // adult; the expiry is stored as year/month/day.
        Cursor saved = new DBHelper(forms).PassengersSelect(-1);
        assertEquals(4, saved.getCount());
        saved.moveToPosition(1);
        assertEquals("C01X00T47", saved.getString(saved.getColumnIndex("nid")));
        assertEquals("آلمان,DEU", saved.getString(saved.getColumnIndex("nationality")));
        assertEquals("2030/1/1", saved.getString(saved.getColumnIndex("passport_expire_date")));
    }

    @Test
    public void aSavedPassengerFillsAFormAndIsUpdatedByNationalId() {
        InsertPassengersActivity forms = forms(1, 0, 0);
        fill(form(forms, 0), "ALI", "AHMADI", "0012345679", "12", "5", "1360");
        forms.gotoReserveActivity(null);

        // A second forms screen is built from the same intent, so its passenger spinner lists the
        // passenger just saved.
        InsertPassengersActivity again = Robolectric.buildActivity(InsertPassengersActivity.class, forms.getIntent()).setup().get();
        View form = form(again, 0);
        ((PowerSpinnerView) form.findViewById(R.id.spPassengers)).selectItemByIndex(0);
        assertEquals("ALI", field(form, R.id.evFirstNameEn).getText().toString());
        assertEquals("0012345679", field(form, R.id.evNID).getText().toString());
        field(form, R.id.evFirstNameEn).setText("ALIREZA");
        again.gotoReserveActivity(null);

        Cursor saved = new DBHelper(again).PassengersSelect(-1);
        // Saving again with the same national id replaced the row rather than adding one.
        assertEquals(1, saved.getCount());
        saved.moveToFirst();
        assertEquals("ALIREZA", saved.getString(saved.getColumnIndex("first_name_en")));
    }

    @Test
    public void helpLawTermsAndPrivacyOpenTheirPages() {
        InsertPassengersActivity forms = forms(1, 0, 0);
        forms.gotoHelp(null);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btnShowLaw).performClick();
        // The law button in the help dialog starts a view intent for the rules page.
        assertEquals("http://charter-rules.example/LawCharteri.html", shadowOf(forms).getNextStartedActivity().getDataString());

        TextView warning = forms.findViewById(R.id.tvWarning);
        Spanned text = (Spanned) warning.getText();
        // Clicking every link in the warning starts two activities. They leave the queue in order,
        // the law page first and then the privacy page.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) link.onClick(warning);
        Activity law = Robolectric.buildActivity(LawCharteriActivity.class, shadowOf(forms).getNextStartedActivity()).setup().get();
        assertEquals("http://travelsite.example/LawCharteri.html", shadowOf((WebView) law.findViewById(R.id.webview)).getLastLoadedUrl());
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, shadowOf(forms).getNextStartedActivity()).setup().get();
        assertEquals("http://travelapp.example/privacy.aspx?AID=YOUR_APP_ID", shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}

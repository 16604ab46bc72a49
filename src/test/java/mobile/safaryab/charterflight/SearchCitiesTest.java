/*
 * Drives SearchViewFilterMode, the city picker, through two flows. In the first, the server's
 * airport list is filtered and an origin and then a destination are tapped. In the second, the
 * picker is opened while AgencyServer is stopped, so the built-in list serves until an update.
 * names reads the ListView items as strings and tap waits for a laid-out row before clicking it.
 * Both are used under Wait.until because the list fills asynchronously. Choices reach the search
 * form through SharedValues and the activity result.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mobile.safaryab.charterflight.util.SharedValues;

/**
 * Picking the origin and destination in SearchViewFilterMode, opened from the search form.
 */
@RunWith(AppTestRunner.class)
public class SearchCitiesTest {

    @Before
    public void fresh() throws Exception {
        SearchFormTest.freshSearch();
    }

    @Test
    public void serviceListFiltersAndTwoTapsSetOriginAndDestination() {
        MainFragment form = SearchFormTest.mainScreen();
        // LL11 starts the picker for a result. The started intent is reused to build the picker,
        // so it gets the extras the form sent.
        form.getView().findViewById(R.id.LL11).performClick();
        Intent pick = shadowOf(form.getActivity()).getNextStartedActivityForResult().intent;
        SearchViewFilterMode cities = Robolectric.buildActivity(SearchViewFilterMode.class, pick).setup().get();
        ListView list = cities.findViewById(R.id.list_view);
        // the service's list (kept in prefs) has Qeshm, the built-in one has not
        Wait.until(() -> names(list).contains("قشم"));
        // A successful download is recorded in the AIRPORTS_ITEMS prefs with an "ok" value of
        // "true".
        assertEquals("true", cities.getSharedPreferences(SearchViewFilterMode.AIRPORTS_ITEMS, 0).getString("ok", ""));

        ((EditText) cities.findViewById(R.id.dep_search_view)).setText("مش");
        // Typing into the origin box filters the list; the wait holds until the single match is
        // all that remains.
        Wait.until(() -> names(list).equals(List.of("مشهد")));
        // The first tap sets only the origin code. The tap on the filtered destination is the one
        // that finishes the picker.
        tap(list, 0);
        assertEquals("MHD", SharedValues.getInstance().getDepCityParam());
        ((EditText) cities.findViewById(R.id.des_search_view)).setText("کی");
        Wait.until(() -> names(list).equals(List.of("کیش")));
        tap(list, 0);

        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // Robolectric does not deliver the result by itself, so the picker's result intent is
        // handed to the form's activity by hand.
        shadowOf(form.getActivity()).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("مشهد", SearchFormTest.text(form, R.id.w_text_departure));
        assertEquals("کیش", SearchFormTest.text(form, R.id.w_text_destination));
        assertEquals("KIH", SharedValues.getInstance().getDesCityParam());
        // and the date picker opens for the new route
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.date_holder).getVisibility());
    }

    @Test
    public void withoutTheServiceTheBuiltInListServesUntilAnUpdate() {
        // A route is set first, so the picker opens with the origin name already filled in.
        SearchFormTest.route("SYZ", "شیراز", "TBZ", "تبریز");
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SearchViewFilterMode.class).putExtra("mode", "des");
        // The server is restarted in finally, so a failed wait does not leave later tests without
        // it.
        stand_in.AgencyServer.stop();
        SearchViewFilterMode cities;
        try {
            cities = Robolectric.buildActivity(SearchViewFilterMode.class, pick).setup().get();
            String noAnswer = cities.getString(R.string.service_not_responde);
            Wait.until(() -> ShadowToast.showedToast(noAnswer));
        } finally {
            stand_in.AgencyServer.start();
        }
        ListView list = cities.findViewById(R.id.list_view);
        // Even without the service, the built-in list still fills the view.
        assertTrue(names(list).contains("یزد"));
        // WSLogin's "myerror" is no token
        assertEquals("", cities.getSharedPreferences(SearchViewFilterMode.USER_TOKEN, 0).getString("token_value", ""));
        EditText dep = cities.findViewById(R.id.dep_search_view), des = cities.findViewById(R.id.des_search_view);
        assertEquals("شیراز", dep.getText().toString());

        // Reverse swaps both the box texts and SharedValues: the origin code becomes TBZ, and the
        // destination name and code become the old origin's.
        cities.findViewById(R.id.btnReverse).performClick();
        assertEquals("تبریز", dep.getText().toString());
        assertEquals("شیراز", des.getText().toString());
        SharedValues v = SharedValues.getInstance();
        assertEquals("TBZ شیراز SYZ", v.getDepCityParam() + " " + v.getDesCityName() + " " + v.getDesCityParam());

        // the bar's update button, with the service back: a token from WSLogin, then the list
        cities.UpdateAirports(null);
        Wait.until(() -> names(list).contains("قشم"));
        assertFalse(cities.getSharedPreferences(SearchViewFilterMode.USER_TOKEN, 0).getString("token_value", "").isEmpty());
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(list.getItemAtPosition(i).toString());
        return names;
    }

    /**
     * A tap on the row the list shows at that position.
     */
    static void tap(ListView list, int position) {
        // Waits for a laid-out child at that position, because performItemClick is given the row
        // view and not only the adapter item.
        Wait.until(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}

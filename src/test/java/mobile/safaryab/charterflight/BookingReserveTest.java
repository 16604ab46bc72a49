/*
 * Tests the reserve screen, ReserveActivity, against AgencyServer, which issues the captcha codes.
 * reserve() opens the screen from filled passenger forms and waits for the first captcha. The
 * tests then type into the fields, press reserve, and wait for a toast, a new captcha picture or
 * the ticket page. refused() waits for both the toast and a new picture, so the next step reads a
 * fresh request id. The captcha-time system property is shared by the whole JVM, so it is cleared
 * after every test.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stand_in.AgencyServer;

/**
 * The reserve screen, reached from the passenger forms of a family of four on Tehran to Kish.
 */
@RunWith(AppTestRunner.class)
public class BookingReserveTest {

    /**
     * Runs after each test, even a failed one, so a test that set the captcha lifetime to 0 cannot
     * leak that setting into the next test.
     */
    @After
    public void clearSettings() {
        System.clearProperty("standin.captchaSeconds");
    }

    static ReserveActivity reserve() {
        InsertPassengersActivity forms = BookingPassengersTest.forms(2, 1, 1);
        BookingPassengersTest.fillFamily(forms);
        // The handler is called directly with a null view. The activity it started is taken from
        // the shadow's queue and built through setup, so the reserve screen runs its create, start
        // and resume steps.
        forms.gotoReserveActivity(null);
        ReserveActivity reserve = Robolectric.buildActivity(ReserveActivity.class, shadowOf(forms).getNextStartedActivity()).setup().get();
        // Callers read id_request right away to ask AgencyServer for the right code, so the
        // request must already be open.
        Wait.until(captchaShown(reserve, null));
        return reserve;
    }

    /** A captcha request is open and its picture, other than the one given, is shown. */
    static BooleanSupplier captchaShown(ReserveActivity reserve, Drawable before) {
        ImageView picture = reserve.findViewById(R.id.imgCaptcha);
        // The picture is compared by reference. A new request must set a different Drawable object
        // to count, and with before null any picture counts.
        return () -> reserve.id_request != null && picture.getDrawable() != null && picture.getDrawable() != before;
    }

    static void type(ReserveActivity reserve, String captcha, String mobile, String email) {
        ((TextView) reserve.findViewById(R.id.txtCaptcha)).setText(captcha);
        ((TextView) reserve.findViewById(R.id.txtMobile)).setText(mobile);
        ((TextView) reserve.findViewById(R.id.txtEmail)).setText(email);
    }

    static void pressReserve(ReserveActivity reserve) {
        View button = reserve.findViewById(R.id.btnReserve);
        // A disabled button fails the test here, instead of being clicked anyway.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** Reserves with this captcha and mobile; waits for the message and a new picture. */
    static void refused(ReserveActivity reserve, String captcha, String mobile, int message) {
        // The current picture is taken before pressing, so the wait below can tell the refreshed
        // captcha from the old one.
        Drawable before = ((ImageView) reserve.findViewById(R.id.imgCaptcha)).getDrawable();
        type(reserve, captcha, mobile, "ali@mail.example");
        pressReserve(reserve);
        Wait.until(() -> reserve.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        Wait.until(captchaShown(reserve, before));
    }

    @Test
    public void reserveStoresTheReservationAndOpensTheTicketPage() {
        ReserveActivity reserve = reserve();
        // The correct code is looked up for the request this screen opened.
        type(reserve, AgencyServer.captchaCode(reserve.id_request), "09121234567", "ali@mail.example");
        pressReserve(reserve);
        // The reservation completes asynchronously. peek leaves the intent queued, so
        // getNextStartedActivity below still returns it.
        Wait.until(() -> shadowOf(reserve).peekNextStartedActivity() != null);

        Intent page = shadowOf(reserve).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith(
                "https://tickets.example/PassengerTicketReview.aspx?ReqId=" + reserve.id_request + "&ReqFact="));
        // Exactly one stored row shows that a successful reservation writes a single entry,
        // holding the request id, route and today's Jalali date.
        Cursor mine = new DBHelper(reserve).MyReserveListSelect(-1);
        assertEquals(1, mine.getCount());
        mine.moveToFirst();
        assertEquals(reserve.id_request, mine.getString(mine.getColumnIndex("request_id")));
        assertEquals("تهران - کیش", mine.getString(mine.getColumnIndex("dep_des")));
        assertEquals(new CalendarTool().getIranianDate(), mine.getString(mine.getColumnIndex("reserve_date")));

        // the next reservation remembers mobile and email, and reuses the token
        ReserveActivity next = Robolectric.buildActivity(ReserveActivity.class, reserve.getIntent()).setup().get();
        assertEquals("09121234567", ((TextView) next.findViewById(R.id.txtMobile)).getText().toString());
        assertEquals("ali@mail.example", ((TextView) next.findViewById(R.id.txtEmail)).getText().toString());
        // The token is compared only after the new screen's captcha request has run.
        Wait.until(captchaShown(next, null));
        assertEquals(reserve._token, next._token);
    }

    @Test
    public void emptyFieldsAreRefusedAndServiceErrorsShowTheirMessageWithANewCaptcha() {
        ReserveActivity reserve = reserve();
        TextView captcha = reserve.findViewById(R.id.txtCaptcha), mobile = reserve.findViewById(R.id.txtMobile);
        // Only the captcha is empty, so the captcha error is the one expected. The next call fills
        // the captcha and leaves the mobile empty.
        type(reserve, "", "09121234567", "");
        pressReserve(reserve);
        assertEquals(reserve.getString(R.string.captcha_is_empty), captcha.getError());
        type(reserve, "12345", "", "");
        pressReserve(reserve);
        assertEquals(reserve.getString(R.string.mobile_is_empty), mobile.getError());

        String code = AgencyServer.captchaCode(reserve.id_request);
        System.setProperty("standin.captchaSeconds", "0");
        // The wrong code is chosen so that it always differs from the real one: if the real code
        // is 00000, 11111 is sent. The property is set before sending and cleared right after, so
        // later requests get the normal lifetime.
        refused(reserve, code.equals("00000") ? "11111" : "00000", "09121234567", R.string.errorcode_407);
        System.clearProperty("standin.captchaSeconds");
        // Each refusal opens a new request, so the code is looked up again before every call.
        // "0912" is a mobile number too short to be accepted.
        refused(reserve, AgencyServer.captchaCode(reserve.id_request), "09121234567", R.string.errorcode_411);
        refused(reserve, AgencyServer.captchaCode(reserve.id_request), "0912", R.string.errorcode_425);
        // None of the refusals opened the ticket page.
        assertNull(shadowOf(reserve).getNextStartedActivity());

        String request = reserve.id_request;
        Drawable picture = ((ImageView) reserve.findViewById(R.id.imgCaptcha)).getDrawable();
        // A manual refresh must bring both a new picture and a new request id.
        reserve.RefreshCaptcha(null);
        Wait.until(captchaShown(reserve, picture));
        assertNotEquals(request, reserve.id_request);
    }

    @Test
    public void countdownRunsFromFifteenMinutesAndBlinksInTheLastThirtySeconds() {
        ReserveActivity reserve = reserve();
        TextView clock = reserve.findViewById(R.id.tvTimeCount);
        // whole seconds left, so the first tick, a moment after the start, may show 14:59
        assertTrue(clock.getText().toString().matches("15:00|14:59"));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(60));
        assertTrue(clock.getText().toString().matches("14:00|13:59"));
        main.idleFor(Duration.ofSeconds(805));
        assertEquals(View.VISIBLE, clock.getVisibility());
        // At 875 s only 25 s remain, so the clock is blinking. Its visibility must flip within
        // half a second.
        main.idleFor(Duration.ofSeconds(10));
        int shown = clock.getVisibility();
        main.idleFor(Duration.ofMillis(500));
        assertNotEquals(shown, clock.getVisibility());
        // At 905 s the 900 s are spent, and the clock shows the times-up text and stays visible.
        main.idleFor(Duration.ofSeconds(30));
        assertEquals(reserve.getString(R.string.times_up), clock.getText().toString());
        assertEquals(View.VISIBLE, clock.getVisibility());
    }
}

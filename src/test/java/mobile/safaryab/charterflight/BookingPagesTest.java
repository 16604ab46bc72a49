/*
 * Tests two web-backed screens. The bank page builds its ticket URL from the reservation ids in
 * its intent. For the update flow, a system property makes the server report a newer version, so
 * the splash screen opens the update screen, whose buttons and back key all finish it.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The bank page and the update screen (the law and privacy pages open from the passenger forms,
 * in BookingPassengersTest).
 */
@RunWith(AppTestRunner.class)
public class BookingPagesTest {

    @After
    public void clearSettings() {
        // The version setting would otherwise leak into later tests that run the splash screen.
        System.clearProperty("standin.version");
    }

    @Test
    public void bankPageLoadsTheTicketOfTheReservation() {
        Intent bank = new Intent(RuntimeEnvironment.getApplication(), GoBankActivity.class)
                .putExtra("reserve_param", new String[]{"7001", "5001"});
        Activity page = Robolectric.buildActivity(GoBankActivity.class, bank).setup().get();
        assertEquals("https://flightportal.example/PassengerTicketReview.aspx?ReqId=5001&ReqFact=7001&VerId=1.0.0",
                shadowOf((WebView) page.findViewById(R.id.wvBank)).getLastLoadedUrl());
    }

    @Test
    public void updateScreenShowsTheNotesDownloadsAndLeaves() {
        // The server reads this property while the test is running, which works because its
        // classes are shared with the tests.
        System.setProperty("standin.version", "1.3");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen starts its next activity asynchronously. peek leaves the intent
        // queued, so the next line can still take it.
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent update = shadowOf(splash).getNextStartedActivity();

        UpdateNewVersionActivity screen = Robolectric.buildActivity(UpdateNewVersionActivity.class, update).setup().get();
        String notes = shadowOf((WebView) screen.findViewById(R.id.webviewUpdate)).getLastLoadData().data;
        assertTrue(notes, notes.contains("1.3"));
        screen.findViewById(R.id.btnDownloadLastVersion).performClick();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://agency.example/app/charterflight-1.3.apk", download.getDataString());
        assertTrue(screen.isFinishing());

        // Each exit path gets a fresh screen built from the same intent, because the first screen
        // is already finishing.
        UpdateNewVersionActivity closed = Robolectric.buildActivity(UpdateNewVersionActivity.class, update).setup().get();
        closed.closeApp(null);
        assertTrue(closed.isFinishing());
        UpdateNewVersionActivity back = Robolectric.buildActivity(UpdateNewVersionActivity.class, update).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }
}

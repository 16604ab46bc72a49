/*
 * Robolectric tests of the splash screen's start-up. Each one builds SplashScreen, runs the main
 * looper until the splash starts its next activity, then checks which screen that is, what it was
 * passed, and what the splash left behind. The tests steer the server's answers through standin.*
 * system properties, which AgencyServer.setting reads on every request. restore() clears those
 * properties after each test and puts back the static SplashScreen.webserviceURL, so no test sees
 * another's settings.
 */
package mobile.safaryab.charterflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mobile.safaryab.charterflight.broadcast_receivers.CometService;
import mobile.safaryab.charterflight.util.SharedValues;

@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Read when the class loads, before any test can change it, so restore() can put back the
     * starting base URL.
     */
    private final String webserviceURL = SplashScreen.webserviceURL;

    @After
    public void restore() {
        System.clearProperty("standin.WSURL");
        System.clearProperty("standin.version");
        System.clearProperty("standin.conflicted_versions");
        System.clearProperty("standin.agency");
        SplashScreen.webserviceURL = webserviceURL;
    }

    /**
     * Starts the splash and waits for the screen it opens next.
     */
    private static Intent splashOpens(SplashScreen[] splash) {
        // The activity comes back through the array so callers get both the splash and the intent
        // it fired; setup() runs it through create, start and resume.
        splash[0] = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(splash[0]);
        // peek leaves the intent queued so the condition can be checked again on each poll;
        // getNext then takes it, so a later call in a loop sees only newer starts.
        Wait.until(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void splashChecksVersionAndOpensMain() {
        // A base the stand-in also answers on, unlike the one the app starts with.
        System.setProperty("standin.WSURL", "https://api.flightbooking.example");
        // Cleared first, so the later isHaveBank assertion can only pass if the splash set it
        // during this run.
        SharedValues.getInstance().setHaveBank(false);
        SplashScreen[] splash = new SplashScreen[1];
        Intent next = splashOpens(splash);

        assertEquals(CometService.class.getName(), shadowOf(splash[0]).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash[0].isFinishing());
        assertTrue(SharedValues.getInstance().isHaveBank());
        // The WSURL from the version answer replaces the base the app started with.
        assertEquals("https://api.flightbooking.example", SplashScreen.webserviceURL);
        // Building MainActivity with the splash's intent checks that it starts from what the
        // splash passed it.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void newerVersionListingThisOneOpensTheUpdateScreen() {
        System.setProperty("standin.version", "1.3");
        // 1.2 in the conflicted list, "all", and a list without 1.2, which goes on to the main screen.
        String[][] cases = {{null, "UpdateNewVersionActivity"}, {"all", "UpdateNewVersionActivity"}, {"1.0,1.1", "MainActivity"}};
        SplashScreen[] splash = new SplashScreen[1];
        Intent update = null;
        for (String[] c : cases) {
            // A property set by one case stays set for the later ones; the first case sets
            // nothing, so checkVersion falls back to its computed list.
            if (c[0] != null) System.setProperty("standin.conflicted_versions", c[0]);
            Intent next = splashOpens(splash);
            assertEquals(c[0], "mobile.safaryab.charterflight." + c[1], next.getComponent().getClassName());
            // Keeps the first case's intent for the checks on its extras below.
            if (update == null) update = next;
        }

        String[] params = update.getStringArrayExtra("params");
        assertTrue(params[0], params[0].contains("1.3"));
        // The link is the server's download setting joined with "charterflight-" + version +
        // ".apk".
        assertEquals("http://agency.example/app/charterflight-1.3.apk", params[1]);
    }

    @Test
    public void withoutNetworkOrAnAnswerSplashSaysSoAndGoesOn() {
        // The service refuses the check for an agency it does not know.
        System.setProperty("standin.agency", "0");
        SplashScreen[] splash = new SplashScreen[1];
        assertEquals(MainActivity.class.getName(), splashOpens(splash).getComponent().getClassName());
        assertEquals(splash[0].getString(R.string.service_not_responde), ShadowToast.getTextOfLatestToast());
        assertTrue(splash[0].isFinishing());
        // The failed check leaves the starting base URL, trailing slash included.
        assertEquals("https://api.flightbooking.example/", SplashScreen.webserviceURL);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash shows net_not_avail and still goes on to MainActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class.getName(), splashOpens(splash).getComponent().getClassName());
        assertEquals(splash[0].getString(R.string.net_not_avail), ShadowToast.getTextOfLatestToast());
        assertTrue(splash[0].isFinishing());
    }
}

/*
 * Checks the advertising banner on the main search form, the results screen and the reserve
 * screen, each filled from AgencyServer's ad data. The banner helper polls the main looper until
 * Glide has set a drawable, then checks the layout's visibility, whether the image is a GIF, and
 * the link a tap opens. The second test points the server at an edited copy of its data through
 * the standin.data system property. The After method clears that property so later tests read the
 * original files.
 */
package mobile.safaryab.charterflight;

import static mobile.safaryab.charterflight.SearchFormTest.today;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import mobile.safaryab.charterflight.util.SharedValues;

/**
 * The WSGetAdvImage banners of the main, results and reserve screens (stubs/server/data/ads.csv).
 */
@RunWith(AppTestRunner.class)
public class SearchAdsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void fresh() throws Exception {
        // SharedValues is reset and given a THR-MHD route for today, so every screen that needs a
        // search has one.
        SearchFormTest.freshSearch();
        SearchFormTest.route("THR", "تهران", "MHD", "مشهد");
        SharedValues.getInstance().setDepDate(today().toString());
    }

    @After
    public void clearSettings() {
        System.clearProperty("standin.data");
    }

    @Test
    public void eachScreenShowsItsBannerAndATapOpensItsLink() {
        MainFragment form = SearchFormTest.mainScreen();
        // The main form's banner is expected to be a still image and the results banner a GIF.
        banner(form.getActivity(), "http://agency.example/offers/kish", false);
        banner(Robolectric.buildActivity(FlightSearchResultActivity.class).setup().get(), "http://agency.example/offers/hotels", true);
        // the reserve screen as the passenger forms open it, for flight 401 today
        Intent reserve = new Intent(form.getActivity(), ReserveActivity.class).putExtra("searchparam",
                new String[]{"THR", "MHD", today().toString(), "06:30", "401", "11070", "Y", "ایران ایر", "1,0,0", "25400000.0"});
        // The reserve screen reads its flight from the searchparam extra, a ten-string array whose
        // order the test copies from the passenger forms.
        banner(Robolectric.buildActivity(ReserveActivity.class, reserve).setup().get(), "http://agency.example/offers/insurance", false);
    }

    @Test
    public void noBannerWhenItsPageIsNotShownOrHasNone() throws Exception {
        File data = folder.newFolder();
        // Every data file is copied so the server keeps all its other data; only ads.csv is
        // edited.
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), data.toPath().resolve(f.getName()));
        // The edit flips the search page's row flag from true to false and deletes every
        // img_search_result row, so neither page has a banner to show.
        Path ads = data.toPath().resolve("ads.csv");
        Files.writeString(ads, Files.readString(ads).replace("img_search,search.png,agency.example/offers/kish,true", "img_search,search.png,agency.example/offers/kish,false")
                .replaceAll("img_search_result,.*\n", ""));
        System.setProperty("standin.data", data.toString());

        MainFragment form = SearchFormTest.mainScreen();
        FlightSearchResultActivity results = Robolectric.buildActivity(FlightSearchResultActivity.class).setup().get();
        // When no banner comes, nothing visible changes to wait for. The test therefore waits
        // until the AsyncTask pool has no active or queued work, then idles the main looper to run
        // the callbacks, and only then checks that both layouts stayed GONE.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Wait.until(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, form.getView().findViewById(R.id.layADV).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.layADV).getVisibility());
    }

    /**
     * Waits for the screen's banner image, checks its kind, taps it and checks the link opened.
     */
    private static void banner(Activity screen, String link, boolean gif) {
        ImageView image = screen.findViewById(R.id.imgbtnAdvImage);
        // Glide waits for the banner's layout, which comes with the next frame
        Wait.until(() -> {
            // Each poll advances the looper clock by 20 ms so that frames and Glide's callbacks
            // run. The loop ends once the image has a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return image.getDrawable() != null;
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layADV).getVisibility());
        assertEquals(gif, image.getDrawable() instanceof GifDrawable);
        image.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());
    }
}

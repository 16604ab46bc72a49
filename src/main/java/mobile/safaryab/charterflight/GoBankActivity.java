/*
 * Shows a reservation's ticket review page inside a WebView, built from two values passed in the
 * launching intent. Navigation stays in the WebView, downloads go to another app, and the title
 * bar is blank on the portal's pages and shows the address elsewhere. The lifecycle callbacks
 * report whether this screen is in the foreground to ApplicationRoboFlight's shared static state,
 * and the action bar offers back and home buttons.
 */
package mobile.safaryab.charterflight;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class GoBankActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_bank);

        Bundle b = getIntent().getExtras();
        // The extras must carry a "reserve_param" string array with at least two entries: index 1
        // becomes ReqId and index 0 becomes ReqFact.
        String[] reserve_param = b.getStringArray("reserve_param");

        try {

            WebView browser = findViewById(R.id.wvBank);
            browser.setWebViewClient(new CustomWebViewClient());
            // Downloads are not handled in the WebView; the download URL is passed to whatever app
            // can view it.
            browser.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(final String url, final String arg1, final String arg2, final String arg3, final long arg4) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        GoBankActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // no app here opens this kind of file
                        ex.printStackTrace();
                    }
                }
            });
            final WebSettings settings = browser.getSettings();
            // JavaScript is switched on so the portal page can run its scripts.
            settings.setJavaScriptEnabled(true);
            settings.setDisplayZoomControls(true);
            browser.getSettings().setBuiltInZoomControls(true);
            String url = "https://flightportal.example/PassengerTicketReview.aspx?ReqId=" +
                    reserve_param[1] + "&ReqFact=" + reserve_param[0] + "&VerId=1.0.0";
            browser.loadUrl(url);

        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(GoBankActivity.this, "خطا در بارگذاری صفحه! دوباره تلاش نمایید!", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as active and records this screen's name while it is in the foreground;
        // onPause clears both.
        ApplicationRoboFlight.activityResumed();
        ApplicationRoboFlight.activityName = GoBankActivity.this.getLocalClassName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationRoboFlight.activityPaused();
        ApplicationRoboFlight.activityName = "";
    }

    /**
     * Loads every link in the same WebView instead of handing it to an external browser.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap icon) {
            // Pages on the portal address leave the title empty; any other page shows its full
            // URL.
            if(url.startsWith("https://flightportal.example")){
                GoBankActivity.this.setTitle("");
            }
            else{
                GoBankActivity.this.setTitle(url);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_v2, menu);
        // Both action icons are drawn from Font Awesome glyphs in the action bar color.
        menu.findItem(R.id.action_return).setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_arrow_left)
                        .colorRes(R.color.actionBarColor)
                        .actionBarSize());
        menu.findItem(R.id.action_home).setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_home)
                        .colorRes(R.color.actionBarColor)
                        .actionBarSize());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_return) {
            finish();
        }else if (id == R.id.action_home) {

            Intent i = new Intent(getApplicationContext(), MainActivity.class);

            // CLEAR_TOP removes the activities above an existing MainActivity, so home returns to
            // it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

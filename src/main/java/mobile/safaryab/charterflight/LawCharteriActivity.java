/*
 * Shows a fixed charter-flight rules page in a WebView with JavaScript on and keeps every link
 * inside it. Like the other screens, it records in ApplicationRoboFlight's static state whether it
 * is in the foreground.
 */
package mobile.safaryab.charterflight;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class LawCharteriActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        ApplicationRoboFlight.activityResumed();
        ApplicationRoboFlight.activityName = LawCharteriActivity.this.getLocalClassName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationRoboFlight.activityPaused();
        ApplicationRoboFlight.activityName = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_charteri);
        try {
            WebView browser = findViewById(R.id.webview);
            browser.setWebViewClient(new CustomWebViewClient());
            final WebSettings settings = browser.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDisplayZoomControls(true);
            browser.loadUrl("http://travelsite.example/LawCharteri.html");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Returning true after loading the URL itself keeps navigation inside this WebView.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            view.loadUrl(url);
            return true;
        }
    }
}

/*
 * Shows a privacy page in a WebView with JavaScript and on-screen zoom controls enabled, and keeps
 * link taps inside that same view. On resume and pause it records the state on
 * ApplicationRoboFlight's static members, setting activityName to this activity's local class name
 * and clearing it to an empty string on pause.
 */
package mobile.safaryab.charterflight;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyActivity extends AppCompatActivity
{

    @Override
    protected void onResume(){
        super.onResume();
        ApplicationRoboFlight.activityResumed();
        ApplicationRoboFlight.activityName = this.getLocalClassName();
    }

    @Override
    protected void onPause(){
        super.onPause();
        ApplicationRoboFlight.activityPaused();
        ApplicationRoboFlight.activityName = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        try
        {
            WebView webView = findViewById(R.id.webview);
            // Without this client a tapped link could be handed to another app; the client below
            // reloads it here.
            webView.setWebViewClient(new CustomWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDisplayZoomControls(true);
            webView.loadUrl("http://travelapp.example/privacy.aspx?AID=YOUR_APP_ID");
        }
        catch (Exception e)
        {
            // A failure while setting up the WebView is only logged, so the activity stays open
            // with just its layout.
            e.printStackTrace();
        }

    }

    // Keeps navigation inside this WebView
    private class CustomWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the URL explicitly and returning true tells the WebView the navigation was
            // handled, so it always lands in this view.
            view.loadUrl(url);
            return true;
        }
    }
}

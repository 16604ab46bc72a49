/*
 * Shows a required update screen. Release notes are rendered as HTML in a WebView, and a download
 * link is kept for the button handler. Both arrive from SplashScreen as the "params" string array.
 * Downloading, closing and Back each end the task's activities through finishAffinity, so none of
 * them leads back into the app.
 */
package mobile.safaryab.charterflight;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import mobile.safaryab.charterflight.my_extendeds.MyFancyButton;

public class UpdateNewVersionActivity extends AppCompatActivity {

    /**
     * Download link taken from params[1], empty until onCreate sets it.
     */
    String uri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_new_version);

        // Needs the extras to be present with at least two entries. Otherwise this line or the
        // next throws before the screen is built.
        String[] params =  getIntent().getExtras().getStringArray("params");
        uri = params[1];

        MyFancyButton mainButton  = findViewById(mobile.safaryab.charterflight.R.id.btnDownloadLastVersion);


        setTitle("بروزرسانی ضروری نرم افزار");

        try {

            WebView webview = findViewById(mobile.safaryab.charterflight.R.id.webviewUpdate);
            webview.setWebViewClient(new CustomWebViewClient());
            WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDisplayZoomControls(true);
            // The notes are inserted without escaping, so their markup renders inside a
            // right-to-left body.
            webview.loadData("<html dir=\"rtl\" lang=\"\"><body>"
                    + params[0]
                    + "</body></html>", "text/html; charset=UTF-8", null);

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    /**
     * Opens the link with ACTION_VIEW. The task is finished only if startActivity succeeds. A
     * failed launch is just logged, and the screen stays open.
     */
    public void downloadApp(View view) {

        if (uri != null && !uri.isEmpty()) {

            Intent gotoDownload = new Intent(Intent.ACTION_VIEW);

            try {
                gotoDownload.setData(Uri.parse(uri));
                startActivity(gotoDownload);
                finishAffinity();

            } catch (ActivityNotFoundException ex) {

                ex.printStackTrace();
            } catch (Exception ex) {

                ex.printStackTrace();
            }

        } else {

            Log.e("DownloadApp","URI is empty or null");
        }

    }

    public void closeApp(View view) {

        try {

            finishAffinity();

        } catch (Exception ex) {

            // If finishAffinity throws, finish() still closes this screen.
            finish();
            ex.printStackTrace();
        }

    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links tapped in the notes load in this same WebView instead of leaving the app.
            view.loadUrl(url);
            return true;

        }

    }

    @Override
    public void onBackPressed() {

        try {

            // Back ends the task's activities instead of returning to an earlier screen, because
            // super is never called.
            finishAffinity();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return;
    }

}

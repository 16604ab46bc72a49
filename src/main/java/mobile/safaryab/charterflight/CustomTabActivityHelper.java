package mobile.safaryab.charterflight;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a link in a custom tab when a browser that supports them is installed; otherwise hands it
 * to the fallback.
 */
public class CustomTabActivityHelper {

    /**
     * Opens the link when no browser supports custom tabs.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName != null) {
            // The tab opens in the browser that was found.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        } else {
            fallback.openUri(activity, uri);
        }
    }
}

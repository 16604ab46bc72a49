/*
 * Declares the two events ServiceConnection forwards: a connected Custom Tabs client, and the loss
 * of that connection.
 */
package mobile.safaryab.charterflight.CustomTabShared;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {

        // callback methods
        void onServiceConnected(CustomTabsClient client);

        void onServiceDisconnected();
}

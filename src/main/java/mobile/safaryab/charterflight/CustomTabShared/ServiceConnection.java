/*
 * Passes Custom Tabs service connect and disconnect events on to a ServiceConnectionCallback. The
 * callback is held only through a weak reference, so this connection never keeps it alive.
 */
package mobile.safaryab.charterflight.CustomTabShared;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ServiceConnection extends CustomTabsServiceConnection {

        // this weak reference is helpful in protecting from memory leaks
        private WeakReference<ServiceConnectionCallback> mConnectionCallback;

        /**
         * The callback must be given here and is never replaced. After it is garbage-collected,
         * every later event is ignored.
         */
        public ServiceConnection(ServiceConnectionCallback connectionCallback) {
            mConnectionCallback = new WeakReference<>(connectionCallback);
        }

        @Override
        public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
            // pass the CustomTabsClient to activity
            ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
            if (connectionCallback != null) connectionCallback.onServiceConnected(customTabsClient);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
            if (connectionCallback != null) connectionCallback.onServiceDisconnected();
        }
}

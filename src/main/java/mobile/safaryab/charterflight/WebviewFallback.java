package mobile.safaryab.charterflight;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Without a custom-tab browser the link is opened by whatever app views it (ACTION_VIEW).
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {
    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}

package mobile.safaryab.charterflight.persian_date.utils;

import android.content.Context;

public class SizeHelper {
    /**
     * Converts density-independent pixels to pixels, rounded to the nearest one; e.g. 10 dp is 20
     * px on an xhdpi screen.
     */
    public static int dpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

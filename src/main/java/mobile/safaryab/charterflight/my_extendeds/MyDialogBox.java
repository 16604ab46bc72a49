/*
 * Dialog subclass built from a Context whose constructor calls a private init method with an empty
 * body.
 */
package mobile.safaryab.charterflight.my_extendeds;

import android.app.Dialog;
import android.content.Context;

public class MyDialogBox extends Dialog {
    public static final String MY_SETTINGS = "MySettings";

    public MyDialogBox(Context context) {
        super(context);
        init();
    }

    private void init() {
    }
}

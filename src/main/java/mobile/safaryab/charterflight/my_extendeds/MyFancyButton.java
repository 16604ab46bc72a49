/*
 * MaterialFancyButton subclass whose constructors both end in init, which sets the button's text
 * font from the app's font_path12 string resource except in layout editor preview.
 */
package mobile.safaryab.charterflight.my_extendeds;

import android.content.Context;
import android.util.AttributeSet;

import com.rilixtech.materialfancybutton.MaterialFancyButton;

import mobile.safaryab.charterflight.R;

public class MyFancyButton extends MaterialFancyButton {
    public static final String MY_SETTINGS = "MySettings";

    public MyFancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyFancyButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The same resource path that MyTextView loads is passed here with its "fonts/" segment
        // removed, so the button receives the name without that folder prefix.
        if (!isInEditMode())
            setCustomTextFont(getContext().getString(R.string.font_path12).replace("fonts/", ""));
    }
}

/*
 * TextView whose three constructors all finish in init, which loads the typeface from the asset
 * path in the font_path12 string resource and applies it; in layout editor preview the default
 * typeface is kept.
 */
package mobile.safaryab.charterflight.my_extendeds;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import mobile.safaryab.charterflight.R;

public class MyTextView extends TextView {
    public static final String MY_SETTINGS = "MySettings";

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // isInEditMode is true in the layout editor preview, so the asset font is loaded only when
        // the view runs in the app.
        if (!isInEditMode()) {
            String app_font_type = getContext().getString(R.string.font_path12);
            this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), app_font_type));
        }
    }
}

package mobile.safaryab.charterflight.my_extendeds;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import mobile.safaryab.charterflight.R;

/**
 * An EditText in the app font, the way MyTextView is a TextView.
 */
public class MyEditView extends EditText {

    public MyEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyEditView(Context context) {
        super(context);
        init();
    }

    /**
     * In the layout editor the asset manager cannot supply the font, so the default typeface is
     * kept there.
     */
    private void init() {
        if (!isInEditMode()) {
            String app_font_type = getContext().getString(R.string.font_path12);
            this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), app_font_type));
        }
    }
}

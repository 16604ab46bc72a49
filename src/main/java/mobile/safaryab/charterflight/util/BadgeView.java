/*
 * Styles a TextView as a count badge entirely in its constructor and starts it out GONE. show and
 * hide switch it between VISIBLE and GONE, so a hidden badge takes no room in its layout.
 */
package mobile.safaryab.charterflight.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small count badge: white bold text on a red rounded background. setText sets the count;
 * isShown is the View's own.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // The corner radius is 8 dp turned into pixels; at density 2 that is 16 px.
        background.setCornerRadius(8 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        // A one-digit count still gets a box at least 16 dp wide, with 5 dp of padding on each
        // side, so the shape does not shrink to the glyph.
        setMinWidth(Math.round(16 * density));
        setPadding(Math.round(5 * density), 0, Math.round(5 * density), 0);
        // The badge stays out of the layout until show() is called.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}

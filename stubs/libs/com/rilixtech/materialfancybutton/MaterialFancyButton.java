// Stand-in for the material fancy button library (not served by any registry): only the members
// this app calls.
package com.rilixtech.materialfancybutton;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialFancyButton extends Button {

    public MaterialFancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialFancyButton(Context context) {
        super(context);
    }

    // The name is a file in the assets' fonts folder, without the folder.
    public void setCustomTextFont(String fontName) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
    }
}

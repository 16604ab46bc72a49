// Stand-in for the GIFView library (not served by any registry): only the members this app calls;
// the gif is loaded and played by Glide.
package com.whygraphics.gifview.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GIFView extends ImageView {
    private static final String URL_PREFIX = "url:";

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GIFView(Context context) {
        super(context);
    }

    // The app passes "url:<address>"; the gif at that address is shown in this view.
    public void setGifResource(String resource) {
        Glide.with(getContext()).asGif().load(resource.substring(URL_PREFIX.length())).into(this);
    }
}

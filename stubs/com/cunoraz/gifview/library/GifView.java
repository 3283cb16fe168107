/*
 * Stand-in for the GifView library, which no registry here serves: it shows the given drawable
 * as a still image (the app's art here is placeholders, with no animation to play).
 */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int resource) {
        setImageResource(resource);
    }
}

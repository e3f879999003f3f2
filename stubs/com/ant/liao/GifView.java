/*
 * Stand-in for the GifView widget of the com.ant.liao GIF library, which no package registry
 * serves. It covers only what this app calls: inflation from a layout, setGifImage(int) and
 * setGifImageType(GifImageType.COVER), which shows the GIF's first frame as a still cover.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

    public enum GifImageType {
        /** Only the first frame is shown, as a still cover. */
        COVER
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the GIF resource; an ImageView decodes its first frame. */
    public void setGifImage(int resId) {
        setImageResource(resId);
    }

    /** COVER, the only type, is how an ImageView shows a GIF already. */
    public void setGifImageType(GifImageType type) {
    }
}

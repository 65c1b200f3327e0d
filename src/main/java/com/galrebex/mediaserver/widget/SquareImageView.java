/*
 * Image view whose height always equals its measured width, whatever height the parent offers.
 */
package com.galrebex.mediaserver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal ImageView measure runs first so the width respects the parent's spec; a 120
        // px wide result becomes 120 by 120.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth(); // current width after initial measure
        setMeasuredDimension(width, width); // forces width and height being the same

    }
}

/*
 * Text view that slides its text sideways when the text is wider than the space it is given.
 * onMeasure stores the offered width and measures the text unconstrained. On each layout change,
 * onLayout starts an endlessly reversing 15-second slide by the overflow.
 */
package com.galrebex.mediaserver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ScrollingTextView extends TextViewVolvo {
    private Animation animation = null;
    int width = 0;

    public ScrollingTextView(Context context) {
        this(context, null);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Animation createScrollAnimation(int parentWidth) {
        // measure(0, 0) runs onMeasure again and sets width to 0, so the width used here is the
        // parentWidth argument read before this call.
        measure(0, 0);
        // Example: 500 px of text in a 300 px parent overflows by 200 and moves from 0 to -200 and
        // back; narrower text gets to = 0 and stays still.
        float overflow = (float) getMeasuredWidth() - parentWidth;
        float to = overflow < 0 ? 0f : 0f - overflow;

        float from = 0;
        Animation newAnimation = new TranslateAnimation(from, to, 0, 0);
        newAnimation.setDuration(15000);
        newAnimation.setRepeatMode(Animation.REVERSE);
        newAnimation.setRepeatCount(Animation.INFINITE);

        return newAnimation;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            startAnimation(createScrollAnimation(width));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        // measure the text without a width limit so it can scroll
        super.onMeasure(0, heightMeasureSpec);
    }
}

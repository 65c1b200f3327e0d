/*
 * Text view that applies the application's shared typeface from each of its four constructors, so
 * subclasses such as ScrollingTextView get it too.
 */
package com.galrebex.mediaserver.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrebex.mediaserver.NibApplication;

public class TextViewVolvo extends TextView {

    public TextViewVolvo(Context context) {
        super(context);
        applyTypeface();
    }

    public TextViewVolvo(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public TextViewVolvo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewVolvo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTypeface();
    }

    private void applyTypeface() {
        // In the layout editor isInEditMode is true and no typeface is set; at runtime the
        // application context must be a NibApplication or the cast throws ClassCastException.
        if(!isInEditMode()) {
            NibApplication app = (NibApplication)getContext().getApplicationContext();
            setTypeface(app.getTypeface());
        }
    }
}

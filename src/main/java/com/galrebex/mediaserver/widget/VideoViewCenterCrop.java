package com.galrebex.mediaserver.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that scales the video to fill the view, but without skewing.
 */
public class VideoViewCenterCrop extends VideoView {
    /**
     * Set in onMeasure and applied in layout. Always zero or negative, shifting the view left or
     * up so the overflow is cut equally on both sides.
     */
    private int offsetX;
    private int offsetY;

    public VideoViewCenterCrop(Context context) {
        super(context);
    }

    public VideoViewCenterCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewCenterCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoViewCenterCrop(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // position of layout is adjusted for centering
        super.layout(l + offsetX, t + offsetY, r + offsetX, b + offsetY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // size measured by the VideoView, keeping the video's aspect ratio
        int vW = getMeasuredWidth();
        int vH = getMeasuredHeight();

        // Spec size for EXACTLY and AT_MOST, 0 for UNSPECIFIED.
        int viewW = getDefaultSize(0, widthMeasureSpec);
        int viewH = getDefaultSize(0, heightMeasureSpec);

        // Reset every pass so offsets from an earlier size are not reused.
        offsetX = 0;
        offsetY = 0;

        // width already fills the view: scale to fill the height
        if(vW == viewW) {
            // Video measured 1280×720 in a 1280×800 view: 1280/720×800 = 1422 wide, so offsetX =
            // -71.
            int scaledWidth = (int)((float)vW / vH * viewH);
            setMeasuredDimension(scaledWidth, viewH);

            offsetX = -(scaledWidth - viewW) / 2;
        }
        // height already fills the view: scale to fill the width
        else {
            // Measured 900×600 in a 1000×600 view: 600/900×1000 = 666 high, so offsetY = -33.
            int scaledHeight = (int)((float)vH / vW * viewW);
            setMeasuredDimension(viewW, scaledHeight);

            offsetY = -(scaledHeight - viewH) / 2;
        }
    }
}

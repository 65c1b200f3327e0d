package com.galrebex.mediaserver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

/***
 * Utility class for blurring bitmaps
 */
public class BitmapBlur {
    /**
     * Create a blurred version of a bitmap. The bitmap is scaled down to 40% of its
     * original size and blurred with a gaussian blur with a radius of 10.5 px.
     * @param context - Context
     * @param bitmap - the original bitmap
     * @return - a blurred version of the input bitmap
     */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        // The output stays at the scaled size: a 1000×500 input returns 400×200. Blurring fewer
        // pixels costs less.
        float blurFactor = 0.4f;
        // ScriptIntrinsicBlur accepts radii above 0 up to 25.
        float blurRadius = 10.5f;

        //First step: resize the image
        Bitmap blurredBitmap = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * blurFactor), Math.round(bitmap.getHeight() * blurFactor),
                false);
        // A second bitmap of the same size receives the result, so input and output allocations
        // are separate.
        Bitmap outputBitmap = Bitmap.createBitmap(blurredBitmap);

        //Second step: RenderScript blurring
        RenderScript rs = RenderScript.create(context);
        // U8_4 matches four 8-bit channels per pixel, as in ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation inAlloc = Allocation.createFromBitmap(rs, blurredBitmap);
        Allocation outAlloc = Allocation.createFromBitmap(rs, outputBitmap);

        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(inAlloc);
        theIntrinsic.forEach(outAlloc);
        outAlloc.copyTo(outputBitmap);
        // Destroyed only after copyTo, since both allocations belong to this context.
        rs.destroy();

        return outputBitmap;
    }
}

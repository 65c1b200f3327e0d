/*
 * Stand-in for the RenderScript support library: a copy of a bitmap's pixel memory (four bytes a pixel), written
 * back with copyTo.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    final int width;
    final int height;
    final byte[] data;

    private Allocation(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    /**
     * The rs context is ignored here; in the library, the allocation belongs to it.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return new Allocation(bitmap.getWidth(), bitmap.getHeight(), buffer.array());
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
    }
}

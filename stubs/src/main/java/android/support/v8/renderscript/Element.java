/*
 * Stand-in for the RenderScript support library: the type of one cell of an allocation, as bytes per cell.
 */
package android.support.v8.renderscript;

public class Element {
    final int bytes;

    private Element(int bytes) {
        this.bytes = bytes;
    }

    /** Four unsigned 8-bit channels, the cell of an ARGB_8888 bitmap. */
    public static Element U8_4(RenderScript rs) {
        // Ignores rs and builds a new element on each call; the library caches one per context.
        return new Element(4);
    }
}

/*
 * Stand-in for the RenderScript support library: a Gaussian blur of every channel of the input allocation into the
 * output allocation, done as two passes (rows, then columns) in plain Java.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private final int channels;
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur(Element element) {
        channels = element.bytes;
    }

    /**
     * Takes any element here; the library throws unless it is U8 or U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur(element);
    }

    /** Radius in pixels, above 0 and up to 25. */
    public void setRadius(float radius) {
        // Throws IllegalArgumentException here; the library throws RSIllegalArgumentException,
        // which is not one.
        if (radius <= 0f || radius > 25f)
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25)");
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Blurs at once on the calling thread; the library's forEach runs the kernel asynchronously.
     */
    public void forEach(Allocation output) {
        int reach = (int) Math.ceil(radius);
        double sigma = radius / 2.0;
        float[] weights = new float[2 * reach + 1];
        float sum = 0f;
        for (int i = -reach; i <= reach; i++) {
            weights[i + reach] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += weights[i + reach];
        }
        for (int i = 0; i < weights.length; i++)
            weights[i] /= sum;

        byte[] rows = new byte[input.data.length];
        pass(input.data, rows, input.width, input.height, 1, weights, reach);
        pass(rows, output.data, input.height, input.width, input.width, weights, reach);
    }

    /**
     * Blurs along lines of the given length; step is the distance in pixels between neighbours on a line, and
     * consecutive lines start one pixel (step 1: one row) further on.
     */
    private void pass(byte[] from, byte[] to, int length, int lines, int step, float[] weights, int reach) {
        int lineStep = step == 1 ? length : 1;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                for (int c = 0; c < channels; c++) {
                    float value = 0f;
                    for (int k = -reach; k <= reach; k++) {
                        int j = Math.min(length - 1, Math.max(0, i + k));
                        value += weights[k + reach] * (from[((line * lineStep) + j * step) * channels + c] & 0xFF);
                    }
                    to[((line * lineStep) + i * step) * channels + c] = (byte) Math.round(value);
                }
            }
        }
    }
}

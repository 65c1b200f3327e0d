/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), which no registry serves: a
 * context that the other stand-in classes take; the work is done in plain Java on the calling thread.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Does nothing here; RenderScript's destroy releases the context, which can't be used
     * afterwards.
     */
    public void destroy() {
    }
}

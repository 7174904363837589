// Stand-in for the RenderScript support runtime: does the work on the CPU in Java.
package android.support.v8.renderscript;

import android.content.Context;

/** A RenderScript context. */
public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Empty, while the library's destroy releases the native context.
     */
    public void destroy() {
    }
}

// Stand-in for the RenderScript support runtime: does the work on the CPU in Java.
package android.support.v8.renderscript;

/** Common base of allocations and scripts. */
public class BaseObj {
    /** Frees nothing: the stand-in's objects are plain Java objects. */
    public void destroy() {
    }
}

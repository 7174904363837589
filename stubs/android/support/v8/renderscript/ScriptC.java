// Stand-in for the RenderScript support runtime: does the work on the CPU in Java.
package android.support.v8.renderscript;

import java.nio.charset.StandardCharsets;

/** A compiled script; its bitcode names the Kernels class to load. */
public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
        // Chooses by the JVM's os.arch, where the library chooses by the runtime's pointer size.
        byte[] bitcode = System.getProperty("os.arch").contains("64") ? bitcode64 : bitcode32;
        try {
            kernels = (Kernels) Class.forName(new String(bitcode, StandardCharsets.UTF_8)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RSRuntimeException("Loading of ScriptC script failed: " + resName);
        }
    }
}

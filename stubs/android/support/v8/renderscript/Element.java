// Stand-in for the RenderScript support runtime: does the work on the CPU in Java.
package android.support.v8.renderscript;

/** The data kind of a cell or a global, known by its name. */
public class Element {
    private final String name;

    private Element(String name) {
        this.name = name;
    }

    public static Element U8_4(RenderScript rs) {
        // A new object on each call, unlike the library, which caches one per context.
        return new Element("U8_4");
    }

    public static Element I32(RenderScript rs) {
        return new Element("I32");
    }

    public static Element F32(RenderScript rs) {
        return new Element("F32");
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element("ALLOCATION");
    }

    public boolean isCompatible(Element e) {
        return name.equals(e.name);
    }
}

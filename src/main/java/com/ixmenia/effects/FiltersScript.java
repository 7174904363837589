/*
 * Runs a compiled RenderScript kernel over U8_4 pixels whose only setting is an allocation bound
 * to script global 0 through setLookupTable. The binding stays in place between launches, so one
 * table can serve many apply calls. apply checks the element type and shape of ain and aout, then
 * runs kernel slot 1 from ain into aout.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class FiltersScript extends ScriptC {
    private Allocation lookupTable;

    private Element allocationElement;
    private Element pixelElement;

    public FiltersScript(RenderScript rs) {
        super(rs, "filters", FiltersBitcode.getBitcode32(), FiltersBitcode.getBitcode64());
        // ALLOCATION describes a global that holds an allocation reference rather than a plain
        // value, the kind of global set in slot 0.
        allocationElement = Element.ALLOCATION(rs);
        pixelElement = Element.U8_4(rs);
    }

    // Accessors
    public synchronized void setLookupTable(Allocation lookupTable) {
        // Binds the allocation object itself, not a copy of its cells, so data written into it
        // later is seen by subsequent launches.
        setVar(0, lookupTable);
        this.lookupTable = lookupTable;
    }

    public void apply(Allocation ain, Allocation aout) {
        apply(ain, aout, null);
    }

    public void apply(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // A cell type other than four unsigned bytes in either argument throws here.
        if (!ain.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(pixelElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type ainType = ain.getType();
        Type aoutType = aout.getType();
        // ain and aout must agree on cell count, X, Y, Z, faces and mipmaps. For example, 1024x768
        // against 1024x767 throws.
        if ((ainType.getCount() != aoutType.getCount()) || (ainType.getX() != aoutType.getX()) || (ainType.getY() != aoutType.getY()) || (ainType.getZ() != aoutType.getZ()) || (ainType.hasFaces() != aoutType.hasFaces()) || (ainType.hasMipmaps() != aoutType.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Null user data is passed, and null launch options from the short overload cover the
        // whole allocation.
        forEach(1, ain, aout, null, sc);
        return;
    }

}

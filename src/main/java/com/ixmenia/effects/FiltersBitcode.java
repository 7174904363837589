/*
 * Filter kernel: a colour lookup where each channel value picks a column in the first row of a
 * table image, and only the matching channel of that cell is kept.
 */
package com.ixmenia.effects;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Kernels;

import java.nio.charset.StandardCharsets;

import static android.graphics.Color.alpha;
import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;

/**
 * The "filters" kernel. Slot 1 looks each channel up in row 0 of the 256-wide table image in
 * global 0: red in the table's red, green in its green, blue in its blue.
 */
public class FiltersBitcode implements Kernels {
    // The bitcode names this class; the runtime loads it and runs its kernels.
    public static byte[] getBitcode32() {
        return FiltersBitcode.class.getName().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBitcode64() {
        return getBitcode32();
    }

    @Override
    public int run(int slot, int x, int y, int in, Object[] g) {
        Allocation table = (Allocation) g[0];
        // The channel value is the x coordinate, so the table must be at least 256 cells wide; a
        // red of 40 takes the red of cell (40, 0), whatever that cell's green and blue. Alpha is
        // the input's.
        return Kernels.pack(alpha(in), red(table.cell(red(in), 0)), green(table.cell(green(in), 0)), blue(table.cell(blue(in), 0)));
    }
}

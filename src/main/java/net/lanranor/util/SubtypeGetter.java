/*
 * Breaks an int bit mask into the powers of two it contains by testing each bit from the lowest
 * up.
 */
package net.lanranor.util;

import java.util.ArrayList;
import java.util.List;

public class SubtypeGetter {

    /**
     * Splits a subtype bit mask into its single-bit values, lowest first, e.g. 1536 gives
     * [512, 1024]; 0 gives an empty list.
     */
    public static List<Integer> getAll(int subtypes) {
        List<Integer> values = new ArrayList<>();
        // Only bits 0 to 30 are tested, so the sign bit of a negative mask is never returned; 5
        // gives [1, 4].
        for (int bit = 0; bit < 31; bit++) {
            int value = 1 << bit;
            if ((subtypes & value) != 0) {
                values.add(value);
            }
        }
        return values;
    }
}

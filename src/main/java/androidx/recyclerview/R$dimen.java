/*
 * Holds generated resource IDs for the RecyclerView fast-scroll thickness, margin and minimum
 * range dimensions.
 */
package androidx.recyclerview;

public final class R$dimen {
    public static final int fastscroll_default_thickness = 2131099827;
    public static final int fastscroll_margin = 2131099828;
    public static final int fastscroll_minimum_range = 2131099829;
}

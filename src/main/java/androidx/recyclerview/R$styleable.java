/*
 * Holds RecyclerView's styleable attribute array and the index constants that find each
 * attribute's value within that array.
 */
package androidx.recyclerview;

public final class R$styleable {
    /**
     * Order matters here: each RecyclerView_* constant below is a position in this array, so
     * orientation at index 0 reads the first entry. Reordering entries without changing the
     * indexes would read the wrong attribute values.
     */
    public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903516, 2130903648, 2130903694, 2130903700};
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
}

/*
 * A wrapping row layout: onMeasure and onLayout walk the visible children with the same break
 * rule, onMeasure to total the widest row and the stacked row heights, onLayout to place each
 * child where that rule puts it. mSpacing separates children within a row and rows from each
 * other. The layout-param overrides make every child carry MarginLayoutParams, which both passes
 * cast to.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit, like
 * words in a paragraph; children are kept a few dp apart.
 */
public class FlowLayout extends ViewGroup {

    private int mSpacing;

    public FlowLayout(Context context) {
        super(context);
        init();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 4 dp in whole pixels, truncated, e.g. 11 px at density 2.75.
        mSpacing = (int) (getResources().getDisplayMetrics().density * 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every child fits on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child may take up to the full width spec, less this layout's padding and the
            // child's margins; space used by siblings is not deducted.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            // A break comes only when the row already holds a child, so a child wider than
            // maxWidth sits alone on its own row instead of leaving an empty row. rowWidth counts
            // a spacing after each child, so this test includes the gap before the new one: with
            // maxWidth 200, spacing 8 and widths 100, 90, 50, rowWidth is 108, then 108 + 90 = 198
            // fits and makes 206, then 206 + 50 = 256 breaks.
            if (rowWidth > 0 && rowWidth + childWidth > maxWidth) {
                totalHeight += rowHeight + mSpacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += childWidth + mSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
            // Subtracting mSpacing drops the trailing gap, so the example's first row counts as
            // 198 wide.
            usedWidth = Math.max(usedWidth, rowWidth - mSpacing);
        }
        // The last row is added without a spacing after it; with no visible children only the
        // padding remains.
        totalHeight += rowHeight;

        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x starts at the left padding, so x + childWidth > maxRight is the same break test as
        // rowWidth + childWidth > maxWidth in onMeasure; the two must stay in step, or placed rows
        // will differ from measured ones.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            int left = x + params.leftMargin;
            int top = y + params.topMargin;
            // Children are top-aligned within their row, each inset by its own margins.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth + mSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Other parameter types are converted, copying the margins when the source already has
        // them.
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }
}

/*
 * Lays out its children as a grid of 3 columns by 4 rows, filling left to right and then top to
 * bottom. onMeasure splits the space inside the padding into equal cells and measures each child
 * to exactly one cell. onLayout reuses those cell sizes from the fields, so it depends on a
 * measure pass having run first. Children carry MarginLayoutParams, and their margins shrink them
 * inside their cells.
 */
package com.belderen.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class KeyboardLayout extends ViewGroup {

    private final int nColumns = 3;
    private final int nRow = 4;

    /**
     * Cell size in pixels, written by onMeasure and read by onLayout.
     */
    private int childWidth;
    private int childHeight;
    private int wSizeWithPadding;
    private int hSizeWithPadding;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int padding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        // An unbounded axis gives no size to divide among cells, so it is rejected.
        if(wMode == MeasureSpec.UNSPECIFIED)
            throw new IllegalArgumentException("Layout must be constrained on width axis");
        if(hMode == MeasureSpec.UNSPECIFIED)
            throw new IllegalArgumentException("Layout must be constrained on height axis");

        wSizeWithPadding = wSize - padding;
        hSizeWithPadding = hSize - vPadding;

        // Integer division drops the remainder: 100 px of width gives 33 px cells and 1 px unused
        // at the right.
        childWidth = wSizeWithPadding / nColumns;
        childHeight = hSizeWithPadding / nRow;

        int nChildren = getChildCount();
        // Children past the twelfth are measured too, and onLayout puts them on rows below the
        // fourth.
        for(int pos = 0; pos < nChildren; pos++) {
            View child = getChildAt(pos);
            if(child != null)
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                              MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }

        // For AT_MOST this adds the same padding back, giving the offered size, so the view takes
        // the whole offered space in either mode.
        if(wMode != MeasureSpec.EXACTLY) {
            wSize = wSizeWithPadding + padding;
        }
        if(hMode != MeasureSpec.EXACTLY) {
            hSize = hSizeWithPadding + vPadding;
        }

        setMeasuredDimension(wSize, hSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cHeight = childHeight;
        int cWidth = childWidth;

        int pl = getPaddingLeft();
        int pt = getPaddingTop();

        int startX = l + pl;
        int startY = t + pt;

        int x,y;

        int nChildren = getChildCount();
        for(int pos=0; pos < nChildren; pos++) {
            // Example: child 7 goes to column 7 % 3 = 1 and row 7 / 3 = 2.
            x = (pos % nColumns);
            y = (pos / nColumns);
            View child = getChildAt(pos);
            // Stops at the first missing child instead of skipping it.
            if(child == null)
                break;

            // Children inflated from XML or added without params get MarginLayoutParams from the
            // overrides below.
            MarginLayoutParams lps = (MarginLayoutParams) child.getLayoutParams();
            // Positions are relative to this view, so padding is added but l and t are not; with
            // 33 px cells, column 1 starts at 33 plus left padding plus left margin.
            int _l  = (cWidth * x + pl) + lps.leftMargin;
            int _t  = (cHeight * y + pt) + lps.topMargin;
            int _r  = ((x+1) * cWidth + pl) - lps.rightMargin;
            int _b  = ((y+1) * cHeight + pt) - lps.bottomMargin;

            child.layout(_l,_t,_r,_b);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Fills the cell by default; onMeasure sets exact cell sizes regardless of these values.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}

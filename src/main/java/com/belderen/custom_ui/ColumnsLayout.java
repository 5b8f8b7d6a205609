/*
 * Lays out child views in a grid of square cells, nColumns wide, whose side is the inner width
 * (width minus horizontal padding) divided by the column count. When isLastFooter is set, the last
 * child becomes a footer as wide as the inner width and one cell high, on its own row below the
 * grid. onMeasure computes the cell side and inner width into fields that onLayout then reads, so
 * positions always come from the most recent measure pass. Children carry MarginLayoutParams, and
 * their margins shrink each child inside its cell only at layout time.
 */
package com.belderen.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belderen.R;

public class ColumnsLayout extends ViewGroup
{
	/**
	 * Divides the inner width into cell sides in onMeasure and turns a child index into column (i
	 * % nColumns) and row (i / nColumns) in onLayout.
	 */
	private int nColumns =  2;
	/**
	 * When true, the last child is the full-width footer and is left out of the grid cell count.
	 */
	private boolean isLastFooter = false;
	
	/**
	 * Both fields below are written in onMeasure and read back in onLayout.
	 */
	private int mSquareDimensions;    //Side dimension of a grid square
	private int thisSizeWithPadding;  //The width in px of this layout minus padding
	
	public ColumnsLayout(Context context)
    {
        super(context);
    }

    public ColumnsLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The attribute set is named ColumsLayout; the TypedArray must be recycled whether or not
        // a read fails, hence the finally block.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColumsLayout, 0, 0);
        try {
        	// Defaults are 2 columns and no footer.
        	nColumns = a.getInt(R.styleable.ColumsLayout_columns, 2);
        	isLastFooter = a.getBoolean(R.styleable.ColumsLayout_lastFooter, false);
        } finally {
            a.recycle();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Get paddings
        final int paddingHoriz = getPaddingLeft() + getPaddingRight();
        final int paddingVert = getPaddingTop() + getPaddingBottom();

        // Every size here is derived from the offered width, so an unbounded width leaves nothing
        // to divide.
        if(widthMode == MeasureSpec.UNSPECIFIED){
            throw new IllegalArgumentException("Layout must be constrained on width axis");
        }

        //Subtract padding from width
        //Since we are column based layout, we want to make sure there is enough space...
        //height doesn't matter since we can drawn on parent.
        int thisSize = widthSize;
        thisSizeWithPadding = thisSize - paddingHoriz;

        //Calculate square dimensions
        mSquareDimensions = (thisSizeWithPadding) / nColumns;

        int effectiveChildren = getChildCount();
        if(isLastFooter) effectiveChildren--;
        
        // Rounds up to whole rows, e.g. 7 grid children in 3 columns give 2 + 1 = 3 rows; a footer
        // then adds a fourth.
        int effectiveRows = (effectiveChildren/nColumns) +  ((effectiveChildren%nColumns==0) ? 0 : 1);
        if(isLastFooter) effectiveRows++;
            
        
        
        //Measure all kids
        int childCount = getChildCount();
        for(int i=0; i<childCount; i++){
        	
        	View child = getChildAt(i);
        	if(child != null){
        		
	        	boolean isFooterBorder = (isLastFooter && i==childCount - 1);
	        	// Margins are not subtracted here, so each child is measured at the full cell size
	        	// even though onLayout later shrinks it by its margins.
	        	final int cWidthSpec = MeasureSpec.makeMeasureSpec((isFooterBorder ? thisSizeWithPadding : mSquareDimensions), MeasureSpec.EXACTLY);
	            final int cHeightSpec = MeasureSpec.makeMeasureSpec(mSquareDimensions, MeasureSpec.EXACTLY);
	
	            child.measure(cWidthSpec, cHeightSpec);
	            
        	}
            
        }

        int widthFinal;
        int heightFinal;

        if(widthMode == MeasureSpec.EXACTLY){
        	widthFinal = widthSize;
        }else{
        	// thisSizeWithPadding came from widthSize, so in AT_MOST mode this is widthSize again
        	// and the layout takes the whole offered width.
        	widthFinal = thisSizeWithPadding + paddingHoriz;
        }
        if(heightMode == MeasureSpec.EXACTLY){
        	heightFinal = heightSize;
        }else{
        	// With 4 rows of 320 px cells and 40 px vertical padding this gives 1320.
        	heightFinal = (mSquareDimensions * effectiveRows) + paddingVert;
        }

        setMeasuredDimension(widthFinal, heightFinal);
	}
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {   
        // Not final because the footer sets it to the full inner width; the footer is the last
        // child, so no grid child sees that change.
        int cWidth = mSquareDimensions;
        final int cHeight = mSquareDimensions;

        final int pLeft = getPaddingLeft();
        final int pTop = getPaddingTop();

        final int offsetLeft = l + pLeft;
        final int offsetTop = t + pTop;
        
        final int childCount = getChildCount();
        for(int i=0; i<childCount; i++){
        	
        	boolean isFooterBorder = (isLastFooter && i==childCount - 1);
            final int x;
            final int y;
            if(!isFooterBorder){
                x = i % nColumns;
                y = i / nColumns; 
            }else{
                //The footer takes a whole row below the grid
            	x = 0;
            	// Same rounded-up row count as in onMeasure, e.g. 8 children with 3 columns leave
            	// 7 grid children, giving 2 + 1 = 3, so the footer sits at row index 3.
            	y = ((childCount - 1)/nColumns) + ((childCount - 1)%nColumns==0 ? 0 : 1);
            	cWidth = thisSizeWithPadding;
            }

            View child = getChildAt(i);

            // Children after the first null one are not laid out.
            if(child == null) break;
            
            // The generateLayoutParams overrides below are what give children MarginLayoutParams.
            final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

            // child.layout takes coordinates relative to this view, so padding is added but l and
            // t are not; e.g. column 2, 320 px cells, 20 px left padding and 8 px left margin give
            // 668.
            int childLeft = pLeft + (x*cWidth) + params.leftMargin;
            int childTop = pTop + (y*cHeight) + params.topMargin;

            int childRight = pLeft + ((x + 1)*cWidth) - params.rightMargin;
            int childBottom = pTop + ((y + 1)*cHeight) - params.bottomMargin;

            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    public int getColumnsNumber(){
        return nColumns;
    }
    public boolean isLastFooter(){
        return isLastFooter;
    }

    public void setColumnsNumber(int size){
        if(size < 1){
            throw new IllegalArgumentException("size must be positive");
        }
        // Relayout is requested only when the value actually changes.
        if(this.nColumns != size){
            this.nColumns = size;
            requestLayout();
        }
    }
    public void setLastFooter(boolean isLastFooter){
        if(this.isLastFooter != isLastFooter){
            this.isLastFooter = isLastFooter;
            requestLayout();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The width and height in these params are not read by this layout, since cell sizes set
        // each child's size; only the margins are used.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

	@Override
 	protected LayoutParams generateLayoutParams(LayoutParams p) {
         return new MarginLayoutParams(p);
     }

     @Override
     public LayoutParams generateLayoutParams(AttributeSet attrs) {
         return new MarginLayoutParams(getContext(), attrs);
     }
}

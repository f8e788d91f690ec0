/*
 * A ViewGroup that places children left to right and wraps them onto a new row when the next child
 * would reach the available width. onMeasure measures every visible child to at most the content
 * width and adds up the row heights. onLayout then makes two passes over the measured children:
 * the first records the tallest child of each row and the second positions them. Spacing comes
 * from each child's FlowLayout.LayoutParams, or is 5 pixels when its params are of another type;
 * children that are GONE take no space.
 */
package com.norvivo.freshap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
	
	String TAG="### FlowLayout ### ";
	
    /**
     * Default spacings used when layout params are generated.
     */
    public final int hspace=5;
    public final int vspace=5;
    public FlowLayout(final Context context) {
        super(context);
    }

    public FlowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {

        // The content width without padding. Children are measured against it, and it becomes the
        // measured width.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();

        final int count = getChildCount();

        int line_height = 0;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int childHeightMeasureSpec;
        // Under an AT_MOST parent, children may be as tall as the content height; in any other
        // mode, EXACTLY included, their height is left unconstrained.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize,
                    MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                int hspace=5;
                int vspace=5;

                if (child.getLayoutParams() instanceof LayoutParams) {
                    final LayoutParams lp = (LayoutParams) child
                            .getLayoutParams();
                    hspace = lp.horizontal_spacing;
                    vspace = lp.vertical_spacing;
                }

                child.measure(MeasureSpec.makeMeasureSpec(widthSize,
                        MeasureSpec.AT_MOST), childHeightMeasureSpec);
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();

                // A child that would touch or pass the right edge starts a new row. With width
                // 100, hspace 5, no padding and children 40 wide, the first two sit at x 0 and x
                // 45; the third would end at 130, so it wraps.
                if (xpos + childw >= widthSize) {
                    xpos = getPaddingLeft();
                    ypos += line_height;
                    line_height = 0;
                }
                // Row height is the tallest child plus its vertical spacing, and the last row is
                // added after the loop.
                if (line_height < childh + vspace) {
                    line_height = childh + vspace;
                }
                xpos += childw + hspace;
            }
        }
        setMeasuredDimension(widthSize, ypos + line_height);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(hspace, vspace);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
            final int r, final int b) {
        final int count = getChildCount();
        // The full width including padding, used here as the wrap limit.
        final int width = r - l;
        final int xStart = getPaddingLeft();
        final int yStart = getPaddingTop();

        int xpos = xStart;
        int ypos = yStart;
        int currentLine = 0;
        
        int lineCount=0;
        // Each visible child opens at most one new row, so row indices never exceed count.
        int lineHeights[]=new int[count+2];

    	int line_height = 0;
    	
        // first pass: collect the height of each line
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
            	
            	int hspace=5;
                int vspace=5;

                if (child.getLayoutParams() instanceof LayoutParams) {
                    final LayoutParams lp = (LayoutParams) child
                            .getLayoutParams();
                    vspace = lp.vertical_spacing;
                    hspace = lp.horizontal_spacing;
                }
            	
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                
                if (xpos + childw >= width) {
                	xpos = getPaddingLeft();
                	// Closes the current row with its tallest height and opens the next row at
                	// this child's height. A child wider than the row therefore still gets a row
                	// of its own.
                	lineHeights[lineCount]=line_height;
                	lineHeights[++lineCount]=childh;
                    line_height = childh;
                }
                
                if (line_height < childh) {
                    // Unlike in onMeasure, row heights here leave out the vertical spacing.
                    lineHeights[lineCount]=line_height = childh;
                }
                xpos += childw + hspace;
        	}
        }

        xpos = xStart;
        ypos = yStart;
        currentLine=0;
        
        // second pass: place the children line by line
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                int vspace = 5;
                int hspace = 5;
                if (child.getLayoutParams() instanceof LayoutParams) {
                    final LayoutParams lp = (LayoutParams) child
                            .getLayoutParams();
                    vspace = lp.vertical_spacing;
                    hspace = lp.horizontal_spacing;
                }

                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
               
                if (xpos + childw >= width) {
                    xpos = xStart;
                    // Rows are separated by the vertical spacing of the child that wraps.
                    ypos += lineHeights[currentLine]+vspace;
                    ++currentLine;
                }
                
                // Each child is stretched to its row's full height and keeps its measured width.
                child.layout(xpos, ypos, xpos + childw, ypos + lineHeights[currentLine]);
                
                xpos += hspace + childw;
            }
        }
    }

    /**
     * Holds per-child spacing in pixels, which both passes above read.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public final int horizontal_spacing;
        public final int vertical_spacing;

        /**
         * @param horizontal_spacing
         *            Pixels between items, horizontally
         * @param vertical_spacing
         *            Pixels between items, vertically
         */
        public LayoutParams(
                final int horizontal_spacing,
                final int vertical_spacing) {
            super(horizontal_spacing, vertical_spacing);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }
}

/*
 * Checks that FlowLayout's layout pass puts children on the same rows that its measure pass
 * counted, using children of fixed size in a 100-pixel-wide layout.
 */
package com.norvivo.freshap.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());

    /**
     * The child's onMeasure ignores the specs and always reports w by h, so the row arithmetic in
     * the test is exact.
     */
    View box(int w, int h) {
        View v = new View(flow.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(w, h);
            }
        };
        flow.addView(v);
        return v;
    }

    @Test
    public void layoutPlacesChildrenOnTheRowsThatMeasuringCounted() {
        View wide = box(60, 10), narrow = box(20, 10), tall = box(30, 30);
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        assertEquals(10, wide.getHeight()); // the taller child wraps and leaves the first row 10 high
        // The 5-pixel step from 60 to 65 is the horizontal gap; the tall child would start at 85 +
        // 5 = 90 and end at 120, past 100, so it wraps to a new row.
        assertEquals(65, narrow.getLeft()); // 65 + 20 fits in 100, beside the wide one
        assertEquals(0, narrow.getTop());
        assertEquals(0, tall.getLeft());
        // 15 is the first row's height, 10, plus the same 5-pixel gap between rows.
        assertEquals(15, tall.getTop());
        // The measured height is the tall child's bottom, 15 + 30 = 45, plus 5, so 50.
        assertEquals(tall.getBottom() + 5, flow.getMeasuredHeight());
    }
}

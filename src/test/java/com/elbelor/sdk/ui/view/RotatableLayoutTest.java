/*
 * Checks that a RotatableLayout turned 90 degrees measures its child with width and height swapped
 * and maps touch points into the child's own coordinates. The child stores the coordinates of the
 * last touch it receives in touched.
 */
package com.elbelor.sdk.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotatableLayoutTest {

    /**
     * x at index 0 and y at index 1, as the child saw them.
     */
    private final float[] touched = new float[2];

    @Test
    public void atNinetyDegreesSwapsTheChildsSizeAndRotatesTouches() {
        Context context = RuntimeEnvironment.getApplication();
        RotatableLayout layout = new RotatableLayout(context);
        View child = new View(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                touched[0] = event.getX();
                touched[1] = event.getY();
                return true;
            }
        };
        // The child asks for 100 wide by 200 tall.
        layout.addView(child, new FrameLayout.LayoutParams(100, 200));
        layout.setCustomRotation(90);

        // Unspecified specs leave the child's layout params as the only size source, so 100x200
        // turned 90 degrees measures 200 wide and 100 tall.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(unspecified, unspecified);
        assertEquals(200, layout.getMeasuredWidth());
        assertEquals(100, layout.getMeasuredHeight());
        layout.layout(0, 0, 200, 100);

        // Turned clockwise, the child's top-left corner is drawn at the layout's top-right.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 190, 10, 0);
        // The dispatch returns true because the child's handler consumes the touch.
        assertEquals(true, layout.dispatchTouchEvent(event));
        // The child's x is the layout's y, 10, and the child's y is the layout width minus the
        // layout x, 200 - 190 = 10.
        assertEquals(10f, touched[0], 0.5f);
        assertEquals(10f, touched[1], 0.5f);
        // The caller's event keeps its original x of 190 after dispatch.
        assertEquals(190f, event.getX(), 0f);
    }
}

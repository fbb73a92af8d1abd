/*
 * Drives a ClearEditText under Robolectric with synthetic taps. Once the field has focus and text,
 * a right-hand drawable is present. A tap near the left edge keeps the text, and a tap at the
 * drawable's spot empties it. The view is measured and laid out at 400 by 100 pixels first,
 * because both tap positions depend on its width and padding.
 */
package com.cydavio.library.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cydavio.library.app.TestBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestBaseApplication.class)
public class ClearEditTextTest {

    /**
     * Sends a down and an up event with the same time and position: x along the view, and half its
     * height down.
     */
    private static void tap(View v, float x) {
        long now = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void clearIconEmptiesTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearEditText editText = new ClearEditText(activity);
        activity.setContentView(editText);
        editText.requestFocus();
        editText.setText("13800000000");
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is expected once focus
        // and text are set.
        assertNotNull(editText.getCompoundDrawables()[2]);
        editText.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        editText.layout(0, 0, 400, 100);

        tap(editText, 10);
        assertEquals("13800000000", editText.getText().toString());
        // 400 minus the right padding minus 1 is one pixel left of the padding, inside the area
        // where the right drawable is drawn.
        tap(editText, 400 - editText.getPaddingRight() - 1);
        assertEquals("", editText.getText().toString());
    }
}

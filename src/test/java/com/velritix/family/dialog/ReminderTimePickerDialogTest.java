package com.velritix.family.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velritix.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReminderTimePickerDialogTest {

    @Test
    public void draggingTheHourWheelPicksAnHour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReminderTimePickerDialog dialog = new ReminderTimePickerDialog(activity);
        dialog.setDefault("08:30");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("08:30", dialog.getSectionTime());

        View hours = dialog.findViewById(R.id.start_time);
        // The wheel shows five items; the finger moves up by three of them, slowly (no fling).
        int item = hours.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        float y = hours.getHeight() - 10;
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 6; i++) {
            hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, 20, y - i * item / 2f, 0));
        }
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 7000, MotionEvent.ACTION_UP, 20, y - 3 * item, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("11:30", dialog.getSectionTime());
    }
}

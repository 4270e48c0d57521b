package com.oblavik.cskqr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.oblavik.cskqr.ui.MainActivity;
import com.oblavik.cskqr.ui.StartupActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Test helper: starts the app as the launcher does and follows the screens it opens.
 */
public final class TestApp {

    /** The launcher's splash, then, after its 3000 ms, the main screen it opens. */
    public static MainActivity start() {
        StartupActivity splash = Robolectric.setupActivity(StartupActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return (MainActivity) open(splash);
    }

    /** Clicks the main grid's cell with this label and opens the screen it starts. */
    public static Activity tap(MainActivity main, String label) {
        GridView grid = main.findViewById(R.id.function_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.function_textview);
            if (label.equals(cell.getText().toString())) {
                grid.performItemClick(null, i, i);
                return open(main);
            }
        }
        throw new AssertionError("no cell " + label);
    }

    /** Creates, starts and resumes the activity that this one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has queued, after the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

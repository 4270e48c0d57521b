/*
 * Robolectric tests for the accessibility-based smart service and the traffic counter service. The
 * first builds a fake system uninstall dialog as an accessibility tree and checks that the service
 * presses its confirm button once for a pending uninstall, then leaves later windows alone. The
 * second checks that timer ticks keep reaching a started counter service.
 */
package com.oblavik.cskqr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;
import com.oblavik.cskqr.ui.BatchUninstallActivity;
import com.oblavik.cskqr.ui.BatchUninstallTest;
import com.oblavik.cskqr.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The smart service and the traffic counter. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Adds a clickable node with the given text as a child of dialog, so the service can find it
     * by text when it scans the active window.
     */
    private static AccessibilityNodeInfo button(AccessibilityNodeInfo dialog, String text) {
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(text);
        button.setClickable(true);
        shadowOf(dialog).addChild(button);
        return button;
    }

    @Test
    public void smartServiceConfirmsThePendingUninstall() {
        // The service is created and connected directly before the app starts, so the main screen
        // reads it as running.
        ServiceController<TBSAccessibility> controller = Robolectric.buildService(TBSAccessibility.class).create();
        TBSAccessibility service = controller.get();
        service.onServiceConnected();
        try {
            MainActivity main = TestApp.start();
            // The label means the smart service is on, which shows that the connected service is
            // visible to the main screen.
            assertEquals("智能服务已开启", ((TextView) main.findViewById(R.id.smartservice_textview)).getText().toString());
            BatchUninstallTest.install("com.example.one");
            BatchUninstallActivity batch = BatchUninstallTest.open(main);
            BatchUninstallTest.select(batch, "com.example.one");
            batch.findViewById(R.id.uninsatll_button).performClick();
            // The uninstall request is started from the application object, not the batch screen,
            // so it is read from the App instance.
            Intent request = shadowOf(App.getInstance()).getNextStartedActivity();
            assertEquals("package:com.example.one", request.getDataString());

            // The system's uninstall dialog comes up.
            AccessibilityNodeInfo dialog = AccessibilityNodeInfo.obtain();
            // Cancel is added before confirm, so the test also shows that the service picks the
            // button by its text, not by its position.
            AccessibilityNodeInfo cancel = button(dialog, "取消");
            AccessibilityNodeInfo confirm = button(dialog, "确定");
            shadowOf(service).setRootInActiveWindow(dialog);
            // A window-state change is the event that makes the service inspect the active
            // window's root.
            service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
            // Confirm must have received exactly one click action, and cancel none.
            assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(confirm).getPerformedActions());
            assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());

            // Confirmed once: later windows are left alone until the next uninstall.
            service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
            // The count stays at 1: the second event finds no pending uninstall and clicks
            // nothing.
            assertEquals(1, shadowOf(confirm).getPerformedActions().size());
        } finally {
            // Destroyed in finally so a failed assertion still tears the service down.
            controller.destroy();
        }
    }

    /** Counts the ticks that reach the service. */
    public static class CountingService extends TrafficCounterService {
        /**
         * Two ticks are awaited, so a single stray tick does not pass the test.
         */
        final CountDownLatch ticks = new CountDownLatch(2);

        @Override
        void onTimerTick() {
            // The real tick logic runs first, and each completed tick then lowers the latch.
            super.onTimerTick();
            ticks.countDown();
        }
    }

    @Test
    public void trafficCounterTicksEverySecondWhileStarted() throws Exception {
        // startCommand is passed flags 0 and start id 1, which starts the service's timer after
        // create.
        ServiceController<CountingService> controller = Robolectric.buildService(CountingService.class).create().startCommand(0, 1);
        // Waits up to 3 seconds for the two ticks, allowing for ticks about one second apart;
        // await returns false on timeout, failing the test.
        assertTrue(controller.get().ticks.await(3, TimeUnit.SECONDS));
        controller.destroy();
    }
}

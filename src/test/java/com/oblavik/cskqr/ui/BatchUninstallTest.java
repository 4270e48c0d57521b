/*
 * Drives the batch uninstall screen end to end under Robolectric. Fake packages are registered
 * with the shadow package manager, and the screen is reached through the app-management preference
 * list. Rows are ticked by package name, and the test checks the uninstall button's dialogs and
 * the delete intents it starts. The public static helpers install, open and select have to run in
 * that order, so that the list is built after the packages exist. Delete requests are read one at
 * a time from the application's started-activity queue, so each assertion uses one up.
 */
package com.oblavik.cskqr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Batch uninstall, reached from the main screen through 应用管理. */
@RunWith(RobolectricTestRunner.class)
public class BatchUninstallTest {

    /**
     * Registers a package whose label is its own name. ApplicationInfo falls back to
     * nonLocalizedLabel when no label resource exists, so rows show the package name.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    /** 应用管理, then its 批量卸载 entry. */
    public static BatchUninstallActivity open(MainActivity main) {
        // TestApp.tap is used to reach the app-management PreferenceActivity from the main screen.
        // The idle lets its preference list fill before the rows are read.
        PreferenceActivity manager = (PreferenceActivity) TestApp.tap(main, "应用管理");
        TestApp.idle(0);
        ListView entries = manager.getListView();
        // Checks each preference row's title and clicks every row whose title matches the batch
        // uninstall entry.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if ("批量卸载".equals(((Preference) entries.getAdapter().getItem(i)).getTitle().toString())) {
                entries.performItemClick(null, i, i);
            }
        }
        // Hands back the activity that the preference click started from the manager screen.
        return TestApp.open(manager);
    }

    /** Ticks the row of this package. */
    public static void select(BatchUninstallActivity batch, String packageName) {
        ListView list = batch.findViewById(R.id.apps_listview);
        // Rows are matched by the AppItem's package name rather than by position, because the list
        // can also hold other installed packages.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((BatchUninstallActivity.AppItem) list.getAdapter().getItem(i)).packageInfo.packageName.equals(packageName)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    private static String uninstallAndReadDialog(BatchUninstallActivity batch) {
        // Clicks the uninstall button and returns the title of the dialog it raised. The test uses
        // it both with nothing ticked and with two rows ticked, and each case gives a different
        // title.
        batch.findViewById(R.id.uninsatll_button).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
    }

    /**
     * Pops the next activity started on the application. Each call removes one intent, so a null
     * on the following call shows that only one delete request was made. Every request must be
     * ACTION_DELETE with a package: URI.
     */
    private static String nextUninstallRequest() {
        Intent request = shadowOf(App.getInstance()).getNextStartedActivity();
        if (request == null) {
            return null;
        }
        assertEquals(Intent.ACTION_DELETE, request.getAction());
        return request.getDataString();
    }

    @Test
    public void uninstallsTheSelectedAppsOneAfterAnother() {
        // The smart-service label check confirms the main screen's starting state before any
        // packages are added.
        MainActivity main = TestApp.start();
        assertEquals("智能服务未开启", ((TextView) main.findViewById(R.id.smartservice_textview)).getText().toString());
        install("com.example.one");
        install("com.example.two");
        BatchUninstallActivity batch = open(main);
        ListView list = batch.findViewById(R.id.apps_listview);
        // Baseline row count, since the list may hold packages other than the two added. After one
        // removal the count should be exactly one less.
        int listed = list.getAdapter().getCount();

        assertEquals("没有要删除的应用", uninstallAndReadDialog(batch));
        select(batch, "com.example.one");
        select(batch, "com.example.two");
        assertEquals("提醒", uninstallAndReadDialog(batch));
        confirmDialog();
        assertEquals("package:com.example.one", nextUninstallRequest());
        // Only the first ticked app is requested; the second waits until the first is gone.
        assertNull(nextUninstallRequest());

        // The user backs out of that dialog and asks again: the first task's rest is dropped.
        assertEquals("提醒", uninstallAndReadDialog(batch));
        // Confirming again restarts from the first app instead of continuing, so com.example.one
        // is requested a second time.
        confirmDialog();
        assertEquals("package:com.example.one", nextUninstallRequest());

        // The system removes it: the list drops it and the next app is asked for, once.
        Application app = App.getInstance();
        // The package is removed from the shadow manager and then ACTION_PACKAGE_REMOVED is
        // broadcast, as the system would do. The idle runs the receiver on the main looper before
        // the list count is read.
        shadowOf(app.getPackageManager()).removePackage("com.example.one");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.one")));
        TestApp.idle(0);
        assertEquals(listed - 1, list.getAdapter().getCount());
        assertEquals("package:com.example.two", nextUninstallRequest());
        assertNull(nextUninstallRequest());
    }
}

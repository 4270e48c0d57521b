/*
 * Robolectric tests for the app-manager area, driven from the launcher: the manager's entry list
 * and search box, the tabbed app lists and the app-info screen, search with the per-row panel, and
 * sharing from the user-app list. Before each test, two fake packages are registered with the
 * shadow package manager: a third-party app and one flagged as system. Both have the same version,
 * install time, certificate and launcher activity, so each screen's rows and summaries can be
 * checked against fixed values. The static helpers click preference rows, read package names out
 * of list rows, and fetch a tab's list by its fragment tag.
 */
package com.oblavik.cskqr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** App manager, apps tabs and app info, search, user apps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppJobsTest {

    /** A self-signed certificate: CN=Notes Dev,O=Example. */
    static final String CERT = "MIIBZTCCAQygAwIBAgIJALU9Mq6DohFXMAoGCCqGSM49BAMCMCYxEDAOBgNVBAoTB0V4YW1wbGUxEjAQBgNVBAMTCU5vdGVzIERldjAgFw0yNjEyMTYxOTI1NDVaGA8yMDUxMDgwNzE5MjU0NVowJjEQMA4GA1UEChMHRXhhbXBsZTESMBAGA1UEAxMJTm90ZXMgRGV2MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEGP8T8WXkyLs8v/qhCi5ex1z+2lXcOTRYzjvkQEU14F4ScNe3fJUwjdZNAniBajJl7DU65VXzjaaALJOTBaH6pKMhMB8wHQYDVR0OBBYEFN0tjMpaOJCjIVqJTfleCXRppwhPMAoGCCqGSM49BAMCA0cAMEQCIGSCSIeQhsHSzMRBBBzPQwQve+mA+G9pPnCZAjuN9HMGAiAEibvAaWYfU2zkBtZ7ArY48QBFCMo7XThKPjjtNICZ0w==";
    /**
     * A third-party package, installed with flags 0.
     */
    static final String NOTES = "com.example.notes";
    /**
     * Carries FLAG_SYSTEM, so it belongs on the system tab and not on the user tabs.
     */
    static final String SYSTEM = "com.example.system";

    /**
     * Builds the PackageInfo in full, because the info screen reads the version, install time,
     * signatures and directories from it. The time is parsed in the JVM's default time zone, and
     * the test expects the same wall-clock text back. The launcher activity pkg.Main with a
     * MAIN/LAUNCHER filter lets a launch intent resolve to a component.
     */
    static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.versionCode = 21;
        info.firstInstallTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-09-13 12:26:40", new ParsePosition(0)).getTime();
        // The decoded certificate supplies the signature digest and the subject that the info
        // screen is expected to show.
        info.signatures = new Signature[] {new Signature(Base64.decode(CERT, 0))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.dataDir = "/data/data/" + pkg;
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Before
    public void setUp() {
        // The labels are Chinese app names; the search test filters on part of the first one.
        install(NOTES, "记事本", 0);
        install(SYSTEM, "系统设置", ApplicationInfo.FLAG_SYSTEM);
    }

    /** Clicks a preference row as the list does and returns the activity that it started. */
    static Intent click(PreferenceActivity screen, Preference preference) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The package names of a list's rows. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.packagename_textview)).getText().toString());
        }
        return names;
    }

    /**
     * Starts at the launcher and taps the main grid cell labelled in Chinese as app management.
     */
    static AppMgrActivity appManager() {
        return (AppMgrActivity) TestApp.tap(TestApp.start(), "应用管理");
    }

    @Test
    public void appManagerEntriesAndSearchBoxOpenTheirScreens() {
        AppMgrActivity manager = appManager();
        // The manager's entries must match these five screens, in this order.
        Class<?>[] screens = {AppsActivity.class, BatchUninstallActivity.class, UserAppActivity.class,
                InstallFromPcActivity.class, InstallFromFriendActivity.class};
        ListAdapter entries = manager.getListView().getAdapter();
        assertEquals(screens.length, entries.getCount());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), component(click(manager, (Preference) entries.getItem(i))));
        }
        manager.findViewById(R.id.search_app_editview).performClick();
        // Tapping the search box opens a separate search screen rather than filtering in place.
        assertEquals(SearchActivity.class.getName(), component(shadowOf(manager).getNextStartedActivity()));
    }

    @Test
    public void appsTabsOpenAppInfoWithDetailsLaunchAndUninstall() {
        AppMgrActivity manager = appManager();
        Intent appsIntent = click(manager, (Preference) manager.getListView().getAdapter().getItem(0));
        // The activity is built from the captured intent, because click only records the start.
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, appsIntent).setup().get();
        ListView all = page(apps, 0);
        // The app under test is installed too, so the all-apps tab lists it beside the two fake
        // packages.
        assertTrue(rows(all).containsAll(List.of(NOTES, SYSTEM, "com.oblavik.cskqr")));
        int notes = rows(all).indexOf(NOTES);
        // The tag reads "third-party", shown for a package without FLAG_SYSTEM.
        assertEquals("[第三方]", ((TextView) all.getAdapter().getView(notes, null, all).findViewById(R.id.apptype_textview)).getText().toString());

        apps.findViewById(R.id.systemapps_textview).performClick();
        // Tapping a tab label moves the pager to that page and colours the label with
        // colorPrimary.
        assertEquals(1, apps.viewPager.getCurrentItem());
        assertEquals(apps.getResources().getColor(R.color.colorPrimary), ((TextView) apps.findViewById(R.id.systemapps_textview)).getCurrentTextColor());
        assertEquals(List.of(SYSTEM), rows(page(apps, 1)));
        apps.findViewById(R.id.userapps_textview).performClick();
        // Page 2 is the user-app tab: it holds NOTES but not the system package.
        assertTrue(rows(page(apps, 2)).contains(NOTES) && !rows(page(apps, 2)).contains(SYSTEM));

        all.performItemClick(null, notes, notes);
        AppInfoActivity info = TestApp.open(apps);
        // Each pair is a preference key and its expected summary; the certificate digest is
        // uppercase hex pairs joined by colons.
        String[][] summaries = {{"pref_package_name", NOTES}, {"pref_vname_vcode", "Name : 2.1, Code : 21"},
                {"pref_app_installtime", "2020-09-13 12:26:40"},
                {"pref_app_sign_md5", "21:02:FC:90:08:0B:61:B1:10:95:DE:96:0E:97:BB:25"},
                {"pref_app_sign_ou", "CN=Notes Dev,O=Example"},
                {"pref_setup_sourcedir", "/data/app/" + NOTES + "/base.apk"}, {"pref_setup_datadir", "/data/data/" + NOTES}};
        for (String[] summary : summaries) {
            assertEquals(summary[1], info.findPreference(summary[0]).getSummary().toString());
        }
        Intent launch = click(info, info.findPreference("pref_operator_launch"));
        assertEquals(NOTES + ".Main", component(launch));
        // The launch intent must carry FLAG_ACTIVITY_NEW_TASK so that the other app starts in its
        // own task.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent uninstall = click(info, info.findPreference("pref_operator_uninstall"));
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + NOTES, uninstall.getDataString());
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>";
     * findFragmentByTag returns null for a page that has not been created yet.
     */
    static ListView page(AppsActivity apps, int position) {
        String tag = "android:switcher:" + R.id.apps_viewpager + ":" + position;
        return apps.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.apps_listview);
    }

    @Test
    public void searchFiltersByPackageAndLabelAndRowPanelActs() {
        AppMgrActivity manager = appManager();
        manager.findViewById(R.id.search_app_editview).performClick();
        SearchActivity search = TestApp.open(manager);
        EditText box = search.findViewById(R.id.search_app_editview);
        ListView list = search.findViewById(R.id.searched_listview);
        box.setText("com.example");
        // "com.example" matches both packages by name, listed notes first.
        assertEquals(List.of(NOTES, SYSTEM), rows(list));
        box.setText("记事");
        // Part of the notes label matches only that app, so the search covers labels as well as
        // package names.
        assertEquals(List.of(NOTES), rows(list));

        list.performItemClick(null, 0, 0);
        // A row built after the click shows the panel, so the expanded state is kept by the
        // adapter, not by the old row view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.search_operator_layout).getVisibility());
        row.findViewById(R.id.openapp_button).performClick();
        assertEquals(NOTES + ".Main", component(shadowOf(search).getNextStartedActivity()));
        row.findViewById(R.id.shareapp_button).performClick();
        Intent share = shadowOf(search).getNextStartedActivity();
        assertEquals(FileQRActivity.class.getName(), component(share));
        assertEquals("/data/app/" + NOTES + "/base.apk", share.getStringExtra("filepath"));
        row.findViewById(R.id.uninsatllapp_button).performClick();
        // Like the batch screen, the row's uninstall goes through the application object.
        assertEquals("package:" + NOTES, shadowOf(App.getInstance()).getNextStartedActivity().getDataString());
        row.findViewById(R.id.detail_button).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), component(detail));
        assertEquals(NOTES, detail.getStringExtra("package"));
    }

    @Test
    public void userAppsShareAnInstalledApk() {
        AppMgrActivity manager = appManager();
        // Entry 2 of the manager list is the user-apps screen.
        Intent usersIntent = click(manager, (Preference) manager.getListView().getAdapter().getItem(2));
        UserAppActivity users = Robolectric.buildActivity(UserAppActivity.class, usersIntent).setup().get();
        ListView list = users.findViewById(R.id.apps_listview);
        List<String> names = rows(list);
        assertTrue(names.contains(NOTES) && !names.contains(SYSTEM));
        // Clicking a row shares the app: the QR screen gets both the package name and the APK path
        // from sourceDir.
        list.performItemClick(null, names.indexOf(NOTES), 0);
        Intent share = shadowOf(users).getNextStartedActivity();
        assertEquals(FileQRActivity.class.getName(), component(share));
        assertEquals(NOTES, share.getStringExtra("package"));
        assertEquals("/data/app/" + NOTES + "/base.apk", share.getStringExtra("filepath"));
    }
}

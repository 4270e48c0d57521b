/*
 * Drives the app's front screens under Robolectric: the timed splash, the main grid and its
 * accessibility label, the scan result's copy, open and auto-open jobs, and the web view's
 * loading, error, reload, menu and download handling. The helpers scan, clipboard and next are
 * shared steps. scan feeds a scanner answer back into the main screen and returns the screen that
 * opens. next reads the class of the following started activity. Two tests write preferences
 * through CacheConfig first, because what a scan result opens by itself depends on them.
 */
package com.oblavik.cskqr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;
import com.oblavik.cskqr.service.DownloadService;
import com.oblavik.cskqr.util.CacheConfig;
import com.oblavik.cskqr.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** Start, main grid, scan result, web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MainJobsTest {

    /**
     * The tests only check where this url is passed and loaded; no page content is ever read.
     */
    static final String URL = "http://127.0.0.1:1/page.html";

    @Test
    public void splashOpensMainAfterThreeSeconds() {
        StartupActivity splash = Robolectric.setupActivity(StartupActivity.class);
        // Idling 2900 ms and then 100 more pins the delay to three seconds: nothing has started
        // just before, and MainActivity has started at 3000.
        TestApp.idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestApp.idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Back during the splash: the main screen doesn't open afterwards
        ActivityController<StartupActivity> left = Robolectric.buildActivity(StartupActivity.class).setup();
        // Back is pressed and the activity is torn down. A full 3000 ms idle afterwards shows the
        // pending start is dropped, not merely postponed.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        TestApp.idle(3000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void gridOpensEachScreenAndLabelTellsSmartService() {
        MainActivity main = TestApp.start();
        // The labels and screens arrays are parallel: tapping labels[i] on the grid must produce
        // an activity of class screens[i].
        String[] labels = {"扫一扫", "快传", "应用管理", "下载任务", "分享给朋友", "设置"};
        Class<?>[] screens = {CaptureActivity.class, ShareEntryActivity.class, AppMgrActivity.class,
                DownloadActivity.class, ShareMeActivity.class, SettingActivity.class};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(screens[i], TestApp.tap(main, labels[i]).getClass());
        }
        TextView label = main.findViewById(R.id.smartservice_textview);
        // The label reports the smart service as not turned on; tapping it must open the system
        // accessibility settings.
        assertEquals("智能服务未开启", label.getText().toString());
        label.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Taps the scan entry, then hands the main screen the scanner's answer. It is delivered as
     * RESULT_OK with the text under "result", keyed to the intent that started capture.
     * TestApp.open then yields the activity main started in response, a ScanResultActivity for
     * every caller here.
     */
    static ScanResultActivity scan(MainActivity main, String text) {
        Activity capture = TestApp.tap(main, "扫一扫");
        shadowOf(main).receiveResult(capture.getIntent(), Activity.RESULT_OK, new Intent().putExtra("result", text));
        return TestApp.open(main);
    }

    /**
     * Reads the first item of the primary clip; callers use it only right after a copy action.
     */
    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Each call takes the next intent off the activity's started queue, so successive calls see
     * successive starts.
     */
    static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void scanResultCopiesOpensAndAutoOpens() {
        MainActivity main = TestApp.start();
        ScanResultActivity result = scan(main, URL);
        assertEquals(URL, ((TextView) result.findViewById(R.id.scan_textview)).getText().toString());
        // Copy puts the scanned text on the clipboard; open hands it to WebViewActivity under the
        // "url" extra.
        result.findViewById(R.id.copy_button).performClick();
        assertEquals(URL, clipboard());
        result.findViewById(R.id.openurl_button).performClick();
        Intent web = shadowOf(result).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(URL, web.getStringExtra("url"));

        // auto-open: a page goes to the web view, an installable file to the downloads
        CacheConfig.getPreferences().edit().putBoolean("pref_auto_open", true).putBoolean("pref_mobile_network", true).commit();
        result = scan(main, URL);
        assertEquals(WebViewActivity.class.getName(), next(result));
        assertTrue(result.isFinishing());
        // A url ending in .apk is treated as a file: it goes to DownloadActivity and also starts
        // DownloadService with the url as "extra_url".
        result = scan(main, "http://127.0.0.1:1/app.apk");
        assertEquals(DownloadActivity.class.getName(), next(result));
        Intent service;
        // Pulls started services until the one carrying this file's url, skipping any queued
        // before it.
        do {
            service = shadowOf(result).getNextStartedService();
        } while (!"http://127.0.0.1:1/app.apk".equals(service.getStringExtra("extra_url")));
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void webViewShowsStatesReloadsAndMenu() {
        MainActivity main = TestApp.start();
        ScanResultActivity result = scan(main, URL);
        result.findViewById(R.id.openurl_button).performClick();
        WebViewActivity web = TestApp.open(result);
        View loading = web.findViewById(R.id.loading_textview);
        View reload = web.findViewById(R.id.reload_textview);
        // The web view loads the url at once and keeps the page hidden behind the loading text
        // until the page finishes.
        assertEquals(URL, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, web.webView.getVisibility());

        // The WebViewClient is taken from the shadow and driven by hand, because Robolectric's web
        // view does not load pages or fire these callbacks itself.
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        client.onPageStarted(web.webView, URL, null);
        client.onPageFinished(web.webView, URL);
        assertEquals(View.VISIBLE, web.webView.getVisibility());
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // a failed page stays an error when it finishes; reload loads the url again
        client.onPageStarted(web.webView, URL, null);
        // An error between start and finish leaves the reload text showing and the page hidden,
        // even after onPageFinished.
        client.onReceivedError(web.webView, -2, "unreachable", URL);
        client.onPageFinished(web.webView, URL);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(View.INVISIBLE, web.webView.getVisibility());
        // Loading another url first makes the check meaningful: after the reload click the last
        // loaded url must be the page url again, with the loading text back.
        web.webView.loadUrl("about:blank");
        reload.performClick();
        assertEquals(URL, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The title bar's function button pops up a menu; its listener is invoked directly with
        // the open-externally and copy-url items.
        web.getTitleBar().getFunctionButton().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.action_openexternal));
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse(URL), outside.getData());
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.action_copyurl));
        assertEquals(URL, clipboard());

        // without a url, open-externally has nothing to open
        WebViewActivity blank = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        blank.getTitleBar().getFunctionButton().performClick();
        PopupMenu blankMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(blankMenu).getOnMenuItemClickListener().onMenuItemClick(blankMenu.getMenu().findItem(R.id.action_openexternal));
        assertNull(shadowOf(blank).getNextStartedActivity());

        // a download request goes to the downloads
        CacheConfig.getPreferences().edit().putBoolean("pref_mobile_network", true).commit();
        // The listener gets a zip url, empty user agent and disposition, a mime type and length 1.
        // The web view must hand off to DownloadActivity and finish.
        shadowOf(web.webView).getDownloadListener().onDownloadStart("http://127.0.0.1:1/f.zip", "", "", "application/zip", 1);
        assertEquals(DownloadActivity.class.getName(), next(web));
        assertTrue(web.isFinishing());
    }
}

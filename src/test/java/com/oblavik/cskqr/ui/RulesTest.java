/*
 * Pins down small rules that other screens rest on: how the expire time is shown, how
 * RequestBuilder encodes parameters and picks its server, and which scanned texts are opened or
 * downloaded. It also checks how the main grid's download badge shows the task count. Each test
 * drives the real activity or class and checks the visible outcome.
 */
package com.oblavik.cskqr.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;
import com.oblavik.cskqr.util.CacheConfig;
import com.oblavik.cskqr.util.RequestBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The rules that the jobs of the main, scan result and settings screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RulesTest {

    @Test
    public void expireTimeShowsWholeHoursOrMinutes() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // Values are seconds, shown as whole hours when there is at least one, else whole minutes,
        // both rounded down. 5400 is 1.5 hours, shown as 1; 3599 is 59.98 minutes, shown as 59; a
        // non-number shows nothing.
        String[][] cases = {{"604800", "168小时"}, {"5400", "1小时"}, {"3600", "1小时"}, {"3599", "59分钟"},
                {"59", "0分钟"}, {"forever", ""}};
        for (String[] c : cases) {
            CacheConfig.put("pref_file_expiretime", c[0]);
            // Pausing and resuming before each check lets the row show the newly stored value.
            controller.pause().resume();
            assertEquals(c[0], c[1], SettingsJobsTest.expireTimeShown(controller.get()));
        }
    }

    @Test
    public void requestUrlsEncodeOnlyWhereAskedOnTheServerSet() {
        RequestBuilder builder = new RequestBuilder().path("/file/activefile")
                .param("file", "a b&c=d/é", true).param("duration", "1/2 h", false);
        assertEquals("https://share.example/file/activefile?file=a%20b%26c%3Dd%2F%C3%A9&duration=1/2 h", builder.buildUrl());
        // Setting the server address preference changes the base that later builders use.
        CacheConfig.put("pref_server_address", "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080/upload/ststoken?rdk=x", new RequestBuilder().path("/upload/ststoken").param("rdk", "x", false).buildUrl());
    }

    static ScanResultActivity result(String text) {
        Intent intent = new Intent(App.getInstance(), ScanResultActivity.class).putExtra("scanresult", text);
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    @Test
    public void scanResultOpensOnlyLinksAndDownloadsFilesAndTokenLinks() {
        // Plain text with no link leaves the open button invisible.
        assertEquals(View.INVISIBLE, result("会议室 302").findViewById(R.id.openurl_button).getVisibility());
        CacheConfig.getPreferences().edit().putBoolean("pref_auto_open", true).putBoolean("pref_mobile_network", true).commit();
        // With auto-open on, the next started screen shows the rule. A file extension matches
        // regardless of case and goes to downloads, as does a qrcode fetch link with a token. Only
        // the final extension counts, so .pdf.html is a web page.
        String[][] cases = {{"http://127.0.0.1:1/REPORT.PDF", "DownloadActivity"},
                {"https://x.qrhost.example/qrcode/fetch?token=abc", "DownloadActivity"},
                {"http://127.0.0.1:1/report.pdf.html", "WebViewActivity"}};
        for (String[] c : cases) {
            ScanResultActivity result = result(c[0]);
            assertEquals(c[0], "com.oblavik.cskqr.ui." + c[1], shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void downloadBadgeShowsTheCountUpToTenPlus() {
        MainActivity main = TestApp.start();
        GridView grid = main.findViewById(R.id.function_gridview);
        int[] counts = {3, 12, 0};
        String[] shown = {"3", "10+", null};
        for (int i = 0; i < counts.length; i++) {
            // The count goes out as a local broadcast; a short idle lets the main screen update
            // the grid.
            LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(
                    new Intent("com.oblavik.cskqr.download:downloadtaskcount").putExtra("extra_count", counts[i]));
            TestApp.idle(10);
            // Position 3 is the downloads entry, the fourth grid label. Its tip shows 3 as is,
            // shows any count above ten as 10+ (12 here), and hides for 0.
            TextView tip = grid.getAdapter().getView(3, null, grid).findViewById(R.id.tip_textview);
            assertEquals(shown[i] == null ? View.INVISIBLE : View.VISIBLE, tip.getVisibility());
            if (shown[i] != null) {
                assertEquals(shown[i], tip.getText().toString());
            }
        }
    }
}

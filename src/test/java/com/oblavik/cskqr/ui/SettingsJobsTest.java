/*
 * Exercises the settings screen and what its entries lead to: expire time choice, feedback,
 * notifications, about, share-me and the QR builder. Entries are clicked through
 * AppJobsTest.click, which hands back the started intent, and open then builds the target screen
 * from it. Native graphics mode gives bitmaps real pixels, which decode needs to read rendered QR
 * codes back with ZXing. expireTimeShown is also used by RulesTest.
 */
package com.oblavik.cskqr.ui;

import static com.oblavik.cskqr.ui.AppJobsTest.click;
import static com.oblavik.cskqr.ui.AppJobsTest.component;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;
import com.oblavik.cskqr.util.CacheConfig;
import com.oblavik.cskqr.zxing.QrCodeRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Settings and the screens they open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    static SettingActivity settings() {
        return (SettingActivity) TestApp.tap(TestApp.start(), "设置");
    }

    /**
     * Creates, starts and resumes the activity with the given intent, so its extras are what the
     * clicked entry sent.
     */
    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row view that the preference's list shows for it. */
    static View row(PreferenceActivity screen, Preference preference) {
        // Items are compared by identity, so the preference must be the very object the adapter
        // holds. A fresh row is built for it; a missing one fails with its key.
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(preference.getKey());
    }

    static String expireTimeShown(SettingActivity screen) {
        // Reads the value text shown on the expire time row.
        return ((TextView) row(screen, screen.findPreference("pref_file_expiretime")).findViewById(R.id.value_textview)).getText().toString();
    }

    @Test
    public void settingsEntriesOpenTheirScreensAndCheckForUpdate() {
        SettingActivity settings = settings();
        // Pairs of a preference key and the simple class name of the screen it must start.
        String[][] entries = {{"pref_file_expiretime", "ExpireTimeActivity"}, {"pref_download_list", "DownloadActivity"},
                {"pref_etc_feedback", "FeedbackActivity"}, {"pref_etc_message", "NotificationActivity"},
                {"pref_etc_sharetofriend", "ShareMeActivity"}, {"pref_etc_about", "AboutActivity"}};
        for (String[] entry : entries) {
            assertEquals("com.oblavik.cskqr.ui." + entry[1], component(click(settings, settings.findPreference(entry[0]))));
        }
        // Checking for updates shows two toasts in turn: the progress one, then the up-to-date one
        // as the latest.
        click(settings, settings.findPreference("pref_etc_check_update"));
        assertTrue(ShadowToast.showedToast("正在检查更新..."));
        assertEquals("当前版本已经是最新版本啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expireTimeChoiceIsStoredAndShownBack() {
        SettingActivity settings = settings();
        // The default duration shows as 24 hours, and the second choice, the day, starts checked
        // to match.
        assertEquals("24小时", expireTimeShown(settings));
        ExpireTimeActivity choices = open(ExpireTimeActivity.class, click(settings, settings.findPreference("pref_file_expiretime")));
        View hour = row(choices, (Preference) choices.getListView().getAdapter().getItem(0));
        View day = row(choices, (Preference) choices.getListView().getAdapter().getItem(1));
        RadioButton dayButton = day.findViewById(R.id.radio_button);
        assertTrue(dayButton.isChecked());
        // Choosing the hour stores "3600" seconds and moves the check from day to hour.
        hour.performClick();
        assertEquals("3600", CacheConfig.getDuration());
        assertTrue(((RadioButton) hour.findViewById(R.id.radio_button)).isChecked());
        assertFalse(dayButton.isChecked());
        // clicking the checked choice unchecks it and keeps the stored value
        hour.performClick();
        assertFalse(((RadioButton) hour.findViewById(R.id.radio_button)).isChecked());
        assertEquals("3600", CacheConfig.getDuration());
        // A fresh settings screen shows the kept 3600 as 1 hour, the same rule RulesTest checks.
        assertEquals("1小时", expireTimeShown(settings()));
    }

    @Test
    public void feedbackSendsAReplyButNotEmptyText() {
        SettingActivity settings = settings();
        FeedbackActivity feedback = open(FeedbackActivity.class, click(settings, settings.findPreference("pref_etc_feedback")));
        EditText edit = feedback.findViewById(R.id.send_feedback_edit);
        View send = feedback.findViewById(R.id.send_feedback_button);
        // Whitespace-only and then empty text are sent; afterwards the list holds exactly one
        // reply, marked sent.
        edit.setText("  ");
        send.performClick();
        edit.setText("");
        send.performClick();
        assertEquals(1, feedback.replyAdapter.getCount());
        assertEquals("sent", feedback.conversation.getReplyList().get(0).status);
        // A real message clears the input and is appended as the second reply.
        edit.setText("请支持更多格式");
        send.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(2, feedback.replyAdapter.getCount());
        assertEquals("请支持更多格式", feedback.conversation.getReplyList().get(1).content);

        // a recycled row that showed a timestamp shows none for the last reply
        feedback.conversation.getReplyList().get(0).created_at = 0;
        feedback.conversation.getReplyList().get(1).created_at = 200000;
        View row = feedback.replyAdapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.fb_reply_date).getVisibility());
        feedback.replyAdapter.getView(1, row, null);
        assertEquals(View.GONE, row.findViewById(R.id.fb_reply_date).getVisibility());
    }

    @Test
    public void notificationsListOrEmptyState() {
        SettingActivity settings = settings();
        Intent intent = click(settings, settings.findPreference("pref_etc_message"));
        // No notifications are stored yet, so the empty text shows.
        NotificationActivity empty = open(NotificationActivity.class, intent);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_textview).getVisibility());
        ContentValues values = new ContentValues();
        values.put("title", "新版本");
        values.put("descript", "支持分享文件夹");
        values.put("icon", "default");
        // A row is written straight into the notification table. A new activity from the same
        // intent then lists it and hides the empty text.
        App.getInstance().getNotificationStore().getWritableDatabase().insert("notification", null, values);
        NotificationActivity list = open(NotificationActivity.class, intent);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.empty_textview).getVisibility());
        ListView listView = list.findViewById(R.id.notification_listview);
        View item = listView.getAdapter().getView(0, null, listView);
        assertEquals("新版本", ((TextView) item.findViewById(R.id.msgtitle_textview)).getText().toString());
    }

    static String decode(ImageView view) throws Exception {
        // Expects a BitmapDrawable on the view. The pixels are copied row by row, with the width
        // as stride, then binarized and decoded as a QR code; QRCodeReader throws if none is
        // found.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void aboutShareMeAndRendererShowTheirContent() throws Exception {
        SettingActivity settings = settings();
        AboutActivity about = open(AboutActivity.class, click(settings, settings.findPreference("pref_etc_about")));
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.textview_version)).getText().toString());
        ShareMeActivity shareMe = open(ShareMeActivity.class, click(settings, settings.findPreference("pref_etc_sharetofriend")));
        // The share-me image must decode to the app's download link.
        assertEquals("http://share.example/shareme/app_1.apk", decode(shareMe.findViewById(R.id.shareme_imageview)));
        ImageView image = new ImageView(shareMe);
        // Text that mixes non-ASCII characters with a url must round-trip exactly through render
        // and decode.
        new QrCodeRenderer(image).generateQrCode("土拨鼠 https://example.org/a?b=1");
        assertEquals("土拨鼠 https://example.org/a?b=1", decode(image));
    }

    @Test
    public void buildQrOpensItsTextScreen() {
        BuildQRActivity build = Robolectric.setupActivity(BuildQRActivity.class);
        // The first entry in the builder list leads to the text QR screen, which must then set up
        // without throwing.
        Intent text = click(build, (Preference) build.getListView().getAdapter().getItem(0));
        assertEquals(BuildTextQRActivity.class.getName(), component(text));
        open(BuildTextQRActivity.class, text);
    }
}

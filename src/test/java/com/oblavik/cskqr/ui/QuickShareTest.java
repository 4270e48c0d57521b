/*
 * Checks the quick share screen's file catalogs and its folder browser against a media store kept
 * in an in-memory SQLite table. MediaProvider is registered under the "media" authority before the
 * screen starts, and addMedia fills it. Each catalog preference is clicked to open
 * CatalogFileActivity, whose rows are read back through rowNames. The folder part browses a real
 * temporary directory with FolderActivity: it walks into a subfolder, opens a file and backs out
 * to the end.
 */
package com.oblavik.cskqr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore.Files.FileColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Quick share's catalogs by type and its folders. */
@RunWith(RobolectricTestRunner.class)
public class QuickShareTest {

    /**
     * A fresh directory for each test, removed by the rule afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The phone's media store: one table that takes the queries' SQL as it comes. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate and used by query and insert for the provider's lifetime.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database. The column names match the MediaStore
            // FileColumns constants, so queries built from those constants find them.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_modified INTEGER, media_type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: every query hits the one files table with the caller's
            // projection, selection, arguments and sort order unchanged.
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri; SQLiteDatabase.insert returns -1 on
            // failure, which would be appended as is.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Adds a file to the media store. */
    static void addMedia(Activity activity, String path, long size, int mediaType) {
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, path);
        values.put(FileColumns.SIZE, size);
        // Stored in seconds, as MediaStore keeps date_modified, so every file gets the current
        // time.
        values.put(FileColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(FileColumns.MEDIA_TYPE, mediaType);
        // This uri reaches MediaProvider because its authority is "media", the one registered at
        // the start of the test.
        activity.getContentResolver().insert(Uri.parse("content://media/external/file"), values);
    }

    /** Clicks the preference row with this key or title, as a tap on the list does. */
    static void clickPreference(PreferenceActivity activity, String key) {
        // Looks for the first preference whose key, or whose title as a string, equals the given
        // key.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && (key.equals(((Preference) item).getKey())
                    || key.equals(String.valueOf(((Preference) item).getTitle())))) {
                // performItemClick with a freshly built row, position i and id i fires the list's
                // item listener as a tap would. No match ends in an AssertionError.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no recycled view, so the names reflect the adapter's current
            // data, read from filename_textview.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.filename_textview)).getText().toString());
        }
        return names;
    }

    @Test
    public void catalogsListTheirTypeAndFoldersBrowse() throws Exception {
        // Registering before the screen opens sends the catalog queries to this table.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShareEntryActivity share = (ShareEntryActivity) TestApp.tap(TestApp.start(), "快传");
        // Three of the six files have MEDIA_TYPE_NONE, so the apk and doc catalogs must pick them
        // by extension.
        addMedia(share, "/sdcard/a/game.apk", 2000, FileColumns.MEDIA_TYPE_NONE);
        addMedia(share, "/sdcard/DCIM/movie.mp4", 3000, FileColumns.MEDIA_TYPE_VIDEO);
        addMedia(share, "/sdcard/DCIM/photo.jpg", 4000, FileColumns.MEDIA_TYPE_IMAGE);
        addMedia(share, "/sdcard/Music/song.mp3", 5000, FileColumns.MEDIA_TYPE_AUDIO);
        addMedia(share, "/sdcard/doc/notes.txt", 6000, FileColumns.MEDIA_TYPE_NONE);
        addMedia(share, "/sdcard/doc/report.PDF", 7000, FileColumns.MEDIA_TYPE_NONE);

        // Each row is a catalog key suffix followed by the names it must list; a lone suffix means
        // the catalog must be empty. doc lists report.PDF and notes.txt, so an upper-case
        // extension still counts. song.mp3 appears in no listed catalog.
        String[][] expected = {{"apk", "game.apk"}, {"video", "movie.mp4"}, {"picture", "photo.jpg"},
                {"doc", "report.PDF", "notes.txt"}, {"zip"}};
        for (String[] catalog : expected) {
            clickPreference(share, "pref_key_catalogfile_" + catalog[0]);
            CatalogFileActivity files = TestApp.open(share);
            ListView list = files.findViewById(R.id.files_listview);
            TextView empty = files.findViewById(R.id.empty_textview);
            if (catalog.length == 1) {
                assertEquals(View.VISIBLE, empty.getVisibility());
                assertTrue(empty.getText().length() > 0);
                continue;
            }
            assertEquals(View.INVISIBLE, empty.getVisibility());
            List<String> names = rowNames(list);
            // The size check and the contains checks together forbid extra rows without fixing
            // their order.
            assertEquals(catalog.length - 1, names.size());
            for (int i = 1; i < catalog.length; i++) {
                assertTrue(names.contains(catalog[i]));
            }
            // Tapping the first row opens FileQRActivity with that file's path.
            list.performItemClick(null, 0, 0);
            Intent qr = shadowOf(files).getNextStartedActivity();
            assertEquals(FileQRActivity.class.getName(), qr.getComponent().getClassName());
            assertTrue(qr.getStringExtra("filepath").startsWith("/sdcard/"));
        }

        // The SD card folder: a temporary folder stands in for /sdcard.
        clickPreference(share, "pref_key_catalogfile_local");
        // The local catalog starts a folder screen with "/sdcard" as its folder.
        Intent folderIntent = shadowOf(share).getNextStartedActivity();
        assertEquals("/sdcard", folderIntent.getStringExtra("folder"));
        File root = temp.getRoot();
        new File(root, "a.txt").createNewFile();
        new File(root, ".hidden").createNewFile();
        new File(root, "sub").mkdir();
        new File(root, "sub/b.txt").createNewFile();
        // The intent is reused with its folder extra replaced by the temporary root, so
        // FolderActivity lists real files.
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class,
                folderIntent.putExtra("folder", root.getPath())).setup().get();
        ListView list = folder.findViewById(R.id.files_listview);
        TextView path = folder.findViewById(R.id.folder_textview);
        List<String> names = rowNames(list);
        // Two rows: the dot file is left out, and the subfolder shows beside a.txt while its own
        // file does not.
        assertEquals(2, names.size());
        assertTrue(names.contains("a.txt") && names.contains("sub"));

        int sub = names.indexOf("sub");
        // Tapping a folder enters it: the path text changes and only b.txt is listed. Tapping a
        // file then starts an activity with its full path as "filepath".
        list.performItemClick(null, sub, sub);
        assertEquals(new File(root, "sub").getPath(), path.getText().toString());
        assertEquals("[b.txt]", rowNames(list).toString());
        list.performItemClick(null, 0, 0);
        assertEquals(new File(root, "sub/b.txt").getPath(),
                shadowOf(folder).getNextStartedActivity().getStringExtra("filepath"));

        // Back climbs one level while inside a subfolder, restoring the root's path and two rows;
        // at the starting folder it finishes the activity.
        folder.onBackPressed();
        assertEquals(root.getPath(), path.getText().toString());
        assertEquals(2, rowNames(list).size());
        folder.onBackPressed();
        assertTrue(folder.isFinishing());

        // The other two folders open the paths they name.
        clickPreference(share, "pref_key_datalocaltmp_local");
        assertEquals("/data/local/tmp", shadowOf(share).getNextStartedActivity().getStringExtra("folder"));
        clickPreference(share, "pref_key_systemapp_local");
        assertEquals("/system/app", shadowOf(share).getNextStartedActivity().getStringExtra("folder"));
    }
}

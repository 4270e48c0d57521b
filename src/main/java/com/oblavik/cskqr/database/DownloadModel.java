/*
 * Maps DownloadItem objects to rows of the download table, in the database NotificationStore
 * opens. insert writes the new row id back into the item, and update and deleteById find rows by
 * that id. Lookups by URL, by status and by not-done status share one query helper. It reads
 * columns in the order of COLUMNS and returns rows in id order.
 */
package com.oblavik.cskqr.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.oblavik.cskqr.bean.DownloadItem;

import java.util.List;
import java.util.Vector;

/**
 * The download tasks table: one row per URL.
 */
public class DownloadModel {

    static final String TABLE = "download";
    private static final String[] COLUMNS = {"id", "url", "file_name", "local_file", "status", "entry",
            "downloaded", "total_size"};

    private final NotificationStore store;

    DownloadModel(NotificationStore store) {
        this.store = store;
    }

    /**
     * Stores a new task and gives the item its row id.
     */
    public void insert(DownloadItem item) {
        // SQLiteDatabase.insert returns -1 on failure, and the item then carries id -1.
        item.setId((int) store.getWritableDatabase().insert(TABLE, null, toValues(item)));
    }

    public void update(DownloadItem item) {
        // Every column but id is rewritten from the item, so any stored field the item left unset
        // is overwritten too.
        store.getWritableDatabase().update(TABLE, toValues(item), "id = ?", new String[]{String.valueOf(item.getId())});
    }

    public void deleteById(int id) {
        store.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public DownloadItem findByUrl(String url) {
        List<DownloadItem> items = query("url = ?", url);
        // If several rows share the URL, the one with the lowest id is returned, because query
        // sorts by id.
        return items.isEmpty() ? null : items.get(0);
    }

    public List<DownloadItem> getByStatus(int status) {
        return query("status = ?", String.valueOf(status));
    }

    /**
     * Every task that is not done: waiting, running, paused or failed.
     */
    public List<DownloadItem> getUnfinished() {
        // Rows whose status is NULL are not returned, since a comparison with NULL is never true.
        return query("status <> ?", "6");
    }

    private List<DownloadItem> query(String selection, String arg) {
        List<DownloadItem> items = new Vector<DownloadItem>();
        Cursor cursor = store.getReadableDatabase().query(TABLE, COLUMNS, selection, new String[]{arg},
                null, null, "id");
        try {
            while (cursor.moveToNext()) {
                DownloadItem item = new DownloadItem();
                // These indexes follow the COLUMNS array; changing its order means changing every
                // read here.
                item.setId(cursor.getInt(0));
                item.setUrl(cursor.getString(1));
                item.setFileName(cursor.getString(2));
                item.setLocalFile(cursor.getString(3));
                item.setStatus(cursor.getInt(4));
                item.setEntry(cursor.getInt(5));
                item.setDownloaded(cursor.getLong(6));
                item.setTotalSize(cursor.getLong(7));
                items.add(item);
            }
        } finally {
            // Closed in finally so a failing read still releases the cursor.
            cursor.close();
        }
        return items;
    }

    /**
     * id is left out, so insert lets AUTOINCREMENT choose it and update never changes it. Network
     * speed and the selected flag are not stored at all.
     */
    private ContentValues toValues(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl());
        values.put("file_name", item.getFileName());
        values.put("local_file", item.getLocalFile());
        values.put("status", item.getStatus());
        values.put("entry", item.getEntry());
        values.put("downloaded", item.getDownloaded());
        values.put("total_size", item.getTotalSize());
        return values;
    }
}

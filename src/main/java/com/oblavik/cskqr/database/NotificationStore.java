/*
 * Opens the app's SQLite database and creates both tables the first time the file is opened. The
 * two table access objects are created lazily and share this helper, which gives them readable and
 * writable database handles. Their constructors are package-private, so these synchronized getters
 * are how other packages reach them.
 */
package com.oblavik.cskqr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: download tasks and received notifications.
 */
public class NotificationStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "cskqr.db";
    private static final int DB_VERSION = 1;

    private DownloadModel downloadModel;
    private NotificationDao notificationDao;

    public NotificationStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here matches DownloadModel.COLUMNS; id is an AUTOINCREMENT key, so ids of
        // deleted rows are not reused.
        db.execSQL("CREATE TABLE " + DownloadModel.TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                + " file_name TEXT, local_file TEXT, status INTEGER, entry INTEGER, downloaded INTEGER, total_size INTEGER)");
        db.execSQL("CREATE TABLE " + NotificationDao.TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " descript TEXT, icon TEXT)");
    }

    /**
     * Runs only when DB_VERSION is raised above the version stored in the file; the empty body
     * leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized DownloadModel getDownloadModel() {
        if (downloadModel == null) {
            downloadModel = new DownloadModel(this);
        }
        return downloadModel;
    }

    public synchronized NotificationDao getNotificationDao() {
        if (notificationDao == null) {
            notificationDao = new NotificationDao(this);
        }
        return notificationDao;
    }
}

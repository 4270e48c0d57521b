/*
 * Reads every row of the notification table, highest id first, into NotificationBean objects. It
 * only reads, and it reaches the database through the NotificationStore that creates it.
 */
package com.oblavik.cskqr.database;

import android.database.Cursor;

import com.oblavik.cskqr.bean.NotificationBean;

import java.util.List;
import java.util.Vector;

/**
 * Reads the received notifications, newest first.
 */
public class NotificationDao {

    static final String TABLE = "notification";

    private final NotificationStore store;

    NotificationDao(NotificationStore store) {
        this.store = store;
    }

    public List<NotificationBean> queryAll() {
        List<NotificationBean> list = new Vector<NotificationBean>();
        Cursor cursor = store.getReadableDatabase().query(TABLE, new String[]{"title", "descript", "icon"},
                null, null, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection above: title, descript, icon.
                list.add(new NotificationBean(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

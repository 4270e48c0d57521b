/*
 * Binds rows of a media-store cursor to list items. getEntry turns the row at a position into a
 * FileEntry. bindView hands that entry's path to CatalogHelper for the icon and writes size and
 * date into the info line. The column reads depend on the order of FileDao.PROJECTION: id, path,
 * size, modified time.
 */
package com.oblavik.cskqr.data;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavik.cskqr.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rows of a media-store cursor from FileDao.query: icon, name, size and date.
 */
public class CatalogCursorAdapter extends CursorAdapter {

    private final CatalogHelper catalogHelper;
    /**
     * Shows minutes and no seconds; one formatter is kept per adapter instead of being built for
     * each row.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public CatalogCursorAdapter(Context context, Cursor cursor, CatalogHelper catalogHelper) {
        super(context, cursor, 0);
        this.catalogHelper = catalogHelper;
    }

    /**
     * The row at this position, or null when there is none.
     */
    public FileEntry getEntry(int position) {
        // getItem moves the adapter's own cursor to this position and returns it. bindView passes
        // the cursor's current position, so that move leaves the cursor where it was.
        Cursor cursor = (Cursor) getItem(position);
        if (cursor == null) {
            return null;
        }
        FileEntry entry = new FileEntry();
        // Index 1 is the path column; the name is not read from the store but is taken from the
        // path's last segment.
        entry.path = cursor.getString(1);
        entry.name = new File(entry.path).getName();
        // Index 2 is size in bytes.
        entry.size = cursor.getLong(2);
        // The media store keeps seconds.
        entry.date = cursor.getLong(3) * 1000L;
        return entry;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_file, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FileEntry entry = getEntry(cursor.getPosition());
        // The frame view is passed too, so a recycled row has its frame shown or hidden again for
        // this entry.
        catalogHelper.load(entry.path, (ImageView) view.findViewById(R.id.file_image),
                (ImageView) view.findViewById(R.id.file_image_frame));
        ((TextView) view.findViewById(R.id.filename_textview)).setText(entry.name);
        ((TextView) view.findViewById(R.id.fileinfo_textview)).setText(
                Formatter.formatFileSize(context, entry.size) + "  " + dateFormat.format(new Date(entry.date)));
    }
}

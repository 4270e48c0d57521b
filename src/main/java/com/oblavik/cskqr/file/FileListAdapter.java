/*
 * Shows a list of FileEntry objects in the same row layout the catalog adapter uses. A folder gets
 * the folder icon, a hidden frame and its child count. A file gets its icon from CatalogHelper,
 * plus its size and modification time. setData replaces the whole list and redraws it, and rows
 * are recycled through convertView.
 */
package com.oblavik.cskqr.file;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.data.CatalogHelper;
import com.oblavik.cskqr.data.FileEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of one folder: a folder shows how many entries it holds, a file its size and date.
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private final CatalogHelper catalogHelper;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private List<FileEntry> entries = new ArrayList<FileEntry>();

    public FileListAdapter(Context context, CatalogHelper catalogHelper) {
        this.context = context;
        this.catalogHelper = catalogHelper;
    }

    public void setData(List<FileEntry> entries) {
        // The given list is kept as it is, not copied; it must not be null, because getCount calls
        // size on it.
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when setData brings
        // a different list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous entry's icon, frame and text, so both branches
        // below set all of them again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_file, parent, false);
        }
        FileEntry entry = entries.get(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.file_image);
        ImageView frameView = (ImageView) convertView.findViewById(R.id.file_image_frame);
        TextView infoView = (TextView) convertView.findViewById(R.id.fileinfo_textview);
        if (entry.directory) {
            iconView.setImageResource(R.drawable.file_icon_folder);
            frameView.setVisibility(View.GONE);
            // childCount is the number FileUtils.toFileEntry counted, which covers only children
            // that pass the filter it was given.
            infoView.setText(entry.childCount + "项");
        } else {
            // load also sets the frame's visibility, since a frame view is always passed here.
            catalogHelper.load(entry.path, iconView, frameView);
            infoView.setText(Formatter.formatFileSize(context, entry.size) + "  " + dateFormat.format(new Date(entry.date)));
        }
        ((TextView) convertView.findViewById(R.id.filename_textview)).setText(entry.name);
        return convertView;
    }
}

/*
 * Fragment listing the download model's items of status 6, with a selection mode for deleting
 * them. A local broadcast carrying an item of status 6 makes the adapter reload from the model,
 * and every notifyDataSetChanged also switches between the list and the empty text.
 * setSelectionMode sets a shared flag, shows or hides the bottom delete and cancel bar, and
 * redraws the rows so each view holder shows or hides its checkbox. ItemCheckListener and
 * handleItemClick write selection into the DownloadItem objects, and deleteSelected then removes
 * the selected items from the model and from disk and reloads.
 */
package com.oblavik.cskqr.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.bean.DownloadItem;
import com.oblavik.cskqr.database.DownloadModel;
import com.oblavik.cskqr.data.CatalogHelper;
import com.oblavik.util.Logger;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class DownloadedFragment extends Fragment {
    private static final String TAG = "DownloadedFragment";
    private DownloadAdapter adapter;
    private LinearLayout bottomFrame;
    private View bottomLine;
    private DownloadReceiver downloadReceiver;
    private LinearLayout listContainer;
    private ListView listView;
    private TextView emptyView;
    private View rootView;
    private CatalogHelper thumbLoader;
    /**
     * Read by the view holders and by ItemCheckListener. Checkbox changes are copied into items
     * only while this is true.
     */
    boolean selectionMode = false;

    /**
     * Reloads only when the "extra_app_info" item has status 6, the same status the adapter lists.
     * Other statuses, and intents without the extra, are ignored.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                DownloadItem item = (DownloadItem) intent.getSerializableExtra("extra_app_info");
                if (item != null && item.getStatus() == 6) {
                    adapter.reload();
                }
            }
        }
    }

    /**
     * Keeps one row's views together with the DownloadItem the row currently shows, so the row's
     * checkbox listener always updates the right item after the view is recycled.
     */
    public class DownloadItemViewHolder {
        // outer fragment, read by ItemCheckListener
        final DownloadedFragment fragment = DownloadedFragment.this;
        DownloadItem item = null;
        private CheckBox checkBox;
        private TextView nameView;
        private ImageView iconView;
        private ImageView iconFrameView;

        public void bindViews(View view) {
            if (view == null)
                return;
            iconView = (ImageView) view.findViewById(R.id.file_image);
            iconFrameView = (ImageView) view.findViewById(R.id.file_image_frame);
            checkBox = (CheckBox) view.findViewById(R.id.select_textview);
            // Visibility follows the selection mode at the time the row is created. bind sets it
            // again because a recycled row may outlive a mode change.
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            // There is one listener per row view. It reads item from this holder when the checkbox
            // changes, so rebinding the holder retargets the listener without replacing it.
            checkBox.setOnCheckedChangeListener(new ItemCheckListener(this));
            nameView = (TextView) view.findViewById(R.id.filename_textview);
        }

        public void bind(DownloadItem downloadItem) {
            // item must be set before setChecked below. The listener fired by setChecked then
            // writes the new item's own value back to it, instead of pushing that value onto the
            // item the recycled row showed before.
            item = downloadItem;
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            // Without the loader the icon views are left as they are, and the name and checkbox
            // are still bound.
            if (thumbLoader != null) {
                thumbLoader.load(downloadItem.getLocalFile(), iconView, iconFrameView);
            }
            if (nameView != null) {
                nameView.setText(downloadItem.getFileName());
            }
            if (checkBox != null) {
                checkBox.setChecked(downloadItem.isSelected());
            }
        }
    }

    /**
     * Backs the list with the model's items of status 6. After any reload, items is never null, so
     * getCount and getItem use it without checks.
     */
    public class DownloadAdapter extends BaseAdapter {
        public List<DownloadItem> items = null;

        public DownloadAdapter() {
            reload();
        }

        /**
         * A null result from the model becomes an empty list, so updateEmptyView shows the empty
         * text instead of the list failing.
         */
        public void reload() {
            items = App.getInstance().getNotificationStore().getDownloadModel().getByStatus(6);
            if (items == null) {
                items = new Vector<DownloadItem>();
            }
            notifyDataSetChanged();
        }

        /**
         * Collects the non-null items whose selected flag is set, in list order. It returns an
         * empty list when nothing is selected, and null only if items is null, which the
         * constructor's reload rules out.
         */
        public List<DownloadItem> getSelectedItems() {
            List<DownloadItem> selectedItems;
            if (items == null) {
                selectedItems = null;
            } else {
                selectedItems = new Vector<DownloadItem>();
                for (DownloadItem item : items) {
                    if (item != null && item.isSelected()) {
                        selectedItems.add(item);
                    }
                }
            }
            return selectedItems;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids change when a reload changes the list.
            return position;
        }

        /**
         * Every data change, including those from reload, setSelectionMode and handleItemClick,
         * also refreshes the empty view.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadItemViewHolder holder;
            // A new row is inflated and wired only when no recycled view is given. Otherwise the
            // holder stored in the view's tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_downloaded, null);
                holder = new DownloadItemViewHolder();
                convertView.setTag(holder);
                holder.bindViews(convertView);
            } else {
                holder = (DownloadItemViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.bind((DownloadItem) getItem(position));
            }
            return convertView;
        }
    }

    /**
     * 更新没数据的展示
     */
    private void updateEmptyView() {
        // This does nothing until the adapter, list container and empty view all exist. The
        // adapter constructor's reload calls it before initList has stored the adapter field, and
        // this guard makes that first call a no-op.
        if (adapter != null && listContainer != null && emptyView != null) {
            if (adapter.getCount() == 0) {
                listContainer.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thumbLoader = new CatalogHelper(getActivity());
        rootView = inflater.inflate(R.layout.fragment_downloaded, null);
        bottomLine = rootView.findViewById(R.id.bottom_line_view);
        bottomFrame = (LinearLayout) rootView.findViewById(R.id.bottom_framelayout);
        listContainer = (LinearLayout) rootView.findViewById(R.id.layout_listview);
        emptyView = (TextView) rootView.findViewById(R.id.nocontent_listview);
        listView = (ListView) rootView.findViewById(R.id.download_listview);
        // initList needs listView, which is looked up just above.
        initList();
        rootView.findViewById(R.id.delete_button).setOnClickListener(new DeleteSelectedClickListener(this));
        rootView.findViewById(R.id.cancel_button).setOnClickListener(new CancelSelectionClickListener(this));
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblavik.cskqr.download:action_download_broad_cast");
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(downloadReceiver, filter);
        // Called explicitly because the adapter's first refresh ran while the adapter field was
        // still null.
        updateEmptyView();
        // The fragment starts with the bottom bar hidden and the checkboxes gone. This call needs
        // the adapter, bottomLine and bottomFrame, so it must come after initList and the view
        // lookups.
        setSelectionMode(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, on the same application-context
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }

    /**
     * Removes each selected item's model entry by id, then its local file. A failure while
     * deleting a file is only logged, and the loop goes on. The list is reloaded even when the
     * model is null.
     */
    final void deleteSelected() {
        List<DownloadItem> selected = adapter.getSelectedItems();
        if (selected != null) {
            DownloadModel model = App.getInstance().getNotificationStore().getDownloadModel();
            if (model != null) {
                for (DownloadItem item : selected) {
                    model.deleteById(item.getId());
                    try {
                        // new File throws on a null path. The catch logs that error so the
                        // remaining items are still processed.
                        File file = new File(item.getLocalFile());
                        file.delete();
                    } catch (Exception e) {
                        Logger.e(TAG, e.toString());
                    }
                }
            }
            adapter.reload();
        }
    }

    private void initList() {
        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DownloadItemClickListener(this));
        listView.setLongClickable(true);
        // Long-pressing any row switches the fragment into selection mode.
        listView.setOnItemLongClickListener(new LongClickSelectionListener(this));
    }

    /**
     * The cancel button passes false and a long press passes true. The adapter refresh makes
     * getView rebind the visible rows, so their checkboxes appear or disappear.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        adapter.notifyDataSetChanged();
        updateBottomBar(selectionMode);
    }

    private void updateBottomBar(boolean visible) {
        bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * position indexes the adapter's current items list. In selection mode a tap flips the item's
     * selected flag and redraws the list; otherwise the tap opens LocalFileActivity with the
     * item's local path as "filepath".
     */
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectionMode) {
            DownloadItem item = (DownloadItem) adapter.getItem(position);
            if (item != null) {
                item.setIsSelected(!item.isSelected());
                adapter.notifyDataSetChanged();
            }
        } else {
            DownloadItem item = (DownloadItem) adapter.getItem(position);
            if (item != null) {
                Intent intent = new Intent(getActivity(), LocalFileActivity.class);
                intent.putExtra("filepath", item.getLocalFile());
                startActivity(intent);
            }
        }
    }
}

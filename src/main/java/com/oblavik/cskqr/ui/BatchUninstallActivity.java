/*
 * Lists installed non-system apps with checkboxes so several can be removed in one step. Tapping a
 * row or its checkbox changes the item's selected flag, and the uninstall button collects the
 * selected items. If nothing is selected, the button shows a dialog. If the accessibility service
 * is enabled, it starts uninstalling directly. Otherwise it first shows a warning whose confirm
 * listener carries the selected list. uninstall passes the package names to a fresh
 * UninstallPackageTask after resetting any previous one. A receiver for package added and removed
 * broadcasts lives from onCreate to onDestroy.
 */
package com.oblavik.cskqr.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.connectpc.UninstallPackageTask;
import com.oblavik.cskqr.util.AccessibilityUtil;
import com.oblavik.cskqr.util.DialogUtil;
import com.oblavik.cskqr.util.PackageUtil;

import java.util.List;
import java.util.Vector;

public class BatchUninstallActivity extends ThemedActivity {
    /**
     * Package-private, so the listener classes given this activity can reach the adapter.
     */
    AppListAdapter adapter;
    private ListView listView;
    private TextView emptyTextView;
    private FrameLayout bottomLayout;
    private View lineView;
    private UninstallPackageTask uninstaller;
    /**
     * Created with the field initializer and registered in onCreate.
     */
    private BroadcastReceiver receiver = new UninstallReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_uninstall);
        lineView = findViewById(R.id.line_view);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        emptyTextView = (TextView) findViewById(R.id.empty_textview);
        listView = (ListView) findViewById(R.id.apps_listview);
        // Builds the adapter, which loads the installed package list on the main thread, before
        // the title bar is set up.
        setupList();
        initTitleBar(0);
        if (getTitleBar() != null && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }

        findViewById(R.id.uninsatll_button).setOnClickListener(new BatchUninstallClickListener(this));
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    /**
     * Three cases. An empty or null selection gives an explanatory dialog. An enabled
     * accessibility service goes straight to uninstall. Otherwise a warning dialog appears; its
     * cancel listener gets the activity, and its confirm listener gets the activity and the same
     * selection.
     */
    final void onUninstallClick() {
        List<AppItem> selectedItems = adapter.getSelectedItems();
        if (selectedItems == null || selectedItems.size() == 0) {
            DialogUtil.showDialog(this, "没有要删除的应用", "请勾选应用前面的复选框以选择您要删除的应用");
        } else if (AccessibilityUtil.isEnabled()) {
            uninstall(selectedItems);
        } else {
            DialogUtil.createDialogBuilder(this, "提醒", "土拨鼠智能服务未打开，此操作需要您在随后的界面中手动点击确认来卸载应用").setNegativeButton("取消卸载", new BatchUninstallCancelListener(this)).setPositiveButton("我知道了,请继续", new BatchUninstallConfirmListener(this, selectedItems)).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Any previous task is reset first, even when the new list is empty. A non-empty list creates
     * a new task with the package names in list order, for example two selected items give two
     * names.
     */
    void uninstall(List<AppItem> list) {
        if (this.uninstaller != null) {
            this.uninstaller.reset();
        }
        if (list != null && list.size() != 0) {
            List<String> packageNames = new Vector<>();
            for (AppItem appItem : list) {
                packageNames.add(appItem.packageInfo.packageName);
            }
            this.uninstaller = new UninstallPackageTask();
            this.uninstaller.startUninstall(packageNames);
        }
    }

    private void setupList() {
        adapter = new AppListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BatchUninstallItemClickListener(this));
        updateEmptyState();
    }

    /**
     * Called only from setupList. With zero items, it hides the list, the bottom button bar and
     * the divider, and shows the empty text.
     */
    private void updateEmptyState() {
        if (adapter.getCount() == 0) {
            // Invisible views keep their layout space.
            listView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            lineView.setVisibility(View.INVISIBLE);
            return;
        }
        listView.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the tapped item's flag and refreshes the list, so the row's checkbox is redrawn from
     * the flag.
     */
    final void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem appItem = (AppItem) this.adapter.getItem(position);
        if (appItem != null) {
            appItem.selected = !appItem.selected;
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's views. item records the AppItem last bound to this row, for use by the
     * checkbox listener.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView label;
        public TextView typeLabel;
        public TextView packageNameView;
        public CheckBox checkBox;
        AppItem item;

        public void bind(AppItem appItem) {
            this.item = appItem;
            PackageManager pm = getPackageManager();
            this.packageNameView.setText(appItem.packageInfo.packageName);
            this.icon.setImageDrawable(appItem.packageInfo.applicationInfo.loadIcon(pm));
            this.label.setText(appItem.packageInfo.applicationInfo.loadLabel(pm));
            // setChecked runs while the checkbox still has the listener from this row's previous
            // bind, so a state change here reaches that listener.
            this.checkBox.setChecked(appItem.selected);
            // A fresh listener holding this holder is attached on every bind.
            this.checkBox.setOnCheckedChangeListener(new BatchUninstallCheckListener(this));
        }
    }

    public class AppItem {
        public PackageInfo packageInfo;
        /**
         * Every item starts unselected, including after a reload.
         */
        public boolean selected = false;
    }

    public class AppListAdapter extends BaseAdapter {
        private Vector<AppItem> items;
        private LayoutInflater inflater;

        public AppListAdapter() {
            // Items are loaded before the inflater is set; the data-set-changed call inside the
            // loader comes before any view exists.
            loadInstalledApps();
            inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces the item list with one entry per installed package whose flags
         * PackageUtil.isSystemFlags rejects. Previous selections are lost. Flags 0 request basic
         * package info only.
         */
        final void loadInstalledApps() {
            if (items != null) {
                items.clear();
            }
            items = new Vector<>();
            List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < installedPackages.size(); i++) {
                if (!PackageUtil.isSystemFlags(installedPackages.get(i).applicationInfo.flags)) {
                    AppItem appItem = new AppItem();
                    appItem.packageInfo = installedPackages.get(i);
                    items.add(appItem);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Returns null only when items is null, which the constructor never leaves. Otherwise it
         * returns a new list of the selected items in display order, possibly empty.
         */
        private List<AppItem> getSelectedItems() {
            Vector<AppItem> vector;
            if (items == null) {
                return null;
            }
            vector = new Vector<>();
            for (AppItem appItem : items) {
                if (appItem.selected) {
                    vector.add(appItem);
                }
            }
            return vector;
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
            // Row ids are simply positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View row;
            ViewHolder viewHolder;
            // With no recycled view, it inflates a row and stores its looked-up views in a tag; a
            // recycled row reuses the holder from its tag.
            if (view == null) {
                row = inflater.inflate(R.layout.list_item_sel_appinfo, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) row.findViewById(R.id.appicon_imageview);
                viewHolder.label = (TextView) row.findViewById(R.id.appname_textview);
                viewHolder.typeLabel = (TextView) row.findViewById(R.id.apptype_textview);
                viewHolder.packageNameView = (TextView) row.findViewById(R.id.packagename_textview);
                viewHolder.checkBox = (CheckBox) row.findViewById(R.id.sel_app_checkbox);
                row.setTag(viewHolder);
            } else {
                row = view;
                viewHolder = (ViewHolder) view.getTag();
            }
            if (viewHolder != null) {
                viewHolder.bind((AppItem) getItem(position));
            }
            return row;
        }
    }
}

/*
 * Lists the installed packages that PackageUtil.isSystemFlags accepts, and opens AppInfoActivity
 * for the one the user taps. onCreateView inflates the layout and builds the adapter, which
 * queries the package manager once in its constructor and keeps the matching PackageInfo objects
 * in a Vector; nothing here reloads that list later. getView reuses row views through a
 * SystemAppViewHolder kept as the view tag, and bindItem loads the label and icon on each bind. A
 * tap goes through AppListItemClickListener back to onAppItemClick, which passes the package name
 * on as the "package" extra.
 */
package com.oblavik.cskqr.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.util.PackageUtil;

import java.util.List;
import java.util.Vector;

public class SystemAppListFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private SystemAppListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apps, null);
        listView = (ListView) rootView.findViewById(R.id.apps_listview);

        // listView must already be set, and the fragment must be attached, because the adapter
        // constructor reads getActivity() to reach the package manager.
        setupList();

        return rootView;
    }

    private void setupList() {
        // Building the adapter runs the full package query at once, here on the UI thread during
        // onCreateView.
        adapter = new SystemAppListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AppListItemClickListener(this));
    }

    /**
     * Called by AppListItemClickListener. List positions match indexes in the adapter's Vector, so
     * getItemAtPosition returns the SystemAppItem built for that row.
     */
    void onAppItemClick(AdapterView<?> parent, View view, int position, long id) {
        SystemAppItem item = (SystemAppItem) listView.getItemAtPosition(position);
        // getItemAtPosition returns null only when the list has no adapter or the position is
        // negative, and then the tap is ignored.
        if (item != null) {
            Intent intent = new Intent(this.getActivity(), AppInfoActivity.class);
            // Only the package name is handed over, as a string extra keyed "package".
            intent.putExtra("package", item.packageInfo.packageName);
            this.startActivity(intent);
        }
    }

    /**
     * Adapts the filtered package list to the ListView. Item, position and id all share the same
     * index into the Vector.
     */
    public class SystemAppListAdapter extends BaseAdapter {


        private LayoutInflater inflater;
        private Vector<SystemAppItem> items;

        public SystemAppListAdapter() {
            // The items are loaded before the adapter is attached, so getCount is already correct
            // on the first layout pass.
            loadSystemApps();
            // Rows are inflated with the application context from App.getInstance, not with the
            // fragment's activity.
            inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void loadSystemApps() {
            items = new Vector<SystemAppItem>();

            // Flag 0 asks only for basic package data, which still includes applicationInfo and
            // its flags for the filter below.
            List<PackageInfo> packages = SystemAppListFragment.this.getActivity().getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                // This check is the only place that decides membership, and the order stays as the
                // package manager returned it. For example, if three of ten packages pass,
                // getCount returns 3 and positions 0 to 2 map to them in that order.
                if (PackageUtil.isSystemFlags(packages.get(i).applicationInfo.flags)) {
                    SystemAppItem item = new SystemAppItem();
                    item.packageInfo = packages.get(i);
                    items.add(item);
                }
            }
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
            // The row position doubles as the id, so an id names a row index and not a particular
            // package.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            SystemAppViewHolder viewHolder = null;

            // A null convertView means there is no recycled row, so a new one is inflated.
            // attachToRoot is false because the ListView adds the row itself.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_appinfo, parent, false);

                viewHolder = new SystemAppViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.appicon_imageview);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.appname_textview);
                viewHolder.typeView = (TextView) convertView.findViewById(R.id.apptype_textview);
                viewHolder.packageNameView = (TextView) convertView.findViewById(R.id.packagename_textview);
                // The holder is stored as the tag, so a recycled row skips the findViewById
                // lookups.
                convertView.setTag(viewHolder);
            } else {
                // Recycled rows always come from this adapter's single layout, so the tag is the
                // holder set above.
                viewHolder = (SystemAppViewHolder) convertView.getTag();
            }

            // The holder is null only if a recycled view carries no tag, and then the row is
            // returned unbound.
            if (viewHolder != null) {
                viewHolder.bindItem((SystemAppItem) getItem(position));
            }

            return convertView;
        }
    }

    /**
     * Caches one row's views, found once when the row is inflated, and fills them for whichever
     * item the row currently shows.
     */
    public class SystemAppViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView typeView;
        public TextView packageNameView;

        public void bindItem(SystemAppItem item) {
            // The package manager is fetched from the activity on every bind, so the fragment must
            // still be attached when rows are bound.
            PackageManager pm = SystemAppListFragment.this.getActivity().getPackageManager();
            packageNameView.setText(item.packageInfo.packageName);
            // The icon and label are loaded again on each bind and are not cached in the item, so
            // scrolling a row back into view reloads them.
            icon.setImageDrawable(item.packageInfo.applicationInfo.loadIcon(pm));
            nameView.setText(item.packageInfo.applicationInfo.loadLabel(pm));
        }
    }

    /**
     * Wraps one PackageInfo. The field is private, but the outer fragment and its other nested
     * classes can still read it because they share the same top-level class.
     */
    public class SystemAppItem {
        private PackageInfo packageInfo;
    }
}

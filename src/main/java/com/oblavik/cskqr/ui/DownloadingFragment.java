/*
 * Shows the list of download tasks and keeps it in step with local broadcasts from
 * DownloadService. When the view is created, the fragment builds a DownloadAdapter, registers
 * DownloadReceiver for two actions and asks DownloadService.broadcastAll for the current tasks.
 * The receiver then either replaces the whole list from a batch intent or adds, merges, re-marks
 * or removes one item according to its status code. The adapter owns the item list; getView binds
 * each row through a ViewHolder and wires the pause, continue and retry buttons to DownloadService
 * calls keyed by url. Every list change goes through notifyDataSetChanged, which also switches
 * between the list layout and the empty text.
 */
package com.oblavik.cskqr.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.bean.DownloadItem;
import com.oblavik.cskqr.database.DownloadModel;
import com.oblavik.cskqr.service.DownloadService;
import com.oblavik.cskqr.util.CacheConfig;
import com.oblavik.cskqr.util.DialogUtil;
import com.oblavik.cskqr.util.NetworkUtil;

import java.util.List;
import java.util.Vector;

public class DownloadingFragment extends Fragment {

    /**
     * Dispatches on the intent action. The batch action replaces the list, and any other action
     * registered in setupList is handled as a single-item update.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The comparison ignores case, so the action must match the batch action apart from
            // letter case.
            if("com.oblavik.cskqr.download:broadcastall".compareToIgnoreCase(intent.getAction()) == 0) {
                handleBatch(intent);
            } else {
                handleSingle(intent);
            }
        }

        /**
         * Rebuilds the list from the extras di_0 through di_(count-1); with a count of 3 it reads
         * di_0, di_1 and di_2. A missing extra_count gives 0, so the adapter is emptied.
         */
        private void handleBatch(Intent intent) {
            if (intent != null) {
                List<DownloadItem> items = new Vector<DownloadItem>();
                int count = intent.getIntExtra("extra_count", 0);
                for (int i = 0; i < count; ++i) {
                    items.add((DownloadItem) intent.getSerializableExtra("di_" + i));
                }

                // update status
                adapter.setItems(items);
            }
        }

        /**
         * The item's status code picks the adapter call. Codes 0 and 1 add the item if its url is
         * new, 3 merges progress into the row with the same notification id or adds it, 4 and 5
         * overwrite that row's status, and 6 removes it. Any other code is ignored.
         */
        private void handleSingle(Intent intent) {
            if (intent != null) {
                DownloadItem item = (DownloadItem) intent.getSerializableExtra("extra_app_info");
                if(item.getStatus() == 0) {
                    // a new coming download
                    adapter.addItem(item);
                } else if(item.getStatus() == 3) {
                    // update status
                    adapter.updateItem(item.getNotificationId(), item);
                } else if(item.getStatus() == 4) {
                    // Sets status 4 on the matching row, which makes updateButtons show only the
                    // continue button.
                    adapter.setPaused(item.getNotificationId());
                } else if(item.getStatus() == 5) {
                    // errors
                    adapter.setFailed(item.getNotificationId());
                } else if(item.getStatus() == 6) {
                    // Only the first row with this notification id is removed.
                    adapter.removeByNotificationId(item.getNotificationId());
                } else if(item.getStatus() == 1) {
                    // Status 1 takes the same path as status 0, so an item whose url is already
                    // listed is dropped.
                    adapter.addItem(item);
                }
            }

        }

        private void showDialog(String title, String message) {
            new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                    .setPositiveButton("OK", new DismissDialogListener(this)).create().show();
        }

    }

    /**
     * Caches a row's child views and the DownloadItem last bound to it, so getView and refreshItem
     * can rebind a recycled row without looking the views up again.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView waitingView;
        public TextView speedView;
        public Button pauseButton;
        public Button retryButton;
        public Button continueButton;
        public ProgressBar progressBar;
        public DownloadItem item;
        public CheckBox selectBox;

        /**
         * Returns the bound item's id, or 0 before any bind; TaskRegistry.find matches on this
         * value.
         */
        public int getId() {
            return item != null ? item.getId() : 0;
        }

        /**
         * Must run once for each inflated row before bind; a null view leaves every field null.
         */
        public void bindViews(View v) {
            if (v == null) {
                return;
            }

            titleView = (TextView) v.findViewById(R.id.title);
            speedView = (TextView) v.findViewById(R.id.speed);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            pauseButton = (Button) v.findViewById(R.id.btn_pause);
            continueButton = (Button) v.findViewById(R.id.btn_continue);
            retryButton = (Button) v.findViewById(R.id.btn_retry);
            waitingView = (TextView) v.findViewById(R.id.txt_waiting);

            selectBox = (CheckBox) v.findViewById(R.id.select_textview);
            // The listener receives this holder, so a check change can reach whichever item the
            // row holds at that moment, even after the row is reused.
            selectBox.setOnCheckedChangeListener(new SelectionCheckListener(this));
        }

        /**
         * Requires bindViews to have run first, because the speed text, progress bar and buttons
         * are set without null checks.
         */
        public void bind(DownloadItem item) {
            this.item = item;

            if(titleView != null) {
                titleView.setText(item.getFileName());
            }
            selectBox.setChecked(item.isSelected());

            speedView.setText(item.getNetworkSpeed());
            // The bar is updated only when the total size is above 0, which avoids dividing by
            // zero. For example, 250 of 1000 bytes gives 0.25 and a progress value of 25.
            if(item.getTotalSize() > 0) {
                float d = (item.getDownloaded() * 1.0f) / item.getTotalSize();
                progressBar.setProgress((int) (d * 100));
                progressBar.invalidate();
            }

            if(selectBox != null) {
                selectBox.setChecked(item.isSelected());
            }
            updateButtons(item.getStatus());

        }

        /**
         * Hides all four controls, then shows exactly one: continue for 4, pause for 3 or 1, retry
         * for 5, and the waiting text for 0 and every other code.
         */
        public void updateButtons(int status) {
            pauseButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            waitingView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);

            if(status == 4) {
                continueButton.setVisibility(View.VISIBLE);
            } else if(status == 3 || status == 1) {
                pauseButton.setVisibility(View.VISIBLE);
            } else if(status == 0) {
                waitingView.setVisibility(View.VISIBLE);
            } else if(status == 5) {
                retryButton.setVisibility(View.VISIBLE);
            } else {
                waitingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the ViewHolders handed out by getView, ordered by their most recent registration.
     */
    public class TaskRegistry {
        public Vector<ViewHolder> holders = new Vector<ViewHolder>();

        /**
         * Removing and then adding moves an existing holder to the end, so each holder appears at
         * most once. The id argument is not stored; lookups use the holder's current item.
         */
        public void register(int id, ViewHolder item) {
            holders.remove(item);
            holders.add(item);
        }

        public void reset() {
        }

        /**
         * Linear scan that returns the first holder whose bound item has this id, or null if none
         * does. Holders that have not been bound yet report 0.
         */
        public ViewHolder find(int id) {
            for (int i = 0; i < holders.size(); ++i) {
                if (holders.get(i).getId() == id) {
                    return holders.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Holds the only list of tasks shown. Rows are matched by url when adding and by notification
     * id when status changes.
     */
    public class DownloadAdapter extends BaseAdapter {
        final DownloadingFragment fragment = DownloadingFragment.this;
        public List<DownloadItem> items = null;

        public DownloadAdapter() {
            clearItems();
        }

        public void clearItems() {
            items = new Vector<DownloadItem>();
        }

        /**
         * Returns a new list of the non-null items flagged as selected; the list is empty if none
         * are.
         */
        public List<DownloadItem> getSelectedItems(){
            if(items == null){
                return null;
            }

            List<DownloadItem> localItems = new Vector<DownloadItem>();
            for(DownloadItem i : this.items) {
                if(i != null) {
                    if(i.isSelected()){
                        localItems.add(i);
                    }
                }
            }
            return localItems;
        }

        /**
         * A null argument swaps in a new empty list. Otherwise the existing list is cleared and
         * refilled in place, so anything holding the items reference sees the new contents.
         */
        public void setItems(List<DownloadItem> newItems) {
            if(newItems == null){
                items = new Vector<DownloadItem>();
            } else {
                items.clear();
                items.addAll(newItems);
            }

            notifyDataSetChanged();
        }

        /**
         * Urls are compared ignoring case, and items with an empty url never match.
         */
        private boolean containsUrl(String url){
            if(items != null && !TextUtils.isEmpty(url)){
                for(int i=0; i<items.size(); i++){
                    if(!TextUtils.isEmpty(items.get(i).getUrl())
                            && items.get(i).getUrl().compareToIgnoreCase(url) == 0){
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Uses the same matching rule as containsUrl and returns the first match, or null for an
         * empty url.
         */
        DownloadItem findByUrl(String url) {
            if (items == null  ||  TextUtils.isEmpty(url)) {
                return null;
            }

            for (int i = 0; i < items.size(); ++i) {
                if (TextUtils.isEmpty(items.get(i).getUrl()) == false
                        && items.get(i).getUrl().compareToIgnoreCase(url) == 0) {
                    return items.get(i);
                }
            }
            return null;
        }

        /**
         * Drops an item whose url is already listed, so repeated status 0 or 1 broadcasts do not
         * create duplicate rows.
         */
        private void addItem(DownloadItem item){
            if(containsUrl(item.getUrl()) == false){
                items.add(item);
                notifyDataSetChanged();
            }
        }

        /**
         * Matches on the item's own notification id. A match copies downloaded bytes, total size,
         * status and speed onto the existing object and rebinds only that row through refreshItem,
         * without calling notifyDataSetChanged. With no match it falls back to addItem, which
         * still rejects a url that is already listed.
         */
        private void updateItem(int notificationId, DownloadItem item) {
            boolean found = false;
            for(int i=0; i<items.size(); i++){
                if(items.get(i).getNotificationId() == item.getNotificationId()){
                    found = true;
                    DownloadItem origin = items.get(i);
                    origin.setDownloaded(item.getDownloaded());
                    origin.setTotalSize(item.getTotalSize());
                    origin.setStatus(item.getStatus());
                    origin.setNetworkSpeed(item.getNetworkSpeed());
                    // refreshItem touches only rows that are on screen; an off-screen row picks up
                    // the merged values when getView next binds it.
                    refreshItem(i, origin);
                    break;
                }
            }
            if(found == false){
                addItem(item);
            }
        }

        private void removeByNotificationId(int notificationId){
            for(int i = 0;i < items.size();++i){
                if(items.get(i).getNotificationId() == notificationId){
                    // The loop breaks right after the removal, so the shifted indices are never
                    // visited.
                    items.remove(items.get(i));
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        private void setFailed(int notificationId){
            for(int i = 0;i < items.size();++i){
                if(items.get(i).getNotificationId() == notificationId){
                    items.get(i).setStatus(5);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Sets status 1 on the first match, which makes the row show the pause button.
         */
        private void setDownloading(int notificationId){
            for(int i = 0;i < items.size();++i){
                if(items.get(i).getNotificationId() == notificationId){
                    items.get(i).setStatus(1);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        private void setPaused(int notificationId){
            for(int i = 0;i < items.size();++i){
                if(items.get(i).getNotificationId() == notificationId){
                    items.get(i).setStatus(4);
                    notifyDataSetChanged();
                    break;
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
            // The position doubles as the id, so a row's id changes when an earlier row is
            // removed.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateEmptyState();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                v = inflater.inflate(R.layout.list_item_download, null);
                viewHolder = new ViewHolder();
                v.setTag(viewHolder);
                viewHolder.bindViews(v);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            DownloadItem item = (DownloadItem) getItem(position);
            viewHolder.bind(item);

            // button actions
            viewHolder.continueButton.setOnClickListener(new ButtonClickListener(item.getUrl(),
                    viewHolder));
            viewHolder.pauseButton.setOnClickListener(new ButtonClickListener(item.getUrl(),
                    viewHolder));
            viewHolder.retryButton.setOnClickListener(new ButtonClickListener(item.getUrl(),
                    viewHolder));

            // setup task registry
            taskRegistry.register(item.getId(), viewHolder);

            return v;
        }

        /**
         * One instance is created per button for each bind; the clicked view's id tells the
         * buttons apart.
         */
        class ButtonClickListener implements View.OnClickListener {
            final DownloadAdapter adapter = DownloadAdapter.this;
            String url;
            private ViewHolder holder;

            public ButtonClickListener(String url, ViewHolder holder) {
                this.url = url;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // Continue and retry first check the network rule. If CacheConfig disallows mobile
                // networks and wifi is not connected, a dialog is shown and the click stops here;
                // pause skips this check.
                if(v.getId() == R.id.btn_continue || v.getId() == R.id.btn_retry) {
                    if(CacheConfig.isMobileNetworkAllowed() == false
                            && NetworkUtil.isWifiConnected(getActivity()) == false){
                        DialogUtil.createDialogBuilder(getActivity(), "当前为移动网络", "您当前的设置为在移动网络下不进行上传下载，是否要临时允许？")
                                .setPositiveButton("临时允许", new DownloadItemDialogListener(this, this.url))
                                .setNegativeButton("取消", new NoopDialogListener(this)).show();
                        return;
                    }
                }

                switch (v.getId()) {
                    case R.id.btn_pause:
                        DownloadService.pauseTask(getActivity().getApplicationContext(), this.url);
                        break;

                    case R.id.btn_continue:
                        // The url is looked up again at click time, so findByUrl returns null if
                        // the row has been removed since binding.
                        DownloadItem item = adapter.findByUrl(this.url);
                        DownloadService.startDownload(getActivity().getApplicationContext(), this.url, item);
                        break;

                    case R.id.btn_retry:
                        DownloadItem downloadItem = adapter.findByUrl(this.url);
                        DownloadService.startDownload(getActivity().getApplicationContext(), this.url, downloadItem);
                        break;

                    default:
                }
            }
        }
    }

    private TextView emptyView;
    private LinearLayout listLayout;
    private ListView listView;
    private View rootView;
    private static final String TAG = "DownloadTaskFragment";
    /**
     * Package-private and assigned in setupList; the receiver and updateEmptyState read it.
     */
    DownloadAdapter adapter;
    /**
     * Created with the fragment rather than the view, and filled by getView through register.
     */
    private TaskRegistry taskRegistry = new TaskRegistry();
    private DownloadReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloading, null);
        listLayout = (LinearLayout) rootView.findViewById(R.id.layout_listview);
        emptyView = (TextView) rootView.findViewById(R.id.nocontent_listview);
        listView = (ListView) rootView.findViewById(R.id.downloadtask_listview);
        // setupList must follow the findViewById calls, because it uses listView and its final
        // updateEmptyState needs listLayout and emptyView.
        setupList();

        rootView.findViewById(R.id.delete_button).setOnClickListener(new ForwardClickListener(this));

        long timeout = 3000;
        rootView.postDelayed(new NoopRunnable(this), timeout);
        // The reply arrives as a batch broadcast, which is why the receiver must already be
        // registered by setupList above.
        DownloadService.broadcastAll(getActivity().getApplicationContext());
        return rootView;
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app process reach
     * the receiver.
     */
    private void setupList(){
        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ForwardItemClickListener(this));

        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblavik.cskqr.download:broadcastall");
        filter.addAction("com.oblavik.cskqr.download:action_download_broad_cast");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        // The new adapter has no items, so the empty text is shown until the first broadcast
        // arrives.
        updateEmptyState();
    }

    /**
     * For each selected item, deletes its stored record by id and cancels its task by url; both
     * steps are skipped when the model is null. The adapter is then emptied completely until the
     * service sends new broadcasts.
     */
    public void deleteSelected() {
        List<DownloadItem> items = adapter.getSelectedItems();
        if(items != null){
            DownloadModel model = App.getInstance().getNotificationStore().getDownloadModel();
            if(model != null){
                for(DownloadItem item : items){
                    model.deleteById(item.getId());
                    DownloadService.cancelTask(getActivity().getApplicationContext(), item.getUrl());
                }
            }

            // clear the list
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Returns early while the adapter or views are unassigned. A count of 0 makes the list layout
     * invisible, though it keeps its space, and shows the empty text.
     */
    private void updateEmptyState() {
        if (adapter == null || listLayout == null || emptyView == null) {
            return;
        }

        if (adapter.getCount() == 0) {
            listLayout.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebinds one row in place if it is on screen. For example, with the first visible position at
     * 10 and index 12, the child at 2 is rebound; rows outside the visible range are left for
     * getView.
     */
    public void refreshItem(int index, DownloadItem item) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        if(index >= start && index <= end){
            View view = listView.getChildAt(index - start);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bind(item);
        }
    }

    @Override
    public void onDestroyView() {
        // LocalBroadcastManager.getInstance returns one instance per process, so unregistering
        // through the application context reaches the same manager used in setupList.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .unregisterReceiver(receiver);
        super.onDestroyView();
    }

}

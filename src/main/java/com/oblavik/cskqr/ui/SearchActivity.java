/*
 * Lets the user search installed apps and act on one of them. onCreate loads every installed
 * package into apps and hands a copy to AppAdapter. Each text change runs filterApps, which
 * rebuilds the adapter's list from apps. Tapping a row marks that entry selected, and bind shows
 * the operator panel only for selected entries; the holder supplies openApp, shareApp,
 * uninstallApp and showDetail for that panel. The selected flag lives on the AppEntry objects,
 * which apps and every filtered list share.
 */
package com.oblavik.cskqr.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.service.TBSAccessibility;
import com.oblavik.util.Logger;

import java.util.List;
import java.util.Vector;

public class SearchActivity extends ThemedActivity{

  private EditText searchEditText;
  private ListView listView;

  private AppAdapter adapter;
  private Vector<AppEntry> apps;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setStatusColor(Color.WHITE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_app);

    listView = (ListView) findViewById(R.id.searched_listview);

    // Must run before loadApps and setItems below, and before any text change can reach
    // filterApps, because it creates adapter.
    setupList();

    findViewById(R.id.cancel_textview).setOnClickListener(new SearchBackClickListener(this));

    searchEditText = (EditText) this.findViewById(R.id.search_app_editview);
    searchEditText.addTextChangedListener(new SearchTextWatcher(this));

    // loadApps fills the master list, and setItems copies it into the adapter so the full list
    // shows before anything is typed.
    loadApps();
    adapter.setItems(apps);
  }

  // filters the installed apps by package name or label
  final void filterApps(){
    PackageManager pm = getPackageManager();
    String key = searchEditText.getText().toString();
    Vector<AppEntry> resultList = new Vector<AppEntry>();
    // Matching is a case-sensitive substring test, so an empty key matches every entry. For
    // example, the key "cam" keeps a package named com.android.camera through its package name.
    // The label is loaded only when the package name does not match, so a single keystroke may
    // load many labels.
    for(AppEntry entry : apps){
      if(entry.packageInfo.packageName.indexOf(key) >= 0){
        resultList.add(entry);
      }else {
        String name = entry.packageInfo.applicationInfo.loadLabel(pm).toString();
        if(name.indexOf(key) >= 0){
          resultList.add(entry);
        }
      }
    }
    // Replaces only the adapter's contents; apps itself is not changed here.
    adapter.setItems(resultList);
  }

  private void setupList(){
    adapter = new AppAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new SearchItemClickListener(this));
  }

  /**
   * position indexes the adapter's current, possibly filtered, list, not apps.
   */
  final void onAppClick(AdapterView<?> parent, View v, int position, long id) {
    adapter.setSelected(position);
  }


  private void loadApps(){
    apps = new Vector<AppEntry>();
    List<PackageInfo> packageItems = getPackageManager().getInstalledPackages(0);
    for(int i=0; i<packageItems.size(); i++){
      AppEntry entry = new AppEntry();
      entry.packageInfo = packageItems.get(i);
      apps.add(entry);
    }
  }

  public class AppAdapter extends BaseAdapter{

    private Vector<AppEntry> items = new Vector<AppEntry>();
    private LayoutInflater inflater;

    public AppAdapter(){
      App app = App.getInstance();
      inflater = (LayoutInflater)app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the entries are copied into the
     * adapter's own vector, so later changes to the passed list do not show until setItems runs
     * again.
     */
    public void setItems(List<AppEntry> itemList){
      if(items == null){
        items = new Vector<AppEntry>();
      }
      if(itemList != null){
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
      }
    }

    /**
     * Sets the flag on exactly the entry at selectedIndex and clears it on the others in items.
     * Entries outside the current list keep their old flag, and an index outside the list clears
     * every flag in items.
     */
    public void setSelected(int selectedIndex){
      if(items != null){
        for(int i=0; i<items.size(); i++){
          if(i == selectedIndex){
            items.get(i).selected = true;
          }else {
            items.get(i).selected = false;
          }
        }//end for
        notifyDataSetChanged();
      }
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int pos) {
      return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
      return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
      AppViewHolder holder;
      // Views are found and buttons wired once per inflated row; recycled rows reuse the holder
      // from the tag and are only rebound.
      if(convertView == null){
        convertView = inflater.inflate(R.layout.list_item_searchappinfo, parent, false);

        holder = new AppViewHolder();
        holder.bindViews(convertView);

        convertView.setTag(holder);
      }
      else
        holder = (AppViewHolder)convertView.getTag();

      if(holder != null){
        holder.bind((AppEntry)getItem(pos));
      }

      return convertView;
    }
  }

  public class AppViewHolder{
    public ImageView icon;
    public TextView name;
    public TextView packageName;
    public TextView type;
    public LinearLayout operatorLayout;

    private AppEntry app;

    /**
     * Each button listener is given the holder itself, not an entry, and bind replaces app each
     * time the row is reused.
     */
    public void bindViews(View root){
      icon = (ImageView)root.findViewById(R.id.appicon_imageview);
      name = (TextView)root.findViewById(R.id.appname_textview);
      type = (TextView)root.findViewById(R.id.apptype_textview);
      packageName = (TextView)root.findViewById(R.id.packagename_textview);
      operatorLayout = (LinearLayout)root.findViewById(R.id.search_operator_layout);

      root.findViewById(R.id.openapp_button).setOnClickListener(new SearchPanelFirstClickListener(this));
      root.findViewById(R.id.shareapp_button).setOnClickListener(new SearchPanelSecondClickListener(this));
      root.findViewById(R.id.uninsatllapp_button).setOnClickListener(new SearchPanelThirdClickListener(this));
      root.findViewById(R.id.detail_button).setOnClickListener(new SearchPanelFourthClickListener(this));
    }

    /**
     * getLaunchIntentForPackage returns null for a package without a launchable activity, and then
     * nothing happens. A failed start is logged, not thrown.
     */
    final void openApp(){
      Intent intent = SearchActivity.this.getPackageManager().getLaunchIntentForPackage(app.packageInfo.packageName);
      if (intent != null) {
        try{
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          SearchActivity.this.startActivity(intent);
        }catch (Exception ex){
          Logger.e("SearchActivity", ex.toString());
        }
      }
    }

    /**
     * Passes the package name and the path of its installed APK (sourceDir) to FileQRActivity.
     */
    final void shareApp(){
      if(app != null){
        Intent intent = new Intent(SearchActivity.this, FileQRActivity.class);
        intent.putExtra("package", app.packageInfo.packageName);
        intent.putExtra("filepath", app.packageInfo.applicationInfo.sourceDir);
        SearchActivity.this.startActivity(intent);
      }
    }

    /**
     * The pending action is set on TBSAccessibility before the system uninstall screen starts. The
     * start goes through the application context, which is why FLAG_ACTIVITY_NEW_TASK is added:
     * Android requires that flag when an activity is started from outside an activity.
     */
    final void uninstallApp(){
      TBSAccessibility.setPendingAction(TBSAccessibility.ACTION_UNINSTALL);
      Uri packageURI = Uri.parse("package:" + app.packageInfo.packageName);
      Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
      uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      App.getInstance().startActivity(uninstallIntent);
    }

    final void showDetail(){
      if(app != null){
        Intent intent = new Intent(SearchActivity.this, AppInfoActivity.class);
        intent.putExtra("package", app.packageInfo.packageName);
        SearchActivity.this.startActivity(intent);
      }
    }

    /**
     * Rebinds every field and resets the panel's visibility, so a recycled row never keeps the
     * previous entry's open panel.
     */
    public void bind(AppEntry app){
      this.app = app;
      PackageManager pm = SearchActivity.this.getPackageManager();
      this.packageName.setText(app.packageInfo.packageName);
      this.icon.setImageDrawable(app.packageInfo.applicationInfo.loadIcon(pm));
      this.name.setText(app.packageInfo.applicationInfo.loadLabel(pm));

      if(this.app.selected){
        operatorLayout.setVisibility(View.VISIBLE);
      }else {
        operatorLayout.setVisibility(View.GONE);
      }
    }
  }//end AppViewHolder

  public class AppEntry{
    private PackageInfo packageInfo;
    private boolean selected = false;
  }
}

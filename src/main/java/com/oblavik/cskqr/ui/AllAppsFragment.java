/*
 * Shows every installed package in a list and opens AppInfoActivity for the tapped one.
 * onCreateView inflates the layout and calls setupList, which builds FragmentAppAdapter and
 * registers ListItemDelegateClickListener with this fragment. The adapter reads the installed
 * packages once, in its constructor, so the list reflects the moment the view was created. Each
 * visible row is filled by AppItemHolder.bind, and onAppClick turns a tapped position into the
 * next screen.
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

public class AllAppsFragment extends Fragment{

  private FragmentAppAdapter adapter;
  private ListView listView;
  private View rootView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_apps, null);
    listView = (ListView) rootView.findViewById(R.id.apps_listview);

    // Runs after listView is found, because setupList attaches the adapter and the click listener
    // to it.
    setupList();

    return rootView;
  }

  private void setupList(){
    adapter = new FragmentAppAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new ListItemDelegateClickListener(this));
  }

  /**
   * getItemAtPosition returns the adapter's AppItem for that row. Only its package name is passed
   * on, under the "package" extra, and a null item starts nothing.
   */
  void onAppClick(AdapterView<?> parent, View v, int position, long id) {
    AppItem item = (AppItem)listView.getItemAtPosition(position);
    if(item != null){
      Intent intent = new Intent(getActivity(), AppInfoActivity.class);
      intent.putExtra("package", item.packageInfo.packageName);
      startActivity(intent);
    }
  }


  public class FragmentAppAdapter extends BaseAdapter{

    private Vector<AppItem> items;
    private LayoutInflater inflater;

    public FragmentAppAdapter(){
      loadApps();
      App app = App.getInstance();
      inflater = (LayoutInflater)app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Uses getActivity(), so the adapter must be built while the fragment is attached, which
     * onCreateView ensures. Packages keep the order the package manager returns them in, with no
     * sorting or filtering.
     */
    private void loadApps(){
      items = new Vector<AppItem>();
      List<PackageInfo> packageItems = getActivity().getPackageManager().getInstalledPackages(0);
      for(int i=0; i<packageItems.size(); i++){
        AppItem item = new AppItem();
        item.packageInfo = packageItems.get(i);
        items.add(item);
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
      AppItemHolder holder;
      // A recycled row already carries its holder in its tag, so views are looked up only once per
      // inflated row. bind then overwrites every field, so nothing from the previous entry
      // remains.
      if(convertView == null){
        convertView = inflater.inflate(R.layout.list_item_appinfo, parent, false);

        holder = new AppItemHolder();
        holder.icon = (ImageView)convertView.findViewById(R.id.appicon_imageview);
        holder.name = (TextView)convertView.findViewById(R.id.appname_textview);
        holder.type = (TextView)convertView.findViewById(R.id.apptype_textview);
        holder.packageName = (TextView)convertView.findViewById(R.id.packagename_textview);

        convertView.setTag(holder);
      }
      else
        holder= (AppItemHolder)convertView.getTag();


      if(holder != null){
        holder.bind((AppItem)getItem(pos));
      }

      return convertView;
    }
  }//end FragmentAppAdapter

  public class AppItemHolder{
    public ImageView icon;
    public TextView name;
    public TextView packageName;
    public TextView type;

    /**
     * Label and icon are loaded from the package manager on each bind, on the calling thread. The
     * type tag reads "[系统]" when PackageUtil.isSystemFlags accepts the application flags and
     * "[第三方]" otherwise.
     */
    public void bind(AppItem item){
      PackageManager pm = getActivity().getPackageManager();

      this.packageName.setText(item.packageInfo.packageName);
      int flags = item.packageInfo.applicationInfo.flags;
      this.type.setText(PackageUtil.isSystemFlags(flags) ? "[系统]" : "[第三方]");
      this.icon.setImageDrawable(item.packageInfo.applicationInfo.loadIcon(pm));
      this.name.setText(item.packageInfo.applicationInfo.loadLabel(pm));
    }
  }//end AppItemHolder

  public class AppItem{
    private PackageInfo packageInfo;
  }
}

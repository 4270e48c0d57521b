/*
 * Lists the installed packages whose application flags PackageUtil.isSystemFlags rejects, and
 * sends the tapped one to FileQRActivity. setupList builds UserAppAdapter, which filters the
 * package list once in its constructor, and registers UserAppItemClickListener with this activity.
 * onAppClick handles a tapped position, and rows are filled by UserAppViewHolder with the label,
 * icon and package name.
 */
package com.oblavik.cskqr.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

public class UserAppActivity extends ThemedActivity{

  private ListView listView;

  private UserAppAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_userapp);

    listView = (ListView) findViewById(R.id.apps_listview);

    initTitleBar(0);
    if(getTitleBar() != null && getTitleBar().areViewsBound()) {
      getTitleBar().setBackButtonVisible(true);
      getTitleBar().setFunctionButtonVisible(false);
      getTitleBar().setTitle(getTitle().toString());
    }

    // Called after the title bar is set up and listView is found. The adapter is built here, so
    // the package list is read once each time the activity is created.
    setupList();
  }

  private void setupList(){
    adapter = new UserAppAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new UserAppItemClickListener(this));
  }

  /**
   * Sends the package name under "package" and the APK path from applicationInfo.sourceDir under
   * "filepath". A null item is ignored.
   */
  final void onAppClick(AdapterView<?> parent, View v, int position, long id) {
    UserAppEntry item = (UserAppEntry)listView.getItemAtPosition(position);
    if(item != null){
      Intent intent = new Intent(UserAppActivity.this, FileQRActivity.class);
      intent.putExtra("package", item.packageInfo.packageName);
      intent.putExtra("filepath", item.packageInfo.applicationInfo.sourceDir);
      startActivity(intent);
    }
  }


  public class UserAppAdapter extends BaseAdapter{

    private Vector<UserAppEntry> items;
    private LayoutInflater inflater;

    public UserAppAdapter(){
      loadUserApps();
      App app = App.getInstance();
      inflater = (LayoutInflater)app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void loadUserApps(){
      items = new Vector<UserAppEntry>();
      List<PackageInfo> packageItems = getPackageManager().getInstalledPackages(0);
      for(int i=0; i<packageItems.size(); i++){
        // Example: if 95 of 120 installed packages make isSystemFlags return true, the other 25
        // become entries, in the package manager's order.
        if(!PackageUtil.isSystemFlags(packageItems.get(i).applicationInfo.flags)){
          UserAppEntry entry = new UserAppEntry();
          entry.packageInfo = packageItems.get(i);
          items.add(entry);
        }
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
      UserAppViewHolder holder;
      // Views are looked up once per inflated row and stored in its tag; recycled rows are only
      // rebound.
      if(convertView == null){
        convertView = inflater.inflate(R.layout.list_item_appinfo, parent, false);

        holder = new UserAppViewHolder();
        holder.icon = (ImageView)convertView.findViewById(R.id.appicon_imageview);
        holder.name = (TextView)convertView.findViewById(R.id.appname_textview);
        holder.type = (TextView)convertView.findViewById(R.id.apptype_textview);
        holder.packageName = (TextView)convertView.findViewById(R.id.packagename_textview);

        convertView.setTag(holder);
      }
      else
        holder= (UserAppViewHolder)convertView.getTag();


      if(holder != null){
        holder.bind((UserAppEntry)getItem(pos));
      }

      return convertView;
    }
  }//end UserAppAdapter

  public class UserAppViewHolder{
    public ImageView icon;
    public TextView name;
    public TextView packageName;
    public TextView type;

    /**
     * Sets the package name, icon and label but leaves type untouched, so that view keeps the text
     * the layout gives it. Label and icon are loaded from the package manager on each bind.
     */
    public void bind(UserAppEntry item){
      PackageManager pm = UserAppActivity.this.getPackageManager();

      this.packageName.setText(item.packageInfo.packageName);
      this.icon.setImageDrawable(item.packageInfo.applicationInfo.loadIcon(pm));
      this.name.setText(item.packageInfo.applicationInfo.loadLabel(pm));
    }
  }//end UserAppViewHolder

  public class UserAppEntry{
    private PackageInfo packageInfo;
  }
}

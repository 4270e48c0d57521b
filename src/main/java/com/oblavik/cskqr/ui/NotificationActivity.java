/*
 * Screen listing stored notifications. The adapter reads every record once from the notification
 * store's DAO when it is created, and shows or hides the empty-state text by whether that list is
 * empty. Rows use recycled views whose holder fills in title, description and icon from each
 * NotificationBean.
 */
package com.oblavik.cskqr.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.bean.NotificationBean;

import java.util.List;

public class NotificationActivity extends ThemedActivity {

	private TextView emptyView;
	private ListView listView;
	private NotificationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		emptyView = (TextView) findViewById(R.id.empty_textview);
		listView = (ListView) findViewById(R.id.notification_listview);
		initTitleBar(0);
		if (getTitleBar() != null && getTitleBar().areViewsBound()) {
			getTitleBar().setBackButtonVisible(true);
			getTitleBar().setFunctionButtonVisible(false);
			getTitleBar().setTitle(getTitle().toString());
		}
		// Must come after the findViewById calls, because the adapter constructor touches
		// emptyView at once.
		setupList();
	}

	private void setupList() {
		adapter = new NotificationAdapter();
		listView.setAdapter(adapter);
	}

	public class NotificationAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<NotificationBean> notifications;

		private void loadNotifications() {
			// Loaded only here, from the constructor, so the list holds the records present when
			// the screen was created.
			notifications = App.getInstance().getNotificationStore().getNotificationDao().queryAll();
			if (notifications.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the empty text but keeps its layout space.
				emptyView.setVisibility(View.INVISIBLE);
			}
		}

		public NotificationAdapter() {
			loadNotifications();
			inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return notifications.size();
		}

		@Override
		public Object getItem(int position) {
			return notifications.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			NotificationViewHolder viewHolder;
			// On first use the row is inflated and its four child views are cached in the holder
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				view = inflater.inflate(R.layout.list_item_notification, parent, false);
				viewHolder = new NotificationViewHolder();
				viewHolder.iconView = (ImageView) view.findViewById(R.id.msgicon_imageview);
				viewHolder.titleView = (TextView) view.findViewById(R.id.msgtitle_textview);
				viewHolder.descriptView = (TextView) view.findViewById(R.id.msgdescript_textview);
				viewHolder.timeView = (TextView) view.findViewById(R.id.msgtime_textview);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (NotificationViewHolder) view.getTag();
			}

			if (viewHolder != null) {
				viewHolder.bind((NotificationBean) getItem(position));
			}
			return view;
		}
	}

	public class NotificationViewHolder {

		public TextView titleView;
		public TextView descriptView;
		public ImageView iconView;
		public TextView timeView;

		public void bind(final NotificationBean bean) {
			titleView.setText(bean.getTitle());
			descriptView.setText(bean.getDescript());
			// Every row's icon is the launcher drawable, whatever the bean's icon value is.
			if (TextUtils.isEmpty(bean.getIcon()) || "default".equalsIgnoreCase(bean.getIcon())) {
				iconView.setImageResource(R.drawable.ic_launcher);
			} else {
				iconView.setImageResource(R.drawable.ic_launcher);
			}
		}

	}
}

/*
 * Shows each map's name and distance in the two text views of row_name, looking up both views
 * again on each bind since no holder is kept. NaviSearchAddressAdapter uses this binding
 * unchanged.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gst.R;

import java.util.HashMap;
import java.util.List;

/**
 * 收费站选择列表（poiid, name, distance）：站名和距离
 */
public class StationSelectAdapter extends BaseAdapter {

	Activity mContext;
	List<HashMap<String, String>> mylist;

	public StationSelectAdapter(Activity context, List<HashMap<String, String>> data) {
		mContext = context;
		mylist = data;
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_name, null);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
		// Both values are read straight from the map at this position.
		tvName.setText(mylist.get(position).get("name"));
		// A map without a distance key passes null, which leaves the remark text empty.
		tvRemark.setText(mylist.get(position).get("distance"));
		return convertView;
	}
}

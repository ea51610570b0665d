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
 * 导航搜索历史地址列表（id, name, seq, coor_x, coor_y, type），显示名称
 */
public class NaviSearchAddressAdapter extends BaseAdapter {

	Activity mContext;
	List<HashMap<String, String>> mylist;

	public NaviSearchAddressAdapter(Activity context, List<HashMap<String, String>> data) {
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
		tvName.setText(mylist.get(position).get("name"));
		return convertView;
	}
}

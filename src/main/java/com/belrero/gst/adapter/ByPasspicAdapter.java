/*
 * Lists diversion pictures from a list of string maps, one row per map. Each row shows the name
 * and remark texts and loads its thumbnail from the url entry through the application's shared
 * image loader. Rows are recycled through a ViewHolder kept in the view's tag, so every getView
 * call overwrites each field for the new position.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.CurrApplication;

import java.util.HashMap;
import java.util.List;

/**
 * 分流图列表：缩略图、名称、备注（picid, name, remark, url）
 */
public class ByPasspicAdapter extends BaseAdapter {

	Activity mContext;
	List<HashMap<String, String>> mylist;

	public ByPasspicAdapter(Activity context, List<HashMap<String, String>> data) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so layout_* attributes on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_bypasspic, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = mylist.get(position);
		// A missing key gives null from the map, and a TextView shows null as empty text.
		holder.tvName.setText(map.get("name"));
		holder.tvRemark.setText(map.get("remark"));
		// Runs on every call, including for recycled rows, so a reused ImageView is given the URL
		// of its new position.
		CurrApplication.mLoader.DisplayImage(map.get("url"), holder.imgPic, R.drawable.base_nodata, false);
		return convertView;
	}

	class ViewHolder {
		ImageView imgPic;
		TextView tvName, tvRemark;
	}
}

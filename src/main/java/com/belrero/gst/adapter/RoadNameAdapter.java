/*
 * Lists RoadRelateMDL items by display name in row_name, light blue when their select value is "1"
 * and dark grey otherwise. Selection lives in the model objects, so a caller changes it there and
 * then refreshes the adapter.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.model.RoadRelateMDL;

import java.util.List;

/**
 * 自定义路径的关联道路列表：显示 showname，select 为 "1" 的行高亮
 */
public class RoadNameAdapter extends BaseAdapter {

	Activity mContext;
	List<RoadRelateMDL> roads;

	public RoadNameAdapter(Activity context, List<RoadRelateMDL> data) {
		mContext = context;
		roads = data;
	}

	@Override
	public int getCount() {
		return roads.size();
	}

	@Override
	public Object getItem(int position) {
		return roads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is kept, so the text view is looked up again on each bind.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_name, null);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		RoadRelateMDL road = roads.get(position);
		tvName.setText(road.getShowname());
		// The colour is set on every bind so a recycled row loses its old highlight, and a null
		// select counts as not selected.
		tvName.setTextColor(mContext.getResources().getColor(
				"1".equals(road.getSelect()) ? R.color.lightblue : R.color.darkgray));
		return convertView;
	}
}

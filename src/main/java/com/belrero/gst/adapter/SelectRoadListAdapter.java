/*
 * Shows roads as code plus short name, with the start-end text below, and highlights at most one
 * row by position. setSelect stores that position and redraws the list.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.model.RoadOldMDL;

import java.util.List;

/**
 * 侧滑菜单的道路列表：编号+简称、起止点；setSelect 高亮一行
 */
public class SelectRoadListAdapter extends BaseAdapter {

	Context mContext;
	List<RoadOldMDL> roads;
	/**
	 * -1 matches no position, so no row is highlighted until setSelect is called.
	 */
	int select = -1;

	public SelectRoadListAdapter(Context context, List<RoadOldMDL> data) {
		mContext = context;
		roads = data;
	}

	/**
	 * Redrawing all rows clears the previous highlight, and an index past the end highlights
	 * nothing.
	 */
	public void setSelect(int position) {
		select = position;
		notifyDataSetChanged();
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
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_name, null);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
		RoadOldMDL road = roads.get(position);
		// The code and short name are joined with no separator, so a null part would print as
		// "null".
		tvName.setText(road.getNewCode() + road.getShortName());
		tvRemark.setText(road.getStartEnd());
		// The colour is reset on every bind because a recycled row may carry the previous
		// highlight.
		tvName.setTextColor(mContext.getResources().getColor(
				position == select ? R.color.lightblue : R.color.darkgray));
		return convertView;
	}
}

/*
 * Lists highway names and colours the selected one: a row is light blue when pics holds 1 at its
 * position and dark gray otherwise. A change to pics shows after notifyDataSetChanged.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gst.R;

import java.util.ArrayList;

/**
 * 高速选择列表：strs 为路名，pics 在选中行为 1、其余为 0
 */
public class HighwaySelectAdapter extends BaseAdapter {

	Activity mContext;
	ArrayList<String> strs;
	ArrayList<Integer> pics;

	public HighwaySelectAdapter(Activity context, ArrayList<String> strs, ArrayList<Integer> pics) {
		mContext = context;
		this.strs = strs;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return strs.size();
	}

	@Override
	public Object getItem(int position) {
		return strs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_name, null);
		// There is no holder, so the TextView is looked up on every call.
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		tvName.setText(strs.get(position));
		// Positions past the end of pics count as unselected, e.g. with 5 names and 3 entries in
		// pics, rows 3 and 4 are dark gray.
		boolean selected = position < pics.size() && pics.get(position) == 1;
		tvName.setTextColor(mContext.getResources().getColor(selected ? R.color.lightblue : R.color.darkgray));
		return convertView;
	}
}

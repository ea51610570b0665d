/*
 * Shows card fee records, each a map of string fields, as rows with a detail section that can be
 * expanded. The constructor hands the data to SimpleAdapter, but getCount, getItem and getView are
 * overridden, so rows come from item_tycard_fetchcardrecord bound by hand rather than through the
 * from/to mapping. getView recycles rows through a ViewHolder kept in the tag and reads every
 * field with JsonUtil.GetString; "open" decides whether the five detail layouts show and "intime"
 * decides the marker.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class YTCardFetchCardRecordAdapter extends SimpleAdapter {
	Context mContext;
	/**
	 * The same list given to the superclass, kept here because the overridden methods read it
	 * directly.
	 */
	List<Map<String, String>> list;
	LayoutInflater mInflater;// 动态布局映射

	public YTCardFetchCardRecordAdapter(Context context,
			List<Map<String, String>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		list = data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The record is fetched before the recycling check; rows are bound from it after the
		// holder is ready.
		Map<String, String> map = list.get(position);
		ViewHolder holder;
		// Inflates and caches a row only when there is nothing to recycle.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_tycard_fetchcardrecord, null);
			holder.ivMark = (ImageView) convertView.findViewById(R.id.ivMark);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.ll1 = (LinearLayout) convertView.findViewById(R.id.ll1);
			holder.ll2 = (LinearLayout) convertView.findViewById(R.id.ll2);
			holder.ll3 = (LinearLayout) convertView.findViewById(R.id.ll3);
			holder.ll4 = (LinearLayout) convertView.findViewById(R.id.ll4);
			holder.ll5 = (LinearLayout) convertView.findViewById(R.id.ll5);
			holder.tvEnterTime = (TextView) convertView
					.findViewById(R.id.tvEnterTime);
			holder.tvEnterAddr = (TextView) convertView
					.findViewById(R.id.tvEnterAddr);
			holder.tvExitTime = (TextView) convertView
					.findViewById(R.id.tvExitTime);
			holder.tvExitAddr = (TextView) convertView
					.findViewById(R.id.tvExitAddr);
			holder.tvMoney2 = (TextView) convertView
					.findViewById(R.id.tvMoney2);
			holder.tvRealMoney = (TextView) convertView
					.findViewById(R.id.tvRealMoney);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The marker is visible only when "intime" equals "1", ignoring case; INVISIBLE rather
		// than GONE keeps its space, so the row layout does not shift.
		if (JsonUtil.GetString(map, "intime").equalsIgnoreCase("1")) {
			holder.ivMark.setVisibility(View.VISIBLE);
		} else {
			holder.ivMark.setVisibility(View.INVISIBLE);
		}

		// "open" equal to "1" expands all five detail layouts; any other value collapses them with
		// GONE so they take no space.
		if (JsonUtil.GetString(map, "open").equalsIgnoreCase("1")) {
			holder.ll1.setVisibility(View.VISIBLE);
			holder.ll2.setVisibility(View.VISIBLE);
			holder.ll3.setVisibility(View.VISIBLE);
			holder.ll4.setVisibility(View.VISIBLE);
			holder.ll5.setVisibility(View.VISIBLE);
		} else {
			holder.ll1.setVisibility(View.GONE);
			holder.ll2.setVisibility(View.GONE);
			holder.ll3.setVisibility(View.GONE);
			holder.ll4.setVisibility(View.GONE);
			holder.ll5.setVisibility(View.GONE);
		}

		// Road and station are joined with one space, so inroad "A" and instation "B" show "A B".
		holder.tvEnterAddr.setText(JsonUtil.GetString(map, "inroad") + " "
				+ JsonUtil.GetString(map, "instation"));
		holder.tvEnterTime.setText(JsonUtil.GetString(map, "intime"));
		holder.tvExitAddr.setText(JsonUtil.GetString(map, "outroad") + " "
				+ JsonUtil.GetString(map, "outstation"));
		holder.tvExitTime.setText(JsonUtil.GetString(map, "outtime"));
		holder.tvTime.setText(JsonUtil.GetString(map, "caltime"));
		// Amounts get a yen prefix, so money "12.5" shows "¥12.5"; tvMoney and tvMoney2 both show
		// "money", while tvRealMoney shows "actualmoney".
		holder.tvMoney.setText("¥" + JsonUtil.GetString(map, "money"));
		holder.tvMoney2.setText("¥" + JsonUtil.GetString(map, "money"));
		holder.tvRealMoney.setText("¥" + JsonUtil.GetString(map, "actualmoney"));

		return convertView;
	}

	/**
	 * Caches the child views of one record row for reuse.
	 */
	class ViewHolder {
		ImageView ivMark;
		TextView tvTime;
		TextView tvMoney;
		LinearLayout ll1;
		LinearLayout ll2;
		LinearLayout ll3;
		LinearLayout ll4;
		LinearLayout ll5;
		TextView tvEnterTime;
		TextView tvEnterAddr;
		TextView tvExitTime;
		TextView tvExitAddr;
		TextView tvMoney2;
		TextView tvRealMoney;
	}
}

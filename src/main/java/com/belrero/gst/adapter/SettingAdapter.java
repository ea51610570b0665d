/*
 * Builds settings menu rows from string maps and a parallel icon array, caching each row's views
 * in a ViewHolder. Per row it sets the icon by position, the name, a loading spinner driven by the
 * load key and a count badge driven by num. Visibility is set on every bind, so recycled rows
 * never keep another row's spinner or badge.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.gst.R;

import java.util.HashMap;
import java.util.List;

/**
 * 设置菜单：图标 pics[i] + name；load 为 "1" 时显示加载中，num 非空时显示未读数
 */
public class SettingAdapter extends BaseAdapter {

	Activity mContext;
	List<HashMap<String, String>> mylist;
	/**
	 * Matched to mylist by position, so it needs at least as many entries as mylist, or getView
	 * throws ArrayIndexOutOfBoundsException.
	 */
	Integer[] pics;

	public SettingAdapter(Activity context, List<HashMap<String, String>> data, Integer[] pics) {
		mContext = context;
		mylist = data;
		this.pics = pics;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_setting, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pbLoading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = mylist.get(position);
		holder.imgIcon.setImageResource(pics[position]);
		holder.tvName.setText(map.get("name"));
		// Only the exact string "1" shows the spinner; null or any other value hides it.
		holder.pbLoading.setVisibility("1".equals(map.get("load")) ? View.VISIBLE : View.GONE);
		String num = map.get("num");
		holder.tvNum.setText(num);
		// A null or empty num hides the badge, e.g. "3" shows a badge reading 3 and "" hides it.
		holder.tvNum.setVisibility(TextUtils.isEmpty(num) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvName, tvNum;
		ProgressBar pbLoading;
	}
}

/*
 * Lists car team members by username, with an online mark shown only when status equals "1". Any
 * other status, including null, hides the mark. Rows reuse a ViewHolder stored in the view's tag.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.model.CarTeamMateMDL;

import java.util.List;

/**
 * 车队成员列表：名称，在线（status 为 "1"）时显示在线标记
 */
public class CarTeamMateAdapter extends BaseAdapter {

	List<CarTeamMateMDL> data;
	Context mContext;

	public CarTeamMateAdapter(List<CarTeamMateMDL> list, Context context) {
		// Keeps the caller's list rather than a copy, so changes show after notifyDataSetChanged.
		data = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_teammate, null);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.imgOnline = (ImageView) convertView.findViewById(R.id.imgOnline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarTeamMateMDL mate = data.get(position);
		holder.tvUsername.setText(mate.getUsername());
		// "1".equals also handles a null status. Visibility is set on every call, so a recycled
		// row from an online member does not keep the mark. GONE, unlike INVISIBLE, leaves no
		// space for the icon.
		holder.imgOnline.setVisibility("1".equals(mate.getStatus()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView tvUsername;
		ImageView imgOnline;
	}
}

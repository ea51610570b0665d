/*
 * Shows saved routes as list rows, each giving the start and end city, the station names in
 * parentheses, and an icon picked by route line id. Views are inflated once per row and cached in
 * a holder kept in the tag. Any exception while binding is swallowed, so a row can end up partly
 * updated.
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

import java.util.ArrayList;
import java.util.HashMap;

public class CommonlywayAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> myList;
	private LayoutInflater mInflater;
	private Context mContext;

	public CommonlywayAdapter(Context ctx,
			ArrayList<HashMap<String, String>> appList) {
		mContext = ctx;
		// The caller's list is kept, not copied, so the rows follow the caller's later changes.
		myList = appList;
		mInflater = LayoutInflater.from(ctx);
	}

	public int getCount() {
		return myList.size();
	}

	public Object getItem(int pos) {
		return myList.get(pos);
	}

	/**
	 * The id is the position, not the route line id.
	 */
	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;

		if (view == null) {
			view = mInflater.inflate(R.layout.view_item_commonlyway, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
			holder.tvStartCity = (TextView) view.findViewById(R.id.tvStartCity);
			holder.tvStartStation = (TextView) view
					.findViewById(R.id.tvStartStation);
			holder.tvEndCity = (TextView) view.findViewById(R.id.tvEndCity);
			holder.tvEndStation = (TextView) view
					.findViewById(R.id.tvEndStation);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Each value is read with toString, so a missing key throws here. For example, if
		// "tostation" is missing, the start city, start station and end city are updated, but the
		// end station and icon keep whatever the recycled row showed before.
		try {
			holder.tvStartCity.setText(myList.get(pos).get("fromcity")
					.toString());
			holder.tvStartStation.setText("("
					+ myList.get(pos).get("fromstation").toString() + ")");
			holder.tvEndCity.setText(myList.get(pos).get("tocity").toString());
			holder.tvEndStation.setText("("
					+ myList.get(pos).get("tostation").toString() + ")");

			String lineId = myList.get(pos).get("roadlineid").toString();
			// Line ids 1001, 1002 and 1004 get one icon, and every other id gets the default route
			// icon.
			if (lineId.equals("1001") || lineId.equals("1002")
					|| lineId.equals("1004")) {
				holder.ivPic.setImageResource(R.drawable.ic_wenming);
			} else {
				holder.ivPic.setImageResource(R.drawable.btn_myroute_f1);
			}
		} catch (Exception e) {

		}

		return view;
	}

	class ViewHolder {
		private ImageView ivPic;
		private TextView tvStartCity;
		private TextView tvStartStation;
		private TextView tvEndCity;
		private TextView tvEndStation;
	}
}

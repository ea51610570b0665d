/*
 * Binds highway station maps to rows. Each row shows the station name with the "站" character
 * removed, a background chosen by "pointtype", and a direction image chosen by "trafficcolor"
 * through TrafficColorEnum codes. It also shows an optional mileage and a location marker on the
 * row whose "poiid" matches "startstation". Views are reused through a tagged holder, and every
 * branch sets its view, so recycled rows carry nothing over.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.common.TrafficColorEnum;
import com.belrero.gst.util.ObjectHelper;

import java.util.HashMap;
import java.util.List;

public class RoadPicAdapter extends BaseAdapter {
	Context mContext;
	List<HashMap<String, String>> mylist;

	public RoadPicAdapter(Context mCon, List<HashMap<String, String>> data) {
		mContext = mCon;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// "stationname", "pointtype" and "startstation" must be present, since each is
		// dereferenced outside any try.
		HashMap<String, String> map = mylist.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_highway_station, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.imgDirection = (ImageView) convertView
					.findViewById(R.id.imgDirection);
			holder.imgLoc = (ImageView) convertView.findViewById(R.id.imgLoc);
			holder.viewLeft = convertView.findViewById(R.id.viewLeft);
			holder.tvStack = (TextView) convertView.findViewById(R.id.tvStack);
			holder.llStation = (LinearLayout) convertView
					.findViewById(R.id.llStation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// replace removes every occurrence, not only a suffix: "A站B站" shows "AB".
		holder.tvName.setText(map.get("stationname").replace("站", ""));
		// Stations whose type matches the code of PoiTypeEnum.互通立交, ignoring case, get the f2
		// background; all others get f1.
		if (!map.get("pointtype").equalsIgnoreCase(
				PoiTypeEnum.互通立交.getCode())) {
			holder.llStation.setBackgroundResource(R.drawable.bg_navi_station_f1);
		}else{
			holder.llStation.setBackgroundResource(R.drawable.bg_navi_station_f2);
		}
		String trafficColor = map.get("trafficcolor");
		// A null color falls through to f3, as does any code that matches neither enum value.
		if (trafficColor != null && trafficColor.equalsIgnoreCase(TrafficColorEnum.中断.getCode())) {
			holder.imgDirection.setImageResource(R.drawable.img_navi_direction_f1);
		} else if (trafficColor != null && trafficColor.equalsIgnoreCase(
									TrafficColorEnum.缓慢.getCode())) {
			holder.imgDirection.setImageResource(R.drawable.img_navi_direction_f2);
		} else {
			holder.imgDirection.setImageResource(R.drawable.img_navi_direction_f3);
		}
		// Cleared first, so a recycled row shows no old mileage when the value is 0 or the
		// conversion throws.
		holder.tvStack.setText("");
		try {
			double mile = ObjectHelper.Convert2Double(map.get("mile"));
			// A mileage of 0 leaves the text empty. A
			// double prints with a decimal point: 12 shows "12.0km".
			if (mile != 0) {
				holder.tvStack.setText(mile+"km");
			}
		} catch (Exception e) {
		}
		// String.valueOf turns a missing "poiid" into "null", so that row matches only a start
		// station stored as the text "null".
		if (map.get("startstation").equalsIgnoreCase(String.valueOf(map.get("poiid")))) {
			holder.imgLoc.setVisibility(View.VISIBLE);
		}else{
			holder.imgLoc.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout llStation;
		View viewLeft;
		TextView tvName, tvStack;
		ImageView imgDirection, imgLoc;

	}
}

package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.PoiTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows toll stations and service areas from string maps keyed "poitype", "poiName" and "miles".
 */
public class NearStationOrServiceAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<HashMap<String, String>> myList;
	LayoutInflater mInflater;

	public NearStationOrServiceAdapter(Context mCon,ArrayList<HashMap<String, String>> data) {
		super();
		this.mContext = mCon;
		this.myList = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled; the holder is stored as the tag on first inflation and reused
		// afterwards.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_stationorservice, null, false);
			holder = new ViewHolder();
			holder.imgIcon=(ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvName=(TextView) convertView.findViewById(R.id.tvName);
			holder.tvMile=(TextView) convertView.findViewById(R.id.tvMile);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// "poitype" must be present. Every branch sets an icon, so a recycled row never keeps the
		// previous row's icon; only the toll-station check is case-sensitive.
		String poitype = myList.get(position).get("poitype");
		if(poitype.equals(PoiTypeEnum.收费站.getCode())){
			holder.imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_station);
		}else if(poitype.equalsIgnoreCase(PoiTypeEnum.停车服务区.getCode())){
			holder.imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_park);
		}else if(poitype.equalsIgnoreCase(PoiTypeEnum.只有加油站服务区.getCode())){
			holder.imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_gas);
		}else if(poitype.equalsIgnoreCase(PoiTypeEnum.只有吃饭服务区.getCode())){
			holder.imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_eat);
		}else {
			holder.imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_service);
		}
		holder.tvName.setText(myList.get(position).get("poiName"));
		// The miles text is shown as given, with no unit added.
		holder.tvMile.setText(myList.get(position).get("miles"));
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvName;
		TextView tvMile;
	}

}

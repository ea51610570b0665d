/*
 * Binds road maps to rows that show a name, a checkbox and an icon. Rows are reused through the
 * tagged ViewHolder. The box is checked only when "haspush" is "1", and the icon is loaded by URL
 * through the shared loader held by CurrApplication.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.CurrApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushRoadAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the constructor argument and shared with the caller by reference.
	 */
	private List<Map<String, String>> roadList = new ArrayList<Map<String, String>>();

	public PushRoadAdapter(Context mContext, List<Map<String, String>> data) {
		this.mContext = mContext;
		this.roadList = data;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return roadList.size();
	}

	@Override
	public Object getItem(int position) {
		return roadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tvRoadName;
		CheckBox cbSelectRoad;
		ImageView imgIcon;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout params of the XML root are not applied
			// against the list.
			convertView = mInflater.inflate(R.layout.view_item_pushroad, null);
			holder.imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
			holder.tvRoadName = (TextView) convertView.findViewById(R.id.tvRoadName);
			holder.cbSelectRoad = (CheckBox) convertView.findViewById(R.id.cbSelectRoad);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvRoadName.setText(roadList.get(position).get("roadName"));
		// Both branches set the state, because a recycled row would otherwise keep its previous
		// road's box; a missing "haspush" throws.
		if (roadList.get(position).get("haspush").equalsIgnoreCase("1")) {
			holder.cbSelectRoad.setChecked(true);
		} else {
			holder.cbSelectRoad.setChecked(false);
		}
		String picurl = roadList.get(position).get("picurl");
		// Rows without a picture URL clear the icon and any load still pending for the recycled
		// view.
		if(!TextUtils.isEmpty(picurl)){
			// Called before the shared loader is used; its return value is not kept.
			CommonMethod.getCurrApplication(mContext);
			CurrApplication.mLoader.DisplayImage(
					picurl,
					holder.imgIcon,0,false);
		} else {
			CurrApplication.mLoader.DisplayImage(null, holder.imgIcon, 0, false);
			holder.imgIcon.setImageDrawable(null);
		}
		return convertView;
	}

}

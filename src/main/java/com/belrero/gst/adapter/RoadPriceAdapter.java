/*
 * Binds toll rows from a list of maps. Each row shows "roadname", "price" and "miles" exactly as
 * stored, with no formatting, and views are reused through a tagged holder.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gst.R;

import java.util.HashMap;
import java.util.List;

public class RoadPriceAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Held by reference from the constructor; a missing key in an entry shows empty text.
	 */
	List<HashMap<String, String>> myList;
	
	public RoadPriceAdapter(Context mCon,List<HashMap<String, String>> data){
		this.mContext = mCon;
		this.myList = data;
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
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// The inflater is looked up again for each new row; passing no parent means the root
			// layout params of the item XML are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_roadprice, null);
			holder.tvRoadName = (TextView)convertView.findViewById(R.id.tvRoadName);
			holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
			holder.tvMiles = (TextView)convertView.findViewById(R.id.tvMiles);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tvRoadName.setText(myList.get(position).get("roadname"));
		holder.tvPrice.setText(myList.get(position).get("price"));
		holder.tvMiles.setText(myList.get(position).get("miles"));
		return convertView;
	}
	
	class ViewHolder{

		TextView tvRoadName,tvPrice,tvMiles;
	}

}

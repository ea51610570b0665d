/*
 * Binds old-style road maps to rows and reuses views through a tagged holder. Only the icon,
 * "ShortName" and "StartEnd" are set for each row. The icon comes from "picurl" through the
 * application's shared loader, and an empty URL clears both the view and any pending load.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.CurrApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @function
 * 旧版高速公路列表
 * 
 **/
public class RoadOldListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<HashMap<String, String>> mylist;
	private LayoutInflater inflater;

	public RoadOldListAdapter(Context context, List<HashMap<String, String>> data) {
		mContext = context;
		// The list must be an ArrayList or this cast throws; it is kept by reference.
		mylist = (ArrayList<HashMap<String, String>>) data;
		inflater = LayoutInflater.from(mContext);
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
		ViewHodler holder;
		if(convertView == null){
			// Inflated without a parent, so the root layout params of the item XML are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.view_item_roadoldlist, null);
			holder = new ViewHodler();
			holder.tvShortName = (TextView) convertView.findViewById(R.id.tvShortName);
			holder.tvStartEnd = (TextView) convertView.findViewById(R.id.tvStartEnd);
			holder.tvEventCount = (TextView) convertView.findViewById(R.id.tvEventCount);
			holder.tvConCount = (TextView) convertView.findViewById(R.id.tvConCount);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.imgEvent = (ImageView) convertView.findViewById(R.id.imgEvent);
			holder.imgCon = (ImageView) convertView.findViewById(R.id.imgCon);
			holder.tvNewRoadName = (TextView)convertView.findViewById(R.id.tvNewRoadName);
			convertView.setTag(holder); 
		}else{
			holder = (ViewHodler) convertView.getTag();
		}
		String picurl = mylist.get(position).get("picurl");
		// Without a picture URL the icon is cleared, so a recycled row drops its previous image.
		if(!TextUtils.isEmpty(picurl)){
			// Called before the shared loader is read; the return value is discarded.
			CommonMethod.getCurrApplication(mContext);
			CurrApplication.mLoader.DisplayImage(
					picurl,
					holder.imgIcon,0,false);
		}else{
			// A null url also drops a download still pending for this recycled view.
			CurrApplication.mLoader.DisplayImage(null, holder.imgIcon, 0, false);
			holder.imgIcon.setImageDrawable(null);
		}
		// Both texts are set on every bind, so recycled rows do not keep old text; a null value
		// shows as empty text.
		holder.tvShortName.setText(mylist.get(position).get("ShortName"));
		holder.tvStartEnd.setText(mylist.get(position).get("StartEnd"));
		
		
		
		return convertView;
	}
	
	private class ViewHodler{
		public TextView tvNewRoadName,tvShortName,tvStartEnd,tvEventCount,tvConCount;
		public ImageView imgIcon,imgEvent,imgCon;
	}

}

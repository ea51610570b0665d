/*
 * Lists road event reports and rebuilds each row's text from database lookups on every bind. Each
 * row shows the event type, the reporting user, a place made from the road's short name and
 * direction, the station span, and a relative time for the event.
 */
package com.belrero.gst.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BroadcastAdapter extends BaseAdapter{
	Dialog dialog;
	int index;
	ArrayList<HashMap<String, String>> mylist;
	private LayoutInflater mInflater;
	Context mContext;
	
	public BroadcastAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		mylist = list;
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mylist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new  ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_broadcast, null);
			holder.tvInfo=(TextView) convertView.findViewById(R.id.tvInfo);
			holder.tvName=(TextView) convertView.findViewById(R.id.tvName);
			holder.tvAddr=(TextView)convertView.findViewById(R.id.tvAddr);
			holder.tvOccTime=(TextView) convertView.findViewById(R.id.tvOccTime);
			holder.tvStartEnd=(TextView) convertView.findViewById(R.id.tvStartEnd);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Expected keys are eventtype, username, roadoldid, directionname, startstationno,
		// endstationno and occtime.
		HashMap<String, String> data=mylist.get(position);
		
		holder.tvInfo.setText(data.get("eventtype"));
		holder.tvName.setText(data.get("username"));
		String place="";
		String roadoldid=data.get("roadoldid");
		// A new DAL query is run every time a row is bound, including when a row is recycled.
		RoadOldDAL roadodal=new RoadOldDAL(mContext);
		RoadOldMDL road=roadodal.Select(ObjectHelper.Convert2Int(roadoldid));
		if(road!=null){
			place+=road.getShortName();
		}
		// With a road found the direction is put in brackets, for example "G15(North)". Without a
		// road it stands alone, for example "North".
		if(!TextUtils.isEmpty(data.get("directionname"))){
			if(!TextUtils.isEmpty(place)){
				place+="("+data.get("directionname")+")";
			}else{
				place+=data.get("directionname");
			}
		}
		holder.tvAddr.setText(place);
		// Start and end station names are joined with "至", for example "A至B". If the names are
		// equal, ignoring case, or only one station is found, a single name is shown.
		String startEnd="";
		String startstationno=data.get("startstationno");
		String endstationno=data.get("endstationno");
		RoadPoiMDL  start=new RoadPoiDAL(mContext).Select(ObjectHelper.Convert2Int(startstationno));
		RoadPoiMDL  end=new RoadPoiDAL(mContext).Select(ObjectHelper.Convert2Int(endstationno));
		if(start!=null){
			startEnd+=start.getName();
		}
		if(end!=null){
			if(TextUtils.isEmpty(startEnd)){
				startEnd+=end.getName();
			}else if(!startEnd.equalsIgnoreCase(end.getName())){
				startEnd+="至"+end.getName();
			}
		}
		holder.tvStartEnd.setText(startEnd);
		// The occtime string is turned into a relative time for display.
		String date=TimeUtil.timeAgo(data.get("occtime"));
		holder.tvOccTime.setText(date);
		return convertView;
	}

	class ViewHolder{
		TextView tvInfo;
		TextView tvName;
		TextView tvAddr;
		TextView tvOccTime;
		TextView tvStartEnd;
	}
}

/*
 * Shows service areas from a list of string maps, each row a summary line with icon, name and
 * Miles plus a detail panel that opens or closes by the map's isShow value. getView reuses rows
 * through a ViewHolder kept as the view's tag, picks the icon from PointType via PoiTypeEnum and
 * slides the panel in when it turns visible. The adapter holds the caller's list itself, so
 * changing isShow in that list and redrawing expands or collapses a row.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.PoiTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceListAdapter extends BaseAdapter
{
	Context mContext;
	ArrayList<HashMap<String,String>> mylist;
	public ServiceListAdapter(Context context,ArrayList<HashMap<String,String>>list)
	{
		mContext=context;
		mylist=new ArrayList<HashMap<String,String>>();
		mylist=list;
	}
	@Override
	public int getCount()
	{
		return mylist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it changes whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Only a newly inflated row looks up its child views; the holder is then stored as the tag
		// so a recycled row skips every findViewById.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_servicearealist,null);
			holder.imgIcon=(ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvServiceName=(TextView)convertView.findViewById(R.id.tvServiceName);
			holder.tvServiceCode=(TextView)convertView.findViewById(R.id.tvServiceCode);
			holder.linearContent=(LinearLayout)convertView.findViewById(R.id.linearContent);
			holder.tvRoadName=(TextView)convertView.findViewById(R.id.tvRoadName);
			holder.tvAddress=(TextView)convertView.findViewById(R.id.tvAddress);
			holder.tvPark=(TextView)convertView.findViewById(R.id.tvPark);
			holder.tvService1=(TextView)convertView.findViewById(R.id.tvService1);
			holder.tvService2=(TextView)convertView.findViewById(R.id.tvService2);
			holder.tvService3=(TextView)convertView.findViewById(R.id.tvService3);
			holder.tvService4=(TextView)convertView.findViewById(R.id.tvService4);
			holder.tvPhoneNum=(TextView)convertView.findViewById(R.id.tvPhoneNum);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		String PointType=mylist.get(position).get("PointType");
		// icon stays 0 when PointType matches none of the five types, and setImageResource(0)
		// clears the icon instead of leaving the recycled row's old one.
		int icon=0;
		if(PoiTypeEnum.getPoiTypeEnum(PointType)==PoiTypeEnum.全部服务区)
		{
			icon=R.drawable.icon_mappop_type_service;
		}
		else if(PoiTypeEnum.getPoiTypeEnum(PointType)==PoiTypeEnum.只有加油站服务区)
		{
			icon=R.drawable.icon_mappop_type_gas;
		}
		else if(PoiTypeEnum.getPoiTypeEnum(PointType)==PoiTypeEnum.只有吃饭服务区)
		{
			icon=R.drawable.icon_mappop_type_eat;
		}
		else if(PoiTypeEnum.getPoiTypeEnum(PointType)==PoiTypeEnum.停车服务区)
		{
			icon=R.drawable.icon_mappop_type_park;
		}
		else if(PoiTypeEnum.getPoiTypeEnum(PointType)==PoiTypeEnum.收费站)
		{
			icon=R.drawable.icon_mappop_type_station;
		}
		holder.imgIcon.setImageResource(icon);
		// A key missing from the map yields null, which TextView shows as empty text, so every
		// field is overwritten and nothing leaks from a recycled row.
		holder.tvServiceName.setText(mylist.get(position).get("ServiceAreaName"));
		holder.tvServiceCode.setText(mylist.get(position).get("Miles"));
		holder.tvAddress.setText(mylist.get(position).get("address"));
		holder.tvPark.setText(mylist.get(position).get("parknum"));
		holder.tvService1.setText(mylist.get(position).get("services1"));
		holder.tvService2.setText(mylist.get(position).get("services2"));
		holder.tvService3.setText(mylist.get(position).get("services3"));
		holder.tvService4.setText(mylist.get(position).get("services4"));
		holder.tvPhoneNum.setText(mylist.get(position).get("phone"));
		holder.tvRoadName.setText(mylist.get(position).get("roadname"));
		
		// isShow must be present in every map; an empty string collapses the panel and any other
		// value expands it.
		if(mylist.get(position).get("isShow").equals(""))
		{
			if(holder.linearContent.getVisibility()==View.VISIBLE)
				holder.linearContent.setVisibility(View.GONE);
		}
		else
		{
			// The animation plays only on the step from gone to visible, so rows that stay
			// expanded do not replay it on each redraw or scroll.
			if(holder.linearContent.getVisibility()==View.GONE)
			{
				holder.linearContent.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_in);
				holder.linearContent.startAnimation(animation);
			}
		}
		return convertView;
	}
	/**
	 * Caches one row's child views so they are looked up once per inflated view rather than on
	 * every bind.
	 */
	class ViewHolder 
	{  
        TextView textView;
        ImageView imgIcon;
        TextView tvServiceName;
        TextView tvServiceCode;
        LinearLayout linearContent;
        TextView tvRoadName;
        TextView tvAddress;
        TextView tvPark;
        TextView tvService1;
        TextView tvService2;
        TextView tvService3;
        TextView tvService4;
        TextView tvPhoneNum; 
    }
}

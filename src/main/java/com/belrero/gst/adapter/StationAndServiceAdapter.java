/*
 * Shows toll stations and service areas in one list of string maps. Each row has a shared header
 * with icon, name and Miles and two detail panels, one for stations and one for service areas.
 * getView reuses rows through a ViewHolder tag, picks a branch by comparing PointType with
 * PoiTypeEnum codes, fills the matching panel and hides the other. The map's isShow value opens or
 * closes that panel and slides it in when it becomes visible; because the caller's list is held
 * directly, changing isShow there and redrawing toggles a row.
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

public class StationAndServiceAdapter extends BaseAdapter
{
	Context mContext;
	ArrayList<HashMap<String,String>> mylist;
	public StationAndServiceAdapter(Context context,ArrayList<HashMap<String,String>>list)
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
		// The id is just the position, so it does not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Every map must hold PointType, since equals is called on it below. A value matching none
		// of the five codes runs neither branch, so the row keeps whatever a recycled view last
		// showed.
		String PointType=mylist.get(position).get("PointType");
		ViewHolder holder = null;
		// A recycled view may have held a row of the other kind, so each row hides the other
		// kind's panel.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			// Both panels live in the one layout, so any recycled view can be bound as either kind
			// of row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_stationandservce,null);
			holder.imgIcon=(ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvServiceName=(TextView)convertView.findViewById(R.id.tvServiceName);
			holder.tvServiceCode=(TextView)convertView.findViewById(R.id.tvServiceCode);
			holder.linearStationContent=(LinearLayout)convertView.findViewById(R.id.linearStationContent);
			holder.tvRoadName=(TextView)convertView.findViewById(R.id.tvRoadName);
			holder.tvAddress=(TextView)convertView.findViewById(R.id.tvAddress);
			holder.tvEntraLanes=(TextView)convertView.findViewById(R.id.tvEntraLanes);
			holder.tvEntraETCLanes=(TextView)convertView.findViewById(R.id.tvEntraETCLanes);
			holder.tvExportLanes=(TextView)convertView.findViewById(R.id.tvExportLanes);
			holder.tvExportETCLanes=(TextView)convertView.findViewById(R.id.tvExportETCLanes);
			holder.tvExportNames=(TextView)convertView.findViewById(R.id.tvExportNames);
			holder.tvExternalroad=(TextView)convertView.findViewById(R.id.tvExternalroad);
			holder.tvEntraNames=(TextView)convertView.findViewById(R.id.tvEntraNames);
			holder.tvPhone=(TextView)convertView.findViewById(R.id.tvPhone);
			
			holder.linearServiceContent=(LinearLayout)convertView.findViewById(R.id.linearServiceContent);
			holder.tvServiceRoadName=(TextView)convertView.findViewById(R.id.tvServiceRoadName);
			holder.tvServiceAddress=(TextView)convertView.findViewById(R.id.tvServiceAddress);
			holder.tvServicePark=(TextView)convertView.findViewById(R.id.tvServicePark);
			holder.tvService1=(TextView)convertView.findViewById(R.id.tvService1);
			holder.tvService2=(TextView)convertView.findViewById(R.id.tvService2);
			holder.tvService3=(TextView)convertView.findViewById(R.id.tvService3);
			holder.tvService4=(TextView)convertView.findViewById(R.id.tvService4);
			holder.tvPhoneNum=(TextView)convertView.findViewById(R.id.tvServicePhoneNum);
			convertView.setTag(holder);
		}
		else
		{
			// The holder saved at inflation gives both panels' views without another lookup.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A PointType equal to the code of PoiTypeEnum.收费站 takes the station branch, which uses
		// the station icon directly without the enum lookup.
		if(PointType.equals(PoiTypeEnum.收费站.getCode()))
		{
			holder.linearServiceContent.setVisibility(View.GONE);
			holder.imgIcon.setImageResource(R.drawable.icon_mappop_type_station);
			holder.tvServiceName.setText(mylist.get(position).get("ServiceAreaName"));
			holder.tvServiceCode.setText(mylist.get(position).get("Miles"));
			holder.tvAddress.setText(mylist.get(position).get("address"));
			holder.tvRoadName.setText(mylist.get(position).get("roadname"));
			// Lane counts and entrance or exit names exist only in the station panel, so service
			// rows never write these views.
			holder.tvExportLanes.setText(mylist.get(position).get("exportlanes"));
			holder.tvEntraLanes.setText(mylist.get(position).get("entralanes"));
			holder.tvExportETCLanes.setText(mylist.get(position).get("exportetclanes"));
			holder.tvEntraETCLanes.setText(mylist.get(position).get("entraetclanes"));
			holder.tvExportNames.setText(mylist.get(position).get("exportnames"));
			holder.tvEntraNames.setText(mylist.get(position).get("entranames"));
			holder.tvExternalroad.setText(mylist.get(position).get("externalroad"));
			holder.tvPhone.setText(mylist.get(position).get("phone"));
			
			// An empty isShow collapses the station panel and any other value expands it; isShow
			// must be present or equals throws.
			if(mylist.get(position).get("isShow").equals(""))
			{
				if(holder.linearStationContent.getVisibility()==View.VISIBLE)
					holder.linearStationContent.setVisibility(View.GONE);
			}
			else
			{
				// Checking the current visibility first means the slide animation runs only when
				// the panel first opens, not on every rebind of an open row.
				if(holder.linearStationContent.getVisibility()==View.GONE)
				{
					holder.linearStationContent.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_in);
					holder.linearStationContent.startAnimation(animation);
				}
			}
		}
		else if((PointType.equals(PoiTypeEnum.停车服务区.getCode())) || PointType.equals(PoiTypeEnum.全部服务区.getCode())
				|| PointType.equals(PoiTypeEnum.只有加油站服务区.getCode()) || PointType.equals(PoiTypeEnum.只有吃饭服务区.getCode()))
		{
			int icon=0;
			// The branch was chosen by comparing codes, but the icon is picked by mapping
			// PointType back through getPoiTypeEnum and comparing constants.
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
			holder.linearStationContent.setVisibility(View.GONE);
			holder.imgIcon.setImageResource(icon);
			holder.tvServiceName.setText(mylist.get(position).get("ServiceAreaName"));
			holder.tvServiceCode.setText(mylist.get(position).get("Miles"));
			// Address, parking, services, phone and road name go into the service panel's own
			// views, not the station ones, though some map keys are the same as in the station
			// branch.
			holder.tvServiceAddress.setText(mylist.get(position).get("address"));
			holder.tvServicePark.setText(mylist.get(position).get("parknum"));
			holder.tvService1.setText(mylist.get(position).get("services1"));
			holder.tvService2.setText(mylist.get(position).get("services2"));
			holder.tvService3.setText(mylist.get(position).get("services3"));
			holder.tvService4.setText(mylist.get(position).get("services4"));
			holder.tvPhoneNum.setText(mylist.get(position).get("phone"));
			holder.tvServiceRoadName.setText(mylist.get(position).get("roadname"));
			
			// Same rule as the station panel: empty isShow collapses, any other value expands and
			// animates only on the change from gone.
			if(mylist.get(position).get("isShow").equals(""))
			{
				if(holder.linearServiceContent.getVisibility()==View.VISIBLE)
					holder.linearServiceContent.setVisibility(View.GONE);
			}
			else
			{
				if(holder.linearServiceContent.getVisibility()==View.GONE)
				{
					holder.linearServiceContent.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_in);
					holder.linearServiceContent.startAnimation(animation);
				}
			}
		}
		
		// The same row view is returned whichever branch ran, or neither.
		return convertView;
	}
	
	
	/**
	 * Holds both panels' views for one inflated row, so a row can switch between station and
	 * service content without being inflated again.
	 */
	class ViewHolder 
	{  
        TextView textView;
        ImageView imgIcon;
        TextView tvServiceName;
        TextView tvServiceCode;
        
        /**
         * Station panel views, filled only in the station branch.
         */
        LinearLayout linearStationContent;
        TextView tvRoadName;
        TextView tvAddress;
        TextView tvEntraLanes;
        TextView tvEntraETCLanes;
        TextView tvExportLanes;
        TextView tvExportETCLanes;
        TextView tvExportNames;
        TextView tvEntraNames;
        TextView tvExternalroad;
        TextView tvPhone;
        
        /**
         * Service panel views; tvPhoneNum is bound to the layout view tvServicePhoneNum, not to a
         * view of its own name.
         */
        LinearLayout linearServiceContent;
        TextView tvServiceRoadName;
        TextView tvServiceAddress;
        TextView tvServicePark;
        TextView tvService1;
        TextView tvService2;
        TextView tvService3;
        TextView tvService4;
        TextView tvPhoneNum;
    }
}

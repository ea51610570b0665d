/*
 * Turns a list of string maps into list rows, mixing service area rows and road header rows chosen
 * by each map's IsTag value. The constructor hands the data to SimpleAdapter, which counts it, and
 * also keeps it as a typed list. getView builds every row itself from that list and never calls
 * the parent's getView, so the from and to mappings play no part in what is drawn.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrero.gst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceAreaListAdapter extends SimpleAdapter
{
	ArrayList<HashMap<String,String>>mylist;
	Context mContext;
	public ServiceAreaListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to)
	{
		super(context, data, resource, from, to);
		
		// The cast needs the caller to pass an ArrayList; any other List type fails here with
		// ClassCastException.
		mylist=(ArrayList<HashMap<String,String>>)data;
		mContext=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view=null;
		{
			// Every map must hold IsTag, since equals is called on its value; "0" marks a service
			// area row and any other value a road header.
			if(mylist.get(position).get("IsTag").equals("0"))
			{
				// A new view is inflated on every call and convertView is ignored, so a header
				// layout is never handed to an item row or the other way round.
				view=LayoutInflater.from(mContext).inflate(R.layout.view_item_servicearealist,null);
				ImageView img=(ImageView)view.findViewById(R.id.imgIcon);
				img.setImageResource(R.drawable.icon_mappop_type_station);
				TextView tvName=(TextView)view.findViewById(R.id.tvServiceName);
				tvName.setText(mylist.get(position).get("ServiceAreaName"));
				TextView tvCode=(TextView)view.findViewById(R.id.tvServiceCode);
				tvCode.setText(mylist.get(position).get("Miles"));
				// Item rows carry PoiId as their tag and headers carry "0", so code reading the
				// tag can tell the two apart as long as no PoiId is "0".
				view.setTag(mylist.get(position).get("PoiId"));
			}
			else
			{
				// Group header row showing the road name
				String tag=mylist.get(position).get("RoadName");
				view=LayoutInflater.from(mContext).inflate(R.layout.group_list_item_tag,null);
				TextView textView=(TextView)view.findViewById(R.id.group_list_item_text);
				textView.setText(tag);
				view.setTag("0");
			}
		}
		
		return view;
	}
}

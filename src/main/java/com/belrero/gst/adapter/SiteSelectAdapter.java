/*
 * Lists site choices from string maps, each row showing shortname, num and an icon. Each getView
 * inflates a new row. Rows after the first with a non-empty picurl load their icon through the
 * shared image loader, while the first row and rows without a picture get the location icon as
 * their background.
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

import java.util.HashMap;
import java.util.List;

public class SiteSelectAdapter extends BaseAdapter 
{
	Context mContext;
	List<HashMap<String,String>>mylist;
	
	public SiteSelectAdapter(Context mCon,List<HashMap<String,String>> data)
	{
		mContext=mCon;
		mylist=data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_site_select,null);
		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
		holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
		convertView.setTag(holder);
		
		// The first row always uses the default location icon
		String picurl = mylist.get(position).get("picurl");
		// TextUtils.isEmpty already treats null as empty, so both null and "" picurl values fall
		// to the default icon.
		if(picurl != null && !TextUtils.isEmpty(picurl) && position != 0)
		{
			CommonMethod.getCurrApplication(mContext);
			CurrApplication.mLoader.DisplayImage(picurl, holder.imgIcon, 0, false);
		}else
		{
			// The default icon goes in as the background, not the image source, while loaded
			// pictures go through the loader into the image.
			holder.imgIcon.setBackgroundResource(R.drawable.icon_site_location);
		}
		
		// A missing or empty shortname or num leaves the layout's default text, which is enough
		// because every row is freshly inflated.
		if (!TextUtils.isEmpty(mylist.get(position).get("shortname"))) 
		{
			holder.tvName.setText(mylist.get(position).get("shortname"));
		}
		
		if (!TextUtils.isEmpty(mylist.get(position).get("num"))) 
		{
			holder.tvNum.setText(mylist.get(position).get("num"));
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views; it is set as the tag, but each call builds a new one along with a new
	 * view.
	 */
	class ViewHolder
	{
		TextView tvName,tvNum;
		ImageView imgIcon;
	}
}

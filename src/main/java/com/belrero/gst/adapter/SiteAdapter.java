/*
 * Shows SiteMDL entries as picture rows with a title, optional traffic sign text and a tip icon
 * for entries that are not open. Each getView inflates a fresh row and loads the picture through
 * the shared CurrApplication.mLoader. It also stores the SiteMDL on the picture, so its click
 * handler can open SiteDetailActivity with that entry's id, title and url.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.SiteDetailActivity;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.model.SiteMDL;
import com.belrero.util.ActivityUtil;

import java.util.List;

public class SiteAdapter extends BaseAdapter 
{
	Context mContext;
	SiteMDL curData;
	LayoutInflater mInflater;
	List<SiteMDL> myList;
	
	public SiteAdapter(Context mCon,List<SiteMDL> data)
	{
		mContext=mCon;
		myList=data;
		mInflater = LayoutInflater.from(mCon);
	}
	
	@Override
	public int getCount()
	{
		return myList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return myList.get(position);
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
		// The passed convertView is replaced by a new inflation on every call, so no text,
		// visibility or listener carries over from an earlier row.
		convertView = mInflater.inflate(R.layout.view_item_site, null);
		holder.imgSite=(ImageView)convertView.findViewById(R.id.imgSite);
		holder.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle);
		holder.tvSign=(TextView)convertView.findViewById(R.id.tvSign);
		holder.imgTip=(ImageView)convertView.findViewById(R.id.imgTip);
		convertView.setTag(holder);
		
		// curData is a field that later calls overwrite, which is why the click handler reads its
		// item from the view tag instead of from curData.
		curData=myList.get(position);
		holder.tvTitle.setText(curData.getTitle());
		
		holder.imgSite.setScaleType(ImageView.ScaleType.CENTER_CROP);
		CurrApplication.mLoader.DisplayImage(curData.getJpgurl(),
				holder.imgSite,R.drawable.icon_highway_nodata,true);
		// The tip icon is shown only for entries whose isOpen is false and is hidden for open
		// ones.
		if(!curData.isOpen())
		{
			holder.imgTip.setVisibility(View.VISIBLE);
		}
		else
			holder.imgTip.setVisibility(View.GONE);
		
		// Sign text is set only when non-empty; otherwise the freshly inflated layout keeps its
		// own default text.
		if(!TextUtils.isEmpty(curData.getTrafficsign()))
		{
			holder.tvSign.setText(curData.getTrafficsign());
		}
		holder.imgSite.setTag(curData);
		holder.imgSite.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				SiteMDL cur=(SiteMDL)v.getTag();
				
				Bundle bundle = new Bundle();
				bundle.putString("id", cur.getId());
				bundle.putString("name", cur.getTitle());
				bundle.putString("url", cur.getUrl());

				// The cast needs the adapter to have been built with an Activity context; any
				// other Context fails with ClassCastException when the picture is tapped.
				ActivityUtil.openActivity(
						(Activity) mContext,
						SiteDetailActivity.class,
						bundle);
			}
		});
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView imgSite;
		TextView tvTitle,tvDistance,tvSign;
		ImageView imgTip;
	}
}

/*
 * Builds one row per road map, with an icon, a short name, start and end text, and two counters
 * read from "EventCount" and "ConCount". Each call inflates a new row and a new holder, so no
 * state carries between rows and any convertView passed in is replaced. All binding runs inside
 * one try block. An exception, such as a missing counter key, stops binding at that step and
 * returns the row as filled so far.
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
import com.belrero.gst.common.CurrApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @function 高速列表adapter
 * 
 **/
public class RoadListAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Kept by reference from the constructor.
	 */
	ArrayList<HashMap<String, String>> mylist;
	private LayoutInflater inflater;

	public RoadListAdapter(Context context,
			ArrayList<HashMap<String, String>> data) {
		this.mContext = context;
		this.mylist = data;
		inflater = LayoutInflater.from(mContext);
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			convertView = inflater.inflate(
					R.layout.view_item_mainservicearealist_old, null);
			ViewHodler holder = new ViewHodler();
			holder.tvShortName = (TextView) convertView
					.findViewById(R.id.tvShortName);
			holder.tvStartEnd = (TextView) convertView
					.findViewById(R.id.tvStartEnd);
			holder.tvEventCount = (TextView) convertView
					.findViewById(R.id.tvEventCount);
			holder.tvConCount = (TextView) convertView
					.findViewById(R.id.tvConCount);
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.imgIcon);
			holder.imgEvent = (ImageView) convertView
					.findViewById(R.id.imgEvent);
			holder.imgCon = (ImageView) convertView.findViewById(R.id.imgCon);

			convertView.setTag(holder);
			String picurl = mylist.get(position).get("picurl");
			// With no URL, the freshly inflated icon keeps its layout default;
			// R.drawable.base_nodata is passed to the loader along with the URL.
			if(!TextUtils.isEmpty(picurl)){
				CurrApplication.mLoader.DisplayImage(
						picurl,
						holder.imgIcon,R.drawable.base_nodata,false);
			}
			holder.tvShortName.setText(mylist.get(position).get("ShortName"));
			String start_end = mylist.get(position).get("StartEnd");
			// A missing value and the text "null" with any surrounding spaces, e.g. " null ", are
			// both shown as empty.
			if (start_end == null || start_end.trim().equalsIgnoreCase("null")) {
				holder.tvStartEnd.setText("");
			} else {
				holder.tvStartEnd.setText(start_end);
			}

			// INVISIBLE keeps the icon's and count's space in the layout. The comparison is exact,
			// so "00" counts as non-zero, and a missing "EventCount" throws and skips the rest.
			if (mylist.get(position).get("EventCount").equals("0")) { 
				holder.imgEvent.setVisibility(View.INVISIBLE);
				holder.tvEventCount.setVisibility(View.INVISIBLE);
			} else {
				holder.imgEvent.setVisibility(View.VISIBLE);
				holder.tvEventCount.setVisibility(View.VISIBLE);
				holder.tvEventCount.setText(mylist.get(position).get(
						"EventCount"));
			}

			// Same rule for "ConCount".
			if (mylist.get(position).get("ConCount").equals("0")) {
				holder.imgCon.setVisibility(View.INVISIBLE);
				holder.tvConCount.setVisibility(View.INVISIBLE);
			} else {
				holder.imgCon.setVisibility(View.VISIBLE);
				holder.tvConCount.setVisibility(View.VISIBLE);
				holder.tvConCount
						.setText(mylist.get(position).get("ConCount"));

			}
		} catch (Exception e) {
		}
		// If inflation itself threw, this is the convertView that was passed in.
		return convertView;
	}

	private class ViewHodler {
		public TextView tvNewRoadName, tvShortName, tvStartEnd, tvEventCount,
				tvConCount;
		public ImageView imgIcon, imgEvent, imgCon;
	}
}

/*
 * Feeds a sticky-header list of highway rows, each a string map, grouped by consecutive runs of
 * the same "areano". The constructor scans the rows once to find where each run starts, then turns
 * every run into a header text taken from the area database. getView binds the row fields,
 * getHeaderView and getHeaderId group rows under area headers, and the SectionIndexer methods map
 * between positions and runs. clear and restore swap the visible list with an empty one and back,
 * recomputing the sections each time.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.model.AreaMDL;
import com.belrero.gst.sqlservice.AreaDAL;
import com.belrero.stickylistheaders.StickyListHeadersAdapter;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllHighwayAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	private LayoutInflater inflater;
	/**
	 * Rows currently shown; this becomes an empty list after clear().
	 */
	private List<HashMap<String, String>> mylist;
	/**
	 * Keeps the list given to the constructor so that restore() can bring it back.
	 */
	private List<HashMap<String, String>> mydata;
	private Context context;

	/**
	 * Start position of each run of equal areano, in ascending order. Example: areano A,A,B,B,A
	 * gives [0,2,4].
	 */
	private int[] sectionIndices;
	/**
	 * Area name for each entry of sectionIndices, at the same index.
	 */
	private String[] headers;

	public AllHighwayAdapter(Context contexts, List<HashMap<String, String>> lis) {
		context = contexts;
		inflater = LayoutInflater.from(context);
		mylist = lis;
		mydata = lis;
		// The section starts must be computed first, because getHeaders reads sectionIndices.
		sectionIndices = getSectionIndices();
		headers = getHeaders();
	}

	/**
	 * Looks up the area of the first row in each run by its raw areano string and uses that area's
	 * name as the section title.
	 */
	private String[] getHeaders() {
		String[] titles = new String[sectionIndices.length];
		for (int i = 0; i < sectionIndices.length; i++) {
			AreaDAL areaDal = new AreaDAL(context);
			AreaMDL area = areaDal.Select(mylist.get(sectionIndices[i]).get(
					"areano"));
			titles[i] = area.getAreaName();
		}
		return titles;
	}

	/**
	 * Needs at least one row, since row 0 starts the first run, and a non-null areano in every
	 * row. Only adjacent rows are compared, ignoring case, so an area that shows up again later
	 * starts a new run.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		String curarea = mylist.get(0).get("areano");
		sectionIndices.add(0);
		for (int i = 1; i < mylist.size(); i++) {
			String tempareano = mylist.get(i).get("areano");
			if (!tempareano.equalsIgnoreCase(curarea)) {
				curarea = mylist.get(i).get("areano");
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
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

	class HeaderViewHolder {
		TextView text1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is never reused.
		ViewHodler hodler = null;
		try {
			convertView = inflater.inflate(
					R.layout.view_item_mainservicearealist_old, null);
			hodler = new ViewHodler();
			hodler.tvShortName = (TextView) convertView
					.findViewById(R.id.tvShortName);
			hodler.tvStartEnd = (TextView) convertView
					.findViewById(R.id.tvStartEnd);
			hodler.tvEventCount = (TextView) convertView
					.findViewById(R.id.tvEventCount);
			hodler.tvConCount = (TextView) convertView
					.findViewById(R.id.tvConCount);
			hodler.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			hodler.imgEvent = (ImageView) convertView
					.findViewById(R.id.imgEvent);
			hodler.imgCon = (ImageView) convertView.findViewById(R.id.imgCon);
			convertView.setTag(hodler);
			String picurl = mylist.get(position).get("picurl");
			if (!TextUtils.isEmpty(picurl)) {
				CurrApplication application = CommonMethod
						.getCurrApplication(context);
				application.mLoader.DisplayImage(picurl, hodler.imgIcon, 0,
						false);
			}
			hodler.tvShortName.setText(mylist.get(position).get("ShortName"));
			String startEnd = mylist.get(position).get("StartEnd");
			// Treats the literal text "null" the same as a missing value and shows nothing.
			if (startEnd != null && !startEnd.trim().equalsIgnoreCase("null"))
				hodler.tvStartEnd.setText(startEnd);
			else
				hodler.tvStartEnd.setText("");
			// A count of "0" hides both the icon and the number; INVISIBLE keeps their space in
			// the row. A missing count throws and is logged below, leaving the row partly bound.
			if (mylist.get(position).get("EventCount").equals("0")) {
				hodler.imgEvent.setVisibility(View.INVISIBLE);
				hodler.tvEventCount.setVisibility(View.INVISIBLE);
			} else {
				hodler.imgEvent.setVisibility(View.VISIBLE);
				;
				hodler.tvEventCount.setVisibility(View.VISIBLE);
				;
				hodler.tvEventCount.setText(mylist.get(position).get(
						"EventCount"));
			}
			if (mylist.get(position).get("ConCount").equals("0")) {
				hodler.imgCon.setVisibility(View.INVISIBLE);
				hodler.tvConCount.setVisibility(View.INVISIBLE);
			} else {
				hodler.imgCon.setVisibility(View.VISIBLE);
				;
				hodler.tvConCount.setVisibility(View.VISIBLE);
				;
				hodler.tvConCount
						.setText(mylist.get(position).get("ConCount"));
			}
		} catch (Exception e) {
			// A failing row is logged and the view is still returned, with whatever was already
			// bound.
			Log.e("AllHighwayAdapter", "Failed to bind row " + position, e);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header, parent, false);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		int areano = ObjectHelper
				.Convert2Int(mylist.get(position).get("areano"));
		AreaDAL areaDal = new AreaDAL(context);
		AreaMDL area = areaDal.Select(areano + "");

		Log.e("position", String.valueOf(position));
		String headerText = area.getAreaName();
		holder.text1.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		int areano = ObjectHelper
				.Convert2Int(mylist.get(position).get("areano"));
		return areano;
	}

	private class ViewHodler {
		public TextView tvNewRoadName;
		public TextView tvShortName;
		public TextView tvStartEnd;
		public TextView tvEventCount;
		public TextView tvConCount;

		public ImageView imgIcon;
		public ImageView imgEvent;
		public ImageView imgCon;
	}

	@Override
	public int getPositionForSection(int section) {
		if (section >= sectionIndices.length) {
			section = sectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return headers;
	}

	/**
	 * Empties only the visible data, not mydata.
	 */
	public void clear() {
		sectionIndices = new int[0];
		headers = new String[0];
		// keep mydata intact so restore() can bring the data back
		mylist = new ArrayList<HashMap<String, String>>();
		notifyDataSetChanged();
	}

	/**
	 * Needs mydata to be non-empty, because getSectionIndices reads its first row.
	 */
	public void restore() {
		mylist = mydata;
		sectionIndices = getSectionIndices();
		headers = getHeaders();
		notifyDataSetChanged();
	}
}

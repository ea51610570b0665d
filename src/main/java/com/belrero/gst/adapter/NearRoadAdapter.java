package com.belrero.gst.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.common.Navi;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.stickylistheaders.StickyListHeadersAdapter;
import com.belrero.gst.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows sharing a "type" must be adjacent; each run of equal types becomes one section with its own
 * sticky header.
 */
public class NearRoadAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private String[] headers;
	private int[] sectionIndices;
	private LayoutInflater inflater;
	private Context context;

	private List<HashMap<String, Object>> mylist;
	
	Navi navi;
	
	public NearRoadAdapter(Context context,List<HashMap<String, Object>> datas) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mylist = datas;
		// Section starts must be computed first because getHeaders reads sectionIndices; both are
		// fixed here and are not recomputed if the list changes.
		sectionIndices = getSectionIndices();
		headers = getHeaders();
		
		navi = new Navi(context);
	}

	/**
	 * A type other than road, station or service leaves that header null.
	 */
	private String[] getHeaders() {
		String[] headers = new String[sectionIndices.length];
		for (int i = 0; i < sectionIndices.length; i++) {
			String type = mylist.get(sectionIndices[i]).get("type").toString();
			if(type.equalsIgnoreCase("road"))
				headers[i]="附近高速";
			else if(type.equalsIgnoreCase("station"))
				headers[i]="附近收费站";
			else if(type.equalsIgnoreCase("service"))
				headers[i]="附近服务区";
		}
		return headers;
	}

	/**
	 * Records the start index of each run of equal types; the list must be non-empty or get(0)
	 * throws. Types [road, road, station, service] give [0, 2, 3], while [road, station, road]
	 * gives three sections [0, 1, 2].
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		String lastAreaNo = mylist.get(0).get("type").toString();
		sectionIndices.add(0);
		for (int i = 1; i < this.mylist.size(); i++) {
			if (!mylist.get(i).get("type").toString()
					.equalsIgnoreCase(lastAreaNo)) {
				lastAreaNo = mylist.get(i).get("type").toString();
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
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each known type inflates a new row; any other type returns convertView exactly as passed
		// in.
		String type = mylist.get(position).get("type").toString();
		if(type.equalsIgnoreCase("road")){
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_nearroad, null, false);
			TextView tvShortName=(TextView) convertView.findViewById(R.id.tvShortName);
			TextView tvStartEnd=(TextView) convertView.findViewById(R.id.tvStartEnd);
			TextView tvEventCount=(TextView) convertView.findViewById(R.id.tvEventCount);
			TextView tvConCount=(TextView) convertView.findViewById(R.id.tvConCount);
			ImageView imgIcon=(ImageView) convertView.findViewById(R.id.imgIcon);
			ImageView imgEvent=(ImageView) convertView.findViewById(R.id.imgEvent);
			ImageView imgCon=(ImageView) convertView.findViewById(R.id.imgCon);
			
			RoadOldMDL road=(RoadOldMDL) mylist.get(position).get("object");
			road.getIcoFile();
			String picurl = road.getPicurl();
			if (!TextUtils.isEmpty(picurl)) {
				CurrApplication loader = CommonMethod.getCurrApplication(context);
				loader.mLoader.DisplayImage(picurl, imgIcon, 0, false);
			}
			
			tvShortName.setText(road.getShortName());
			tvStartEnd.setText(road.getStartEnd());
			
			// A zero count hides both icon and number with INVISIBLE, so the row keeps its layout
			// space.
			if(String.valueOf(road.getEventCount()).equals("0")){
				imgEvent.setVisibility(View.INVISIBLE);
				tvEventCount.setVisibility(View.INVISIBLE);
			}else{
				imgEvent.setVisibility(View.VISIBLE);
				tvEventCount.setVisibility(View.VISIBLE);
				tvEventCount.setText(String.valueOf(road.getEventCount()));
			}
			if(String.valueOf(road.getConCount()).equals("0")){
				imgCon.setVisibility(View.INVISIBLE);
				tvConCount.setVisibility(View.INVISIBLE);
			}else{
				imgCon.setVisibility(View.VISIBLE);
				tvConCount.setVisibility(View.VISIBLE);
				tvConCount.setText(String.valueOf(road.getConCount()));
			}
		}else if(type.equalsIgnoreCase("station")){
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_stationorservice, null, false);
			TextView tvName=(TextView) convertView.findViewById(R.id.tvName);
			TextView tvMile=(TextView) convertView.findViewById(R.id.tvMile);
			ImageView imgIcon=(ImageView) convertView.findViewById(R.id.imgIcon);
			Button btnNavi=(Button) convertView.findViewById(R.id.btnNavi);
			btnNavi.setVisibility(View.VISIBLE);
			final RoadPoiMDL station=(RoadPoiMDL) mylist.get(position).get("object");
			imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_station);
			tvName.setText(station.getName());
			// Every station or service row must carry a "miles" value; toString on a missing one
			// throws.
			tvMile.setText(mylist.get(position).get("miles").toString());
			btnNavi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The location is read at tap time, so a fix obtained after the list was built
					// is still used.
					AMapLocation mLocation = CommonMethod.getCurrApplication(context).getmLocation();
					if(mLocation==null) {
						DialogHelper.showTost(context, "尚未定位成功");
					}else {
						navi.launchNavigator(true, mLocation, station);
					}
				}
			});
		}else if(type.equalsIgnoreCase("service")){
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_stationorservice, null, false);
			TextView tvName=(TextView) convertView.findViewById(R.id.tvName);
			TextView tvMile=(TextView) convertView.findViewById(R.id.tvMile);
			ImageView imgIcon=(ImageView) convertView.findViewById(R.id.imgIcon);
			RoadPoiMDL service=(RoadPoiMDL) mylist.get(position).get("object");
			// Point types match case-insensitively; any other code falls back to the generic
			// service icon.
			if(service.getPointType().equalsIgnoreCase(PoiTypeEnum.停车服务区.getCode())){
				imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_park);
			}else if(service.getPointType().equalsIgnoreCase(PoiTypeEnum.只有加油站服务区.getCode())){
				imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_gas);
			}else if(service.getPointType().equalsIgnoreCase(PoiTypeEnum.只有吃饭服务区.getCode())){
				imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_eat);
			}else {
				imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_service);
			}
			tvName.setText(service.getName());
			tvMile.setText(mylist.get(position).get("miles").toString());
			
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return headers;
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped: with 3 sections, 5 becomes 2 and -1 becomes 0.
		if (section >= sectionIndices.length) {
			section = sectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last section starting at or before position: with starts [0, 2, 3], position
		// 2 gives 1 and position 5 gives 2.
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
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
		// "Id" must be an Integer holding the 1-based section number, so Id 2 shows headers[1]; an
		// Id below 1 shows empty text.
		int Id = (Integer) mylist.get(position).get("Id");
		String headerText = "";
		if (headers != null && headers.length > 0 && Id >= 1) {
			headerText = headers[Id - 1];
		}
		holder.text1.setText(headerText);
		holder.text1.setGravity(Gravity.LEFT);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Consecutive rows with the same Id share one sticky header, so Id must change exactly
		// where the type runs change for the header text to match.
		return (Integer) mylist.get(position).get("Id");
	}
	
	class HeaderViewHolder {
		TextView text1;
	}
}

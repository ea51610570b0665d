/*
 * Binds a list of string maps, one per charging station, to list rows inflated from one layout,
 * and caches each row's child views in a holder stored as the view's tag. Each bind fills the
 * row's texts from fixed map keys and shows or hides a details panel from the "isShow" value. Each
 * bind also wires a button that reads the station record by its PoiId and starts navigation from
 * the application's current location. The isNear flag, fixed at construction, decides whether that
 * button is made visible when a row is first inflated.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.Navi;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ChargeStationListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<HashMap<String, String>> mylist;
	/**
	 * Read only when a row is first inflated, so it applies to every row this adapter creates.
	 */
	boolean isNear;
	/**
	 * One navigator built from the adapter's context and shared by all rows' button listeners.
	 */
	Navi navi;
	
	public ChargeStationListAdapter(Context context, ArrayList<HashMap<String, String>> myList,boolean isNear) {
		mContext = context;
		mylist = new ArrayList<HashMap<String,String>>();
		// The adapter keeps the caller's list itself, so the count and the row contents follow
		// whatever the caller later puts in it.
		mylist = myList;
		this.isNear=isNear;
		navi=new Navi(context);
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
		// The id is just the row position, not the station's PoiId.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("ChargeStationListAdapter", "getView");
		ViewHolder holder;
		// Views are inflated and looked up only for a fresh row; a recycled row gets its views
		// back from the holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_stationlistview, null);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvServiceName = (TextView) convertView.findViewById(R.id.tvServiceName);
			holder.tvServiceCode = (TextView) convertView.findViewById(R.id.tvServiceCode);
			holder.linearContent = (LinearLayout) convertView.findViewById(R.id.linearContent);
			holder.tvRoadName = (TextView) convertView.findViewById(R.id.tvRoadName);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvEntraLanes = (TextView) convertView.findViewById(R.id.tvEntraLanes);
			holder.tvEntraETCLanes = (TextView) convertView.findViewById(R.id.tvEntraETCLanes);
			holder.tvExportLanes = (TextView) convertView.findViewById(R.id.tvExportLanes);
			holder.tvExportETCLanes = (TextView) convertView.findViewById(R.id.tvExportETCLanes);
			holder.tvExportNames = (TextView) convertView.findViewById(R.id.tvExportNames);
			holder.tvExternalroad = (TextView) convertView.findViewById(R.id.tvExternalroad);
			holder.tvEntraNames = (TextView) convertView.findViewById(R.id.tvEntraNames);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.btnNavi = (Button) convertView.findViewById(R.id.btnNavi);
			// Visibility is set once per inflated row, so rebinding a recycled row to another
			// position leaves it as it was.
			if(isNear){
				holder.btnNavi.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvServiceName.setText(mylist.get(position).get("ServiceAreaName"));
		holder.tvServiceCode.setText(mylist.get(position).get("Miles"));
		holder.tvAddress.setText(mylist.get(position).get("address"));
		holder.tvRoadName.setText(mylist.get(position).get("roadname"));
		holder.tvExportLanes.setText(mylist.get(position).get("exportlanes"));
		holder.tvEntraLanes.setText(mylist.get(position).get("entralanes"));
		holder.tvExportETCLanes.setText(mylist.get(position).get("exportetclanes"));
		holder.tvEntraETCLanes.setText(mylist.get(position).get("entraetclanes"));
		holder.tvExportNames.setText(mylist.get(position).get("exportnames"));
		holder.tvEntraNames.setText(mylist.get(position).get("entranames"));
		holder.tvExternalroad.setText(mylist.get(position).get("externalroad"));
		holder.tvPhone.setText(mylist.get(position).get("phone"));

		// An empty "isShow" collapses the panel and any other value expands it; the key must be
		// present, since equals is called on its value.
		if (mylist.get(position).get("isShow").equals("")) {
			if (holder.linearContent.getVisibility() == View.VISIBLE) {
				holder.linearContent.setVisibility(View.GONE);
			}
		} else {
			// The slide-in animation runs only on the change from gone to visible, so rebinding a
			// row that is already expanded does not replay it.
			if (holder.linearContent.getVisibility() == View.GONE) {
				holder.linearContent.setVisibility(View.VISIBLE);
				Animation animation=AnimationUtils.loadAnimation(mContext, R.anim.slide_down_in);
				holder.linearContent.startAnimation(animation);
			}
		}

		// A new listener is set on every bind so that the captured position matches the row this
		// recycled view now shows.
		holder.btnNavi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RoadPoiDAL dal=new RoadPoiDAL(mContext);
				// On each click the PoiId string is converted to an int and the station is read
				// from the database again.
				RoadPoiMDL station=dal.Select(ObjectHelper.Convert2Int(mylist.get(position).get("PoiId")));
				
				AMapLocation mLocation=CommonMethod.getCurrApplication(mContext).getmLocation();
				// Without a location fix, a toast is shown instead of starting navigation.
				if(mLocation!=null)
					navi.launchNavigator(true,mLocation,station);					
				else
					DialogHelper.showTost(mContext, "\ufffd\ufffd\u03b4\ufffd\ufffd\u03bb\ufffd\u0279\ufffd");
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imgIcon;
		TextView tvServiceName;
		TextView tvServiceCode;
		LinearLayout linearContent;
		TextView tvAddress;
		TextView tvRoadName;
		TextView tvEntraLanes;
		TextView tvEntraETCLanes;
		TextView tvExportLanes;
		TextView tvExportETCLanes;
		TextView tvExportNames;
		TextView tvExternalroad;
		TextView tvEntraNames;
		TextView tvPhone;
		TextView textView;
		Button btnNavi;
	}
}

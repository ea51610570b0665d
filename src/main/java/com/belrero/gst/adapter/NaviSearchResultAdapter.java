package com.belrero.gst.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belrero.gst.NaviSearchActivity;
import com.belrero.gst.NaviSearchPoisMapActivity;
import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.Navi;
import com.belrero.gst.model.NaviFavMDL;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.util.ActivityUtil;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.ObjectHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 导航搜索结果适配器
 * 
 */
public class NaviSearchResultAdapter extends BaseAdapter {

	Context mContext;
	List<HashMap<String, String>> mylist;
	Dialog dialog;
	HashMap<String, String> data;
	onFavSelectListener onSelectListener;

	/**
	 * The location is read once here, so the navigate button uses the fix that was current when
	 * the adapter was built, not a later one.
	 */
	public NaviSearchResultAdapter(Context mCon,List<HashMap<String, String>> data) {
		this.mContext=mCon;
		this.mylist=data;
		this.navi=new Navi(mContext);
		this.mLocation=CommonMethod.getCurrApplication(mContext).getmLocation();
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
		// A new row is inflated on every call and convertView is not reused, so each row gets
		// fresh widgets and listeners.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_navisearch_result, null);
		ViewHolder holder = new ViewHolder();
		holder.tvName=(TextView) view.findViewById(R.id.tvName);
		holder.tgFav=(ToggleButton) view.findViewById(R.id.tgFav);
		holder.imgIcon=(ImageView) view.findViewById(R.id.imgIcon);
		holder.llButtons=(LinearLayout) view.findViewById(R.id.llButtons);
		holder.tvAddress=(TextView) view.findViewById(R.id.tvAddress);
		holder.tvDistance=(TextView) view.findViewById(R.id.tvDistance);
		holder.btnMap=(Button) view.findViewById(R.id.btnMap);
		holder.btnNavi=(Button) view.findViewById(R.id.btnNavi);
		
		holder.tvName.setText(mylist.get(position).get("name"));
		// Every row map must hold "isFav" and "isshow"; a missing key throws NullPointerException
		// here or below.
		if(mylist.get(position).get("isFav").equalsIgnoreCase("1"))
			holder.tgFav.setChecked(true);
		else
			holder.tgFav.setChecked(false);
		String address=mylist.get(position).get("address");
		if(!TextUtils.isEmpty(address))
			holder.tvAddress.setText(address);
		String distance=mylist.get(position).get("distance");
		// Distance is shown with a "km" suffix, so "3.2" becomes "3.2km"; an empty value leaves
		// the layout's own text.
		if(!TextUtils.isEmpty(distance))
			holder.tvDistance.setText(distance+"km");
		if(mylist.get(position).get("isshow").equalsIgnoreCase("1"))
			holder.llButtons.setVisibility(View.VISIBLE);
		else
			holder.llButtons.setVisibility(View.GONE);
		
		// The row position is carried as the tag so the shared click listener can find its map.
		holder.btnMap.setTag(position);
		holder.btnMap.setOnClickListener(clickListener);
		holder.btnNavi.setTag(position);
		holder.btnNavi.setOnClickListener(clickListener);
		
		// The listener is attached after setChecked above, so restoring the stored state never
		// triggers an insert or delete.
		holder.tgFav.setTag(position);
		holder.tgFav.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int index=(Integer) buttonView.getTag();
				data = mylist.get(index);
				String isFav=data.get("isFav");
				String type=data.get("type");
				if(isChecked){
					// Only a row not yet marked as favourite is inserted, so a repeated check does
					// not add a second record.
					if(!isFav.equalsIgnoreCase("1")){
						NaviFavMDL mdl=new NaviFavMDL();
						mdl.setName(data.get("name"));
						// Rows already of the favourite type get a millisecond timestamp as their
						// new poiid; other rows keep their search id.
						if(type.equalsIgnoreCase(NaviSearchActivity.Type_Fav))
							mdl.setPoiid(System.currentTimeMillis()+"");
						else
							mdl.setPoiid(data.get("id"));
						mdl.setCoor_x(data.get("coor_x"));
						mdl.setCoor_y(data.get("coor_y"));
						mdl.setSeq(data.get("address"));
						mdl.setType(NaviSearchActivity.Type_Fav);
						NaviFavDAL dal=new NaviFavDAL(mContext);
						boolean flag=dal.Insert(mdl);
						if(flag){
							data.put("isFav", "1");
							notifyDataSetChanged();
							
							dialog = new Dialog(mContext, R.style.baseCustomDialog);
							View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_navisearch_fav_success, null);
							dialog.setContentView(dialogView);
							dialog.show();
							
							// The handler posts to the calling thread's looper and closes the
							// confirmation dialog after 2000 ms.
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!((Activity) mContext).isFinishing() && dialog.isShowing())
										dialog.dismiss();
								}
							}, 2000);
						}
					}
				}else{
					if(isFav.equalsIgnoreCase("1")){
						NaviFavDAL dal=new NaviFavDAL(mContext);
						// A favourite-list row is removed from the list once deleted; a search row
						// stays and only flips "isFav" to "0".
						if(type.equalsIgnoreCase(NaviSearchActivity.Type_Fav)){
							boolean flag=dal.DeleteByid(data.get("id"));
							if(flag){
								DialogHelper.showTost(mContext, "取消收藏成功");
								// Removing by object uses HashMap.equals, so the first map with
								// the same contents is the one removed.
								mylist.remove(data);
								notifyDataSetChanged();
							}
						}else{
							boolean flag=dal.DeleteByid(data.get("id"));
							if(flag){
								DialogHelper.showTost(mContext, "取消收藏成功");
								data.put("isFav", "0");
								notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
		
		return view;
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			HashMap<String, String> data = mylist.get(index);
			String type=data.get("type");
			if(v.getId()==R.id.btnMap){
				String pointtype = data.get("pointtype");
				Bundle bundle=new Bundle();
				// The cast requires the list passed to the constructor to be Serializable, or this
				// throws ClassCastException.
				bundle.putSerializable("object", (Serializable) mylist);
				bundle.putSerializable("map", data);
				bundle.putString("pointtype", pointtype);
				ActivityUtil.openActivity(((Activity)mContext), NaviSearchPoisMapActivity.class, bundle);
			}else if(v.getId()==R.id.btnNavi){
				// coor_y holds latitude and coor_x holds longitude.
				double lat = ObjectHelper.Convert2Double(data.get("coor_y"));
				double lon = ObjectHelper.Convert2Double(data.get("coor_x"));
				// With no location, or a coordinate not above zero, the tap does nothing and shows
				// no message.
				if(mLocation!=null){
					if(lat>0&&lon>0){
						LatLng end = new LatLng(lat, lon);
						navi.launchNavigator(true, mLocation, end);
					}
				}
			}
		}
	};
	
	Navi navi;
	AMapLocation mLocation;
	
	class ViewHolder {
		TextView tvName;
		ToggleButton tgFav;
		ImageView imgIcon;
		LinearLayout llButtons;
		TextView tvAddress;
		TextView tvDistance;
		Button btnMap;
		Button btnNavi;
	}
	
	public void setOnSelectListener(onFavSelectListener listener){
		this.onSelectListener=listener;
	}
	
	public interface onFavSelectListener{
		void onSelect(int index,boolean flag);
	}
	
	
}

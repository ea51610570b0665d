/*
 * Lists the camera devices on one road as a paged grid of snapshots. Device records come from the
 * local database by road id and camera type, are turned into CCTV items six at a time and handed
 * to the grid fragment, and then a background task fetches picture URLs from the web service for
 * the items shown. onResume reloads only on the first resume or when the road selected in
 * GlobalData differs from the current one. pageindex, pagesize, cctvPois and showcctvs are shared
 * by the first-page load, the load-more callback and the picture task.
 */
package com.belrero.gst;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.google.gson.reflect.TypeToken;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.adapter.SnapShotFavAdapter;
import com.belrero.gst.common.DeviceTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.fragments.CCTVGridViewFragment;
import com.belrero.gst.model.CctvMDL;
import com.belrero.gst.model.DevicePoiMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.DevicePoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.DataTrasferUtil;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.CctvWS;
import com.belrero.util.JsonTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FavRoadSnapShotActivity extends BaseHighwayActivity {

	CCTVGridViewFragment cctv;
	String roadOldid;
	boolean isFav;
	CompoundButton tempButton;
	ProgressDialog mProgress;
	List<CCTV> showcctvs;
	List<DevicePoiMDL> cctvPois;
	/**
	 * pageindex is 1-based; after page n, showcctvs holds at most n * pagesize items.
	 */
	int pageindex = 1, pagesize = 6;
	String ShortName;
	ArrayList<HashMap<String, String>> favCctvList;
	RoadOldMDL oldRoad;
	SnapShotFavAdapter adapter;
	/**
	 * Set to false after the first load so that later resumes on the same road do not reload the
	 * grid.
	 */
	boolean isFirst=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseHighwayContentView(R.layout.frame_content);
		
		init();
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
       loadCCTV();
    } 

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		roadOldid = bundle.getString("roadoldid");
		isFav = bundle.getBoolean("isFav");
		RoadOldMDL road = new RoadOldDAL(FavRoadSnapShotActivity.this)
				.Select(ObjectHelper.Convert2Int(roadOldid));
		// ShortName is left unset when the lookup returns null.
		if(road!=null)
		ShortName = road.getNewCode()+road.getShortName();
		cctvPois = new ArrayList<DevicePoiMDL>();
		favCctvList = new ArrayList<HashMap<String, String>>();
		showcctvs = new ArrayList<CCTV>();
		loadFav(roadOldid, isFav);
		initProgressDialog();
		cctv = new CCTVGridViewFragment(this);
		cctv.setMode(CCTVGridViewFragment.MODE_ONE_IMG);
		cctv.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

			@Override
			public void load(int pageIndex) {
				// Pull-to-refresh ignores the page index it is given and always restarts from page
				// one.
				loadFirstCCTV();
			}
		});
		cctv.loadMoreInterface(new CCTVGridViewFragment.setLoadMoreInterface() {
			
			@Override
			public void loadMore() {
				// Once every device is shown there is nothing to append, so a toast is shown and
				// the page index is not advanced.
				if (showcctvs.size() < cctvPois.size()) {
				} else {
					showShortToast("没有更多");
					return;
				}
				pageindex++;
				List<CCTV> cctvs = new ArrayList<CCTV>();
				// Appends the next slice, starting after the last shown item. Example with 14
				// devices and pagesize 6: page 2 adds indices 6 to 11, page 3 adds 12 and 13, and
				// the next call takes the no-more branch because 14 equals 14.
				for (int i = showcctvs.size(); i < cctvPois.size()
						&& i < pageindex * pagesize; i++) {
					DevicePoiMDL device = cctvPois.get(i);
					CCTV cctv = new CCTV();
					cctv.setPoiName(device.getName());
					cctv.setPoiId(device.getDeviceId() + "");
					cctvs.add(cctv);
				}
				showcctvs.addAll(cctvs);
				// The fragment is given the whole accumulated list, not just the new slice.
				FavRoadSnapShotActivity.this.cctv.loadData(showcctvs);
				new setPicTask().execute("");
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager
	            .beginTransaction();
	    fragmentTransaction.replace(R.id.content_frame, cctv);
	    fragmentTransaction.commit();
	}

	private void loadFirstCCTV() {
		// Paging and the fragment are reset before devices are re-read, so a refresh or road
		// change never mixes in items from the previous road.
		pageindex = 1;
		showcctvs.clear();
		cctv.clearCCTV();
		// getCCTVs must run before the slice loop, because the loop reads cctvPois.
		getCCTVs();
		List<CCTV> cctvs = new ArrayList<CCTV>();
		for (int i = showcctvs.size(); i < cctvPois.size()
				&& i < pageindex * pagesize; i++) {
			DevicePoiMDL device = cctvPois.get(i);
			CCTV cctv = new CCTV();
			cctv.setPoiName(device.getName());
			cctv.setPoiId(device.getDeviceId() + "");
			cctvs.add(cctv);
		}
		showcctvs.addAll(cctvs);
		cctv.loadData(showcctvs);
		new setPicTask().execute("");
	}
	
	private void loadCCTV(){
		setFavButton(GlobalData.Highway_IsAlreadyFav);
		// A road chosen elsewhere and held in GlobalData takes precedence: the id and title switch
		// to it and the grid restarts at page one.
		if(GlobalData.Highway_SelectedRaod!=null&&!roadOldid.equals(GlobalData.Highway_SelectedRaod.getRoadOldId()+"")){
	   		roadOldid = GlobalData.Highway_SelectedRaod.getRoadOldId()+"";
				ShortName = GlobalData.Highway_SelectedRaod.getNewCode()+GlobalData.Highway_SelectedRaod.getShortName();
				loadData(roadOldid,isFav);
				setTitle(ShortName);
				loadFirstCCTV();
				AllRoadDetailTabActivity.setEventCount(roadOldid);
	   	}else if(isFirst){
	   		loadData(roadOldid,isFav);
			setTitle(ShortName);
			loadFirstCCTV();
			isFirst =false;
	   	}
	}

	private void getCCTVs() {
		List<DevicePoiMDL> pois = new DevicePoiDAL(FavRoadSnapShotActivity.this)
				.SelectTypeByRoadid(roadOldid,
						DeviceTypeEnum.CCTV.getCode());
		// The list is cleared even when the query returns null or nothing, which leaves cctvPois
		// empty and the grid with no items.
		cctvPois.clear();
		if (pois != null && pois.size() > 0)
			cctvPois.addAll(pois);
	}

	/**
	 * 获取缩略图
	 * 
	 */
	private class setPicTask extends
			AsyncTask<String, Integer, List<CctvMDL>> {

		/**
		 * Copied when the task object is created on the UI thread, so the background loop iterates
		 * a fixed list even if showcctvs grows during a later load more.
		 */
		private final List<CCTV> snapshot = new ArrayList<CCTV>(showcctvs);

		@Override
		protected void onPostExecute(List<CctvMDL> result) {
			super.onPostExecute(result);
			// result is null only when doInBackground caught an exception. On page one that shows
			// as a load failure, on later pages loading just ends, and an empty result counts as
			// no data only on page one.
			if (result == null && pageindex == 1) {
				cctv.setLoadFail();
				return;
			} else if (result == null) {
				cctv.setEndLoading();
				return;
			} else if (result.size() == 0 && pageindex == 1) {
				cctv.setLoadingNOdata();
				return;
			}
			cctv.setEndLoading();
			List<CCTV> cctvs = DataTrasferUtil.getFavCCTV(result, FavRoadSnapShotActivity.this);
			if (cctvs != null && cctvs.size() > 0)
				cctv.loadData(cctvs);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<CctvMDL> doInBackground(String... params) {
			List<CctvMDL> list;
			try {
				// Without a login the user id stays empty and is still converted to int for the
				// request.
				String userid = "";
				if (getCurrApplication().isLogin())
					userid = getCurrApplication().getUserLoginer(
							FavRoadSnapShotActivity.this).getUserid();
				list = new ArrayList<CctvMDL>();
				for (int i = 0; i < snapshot.size(); i++) {
					CCTV cctv = snapshot.get(i);
					String url = cctv.getImageurl();
					// Only items without an image URL trigger a request, and each successful reply
					// may add several CctvMDL entries to the combined list.
					if (TextUtils.isEmpty(url)) {
						JSONObject result = new CctvWS().GetCCTVPictureURL(
								cctv.getPoiId(),
								ObjectHelper.Convert2Int(userid));
						if (JsonHelper.GetJsonStatu(result)) {
							List<CctvMDL> list1 = JsonTransfer.fromJson(
									result, new TypeToken<List<CctvMDL>>() {
									}.getType());
							list.addAll(list1);
						}
					}
				}
			} catch (Exception e) {
				list = null;
			}
			return list;
		}
	}
	private void initProgressDialog() {
		mProgress = new ProgressDialog(this);
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setMessage("加载中...");
	}

	private void closeProgressDialog() {
		// Dismisses only if the dialog is showing, so calling this with nothing open does nothing.
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	@Override
	public void listSelected(RoadOldMDL road) {
		loadCCTV();
	}

	@Override
	public void roadFav() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
	}

}

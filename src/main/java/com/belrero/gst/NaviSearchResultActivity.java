/*
 * Runs an AMap keyword search for points of interest around the current location and shows the
 * results as rows in a list. Each onResume restarts the search: it resets to page 0, and
 * searchByKey clears the list, builds a new query and PoiSearch, then calls loadData. Results
 * arrive asynchronously in poiSearchListener, which appends one row map per point to mylist. When
 * type is Type_Other, scrolling to the bottom fetches the next page through the same query, and
 * tapping a row expands or collapses it. For any other type, tapping a row saves it through
 * saveNaviPoi and closes the screen.
 */
package com.belrero.gst;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belrero.gst.adapter.NaviSearchResultAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.Navi;
import com.belrero.gst.model.NaviFavMDL;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaviSearchResultActivity extends BaseActivity {
	ListView listView;
	List<HashMap<String, String>> mylist;
	NaviSearchResultAdapter adapter;
	ProgressDialog mProgress;
	AMapLocation mLocation;
	String coor_x, coor_y;
	Navi navi;
	String type;//标示 最后从哪点过来 onlyremark Type_Other	
	String keyword = "";
	PoiResult mCurrentPoiResult;
	PoiSearch.Query query = null;
	PoiSearch poiSearch = null;
	/**
	 * Zero-based page index into the current query; the scroll listener increments it, and
	 * onResume resets it to 0.
	 */
	int currentPage = 0;
	String pointtype="";
	/**
	 * Position of the last expanded row, reused by onPoiSearched to pre-expand that row on the
	 * first page.
	 */
	int selectIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		listView = (ListView) findViewById(R.id.listView);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new NaviSearchResultAdapter(this, mylist);
		listView.setAdapter(adapter);
		Bundle bundle = getIntent().getExtras();
		keyword = keyword+bundle.getString("keyword");
		type = bundle.getString("type");
		pointtype= bundle.getString("pointtips");
		this.setTitle(keyword);
		mLocation = getCurrApplication().getmLocation();
		// Kept as strings because they are copied into every row as loc_x and loc_y and parsed
		// back for the distance.
		coor_x = mLocation.getLongitude() + "";
		coor_y = mLocation.getLatitude() + "";
		navi = new Navi(this);
		if (type.equalsIgnoreCase(NaviSearchActivity.Type_Other)) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

						// Paging only triggers when scrolling stops with the final row visible.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							// Nothing loads until a first result has arrived and set
							// mCurrentPoiResult.
							if (query != null && poiSearch != null && mCurrentPoiResult != null) {
								// With getPageCount() of 3, currentPage 1 gives 2 > 1 and loads
								// page 2; at currentPage 2, 2 > 2 is false and the no-more toast
								// shows.
								if (mCurrentPoiResult.getPageCount() - 1 > currentPage) {
									currentPage++;
									loadData(currentPage);
								} else {
									Toast.makeText(NaviSearchResultActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
								}
							}
						}
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> data = mylist.get(position);
				if (type.equalsIgnoreCase(NaviSearchActivity.Type_Other)) {
					String isshow = data.get("isshow");
					if (TextUtils.isEmpty(isshow)) {
						// Every row's flag is cleared first, so at most one row is expanded at a
						// time.
						for (int i = 0; i < mylist.size(); i++) {
							mylist.get(i).put("isshow", "");
						}
						selectIndex=position;
						data.put("isshow", "1");
						adapter.notifyDataSetChanged();
					} else {
						data.put("isshow", "");
						adapter.notifyDataSetChanged();
					}
				} else {
					saveNaviPoi(data);
				}
			}
		});

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Any dialog left from an earlier search is dismissed before a fresh one replaces it.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		initProgressDialog();
		// Because searchByKey clears mylist, resuming drops earlier pages and shows page 0 again.
		currentPage = 0;
		searchByKey(keyword);
	}
	private void saveNaviPoi(HashMap<String, String> data) {
		NaviFavDAL historyDAL = new NaviFavDAL(this);
		NaviFavMDL fav = new NaviFavMDL();
		fav.setCoor_x(data.get("coor_x"));
		fav.setCoor_y(data.get("coor_y"));
		fav.setName(data.get("name"));
		fav.setPoiid(data.get("id"));
		fav.setType(type);
		fav.setSeq(data.get("address"));
		// The record is stored under the incoming type first; only if that insert reports success
		// is it stored again as Type_History and the screen finished.
		boolean isOK = historyDAL.Insert(fav);
		if (isOK) {
			fav.setType(NaviSearchActivity.Type_History);
			historyDAL.Insert(fav);
			
			finish();
		}
	}
	private void initProgressDialog() {

		mProgress = new ProgressDialog(this);
		mProgress.setIndeterminate(true);
		// The back key can cancel the dialog, but a touch outside it cannot.
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setMessage("正在搜索");
	}
	private void closeProgressDialog() {

		if (mProgress.isShowing())
			mProgress.dismiss();
	}
	private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
			closeProgressDialog();
		}

		@Override
		public void onPoiSearched(PoiResult poiResult, int rCode) {
			closeProgressDialog();
			// Only rCode 0 is handled; any other code just closes the dialog and leaves the list
			// as it was.
			if (rCode == 0) {
				if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
					// A result is used only if its query equals the current query field, so
					// answers to a query that searchByKey has since replaced are ignored.
					if (poiResult.getQuery().equals(query)) {// 是否是同一条
						mCurrentPoiResult = poiResult;
						List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
						poiResult.getSearchSuggestionCitys();
						if (poiItems != null && poiItems.size() > 0) {
							for (int i = 0; i < poiItems.size(); i++) {
								PoiItem poi = poiItems.get(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", poi.getTitle());
								map.put("address", poi.getSnippet());
								map.put("coor_x", poi.getLatLonPoint().getLongitude() + "");
								map.put("coor_y", poi.getLatLonPoint().getLatitude() + "");
								map.put("loc_x", coor_x);
								map.put("loc_y", coor_y);
								map.put("type", NaviSearchActivity.Type_Other);
								map.put("id", poi.getPoiId());
								String disStr = "";
								double lat = ObjectHelper.Convert2Double(coor_y);
								double lon = ObjectHelper.Convert2Double(coor_x);
								LatLng loc = new LatLng(lat, lon);
								LatLng point = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint()
										.getLongitude());
								// A distance is computed only when both parsed coordinates of the
								// current location are positive; otherwise the row's distance is
								// an empty string.
								if (loc != null && point != null && lat > 0 && lon > 0) {
									double distance = MapHelper.getDistance(loc, point);
									disStr = NumberUtil.round(distance, 2) + "";
								}
								map.put("distance", disStr);
								
								// isFav is "1" when NaviFavDAL finds a stored record for this POI
								// id.
								if (new NaviFavDAL(NaviSearchResultActivity.this).Select(poi.getPoiId())==null)
									map.put("isFav", "0");
								else	
									map.put("isFav", "1");
								// Only on page 0, and only for Type_Other, is the row at
								// selectIndex pre-expanded; for example, selectIndex 3 expands the
								// fourth row, while appended later pages start collapsed.
								if (i == selectIndex&&currentPage == 0) {
									if (type.equalsIgnoreCase(NaviSearchActivity.Type_Other))
										map.put("isshow", "1");
									else
										map.put("isshow", "");
								} else {
									map.put("isshow", "");
								}
								map.put("pointtype", pointtype);
								mylist.add(map);
							}
							adapter.notifyDataSetChanged();
							
						}else {
							// Reached when a page returns no items; rows already shown stay in the
							// list.
							setPageLoadNoData();
						}
					}
				}
			}
		}
	};
	private void searchByKey(String keyWord) {
		// 搜索条件的设置
		mylist.clear();
		adapter.notifyDataSetChanged();
		// Twenty results per page, limited to the city code of the current location.
		query = new PoiSearch.Query(keyWord, "", mLocation.getCityCode());
		query.setPageSize(20);// 设置每页返回多少条数据
		query.setPageNum(currentPage);// 设置查询页码
		poiSearch = new PoiSearch(this, query);
		// Limits the search to a radius of 10000 around the current position.
		if (mLocation != null)
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLocation.getLatitude(), mLocation.getLongitude()),
					10000));
		poiSearch.setOnPoiSearchListener(poiSearchListener);
		loadData(currentPage);
	}
	/**
	 * Sets the page on the shared query and starts the asynchronous search; the listener appends
	 * results, so pages accumulate in mylist.
	 */
	private void loadData(int pageindex) {
		query.setPageNum(pageindex);
		
		poiSearch.searchPOIAsyn();
		mProgress.show();
	}
	
}

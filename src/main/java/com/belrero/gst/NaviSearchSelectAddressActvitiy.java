/*
 * Lets the user pick an address for the type passed in the intent's "type" extra, using saved
 * history entries, a keyword search, the favourites and map pickers, or the current location.
 * onCreate builds the views, then loadData fills the list from the NaviFavDAL history rows and
 * starts location updates; afterLocation later sets mLocation from the first fix. For Type_Other,
 * a tapped history row starts navigation from mLocation. For every other type, the row or the
 * current location is stored through savePoi, which closes the screen once the insert succeeds.
 * The list and the adapter share mylist, so changes to it need notifyDataSetChanged.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belrero.gst.adapter.NaviSearchAddressAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.Navi;
import com.belrero.gst.model.NaviFavMDL;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaviSearchSelectAddressActvitiy extends BaseActivity {

	Button btnBack, btnSearch;
	TextView tvFav, tvMap, tvMyLoc;
	EditText etSearch;
	ListView lvHistory;
	/**
	 * Rows for the list, each a map with keys id, name, seq, coor_x (longitude), coor_y (latitude)
	 * and type; the adapter holds the same list by reference.
	 */
	List<HashMap<String, String>> mylist;
	NaviSearchAddressAdapter adapter;
	String type;
	Navi navi;
	/**
	 * First location fix received; it stays null until afterLocation runs, and both navigation and
	 * the my-location option depend on it.
	 */
	AMapLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWidthOutTitle(R.layout.activity_navisearch_selectaddress);
		init();
		loadData();
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		tvFav = (TextView) findViewById(R.id.tvFav);
		tvMap = (TextView) findViewById(R.id.tvMap);
		tvMyLoc = (TextView) findViewById(R.id.tvMyLoc);
		etSearch = (EditText) findViewById(R.id.etSearch);
		lvHistory = (ListView) findViewById(R.id.lvHistory);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new NaviSearchAddressAdapter(this, mylist);
		lvHistory.setAdapter(adapter);

		// The starting intent must carry extras with a "type" string, since the value is used here
		// and compared below without a null check.
		type = getIntent().getExtras().getString("type");
		navi = new Navi(this);

		btnBack.setOnClickListener(clickListener);
		btnSearch.setOnClickListener(clickListener);
		tvFav.setOnClickListener(clickListener);
		tvMap.setOnClickListener(clickListener);
		tvMyLoc.setOnClickListener(clickListener);
		// Navigating to another point needs no saved my-location entry, so that option is hidden
		// for Type_Other.
		if (type.equalsIgnoreCase(NaviSearchActivity.Type_Other)) {
			tvMyLoc.setVisibility(View.GONE);
		}
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> item = mylist.get(position);
				if (type.equalsIgnoreCase(NaviSearchActivity.Type_Other)) {
					// coor_y holds latitude and coor_x longitude, the same layout used when the
					// my-location item is built in the click listener.
					double lat = ObjectHelper.Convert2Double(item
							.get("coor_y"));
					double lon = ObjectHelper.Convert2Double(item
							.get("coor_x"));
					// A zero or negative coordinate is treated as missing, so such a point shows
					// the toast instead of starting navigation, just as a missing fix does.
					if (mLocation != null && lat > 0 && lon > 0) {
						LatLng end = new LatLng(lat, lon);
						navi.launchNavigator(true, mLocation, end);
					} else {
						showShortToast("无法获取定位信息");
					}
				} else {
					savePoi(item);
				}

			}

		});
	}

	/**
	 * Copies the map keys into a NaviFavMDL tagged with this screen's type and inserts it; the
	 * screen stays open when Insert returns false.
	 */
	private void savePoi(HashMap<String, String> item) {
		NaviFavMDL navifav = new NaviFavMDL();
		NaviFavDAL favdal = new NaviFavDAL(this);
		navifav.setName(item.get("name"));
		navifav.setCoor_x(item.get("coor_x"));
		navifav.setCoor_y(item.get("coor_y"));
		navifav.setType(type);
		navifav.setSeq(item.get("seq"));
		navifav.setPoiid(item.get("id"));
		if (favdal.Insert(navifav)) {
			finish();
		}
	}

	private void loadData() {
		NaviFavDAL favdal = new NaviFavDAL(this);
		List<NaviFavMDL> list = favdal
				.SelectByType(NaviSearchActivity.Type_History);
		// With no history rows the list is left untouched, but location updates are still started
		// below.
		if (list != null && list.size() > 0) {
			mylist.clear();
			for (NaviFavMDL item : list) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", item.getPoiid());
				map.put("name", item.getName());
				map.put("seq", item.getSeq());
				map.put("coor_x", item.getCoor_x());
				map.put("coor_y", item.getCoor_y());
				map.put("type", item.getType());
				mylist.add(map);
			}
			adapter.notifyDataSetChanged();
		}
		openLocation(true);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnBack) {
				finish();
			} else if (v.getId() == R.id.btnSearch) {
				String keyword = etSearch.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					showShortToast("请输入查询内容");
				} else {
					// The box is cleared and this screen closes, so going back from the results
					// does not return here.
					etSearch.setText("");
					Bundle bundle = new Bundle();
					bundle.putString("keyword", keyword);
					bundle.putString("type", type);
					bundle.putString("pointtips", "其他");
					openActivity(NaviSearchResultActivity.class, bundle);
					finish();
				}
			} else if (v.getId() == R.id.tvFav) {
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				openActivity(NaviSearchFavActivity.class, bundle);
				// For Home and Company this screen closes behind the picker; for other types it
				// stays on the back stack.
				if (type.equalsIgnoreCase(NaviSearchActivity.Type_Home)
						|| type.equalsIgnoreCase(NaviSearchActivity.Type_Company))
					finish();
			} else if (v.getId() == R.id.tvMap) {
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				openActivity(NaviSearchMapActivity.class, bundle);
				if (type.equalsIgnoreCase(NaviSearchActivity.Type_Home)
						|| type.equalsIgnoreCase(NaviSearchActivity.Type_Company))
					finish();
			} else if (v.getId() == R.id.tvMyLoc) {
				if (mLocation != null) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("id", mLocation.getPoiId());
					item.put("name", mLocation.getAddress());
					// A current-location entry has no sequence, so seq is stored as an empty
					// string.
					item.put("seq", "");
					item.put("coor_x", mLocation.getLongitude() + "");
					item.put("coor_y", mLocation.getLatitude() + "");
					item.put("type", type);
					savePoi(item);
				} else {
					showShortToast("正在搜索我的当前位置");
				}
			}
		}
	};

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		// Only the first fix is kept; later fixes still reach the base class but do not change
		// mLocation or the label text.
		if (mLocation == null) {
			mLocation = location;
			getCurrApplication().setmLocation(mLocation);
			tvMyLoc.setText(mLocation.getAddress());
		}
	}
}

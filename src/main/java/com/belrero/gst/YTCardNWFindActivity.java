/*
 * Lets the user narrow a search for service sites by area, city, district and site type through
 * chained single-choice dialogs, then runs the query and passes the results on. On start,
 * loadDataTask fetches the four option lists on a worker thread and fills the area and type
 * dialogs. Picking an area rebuilds the city dialog from cityArray, and picking a city rebuilds
 * the district dialog from placeArray. Each pick writes an id field (cityid, areaid, type) that
 * searchTask later sends along with the caller's lon and lat. Results get distance labels, are
 * stored in GlobalData.YTCard_network, and a result screen is started.
 */
package com.belrero.gst;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.YTCardShopMDL;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.YTCardWS;
import com.belrero.gst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粤通卡网点查找
 */
public class YTCardNWFindActivity extends BaseActivity {

	TextView tvAera, tvCity, tvPlace, tvNWType;
	Button btnQuery;
	AlertDialog.Builder aeraDialog;
	AlertDialog.Builder cityBuilder;
	AlertDialog.Builder placeBuilder;
	AlertDialog.Builder nwtypeBuilder;
	/**
	 * Option lists from the web service. Each is assigned only when its response reports success,
	 * so any of them can stay null. The dialog builders below read them.
	 */
	JSONArray aeraArray;
	JSONArray cityArray;
	JSONArray placeArray;
	JSONArray nwtypeArray;
	/**
	 * Selected ids sent to querySite. An empty string means nothing is picked, and search will not
	 * run while cityid is empty.
	 */
	String cityid = "", areaid = "", type = "";
	/**
	 * The caller's position as strings from the intent extras. They are passed unchanged to
	 * querySite and to the next screen.
	 */
	String lon = "", lat = "";
	/**
	 * The same position parsed to numbers, used as the reference point for each result's distance.
	 */
	LatLng point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		setTitle("网点查找");
		setBaseContentLayout(R.layout.activity_ytcardnwfind);
		Bundle bundle = this.getIntent().getExtras();
		lon = bundle.getString("lon");
		lat = bundle.getString("lat");
		// LatLng takes latitude first, so lat comes before lon here.
		point = new LatLng(ObjectHelper.Convert2Double(lat),
				ObjectHelper.Convert2Double(lon));
		tvAera = (TextView) findViewById(R.id.tvAera);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvPlace = (TextView) findViewById(R.id.tvPlace);
		tvNWType = (TextView) findViewById(R.id.tvNWType);
		btnQuery = (Button) findViewById(R.id.btnQuery);

		tvAera.setOnClickListener(clickListener);
		tvCity.setOnClickListener(clickListener);
		tvPlace.setOnClickListener(clickListener);
		tvNWType.setOnClickListener(clickListener);
		btnQuery.setOnClickListener(clickListener);

		// The builders are kept as fields and reused. Each later setSingleChoiceItems call
		// replaces the item list, so the city and district dialogs show the options from their
		// most recent rebuild.
		aeraDialog = new AlertDialog.Builder(this);
		cityBuilder = new AlertDialog.Builder(this);
		placeBuilder = new AlertDialog.Builder(this);
		nwtypeBuilder = new AlertDialog.Builder(this);

		// Runs after the listeners are set. Until it finishes, the area and type dialogs have no
		// items.
		loadData();
	}

	/**
	 * 查询
	 */
	private void search() {
		// Does nothing, with no message, until a city is chosen and both coordinates are
		// non-empty. District and type may stay empty.
		if (!cityid.equals("") && !lon.equals("") && !lat.equals("")) {
			new searchTask().execute("");
		}
	}

	/**
	 * 初始化数据
	 */
	private void loadData() {
		new loadDataTask().execute("");
	}

	/**
	 * 设置城市选择框
	 */
	private void setCityDialog(final String id) {
		final List<JSONObject> list = new ArrayList<JSONObject>();
		// Keeps only the cities whose areaid matches the chosen area. The list and cityNames share
		// indices, so the dialog's which index maps back to the right JSON object.
		for (int i = 0; i < cityArray.length(); i++) {
			JSONObject object = cityArray.optJSONObject(i);
			if (JsonUtil.GetString(object, "areaid").equals(id)) {
				list.add(object);
			}
		}
		final String cityNames[] = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			cityNames[i] = JsonUtil.GetString(list.get(i), "cityname");
		}
		cityBuilder.setTitle("请选择城市");
		// Preselects index 0. If the area has no cities, the dialog opens with no items.
		cityBuilder.setSingleChoiceItems(cityNames, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							tvCity.setText(cityNames[which]);
							cityid = JsonUtil.GetString(list.get(which),
									"cityid");
							// Picking a city rebuilds the district dialog for that city, so the
							// district options follow the current city.
							setPlaceDialog(cityid);
						}catch (NullPointerException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
	}

	/**
	 * 设置区域选择框
	 */
	private void setPlaceDialog(String id) {
		final List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < placeArray.length(); i++) {
			JSONObject object = placeArray.optJSONObject(i);
			if (JsonUtil.GetString(object, "cityid").equals(id)) {
				list.add(object);
			}
		}
		// One slot more than the matches, for the leading "all" entry. With three districts the
		// array has four items, and choosing item 2 reads list index 1.
		final String placeItems[] = new String[list.size() + 1];
		placeItems[0] = "全部";
		for (int i = 0; i < list.size(); i++) {
			placeItems[i + 1] = JsonUtil.GetString(list.get(i), "name");
		}
		placeBuilder.setTitle("请选择区域");
		placeBuilder.setSingleChoiceItems(placeItems, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (which == 0) {
								// Choosing "all" sets areaid back to the same empty value it has
								// before any district is picked.
								areaid = "";
							} else {
								// item 0 is "all", so list entries are shifted by one
								areaid = JsonUtil.GetString(list.get(which - 1),
										"regionid");
							}
							tvPlace.setText(placeItems[which]);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opening a parent chooser clears the labels of the fields below it, together with
			// their id fields.
			case R.id.tvAera:
				// show returns at once, so the fields below are cleared as soon as the chooser
				// opens, even if the user then cancels it.
				aeraDialog.show();
				tvCity.setText("");
				tvPlace.setText("");
				tvNWType.setText("");
				cityid = "";
				areaid = "";
				type = "";
				break;
			case R.id.tvCity:
				// Concatenating with an empty string turns the CharSequence label into a String
				// for the comparison. The area label, not an id field, gates the city chooser.
				if (!"".equals("" + tvAera.getText())) {
					cityBuilder.show();
					tvPlace.setText("");
					tvNWType.setText("");
					areaid = "";
					type = "";
				} else {
					DialogHelper.showTost(YTCardNWFindActivity.this, "请先选择片区！");
				}
				break;
			case R.id.tvPlace:
				// Gated on the city label. cityid is set together with that label when a city is
				// picked.
				if (!"".equals("" + tvCity.getText())) {
					placeBuilder.show();
					tvNWType.setText("");
					type = "";
				} else {
					DialogHelper.showTost(YTCardNWFindActivity.this, "请先选择城市！");
				}
				break;
			case R.id.tvNWType:
				// The type chooser has no prerequisite and clears nothing.
				nwtypeBuilder.show();
				break;
			case R.id.btnQuery:
				search();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 异步加载初始下拉数据
	 */
	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Four blocking calls run one after another on the worker thread.
			JSONObject json1 = new YTCardWS().getUnittollArea();
			JSONObject json2 = new YTCardWS().getUnittollCity();
			JSONObject json3 = new YTCardWS().getUnittollRegion();
			JSONObject json4 = new YTCardWS().getUnittollSiteType();
			// All four reads share one try block, so a JSONException on one of them stops the
			// later arrays from being assigned.
			try {
				if (JsonUtil.GetJsonStatu(json1)) {
					aeraArray = json1.getJSONArray("data");
				}
				if (JsonUtil.GetJsonStatu(json2)) {
					cityArray = json2.getJSONArray("data");
				}
				if (JsonUtil.GetJsonStatu(json3)) {
					placeArray = json3.getJSONArray("data");
				}
				if (JsonUtil.GetJsonStatu(json4)) {
					nwtypeArray = json4.getJSONArray("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The return value is unused; onPostExecute reads the array fields directly.
			return null;
		}

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("正在获取数据");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			closeIOSProgressDialog();
			// Only the two lists built into dialogs here are checked. On failure, both the area
			// and type builders keep no items.
			if (aeraArray == null || nwtypeArray == null) {
				showShortToast("网络出错了...");
				return;
			}
			String aeraItems[] = new String[aeraArray.length()];
			for (int i = 0; i < aeraArray.length(); i++) {
				JSONObject object = aeraArray.optJSONObject(i);
				aeraItems[i] = JsonUtil.GetString(object, "areaname");
			}
			aeraDialog.setTitle("请选择片区");
			aeraDialog.setSingleChoiceItems(aeraItems, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// which indexes aeraArray directly because aeraItems was built in
								// the same order.
								JSONObject object = aeraArray
										.getJSONObject(which);
								tvAera.setText(object.getString("areaname"));
								// Rebuilds the city dialog for this area's areaid. The catches
								// keep a bad entry from crashing the click, and the dialog is
								// dismissed either way.
								setCityDialog(JsonUtil.GetString(object,
										"areaid"));
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (NullPointerException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});

			String nwtypeItems[] = new String[nwtypeArray.length()];
			for (int i = 0; i < nwtypeArray.length(); i++) {
				JSONObject object = nwtypeArray.optJSONObject(i);
				nwtypeItems[i] = JsonUtil.GetString(object, "name");
			}
			nwtypeBuilder.setTitle("请选择网点类型");
			nwtypeBuilder.setSingleChoiceItems(nwtypeItems, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								JSONObject object = nwtypeArray
										.getJSONObject(which);
								// Stores the type id that searchTask sends, and shows its name.
								type = object.getString("typeid");
								tvNWType.setText(object.getString("name"));
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (NullPointerException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});
			super.onPostExecute(result);
		}

	}

	/**
	 * 异步加载查询结果
	 */
	class searchTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// The id fields are read on the worker thread when the task runs, so they hold the
			// selections made before the button press. The fourth argument is always empty.
			JSONObject json = new YTCardWS().querySite(cityid, areaid, type,
					"", lon, lat);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			if (result == null) {
				showShortToast("网络出错了...");
				return;
			}
			if (JsonUtil.GetJsonStatu(result)) {
				// The TypeToken subclass keeps the generic List<YTCardShopMDL> type that erasure
				// would drop, so the conversion can build model elements. This local variable
				// shadows the type field, which stays untouched.
				Type type = new TypeToken<List<YTCardShopMDL>>() {
				}.getType();
				List<YTCardShopMDL> YTShoplist = (List<YTCardShopMDL>) JsonTransfer.fromJson(result,
						type);

				for (YTCardShopMDL mdl : YTShoplist) {
					// The distance runs from each shop's stored lat/lon to the caller's point. The
					// shop coordinates are parsed from strings the same way the caller's are.
					double distance = MapHelper.getDistance(
							new LatLng(ObjectHelper.Convert2Double(mdl
									.getArealat()), ObjectHelper
									.Convert2Double(mdl.getArealon())), point);
					// getDistance is already in km. For example, 12.3456 becomes "12.35km".
					mdl.setDis(NumberUtil.round(distance, 2) + "km");
				}

				// The list travels through a shared static field. Only the coordinates go as
				// intent extras.
				GlobalData.YTCard_network = YTShoplist;
				Intent intent = new Intent(YTCardNWFindActivity.this,
						NewYTCardNetworkResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("lon", lon);
				bundle.putString("lat", lat);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showIOSProgressDialog("查询中...", YTCardNWFindActivity.this);
		}

	}

}

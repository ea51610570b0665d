/*
 * Shows the toll price breakdown for one route. loadData reads a JSON object from the "content"
 * intent extra and takes from it the total for each of five vehicle classes, the mileage, the
 * entry and exit station codes, and fixed-width hex strings that encode the per-road segments. It
 * fills the price labels, the route text and a per-road list. A bottom popup wheel picks a vehicle
 * class, and confirming it rewrites each list row's price from that class's array. init must run
 * before loadData, because loadData writes into the views, list and adapter that init sets up.
 */
package com.belrero.gst;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ZennoVio.widget.ArrayWheelAdapter;
import com.ZennoVio.widget.OnWheelScrollListener;
import com.ZennoVio.widget.WheelView;
import com.belrero.gst.adapter.RoadPriceAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.AreaMDL;
import com.belrero.gst.model.RoadMDL;
import com.belrero.gst.model.StationMDL;
import com.belrero.gst.model.TrafficPriceMDL;
import com.belrero.gst.sqlservice.AreaDAL;
import com.belrero.gst.sqlservice.RoadDAL;
import com.belrero.gst.sqlservice.StationDAL;
import com.belrero.gst.util.ListViewUtil;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.inject.InjectView;
import com.belrero.util.DensityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class TrafficPriceActivity extends BaseActivity implements
		View.OnClickListener {
	@InjectView(id = R.id.tvPrice1)
	TextView tvPrice1;
	@InjectView(id = R.id.tvPrice2)
	TextView tvPrice2;
	@InjectView(id = R.id.tvPrice3)
	TextView tvPrice3;
	@InjectView(id = R.id.tvPrice4)
	TextView tvPrice4;
	@InjectView(id = R.id.tvPrice5)
	TextView tvPrice5;
	@InjectView(id = R.id.lvRoute)
	ListView lvRoute;

	EditText etRoute;
	TextView tvPathno, tvMiles;
	String pathno = "";
	String miles = "";
	RoadPriceAdapter adapter;
	/**
	 * Row maps with the keys "roadname", "price" and "miles". The same list object is handed to
	 * the adapter, so rows are changed in place and then announced with notifyDataSetChanged.
	 */
	List<HashMap<String, String>> dataMap;
	StationMDL startStation, endStation;
	List<StationMDL> stationMDLs;
	List<RoadMDL> roadMDLs;
	/**
	 * Parallel arrays decoded from the JSON. Index i of each refers to the same road segment, and
	 * setAdapter builds row i from index i of each.
	 */
	Integer[] roadnos, money1s, money2s, money3s, money4s, money5s, roadmiles;
	Button btnType;
	/**
	 * Wheel position of the chosen class, 0 to 4. It is set when scrolling finishes and read when
	 * confirm is pressed.
	 */
	int selectIndex = 0;
	/**
	 * Five wheel labels. Position k pairs with money(k+1) and with money(k+1)s.
	 */
	String[] types = { "一型车", "二型车", "三型车", "四型车", "五型车" };
	WheelView wheelview;
	Button btncanel, btnconfirm;
	TextView tvselect;
	PopupWindow popselect = null;
	List<AreaMDL> areaMDLs;
	String searchtext = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_trafficprice);
		this.init();
		this.loadData();
	}

	private void init() {
		tvPathno = (TextView) this.findViewById(R.id.tvPathno);
		tvMiles = (TextView) this.findViewById(R.id.tvMiles);
		etRoute = (EditText) this.findViewById(R.id.etRoute);
		btnType = (Button) this.findViewById(R.id.btnType);
		// The popup is built once here and reused by every btnType click.
		popselect = makePopupWindow(TrafficPriceActivity.this);
		areaMDLs = new AreaDAL(this).Select();
		btnType.setOnClickListener(this);
		roadMDLs = new RoadDAL(this).Select();
		stationMDLs = new StationDAL(this).Select();
		dataMap = new ArrayList<HashMap<String, String>>();
		adapter = new RoadPriceAdapter(this, dataMap);
		lvRoute.setAdapter(adapter);
	}

	private void loadData() {
		Bundle bundle = this.getIntent().getExtras();
		String content = bundle.getString("content");
		String pathno = bundle.getString("pathno");
		JSONObject object;
		try {
			object = new JSONObject(content);
			TrafficPriceMDL priceMDL = new TrafficPriceMDL();

			// Each amount arrives as a JSON string and is parsed to a double before it is stored.
			// A missing key throws JSONException, which skips every step after it in the try.
			double money = Double.parseDouble(object.getString("money1"));
			priceMDL.setMoney1(money);
			money = Double.parseDouble(object.getString("money2"));
			priceMDL.setMoney2(money);
			money = Double.parseDouble(object.getString("money3"));
			priceMDL.setMoney3(money);
			money = Double.parseDouble(object.getString("money4"));
			priceMDL.setMoney4(money);
			money = Double.parseDouble(object.getString("money5"));
			priceMDL.setMoney5(money);
			// The miles field keeps the raw value, while the model stores it divided by ten. For
			// example, "1234" is displayed as 123.4 km.
			miles = Double.parseDouble(object.getString("miles")) + "";
			priceMDL.setMiles(Double.parseDouble(object.getString("miles"))
					/ (double) 10);
			String startCode = object.getString("instationcode");
			String endCode = object.getString("outstationcode");
			startStation = new StationDAL(this).SelectByCode(startCode);
			endStation = new StationDAL(this).SelectByCode(endCode);
			priceMDL.setSplitRoadStationComb(object
					.getString("splitroadstationcomb"));

			tvPathno.setText(pathno);
			tvMiles.setText("里程(公里)：" + priceMDL.getMiles());
			this.setTitle(startStation.getStationName() + " 至 "
					+ endStation.getStationName());

			// Road numbers are packed as 2 hex digits each. Amounts and segment mileage use 4 hex
			// digits each.
			roadnos = this.getValues(object.getString("splitroadcomb"), 2);
			money1s = this.getValues(object.getString("splitmoney1comb"), 4);
			money2s = this.getValues(object.getString("splitmoney2comb"), 4);
			money3s = this.getValues(object.getString("splitmoney3comb"), 4);
			money4s = this.getValues(object.getString("splitmoney4comb"), 4);
			money5s = this.getValues(object.getString("splitmoney5comb"), 4);
			roadmiles = this.getValues(object.getString("splitmilescomb"), 4);

			// The adapter step runs only after every array has been decoded, because it indexes
			// money1s and roadmiles by the position in roadnos.
			this.setRouteAndPrice(priceMDL);
			this.setAdapter();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setRouteAndPrice(TrafficPriceMDL price) {
		String route = "";
		route += this.getSplitStation(price.getSplitRoadStationComb()) + "\n";
		etRoute.setText(route);
		tvPrice1.setText(String.valueOf(price.getMoney1()));
		tvPrice2.setText(String.valueOf(price.getMoney2()));
		tvPrice3.setText(String.valueOf(price.getMoney3()));
		tvPrice4.setText(String.valueOf(price.getMoney4()));
		tvPrice5.setText(String.valueOf(price.getMoney5()));
	}

	private void setAdapter() {
		// Adds one row per road number and fetches the road's name from the local table. Prices
		// start as the class-one amounts, to match selectIndex 0.
		for (int i = 0; i < roadnos.length; i++) {
			RoadMDL road = new RoadDAL(this).Select(roadnos[i].intValue());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("roadname", road.getRoadName());
			map.put("price", "" + money1s[i]);
			// Segment mileage is in tenths, as with the total. For example, raw 0x0032 (50) is
			// shown as 5.0.
			map.put("miles", (ObjectHelper.Convert2Double(roadmiles[i]) / (double) 10)
					+ "");
			dataMap.add(map);
		}
		adapter.notifyDataSetChanged();
		// Called after the data change so the height is worked out from the new rows.
		ListViewUtil.setListViewHeightBasedOnChildren(lvRoute);
	}

	private void setAdapter(int index) {
		// Rewrites only the price of each existing row and leaves the road name and mileage as
		// they are. An index outside 0 to 4 changes nothing but still refreshes the list.
		if (index == 0) {
			for (int i = 0; i < dataMap.size(); i++) {
				HashMap<String, String> map = dataMap.get(i);
				map.put("price", "" + money1s[i]);
			}
		} else if (index == 1) {
			for (int i = 0; i < dataMap.size(); i++) {
				HashMap<String, String> map = dataMap.get(i);
				map.put("price", "" + money2s[i]);
			}
		} else if (index == 2) {
			for (int i = 0; i < dataMap.size(); i++) {
				HashMap<String, String> map = dataMap.get(i);
				map.put("price", "" + money3s[i]);
			}
		} else if (index == 3) {
			for (int i = 0; i < dataMap.size(); i++) {
				HashMap<String, String> map = dataMap.get(i);
				map.put("price", "" + money4s[i]);
			}
		} else if (index == 4) {
			for (int i = 0; i < dataMap.size(); i++) {
				HashMap<String, String> map = dataMap.get(i);
				map.put("price", "" + money5s[i]);
			}
		}
		adapter.notifyDataSetChanged();
		ListViewUtil.setListViewHeightBasedOnChildren(lvRoute);
	}

	/**
	 * Splits the combined string into 4-character station codes and joins their names with "-". A
	 * null or empty input gives "".
	 */
	private String getSplitStation(String splitStationComb) {
		if (!ObjectHelper.isEmpty(splitStationComb)) {
			List<String> routes = new ArrayList<String>();
			// The bound length()-3 stops the last slice from running past the end. For a length of
			// 8, i runs from 0 to 4, and only 0 and 4 pass the i % 4 test, which gives two codes.
			for (int i = 0; i < splitStationComb.length() - 3; i++) {
				if (i % 4 == 0) {
					routes.add(splitStationComb.substring(i, i + 4));
				}
			}
			String routeStr = "";
			for (String r : routes) {
				StationMDL station = new StationDAL(this).SelectByCode(r);
				routeStr += station.getStationName() + "-";
			}
			// Drops the trailing "-" that the loop adds after the last name.
			return routeStr.subSequence(0, routeStr.length() - 1).toString();
		} else {
			return "";
		}
	}

	/**
	 * Cuts comb into chunks of width characters and reads each chunk as hexadecimal. For example,
	 * ("000A0014", 4) gives [10, 20] and ("0A1F", 2) gives [10, 31]. Empty or null input returns
	 * null.
	 */
	private Integer[] getValues(String comb, int width) {
		if (!ObjectHelper.isEmpty(comb)) {
			List<Integer> datas = new ArrayList<Integer>();
			for (int i = 0; i < comb.length(); i++) {
				if (i % width == 0) {
					datas.add(Integer.parseInt(comb.substring(i, i + width), 16));
				}
			}
			int size = datas.size();
			Integer[] values = datas.toArray(new Integer[size]);
			return values;
		} else
			return null;
	}

	@Override
	public void onClick(View sender) {
		if (sender.getId() == R.id.btnType) {
			// Opens the class picker along the bottom of the window that holds btnType.
			popselect.showAtLocation(btnType, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Inflates the wheel layout and wires the wheel, the cancel button and the confirm button to
	 * the shared fields selectIndex, tvselect and btnType.
	 */
	private PopupWindow makePopupWindow(Context context) {
		PopupWindow window = new PopupWindow(context);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popwheellayout, null);
		window.setContentView(contentView);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));// 设置透明色
		btncanel = (Button) contentView.findViewById(R.id.btncancel);
		btnconfirm = (Button) contentView.findViewById(R.id.btnconfirm);
		tvselect = (TextView) contentView.findViewById(R.id.tvtitle);
		wheelview = (WheelView) contentView.findViewById(R.id.wlteam);
		ArrayWheelAdapter<String> gsladapter = new ArrayWheelAdapter<String>(this, types);
		gsladapter.setTextSize(18);
		gsladapter.setGravity(Gravity.CENTER);
		wheelview.setViewAdapter(gsladapter);
		wheelview.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Only a finished scroll updates the choice, so the title always shows the class
				// that confirm will apply.
				selectIndex = wheel.getCurrentItem();
				tvselect.setText(types[selectIndex]);
			}
		});
		btncanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel closes the picker without applying anything, but selectIndex keeps the
				// last scrolled value.
				popselect.dismiss();
			}
		});
		btnconfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm relabels the button, reprices every row for the chosen class, and then
				// closes the picker.
				btnType.setText(types[selectIndex] + "(元)");
				setAdapter(selectIndex);
				popselect.dismiss();
			}
		});
		ViewGroup.LayoutParams wheelsfzparams = wheelview.getLayoutParams();
		// The wheel and the window are both sized to a third of the screen height minus 100 px.
		// For example, a height of 1920 gives 540 px.
		wheelsfzparams.height = DensityHelper.getScreenHeight(TrafficPriceActivity.this) / 3 - 100;

		window.setWidth(DensityHelper.getScreenWidth(TrafficPriceActivity.this));
		window.setHeight(DensityHelper.getScreenHeight(TrafficPriceActivity.this) / 3 - 100);
		// A focusable popup receives touch and key events while it is open. Touches outside it are
		// not handled by it.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(false);
		return window;
	}

}

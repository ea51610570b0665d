/*
 * Lets the user build a custom road route step by step, from an entry station to an exit station,
 * and then asks the price web service to quote it. Each step lists the roads linked to the current
 * road. goNext pushes the chosen link onto roadnos and selectIndexs and appends its two station
 * codes to totalRoute, and backTo pops the last step and rebuilds the list. These three structures
 * must change together. OK appears only when the chosen road is the destination's road. The
 * request then runs in an AsyncTask, which stores the result in GlobalData and closes the screen.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.gst.adapter.RoadNameAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RoadMDL;
import com.belrero.gst.model.RoadRelateMDL;
import com.belrero.gst.model.StationMDL;
import com.belrero.gst.sqlservice.RoadDAL;
import com.belrero.gst.sqlservice.RoadRelateDAL;
import com.belrero.gst.sqlservice.StationDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.PriceWS;
import com.belrero.util.JsonUtil;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrafficPriceMyRouteActivity extends BaseActivity {
	TextView tvStart, tvEnd;
	EditText etRoute;
	Button btnNext, btnOK, btnPre;
	ListView lvRoads;
	StationMDL start, end;
	RoadMDL startRoad, endRoad;
	/**
	 * These come from the intent. outroadno is the destination road, which is compared against
	 * each selection to decide whether OK is shown.
	 */
	String instationcode, outstationcode, inroadno, outroadno, instationno,
			outstationno;
	RoadNameAdapter adapter;
	List<RoadRelateMDL> relates;
	/**
	 * This is the list the adapter displays. It is cleared and refilled in place by loadRoads.
	 */
	List<RoadRelateMDL> selectRoads;
	List<RoadRelateMDL> roadnos;
	List<Integer> selectIndexs;
	/**
	 * The route built so far: the start station code followed by each step's in and out station
	 * codes.
	 */
	String totalRoute = "";
	String selectRoadNo = "";
	String selectShowName = "";
	/**
	 * Vehicle class index passed through from the caller. It is written to GlobalData on success.
	 */
	int index = -1;
	/**
	 * Position of the chosen row in selectRoads, or -1 before any pick.
	 */
	int selectRoadIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_price_myroute);
		this.setTitle("自定义路径");

		tvStart = (TextView) this.findViewById(R.id.tvStart);
		tvEnd = (TextView) this.findViewById(R.id.tvEnd);
		etRoute = (EditText) this.findViewById(R.id.etRoute);
		btnOK = (Button) this.findViewById(R.id.btnOK);
		btnNext = (Button) this.findViewById(R.id.btnNext);
		btnPre = (Button) this.findViewById(R.id.btnPre);
		lvRoads = (ListView) this.findViewById(R.id.lvRoads);
		roadnos = new ArrayList<RoadRelateMDL>();
		selectRoads = new ArrayList<RoadRelateMDL>();
		selectIndexs = new ArrayList<Integer>();
		adapter = new RoadNameAdapter(this, selectRoads);
		lvRoads.setAdapter(adapter);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			instationcode = bundle.getString("instationcode");
			inroadno = bundle.getString("inroadno");
			outstationcode = bundle.getString("outstationcode");
			outroadno = bundle.getString("outroadno");
			index = bundle.getInt("selectindex");
		}

		start = new StationDAL(this).Select(instationcode);
		end = new StationDAL(this).Select(outstationcode);
		instationno = start.getStationNo() + "";
		outstationno = end.getStationNo() + "";
		startRoad = new RoadDAL(this).Select(start.getRoadNo());
		endRoad = new RoadDAL(this).Select(end.getRoadNo());

		tvStart.setText(start.getStationName().toString() + "\n("
				+ startRoad.getRoadName() + ")");
		tvEnd.setText(end.getStationName().toString() + "\n("
				+ endRoad.getRoadName() + ")");
		// 点击选中关联道路

		lvRoads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks exactly one row with "1" and clears the rest to "0", so the adapter shows
				// a single selection.
				selectRoadIndex = position;
				selectRoadNo = selectRoads.get(position).getOutroadno();
				selectShowName = selectRoads.get(position).getShowname();
				for (int i = 0; i < selectRoads.size(); i++) {
					if (i != position) {
						selectRoads.get(i).setSelect("0");
					} else {
						selectRoads.get(i).setSelect("1");
					}
				}
				// The route can be finished only when the chosen link leads onto the destination's
				// road. The comparison ignores case.
				if (outroadno.equalsIgnoreCase(selectRoadNo)) {
					btnOK.setVisibility(View.VISIBLE);
				} else {
					btnOK.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
			}
		});

		btnPre.setOnClickListener(clickListener);
		btnNext.setOnClickListener(clickListener);
		btnOK.setOnClickListener(clickListener);
		// The route code starts with the entry station, and the first list shows the roads linked
		// to the entry station's road.
		totalRoute += start.getStationCode();
		loadRoads(start.getRoadNo() + "");
		etRoute.setText(start.getStationName() + "-" + startRoad.getRoadName());
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btnPre) {
				backTo();
			} else if (view.getId() == R.id.btnNext) {
				goNext();
			} else if (view.getId() == R.id.btnOK) {
				// The full path is the steps so far, then the selected link's two codes, then the
				// exit station code. It is sent together with the start and end codes.
				String path = totalRoute
						+ selectRoads.get(selectRoadIndex).getInstationcode()
						+ selectRoads.get(selectRoadIndex).getOutstationcode()
						+ end.getStationCode();
				new getRouteTask()
						.execute(start.getStationCode(), end.getStationCode(),
								path);
			}
		}
	};

	private void backTo() {
		if (roadnos != null && roadnos.size() > 0) {
			// The popped step's road and row are restored as the selection, so pressing Next again
			// re-enters the same step.
			selectRoadNo = roadnos.get(roadnos.size() - 1).getOutroadno() + "";
			selectRoadIndex = selectIndexs.get(selectIndexs.size() - 1);
			roadnos.remove(roadnos.size() - 1);
			// Once the last step has been removed, the screen returns to the start state and Back
			// is hidden.
			if (roadnos.size() == 0) {
				selectIndexs.remove(selectIndexs.size() - 1);
				totalRoute = start.getStationCode();
				// 重新加载
				loadRoads(start.getRoadNo() + "");
				etRoute.setText(start.getStationName() + "-"
						+ startRoad.getRoadName());
				if (btnPre.getVisibility() == View.VISIBLE)
					btnPre.setVisibility(View.GONE);
			} else {
				selectIndexs.remove(selectIndexs.size() - 1);
				loadRoads(roadnos.get(roadnos.size() - 1).getOutroadno() + "");
				String routes = "";
				for (RoadRelateMDL roadRelate : roadnos) {
					RoadMDL road = new RoadDAL(this).Select(ObjectHelper.Convert2Int(roadRelate
							.getOutroadno()));
					routes += "-" + road.getRoadName();
				}
				// Removes the last 8 characters, which matches the two codes goNext appended for
				// this step when each code is four characters long.
				totalRoute = totalRoute.subSequence(0, totalRoute.length() - 8)
						.toString();
				etRoute.setText(start.getStationName() + "-"
						+ startRoad.getRoadName() + routes);
			}
			// Runs after loadRoads has refilled the list for the previous road, so the restored
			// index points into the new rows.
			selectRoads.get(selectRoadIndex).setSelect("1");
			if (selectRoadNo.equalsIgnoreCase(outroadno)) {
				btnOK.setVisibility(View.VISIBLE);
			} else {
				btnOK.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void goNext() {
		// Next needs a chosen road. selectRoadNo is cleared after each step, so every step needs a
		// fresh pick.
		if (!ObjectHelper.isEmpty(selectRoadNo)) {
			if (btnPre.getVisibility() == View.GONE)
				btnPre.setVisibility(View.VISIBLE);
			String routes = "";
			// The names of the earlier steps are collected before the new step is added, and the
			// new road's name is then appended last.
			for (RoadRelateMDL roadRelate : roadnos) {
				RoadMDL road = new RoadDAL(this).Select(ObjectHelper.Convert2Int(roadRelate.getOutroadno()));
				routes += "-" + road.getRoadName();
			}
			RoadRelateMDL roadno = selectRoads.get(selectRoadIndex);
			// The row index is pushed so that backTo can restore it.
			selectIndexs.add(selectRoadIndex);
			RoadMDL road = new RoadDAL(this).Select(ObjectHelper.Convert2Int(roadno
					.getOutroadno()));
			totalRoute += selectRoads.get(selectRoadIndex).getInstationcode()
					+ selectRoads.get(selectRoadIndex).getOutstationcode();
			roadnos.add(roadno);
			routes += "-" + road.getRoadName();
			etRoute.setText(start.getStationName() + "-"
					+ startRoad.getRoadName() + routes);
			// The list switches to the roads linked to the newly chosen road. OK is hidden until a
			// row leading to the destination is picked.
			loadRoads(selectRoadNo);
			selectRoadNo = "";
			btnOK.setVisibility(View.GONE);
		} else {
			showShortToast("请选择关联道路");
		}
	}

	/**
	 * 加载关联道路
	 * 
	 * @param inroadno
	 */
	private void loadRoads(String inroadno) {
		// A null result from the DAL leaves the list empty, and because notifyDataSetChanged is
		// skipped in that case, stale rows may stay on screen.
		relates = new RoadRelateDAL(this).Select(inroadno);
		selectRoads.clear();
		if (relates != null) {
			selectRoads.addAll(relates);
			adapter.notifyDataSetChanged();
		}
	}

	private class getRouteTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String instationcode = params[0];
				String outstationcode = params[1];
				String path = params[2];
				JSONObject result = new PriceWS().getMyPriceRoute(
						instationcode, outstationcode, path);
				// Any exception, or a response whose status check fails, gives null.
				if (JsonHelper.GetJsonStatu(result)) {
					return result;
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			// On failure the stored price data is cleared and the screen stays open. On success
			// the "data" object and the class index are saved for the caller, and the activity
			// finishes.
			if (result == null) {
				GlobalData.Price_Content = "";
				GlobalData.Price_SelectIndex = -1;
			} else {
				try {
					JSONObject object = JsonUtil.GetJsonObject(result, "data");
					GlobalData.Price_Content = object.toString();
					GlobalData.Price_SelectIndex = index;
					finish();
				} catch (Exception e) {

				}
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("查询中，请稍候 ……");
		}
	}
}

/*
 * Picks an area, then a road in that area, then a station on that road, using three linked wheels
 * fed from lists given to the constructor. The constructor builds the area name and number arrays,
 * and onCreate fills the area wheel and cascades from area index 0. Moving the area wheel filters
 * roads by area number and resets the station wheel. Moving the road wheel filters stations by
 * road number. OK copies the current station's name, code and number into public fields that stay
 * readable after dismissal; Cancel only closes.
 */
package com.belrero.gst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ZennoVio.widget.ArrayWheelAdapter;
import com.ZennoVio.widget.OnWheelChangedListener;
import com.ZennoVio.widget.WheelView;
import com.belrero.gst.R;
import com.belrero.gst.model.AreaMDL;
import com.belrero.gst.model.RoadMDL;
import com.belrero.gst.model.StationMDL;
import com.belrero.util.DensityHelper;

import java.util.LinkedList;
import java.util.List;

public class SelectStationDialog extends Dialog implements
		OnWheelChangedListener, View.OnClickListener {

	Context mContext;
	RelativeLayout relative;
	WheelView areaWheelView;
	WheelView roadWheelView;
	WheelView stationWheelView;
	/**
	 * stations, stationCode and stationID are parallel: the same index describes the same station,
	 * and all three are rebuilt whenever the road changes.
	 */
	String[] stations;// 保存站点名称
	String[] stationCode;// 保存站点编码
	String[] stationID;
	String[] roads;// 保存路段名称
	/**
	 * Parallel to roads, holding the road number used to filter stations.
	 */
	int[] roadNos;
	String[] areas;// 保存区域名称
	int[] areaNos;// 保存区域序号
	Button btnOK;
	Button btnCancel;
	/**
	 * Updated as the area and road wheels move, not only on OK.
	 */
	public int selectAreaNo;// 当前选择区域序号
	public int selectRoadNo;// 当前选择的路段序号
	public String selectStationID;
	public String selectStationCode;// 当前选择的站点编码
	public String selectStationName;
	List<AreaMDL> areaMDLs;// 保存获取的区域信息
	List<RoadMDL> roadMDLs;// 保存获取的所有路段信息
	List<StationMDL> stationMDLs;// 保存获取的所有站点信息

	/**
	 * All three lists must be non-null; areaMDLs is read here and the other two whenever the
	 * wheels change.
	 */
	public SelectStationDialog(Context context, List<AreaMDL> areaMDLs,
			List<RoadMDL> roadMDLs, List<StationMDL> stationMDLs) {
		super(context, R.style.event_dialog);
		this.mContext = context;
		this.areaMDLs = areaMDLs;
		this.roadMDLs = roadMDLs;
		this.stationMDLs = stationMDLs;
		areas = new String[areaMDLs.size()];// 全部区域名称
		areaNos = new int[areaMDLs.size()];// 全部区域序号
		for (int i = 0; i < areaMDLs.size(); i++) {
			areas[i] = areaMDLs.get(i).getAreaName();// 保存区域名称
			areaNos[i] = areaMDLs.get(i).getAreaNo();// 保存区域序号
		}
		// Must be requested before setContentView, which happens later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_showselectstation);
		areaWheelView = (WheelView) findViewById(R.id.areaWheelView);
		roadWheelView = (WheelView) findViewById(R.id.roadWheelView);
		stationWheelView = (WheelView) findViewById(R.id.stationWheelView);
		relative = (RelativeLayout) findViewById(R.id.relative);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		areaWheelView.addChangingListener(this);
		roadWheelView.addChangingListener(this);
		ArrayWheelAdapter<String> areaAdapter = new ArrayWheelAdapter<String>(
				mContext, areas);
		areaAdapter.setTextSize(15);
		areaAdapter.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		areaWheelView.setViewAdapter(areaAdapter);// 区域

		setRoadWheelViewAdapter(0);// 路段
		setStationWheelView(0);// 站点
		ViewGroup.LayoutParams pa = relative.getLayoutParams();
		// Width is the screen width minus 100 pixels and height is a third of the screen height;
		// for example a 1080x1920 screen gives 980x640.
		pa.width = DensityHelper.getScreenWidth(mContext) - 100;
		pa.height = DensityHelper.getScreenHeight(mContext) / 3;
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Both arrays are sized to the filtered list, so a road-less area yields zero-length arrays.
	 */
	private void GetRoadNameArray(List<RoadMDL> datas) {
		roads = new String[datas.size()];
		roadNos = new int[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			roads[i] = datas.get(i).getRoadName();
			roadNos[i] = datas.get(i).getRoadNo();
		}
	}

	private void GetStationNameArray(List<StationMDL> datas) {
		stations = new String[datas.size()];
		stationCode = new String[datas.size()];
		stationID = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			stations[i] = datas.get(i).getStationName();
			stationCode[i] = datas.get(i).getStationCode();
			// The numeric station number is turned into a string by concatenation.
			stationID[i] = datas.get(i).getStationNo() + "";
		}
	}

	/******************************** 区域文本框选择事件 *******************************/
	private void setRoadWheelViewAdapter(int newValue) {
		// With no areas, the method returns and the road and station wheels get no adapters.
		if (areaNos == null || areaNos.length <= 0) {
			return;
		}
		// Maps the wheel index to an area number. For example, with areaNos {3, 7}, index 1
		// selects area 7 and keeps the roads whose area number is 7, in input order.
		selectAreaNo = areaNos[newValue];// 选择区域
		List<RoadMDL> arearoadlist = new LinkedList<RoadMDL>();// 新建数据源
		for (RoadMDL roadMDL : roadMDLs) {
			if (roadMDL.getAreaNo() == selectAreaNo) {
				arearoadlist.add(roadMDL);
			}
		}
		GetRoadNameArray(arearoadlist);// 路段名称列表
		ArrayWheelAdapter<String> roadAdapter = new ArrayWheelAdapter<String>(
				mContext, roads);
		roadAdapter.setTextSize(15);
		roadAdapter.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		roadWheelView.setViewAdapter(roadAdapter);
		if (arearoadlist != null && arearoadlist.size() > 0) {
			roadWheelView.setCurrentItem(0);
			// Returns the road wheel to its first entry and loads that road's stations.
			setStationWheelView(0);
		} else {
			// An area without roads has no stations either.
			GetStationNameArray(new LinkedList<StationMDL>());
			stationWheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, stations));
		}
	}

	/******************************** 线路文本框选择事件 *******************************/
	private void setStationWheelView(int newValue) {
		// roadNos comes from the most recent area filter, so an empty area makes this return
		// early.
		if (roadNos == null || roadNos.length <= 0) {
			return;
		}
		// Maps the road wheel index to a road number. For example, with roadNos {12, 15}, index 1
		// keeps the stations whose road number is 15.
		selectRoadNo = roadNos[newValue];

		List<StationMDL> roadstationlist = new LinkedList<StationMDL>();
		for (StationMDL stationMDL : stationMDLs) {
			if (stationMDL.getRoadNo() == selectRoadNo) {
				roadstationlist.add(stationMDL);
			}
		}
		GetStationNameArray(roadstationlist);// 站点名称列表
		ArrayWheelAdapter<String> stationAdapter = new ArrayWheelAdapter<String>(
				mContext, stations);
		stationAdapter.setTextSize(15);
		stationAdapter.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		stationWheelView.setViewAdapter(stationAdapter);
		// When the road has no stations, the wheel gets an empty adapter and its position is left
		// as it was.
		if (roadstationlist != null && roadstationlist.size() > 0)
			stationWheelView.setCurrentItem(0);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only the area and road wheels are registered for changes, so the station wheel never
		// reaches this switch.
		switch (wheel.getId()) {
		case R.id.areaWheelView:
			// 区域选择事件
			setRoadWheelViewAdapter(newValue);
			break;
		case R.id.roadWheelView:
			setStationWheelView(newValue);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOK) {
			// Without a station to pick, OK closes the dialog as Cancel does.
			if (stations != null && stations.length > 0) {
				// All three arrays are read at the same wheel position, so the name, code and
				// number belong to one station.
				selectStationName = stations[stationWheelView.getCurrentItem()];
				selectStationCode = stationCode[stationWheelView.getCurrentItem()];
				selectStationID = stationID[stationWheelView.getCurrentItem()];
			}
			this.dismiss();
		} else if (v.getId() == R.id.btnCancel) {
			this.dismiss();
		}
	}
}

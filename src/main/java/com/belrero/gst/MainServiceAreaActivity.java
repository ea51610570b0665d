/*
 * Shows two lists of roads, one filled from RoadNewDAL and one from RoadOldDAL, and lets the right
 * title button swap which list is visible. The type field records which list is showing
 * ("RoadOldID" or "RoadNewID"). It is the only link between the toggle and the item click handler.
 * The click handler looks up the tapped road in the matching DAL and opens ServiceAreaActivity
 * with the road type and id as string extras. Both lists are loaded once, in init.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gst.adapter.RoadNewListAdapter;
import com.belrero.gst.adapter.RoadOldListAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.RoadNewMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.ServiceAreaMDL;
import com.belrero.gst.sqlservice.RoadNewDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainServiceAreaActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	ListView lvNewRoadList, lvOldRoadList;
	/**
	 * Holds either "RoadOldID" or "RoadNewID"; the same string is sent as the "roadtype" extra to
	 * ServiceAreaActivity.
	 */
	String type = "";
	List<RoadNewMDL> roadNewMDLs;
	List<RoadOldMDL> roadOldMDLs;
	List<ServiceAreaMDL> serviceAreas;
	ArrayList<HashMap<String, String>> myNewlist;
	ArrayList<HashMap<String, String>> myOldlist;
	RoadNewListAdapter adapterNew;
	RoadOldListAdapter adapterOld;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_mainservicearea);
		init();
	}

	private void init() {
		setTitle("服务设施");
		setRightText("新国标");
		lvNewRoadList = (ListView) findViewById(R.id.lvNewRoadList);
		lvOldRoadList = (ListView) findViewById(R.id.lvOldRoadList);
		setRightRes(R.drawable.btn_blue_selector);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.space_size_default);
		getRightButton().setPadding(padding, 0, padding, 0);
		// Matches the initial button text set above: onClick reads that text as "old list showing"
		// and switches to the new list on the first press.
		type = "RoadOldID";
		myNewlist = new ArrayList<HashMap<String, String>>();
		adapterNew = new RoadNewListAdapter(this, myNewlist,
				R.layout.view_item_mainservicearealist_new, new String[] {
						"ShortName", "Name", "Code", "IcoFile" }, new int[] {
						R.id.tvShortName, R.id.tvName });
		lvNewRoadList.setAdapter(adapterNew);
		setRoadNewData();
		myOldlist = new ArrayList<HashMap<String, String>>();
		adapterOld = new RoadOldListAdapter(this, myOldlist);
		lvOldRoadList.setAdapter(adapterOld);
		SetRoadOldData();
		getRightButton().setOnClickListener(this);
		lvNewRoadList.setOnItemClickListener(this);
		lvOldRoadList.setOnItemClickListener(this);
	}

	/**
	 * Refills myNewlist in place rather than replacing it, because the adapter was built on that
	 * same list object; a null result from the DAL leaves the previous rows untouched.
	 */
	private void setRoadNewData() {
		roadNewMDLs = new RoadNewDAL(this).Select();
		if (roadNewMDLs != null) {
			this.myNewlist.clear();
			for (int i = 0; i < roadNewMDLs.size(); i++) {
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("ShortName", roadNewMDLs.get(i).getShortName());
				map1.put("Name", roadNewMDLs.get(i).getName());
				map1.put("Code", roadNewMDLs.get(i).getCode());
				map1.put("IcoFile", roadNewMDLs.get(i).getIcoFile());
				map1.put("miles", roadNewMDLs.get(i).getMiles());
				map1.put("diretion", roadNewMDLs.get(i).getDirection());
				map1.put("passpoint", roadNewMDLs.get(i).getPasspoint());
				myNewlist.add(map1);
			}
			adapterNew.notifyDataSetChanged();
		}
	}

	private void SetRoadOldData() {
		roadOldMDLs = new RoadOldDAL(this).Select();
		if (roadOldMDLs != null) {
			this.myOldlist.clear();
			for (int i = 0; i < roadOldMDLs.size(); i++) {
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("ShortName", roadOldMDLs.get(i).getShortName());
				map1.put("StartEnd", roadOldMDLs.get(i).getStartEnd());
				// Appending "" stores the icon value in its string form whatever type getIcoFile
				// returns.
				map1.put("IcoFile", roadOldMDLs.get(i).getIcoFile() + "");
				map1.put("picurl", roadOldMDLs.get(i).getPicurl());
				myOldlist.add(map1);
			}
			adapterOld.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBaseRight:
			// The button's own text is the toggle state: each press flips the text, the type and
			// which list is visible together.
			if (getRightButton().getText().toString().equals("新国标")) {
				type = "RoadNewID";
				lvNewRoadList.setVisibility(View.VISIBLE);lvOldRoadList.setVisibility(View.INVISIBLE);
				setRightText("旧国标");
			} else {
				type = "RoadOldID";
				lvNewRoadList.setVisibility(View.INVISIBLE);lvOldRoadList.setVisibility(View.VISIBLE);
				setRightText("新国标");
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Reads the roads again from the DAL of the visible list and takes the entry at the
		// clicked position, relying on the DAL returning rows in the same order used to fill that
		// list; the id is then sent as a string, e.g. road id 12 becomes extra "12".
		int roadId = 0;
		if (type.equals("RoadNewID")) {
			RoadNewMDL roadNewMDL = new RoadNewDAL(this).Select().get(arg2);
			if (roadNewMDL == null) {
				return;
			} else {
				roadId = roadNewMDL.getRoadNewId();
			}
		} else {
			RoadOldMDL roadOldMDL = new RoadOldDAL(this).Select().get(arg2);
			if (roadOldMDL == null) {
				return;
			} else {
				roadId = roadOldMDL.getRoadOldId();
			}
		}
		Intent i = new Intent(this, ServiceAreaActivity.class);
		i.putExtra("roadtype", type);
		i.putExtra("id", roadId + "");
		startActivity(i);
	}
}

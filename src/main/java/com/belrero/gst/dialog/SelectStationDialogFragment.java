/*
 * Shows a dialog in which the user picks one toll-station point on a given road from a cyclic
 * wheel, then hands its name and new station number to a callback. newInstance packs the road id
 * and title into the arguments. onCreateView reads them, shows the title and starts
 * GetStationTask, which loads and filters the points off the UI thread and then fills the parallel
 * name and number arrays and the wheel adapter. Pressing OK uses the wheel's current index into
 * both arrays.
 */
package com.belrero.gst.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ZennoVio.widget.ArrayWheelAdapter;
import com.ZennoVio.widget.OnWheelChangedListener;
import com.ZennoVio.widget.WheelView;
import com.belrero.gst.R;
import com.belrero.gst.common.AllEntitiesOperater;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.StationMDL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.sqlservice.StationDAL;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送收费站
 */
public class SelectStationDialogFragment extends DialogFragment implements OnWheelChangedListener,View.OnClickListener {
	Button btnBack, btnOK;
	TextView tvTitle;
	private String selectedStation,selectedStationno;
	protected OnSelectedStationInterface onSelectedInterface;
	/**
	 * Parallel arrays filled in onPostExecute: index i of stationNames and stationNo describe the
	 * same point, and both stay null when the road has no toll-station points.
	 */
	String[] stationNames,stationNo;
	WheelView stationWheelView;
	ArrayWheelAdapter<String> adapter;
	List<RoadPoiMDL> stations;
	List<StationMDL> stations2;
	String roadoldid;
	/**
	 * Holds the most recent instance made by newInstance; each call overwrites it.
	 */
	static SelectStationDialogFragment f;

	/**
	 * Road id and title go into the arguments Bundle, which the framework keeps when it re-creates
	 * the fragment, and onCreateView reads them back from there.
	 */
	public static SelectStationDialogFragment newInstance(String roadoldid,String title) {
		f = new SelectStationDialogFragment();
		f.setStyle(DialogFragment.STYLE_NORMAL, R.style.baseCustomDialog);
		Bundle bd = new Bundle();
		bd.putString("roadoldid", roadoldid);
		bd.putString("title", title);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactview = inflater.inflate(
				R.layout.dialogfragment_broadcast_selectstation, container,
				false);

		btnBack = (Button) contactview.findViewById(R.id.btnBack);
		btnOK = (Button) contactview.findViewById(R.id.btnOK);
		tvTitle = (TextView) contactview.findViewById(R.id.tvTitle);

		
		stationWheelView = (WheelView) contactview.findViewById(R.id.stationWheelView);
		Bundle bd = getArguments();
		tvTitle.setText(bd.getString("title"));
		roadoldid = bd.getString("roadoldid");
		// Loading is asynchronous, so the wheel has no adapter when the view is returned; it gets
		// one only in onPostExecute, and only if stations were found.
		setData();
        
        stationWheelView.setCyclic (true);
		
		btnBack.setOnClickListener(this);
		btnOK.setOnClickListener(this);

		return contactview;
	}

	public void setSelectedInterface(OnSelectedStationInterface selectedInterface) {
		this.onSelectedInterface = selectedInterface;
	}

	public interface OnSelectedStationInterface {
		void setData(String station,String no);
	}
	
	private void setData(){
		new GetStationTask().execute("");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			dismiss();
		}else if (v.getId() == R.id.btnOK) {
			// no stations loaded yet, or none on this road
			if (stationNames == null || stationNames.length == 0) {
				dismiss();
				return;
			}
			// The wheel's current item is used as an index into both arrays; e.g. if the wheel
			// shows the third entry, index 2 picks stationNames[2] and stationNo[2].
			selectedStation  = stationNames[stationWheelView.getCurrentItem()];
			selectedStationno = stationNo[stationWheelView.getCurrentItem()];
			// onSelectedInterface must have been set through setSelectedInterface before OK is
			// pressed with stations loaded.
			onSelectedInterface.setData(selectedStation, selectedStationno);
			dismiss();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}
	
	private  class GetStationTask extends AsyncTask<String, Integer, List<RoadPoiMDL>>
    {
		
		protected void onPostExecute(List<RoadPoiMDL> result) {
			super.onPostExecute(result);
			if(result != null && result.size() > 0){
				// Sized from the stations field, which doInBackground filled and also returned as
				// result, so both refer to the same list.
				stationNames = new String[stations.size()];
				stationNo = new String[stations.size()];
				for(int i = 0;i<stationNames.length;i++){
					stationNames[i] = stations.get(i).getName();
					stationNo[i] = stations.get(i).getNewStationNo();
				}
				adapter = new ArrayWheelAdapter<String>(stationNames);
		        stationWheelView.setAdapter(adapter);
			}
		}
		protected void onPreExecute() {
            super.onPreExecute();
        } 
		@Override
		protected List<RoadPoiMDL> doInBackground(String... params) {
			// Loads every road point via RoadPoiDAL, then keeps those on the road whose id is the
			// roadoldid argument converted to int by ObjectHelper.Convert2Int.
			List<RoadPoiMDL> roadpois = AllEntitiesOperater.getPoiMDLByRoadOldId(ObjectHelper.Convert2Int(roadoldid),new RoadPoiDAL(getActivity()).Select());
			stations2 = new StationDAL(getActivity()).Select();
			stations = new ArrayList<RoadPoiMDL>();
			for(RoadPoiMDL poi : roadpois){
				// Only points whose type equals the PoiTypeEnum.收费站 code are kept; e.g. of five
				// points on the road with two of that type, the wheel shows two entries.
				if(poi.getPointType().equals(PoiTypeEnum.收费站.getCode())){
					stations.add(poi);
				}
			}
			return stations;
		}

    }
	

}

/*
 * Shows the two travel directions of a road, loaded from local storage by its id, on a wheel and
 * reports the one picked. newInstance stores the road id and title in the fragment arguments.
 * onCreateView reads them back, fills the wheel through setData and wires both buttons. On OK the
 * chosen index (0 or 1) and its text go to the OnSelectedDirectInterface listener and to the
 * static selectedStation, and then the fragment closes.
 */
package com.belrero.gst.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ZennoVio.widget.ArrayWheelAdapter;
import com.ZennoVio.widget.OnWheelChangedListener;
import com.ZennoVio.widget.WheelView;
import com.belrero.gst.R;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.util.DensityHelper;

import java.util.List;

/**
 * 选择道路方向
 */
public class SelectDirectionDialogFragment extends DialogFragment implements OnWheelChangedListener, android.view.View.OnClickListener{
	/**
	 * Static, so it holds only the instance made by the latest newInstance call.
	 */
	static SelectDirectionDialogFragment f;
	Button btnBack;
	Button btnOK;
	TextView tvTitle;
	WheelView directionWheelView;
	ArrayWheelAdapter<String> adapter;
	List<RoadPoiMDL> stations;
	RoadOldMDL roadOld;
	/**
	 * Static, so the last pick stays readable after the fragment closes, and every OK press
	 * overwrites it.
	 */
	public static String selectedStation;
	String roadoldid;
	String[] directions;
	public static SelectDirectionDialogFragment newInstance(String roadoldid,String title){
		f=new SelectDirectionDialogFragment();
		f.setStyle(DialogFragment.STYLE_NORMAL, R.style.baseCustomDialogNobg);
		Bundle args = new Bundle();
		args.putString("roadoldid", roadoldid);
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.dialogfragment_broadcast_selectstation, container, false);
		btnBack=(Button) view.findViewById(R.id.btnBack);
		btnOK=(Button) view.findViewById(R.id.btnOK);
		tvTitle=(TextView) view.findViewById(R.id.tvTitle);
		directionWheelView=(WheelView) view.findViewById(R.id.stationWheelView);
		Bundle args=getArguments();
		tvTitle.setText(args.getString("title"));
		roadoldid=args.getString("roadoldid");
		setData();
		btnBack.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This later setStyle call replaces the style chosen in newInstance, so the translucent
		// fullscreen theme is the one that applies.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	protected OnSelectedDirectInterface onSelectedInterface;
	public void setSelectedInterface(OnSelectedDirectInterface selectedInterface){
		onSelectedInterface=selectedInterface;
	}
	public interface OnSelectedDirectInterface{
		public void setData(int index,String selectstation);
	}
	private void setData(){
		// The road id string is converted to int and looked up; the returned record must be
		// non-null because its directions are read at once.
		roadOld = new RoadOldDAL(getActivity()).Select(ObjectHelper.Convert2Int(roadoldid));
		// Exactly two entries: index 0 is direction1 and index 1 is direction2, and this is the
		// index later passed to the listener.
		directions = new String[2];
		directions[0] = roadOld.getDirection1();
		directions[1] = roadOld.getDirection2();
		adapter=new ArrayWheelAdapter<String>(getActivity(),directions);
		adapter.setTextColor(getResources().getColor(R.color.darkgray));
		adapter.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		adapter.setTextSize(18);
		directionWheelView.setViewAdapter(adapter);
		directionWheelView.setBackgroundResource(0);
		// Sizes the dialog window to the full screen width, with height wrapping the content.
		getDialog().getWindow().setLayout(DensityHelper.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * The wheel is never given this listener here; the selection is read only when OK is pressed.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnBack)
			this.dismiss();
		else if(v.getId()==R.id.btnOK){
			// The current wheel position is read at click time, and a listener must be set before
			// OK because it is called without a check.
			selectedStation=directions[directionWheelView.getCurrentItem()];
			onSelectedInterface.setData(directionWheelView.getCurrentItem(), selectedStation);
			this.dismiss();
		}
	}
}

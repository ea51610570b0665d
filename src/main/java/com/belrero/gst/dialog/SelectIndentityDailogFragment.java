/*
 * Shows a fixed list of three entries on a wheel and reports the entry picked, using the same
 * layout and window sizing as the direction picker. newInstance takes no arguments. onCreateView
 * builds the wheel through setData and wires the buttons. On OK the wheel position and its entry
 * go to the OnSelectedIDInterface listener, and then the fragment closes.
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
import com.belrero.util.DensityHelper;

public class SelectIndentityDailogFragment extends DialogFragment implements OnWheelChangedListener, android.view.View.OnClickListener{
	/**
	 * Static, so it holds only the instance made by the latest newInstance call.
	 */
	static SelectIndentityDailogFragment f;
	Button btnBack;
	Button btnOK;
	TextView tvTitle;
	WheelView directionWheelView;
	ArrayWheelAdapter<String> adapter;
	/**
	 * Kept only inside this instance; callers receive the pick through the listener.
	 */
	private String selectedID;
	/**
	 * The index sent to the listener is the position in this array, 0 to 2.
	 */
	String []ids=new String[]{"","",""};
	public static SelectIndentityDailogFragment newInstance(){
		f=new SelectIndentityDailogFragment();
		f.setStyle(DialogFragment.STYLE_NORMAL, R.style.baseCustomDialogNobg);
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
	protected OnSelectedIDInterface onSelectedInterface;
	public void setSelectedInterface(OnSelectedIDInterface selectedInterface){
		onSelectedInterface=selectedInterface;
	}
	public interface OnSelectedIDInterface{
		public void setData(int index,String selectstation);
	}
	private void setData(){
		adapter=new ArrayWheelAdapter<String>(getActivity(),ids);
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
			// A listener must be set before OK is pressed, because it is called without a check.
			selectedID=ids[directionWheelView.getCurrentItem()];
			onSelectedInterface.setData(directionWheelView.getCurrentItem(), selectedID);
			this.dismiss();
		}
	}
}

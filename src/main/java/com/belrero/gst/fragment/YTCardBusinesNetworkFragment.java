/*
 * Shows shop models in a pull-to-refresh list and passes a tap on the map button to a listener set
 * from outside. The layout comes from BaseFragment's setBaseContentLayout in onCreate, so the list
 * and adapter exist from creation onward. Callers fill the list through loadData and must set the
 * listener with setToMapInterface before the button can be tapped.
 */
package com.belrero.gst.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrero.fragments.BaseFragment;
import com.belrero.gst.R;
import com.belrero.gst.adapter.YTCardShopAdapter;
import com.belrero.gst.model.YTCardShopMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class YTCardBusinesNetworkFragment extends BaseFragment {
	PullToRefreshListView lvPullList;
	List<YTCardShopMDL> list;
	YTCardShopAdapter adpter;
	YTCardToMapInterface toMapInterface;
	Button btnTomap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = this.setBaseContentLayout(R.layout.activity_businessnetwork);
		lvPullList = (PullToRefreshListView) view
				.findViewById(R.id.lvPullList);
		btnTomap = (Button) view.findViewById(R.id.btnTomap);
		btnTomap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toMapInterface.toMap();
			}
		});
		// The adapter keeps this same list instance, so loadData changes it in place rather than
		// replacing it.
		list=new ArrayList<YTCardShopMDL>();
		adpter=new YTCardShopAdapter(getActivity(), list);
		lvPullList.setAdapter(adpter);
	}

	/**
	 * Replaces the list contents with data and refreshes the adapter; an empty list also shows a
	 * toast, and data must not be null since addAll and size are called on it.
	 */
	public void loadData(List<YTCardShopMDL> data) {
		list.clear();
		list.addAll(data);
		adpter.notifyDataSetChanged();
		if(data.size()==0)
			DialogHelper.showTost(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	}

	public void setToMapInterface(YTCardToMapInterface itf) {
		toMapInterface = itf;
	}

	/**
	 * Implemented by the host to react when btnTomap is tapped.
	 */
	public interface YTCardToMapInterface {
		public void toMap();
	}
}

/*
 * Lists team-mate models and passes a tapped row, along with its model, to itemClickInterface. The
 * adapter is bound to a list created in onCreate, and loadData refills that same list in place, so
 * loadData must run after onCreate. The context comes from the constructor when one is given,
 * otherwise from getActivity().
 */
package com.belrero.gst.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gst.R;
import com.belrero.gst.adapter.CarTeamMateAdapter;
import com.belrero.gst.model.CarTeamMateMDL;

import java.util.ArrayList;
import java.util.List;

public class CarTeamMateFragment extends BaseFragment {

	Context mContext;
	ListView listView;
	List<CarTeamMateMDL> list;
	CarTeamMateAdapter adapter;

	public CarTeamMateFragment(Context context) {
		mContext = context;
	}

	public CarTeamMateFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.view_listview);
		listView = (ListView) view.findViewById(R.id.listView);
		list = new ArrayList<CarTeamMateMDL>();
		if (mContext == null) {
			mContext = getActivity();
		}
		adapter = new CarTeamMateAdapter(list, mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap does nothing while no listener is set.
				if (itemClickInterface != null && list != null) {
					CarTeamMateMDL mate = list.get(position);
					itemClickInterface.onItemClick(parent, view, position, id,
							mate);
				}
			}
		});
	}

	/**
	 * The entries of temp are copied into the adapter's list. A null temp throws at addAll.
	 */
	public void loadData(List<CarTeamMateMDL> temp) {
		list.clear();
		list.addAll(temp);
		adapter.notifyDataSetChanged();

	}

}

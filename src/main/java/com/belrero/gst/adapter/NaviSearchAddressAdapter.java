package com.belrero.gst.adapter;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

/**
 * 导航搜索历史地址列表（id, name, seq, coor_x, coor_y, type）：同收费站列表，只显示名称（无 distance）
 */
public class NaviSearchAddressAdapter extends StationSelectAdapter {

	public NaviSearchAddressAdapter(Activity context, List<HashMap<String, String>> data) {
		super(context, data);
	}
}

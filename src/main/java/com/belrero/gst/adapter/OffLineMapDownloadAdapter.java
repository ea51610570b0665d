/*
 * Reuses the city-list row binding unchanged and turns on the progress bar, so every row of this
 * adapter shows it.
 */
package com.belrero.gst.adapter;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

/**
 * 离线地图下载队列：同城市列表的行，另显示下载进度条
 */
public class OffLineMapDownloadAdapter extends OffLineMapAdapter {

	public OffLineMapDownloadAdapter(Activity context, List<HashMap<String, String>> data) {
		super(context, data);
		showProgress = true;
	}
}

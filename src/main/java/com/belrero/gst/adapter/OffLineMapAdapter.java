/*
 * Binds each string map (keys name, status, percent) to a recycled row_offlinemap row, keeping the
 * row's views in a ViewHolder stored as the view's tag. getView parses percent once and derives
 * three things from it: the status text, the percentage label and the progress bar value.
 * showProgress is the one switch between the plain city list and the download-queue look, and a
 * subclass sets it in its constructor.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.util.ObjectHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 离线地图城市列表（name, status, percent）：名称、状态（大小或“完成”），下载中显示百分比
 */
public class OffLineMapAdapter extends BaseAdapter {

	Activity mContext;
	List<HashMap<String, String>> mylist;
	/** 下载列表显示进度条 */
	boolean showProgress = false;

	public OffLineMapAdapter(Activity context, List<HashMap<String, String>> data) {
		mContext = context;
		mylist = data;
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up only once; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_offlinemap, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvProcess = (TextView) convertView.findViewById(R.id.tvProcess);
			holder.pbLoad = (ProgressBar) convertView.findViewById(R.id.pbLoad);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = mylist.get(position);
		int percent = ObjectHelper.Convert2Int(map.get("percent"));
		holder.tvName.setText(map.get("name"));
		// Only exactly 100 replaces the status with "完成", e.g. percent 100 shows "完成" while
		// percent 40 shows the map's own status value.
		holder.tvStatus.setText(percent == 100 ? "完成" : map.get("status"));
		// Only a partial download gets a label, e.g. 40 gives "40%", while 0 and 100 give "" so a
		// recycled row drops any stale label.
		holder.tvProcess.setText(percent > 0 && percent < 100 ? percent + "%" : "");
		holder.pbLoad.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		// The progress value is set even while the bar is hidden.
		holder.pbLoad.setProgress(percent);
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvStatus, tvProcess;
		ProgressBar pbLoad;
	}
}

/*
 * Lists messages from string maps, showing the source name, time and content in each row. A
 * non-empty isnew value shows the unread mark. A non-empty isshow value lets the content run to
 * its full length; otherwise it is cut to one line. A change to those values shows after
 * notifyDataSetChanged.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;

import java.util.HashMap;
import java.util.List;

/**
 * 消息中心列表：来源、时间、内容；isnew 非空显示未读标记，isshow 非空展开全文，否则只显示一行
 */
public class MessageCenterAdapter extends BaseAdapter {

	Activity mContext;
	List<HashMap<String, String>> mylist;

	public MessageCenterAdapter(Activity context, List<HashMap<String, String>> data) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so layout_* attributes on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_messagecenter, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.imgTip = (ImageView) convertView.findViewById(R.id.imgTip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = mylist.get(position);
		holder.tvName.setText(map.get("name"));
		holder.tvTime.setText(map.get("time"));
		holder.tvContent.setText(map.get("content"));
		// TextUtils.isEmpty treats a missing key (null) and "" alike, so any non-empty value shows
		// the mark, even "0".
		holder.imgTip.setVisibility(TextUtils.isEmpty(map.get("isnew")) ? View.GONE : View.VISIBLE);
		// Integer.MAX_VALUE lifts the line limit. Setting the limit on every call keeps a
		// recycled, expanded row from staying expanded.
		holder.tvContent.setMaxLines(TextUtils.isEmpty(map.get("isshow")) ? 1 : Integer.MAX_VALUE);
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvTime, tvContent;
		ImageView imgTip;
	}
}

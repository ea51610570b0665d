/*
 * Binds rescue phone entries to rows with a label, the number, a group header and a call button,
 * using the same item layout as the general phone list. Rows are recycled through a tagged
 * ViewHolder, and headers show only for "type" values "0" and "1". A click reads the number from
 * the button's tag and asks in a dialog whether to call. The positive choice places the call, so
 * the context must be an Activity.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RescuePhoneAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Holds the number of whichever row was bound last; clicks read the button tag instead.
	 */
	private String phoneNumber;

	public RescuePhoneAdapter(Context mContext, List<Map<String, String>> list) {
		this.mContext = mContext;
		this.data = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.view_item_morephone, null);
			holder.tvPhoneNumber = (TextView) convertView
					.findViewById(R.id.tvPhoneNumber);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			// Made visible once when the row is created, so recycled rows keep it shown.
			holder.tvRemark.setVisibility(View.VISIBLE);
			holder.btnCall = (Button) convertView.findViewById(R.id.btnCall);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.llTop = (LinearLayout) convertView.findViewById(R.id.llTop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing "type" throws here, before the try.
		String type = data.get(position).get("type");
		if (type.equalsIgnoreCase("0")) {
			holder.llTop.setVisibility(View.VISIBLE);
			holder.tvType.setText(mContext.getResources().getString(
					R.string.savephone_type0));
		} else if (type.equalsIgnoreCase("1")) {
			holder.llTop.setVisibility(View.VISIBLE);
			holder.tvType.setText(mContext.getResources().getString(
					R.string.savephone_type1));
		}else{
			// Hiding is needed for recycled rows that showed a header before.
			holder.llTop.setVisibility(View.GONE);
		}
		try {
			phoneNumber = data.get(position).get("phonenumber");
			// The label view gets "remark" and the remark view gets the number, e.g. {remark:
			// "Tow", phonenumber: "123"} puts "Tow" in tvPhoneNumber and "123" in tvRemark.
			holder.tvPhoneNumber.setText(data.get(position).get("remark"));
			holder.tvRemark.setText(phoneNumber);
			holder.btnCall.setTag(phoneNumber);
			holder.btnCall.setOnClickListener(clickListener);
		} catch (Exception e) {
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvPhoneNumber;
		TextView tvRemark;
		Button btnCall;
		TextView tvType;
		LinearLayout llTop;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A null tag becomes the text "null" rather than throwing.
			final String number = "" + v.getTag();
			DialogHelper.showComfrimDialog(mContext, "提示", "是否拨打" + number + "?",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The cast requires the adapter to have been built with an Activity
							// context.
							CommonMethod.CallPhone((Activity) mContext, number);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	};
}

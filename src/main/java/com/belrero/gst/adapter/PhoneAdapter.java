/*
 * Binds a list of string maps to phone rows, each with a label, an optional group header and a
 * call button. getView reuses rows through the ViewHolder kept in the view tag, shows the header
 * only for "type" values "1" and "2", and stores the row's "phonenumber" in the button's tag. One
 * shared click listener reads that tag back and asks for confirmation in a dialog. Only the
 * confirm choice places the call, so the context given to the constructor must be an Activity.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.belrero.gst.widget.ComfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the constructor's list, which is kept by reference, so changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Overwritten for each bound row, so it holds the number of the row bound last; the click path
	 * reads the button tag instead.
	 */
	private String phoneNumber;

	public PhoneAdapter(Context mContext, List<Map<String, String>> list) {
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
			holder.btnCall = (Button) convertView.findViewById(R.id.btnCall);
			holder.llTop = (LinearLayout) convertView.findViewById(R.id.llTop);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A row without "type" throws here, outside the try below.
		String type = data.get(position).get("type");
		// Any other value hides the header, which also removes a header left on a recycled row.
		if (type.equalsIgnoreCase("1")) {
			holder.llTop.setVisibility(View.VISIBLE);
			holder.tvType.setText(mContext.getResources().getString(
					R.string.morephone_type1));
		} else if (type.equalsIgnoreCase("2")) {
			holder.llTop.setVisibility(View.VISIBLE);
			holder.tvType.setText(mContext.getResources().getString(
					R.string.morephone_type2));
		}else{
			holder.llTop.setVisibility(View.GONE);
		}
		try {
			phoneNumber = data.get(position).get("phonenumber");
			// The visible text is the "remark" value, not the number.
			holder.tvPhoneNumber.setText(data.get(position).get("remark"));
			// The tag carries the number to the shared listener, so the number dialed is that of
			// the row most recently bound to this button.
			holder.btnCall.setTag(phoneNumber);
			holder.btnCall.setOnClickListener(clickListener);
		} catch (Exception e) {
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvPhoneNumber;
		Button btnCall;
		LinearLayout llTop;
		TextView tvType;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Concatenation turns a null tag into the text "null" instead of throwing.
			final String number = "" + v.getTag();
			DialogHelper.showComfirmDialog(mContext, "确定", "取消", "确定要拨打“"
					+ number + "”？",
					new ComfirmDialog.DialogOnclick() {

						@Override
						public void PerDialogclick(ComfirmDialog dialog) {
							// The cast fails if the adapter was built with a non-Activity context;
							// the dialog is dismissed after the call is started.
							CommonMethod.CallPhone((Activity) mContext, number);
							dialog.dismiss();
						}
					},
					new ComfirmDialog.DialogOnclick() {

						@Override
						public void PerDialogclick(ComfirmDialog dialog) {
							dialog.dismiss();
						}
					});
		}
	};
}

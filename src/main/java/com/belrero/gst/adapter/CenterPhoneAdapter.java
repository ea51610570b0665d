/*
 * Shows a list of phone entries, each with a call button. The number to dial is stored on the
 * button as its tag, so one shared listener serves every row. Tapping asks for confirmation in a
 * dialog and dials only if the user confirms.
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

//remark显示在上方，电话号码phonenumber显示在下方，拨打电话时使用phonenumber

public class CenterPhoneAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Overwritten on every bind with the latest row's number; the click handler reads the button
	 * tag instead.
	 */
	private String phoneNumber;
	public CenterPhoneAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		data = list;
		mInflater = LayoutInflater.from(context);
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
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_item_morephone, null);
			hodler.tvPhoneNumber = (TextView) convertView
					.findViewById(R.id.tvPhoneNumber);
			hodler.btnCall = (Button) convertView.findViewById(R.id.btnCall);
			hodler.llTop=(LinearLayout) convertView.findViewById(R.id.llTop);
			hodler.tvType=(TextView) convertView.findViewById(R.id.tvType);
			hodler.tvRemark=(TextView) convertView.findViewById(R.id.tvRemark);
			convertView.setTag(hodler); // 关联
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		try {
				phoneNumber=data.get(position).get("phonenumber");//dial的电话号码
				// tvPhoneNumber holds the remark and tvRemark holds the number, which gives the
				// top/bottom order the note above describes.
				hodler.tvPhoneNumber.setText(data.get(position).get("remark"));
				hodler.tvRemark.setText(phoneNumber);
				hodler.tvRemark.setVisibility(View.VISIBLE);
			hodler.btnCall.setTag(phoneNumber);//拨打时使用的号码
			// The same listener instance is set on every row.
			hodler.btnCall.setOnClickListener(clickListener);
		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvPhoneNumber;
		TextView tvType;
		TextView tvRemark;
		Button btnCall;
		LinearLayout llTop;
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The number is read from the clicked button's tag, so it matches the row that was
			// tapped.
			final String number = v.getTag() + "";
			DialogHelper.showComfirmDialog(mContext, "确定", "取消","确定要拨打“" + number + "”？",
					new ComfirmDialog.DialogOnclick() {
					@Override
					public void PerDialogclick(ComfirmDialog dialog) {
						// Casts the context to Activity, so this adapter must be created with an
						// Activity context. The dialog is closed after the call is placed.
						CommonMethod.CallPhone((Activity) mContext, number);
						dialog.dismiss();
					}
				}, new ComfirmDialog.DialogOnclick() {
					@Override
					public void PerDialogclick(ComfirmDialog dialog) {
						dialog.dismiss();
					}
				});
		}
	};
}

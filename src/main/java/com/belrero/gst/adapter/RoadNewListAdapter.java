/*
 * super.getView first binds the columns given by from and to, as SimpleAdapter does, and then the
 * row's icon and text views are set again from the same list. The icon is a bitmap found by the
 * lowercased "IcoFile" name without its extension. Text fields are copied from the map, with
 * "Code" and "diretion" trimmed.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.util.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadNewListAdapter extends SimpleAdapter {

	ArrayList<HashMap<String, String>> mylist;
	Context c;

	public RoadNewListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		// The cast needs an ArrayList; any other List type throws ClassCastException here.
		this.mylist = (ArrayList<HashMap<String, String>>) data;
		this.c = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Any failure, such as a missing "IcoFile", leaves the remaining views as SimpleAdapter
		// bound them.
		try {
			ImageView iv = (ImageView) view.findViewById(R.id.imgIcon);
			String imgIconFlag = mylist.get(position).get("IcoFile");
			// Drops the extension, e.g. "Abc.png" becomes "Abc" and is lowercased to "abc" for the
			// lookup. A name without a dot is used as it is.
			int dot = imgIconFlag.indexOf(".");
			if (dot >= 0) imgIconFlag = imgIconFlag.substring(0, dot);
			Bitmap bitmap = FileHelper.GetBitmapByFileName(c,
					imgIconFlag.toLowerCase());
			iv.setImageBitmap(bitmap);

			TextView tvMiles = (TextView) view.findViewById(R.id.tvMiles);
			tvMiles.setText(mylist.get(position).get("miles"));

			TextView tvShortName = (TextView) view
					.findViewById(R.id.tvShortName);
			tvShortName.setText(mylist.get(position).get("ShortName"));

			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText(mylist.get(position).get("Name"));

			TextView tvCode = (TextView) view.findViewById(R.id.tvCode);
			// A missing "Code" is shown as empty text.
			String code = mylist.get(position).get("Code");
			tvCode.setText(code == null ? "" : code.trim());

			// The layout id and the map key below are spelled as they stand.
			TextView tvDirection = (TextView) view.findViewById(R.id.tvDiretion);
			String direction = mylist.get(position).get("diretion");
			// A missing value becomes empty text; otherwise surrounding spaces are trimmed.
			tvDirection.setText(direction == null ? "" : direction.trim());
			
			TextView tvPassPoint = (TextView) view.findViewById(R.id.tvPasspoint);
			tvPassPoint.setText(mylist.get(position).get("passpoint"));
		} catch (Exception e) {
		}
		return view;
	}
}

package com.belrero.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrero.gst.R;

import java.util.List;

/**
 * Full-screen dimmed popup with the items listed at the bottom and a cancel button; the caller's
 * listener gets the item position and dismisses the popup itself.
 */
public class HalfScreenPopuWindow extends PopupWindow {

	public HalfScreenPopuWindow(Activity activity, AdapterView.OnItemClickListener itemClickListener, List<String> items) {
		super(LayoutInflater.from(activity).inflate(R.layout.belrero_popu_halfscreen, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		View view = getContentView();
		ListView lvPopu = (ListView) view.findViewById(R.id.belrero_lvPopu);
		lvPopu.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		lvPopu.setOnItemClickListener(itemClickListener);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		view.findViewById(R.id.belrero_btnPopuCancel).setOnClickListener(dismiss);
		// a tap on the dimmed part closes it
		view.findViewById(R.id.belrero_llPopuRoot).setOnClickListener(dismiss);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.popup_animation);
	}
}

/*
 * Pager adapter over a list of views that answers POSITION_NONE for every page, so on
 * notifyDataSetChanged the ViewPager drops and rebuilds all pages and views added to or removed
 * from the list show up.
 */
package com.belrero.gst.adapter;

import android.view.View;

import com.belrero.adapter.BasePageAdapter;

import java.util.List;

/**
 * 弹出页的 ViewPager 适配器：调用方增删 View 后 notifyDataSetChanged 即重建全部页面
 */
public class CustomViewPagerAdapter extends BasePageAdapter {

	public CustomViewPagerAdapter(List<View> views) {
		// BasePageAdapter does not use its context, so null is passed.
		super(null, views);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

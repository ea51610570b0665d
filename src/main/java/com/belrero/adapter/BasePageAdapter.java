/*
 * Serves a fixed list of already-built views as ViewPager pages. Each view is added to the
 * container when the pager asks for its page and removed when the pager drops it, and the view
 * itself is the page key. A null list gives zero pages.
 */
package com.belrero.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * PagerAdapter over a fixed list of views, one page per view.
 */
public class BasePageAdapter extends PagerAdapter {
	private List<View> views;

	public BasePageAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the View returned by instantiateItem, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

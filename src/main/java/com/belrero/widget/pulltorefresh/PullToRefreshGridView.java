/*
 * A GridView version of the pull-to-refresh widget. The base class gets a plain GridView built
 * from the same attributes and given the platform list id, so lookups by android.R.id.list find
 * the grid.
 */
package com.belrero.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh GridView; the refresh header sits above the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		gridView.setId(android.R.id.list);
		return gridView;
	}
}

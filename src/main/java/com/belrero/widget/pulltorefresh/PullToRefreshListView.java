/*
 * Builds the ListView for the pull-to-refresh base. It places the base's header above the rows and
 * a clickable load-more footer below them. A footer tap asks the base for a pull-up refresh; if
 * the request succeeds, the footer shows a spinner and loading text. onRefreshComplete then
 * returns the footer to its idle text. setAdapter and setOnItemClickListener pass straight through
 * to the inner list.
 */
package com.belrero.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.gst.R;

/**
 * Pull-to-refresh ListView. The refresh header is the list's first row (so click positions are
 * one ahead of the adapter's), the "more" footer its last.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private View llFooter;
	private ProgressBar pbFooter;
	private TextView tvFooter;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		// The header is added before the footer and cannot be selected, so the list's row
		// positions start with it.
		listView.addHeaderView(header, null, false);
		View footer = LayoutInflater.from(context).inflate(R.layout.belrero_pulltorefresh_footer, listView, false);
		llFooter = footer.findViewById(R.id.belrero_llFooter);
		pbFooter = (ProgressBar) footer.findViewById(R.id.belrero_pbFooter);
		tvFooter = (TextView) footer.findViewById(R.id.belrero_tvFooter);
		llFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer changes only when pullUpToRefresh returns true; a false result leaves
				// it unchanged.
				if (pullUpToRefresh()) {
					pbFooter.setVisibility(View.VISIBLE);
					tvFooter.setText("正在加载...");
				}
			}
		});
		listView.addFooterView(footer, null, false);
		return listView;
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		// Runs after the base's own completion work and resets the footer that the click handler
		// switched to loading.
		pbFooter.setVisibility(View.GONE);
		tvFooter.setText("加载更多");
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void showFootView() {
		llFooter.setVisibility(View.VISIBLE);
	}

	public void hideFootView() {
		llFooter.setVisibility(View.GONE);
	}
}

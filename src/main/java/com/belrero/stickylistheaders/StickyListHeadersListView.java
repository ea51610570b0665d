/*
 * Wraps the caller's adapter in SectionAdapter so that each list row is a vertical LinearLayout
 * holding the delegate's row view. The row is preceded by the section header whenever the header
 * id differs from the previous position's. Count, items, ids and view types all pass straight
 * through, and the delegate's data changes are forwarded so the list refreshes.
 */
package com.belrero.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * ListView over a StickyListHeadersAdapter: each section's header is shown above its first row.
 * Row positions are the adapter's own.
 */
public class StickyListHeadersListView extends ListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this overload wraps the adapter; a plain ListAdapter given to the inherited setAdapter
	 * is shown without headers.
	 */
	public void setAdapter(StickyListHeadersAdapter adapter) {
		super.setAdapter(new SectionAdapter(adapter));
	}

	/**
	 * Wraps each row in a LinearLayout that also holds the section header where one starts.
	 */
	private class SectionAdapter extends BaseAdapter {
		private StickyListHeadersAdapter delegate;

		SectionAdapter(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
			// The list observes only the wrapper, so without this forwarding it would miss the
			// delegate's changes.
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View header = null;
			View item = null;
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				// the row keeps its last header view in its tag for reuse
				header = (View) row.getTag();
				// The row view is always the last child, because a header, when present, is added
				// first.
				item = row.getChildAt(row.getChildCount() - 1);
				// Children are cleared so a reused row that no longer starts a section drops the
				// old header, while the tag keeps it for reuse.
				row.removeAllViews();
			}
			// Header ids 1, 1, 2 give headers at positions 0 and 2 only.
			if (position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1)) {
				header = delegate.getHeaderView(position, header, row);
				row.setTag(header);
				row.addView(header);
			}
			row.addView(delegate.getView(position, item, row));
			return row;
		}
	}
}

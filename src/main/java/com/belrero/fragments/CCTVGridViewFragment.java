/*
 * Shows camera snapshots in a grid backed by this fragment's own list, which the adapter reads
 * directly; loadData and clearCCTV change that list and refresh the grid. A tap opens the camera
 * dialog with the shared face callback, the adapter's delete button passes the camera's id to
 * face.delFav, and stopping at the last cell asks loadMoreInterface for more. The host sets face
 * and loadMoreInterface, and the delete and load-more actions are skipped while they are unset.
 */
package com.belrero.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.gst.R;
import com.belrero.gst.adapter.SnapShotFavAdapter;
import com.belrero.gst.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 快拍宫格：点击打开快拍对话框，删除模式下删除按钮回调 delFav，滑到底部回调 loadMore
 */
public class CCTVGridViewFragment extends BaseFragment {

	/** 每格显示一张快照（imageurl） */
	public static final int MODE_ONE_IMG = 1;

	public interface setLoadMoreInterface {
		void loadMore();
	}

	Activity mActivity;
	int mode = MODE_ONE_IMG;
	GridView gvCCTV;
	List<CCTV> cctvs = new ArrayList<CCTV>();
	SnapShotFavAdapter adapter;
	CCTVDialog.ICCTVDialogInfaterface face;
	setLoadMoreInterface loadMoreInterface;

	public CCTVGridViewFragment() {
	}

	/**
	 * Builds the adapter at construction; with the no-argument constructor, which the framework
	 * uses when it recreates a fragment, onCreate does this instead.
	 */
	public CCTVGridViewFragment(Activity activity) {
		init(activity);
	}

	private void init(Activity activity) {
		mActivity = activity;
		adapter = new SnapShotFavAdapter(activity, cctvs, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (face != null)
					face.delFav(((CCTV) v.getTag()).getPoiId());
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (adapter == null)
			init(getActivity());
		// The layout goes into BaseFragment's frame here, before onCreateView returns that frame.
		View view = setBaseContentLayout(R.layout.frag_cctvgrid);
		gvCCTV = (GridView) view.findViewById(R.id.gvCCTV);
		gvCCTV.setAdapter(adapter);
		gvCCTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mActivity is either the constructor's activity or getActivity() taken in
				// onCreate.
				DialogHelper.showCCTVDialog(mActivity, cctvs.get(position), face);
			}
		});
		gvCCTV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only after scrolling stops with the last cell showing, e.g. with 20
				// cameras once position 19 is the last visible.
				if (scrollState == SCROLL_STATE_IDLE && loadMoreInterface != null
						&& view.getLastVisiblePosition() == adapter.getCount() - 1)
					loadMoreInterface.loadMore();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 以 data 替换当前显示的快拍 */
	public void loadData(List<CCTV> data) {
		// When the fragment's own list is passed in, the clear is skipped, because clearing would
		// empty data before it is copied. In both cases the grid is refreshed, and the grid shows
		// a copy, so later changes to the caller's list do not appear.
		if (data != cctvs) {
			cctvs.clear();
			cctvs.addAll(data);
		}
		adapter.notifyDataSetChanged();
	}

	public void clearCCTV() {
		cctvs.clear();
		adapter.notifyDataSetChanged();
	}

	public void showDelete() {
		adapter.setDelete(true);
	}

	public void hideDelete() {
		adapter.setDelete(false);
	}

	public void setInterface(CCTVDialog.ICCTVDialogInfaterface face) {
		this.face = face;
	}

	public void loadMoreInterface(setLoadMoreInterface loadMoreInterface) {
		this.loadMoreInterface = loadMoreInterface;
	}
}

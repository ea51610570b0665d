/*
 * Shows a set of camera snapshots as swipeable square pages with a row of index dots and a
 * favourite toggle for the page in view. setData builds one page per camera that has an image URL
 * and keeps myCCTVs, images, favs, dataList and splots aligned by page index; later lookups use
 * pager.getCurrentItem() as that index. Page changes move the highlighted dot and set the toggle
 * from favs. Pressing the toggle starts CCTVLikeOrUnLikeTask, or opens ThirdLoginActivity when no
 * user is logged in, and the refresh button reloads the current page's image. onCreate must run
 * before setData, since it creates the lists, adapter and views that setData fills.
 */
package com.belrero.gst.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.entity.CCTV;
import com.belrero.gst.R;
import com.belrero.gst.ThirdLoginActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.webservice.CctvWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.BitmapDisplayConfig;
import com.belrero.widget.image.BelreroImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShowCCTVsDialog extends Dialog {
	ViewPager pager;
	LinearLayout llSplots;
	ToggleButton tbFav;
	Button btnRefresh;
	Context mcContext;
	BasePageAdapter adapter;
	List<View> dataList;
	TextView title;
	List<CCTV> myCCTVs;
	List<BelreroImageView> images;
	CCTV cctv;
	ProgressBar pbLoading;
	List<ImageView> splots;
	List<Boolean> favs;
	CCTVLikeOrUnLikeTask cctvFavTask;

	int screenWidth = 0;

	public ShowCCTVsDialog(Context context) {
		super(context, R.style.base_cctvdialog_style);
		mcContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cctv);
		pager = (ViewPager) findViewById(R.id.pager);
		llSplots = (LinearLayout) findViewById(R.id.llSplots);
		tbFav = (ToggleButton) findViewById(R.id.tbFav);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		screenWidth = DensityHelper.getScreenWidth(mcContext);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager
				.getLayoutParams();
		// Makes the pager square at screen width less 10dp; if dip2px turns 10 into 30 on a
		// 1080-pixel-wide screen, the pager is 1050 by 1050.
		params.height = DensityHelper.getScreenWidth(mcContext)
				- DensityHelper.dip2px(mcContext, 10);
		params.width = params.height;
		this.setCanceledOnTouchOutside(true);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelectSplot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		splots = new ArrayList<ImageView>();
		favs = new ArrayList<Boolean>();
		dataList = new ArrayList<View>();
		adapter = new BasePageAdapter(mcContext, dataList);
		pager.setAdapter(adapter);
		tbFav.setOnClickListener(clickListener);
		btnRefresh.setOnClickListener(clickListener);
	}

	/**
	 * Highlights the dot at position and draws the others as unselected, then sets the toggle from
	 * that page's stored favourite flag; the size check leaves the toggle alone when there are no
	 * pages, as after setData with an empty list.
	 */
	private void setSelectSplot(int position) {
		for (int i = 0; i < splots.size(); i++) {
			if (i != position) {
				splots.get(i).setBackgroundResource(
						R.drawable.base_ic_pager_index_f1);
			} else {
				splots.get(i).setBackgroundResource(
						R.drawable.base_ic_pager_index_f2);
			}
		}
		if (position < favs.size()) {
			tbFav.setChecked(favs.get(position));
		}
	}

	public void setData(List<CCTV> datas) {
		// A null list changes nothing and leaves the loading bar visible.
		if (datas != null) {
			this.pbLoading.setVisibility(View.GONE);
			myCCTVs = new ArrayList<CCTV>();
			images = new ArrayList<BelreroImageView>();
			// Clearing every per-page list before rebuilding lets setData be called again without
			// stale pages, dots or flags.
			dataList.clear();
			splots.clear();
			favs.clear();
			llSplots.removeAllViews();
			for (CCTV cctv : datas) {
				View view = getCCTVView(cctv);
				if (view != null) {
					// keep cameras aligned with the pages that are shown
					myCCTVs.add(cctv);
					dataList.add(view);
					ImageView splot = new ImageView(mcContext);
					splots.add(splot);
					llSplots.addView(splot,new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			// Selects the first dot and syncs the toggle; e.g. with three pages, dot 0 gets the
			// selected drawable and the toggle shows the first camera's flag.
			setSelectSplot(0);
			adapter.notifyDataSetChanged();

		}
	}

	private View getCCTVView(CCTV data) {
		View view = null;
		// Cameras with a null or empty image URL get no view, and setData then skips them, so they
		// never appear in any per-page list.
		if (data.getImageurl() != null && !"".equals(data.getImageurl())) {
			view = LayoutInflater.from(mcContext).inflate(
					R.layout.view_item_cctv, null, false);
			TextView title = (TextView) view
					.findViewById(R.id.base_tvcctvdialogTitle);
			BelreroImageView img = (BelreroImageView) view.findViewById(R.id.belreroImageview);
			img.setScaleEnable(false);
			img.setScaleEnabled(false);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapHeight(DensityHelper.getScreenWidth(mcContext)
					- DensityHelper.dip2px(mcContext, 10));
			config.setBitmapWidth(DensityHelper.getScreenWidth(mcContext)
					- DensityHelper.dip2px(mcContext, 60));
			config.setHasAnimation(false);
			img.setImageUrlNotCache(data.getImageurl(), R.drawable.base_cctv_nodata);
			// Tapping the snapshot closes the dialog.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowCCTVsDialog.this.dismiss();
				}
			});
			title.setText(data.getPoiName());
			img.setSaveEnabled(false);
			// images and favs are appended here, once per returned view, which keeps them in step
			// with the lists setData appends to for the same camera.
			images.add(img);
			favs.add(Boolean.valueOf(data.getIsfav()));
		}
		return view;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tbFav) {
				try {
					// The stored flag, not the toggle's new state, decides the action: a page
					// stored as favourite sends unlike, otherwise like.
					boolean isChecked = favs.get(pager.getCurrentItem());
					if (CommonMethod.getCurrApplication(mcContext).isLogin()) {
						String userid = CommonMethod.GetCurrUserLoginer(
								mcContext).getUserid();
						String cctvid = myCCTVs.get(pager.getCurrentItem())
								.getPoiId();
						cctvFavTask = new CCTVLikeOrUnLikeTask();
						if (isChecked)
							cctvFavTask.execute(userid, cctvid, "unlike");
						else
							cctvFavTask.execute(userid, cctvid, "like");
					} else {
						// Without a login the toggle is put back to the stored state before the
						// login screen opens and the dialog closes.
						tbFav.setChecked(isChecked);
						ActivityUtil.openActivity((Activity) mcContext,
								ThirdLoginActivity.class);
						ShowCCTVsDialog.this.dismiss();
					}

				} catch (Exception e) {
					// If any lookup throws, the toggle is reset from favs when the page index is
					// in range, or else flipped back.
					int current = pager.getCurrentItem();
					tbFav.setChecked(current < favs.size() ? favs.get(current) : !tbFav.isChecked());
				}

			} else if (v.getId() == R.id.btnRefresh) {
				refreash(pager.getCurrentItem());
			}
		}
	};

	class CCTVLikeOrUnLikeTask extends
			AsyncTask<String, String, JSONObject> {
		String modeString = "";
		/**
		 * Captured when the task is built on the UI thread, so the result updates the page where
		 * the toggle was pressed even if the user swipes away meanwhile.
		 */
		int position = pager.getCurrentItem();

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(JSONObject result) {
			// On success the stored flag for the captured page becomes true for like and false for
			// unlike, so returning to that page shows the new state.
			if (JsonUtil.GetJsonStatu(result)) {
				if (modeString.equalsIgnoreCase("like")) {
					DialogHelper.showTost(mcContext, "收藏成功！");
					favs.set(position, true);
				} else {
					DialogHelper.showTost(mcContext, "取消收藏成功！");
					favs.set(position, false);
				}
			} else {
				DialogHelper.showTost(mcContext, "操作失败");
			}
			super.onPostExecute(result);
		}

		protected JSONObject doInBackground(String... params) {
			CctvWS cctvWS = new CctvWS();
			// params carry user id, camera id and mode in that order; the mode is kept in a field
			// for onPostExecute, which runs after this method returns.
			modeString = params[2];
			JSONObject object = null;
			if (params[2].equalsIgnoreCase("like")) {
				object = cctvWS.addFavouriteCCTV(params[0], params[1]);
			} else {
				object = cctvWS.deleteFavouriteCCTV(params[0], params[1]);
			}
			return object;
		}
	}

	/**
	 * Reloads the image at index without the cache; any failure reading the URL, such as an index
	 * past myCCTVs, leaves url empty so nothing is reloaded.
	 */
	private void refreash(int index) {
		String url = "";
		try {
			url = myCCTVs.get(index).getImageurl();
		} catch (Exception e) {
		}
		if (url != null && !url.equals("")) {
			images.get(index).setImageUrlNotCache(url, R.drawable.base_cctv_nodata);
		}
	}
}

/*
 * Shares the app in two ways. It shows two image pages in a ViewPager with dot indicators and left
 * and right arrows. On the first page an OK button opens a full-screen popup with three choices:
 * send the download link by message, copy it to the clipboard, or pass it to the system share
 * chooser. The link is MainActivity.urlString, or a built-in download URL when that is empty. A
 * single clickListener serves both the activity's views and the popup's buttons, telling them
 * apart by view id, and the popup is kept in pop so its back button can dismiss it.
 */
package com.belrero.gst;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.util.DialogHelper;
import com.belrero.util.DensityHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

public class SharedActivity extends BaseActivity {

	ViewPager pager;
	BasePageAdapter adapter;
	Button btnOK;
	LinearLayout llSpots;
	PopupWindow pop;
	LinearLayout linearContent;
	ImageView imgLeft, imgRight;
	List<View> views;
	/**
	 * Holds the two indicator dots from the layout, in page order, so index i marks page i.
	 */
	List<ImageView> splots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_shared);
		setTitle("应用分享");
		init();
		loadData();
	}

	private void init() {
		pager = (ViewPager) findViewById(R.id.pager);
		btnOK = (Button) findViewById(R.id.btnOK);
		llSpots = (LinearLayout) findViewById(R.id.llSpots);

		ImageView img1 = (ImageView) findViewById(R.id.img1);
		ImageView img2 = (ImageView) findViewById(R.id.img2);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);

		views = new ArrayList<View>();
		splots = new ArrayList<ImageView>();
		splots.add(img1);
		splots.add(img2);

		// views is still empty at this point; loadData adds both pages afterwards and then
		// notifies the adapter.
		adapter = new BasePageAdapter(this, views);
		pager.setAdapter(adapter);
		btnOK.setOnClickListener(clickListener);
		imgRight.setOnClickListener(clickListener);
		imgLeft.setOnClickListener(clickListener);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setSelectSplot(arg0);
				// OK is shown only on page 0. INVISIBLE keeps its space in the layout, so the page
				// content does not shift when it is hidden.
				if (arg0 == 0) {
					btnOK.setVisibility(View.VISIBLE);
				} else if (arg0 == 1) {
					btnOK.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void loadData() {
		ImageView img1 = new ImageView(this);
		img1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		img1.setBackgroundResource(R.drawable.img_code_gst);
		views.add(img1);

		ImageView img2 = new ImageView(this);
		img2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		img2.setBackgroundResource(R.drawable.img_code_wechat);
		views.add(img2);
		adapter.notifyDataSetChanged();
		// Highlights the first dot to match the pager's starting page, since onPageSelected has
		// not fired yet.
		setSelectSplot(0);
	}

	/**
	 * Gives every dot the f1 drawable except the one at the selected index, which gets f2. For
	 * example, with index 1, dot 0 gets f1 and dot 1 gets f2. An index outside 0..1 leaves no dot
	 * highlighted.
	 */
	private void setSelectSplot(int arg0) {
		for (int i = 0; i < splots.size(); i++) {
			if (i != arg0) {
				splots.get(i).setBackgroundResource(R.drawable.icon_point_f1);
			} else {
				splots.get(i).setBackgroundResource(R.drawable.icon_point_f2);
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnOK) {
				showRecommandDialog();
			} else if (v.getId() == R.id.btnBack) {
				// btnBack exists only in the popup, and the listener is attached only after pop is
				// created, so pop is set whenever this runs.
				pop.dismiss();
			} else if (v.getId() == R.id.btnTop) {
				// MainActivity.urlString is a static value shared across activities; when it is
				// empty, the built-in download link is sent instead.
				if (ObjectHelper.isEmpty(MainActivity.urlString)) {
					CommonMethod.sendMessage(SharedActivity.this,
							"http://downloads.example/app/app_v2.8.1.apk");
				} else {
					CommonMethod.sendMessage(SharedActivity.this,
							MainActivity.urlString);
				}
			} else if (v.getId() == R.id.btnCenter1) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (ObjectHelper.isEmpty(MainActivity.urlString)) {
					cmb.setText("http://downloads.example/app/app_v2.8.1.apk");
				} else {
					cmb.setText(MainActivity.urlString);
				}
				DialogHelper.showTost(SharedActivity.this, "内容已复制到剪切板!");
			} else if (v.getId() == R.id.btnBottom) {
				String urlString = ObjectHelper.isEmpty(MainActivity.urlString) ? "http://downloads.example/app/app_v2.8.1.apk"
						: MainActivity.urlString;
				if (ObjectHelper.isEmpty(urlString)) {
					DialogHelper.showTost(SharedActivity.this, "链接错误");
				} else {
					// startActivity throws when no installed app accepts a text/plain ACTION_SEND
					// intent, and that case is reported with a toast.
					try {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, urlString);
						sendIntent.setType("text/plain");
						startActivity(sendIntent);
					} catch (Exception e) {
						showShortToast("该设备不支持这种分享方式");
					}
				}
			} else if (v.getId() == R.id.imgRight) {
				// With exactly two pages, each arrow only moves the pager when it is on the
				// opposite page.
				if (pager.getCurrentItem() == 0) {
					pager.setCurrentItem(1);
				}
			} else if (v.getId() == R.id.imgLeft) {
				if (pager.getCurrentItem() == 1) {
					pager.setCurrentItem(0);
				}
			}
		}
	};

	/**
	 * Each call inflates a new popup and replaces pop, so btnBack and the back key always dismiss
	 * the most recent one.
	 */
	private void showRecommandDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_apprecommond, null, false);
		linearContent = (LinearLayout) view.findViewById(R.id.lieanrContent);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
		// The root must be focusable in touch mode to receive key events, which the back-key
		// listener below depends on.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		int width = DensityHelper.getScreenWidth(this);
		int height = DensityHelper.getScreenHeight(this);
		// The final true makes the popup focusable, so it takes key input; it is sized to the full
		// screen width and height.
		pop = new PopupWindow(view, width, height, true);
		linearContent.setVisibility(View.VISIBLE);
		pop.setOutsideTouchable(false);
		pop.setAnimationStyle(R.style.appdialogstyle);
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		layout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				if (arg2.getAction() == KeyEvent.ACTION_DOWN
						&& arg1 == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
				}
				// Returning false leaves the back event unconsumed, so it continues to any other
				// handler after the popup is dismissed.
				return false;
			}
		});

		Button btnTop = (Button) view.findViewById(R.id.btnTop);
		Button btnCenter1 = (Button) view.findViewById(R.id.btnCenter1);
		Button btnBottom = (Button) view.findViewById(R.id.btnBottom);
		Button btnBack = (Button) view.findViewById(R.id.btnBack);
		View view1 = view.findViewById(R.id.view1);
		// The shared dialog layout is reused here, with the middle button, its divider and all
		// four labels set for sharing.
		btnCenter1.setVisibility(View.VISIBLE);
		view1.setVisibility(View.VISIBLE);
		btnTop.setText("短信");
		btnCenter1.setText("复制链接");
		btnBottom.setText("其他分享方式");
		btnBack.setText("返回");

		btnTop.setOnClickListener(clickListener);
		btnCenter1.setOnClickListener(clickListener);
		btnBottom.setOnClickListener(clickListener);
		btnBack.setOnClickListener(clickListener);
	}

}

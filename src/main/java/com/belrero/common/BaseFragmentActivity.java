/*
 * Gives every screen a shared frame: a title bar with left and right buttons, a content area into
 * which the screen's layout is inflated, and a load-state layout for loading, no-data and failed
 * pages. The frame is built once, either in onCreate or earlier by setBaseContentLayout(int) when
 * a subclass calls it before super.onCreate. The left button goes through defaultFinish and the
 * right one through onRightClick, and subclasses can override both. The class also wraps toasts, a
 * progress dialog, activity launching and a side menu that holds a fragment.
 */
package com.belrero.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.gst.R;
import com.belrero.gst.util.DialogHelper;
import com.belrero.util.ActivityUtil;
import com.belrero.widget.LoadStateLayout;
import com.belrero.widget.slidingmenu.SlidingMenu;

/**
 * Base of all screens: the shared title bar (belrero_base) with the screen's layout in
 * base_content, page loading states, toasts, progress dialog and the sliding menu.
 */
public class BaseFragmentActivity extends FragmentActivity {
	private ViewGroup baseContent;
	private LoadStateLayout loadState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skips building the frame again when a subclass has already built it, since a second
		// setContentView would throw away the layout that subclass inflated.
		if (baseContent == null)
			initFrame();
	}

	// the title bar frame; ServiceAreaDetailActivity sets its layout before super.onCreate
	private void initFrame() {
		setContentView(R.layout.belrero_base);
		baseContent = (ViewGroup) findViewById(R.id.base_content);
		loadState = (LoadStateLayout) findViewById(R.id.belrero_load_state);
		// not through the getters: a subclass may bind its buttons only after this
		findViewById(R.id.btnBaseLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultFinish();
			}
		});
		findViewById(R.id.btnBaseRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClick(v);
			}
		});
	}

	public void setBaseContentLayout(int layoutResId) {
		if (baseContent == null)
			initFrame();
		// Clearing earlier content first means repeated calls swap the layout instead of stacking
		// layouts.
		baseContent.removeAllViews();
		LayoutInflater.from(this).inflate(layoutResId, baseContent, true);
	}

	public void setBaseContentLayout(View view) {
		// Unlike the int overload, this one does not build the frame, so it needs onCreate or
		// setBaseContentLayout(int) to have run first.
		baseContent.removeAllViews();
		baseContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public Button getLeftButton() {
		return (Button) findViewById(R.id.btnBaseLeft);
	}

	public Button getRightButton() {
		return (Button) findViewById(R.id.btnBaseRight);
	}

	/**
	 * Does nothing by default; subclasses override it to act on the right title button.
	 */
	protected void onRightClick(View v) {
	}

	public void setTitle(String text) {
		((TextView) findViewById(R.id.tvBaseTitle)).setText(text);
	}

	/**
	 * The left title button calls this method, so overriding it changes what that button does.
	 */
	public void defaultFinish() {
		finish();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		ActivityUtil.openActivity(this, cls, bundle);
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showIOSProgressDialog(String msg) {
		DialogHelper.showIOSProgressDialog(msg, this);
	}

	public void closeIOSProgressDialog() {
		DialogHelper.closeIOSProgressDialog();
	}

	public void setPageLoading() {
		// loadState is assigned only when the frame is built, so all the page-state calls belong
		// after onCreate.
		loadState.setLoading();
	}

	public void setPageEndLoading() {
		loadState.setEndLoading();
	}

	public void setPageLoadNoData() {
		loadState.setNoData();
	}

	public void setPageLoadFail() {
		loadState.setFail();
	}

	public void setPageLoadingNOdata(int resId, String text, View.OnClickListener listener, String btnText) {
		loadState.setNoData(resId, text, listener, btnText);
	}

	/**
	 * Puts fragment in a side menu (mode SlidingMenu.LEFT or RIGHT) that slides over this
	 * screen's content.
	 */
	public SlidingMenu getSlidingMenu(int mode, Fragment fragment) {
		SlidingMenu menu = new SlidingMenu(this);
		menu.setMode(mode);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadowright);
		menu.setSecondaryShadowDrawable(R.drawable.shadowright);
		// The behind offset is a quarter of the screen width, e.g. 270 px on a 1080 px wide
		// screen.
		menu.setBehindOffset(getResources().getDisplayMetrics().widthPixels / 4);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, (ViewGroup) findViewById(android.R.id.content),
				SlidingMenu.SLIDING_CONTENT, false);
		View frame = LayoutInflater.from(this).inflate(R.layout.belrero_menu_frame, null);
		// Mode LEFT puts the frame in the primary menu; any other mode puts it in the secondary
		// menu.
		if (mode == SlidingMenu.LEFT) {
			menu.setMenu(frame);
		} else {
			menu.setSecondaryMenu(frame);
		}
		// The fragment goes into the container with id belrero_menu_frame. commit() is
		// asynchronous, so the fragment appears only once the transaction runs.
		getSupportFragmentManager().beginTransaction().replace(R.id.belrero_menu_frame, fragment)
				.commit();
		return menu;
	}
}

package com.belrero.widget.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu behind an activity's content: showing it slides the content aside to uncover the
 * menu (left) or the secondary menu (right); a tap on the uncovered content closes it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private FrameLayout content;
	private FrameLayout menu;
	private FrameLayout secondaryMenu;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private float fadeDegree;
	private boolean menuShowing;
	private float downX;
	private boolean tapToClose;
	private OnOpenedListener onOpenedListener;
	private OnCloseListener onCloseListener;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public SlidingMenu(Context context) {
		super(context);
		menu = addFrame(Gravity.LEFT);
		secondaryMenu = addFrame(Gravity.RIGHT);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private FrameLayout addFrame(int gravity) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.setVisibility(View.GONE);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return frame;
	}

	/**
	 * Moves the children of parent into this menu's content and puts the menu in their place
	 * (the content slides; slideStyle and actionbarOverlay change nothing here).
	 */
	public void attachToActivity(Activity activity, ViewGroup parent, int slideStyle,
			boolean actionbarOverlay) {
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			content.addView(child);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/**
	 * Width of the content left in sight while the menu shows.
	 */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		menu.getLayoutParams().width = width;
		secondaryMenu.getLayoutParams().width = width;
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * The shadow is drawn on the content's edge next to the menu.
	 */
	public void setShadowDrawable(int resId) {
		addShadow(resId, Gravity.LEFT);
	}

	public void setSecondaryShadowDrawable(int resId) {
		addShadow(resId, Gravity.RIGHT);
	}

	private void addShadow(int resId, int gravity) {
		View shadow = new View(getContext());
		shadow.setBackgroundResource(resId);
		// the shadow hangs just outside the content, over the uncovered menu
		shadow.setTranslationX(gravity == Gravity.LEFT ? -shadowWidth : shadowWidth);
		content.addView(shadow, new LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT, gravity));
		content.setClipChildren(false);
		setClipChildren(false);
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu.removeAllViews();
		secondaryMenu.addView(view);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		FrameLayout shown = mode == LEFT ? menu : secondaryMenu;
		shown.setVisibility(View.VISIBLE);
		shown.setAlpha(1 - fadeDegree);
		shown.animate().alpha(1);
		int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		content.animate().translationX(mode == LEFT ? width : -width);
		menuShowing = true;
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	public void showContent() {
		menuShowing = false;
		content.animate().translationX(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!menuShowing) {
					menu.setVisibility(View.GONE);
					secondaryMenu.setVisibility(View.GONE);
				}
			}
		});
		if (onCloseListener != null) {
			onCloseListener.onClose();
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * Open: a tap on the content closes the menu. Closed: a swipe towards the menu side opens it,
	 * from anywhere (touch mode 1) or from the screen edge (TOUCHMODE_MARGIN).
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			tapToClose = menuShowing && isOnContent(ev);
		}
		return menuShowing ? tapToClose : opensBySwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (tapToClose && ev.getAction() == MotionEvent.ACTION_UP) {
			tapToClose = false;
			showContent();
		} else if (!menuShowing) {
			opensBySwipe(ev);
		}
		// keeps getting the gesture that no child took
		return true;
	}

	private boolean opensBySwipe(MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		float margin = getResources().getDisplayMetrics().density * 48;
		float dx = mode == LEFT ? ev.getX() - downX : downX - ev.getX();
		boolean fromEdge = mode == LEFT ? downX < margin : downX > getWidth() - margin;
		if (dx > getWidth() / 5 && (touchModeAbove != TOUCHMODE_MARGIN || fromEdge)) {
			showMenu();
			return true;
		}
		return false;
	}

	private boolean isOnContent(MotionEvent ev) {
		float x = ev.getX() - content.getTranslationX();
		return x >= 0 && x <= content.getWidth();
	}
}

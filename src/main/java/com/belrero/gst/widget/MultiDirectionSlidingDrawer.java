/*
 * A LinearLayout that shows or hides its second child when its first child is tapped. Each touch
 * is checked against the handle's bounds: touches inside are intercepted and handled here, while
 * others reach the children as usual. Opening makes the content visible with a slide animation and
 * notifies the listener. Closing only hides the content.
 */
package com.belrero.gst.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.belrero.gst.R;

/**
 * 抽屉：第一个子 View 为把手，第二个为内容（按 orientation 排在把手旁）。
 * 与 SlidingDrawer 一样，把手上的触摸由抽屉处理：轻点把手打开/关闭。
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	View handle, content;
	OnDrawerOpenListener onDrawerOpenListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = getChildAt(0);
		// Needs at least two children; with fewer, content is null and the next line throws.
		content = getChildAt(1);
		// 初始为关闭
		content.setVisibility(View.GONE);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		this.onDrawerOpenListener = onDrawerOpenListener;
	}

	public void animateClose() {
		// Hides the content at once; no animation runs and the listener is not told.
		content.setVisibility(View.GONE);
	}

	private void open() {
		content.setVisibility(View.VISIBLE);
		content.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_in));
		if (onDrawerOpenListener != null)
			onDrawerOpenListener.onDrawerOpened();
	}

	private boolean onHandle(MotionEvent ev) {
		Rect frame = new Rect();
		// getHitRect gives the handle's bounds in this layout's coordinates, the same space as the
		// event's x and y.
		handle.getHitRect(frame);
		return frame.contains((int) ev.getX(), (int) ev.getY());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting touches on the handle sends the gesture to onTouchEvent, so the handle's
		// own click listeners do not receive it.
		return onHandle(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!onHandle(ev))
			return false;
		// Toggles only on ACTION_UP; returning true for ACTION_DOWN keeps the gesture coming here
		// so that the UP arrives. An UP outside the handle returns false and toggles nothing.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (content.getVisibility() == View.VISIBLE)
				animateClose();
			else
				open();
		}
		return true;
	}
}

/*
 * Draws a vertical picker with the current item centred between two divider lines and its
 * neighbours above and below, and changes the current item as the user drags. Touch moves add up
 * the drag distance in scrollOffset, and onDraw adds that offset to every row's position. Each
 * full row height of drag steps the current item once through setCurrentItem, which clamps or
 * wraps the index and notifies the changing listeners. Scrolling listeners hear when a touch
 * starts and when it ends. Text styling comes from the adapter when it is an ArrayWheelAdapter,
 * and from fixed defaults otherwise.
 */
package com.ZennoVio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项及上下各两项，上下拖动切换当前项
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	// 拖动中尚未换算成项的距离
	private float scrollOffset = 0;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 换数据后回到第一项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		invalidate();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		setAdapter(adapter);
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0)
			return;
		// Cyclic mode wraps with a modulo, e.g. count 5 and index -1 give (-1 % 5 + 5) % 5 = 4.
		// Otherwise the index is clamped to 0..count-1, so index 7 with count 5 becomes 4.
		index = isCyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners fire only on a real change, so a clamped step at either end notifies no one;
		// onTouchEvent relies on the index staying unchanged there to end its loop.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float getTextSize() {
		// The fallback of 24 sp matches ArrayWheelAdapter's default textSize.
		int sp = adapter instanceof ArrayWheelAdapter ? ((ArrayWheelAdapter<?>) adapter).textSize : 24;
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	private float getItemHeight() {
		// Once laid out, the view height is split into five rows. Before layout (height 0) a row
		// is twice the text size, e.g. 24 sp at density 2 gives 48 px text and 96 px rows.
		return getHeight() > 0 ? (float) getHeight() / VISIBLE_ITEMS : getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an exact height, the view asks for five rows, each twice the text size.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : (int) (getTextSize() * 2 * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float itemHeight = getItemHeight();
		float center = getHeight() / 2f;
		int gravity = Gravity.CENTER_HORIZONTAL;
		paint.setColor(0xFF585858);
		if (adapter instanceof ArrayWheelAdapter) {
			gravity = ((ArrayWheelAdapter<?>) adapter).gravity;
			paint.setColor(((ArrayWheelAdapter<?>) adapter).textColor);
		}
		paint.setTextSize(getTextSize());
		// 当前项的上下分隔线
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		// Runs i from -3 to 3, one row beyond the five visible on each side, so a row sliding in
		// during a drag is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1 && count > 0; i++) {
			int index = currentItem + i;
			if (isCyclic)
				index = (index % count + count) % count;
			else if (index < 0 || index >= count)
				continue;
			String text = adapter.getItem(index);
			if (text == null)
				continue;
			// Example: height 500 gives 100 px rows and a centre of 250; row i = -1 with an offset
			// of 30 lands at y = 180.
			float y = center + i * itemHeight + scrollOffset;
			// 离中心越远越淡
			paint.setAlpha(Math.max(40, 255 - (int) (Math.abs(y - center) / itemHeight * 80)));
			float width = paint.measureText(text);
			int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			float x = horizontal == Gravity.LEFT ? getPaddingLeft()
					: horizontal == Gravity.RIGHT ? getWidth() - getPaddingRight() - width
					: (getWidth() - width) / 2;
			// Moving the baseline by half of ascent plus descent centres the text vertically on y.
			canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setAlpha(255);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items every touch is still consumed, so no drag state or scroll callbacks arise.
		if (getCount() == 0)
			return true;
		float itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners)
				listener.onScrollingStarted(this);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖动一项高度即换到上一项，向上则换到下一项
			while (Math.abs(scrollOffset) >= itemHeight) {
				int step = scrollOffset > 0 ? -1 : 1;
				int old = currentItem;
				setCurrentItem(currentItem + step);
				// At a non-cyclic end setCurrentItem leaves the index as it was; clearing the
				// offset ends the loop and keeps the list from being dragged past its edge.
				if (old == currentItem) {
					scrollOffset = 0;
					break;
				}
				// Gives back one row of offset in the direction of the step, e.g. an offset of 130
				// with 100 px rows gives step -1 and leaves an offset of 30.
				scrollOffset += step * itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, more than half a row of leftover drag snaps to the neighbouring item and
			// less snaps back; e.g. an offset of -60 with 100 px rows moves to the next item.
			if (Math.abs(scrollOffset) > itemHeight / 2)
				setCurrentItem(currentItem + (scrollOffset > 0 ? -1 : 1));
			scrollOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners)
				listener.onScrollingFinished(this);
			break;
		}
		return true;
	}
}

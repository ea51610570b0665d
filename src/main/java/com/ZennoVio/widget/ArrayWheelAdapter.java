/*
 * Supplies WheelView with item strings from an array, and also holds a text size in sp, a colour
 * and a gravity that WheelView reads straight from these package-private fields when it draws. The
 * setters only store values, so a change shows on the wheel's next draw.
 */
package com.ZennoVio.widget;

import android.content.Context;
import android.view.Gravity;

/**
 * 以数组为数据的滚轮适配器，另带文字大小（sp）、颜色和对齐方式供 WheelView 绘制
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	int textSize = 24;
	int textColor = 0xFF585858;
	int gravity = Gravity.CENTER;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public ArrayWheelAdapter(Context context, T[] items) {
		this(items);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index and a null element both give null, which WheelView skips when
		// drawing and getMaximumLength ignores.
		if (index < 0 || index >= getItemsCount() || items[index] == null)
			return null;
		return items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		// Length in chars of the longest item string; an empty array or one holding only nulls
		// gives 0.
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = getItem(i);
			if (item != null && item.length() > max)
				max = item.length();
		}
		return max;
	}
}

// Stand-in for qozix TileView 1.x's ZoomPanLayout: a ViewGroup with a content size, a scale and a scroll position.
package com.qozix.layouts;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ZoomPanLayout extends ViewGroup {
	public interface ZoomPanListener {
		void onScaleChanged(double scale);
		void onScrollChanged(int x, int y);
		void onZoomStart(double scale);
		void onZoomComplete(double scale);
		void onZoomPanEvent();
	}

	protected int baseWidth, baseHeight;
	protected double scale = 1;
	private final List<ZoomPanListener> listeners = new ArrayList<ZoomPanListener>();

	public ZoomPanLayout(Context context) {
		super(context);
	}

	public void addZoomPanListener(ZoomPanListener l) { listeners.add(l); }

	public void setSize(int width, int height) {
		baseWidth = width;
		baseHeight = height;
		requestLayout();
	}

	public double getScale() { return scale; }

	public void setScale(double s) {
		scale = s;
		for (ZoomPanListener l : listeners)
			l.onScaleChanged(s);
		requestLayout();
		invalidate();
	}

	// Scrolls so that the scaled content point (x, y) is at the top left.
	public void moveTo(int x, int y) {
		scrollTo(x, y);
		for (ZoomPanListener l : listeners)
			l.onScrollChanged(x, y);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(resolveSize((int) (baseWidth * scale), widthSpec), resolveSize((int) (baseHeight * scale), heightSpec));
	}
}

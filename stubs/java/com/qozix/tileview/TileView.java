// Stand-in for qozix TileView 1.x's TileView: shows the sample bitmap scaled (no tiles) with marker views at content positions; reports taps.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.qozix.layouts.ZoomPanLayout;
import com.qozix.tileview.markers.MarkerEventListener;

import java.util.ArrayList;
import java.util.List;

public class TileView extends ZoomPanLayout {
	public interface TileViewEventListener {
		void onFingerDown(int x, int y);
		void onFingerUp(int x, int y);
		void onDrag(int x, int y);
		void onDoubleTap(int x, int y);
		void onTap(int x, int y);
		void onPinch(int x, int y);
		void onPinchStart(int x, int y);
		void onPinchComplete(int x, int y);
		void onFling(int sx, int sy, int dx, int dy);
		void onFlingComplete(int x, int y);
		void onScaleChanged(double scale);
		void onScrollChanged(int x, int y);
		void onZoomStart(double scale);
		void onZoomComplete(double scale);
		void onDetailLevelChanged();
		void onRenderStart();
		void onRenderComplete();
	}

	// A marker's position in unscaled content pixels and its anchor (fractions of its own size).
	private static class MarkerParams extends LayoutParams {
		final double x, y;
		final float ax, ay;

		MarkerParams(double x, double y, float ax, float ay) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.x = x;
			this.y = y;
			this.ax = ax;
			this.ay = ay;
		}
	}

	private final List<TileViewEventListener> tileListeners = new ArrayList<TileViewEventListener>();
	private final List<MarkerEventListener> markerListeners = new ArrayList<MarkerEventListener>();
	private Bitmap sample;
	private int downX, downY;

	public TileView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void addTileViewEventListener(TileViewEventListener l) { tileListeners.add(l); }
	public void addMarkerEventListener(MarkerEventListener l) { markerListeners.add(l); }
	/**
	 * Detail levels are ignored and no tiles are ever loaded, unlike the real TileView, which
	 * draws tiles for each registered scale.
	 */
	public void addDetailLevel(float scale, String tilePattern, String downsample) {}
	public void setSampleManagerBitmap(Bitmap bitmap) { sample = bitmap; }
	public void sampleManagerUpdate() { invalidate(); }

	public View addMarker(final View view, double x, double y, float anchorX, float anchorY) {
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for (MarkerEventListener l : markerListeners)
					l.onMarkerTap(v, v.getLeft(), v.getTop());
			}
		});
		addView(view, new MarkerParams(x, y, anchorX, anchorY));
		return view;
	}

	@Override
	public void setScale(double s) {
		super.setScale(s);
		for (TileViewEventListener l : tileListeners)
			l.onScaleChanged(s);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (!(c.getLayoutParams() instanceof MarkerParams))
				continue;
			MarkerParams p = (MarkerParams) c.getLayoutParams();
			int left = (int) (p.x * scale + p.ax * c.getMeasuredWidth()), top = (int) (p.y * scale + p.ay * c.getMeasuredHeight());
			c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the sample bitmap is drawn, stretched to the scaled content size.
		if (sample != null)
			canvas.drawBitmap(sample, null, new Rect(0, 0, (int) (baseWidth * scale), (int) (baseHeight * scale)), null);
	}

	// A touch that ends near where it began is a tap at the scaled content point.
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only taps are detected; there is no drag, fling, pinch or double-tap handling, so touch
		// never pans or zooms, unlike the real TileView.
		int x = (int) e.getX() + getScrollX(), y = (int) e.getY() + getScrollY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
		} else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(x - downX) < 20 && Math.abs(y - downY) < 20) {
			for (TileViewEventListener l : tileListeners)
				l.onTap(x, y);
		}
		return true;
	}
}

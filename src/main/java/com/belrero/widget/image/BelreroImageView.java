package com.belrero.widget.image;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;

/**
 * An ImageView with a loading spinner over it that shows a picture from a URL (downloaded off the
 * main thread, kept in the disk BitmapCache), with pinch zoom and a full-screen view.
 */
public class BelreroImageView extends FrameLayout {
	private ImageView imageView;
	private ProgressBar pbLoading;
	private BitmapCache bitmapCache;
	private LoadTask task;
	private Bitmap loaded;
	private boolean scaleEnabled = true;
	private ScaleGestureDetector scaleDetector;
	private Dialog fullScreen;

	public BelreroImageView(Context context) {
		super(context);
		init(context);
	}

	public BelreroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pbLoading = new ProgressBar(context);
		pbLoading.setVisibility(View.GONE);
		addView(pbLoading, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		bitmapCache = new BitmapCache(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(4f, imageView.getScaleX() * detector.getScaleFactor()));
				imageView.setPivotX(detector.getFocusX());
				imageView.setPivotY(detector.getFocusY());
				imageView.setScaleX(scale);
				imageView.setScaleY(scale);
				return true;
			}
		});
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setLoading() {
		pbLoading.setVisibility(View.VISIBLE);
	}

	public void setEndLoading() {
		pbLoading.setVisibility(View.GONE);
	}

	public void setBaseScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}

	/** Pinch zoom on or off (on by default). */
	public void setScaleEnable(boolean enable) {
		setScaleEnabled(enable);
	}

	public void setScaleEnabled(boolean enable) {
		scaleEnabled = enable;
		if (!enable) {
			imageView.setScaleX(1f);
			imageView.setScaleY(1f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleEnabled)
			scaleDetector.onTouchEvent(event);
		return super.onTouchEvent(event) || scaleEnabled;
	}

	/** Shows defaultRes (if not 0) and a spinner until the picture at url, cached, is there. */
	public void setImageUrl(String url, int defaultRes) {
		load(url, defaultRes, true, true);
	}

	public void setImageUrlNoLoading(String url) {
		load(url, 0, true, false);
	}

	/** Always downloads the picture again, e.g. a fresh camera snapshot; it is not cached. */
	public void setImageUrlNotCache(String url, int defaultRes) {
		load(url, defaultRes, false, true);
	}

	private void load(String url, int defaultRes, boolean useCache, boolean showLoading) {
		if (task != null)
			task.cancel(false);
		if (defaultRes != 0)
			imageView.setImageResource(defaultRes);
		if (showLoading)
			setLoading();
		task = new LoadTask(url, useCache);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		String url;
		boolean useCache;

		LoadTask(String url, boolean useCache) {
			this.url = url;
			this.useCache = useCache;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = useCache ? bitmapCache.getBitmapFromDiskCache(url) : null;
			if (bitmap == null && url != null && url.length() > 0) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (new SimpleHttpDownloader().downloadToLocalStreamByUrl(url, out)) {
					byte[] data = out.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (useCache)
						bitmapCache.addBitmapToDiskCacheByPng(url, bitmap);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			setEndLoading();
			// a failed load keeps the default picture
			if (bitmap != null && !isCancelled()) {
				loaded = bitmap;
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/** Opens the picture at url full screen; a tap (or a second call) closes it. */
	public void toggleFillScreen(String url) {
		if (fullScreen != null && fullScreen.isShowing()) {
			fullScreen.dismiss();
			return;
		}
		fullScreen = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		BelreroImageView full = new BelreroImageView(getContext());
		full.getImageView().setImageDrawable(imageView.getDrawable());
		full.setImageUrl(url, 0);
		full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullScreen.dismiss();
			}
		});
		fullScreen.setContentView(full);
		fullScreen.show();
	}

	/** Stops a running load and drops the picture; recycle also frees the bitmap this view loaded. */
	public void dispose(boolean recycle) {
		if (task != null)
			task.cancel(true);
		imageView.setImageDrawable(null);
		if (recycle && loaded != null && !loaded.isRecycled())
			loaded.recycle();
		loaded = null;
	}
}

/*
 * Base layout that stacks a no-data image, a centred progress bar and a subclass's content view,
 * then switches between them. Subclasses call addContentView once after inflating their layout.
 * They then call setLoading, setEndLoad and setEmptyView to change state. The image and progress
 * bar start hidden.
 */
package com.belrero.gst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belrero.gst.R;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

public class EmptyView extends RelativeLayout {
	private Context mContext;
	private View view;
	private ProgressBar mProgressBar;
	ImageView imageView;

	public EmptyView(Context context) {
		super(context);
		this.mContext = context;
		initBase();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initBase();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initBase();
	}

	private void initBase() {
		imageView = new ImageView(mContext);
		imageView
				.setLayoutParams(new LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setImageResource(R.drawable.nodata);
		imageView.setVisibility(View.GONE);
		// Added before the progress bar and content view, so both of those draw over the image in
		// this RelativeLayout.
		addView(imageView);
		LayoutParams progressBarParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleInverse);
		progressBarParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Margins of 30 pixels on the left and right keep the centred bar off the edges.
		progressBarParams.setMargins(30, 0, 30, 0);
		mProgressBar.setLayoutParams(progressBarParams);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
	}

	public View getView() {
		return view;
	}

	/**
	 * Keeps the view so the state methods can toggle it. Because it is added last, it fills the
	 * parent and draws above the image and the progress bar.
	 */
	public void addContentView(View view) {
		this.view = view;
		this.view.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		addView(view);
	}

	/**
	 * Shows the no-data image and hides the progress bar; every branch leaves the content view
	 * visible.
	 */
	public void setEmptyView() {
		imageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		if (view != null)
			if (view instanceof PullToRefreshListView)
				view.setVisibility(View.VISIBLE);
			else if (view instanceof PullToRefreshGridView)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.VISIBLE);
	}

	public void setEndLoad() {
		imageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves the content view's visibility unchanged.
	 */
	public void setLoading() {
		imageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

}

package com.belrero.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.gst.R;

/**
 * Frame of a page's content with loading / no-data / failed states drawn over it (as EmptyView
 * does for views). Used by BaseFragmentActivity and BaseFragment.
 */
public class LoadStateLayout extends FrameLayout {
	private View stateView;
	private ProgressBar pbLoading;
	private View llNoData;
	private ImageView imgNoData;
	private TextView tvNoData;
	private Button btnNoData;

	public LoadStateLayout(Context context) {
		super(context);
		init();
	}

	public LoadStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		stateView = LayoutInflater.from(getContext()).inflate(R.layout.belrero_load_state, this, false);
		addView(stateView);
		pbLoading = (ProgressBar) stateView.findViewById(R.id.belrero_pbLoading);
		llNoData = stateView.findViewById(R.id.belrero_llNoData);
		imgNoData = (ImageView) stateView.findViewById(R.id.belrero_imgNoData);
		tvNoData = (TextView) stateView.findViewById(R.id.belrero_tvNoData);
		btnNoData = (Button) stateView.findViewById(R.id.belrero_btnNoData);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// children from xml are added after the states, which must stay on top
		stateView.bringToFront();
	}

	/**
	 * Replaces the content under the states.
	 */
	public void setContent(View content) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) != stateView) {
				removeViewAt(i);
			}
		}
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The content stays visible under the spinner.
	 */
	public void setLoading() {
		pbLoading.setVisibility(View.VISIBLE);
		llNoData.setVisibility(View.GONE);
		setContentVisibility(View.VISIBLE);
	}

	public void setEndLoading() {
		pbLoading.setVisibility(View.GONE);
		llNoData.setVisibility(View.GONE);
		setContentVisibility(View.VISIBLE);
	}

	/**
	 * Hides the content and shows image and text; the button shows only with a text.
	 */
	public void setNoData(int resId, String text, OnClickListener listener, String btnText) {
		pbLoading.setVisibility(View.GONE);
		setContentVisibility(View.INVISIBLE);
		llNoData.setVisibility(View.VISIBLE);
		imgNoData.setImageResource(resId);
		tvNoData.setText(text);
		btnNoData.setText(btnText);
		btnNoData.setOnClickListener(listener);
		btnNoData.setVisibility(TextUtils.isEmpty(btnText) ? View.GONE : View.VISIBLE);
	}

	public void setNoData() {
		setNoData(R.drawable.base_nodata, "暂无数据", null, null);
	}

	public void setFail() {
		setNoData(R.drawable.base_nodata, "加载失败", null, null);
	}

	private void setContentVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != stateView) {
				getChildAt(i).setVisibility(visibility);
			}
		}
	}
}

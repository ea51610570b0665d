package com.belrero.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrero.widget.LoadStateLayout;

/**
 * Base fragment: its layout sits in a frame with loading / no-data / failed states; the host
 * loads its pages through refreshInterface.
 */
public class BaseFragment extends Fragment {
	protected IFragmentRefreshInterface refreshInterface;
	protected IFragmentItemClickInterface itemClickInterface;
	private LoadStateLayout loadState;

	/**
	 * Asks the host to load page pageIndex of this fragment.
	 */
	public interface IFragmentRefreshInterface {
		void load(int pageIndex);
	}

	/**
	 * A row click with the row's data.
	 */
	public interface IFragmentItemClickInterface {
		void onItemClick(AdapterView<?> parent, View view, int position, long id, Object data);
	}

	public void setRefreshInterface(IFragmentRefreshInterface refreshInterface) {
		this.refreshInterface = refreshInterface;
	}

	/**
	 * Inflates the layout into the fragment's frame (from onCreate on); returns the frame, the
	 * fragment's root view.
	 */
	public View setBaseContentLayout(int layoutResId) {
		frame().setContent(LayoutInflater.from(getActivity()).inflate(layoutResId, loadState, false));
		return loadState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (frame().getParent() != null) {
			((ViewGroup) loadState.getParent()).removeView(loadState);
		}
		return loadState;
	}

	private LoadStateLayout frame() {
		if (loadState == null) {
			loadState = new LoadStateLayout(getActivity());
		}
		return loadState;
	}

	// The states apply once the frame exists; before that the host's calls find nothing to show.
	public void setLoading() {
		if (loadState != null) {
			loadState.setLoading();
		}
	}

	public void setEndLoading() {
		if (loadState != null) {
			loadState.setEndLoading();
		}
	}

	public void setLoadFail() {
		if (loadState != null) {
			loadState.setFail();
		}
	}

	public void setLoadingNOdata() {
		if (loadState != null) {
			loadState.setNoData();
		}
	}

	public void setLoadingNOdata(int resId, String text, View.OnClickListener listener) {
		setLoadingNOdata(resId, text, listener, null);
	}

	public void setLoadingNOdata(int resId, String text, View.OnClickListener listener, String btnText) {
		if (loadState != null) {
			loadState.setNoData(resId, text, listener, btnText);
		}
	}
}

/*
 * Declares an empty subclass of BaseFragment that adds no members of its own.
 */
package com.belrero.gst.fragment;

import com.belrero.fragments.BaseFragment;

public class YTCardBNMapFragment extends BaseFragment {
}

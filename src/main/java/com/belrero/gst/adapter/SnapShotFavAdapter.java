/*
 * Fills a grid of CCTV snapshots with a picture and name per cell, caching views in a ViewHolder.
 * One delete listener from the caller is attached to each cell's delete button when the cell is
 * inflated. Each bind then tags that button with its CCTV, so the listener can tell which camera
 * was tapped. setDelete switches every cell between normal and delete mode at once.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.entity.CCTV;
import com.belrero.gst.R;
import com.belrero.gst.common.CurrApplication;

import java.util.List;

/**
 * 快拍宫格：快照和名称；删除模式下显示删除按钮，按钮的 tag 为该 CCTV
 */
public class SnapShotFavAdapter extends BaseAdapter {

	Context mContext;
	List<CCTV> cctvs;
	View.OnClickListener delClick;
	/**
	 * A single flag for the whole grid, not per cell.
	 */
	boolean isDelete = false;

	public SnapShotFavAdapter(Context context, List<CCTV> data, View.OnClickListener delClick) {
		mContext = context;
		cctvs = data;
		this.delClick = delClick;
	}

	/**
	 * Redraws all cells so the delete buttons appear or vanish together.
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cctvs.size();
	}

	@Override
	public Object getItem(int position) {
		return cctvs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_cctvgrid, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
			// Attached only at inflation; recycled cells keep it, so all cells share the one
			// listener.
			holder.imgDelete.setOnClickListener(delClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CCTV cctv = cctvs.get(position);
		holder.tvTitle.setText(cctv.getPoiName());
		CurrApplication.mLoader.DisplayImage(cctv.getImageurl(), holder.imgPic, R.drawable.base_cctv_nodata, false);
		holder.imgDelete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
		// Re-tagged on every bind because a recycled button would otherwise still point at the
		// CCTV of its previous cell.
		holder.imgDelete.setTag(cctv);
		return convertView;
	}

	class ViewHolder {
		ImageView imgPic, imgDelete;
		TextView tvTitle;
	}
}

/*
 * Lists all roads, each with a favourite checkbox, and keeps the user's favourites in step with a
 * web service. getView reuses rows through ViewHolder and checks the box when the row's roadId is
 * in favRoadids, attaching checkListener only after that. When the user toggles a box, the
 * listener starts an add or a delete task for the current user, but only if favRoadids disagrees
 * with the new state. Each task shows a progress dialog, calls UserWS on a background thread, and
 * on a true status updates favRoadids; a toast reports the result either way.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.UserWS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FavRoadAdapter extends BaseAdapter {
	private List<Map<String, String>> allRoadList = new ArrayList<Map<String, String>>();
	/**
	 * Shared by reference with the caller; the tasks add and remove ids here on success.
	 */
	List<String> favRoadids = new ArrayList<String>();
	/**
	 * Road and user from the most recent checkbox toggle, overwritten on each toggle.
	 */
	String roadid, userid;
	private LayoutInflater mInflater;
	private Context mContext;

	public FavRoadAdapter(Context context, List<Map<String, String>> data,
			List<String> favids) {
		allRoadList = data;
		favRoadids = favids;
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return allRoadList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return allRoadList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_item_favroad, null);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.cbFav = (CheckBox) convertView.findViewById(R.id.cbFav);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.tvName.setText(allRoadList.get(arg0).get("roadName"));
			String picurl = allRoadList.get(arg0).get("picurl");
			if (!TextUtils.isEmpty(picurl)) {
				CommonMethod.getCurrApplication(mContext);
				CurrApplication.mLoader.DisplayImage(picurl, holder.imgPic, 0, false);
			} else {
				CurrApplication.mLoader.DisplayImage(null, holder.imgPic, 0, false);
				// Clearing the image keeps a recycled row from showing the picture of the road it
				// displayed before.
				holder.imgPic.setImageDrawable(null);
			}
			// Detach the listener so rebinding a recycled row does not trigger a request
			holder.cbFav.setOnCheckedChangeListener(null);
			// The listener reads the road id back from this tag.
			holder.cbFav.setTag(allRoadList.get(arg0).get("roadId"));
			// Starts unchecked, then a linear scan of favRoadids checks the box if the row's
			// roadId is found.
			holder.cbFav.setChecked(false);
			if (favRoadids != null)
				for (String favid : favRoadids) {
					if (allRoadList.get(arg0).get("roadId").equals(favid)) {
						holder.cbFav.setChecked(true);
						break;
					}
				}
			holder.cbFav.setOnCheckedChangeListener(checkListener);
		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgPic;
		TextView tvName;
		CheckBox cbFav;
	}

	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Concatenating with "" turns the tag into a string; a null tag becomes "null".
			roadid = buttonView.getTag() + "";
			userid = CommonMethod.GetCurrUserLoginer(mContext).getUserid();
			if (isChecked) {
				// The contains checks skip a request when the local list already matches the new
				// box state.
				if (!favRoadids.contains(roadid)) {
					new addFavRoadTask().execute(userid, roadid);
				}
			} else {
				if (favRoadids.contains(roadid)) {
					new deleteFavRoadTask().execute(userid, roadid);
				}
			}
		}
	};

	private class addFavRoadTask extends AsyncTask<String, Integer, Boolean> {
		String roadoldid;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = null;
			try {
				String userid = params[0];
				roadoldid = params[1];
				UserWS service = new UserWS();
				JSONObject result = service.addUserHighWayFav(userid, roadoldid);
				// b stays null if the call throws, and onPostExecute treats null as failure.
				b = JsonHelper.GetJsonStatu(result);
			} catch (Exception e) {
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null || !result) {
				DialogHelper.showTost(mContext, "添加收藏失败！");
			} else {
				DialogHelper.showTost(mContext, "添加收藏成功！");
				// roadoldid was set in doInBackground and is read here on the main thread, only
				// after a true status.
				favRoadids.add(roadoldid);
			}
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(mContext, "");
			super.onPreExecute();
		}
	}

	private class deleteFavRoadTask extends AsyncTask<String, Integer, Boolean> {
		String roadoldid;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = null;
			try {
				String userid = params[0];
				roadoldid = params[1];
				UserWS service = new UserWS();
				JSONObject result = service.deleteUserHighWayFav(userid,
						roadoldid);
				b = JsonHelper.GetJsonStatu(result);
			} catch (Exception e) {
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null || !result) {
				DialogHelper.showTost(mContext, "取消收藏失败！");
			} else {
				DialogHelper.showTost(mContext, "取消收藏成功！");
				// Removes the first equal id string from the shared list.
				favRoadids.remove(roadoldid);
			}
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(mContext, "");
			super.onPreExecute();
		}
	}
}

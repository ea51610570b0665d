/*
 * Renders a team's members in a list and lets a member be removed from the team by a background
 * web-service call. getView inflates a row only when none is recycled, keeps its child views in a
 * ViewHolder stored as the row's tag, then binds the name, online marker, avatar and exit button
 * from the TeammateMDL at that position. Tapping the button reads the member stored on it and
 * starts exitTeamTask, which sends that user id with the adapter's team id through
 * CarTeamWS.awayCarteam off the main thread. On success the task sends the
 * "cn.abel.action.broadcast" broadcast instead of changing the list itself; on failure it shows a
 * toast.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.model.TeammateMDL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.CarTeamWS;
import com.belrero.gst.util.DialogHelper;

import java.util.List;

import org.json.JSONObject;

/*
 * 车队成员数据Adapter
 */
public class TeammateAdapter extends BaseAdapter {
	/**
	 * Held by reference: getCount, getItem and getView read it directly, so the list's owner must
	 * call notifyDataSetChanged after changing it.
	 */
	private List<TeammateMDL> data;

	/**
	 * Compared with each member's user id to find the team's creator, whose row gets the admin
	 * avatar and never shows the exit button.
	 */
	private String creatorid;
	/**
	 * Sent with every exit request, together with the tapped member's user id.
	 */
	private String teamid;

	private LayoutInflater mInflater;
	private Context mContext;// 上下文

	public TeammateAdapter(Context mContext, List<TeammateMDL> list,
			String creatorid, String carteamid) {
		this.data = list;
		this.mContext = mContext;
		this.creatorid = creatorid;
		teamid = carteamid;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an id follows the slot rather than the member when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means there is no row to recycle, so one is inflated and its
		// ViewHolder is stored as the tag, letting later reuses skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_item_teammate, null);

			holder.img_touxiang = (ImageView) convertView
					.findViewById(R.id.img_touxiang);
			holder.imgDelete = (ImageView) convertView
					.findViewById(R.id.imgDelete);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvUsername);
			holder.imgOnline = (ImageView) convertView
					.findViewById(R.id.imgOnline);
			holder.btnClickOf = (Button) convertView
					.findViewById(R.id.btnClickOf);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is swallowed; widgets not yet set keep what the recycled
		// view last showed.
		try {
			holder.tvUsername.setText(data.get(position).getUsername());

			// Only status "1" shows the online marker; any other value, null included, hides it.
			if ("1".equals(data.get(position).getStatus())) {
				holder.imgOnline.setVisibility(View.VISIBLE);
			} else {
				holder.imgOnline.setVisibility(View.GONE);
			}

			// The creator test runs first, so if the creator is also the logged-in user the admin
			// branch wins and no button appears; TextUtils.equals treats two nulls as equal.
			if (TextUtils.equals(data.get(position).getUserid(), creatorid)) {
				holder.img_touxiang.setBackgroundResource(R.drawable.ic_user_admin);
				holder.btnClickOf.setVisibility(View.GONE);
			} else if (TextUtils.equals(data.get(position).getUserid(),
					String.valueOf(CommonMethod.GetCurrUserLoginer(mContext).getUserid()))) {
				// The logged-in user's numeric id is turned into a String to match the model's
				// ids; this row and other members' rows differ only in avatar, and both show the
				// button only for mode "1", ignoring case.
				holder.img_touxiang.setBackgroundResource(R.drawable.ic_user);
				if ("1".equalsIgnoreCase(data.get(position).getMode())) {
					holder.btnClickOf.setVisibility(View.VISIBLE);
				} else {
					holder.btnClickOf.setVisibility(View.GONE);
				}
			} else {
				holder.img_touxiang.setBackgroundResource(R.drawable.ic_otheruser);
				if ("1".equalsIgnoreCase(data.get(position).getMode())) {
					holder.btnClickOf.setVisibility(View.VISIBLE);
				} else {
					holder.btnClickOf.setVisibility(View.GONE);
				}
			}

			// The bound member travels on the button's tag, so the listener reads the member of
			// the current position even after the view is recycled.
			holder.btnClickOf.setTag(data.get(position));
			// A new listener replaces the old one on every bind.
			holder.btnClickOf.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					TeammateMDL teammateMDL = (TeammateMDL) v.getTag();
					// Each tap builds a new task, because an AsyncTask instance can be executed
					// only once.
					new exitTeamTask().execute(teammateMDL.getUserid());
				}
			});

		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row is rebound without searching its layout
	 * again.
	 */
	class ViewHolder {
		ImageView img_touxiang;
		ImageView imgDelete;
		TextView tvUsername;
		ImageView imgOnline;
		Button btnClickOf;
	}

	/* 删除自己或他人退出车队 */
	private class exitTeamTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			DialogHelper.showIOSProgressDialog("\ufffd\ufffd\ufffd\u06b2\ufffd\ufffd\ufffd...", mContext);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogHelper.closeIOSProgressDialog();

			// Success only broadcasts; the list here is not modified, so refreshing it is left to
			// a receiver of that action.
			if (result) {
				Intent intent = new Intent();
				intent.setAction("cn.abel.action.broadcast");
				mContext.sendBroadcast(intent);
			} else {
				com.belrero.gst.util.DialogHelper.showTost(mContext,
						"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd.");
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Starts false so an exception at any step, including a missing parameter, yields
			// false and the failure toast.
			boolean bStatu = false;

			try {
				String userid = params[0];

				CarTeamWS webService = new CarTeamWS();
				JSONObject json = webService.awayCarteam(userid, teamid);
				// The result is whatever status JsonHelper reads from the service's JSON reply.
				bStatu = JsonHelper.GetJsonStatu(json);

			} catch (Exception e) {
				bStatu = false;
			}

			return bStatu;
		}
	}

}

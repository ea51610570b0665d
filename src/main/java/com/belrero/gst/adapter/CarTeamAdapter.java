/*
 * Lists car teams, showing team name, creator, creation time, an online marker and a per-row
 * avatar chosen from a parallel list of icon codes. Row views are recycled through a holder. The
 * team list and the icon list are matched by position.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.model.CarteamMDL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能描述:车友头像以及车友名
 */
public class CarTeamAdapter extends BaseAdapter {

	private Context mContext;
	private String userid;
	private List<CarteamMDL> parkList = new ArrayList<CarteamMDL>();
	/**
	 * Read at the same position as parkList, so it needs at least as many entries as there are
	 * teams.
	 */
	private List<Map<String, String>> icons = new ArrayList<Map<String, String>>();
	private LayoutInflater mInflater;

	public CarTeamAdapter(Context context, List<CarteamMDL> list,
			List<Map<String, String>> icons, String userid) {
		this.mContext = context;
		parkList = list;
		this.icons = icons;
		this.mInflater = LayoutInflater.from(context);
		this.userid = userid;
	}

	@Override
	public int getCount() {
		return parkList.size();
	}

	@Override
	public Object getItem(int position) {
		return parkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_item_carteam, null);
			hodler.imageUser = (ImageView) convertView
					.findViewById(R.id.imgUser);
			hodler.tvTeamName = (TextView) convertView
					.findViewById(R.id.tvTeamName);
			hodler.tvCreator = (TextView) convertView
					.findViewById(R.id.tvCreator);
			hodler.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			hodler.imgOnline = (ImageView) convertView
					.findViewById(R.id.imgOnline);
			hodler.imgEnter = (ImageView) convertView
					.findViewById(R.id.imgRight);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// Any exception, such as a short icons list, stops binding silently. The fields not yet
		// set keep the values from the view's previous use.
		try {
			hodler.tvTeamName.setText(parkList.get(position).getTeamname());
			hodler.tvCreator.setText(parkList.get(position).getCreatorname());
			String endTime = parkList.get(position).getCreatetime();
			hodler.tvDate.setText(endTime);
			String status = parkList.get(position).getStatus();
			String creatorid = parkList.get(position).getCreatorid();
			// Only status "1" shows the online marker; INVISIBLE keeps its space.
			if ("1".equals(status)) {
				hodler.imgOnline.setVisibility(View.VISIBLE);
			} else {
				hodler.imgOnline.setVisibility(View.INVISIBLE);
			}
			// Replaces the image view's layout id with the row position; rebinding still works
			// because the holder keeps the view reference.
			hodler.imageUser.setId(position);
			String icon = icons.get(position).get("icon");
			// Codes 1 and 4 share one drawable and codes 2 and 5 share another. Any other code
			// leaves the background unchanged, so a recycled row keeps its earlier avatar.
			if ("1".equals(icon)) {
				hodler.imageUser
						.setBackgroundResource(R.drawable.ic_user_admin);
			} else if ("2".equals(icon)) {
				hodler.imageUser.setBackgroundResource(R.drawable.ic_otheruser);
			} else if ("3".equals(icon)) {
				hodler.imageUser
						.setBackgroundResource(R.drawable.ic_carfriendkey);
			} else if("4".equals(icon)){
				hodler.imageUser.setBackgroundResource(R.drawable.ic_user_admin);
			}else if("5".equals(icon)){
				hodler.imageUser.setBackgroundResource(R.drawable.ic_otheruser);
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageUser;
		TextView tvTeamName;
		TextView tvCreator;
		TextView tvDate;
		ImageView imgOnline;
		ImageView imgEnter;
	}

}

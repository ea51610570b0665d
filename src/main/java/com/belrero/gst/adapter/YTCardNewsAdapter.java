/*
 * Lists card news items, each row showing a relative release time, the title and a coloured
 * category label. getView inflates view_template_ytcardnews only when no row is recycled and keeps
 * its text views in a ViewHolder stored as the tag. The news type code chooses both the label text
 * and its background, and unknown codes fall back to "其他".
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.model.YTCardNewsMDL;
import com.belrero.util.TimeUtil;

import java.util.List;

/*
 * 易通卡咨询数据Adapter
 */
public class YTCardNewsAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the owner must notify the adapter after changing it.
	 */
	List<YTCardNewsMDL> data;// 列表数据源
	LayoutInflater mInflater;// 动态布局映射
	Context mContext;// 上下文

	public YTCardNewsAdapter(Context context, List<YTCardNewsMDL> list) {
		data = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_template_ytcardnews, null);

			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The type is read before binding; it must be non-null, since equalsIgnoreCase is called
		// on it below.
		YTCardNewsMDL mdl = data.get(position);
		String type = mdl.getNewstype();

		// The release time is parsed with the pattern "yyyy-MM-dd HH:mm" and shown in the relative
		// form TimeUtil.timeAgo returns.
		holder.tvTime.setText(TimeUtil.timeAgo(mdl.getReleasetime(),
				"yyyy-MM-dd HH:mm"));
		holder.tvContent.setText(mdl.getTitle());

		// Codes 10501 to 10505 map in order to advert, discount, notice, policy and exchange
		// labels with matching backgrounds; every other code, the empty string included, gets
		// "其他".
		if (type.equalsIgnoreCase("10501")) {
			holder.tvType.setText("广告");
			holder.tvType.setBackgroundResource(R.drawable.bg_ytcard_advert);
		} else if (type.equalsIgnoreCase("10502")) {
			holder.tvType.setText("优惠");
			holder.tvType.setBackgroundResource(R.drawable.bg_ytcard_discount);
		} else if (type.equalsIgnoreCase("10503")) {
			holder.tvType.setText("公告");
			holder.tvType.setBackgroundResource(R.drawable.bg_ytcard_notice);
		} else if (type.equalsIgnoreCase("10504")) {
			holder.tvType.setText("政策");
			holder.tvType.setBackgroundResource(R.drawable.bg_ytcard_policy);
		} else if (type.equalsIgnoreCase("10505")) {
			holder.tvType.setText("置换");
			holder.tvType.setBackgroundResource(R.drawable.bg_ytcard_change);
		} else {
			holder.tvType.setText("其他");
			holder.tvType.setBackgroundResource(R.drawable.bg_ytcard_other);
		}

		return convertView;
	}

	/**
	 * Caches the three text views of one news row.
	 */
	class ViewHolder {
		TextView tvType;
		TextView tvTime;
		TextView tvContent;
	}
}

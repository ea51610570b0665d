/*
 * Lists card service outlets, each with an icon for its outlet type, a phone number highlighted in
 * blue, a distance, and a detail panel that a tap opens or closes. getView recycles rows with a
 * ViewHolder stored as the tag, picks the icon by matching the area type text, and binds the text
 * fields. The click listener finds the holder through the clicked row's tag and toggles llsub.
 */
package com.belrero.gst.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.model.YTCardShopMDL;

import java.util.List;

/*
 * 易通卡服务网点数据Adapter
 */
public class YTCardShopAdapter extends BaseAdapter {
	/**
	 * Held by reference; the owner must notify the adapter after changing it.
	 */
	List<YTCardShopMDL> data;// 列表数据源
	LayoutInflater mInflater;// 动态布局映射
	Context mContext;// 上下文

	public YTCardShopAdapter(Context context, List<YTCardShopMDL> list) {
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
					R.layout.view_template_ytcardshop, null);

			holder.uvPic = (ImageView) convertView.findViewById(R.id.uvPic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tvTel);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvOpenTime = (TextView) convertView
					.findViewById(R.id.tvOpenTime);
			holder.tvFW = (TextView) convertView.findViewById(R.id.tvFW);
			holder.tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
			holder.llsub = (LinearLayout) convertView.findViewById(R.id.llsub);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		YTCardShopMDL mdl = data.get(position);

		// The area type is matched against fixed names, ignoring case; the "营业厅" suffix test runs
		// only after the exact names fail, and every other type gets the generic icon.
		if (mdl.getAreatype().equalsIgnoreCase("油站代理点")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_gas));
		} else if (mdl.getAreatype().equalsIgnoreCase("邮政代理点")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_post));
		} else if (mdl.getAreatype().equalsIgnoreCase("交行代理点")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_jhbank));
		} else if (mdl.getAreatype().equalsIgnoreCase("高速公路办卡点")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_highway));
		} else if (mdl.getAreatype().equalsIgnoreCase("建行代理点")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_jsbank));
		} else if (mdl.getAreatype().equalsIgnoreCase("市区服务点")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_city));
		} else if (mdl.getAreatype().equalsIgnoreCase("好易自助充值点")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_hy));
		} else if (mdl.getAreatype().equalsIgnoreCase("易票联人工充值点")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_ypl));
		} else if (mdl.getAreatype().equalsIgnoreCase("高速公路服务区")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_service));
		} else if (mdl.getAreatype().equalsIgnoreCase("汽车4S服务代理点")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_4s));
		} else if (mdl.getAreatype().endsWith("营业厅")) {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_unit));
		} else {
			holder.uvPic.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_ytcard_other));
		}

		// The area type doubles as the row title.
		holder.tvTitle.setText(mdl.getAreatype());
		String tel = mdl.getAreantel();
		// An empty number clears the view so a recycled row does not keep the previous outlet's
		// number.
		if (!"".equals(tel)) {
			String telstr = "电话:" + tel;
			SpannableString str = new SpannableString(telstr);
			// The span covers only the number: for tel "123", telstr is "电话:123", start is 3 and
			// the span ends at 6, so the label keeps the default colour.
			int start = telstr.indexOf(tel);
			str.setSpan(new ForegroundColorSpan(Color.BLUE), start, start
					+ tel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvTel.setText(str);
		} else {
			holder.tvTel.setText("");
		}

		// tvTime shows the distance value from getDis.
		holder.tvTime.setText(mdl.getDis());
		holder.tvContent.setText(mdl.getAreaname());
		holder.tvOpenTime.setText("营业时间：" + mdl.getAreatime());
		holder.tvFW.setText("业务范围：" + mdl.getAreaser());
		holder.tvAddr.setText("地址：" + mdl.getAreaaddr());

		// 点击条目展开或收起详细信息
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder subHolder = (ViewHolder) v.getTag();
				if (subHolder.llsub.getVisibility() == View.VISIBLE) {
					subHolder.llsub.setVisibility(View.GONE);
				} else {
					subHolder.llsub.setVisibility(View.VISIBLE);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches one outlet row's views, including llsub, the panel that a tap opens or closes.
	 */
	class ViewHolder {
		ImageView uvPic;
		TextView tvTitle;
		TextView tvTel;
		TextView tvTime;
		TextView tvOpenTime;
		TextView tvFW;
		TextView tvAddr;
		LinearLayout llsub;
		TextView tvContent;
	}
}

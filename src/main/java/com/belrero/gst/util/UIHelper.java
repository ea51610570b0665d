/*
 * Builds notice views in code for a RadioGroup-style container: either a plain bold, ellipsized
 * text line, or an inflated row whose icon is picked from the event type code.
 */
package com.belrero.gst.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrero.gst.R;
import com.belrero.gst.common.EventTypeEnum;

public class UIHelper {
	
	public static TextView createNoticeTextView(Context context,String conttent){
		TextView tv=new TextView(context);
		tv.setText(conttent);
		// Margins below are raw pixels, and text past five lines is cut with a trailing ellipsis.
		RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		params.setMargins(5, 0, 5, 0);
		tv.setLayoutParams(params);
		tv.setMaxLines(5);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(context.getResources().getColor(R.color.homenotice));
		tv.getPaint().setFakeBoldText(true);
		return tv;
	}
	
	public static View createNotice(Context context,String eventtype,String content){
		// Inflating with a null parent drops the layout root's own params, which is why params are
		// set explicitly before returning.
		View view=LayoutInflater.from(context).inflate(R.layout.view_item_notice, null);
		TextView tvContent=(TextView)view.findViewById(R.id.tvContent);
		ImageView imgType=(ImageView)view.findViewById(R.id.imgType);
		tvContent.setText(content);
		// A null eventtype throws here; for "0" the icon is hidden, yet the chain below still
		// assigns it a background.
		if(eventtype.equals("0"))
			imgType.setVisibility(View.GONE);
		if(eventtype.equals(EventTypeEnum.计划施工.getCode())){//计划施工
			imgType.setBackgroundResource(R.drawable.notice_construction);
		}else if(eventtype.equals(EventTypeEnum.重大事件.getCode())){//重大事件
			imgType.setBackgroundResource(R.drawable.notice_accident);
		}else if(eventtype.equals(EventTypeEnum.集团内部事件.getCode())){//集团内部
			imgType.setBackgroundResource(R.drawable.notice_tip);
		}else if(eventtype.equals(EventTypeEnum.公告.getCode())){//公告
			imgType.setBackgroundResource(R.drawable.notice_tip);
		}else{//广播
			imgType.setBackgroundResource(R.drawable.notice_brodcast);
		}
		RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.bottomMargin=5;
		params.topMargin=5;
		view.setLayoutParams(params);
		return view;
	}
}

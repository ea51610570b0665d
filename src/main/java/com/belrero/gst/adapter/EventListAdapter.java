/*
 * Binds event rows, each a string map, to list items and routes the taps on them. getView inflates
 * a new item for every row. Rows whose eventtype is the major-event code and whose influence is
 * "1" get the influence layout and no further binding. All other rows get the traffic-event
 * layout, filled from the map and shown collapsed or expanded according to the row's isShow value.
 * Item buttons carry their row position as a tag and all lead to onClick, which opens road
 * details, opens the share popup, or calls the broadcast callback. The popup's share buttons read
 * the Content of the row held in index, so getView leaves index alone while the popup is showing.
 */
package com.belrero.gst.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.belrero.gst.AllRoadDetailTabActivity;
import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.fragment.EventFragment;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.util.WeiXinUtil;
import com.belrero.util.DensityHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EventListAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Backing rows, held by reference: the expand/collapse listener writes isShow straight into
	 * these maps, so the caller's list keeps that state and the next bind shows it again.
	 */
	ArrayList<HashMap<String, String>> mylist;
	private LayoutInflater mInflater;
	/**
	 * Row the share popup acts on. onClick sets it from the tapped button's tag before the popup
	 * opens; getView overwrites it on each bind only while no popup is showing.
	 */
	int index;
	/**
	 * Root of the most recent share popup; showShareDialog replaces it on each call.
	 */
	View view = null;
	LinearLayout linearContent;
	/**
	 * Most recent share popup. It stays null until the first share tap, and getView checks it
	 * before overwriting index.
	 */
	PopupWindow pop;
	Context mContext;
	/**
	 * Built in both constructors from mQQAuth's token; shareTextToQQ sends through it.
	 */
	QQShare mQQShare = null;
	QQAuth mQQAuth;
	/**
	 * Receiver for the btnCenter2 share text; only the three-argument constructor sets it.
	 */
	EventFragment.Peronclick pclick = null;
	onBroadcastClick broadcastClick = null;
	/**
	 * Reloaded from resources on every traffic-row bind, one per broadcast state.
	 */
	Drawable drawable1 = null;
	Drawable drawable2 = null;

	/**
	 * Leaves pclick unset; the broadcast receiver is supplied separately through
	 * setOnBroadcastClick.
	 */
	public EventListAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		mylist = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mQQAuth = QQAuth.createInstance(GlobalData.QQAPP_KEY,
				mContext.getApplicationContext());
		mQQShare = new QQShare(mContext, mQQAuth.getQQToken());
	}

	public EventListAdapter(Context context,
			ArrayList<HashMap<String, String>> list, EventFragment.Peronclick peronclick) {
		mylist = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		pclick = peronclick;
		mQQAuth = QQAuth.createInstance(GlobalData.QQAPP_KEY,
				mContext.getApplicationContext());
		mQQShare = new QQShare(mContext, mQQAuth.getQQToken());
	}

	public int getCount() {
		return this.mylist.size();
	}

	public Object getItem(int index) {
		return this.mylist.get(index);
	}

	/**
	 * The id is just the position, so it changes whenever rows are inserted or removed.
	 */
	public long getItemId(int index) {
		return index;
	}

	public void setOnBroadcastClick(onBroadcastClick broadcast) {
		broadcastClick = broadcast;
	}

	/**
	 * Ignores the recycled view and inflates a new item on every call, so nothing carries over
	 * from a previous row; expand/collapse state lives in the row map instead.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		// While the share popup is open, binding another row (for example while scrolling) must
		// not redirect the pending share to that row.
		if (pop == null || !pop.isShowing()) {
			index = position;
		}
		final HashMap<String, String> data = this.mylist.get(position);
		String eventInfluence = "";
		String eventtype = data.get("eventtype");
		try {
			eventInfluence = data.get("influence");
		} catch (Exception e) {
		}
		View mView = null;
		// Major events with an influence flag use their own layout
		if (eventtype.equals(EventTypeEnum.重大事件.getCode())
				&& (eventInfluence != null && "1".equals(eventInfluence))) {
			// The influence layout gets no text, tags or listeners from this method.
			mView = mInflater.inflate(R.layout.view_item_event_influence, null);
		} else {
			mView = mInflater.inflate(R.layout.view_item_trafficevent, null);
			final TextView tvContent = (TextView) mView
					.findViewById(R.id.tvContent);
			final TextView tvSimpleContent = (TextView) mView
					.findViewById(R.id.tvSimpleContent);
			TextView tvOpTime = (TextView) mView.findViewById(R.id.tvOpTime);
			TextView tvRoadName = (TextView) mView
					.findViewById(R.id.tvRoadName);
			TextView tvlblstation = (TextView) mView
					.findViewById(R.id.tvlblstation);
			ImageView imgBlueSpace = (ImageView) mView
					.findViewById(R.id.imgBlueSpace);
			final ImageView imgIcon = (ImageView) mView
					.findViewById(R.id.imgIcon);
			final LinearLayout llfirst = (LinearLayout) mView
					.findViewById(R.id.llfirst);
			final LinearLayout llsecond = (LinearLayout) mView
					.findViewById(R.id.llsecond);
			final LinearLayout llThird = (LinearLayout) mView
					.findViewById(R.id.llThird);
			TextView tvStake = (TextView) mView.findViewById(R.id.tvStake);
			TextView tvStation = (TextView) mView.findViewById(R.id.tvStation);
			Button btnInfo = (Button) mView.findViewById(R.id.btnInfo);
			Button btnShare = (Button) mView.findViewById(R.id.btnShare);
			final Button btnBroadcast = (Button) mView
					.findViewById(R.id.btnBroadcast);
			tvContent.setText(data.get("Content"));
			tvSimpleContent.setText(data.get("Content"));
			tvOpTime.setText(data.get("OpTime"));
			tvRoadName.setText(data.get("RoadName"));
			String picurl = data.get("picurl");
			if (!TextUtils.isEmpty(picurl)) {
				CommonMethod.getCurrApplication(mContext);
				CurrApplication.mLoader.DisplayImage(picurl, imgIcon, 0, false);
			}
			// Each traffic row needs broadcast and isShow values, since both are dereferenced. A
			// broadcast value of "0" shows the start icon; any other value shows the stop icon.
			if (data.get("broadcast").equalsIgnoreCase("0")) {
				drawable1 = mContext.getResources().getDrawable(
						R.drawable.icon_event_broadcast);
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
				// to its minimum size first.
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
						drawable1.getMinimumHeight());
				btnBroadcast.setCompoundDrawables(drawable1, null, null, null);
			} else {
				drawable2 = mContext.getResources().getDrawable(
						R.drawable.icon_event_broadcast_stop);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
						drawable2.getMinimumHeight());
				btnBroadcast.setCompoundDrawables(drawable2, null, null, null);
			}

			String isShow = data.get("isShow");
			// An empty isShow means collapsed: only the one-line summary is visible. Any other
			// value shows the full content and the three detail rows.
			if (isShow.equals("")) {
				tvContent.setVisibility(View.GONE);
				llfirst.setVisibility(View.GONE);
				llsecond.setVisibility(View.GONE);
				llThird.setVisibility(View.GONE);
				tvSimpleContent.setVisibility(View.VISIBLE);
			} else {
				tvSimpleContent.setVisibility(View.GONE);
				tvContent.setVisibility(View.VISIBLE);
				llfirst.setVisibility(View.VISIBLE);
				llsecond.setVisibility(View.VISIBLE);
				llThird.setVisibility(View.VISIBLE);
			}

			if (!GlobalData.isTrafficEventActivity) {
				btnInfo.setVisibility(View.GONE);
			}
			// Announcement rows hide the stake and station rows and the info button. Other rows
			// show ranges as "start ~ end", so StartStake K10 and EndStake K25 read "K10 ~ K25".
			if (data.get("eventtype").equals(EventTypeEnum.公告.getCode())) {
				llfirst.setVisibility(View.GONE);
				llsecond.setVisibility(View.GONE);
				btnInfo.setVisibility(View.GONE);
			} else {
				tvStake.setText(data.get("StartStake") + " ~ " + data.get("EndStake"));
				tvStation.setText(data.get("StartNodeName") + " ~ " + data.get("EndNodeName"));
			}
			// The position tag is how onClick finds the row behind each button.
			btnInfo.setTag(position);
			btnShare.setTag(position);
			btnBroadcast.setTag(position);
			btnInfo.setOnClickListener(this);
			btnShare.setOnClickListener(this);
			btnBroadcast.setOnClickListener(this);
			// Toggles between the short and the expanded event view
			OnClickListener onClick = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Chooses the new state from the summary's current visibility, then stores it
					// in the row's isShow, "" or "1", so a later bind shows the same state.
					int scv = tvSimpleContent.getVisibility();
					if (scv == View.GONE) {
						tvContent.setVisibility(View.GONE);
						llfirst.setVisibility(View.GONE);
						llsecond.setVisibility(View.GONE);
						llThird.setVisibility(View.GONE);
						tvSimpleContent.setVisibility(View.VISIBLE);
						mylist.get(position).remove("isShow");
						mylist.get(position).put("isShow", "");
					} else {
						tvContent.setVisibility(View.VISIBLE);
						llfirst.setVisibility(View.VISIBLE);
						llsecond.setVisibility(View.VISIBLE);
						llThird.setVisibility(View.VISIBLE);
						tvSimpleContent.setVisibility(View.GONE);
						mylist.get(position).remove("isShow");
						mylist.get(position).put("isShow", "1");
					}
				}
			};
			tvContent.setOnClickListener(onClick);
			llfirst.setOnClickListener(onClick);
			llsecond.setOnClickListener(onClick);
		}
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Every button tag set in getView is an Integer position. Storing it in index also points
		// the share popup at the tapped row.
		index = (Integer) v.getTag();
		if (v.getId() == R.id.btnInfo) {
			String roadoldid = mylist.get(index).get("roadoldid");
			// Looks up the road in the local store and places it in GlobalData before the detail
			// screen starts. The intent also carries roadoldid, name, StartEnd and eventid as
			// extras.
			RoadOldMDL road = new RoadOldDAL(mContext)
					.Select(ObjectHelper.Convert2Int(roadoldid));
			GlobalData.Highway_SelectedRaod = road;
			Intent intent = new Intent(mContext, AllRoadDetailTabActivity.class);
			intent.putExtra("roadoldid", mylist.get(index).get("roadoldid"));
			intent.putExtra("ShortName", mylist.get(index).get("RoadName"));
			intent.putExtra("StartEnd", mylist.get(index).get("StartEnd"));
			intent.putExtra("eventid", mylist.get(index).get("eventid"));
			Log.e("EventAdapter", "eventid=" + mylist.get(index).get("eventid"));
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.btnShare) {
			showShareDialog();
		} else if (v.getId() == R.id.tvSimpleContent) {

		} else if (v.getId() == R.id.tvContent) {

		} else if (v.getId() == R.id.llfirst) {

		} else if (v.getId() == R.id.llsecond) {

		} else if (v.getId() == R.id.btnBroadcast) {
			// Passes the whole list so the receiver can act on, and change, the row at index.
			broadcastClick.onBroadcast(index, mylist);
		}
	}

	/**
	 * Builds a new full-screen, focusable popup on every call and wires its six share buttons and
	 * back button to clickListener.
	 */
	private void showShareDialog() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_event_share, null, false);
		linearContent = (LinearLayout) view
				.findViewById(R.id.lieanrContent);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.layout);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);

		// The inflated view has not been laid out yet, so getHeight returns 0 and y equals the
		// screen height.
		int y = DensityHelper.getScreenHeight(mContext) - view.getHeight();
		int screenWidth = DensityHelper.getScreenWidth(mContext);
		int screenHeight = DensityHelper.getScreenHeight(mContext);
		pop = new PopupWindow(view, screenWidth, screenHeight, true);
		linearContent.setVisibility(View.VISIBLE);
		pop.setOutsideTouchable(false);
		pop.setAnimationStyle(R.style.appdialogstyle);
		pop.showAtLocation(view, Gravity.CENTER, 0, y);

		// The back key dismisses the popup. Returning false lets the key event continue to other
		// handlers.
		layout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					pop.dismiss();
				}
				return false;
			}
		});

		Button btnTop = (Button) view.findViewById(R.id.btnTop);
		Button btnBottom = (Button) view.findViewById(R.id.btnBottom);
		Button btnCenter1 = (Button) view.findViewById(R.id.btnCenter1);
		Button btnCenter2 = (Button) view.findViewById(R.id.btnCenter2);
		Button btnCenter3 = (Button) view.findViewById(R.id.btnCenter3);
		Button btnCenter4 = (Button) view.findViewById(R.id.btnCenter4);

		LinearLayout.LayoutParams lParams0 = (LinearLayout.LayoutParams) btnTop
				.getLayoutParams();
		// Every share button becomes a square one sixth of the screen width; a 1080 px screen
		// gives 180 x 180.
		lParams0.width = screenWidth/6;
		lParams0.height = lParams0.width;

		LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams) btnCenter1
				.getLayoutParams();
		lParams1.width = lParams0.width;
		lParams1.height = lParams0.width;

		LinearLayout.LayoutParams lParams2 = (LinearLayout.LayoutParams) btnCenter2
				.getLayoutParams();
		lParams2.width = lParams0.width;
		lParams2.height = lParams0.width;

		LinearLayout.LayoutParams lParams3 = (LinearLayout.LayoutParams) btnCenter3
				.getLayoutParams();
		lParams3.width = lParams0.width;
		lParams3.height = lParams0.width;

		LinearLayout.LayoutParams lParams4 = (LinearLayout.LayoutParams) btnCenter4
				.getLayoutParams();
		lParams4.width = lParams0.width;
		lParams4.height = lParams0.width;

		LinearLayout.LayoutParams lParams5 = (LinearLayout.LayoutParams) btnBottom
				.getLayoutParams();
		lParams5.width = lParams0.width;
		lParams5.height = lParams0.width;

		btnTop.setOnClickListener(clickListener);
		btnBottom.setOnClickListener(clickListener);
		btnCenter1.setOnClickListener(clickListener);
		btnCenter2.setOnClickListener(clickListener);
		btnCenter3.setOnClickListener(clickListener);
		btnCenter4.setOnClickListener(clickListener);

		Button btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(clickListener);
	}

	/**
	 * Every share target reads the Content of the row in index at the moment of the tap.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnTop) {

				WeiXinUtil.sendMesToWeiXinFriend(mContext, mylist.get(index)
						.get("Content").toString());
			} else if (v.getId() == R.id.btnCenter1) {
				WeiXinUtil.sendMesToWeiXinFriends(mContext, mylist.get(index)
						.get("Content").toString());
			} else if (v.getId() == R.id.btnCenter2) {
				doShareToSina(mylist.get(index).get("Content").toString());
			} else if (v.getId() == R.id.btnCenter3) {
				shareTextToQQ(mylist.get(index).get("Content").toString());
			} else if (v.getId() == R.id.btnCenter4) {
				CommonMethod.sendMessage(mContext, mylist.get(index)
						.get("Content").toString());
			} else if (v.getId() == R.id.btnBottom) {
				// Copies the row content to the clipboard, then shows a toast.
				ClipboardManager cmb = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(mylist.get(index).get("Content"));
				DialogHelper.showTost(mContext, "内容已复制到剪切板!");
			} else if (v.getId() == R.id.btnBack) {
				// Only btnBack and the back key dismiss the popup; the share buttons leave it
				// open.
				pop.dismiss();
			}
		}
	};

	/**
	 * Builds the share bundle with request type 1, a fixed target link and title, and the event
	 * text as the summary.
	 */
	private void shareTextToQQ(String content) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("targetUrl", "http://www.highway-share.example/");
		params.putString("title", "广东高速通");
		params.putString("summary", content);
		doShareToQQ(params);
	}

	private void doShareToQQ(final Bundle params) {
		// mContext must be an Activity, or this cast throws.
		final Activity activity = (Activity) mContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params,new QQUIListener());
			}
		}).start();
	}

	private void doShareToSina(String content) {
		pclick.doSinaShare(content);
	}

	/**
	 * Shows a toast for each outcome; on error the SDK's error message is added to the toast.
	 */
	private class QQUIListener implements IUiListener {

		@Override
		public void onCancel() {
			DialogHelper.showTost(mContext, "取消操作!");
		}

		@Override
		public void onComplete(Object response) {
			JSONObject object=(JSONObject)response;
			DialogHelper.showTost(mContext, "分享成功");

		}

		@Override
		public void onError(UiError e) {
			DialogHelper.showTost(mContext, "操作失败："+e.errorMessage);
		}

	}

	/**
	 * Implemented by the host to handle the broadcast button for the tapped row.
	 */
	public interface onBroadcastClick {
		public void onBroadcast(int index,
				ArrayList<HashMap<String, String>> items);
	}
}

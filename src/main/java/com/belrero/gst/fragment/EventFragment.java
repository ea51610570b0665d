/*
 * Shows traffic events as a ListView whose rows are string maps built from EventMDL objects and
 * read by EventListAdapter. loadData and loadEventWithConstr both refill the shared mylist, look
 * up road name, icon and picture through RoadOldDAL, and set withConstr so that onResume and
 * onStart rebuild the rows the same way. A footer row asks the inherited refreshInterface for the
 * next page, and the footer helpers switch its text and spinner. shareToSina sends text to Weibo
 * and clears isFirst, so the next onResume reads the share result from the activity's intent.
 */
package com.belrero.gst.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.R;
import com.belrero.gst.adapter.EventListAdapter;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 事件列表界面的Fragment
 * 
 */
public class EventFragment extends BaseFragment {
	// 事件列表界面的组件
	ListView lvEvent;
	TextView tvMore;
	ProgressBar pbLoading, pbMoreLoading;
	RelativeLayout rlBottom;
	Activity activity;
	ArrayList<HashMap<String, String>> mylist;
	// 事件列表数据
	List<EventMDL> eventList = null;
	EventListAdapter adapter;

	// 获取事件是否是首次加载
	boolean isFirstLoad = true;
	IWeiboShareAPI mWeiboShareAPI;
	int i = 0;
	/**
	 * Page number of the last requested page; it starts at 1 and each footer click raises it
	 * before calling refreshInterface.load, so the first click asks for page 2.
	 */
	int pageindex = 1;
	/**
	 * Shared by both loaders and never reset, so only the first row ever built by this instance
	 * starts expanded with isShow "1"; later rebuilds start with every row collapsed.
	 */
	int index = 0;
	String[] isRead;
	/**
	 * Stays true until shareToSina runs; while true, onResume skips the Weibo response handling,
	 * which also means mWeiboShareAPI has been created whenever that handling runs.
	 */
	boolean isFirst = true;
	// True when the rows were last built by loadEventWithConstr, so onResume rebuilds them the same way.
	boolean withConstr = false;

	/**
	 * Keeps the activity before calling super, and turns a StackOverflowError from the base class
	 * into a toast instead of a crash.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		try {
			super.onAttach(activity);
		} catch (StackOverflowError e) {
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
		}
	}

	public void onViewStateRestored(Bundle savedInstanceState) {

	}

	public void onDetach() {
		super.onDetach();
	}

	public EventListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * If the base view creation overflows the stack, an empty View is returned so the fragment can
	 * still attach.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} catch (StackOverflowError e) {
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
			view = new View(getActivity());
		}
		return view;

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("EventFragment", "onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFirst) {
			// Reads the share result that Weibo delivers through the hosting activity's intent and
			// maps errCode 0, 1 and 2 to toasts; other codes are ignored.
			mWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(),
					new IWeiboHandler.Response() {
						@Override
						public void onResponse(BaseResponse baseResp) {
							// 0: 成功, 1: 取消, 2: 失败
							switch (baseResp.errCode) {
							case 0:
								DialogHelper.showTost(getActivity(), "分享成功！");
								break;
							case 1:
								DialogHelper.showTost(getActivity(), "取消分享！");
								break;
							case 2:
								DialogHelper.showTost(getActivity(), "分享失败！");
								break;
							default:
								break;
							}
						}
					});
		}
		// Rebuilds the rows with whichever loader built them last, using the cached eventList;
		// nothing is rebuilt when no events are cached.
		if (eventList != null && eventList.size() > 0) {
			if (withConstr)
				loadEventWithConstr(eventList);
			else
				loadData(eventList);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view comes from the base class in onCreate rather than in onCreateView, so
		// the list and footer exist before any loader runs.
		View view = setBaseContentLayout(R.layout.view_listview);
		view.setId(1010);
		lvEvent = (ListView) view.findViewById(R.id.listView);

		View footview = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_listview_footview, null, false);
		tvMore = (TextView) footview.findViewById(R.id.tvMore);
		pbMoreLoading = (ProgressBar) footview.findViewById(R.id.pbMoreLoading);
		rlBottom = (RelativeLayout) footview.findViewById(R.id.rlBottom);
		// The footer is added before setAdapter, which older Android ListView versions require.
		lvEvent.addFooterView(footview);
		lvEvent.setFooterDividersEnabled(false);

		mylist = new ArrayList<HashMap<String, String>>();

		// The adapter holds the same mylist reference, so the loaders only clear and refill it and
		// then call notifyDataSetChanged; the Peronclick callback lets a row start a Weibo share.
		adapter = new EventListAdapter(getActivity(), mylist, new Peronclick() {
			@Override
			public void doSinaShare(String content) {
				shareToSina(content);
			}
		});
		lvEvent.setAdapter(adapter);

		lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the clicked row between expanded ("1") and collapsed ("") and collapses
				// every other row, so at most one row is expanded after a click.
				HashMap<String, String> hashmap = (HashMap<String, String>) adapter
						.getItem(position);
				String influence = "";
				try {
					influence = hashmap.get("influence");
				} catch (Exception igm) {

				}
				// Marker rows inserted by loadEventWithConstr carry influence "1" and no isShow
				// key, so they are skipped here; every row from the loaders has isShow, so
				// isShow.equals below is reached only when the key is present.
				if (influence == null
						|| (influence != null && !influence.equals("1"))) {
					String isShow = hashmap.get("isShow");
					hashmap.remove("isShow");
					if (isShow.equals("")) {
						hashmap.put("isShow", "1");
					} else {
						hashmap.put("isShow", "");
					}
					int len = adapter.getCount();
					for (int i = 0; i < len; i++) {
						if (i != position) {
							HashMap<String, String> map = (HashMap<String, String>) adapter
									.getItem(i);
							map.remove("isShow");
							map.put("isShow", "");
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		rlBottom.setOnClickListener(clickListener);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStart() {
		super.onStart();
		// When the last cached event is of type EventTypeEnum.重大事件, the list is built twice; the
		// second call clears the rows of the first, so the result is the marker version with
		// withConstr true.
		if (eventList != null
				&& eventList.size() > 0
				&& eventList.get(eventList.size() - 1).getEventtype()
						.equals(EventTypeEnum.重大事件.getCode())) {
			loadData(eventList);
			loadEventWithConstr(eventList);
		}
	}

	public void onStop() {
		super.onStop();
	}

	public interface Peronclick {
		void doSinaShare(String content);
	}

	/**
	 * Only the footer's rlBottom is registered with this listener; each click requests the next
	 * page.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rlBottom) {
				pageindex++;
				refreshInterface.load(pageindex);
			}
		}
	};

	/**
	 * Replaces the rows with one map per event and marks them as plain rows (withConstr false). A
	 * null list is cached as an empty list so later size checks in onStart and onResume do not
	 * fail.
	 */
	public void loadData(List<EventMDL> arraylist) {
		if (mylist == null)
			mylist = new ArrayList<HashMap<String, String>>();
		mylist.clear();
		withConstr = false;
		String roadName = "", fileName = "", picurl = "";
		eventList = arraylist;
		if (eventList != null) {
			for (EventMDL event : eventList) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Reset for each event, so an announcement or a road missing from the database
				// does not inherit the previous event's road name, icon or picture.
				roadName = ""; fileName = ""; picurl = "";
				if (index == 0) {
					map.put("isShow", "1");
					index++;
				} else {
					map.put("isShow", "");
				}
				map.put("Content", event.getRemark());
				map.put("OpTime", ObjectHelper.Convert2String(
						event.getOccTime(), "MM月dd日 HH:mm") + "");
				map.put("eventtype", event.getEventtype());
				// Announcements (EventTypeEnum.公告) get empty node and stake fields and skip
				// StartEnd, roadoldid and the road lookup, so their RoadName, IcoFile and picurl
				// are "".
				if (event.getEventtype().equals(EventTypeEnum.公告.getCode())) {
					map.put("StartNodeName", "");
					map.put("StartStake", "");
					map.put("EndNodeName", "");
					map.put("EndStake", "");
				} else {
					map.put("StartNodeName", event.getStartnodename());
					map.put("StartStake", event.getStartStake());
					map.put("EndNodeName", event.getEndNodeName());
					map.put("EndStake", event.getEndStake());
					map.put("roadoldid", event.getRoadOldId() + "");
					String startName = event.getStartnodename();
					String endName = event.getEndNodeName();
					String startEnd = "";
					// Each node name loses its last character before joining, e.g. "A1" and "B1"
					// give "A--B"; if either name is null or empty, StartEnd is "".
					if (startName != null && endName != null
							&& startName.length() > 0 && endName.length() > 0) {
						startEnd = startName.substring(0,
								startName.length() - 1)
								+ "--"
								+ endName.substring(0, endName.length() - 1);
					}
					map.put("StartEnd", startEnd);
					// 以下数据从道路数据库中获取
					int roadid = event.getRoadOldId();
					// A new RoadOldDAL is created for each event and queried with the raw road id;
					// when no road is found the three road fields keep "".
					RoadOldMDL roadOldMDL = new RoadOldDAL(getActivity())
							.Select(roadid);
					if (roadOldMDL != null) {
						roadName = roadOldMDL.getShortName();
						fileName = roadOldMDL.getIcoFile();
						picurl = roadOldMDL.getPicurl();
					}
				}
				map.put("RoadName", roadName);
				map.put("IcoFile", fileName);
				map.put("eventid", event.getEventId());
				map.put("picurl", picurl);
				// Every row is written with isRead "1" and broadcast "0" whatever the event holds.
				map.put("isRead", 1 + "");
				map.put("broadcast", 0 + "");
				mylist.add(map);
			}
		} else {
			eventList = new ArrayList<EventMDL>();
		}

		try {
			adapter.notifyDataSetChanged();
		} catch (StackOverflowError e) {
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
		}

	}

	/**
	 * Builds the same rows as loadData, plus one marker row (influence "1", eventtype 重大事件, no
	 * other keys) placed before the first event of type 计划施工 whose status is "1". For example,
	 * events A (other), B (计划施工, "1") and C (计划施工, "1") give rows A, marker, B, C.
	 */
	public void loadEventWithConstr(List<EventMDL> arraylist) {
		boolean influenceFlag = true;
		withConstr = true;
		// Unlike loadData, mylist is not recreated here, so this relies on onCreate having run; a
		// null argument leaves the list empty and eventList null.
		mylist.clear();
		String roadName = "", fileName = "";
		eventList = arraylist;
		if (eventList != null) {
			for (EventMDL event : eventList) {
				roadName = ""; fileName = "";
				if (influenceFlag
						&& event.getEventtype().equals(
								EventTypeEnum.计划施工.getCode())
						&& event.getEventstatus().equals("1")) {
					HashMap<String, String> map1 = new HashMap<String, String>();
					map1.put("influence", "1");
					map1.put("eventtype", EventTypeEnum.重大事件.getCode());
					mylist.add(map1);
					influenceFlag = false;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				if (index == 0) {
					map.put("isShow", "1");
					index++;
				} else {
					map.put("isShow", "");
				}
				map.put("Content", event.getRemark());
				map.put("OpTime", ObjectHelper.Convert2String(
						event.getOccTime(), "MM月dd日 HH:mm") + "");
				map.put("eventtype", event.getEventtype());
				if (event.getEventtype().equals(EventTypeEnum.公告.getCode())) {
					map.put("StartNodeName", "");
					map.put("StartStake", "");
					map.put("EndNodeName", "");
					map.put("EndStake", "");
				} else {
					map.put("StartNodeName", event.getStartnodename());
					map.put("StartStake", event.getStartStake());
					map.put("EndNodeName", event.getEndNodeName());
					map.put("EndStake", event.getEndStake());
					map.put("roadoldid", event.getRoadOldId() + "");
					String startName = event.getStartnodename();
					String endName = event.getEndNodeName();
					String startEnd = "";
					if (startName != null && endName != null
							&& startName.length() > 0 && endName.length() > 0) {
						startEnd = startName.substring(0,
								startName.length() - 1)
								+ "--"
								+ endName.substring(0, endName.length() - 1);
					}
					map.put("StartEnd", startEnd);
					// 以下数据从道路数据库中获取
					int roadid = event.getRoadOldId();
					// The road lookup runs only for ids above zero, and picurl is written only
					// when a road is found, so rows without a road have no picurl key at all.
					if (roadid > 0) {
						RoadOldMDL roadOldMDL = new RoadOldDAL(getActivity())
								.Select(roadid);
						if (roadOldMDL != null) {
							roadName = roadOldMDL.getShortName();
							fileName = roadOldMDL.getIcoFile();
							map.put("picurl", roadOldMDL.getPicurl());
						}
					}

				}
				map.put("RoadName", roadName);
				map.put("IcoFile", fileName);
				map.put("eventid", event.getEventId());
				map.put("broadcast", 0 + "");
				map.put("isRead", 1 + "");
				mylist.add(map);
			}
		}

		try {
			adapter.notifyDataSetChanged();
		} catch (StackOverflowError e) {
			DialogHelper.showTost(getActivity(), "初始化控件失败,可能是手机系统版本过低导致");
		}
	}

	public void setEventLoadFail() {
		this.setLoadFail();

	}

	/**
	 * Hiding disables the footer click and removes its text; showing re-enables it with black
	 * "加载更多". The null check lets this run before onCreate has built the footer.
	 */
	public void setHideListFoot(boolean isHide) {
		if (rlBottom != null) {
			if (isHide) {
				rlBottom.setEnabled(false);
				tvMore.setVisibility(View.GONE);
			} else {
				rlBottom.setEnabled(true);
				tvMore.setText("加载更多");
				tvMore.setTextColor(Color.BLACK);
				tvMore.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only switches the footer spinner's visibility, leaving its text and click state as
	 * setHideListFoot set them.
	 */
	public void setListFootLoading() {

		if (pbMoreLoading.getVisibility() == View.GONE) {
			pbMoreLoading.setVisibility(View.VISIBLE);
		}

	}

	public void setListFootEndLoad() {

		if (pbMoreLoading.getVisibility() == View.VISIBLE) {
			pbMoreLoading.setVisibility(View.GONE);
		}

	}

	/**
	 * Creates and registers a new Weibo API object with the app key on each call, then sends the
	 * text as a single text message. The current time in milliseconds serves as the transaction
	 * id.
	 */
	public void shareToSina(String content) {
		isFirst = false;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(),
				GlobalData.SinaAPP_KEY);
		mWeiboShareAPI
				.registerApp();
		TextObject textObject = new TextObject();
		textObject.text = content;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}
}

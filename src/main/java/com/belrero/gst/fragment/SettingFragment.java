/*
 * Shows a menu of eight rows. Each row index picks a label, an icon and an activity, and tapping a
 * row opens that activity. Rows 0, 1 and 4 need a login first; the tapped row is kept in clickItem
 * and opened again on resume once the user has logged in. Each resume rebuilds the rows. On the
 * first resume after login, and again after a cancelled fetch, an AsyncTask loads the user's
 * messages into messages and shows the unread count on row 4. A message counts as unread while its
 * id has no non-empty value in the preferences. The View click handler serves the share buttons of
 * pop, which send, copy or share a download link.
 */
package com.belrero.gst.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrero.gst.AboutActivity;
import com.belrero.gst.ComplaintActivity;
import com.belrero.gst.FavPushRoadActivity;
import com.belrero.gst.MainActivity;
import com.belrero.gst.MessageCenterActivity;
import com.belrero.gst.R;
import com.belrero.gst.SerivceTermActivity;
import com.belrero.gst.SharedActivity;
import com.belrero.gst.ThirdLoginActivity;
import com.belrero.gst.UserInfoManageActivity;
import com.belrero.gst.adapter.SettingAdapter;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.webservice.UserWS;
import com.belrero.gst.widget.ComfirmDialog;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the share buttons btnBack, btnTop, btnCenter1 and btnBottom,
 * handled in onClick(View) at the end of the class.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	LinearLayout linearContent;
	/**
	 * Set once the message fetch has started and cleared if that fetch is cancelled, so the fetch
	 * completes at most once per fragment instance.
	 */
	boolean isLoad = false;

	TranslateAnimation animation;

	PopupWindow pop;
	private ListView listView;
	private SettingAdapter adapter;

	SharedPreferences preferences;

	/**
	 * Holds one map per row, in the order of strs, and backs the adapter; row maps take the keys
	 * name, num (unread count) and load ("1" while the fetch runs).
	 */
	List<HashMap<String, String>> mylist;
	/**
	 * Holds the messages from the last successful fetch, each with name, content, time, id, isshow
	 * and isnew; the whole list is handed to the message center row.
	 */
	List<HashMap<String, String>> messages;
	MessageTask messageTask;
	/**
	 * Holds the row index (0, 1 or 4) tapped while logged out, or -1 when none is pending;
	 * onResume replays it once a login exists.
	 */
	int clickItem = -1;

	/**
	 * strs, pics and activities run in parallel by index: row i shows strs[i] and pics[i] and
	 * opens activities[i]; index 4 is the message row, and the last index clears the cache instead
	 * of opening its activity entry.
	 */
	private String[] strs = new String[] { "个人中心", "我的关注", "应用分享", "关于我们",
			"消息中心", "服务投诉", "服务条款", "清除缓存" };
	private Integer[] pics = new Integer[] { R.drawable.setting_administrate,
			R.drawable.setting_push, R.drawable.setting_recommand,
			R.drawable.setting_aboutus, R.drawable.setting_message,
			R.drawable.setting_aboutus, R.drawable.setting_serviceterm,
			R.drawable.setting_clear };

	private Class<?>[] activities = new Class<?>[] {
			UserInfoManageActivity.class, FavPushRoadActivity.class,
			SharedActivity.class, AboutActivity.class,
			MessageCenterActivity.class, ComplaintActivity.class,
			SerivceTermActivity.class, AboutActivity.class };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_setting, container, false);
		listView = (ListView) view.findViewById(R.id.lvSetting);
		mylist = new ArrayList<HashMap<String, String>>();
		messages = new ArrayList<HashMap<String, String>>();
		// The adapter starts on an empty mylist; the rows are filled in onResume.
		adapter = new SettingAdapter(this.getActivity(), mylist, pics);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClick);
		// Message ids are stored as keys in this private preferences file; a message stays unread
		// until its id maps to a non-empty value.
		preferences = getActivity().getSharedPreferences(
				GlobalData.CommondMessage, Activity.MODE_PRIVATE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rows are rebuilt on every resume; the message row's unread count is taken again from
		// messages and the read ids in preferences.
		mylist.clear();
		for (int i = 0; i < strs.length; i++) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", strs[i]);
			mylist.add(map);
		}
		// Recounts unread messages from the cached list, so the badge stays current without a new
		// fetch; for example, three cached messages with one id stored gives num 2 on row 4, and
		// with zero unread no num key is set on the freshly built row.
		int num = 0;
		for (HashMap<String, String> m : messages)
			if (TextUtils.isEmpty(preferences.getString(m.get("id"), "")))
				num++;
		if (num > 0)
			mylist.get(4).put("num", num + "");
		adapter.notifyDataSetChanged();
		// The fetch runs only while logged in and only if no earlier fetch in this instance has
		// been started and left uncancelled; the current user's id is its only argument.
		if (isLogin() && !isLoad) {
			isLoad = true;
			String userid = CommonMethod.getCurrApplication(getActivity())
					.getUserLoginer(getActivity()).getUserid();
			messageTask = new MessageTask();
			messageTask.execute(userid);

		}
		// Resume the item that required a login once the user is logged in
		if ((clickItem == 0 || clickItem == 1 || clickItem == 4)
				&& getCurrApplication().isLogin()) {
			// For these rows onClick(int) resets clickItem to -1 once logged in, so the replay
			// happens only once.
			onClick(clickItem);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling an unfinished task also clears isLoad, so the next onResume starts a new
		// fetch; a fetch that finished keeps isLoad set and is not repeated.
		if (messageTask != null
				&& messageTask.getStatus() != AsyncTask.Status.FINISHED) {
			messageTask.cancel(true);
			isLoad = false;
		}
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onClick(position);
		}

	};

	/**
	 * Dispatches a row index: the last index shows the clear-cache confirmation, rows 0, 1 and 4
	 * first require a login, and any other row opens activities[position] directly.
	 */
	private void onClick(int position) {
		if (activities != null) {
			if (position == activities.length - 1) {
				// 清除缓存

				showClearDialog();

			} else {
				if (position == 1 || position == 0 || position == 4) {
					if (!isLogin()) {
						// Remembers the row and opens the login screen; onResume opens the row
						// once the login has succeeded.
						clickItem = position;
						ActivityUtil.openActivity(getActivity(),
								ThirdLoginActivity.class);
						return;
					}
					// Clears any pending replay so that coming back to this fragment does not open
					// the row again.
					clickItem = -1;
				}
				if (position == 4) {
					Bundle bundle = new Bundle();
					// The message list goes in the bundle under "object"; the Serializable cast
					// works because onCreateView builds messages as an ArrayList.
					bundle.putSerializable("object", (Serializable) messages);
					ActivityUtil.openActivity(getActivity(),
							activities[position], bundle);
				} else
					ActivityUtil.openActivity(getActivity(),
							activities[position]);
			}
		}
	}

	/**
	 * The first callback only closes the dialog; the second clears the app cache through
	 * SystemUtil and then closes it.
	 */
	private void showClearDialog() {
		DialogHelper.showComfirmDialog(getActivity(), "确认清理所有缓存？",
				new ComfirmDialog.DialogOnclick() {

					@Override
					public void PerDialogclick(ComfirmDialog dialog) {
						dialog.hideDialog();

					}
				}, new ComfirmDialog.DialogOnclick() {

					@Override
					public void PerDialogclick(ComfirmDialog dialog) {
						SystemUtil.clearAppCache(getActivity(), "");
						dialog.hideDialog();
					}
				});
	}

	private boolean isLogin() {
		return ((CurrApplication) getActivity().getApplication()).isLogin();
	}

	private CurrApplication getCurrApplication() {
		return (CurrApplication) getActivity().getApplication();
	}

	/**
	 * Fetches the user's messages from UserWS off the main thread, with the user id as its only
	 * parameter; row 4 shows as loading while the request runs.
	 */
	private class MessageTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Row 4's load flag is "1" during the request and is reset to empty in onPostExecute,
			// whatever the result.
			mylist.get(4).put("load", "1");
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			mylist.get(4).put("load", "");
			adapter.notifyDataSetChanged();
			// Only a response that JsonUtil accepts and that has a data array changes messages; an
			// empty array keeps the earlier messages, and a parsing exception is dropped, keeping
			// the rows added before it.
			if (JsonUtil.GetJsonStatu(result)) {
				JSONArray arr = JsonUtil.GetArr(result, "data");
				if (arr != null) {
					int length = arr.length();
					try {

						if (length > 0) {
							int num = 0;
							messages.clear();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = arr.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name",
										JsonUtil.GetString(object, "source"));
								map.put("content",
										JsonUtil.GetString(object, "message"));
								map.put("time",
										JsonUtil.GetString(object, "intime"));
								map.put("id", JsonUtil.GetString(object, "id"));
								// Only the first message in the response gets isshow set to "1".
								if (i == 0)
									map.put("isshow", "1");
								else
									map.put("isshow", "");
								// A message is new if its id has not been stored as read
								String isnew = preferences.getString(
										JsonUtil.GetString(object, "id"), "");
								if (TextUtils.isEmpty(isnew)) {
									map.put("isnew", "1");
									num++;
								} else
									map.put("isnew", "");

								messages.add(map);
							}

							// With no unread messages row 4 gets no num entry here, so the badge
							// after a fetch matches the unread count at that time.
							if (num > 0) {
								HashMap<String, String> map = mylist.get(4);
								map.put("num", num + "");
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {

					}
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			return new UserWS().getMessage(userid);
		}

	}

	/**
	 * btnBack dismisses pop, btnTop sends the link with CommonMethod.sendMessage, btnCenter1
	 * copies it, and btnBottom starts a text share intent; the first two fall back to a fixed
	 * download URL when MainActivity.urlString is empty, while btnBottom shows an error toast
	 * instead.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnBack) {
			pop.dismiss();
		} else if (v.getId() == R.id.btnTop) {
			if (ObjectHelper.isEmpty(MainActivity.urlString))
				CommonMethod.sendMessage(getActivity(),
						"http://downloads.example/app/client_v2.8.1.apk");
			else
				CommonMethod.sendMessage(getActivity(),
						MainActivity.urlString);
		} else if (v.getId() == R.id.btnCenter1) {
			// Uses the android.text ClipboardManager, whose setText puts plain text on the
			// clipboard.
			ClipboardManager cmb = (ClipboardManager) getActivity()
					.getSystemService(getActivity().CLIPBOARD_SERVICE);
			if (ObjectHelper.isEmpty(MainActivity.urlString)) {
				cmb.setText("http://downloads.example/app/client_v2.8.1.apk");
			} else
				cmb.setText(MainActivity.urlString);
			DialogHelper.showTost(getActivity(), "内容已复制到剪切板!");

		} else if (v.getId() == R.id.btnBottom) {

			String urlString = MainActivity.urlString;
			if (ObjectHelper.isEmpty(urlString)) {
				DialogHelper.showTost(getActivity(), "链接错误");
				return;
			}
			// startActivity throws when no app handles the text/plain ACTION_SEND intent; the
			// catch turns that into a toast.
			try {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, urlString);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			} catch (Exception e) {
				DialogHelper.showTost(getActivity(), "该设备不支持这种分享方式");
			}

		}
	}
}

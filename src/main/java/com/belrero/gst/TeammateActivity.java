/*
 * Shows the members of one team and lets the current user go online in it, leave it, or delete it
 * if they created it. Each onResume runs init, which reads the team from intent extras, starts a
 * member fetch, binds a fresh adapter to mateList and registers a broadcast receiver; onPause
 * unregisters it. Every server call runs in an AsyncTask that turns any exception into a null or
 * false result, which onPostExecute reports with a toast. mateList is the same list the adapter
 * holds, so the tasks and the edit toggle change it in place and then notify the adapter.
 */
package com.belrero.gst;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.adapter.TeammateAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.TeammateMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.CarTeamWS;
import com.belrero.inject.InjectView;
import com.belrero.util.JsonTransfer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeammateActivity extends BaseActivity {
	@InjectView(id = R.id.lvTeammate)
	ListView lvTeammate;
	@InjectView(id = R.id.tvOnline)
	TextView tvOnline;
	@InjectView(id = R.id.btnSetOnline)
	Button btnSetOnline;
	@InjectView(id = R.id.btnOperate)
	Button btnOperate;
	
	/**
	 * The adapter reads this same instance, so refreshes use clear and addAll rather than
	 * assigning a new list.
	 */
	private List<TeammateMDL> mateList;
	private TeammateAdapter adapter;
	private String userid;
	/**
	 * Set in init when the logged-in user matches creatorid; it decides whether btnOperate asks to
	 * delete the team or to leave it.
	 */
	private boolean isCreator = false;
	private String teamid,teamname,creatorid,status;// 车队id、车队名字、创建者id、队员状态

	/**
	 * True while the right button offers edit; onRightClick flips it and the mode of each member.
	 */
	private boolean isEdit = true; // 是否编辑模式

	/**
	 * Non-null only between init and the next onPause, so the receiver is never registered twice.
	 */
	private MyBroadcastReciver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_teammate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on create, so the extras, list, adapter and receiver are
		// rebuilt each time the screen returns.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void init() {
		userid = getCurrApplication().getUserLoginer(this).getUserid();
		mateList = new ArrayList<TeammateMDL>();
		try {
			teamid = getIntent().getStringExtra("teamid");
			teamname = getIntent().getStringExtra("teamname");
			creatorid = getIntent().getStringExtra("creatorid");
			status = getIntent().getStringExtra("status");
			// A missing creatorid throws here, which skips the member fetch in the catch; init
			// still continues and builds the adapter.
			if (creatorid.equalsIgnoreCase(userid)) {
				setRightRes(R.drawable.btn_edit_selector);
			}
			
			// The fetch starts before the adapter exists, but onPostExecute runs later on the main
			// thread after init returns, so adapter is set by then.
			new teammateTask().execute(teamid);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
		setTitle(teamname);
		
		adapter = new TeammateAdapter(this, mateList,creatorid,teamid);
		lvTeammate.setAdapter(adapter);
		
		// Status "1" shows the online label and hides the set-online button; any other value, null
		// included, shows the button.
		if ("1".equals(status)) {
			tvOnline.setVisibility(View.VISIBLE);
			btnSetOnline.setVisibility(View.INVISIBLE);
		}else {
			tvOnline.setVisibility(View.INVISIBLE);
			btnSetOnline.setVisibility(View.VISIBLE);
		}
		
		if (userid.equals(creatorid)) {
			btnOperate.setText("");
			isCreator = true;
		}
		
		btnSetOnline.setOnClickListener(clickListener);
		btnOperate.setOnClickListener(clickListener);

		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action reloads the member list while the screen is resumed.
		filter.addAction("cn.abel.action.broadcast");
		receiver = new MyBroadcastReciver();
		registerReceiver(receiver, filter);
	}

	/**
	 * Toggles edit mode: entering sets each member's mode to "1" and swaps the icon to complete;
	 * leaving clears the mode to "" and restores the edit icon.
	 */
	@Override
	protected void onRightClick(View v) {
		if (isEdit) {
			setRightRes(R.drawable.btn_complete_selector);
			isEdit = false;
			// Only members already loaded are changed; a later refresh replaces them with new
			// models.
			for (TeammateMDL mdl : mateList) {
				mdl.setMode("1");
			}
			adapter.notifyDataSetChanged();
		} else {
			isEdit = true;
			setRightRes(R.drawable.btn_edit_selector);
			for (TeammateMDL mdl : mateList) {
				mdl.setMode("");
			}
			adapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnSetOnline) {
				// Sends the join request and starts a member refresh at once, so the list can
				// reflect the user going online.
				new setOnlineTask().execute(userid, teamid);
				new teammateTask().execute(teamid);
			}else if (v.getId() == R.id.btnOperate) {
				// Members who are not the creator get a confirm dialog that leaves the team; the
				// creator gets one that deletes it.
				if (!isCreator) {
					DialogHelper.showComfrimDialog(TeammateActivity.this,
							"", "",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									new exitTeamTask().execute(userid, teamid);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}else {
					DialogHelper.showComfrimDialog(TeammateActivity.this,
							"", "", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									new deleteTeamTask().execute(userid, teamid);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}
			}
		}
	};
	
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in init already restricts the action; this check repeats it
			// before refetching.
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				new teammateTask().execute(teamid);
			}
		}
	}

	/**
	 * 获取车队成员
	 */
	private class teammateTask extends
			AsyncTask<String, Integer, List<TeammateMDL>> {

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<TeammateMDL> result) {
			closeIOSProgressDialog();
			// Null means the server status check failed or the request threw; the current list
			// stays as it was.
			if (null == result)
				DialogHelper.showTost(TeammateActivity.this,
						"");
			else {
				mateList.clear();
				mateList.addAll(result);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<TeammateMDL> doInBackground(String... params) {
			List<TeammateMDL> list = null;
			try {
				String teamid = params[0];
				CarTeamWS ws = new CarTeamWS();
				JSONObject json = ws.getTeammate(teamid);
				// The list is parsed only when GetJsonStatu reports success, otherwise null is
				// returned.
				if (JsonHelper.GetJsonStatu(json)) {
					Type type = new TypeToken<List<TeammateMDL>>() {
					}.getType();
					list = (List<TeammateMDL>) JsonTransfer.fromJson(json, type);
				}
			} catch (Exception e) {
				list = null;
			}
			return list;
		}

	}

	/**
	 * 队员车队上线
	 */
	private class setOnlineTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			closeIOSProgressDialog();
			// On success the button is hidden and the online label shown without waiting for a
			// reload.
			if (result == false)
				DialogHelper
						.showTost(TeammateActivity.this, "");
			else
				{
				DialogHelper.showTost(TeammateActivity.this, "");
				btnSetOnline.setVisibility(View.INVISIBLE);
				tvOnline.setVisibility(View.VISIBLE);
				}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Starts false so an exception anywhere in the call yields a failure toast.
			boolean bool = false;
			try {
				String userid = params[0];
				String teamid = params[1];
				CarTeamWS ws = new CarTeamWS();
				JSONObject json = ws.joinCarTeam(userid, teamid);
				bool = JsonHelper.GetJsonStatu(json);
			} catch (Exception e) {
				bool = false;
			}
			return bool;
		}

	}

	/**
	 * 删除车队
	 */
	private class deleteTeamTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == false)
				DialogHelper.showTost(TeammateActivity.this,
						"");
			else {
				DialogHelper.showTost(TeammateActivity.this, "");
				// The team no longer exists on success, so the screen closes; the dialog is closed
				// just after.
				finish();
			}
			closeIOSProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean bool = false;
			try {
				String userid = params[0];
				String teamid = params[1];
				CarTeamWS ws = new CarTeamWS();
				JSONObject json = ws.deleteMyCarteam(userid, teamid);
				bool = JsonHelper.GetJsonStatu(json);
			} catch (Exception e) {
				bool = false;
			}
			return bool;
		}

	}

	/**
	 * 退出车队
	 */
	private class exitTeamTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeIOSProgressDialog();
			if (result == false)
				DialogHelper.showTost(TeammateActivity.this, "");
			else {
				DialogHelper.showTost(TeammateActivity.this, "");
				// After leaving, the user is no longer a member, so the screen closes.
				finish();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean bool = false;
			try {
				String userid = params[0];
				String teamid = params[1];
				CarTeamWS ws = new CarTeamWS();
				// Returns the server status for the leave request; any exception becomes false.
				JSONObject json = ws.awayCarteam(userid, teamid);
				bool = JsonHelper.GetJsonStatu(json);
			} catch (Exception e) {
				bool = false;
			}
			return bool;
		}

	}
}

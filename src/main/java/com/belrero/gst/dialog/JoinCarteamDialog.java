/*
 * Asks for the password of the team given to the constructor and, on Join, sends user id, team id
 * and password to CarTeamWS.joinCarTeam on a background task. onCreate reads the current user id
 * and the team id once, so team must be non-null by then; only the three-argument constructor sets
 * it. The dialog closes before the task starts. The task then reports the result through mContext
 * and, on success, opens TeammateActivity with the team's fields as Intent extras.
 */
package com.belrero.gst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.gst.R;
import com.belrero.gst.TeammateActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.model.CarteamMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.CarTeamWS;
import com.belrero.inject.InjectView;
import com.belrero.inject.Injectable;
import com.belrero.inject.Injector;

import org.json.JSONObject;

/**
 * 加入的车队信息
 *
 */
public class JoinCarteamDialog extends Dialog implements
		android.view.View.OnClickListener, Injectable {

	Context mContext;
	CarteamMDL team;
    private String userid,teamid,teampassword;

	public JoinCarteamDialog(Context context) {
		super(context);
		this.mContext = context;

	}

	public JoinCarteamDialog(Context context, CarteamMDL team, int theme) {
		super(context, theme);
		this.team = team;
		this.mContext = context;
	}

	@InjectView(id = R.id.etPwd)
	EditText etPassword;// 车队口令
	@InjectView(id = R.id.btnJoin)
	Button btnJoin;
	@InjectView(id = R.id.btnCancle)
	Button btnCancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_joincarteam);
		Injector.get().inject(this, this);
		// Read once at creation, so an open dialog keeps the user id it started with.
		userid = CommonMethod.GetCurrUserLoginer(mContext).getUserid();
		teamid = team.getTeamid();
		btnJoin.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnJoin:
			teampassword = etPassword.getText().toString();
			// Only an empty password is rejected before sending; the server decides whether it is
			// correct.
			if(teampassword.equals("")){
				DialogHelper.showTost(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}else{
				// Dismissing first means the progress dialog, messages and the new activity all go
				// through mContext, which the task still holds after this dialog is gone.
				this.dismiss();
				new joinTeamTask().execute(userid,teamid,teampassword);
			}
			break;
		case R.id.btnCancle:
			dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Copies five fields of the same team object into the Intent; mContext must be able to start
	 * an activity.
	 */
	private void goCarteammateActivity(CarteamMDL team) {
		Intent intent = new Intent(mContext, TeammateActivity.class);
		intent.putExtra("teamid", team.getTeamid());
		intent.putExtra("teamname", team.getTeamname());
		intent.putExtra("creatorid", team.getCreatorid());
		intent.putExtra("creator", team.getCreatorname());
		intent.putExtra("status", team.getStatus());
		mContext.startActivity(intent);
	}

	@Override
	public void onPreInject() {
	}
	
	private class joinTeamTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = false;
			try {
				String userid = params[0];
				String teamid = params[1];
				String password = params[2];
				CarTeamWS cartemws = new CarTeamWS();
				JSONObject result = cartemws.joinCarTeam(userid, teamid,
						password);
				// Any exception from the web call or from reading the status becomes false, which
				// is shown as a failed join.
				b = JsonHelper.GetJsonStatu(result);
			}catch (Exception e) {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			com.belrero.gst.util.DialogHelper.closeIOSProgressDialog();
			// Failure only shows a message; success also opens the teammate screen for the team
			// passed to the constructor.
			if(!result){
				DialogHelper.showTost(mContext, "");
			}else{
				DialogHelper.showTost(mContext, "");
				goCarteammateActivity(team);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Pairs with closeIOSProgressDialog in onPostExecute, so the indicator stays up for
			// the whole request.
			com.belrero.gst.util.DialogHelper.showIOSProgressDialog("\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd...", mContext);
			super.onPreExecute();
		}
		
	}
}

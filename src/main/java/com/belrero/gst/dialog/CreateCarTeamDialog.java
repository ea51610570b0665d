/*
 * Collects a team name and a password typed twice, validates them when OK is pressed, and creates
 * the team through CarTeamWS on a background task. onCreate inflates the layout, has Injector fill
 * the @InjectView fields, and then wires both buttons in init(). The task turns the web reply into
 * a Boolean, closes the progress dialog and always dismisses this dialog. Only on success does it
 * call refreash() on the listener set through setDialogClickInterface. clear() resets the three
 * inputs so the same instance can be shown again.
 */
package com.belrero.gst.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.CarTeamWS;
import com.belrero.inject.InjectView;
import com.belrero.inject.Injectable;
import com.belrero.inject.Injector;

import org.json.JSONObject;

public class CreateCarTeamDialog extends Dialog implements Injectable,View.OnClickListener{

	private Context mContext;
    /**
     * Read from the inputs on each OK press and passed to the task as parameters; the task uses
     * its own local copies.
     */
    private String userid,teamname,teampassword;
    public CreateCarTeamDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public CreateCarTeamDialog(Context context) {
        super(context);
        this.mContext = context;
    }
    @InjectView(id = R.id.etName)
	EditText etName;//车队名称
    @InjectView(id = R.id.etPassword)
	EditText etPassword;//车队口令
    @InjectView(id = R.id.etPwdAgain)
	EditText etPwdAgain;//确认口令
    @InjectView(id = R.id.btnOk)
	Button btnOk;
    @InjectView(id = R.id.btnCancle)
	Button btnCancle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_createcarteam);
        // init() depends on this call having filled btnOk and btnCancle, so it must stay after the
        // injection.
        Injector.get().inject(this, this);
        init();
    }
	private void init() {
		btnOk.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
	}

	@Override
	public void onPreInject() {
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnOk){
			// The cast requires the dialog to be built with an Activity context; any other Context
			// throws ClassCastException here. The user id is read before validation, so it is
			// fetched on every OK press.
			userid = CommonMethod.getCurrApplication(mContext).getUserLoginer((Activity) mContext).getUserid();
			teamname = etName.getText().toString();
			teampassword = etPassword.getText().toString();
			// Checks run in order: empty name, then empty password, then mismatch; only the first
			// failing check shows a message. On a mismatch both password fields are cleared and
			// the name is kept.
			if(etName.getText().toString().equals("")){
				DialogHelper.showTost(mContext, "");
			}else if(etPassword.getText().toString().equals("")){
				DialogHelper.showTost(mContext, "");
			}else if(!etPassword.getText().toString().equals(etPwdAgain.getText().toString())){
				DialogHelper.showTost(mContext, "");
				etPassword.setText("");
				etPwdAgain.setText("");
			}else{
				Log.i("", "@@@@@");
				// Each valid OK press starts a new task, and the dialog stays open until
				// onPostExecute dismisses it.
				new createTeamTask().execute(userid,teamname,teampassword);
			}
		}
		else if(v.getId()==R.id.btnCancle){
			this.dismiss();
		}
	}
	
	private class createTeamTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			// Both outcomes dismiss the dialog; success also expects a listener to have been set
			// beforehand, because it is called without a check.
			if(!result){
				DialogHelper.showTost(mContext, "");
				dismiss();
			}else{
				DialogHelper.showTost(mContext, "");
				dismiss();
				getDialogClickInterface().refreash();
			}
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(mContext, "");
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = false;
			try {
				String userid = params[0];
				String teamname = params[1];
				String password = params[2];
				CarTeamWS cartemws = new CarTeamWS();
				JSONObject result = cartemws.createCarteam(userid, teamname,
						password);
				b = JsonHelper.GetJsonStatu(result);
			}catch (Exception e) {
				b = false;
			}
			return b;
		}
	}
	public void clear(){
		// The guard lets clear() be called before onCreate has injected the views, in which case
		// it does nothing.
		if(etName!=null&&etPassword!=null&&etPwdAgain!=null){
			etName.setText("");
			etPassword.setText("");
			etPwdAgain.setText("");
		}
	}
	public void setDialogClickInterface(OnDialogClickInterface dialogClickInterface){
		this.onDialogClickInterface = dialogClickInterface;
	}
	OnDialogClickInterface onDialogClickInterface;
	public OnDialogClickInterface getDialogClickInterface(){
		return onDialogClickInterface;
	}
	public interface OnDialogClickInterface{
		public void refreash();
	}
}

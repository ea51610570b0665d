/*
 * Team home screen with two modes switched by a radio group: the user's own teams, loaded by
 * myteamTask, and a name search run by teamSearchTask. Both tasks refill carTeamList and a
 * parallel icons list that gives each row an icon code for the adapter. myCarTeamList keeps the
 * last own-team result so search hits can be checked for membership. A row tap opens
 * TeammateActivity for an own team or a search hit the user already belongs to, and otherwise
 * shows the join dialog. Every resume after the first reloads own teams.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.adapter.CarTeamAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.dialog.CreateCarTeamDialog;
import com.belrero.gst.dialog.JoinCarteamDialog;
import com.belrero.gst.model.CarteamMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.CarTeamWS;
import com.belrero.inject.InjectView;
import com.belrero.util.JsonTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车队首页
 */
public class CarTeamActivity extends BaseActivity{	
	
	@InjectView(id = R.id.imgNoTeam)
	ImageView imgNoTeam;
	@InjectView(id = R.id.rdGroup)
	RadioGroup rdGroup;
	@InjectView(id=R.id.rbMyteam)
	RadioButton rbMyteam;
	@InjectView(id=R.id.rbSearchTeam)	
	RadioButton rbSearchTeam;
	@InjectView(id=R.id.rlSearch)
	RelativeLayout rlSearch;
	@InjectView(id=R.id.etTeamName)
	EditText etTeamName;
	@InjectView(id=R.id.btnSearch)
	Button btnSearch;
	
	@InjectView(id=R.id.lvCarteam)
	ListView lvCarteam;
	@InjectView(id=R.id.flMyCarteam)
	FrameLayout flMyCarteam;
	/**
	 * Teams shown in the list, refilled by whichever task ran last; icons runs parallel to it with
	 * one map per team holding its icon code.
	 */
	private List<CarteamMDL> carTeamList;
	/**
	 * Own teams from the last myteamTask result; only that task fills it, and search hits are
	 * checked against it.
	 */
	private List<CarteamMDL> myCarTeamList;
	private List<Map<String, String>> icons;
	private CarTeamAdapter adapter;
	/**
	 * Stays empty when no user is logged in, and is then sent as the user id to the web service.
	 */
	private String userid="";
	private boolean isSearch=false;//是否搜索过车队
	private CreateCarTeamDialog dialog;
	boolean isFirstLoad = true;
	
	
	/**
	 * Switching tabs either reloads own teams or resets the screen to an empty search form.
	 */
	private RadioGroup.OnCheckedChangeListener checkListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (rbMyteam.isChecked()) {
				loadMyTeam();
			}else if (rbSearchTeam.isChecked()) {
				loadSearchTeam();
			}
		}
	};
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.btnSearch) {
				// The list is cleared before the name is checked, so old results disappear even
				// when an empty name only brings up the prompt dialog.
				String teamname=etTeamName.getText().toString().trim();
				carTeamList.clear();
				adapter.notifyDataSetChanged();
				if ("".equals(teamname)) {
					DialogHelper.showDialog(CarTeamActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}else {
					new teamSearchTask().execute(teamname);
				}
				
			}else if(v.getId() == R.id.btnBaseRight){
				CreateCarTeamDialog dialog = new CreateCarTeamDialog(CarTeamActivity.this, R.style.common_dialog);
				dialog.show();
				Log.i("", "@@@@@");
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemCilckListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Own teams open the member screen directly. A search hit opens it only if
			// List.contains, using CarteamMDL equality, finds it among own teams; otherwise the
			// join dialog is shown.
			if (!isSearch) {//及我的车队 
				goCarteammateActivity(carTeamList, position);
			}else {//如果是搜索，判断用户是否为车队成员
				if (myCarTeamList.contains(carTeamList.get(position))) {
					goCarteammateActivity(carTeamList, position);
				}else {
					JoinCarteamDialog join=new JoinCarteamDialog(CarTeamActivity.this, carTeamList.get(position), R.style.common_dialog);
					join.show();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_carteam);
		init();
		
	}	
	
	@Override
	protected void onResume() {
		Log.i("resume", "");
		super.onResume();
		// The first resume follows onCreate, which has already selected the own-team tab, so only
		// later resumes reload own teams and switch back to that tab.
		if (isFirstLoad) {
			isFirstLoad = false;
		}else {
			loadMyTeam();
			rbMyteam.setChecked(true);
			rbSearchTeam.setChecked(false);
		}
	}
	
	private void init() {
		setTitle("");
		setRightRes(R.drawable.btn_create_selector);
		carTeamList = new ArrayList<CarteamMDL>();
		myCarTeamList = new ArrayList<CarteamMDL>();
		icons=new ArrayList<Map<String,String>>();
		dialog = new CreateCarTeamDialog(this, R.style.common_dialog);
		rdGroup.setOnCheckedChangeListener(checkListener);
		btnSearch.setOnClickListener(clickListener);
		lvCarteam.setOnItemClickListener(itemCilckListener);
		// When the create dialog calls refreash, own teams are reloaded.
		dialog.setDialogClickInterface(new CreateCarTeamDialog.OnDialogClickInterface() {
			
			@Override
			public void refreash() {
				loadMyTeam();
				
			}
		});
		if (getCurrApplication().isLogin()) {
			userid=getCurrApplication().getUserLoginer(this).getUserid();
		}
		adapter=new CarTeamAdapter(this, carTeamList,icons,userid);
		lvCarteam.setAdapter(adapter);
		rbMyteam.setChecked(true);
	}
		
	
	/**
	 * 加载我的车队内容
	 */
	private void loadMyTeam(){
		// Clears the list at once so stale rows vanish while myteamTask runs, and shows the create
		// button only in this mode.
		isSearch=false;
		flMyCarteam.setVisibility(View.VISIBLE);
		rlSearch.setVisibility(View.GONE);
		carTeamList.clear();
		icons.clear();
		adapter.notifyDataSetChanged();
		getRightButton().setVisibility(View.VISIBLE);
		new myteamTask().execute(userid);
	}

	/**
	 * 加载我搜索车队界面内容
	 */
	private void loadSearchTeam(){
		// Search mode starts with no rows and sends no request; results appear only after the
		// search button is pressed.
		isSearch=true;
		rlSearch.setVisibility(View.VISIBLE);
		etTeamName.setText("");
		carTeamList.clear();
		icons.clear();
		getRightButton().setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onRightClick(View v) {
		if(dialog == null){
			dialog = new CreateCarTeamDialog(this, R.style.common_dialog);
		}
		// The same dialog from init is reused, so clear resets it before each showing, and it
		// keeps the refresh callback attached there.
		dialog.clear();
		dialog.show();
	}
 
	
	
	/**
	 * Searches teams by name: the web service call runs in doInBackground, and list updates happen
	 * in onPostExecute on the UI thread.
	 */
	private class teamSearchTask extends AsyncTask<String, Integer, List<CarteamMDL>>{
		
		@Override
		protected void onPostExecute(List<CarteamMDL> result) {
			if (result!=null) {
				imgNoTeam.setVisibility(View.GONE);
				lvCarteam.setVisibility(View.VISIBLE);
				carTeamList.clear();
				icons.clear();
				carTeamList.addAll(result);
				Map<String,String> map;
				// Icon codes: 3 when the team is not among own teams, otherwise 4 when the user
				// created it and 5 if not. Because membership is tested first, a found team the
				// user created but missing from myCarTeamList gets 3.
				for (CarteamMDL car : carTeamList) {//判断icon
					map=new HashMap<String,String>();
					if (isNeedPwd(car.getTeamid())) {//是否需要密码
						map.put("icon", "3");
					}else if (userid.equals(car.getCreatorid())) {//判断是否为创始人
							map.put("icon", "4");
					}else {
						map.put("icon", "5");
					}
					icons.add(map);
				}
    			adapter.notifyDataSetChanged();
			}else {
				// A null result covers both a rejected status and an exception, and shows the
				// no-team image in place of the list.
				DialogHelper.showTost(CarTeamActivity.this,"");
				imgNoTeam.setVisibility(View.VISIBLE);
				lvCarteam.setVisibility(View.GONE);
			}
			closeIOSProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("");
			super.onPreExecute();
		}

		@Override
		protected List<CarteamMDL> doInBackground(String... params) {
			
				try {  
					String teamname=params[0];
		            JSONObject result=new CarTeamWS().searchCarteam(teamname);
		            // A list is returned only when GetJsonStatu accepts the response; otherwise,
		            // or on any exception, the result is null.
		            return JsonHelper.GetJsonStatu(result)?(List<CarteamMDL>)JsonTransfer
		            		.fromJson(result, new TypeToken<List<CarteamMDL>>() {
							}.getType()):null;
		        } catch (Exception ex) {
		        }
				return null;
		}		
	}
	
	private class myteamTask extends AsyncTask<String, Integer, List<CarteamMDL>>{
		
		@Override
		protected void onPostExecute(List<CarteamMDL> result) {
			// The progress dialog is closed before the result is checked, so it also closes on
			// failure.
			closeIOSProgressDialog();
			if (result!=null) {
				imgNoTeam.setVisibility(View.GONE);
				lvCarteam.setVisibility(View.VISIBLE);
				carTeamList.clear();
				// Both lists get the same teams; myCarTeamList keeps them for membership checks
				// after carTeamList is replaced by search results.
				myCarTeamList.clear();
				icons.clear();
				carTeamList.addAll(result);
				myCarTeamList.addAll(result);
				Map<String,String> map;
				// Icon 1 marks a team the user created, and 2 marks one the user only belongs to.
				for (CarteamMDL car : myCarTeamList) {//判断icon
					map=new HashMap<String,String>();
					if (userid.equals(car.getCreatorid())) {//判断是否为创始人
						map.put("icon", "1");
					}else {
						map.put("icon", "2");
					}
					icons.add(map);
				}
    			adapter.notifyDataSetChanged();
			}else {
				imgNoTeam.setVisibility(View.VISIBLE);
				lvCarteam.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("\ufffd\ufffd\ufffd\u06bb\ufffd\u0221\ufffd\ufffd\ufffd...");
			super.onPreExecute();
		}
		
		@Override
		protected List<CarteamMDL> doInBackground(String... params) {
			
				try {  
					String userid=params[0];
		            JSONObject result=new CarTeamWS().getMyteam(userid);
		            return JsonHelper.GetJsonStatu(result)?(List<CarteamMDL>)JsonTransfer
		            		.fromJson(result, new TypeToken<List<CarteamMDL>>() {
							}.getType()):null;
		        } catch (Exception ex) {
		        }
				return null;
		}		
	}	
	
	/**
	 * 转跳车队成员界面
	 * @param tearmList
	 * @param position
	 */
	private void goCarteammateActivity(List<CarteamMDL> tearmList, int position){
		// Passes teamid, teamname, creatorid, creator and status of the chosen team to
		// TeammateActivity.
		Bundle bundle=new Bundle();
		bundle.putString("teamid", tearmList.get(position).getTeamid());
		bundle.putString("teamname", tearmList.get(position).getTeamname());
		bundle.putString("creatorid", tearmList.get(position).getCreatorid());
		bundle.putString("creator", tearmList.get(position).getCreatorname());
		bundle.putString("status", tearmList.get(position).getStatus());
		openActivity(TeammateActivity.class, bundle);
	}	
	
	/**
	 * 是否需要输入密码
	 * @param teamid 搜索到的车队id
	 * @return
	 */
	private boolean isNeedPwd(String teamid){
		// True unless teamid matches the id of some own team. For own teams with ids 7 and 9, id 9
		// gives false and id 12 gives true; with no own teams loaded, every search hit counts as
		// needing a password.
		boolean needPwd=true;
		if (myCarTeamList!=null) {
			Iterator<CarteamMDL> iterator = myCarTeamList.iterator();
			while (iterator.hasNext()) {
				CarteamMDL carteamMDL = iterator.next();
				if (teamid.equals(carteamMDL.getTeamid())) {
					needPwd=false;
					return needPwd;
				}				
			}
		}
		return needPwd;
	}
	
}

/*
 * Shows a highway toll map from a local HTML page in a WebView and looks up toll routes between an
 * entry station and an exit station. The user picks stations either through SelectStationDialog on
 * the two text fields or by tapping the map: the page calls JSObject, which goes through mHandler
 * to a popup menu. setStart and setEnd both end in getRoute, and getRouteTask loads the candidate
 * plans into list and draws the first one through JavaScript. The selected plan index and any
 * custom route are kept in GlobalData.Price_SelectIndex and Price_Content, shared with the
 * plan-detail and custom-route screens. An index equal to list.size() means the custom route.
 */
package com.belrero.gst;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.dialog.SelectStationDialog;
import com.belrero.gst.model.AreaMDL;
import com.belrero.gst.model.RoadMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.StationMDL;
import com.belrero.gst.sqlservice.AreaDAL;
import com.belrero.gst.sqlservice.RoadDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.sqlservice.StationDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.PriceWS;
import com.belrero.gst.widget.ComfirmDialog;
import com.belrero.gst.widget.ComfirmDialog.DialogOnclick;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficPriceMapActivity extends BaseActivity implements OnTouchListener,OnClickListener{

	EditText etPriceFromCity;
	EditText etPriceToCity;
	TextView tvChange;
	TextView tvMenuTittle;
	WebView webView;
	PopupWindow popMenu;
	
	/**
	 * Station code of the latest pick, from the dialog or a map tap; setStart, setEnd, setDetail,
	 * setToMap and showMenu all read it.
	 */
	String poiId;
	String roadno;
	/**
	 * Entry and exit station codes; a route query runs only when both are non-empty.
	 */
	String startPoi,endPoi;
	/**
	 * Road numbers of the entry and exit stations, filled from the station table; gotoMyRoute
	 * needs both to be non-null.
	 */
	String startRoadno,endRoadno;
	
	/**
	 * One map per returned plan, with keys line, miles, content, pathno, money1 and
	 * splitroadstationcomb; its size doubles as the index of the custom-route slot.
	 */
	ArrayList<HashMap<String, String>> list;
	TableRow trPlan;
	TableRow trPlanDetail;
	TableLayout tbBottom;
	TextView tvMiles;
	TextView tvPathno;
	
	Button btnDetail,btnToMap;
	Button btnStart,btnEnd;
	View servicedetail;
	Dialog dialogList,dialog;
	
	List<AreaMDL> areaMDLs;
	List<RoadMDL> roadMDLs;
	List<StationMDL> stationMDLs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_trafficpricemap);
		
		etPriceFromCity=(EditText)findViewById(R.id.etPriceFromCity);
		etPriceToCity=(EditText)findViewById(R.id.etPriceToCity);
		webView=(WebView)findViewById(R.id.webView1);
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A custom route stored by the custom-route screen is redrawn only when it is the selected
		// slot. list is non-null here because onCreate builds it in init. Miles come in tenths,
		// e.g. "1234" gives 123.4 km; a parse failure is ignored.
		if(!ObjectHelper.isEmpty(GlobalData.Price_Content)&&GlobalData.Price_SelectIndex==list.size()){
			try {
				JSONObject obj=new JSONObject(GlobalData.Price_Content);
				double miles=ObjectHelper.Convert2Double(JsonUtil.GetString(obj, "miles"))/10;
				tvMiles.setText(miles+"公里");
				tvPathno.setText("自定义");
				String splitroadstationcomb=JsonUtil.GetString(obj, "splitroadstationcomb");
				setRoute(splitroadstationcomb);
			} catch (JSONException e) {
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(dialogList != null && dialogList.isShowing()){
			dialogList.dismiss();
		}
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the custom route here means a later instance starts with no custom slot.
		GlobalData.Price_Content="";
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		setTitle("路径路费");
		etPriceFromCity.setOnTouchListener(this);
		etPriceToCity.setOnTouchListener(this);
		tvChange=(TextView)findViewById(R.id.tvChange);
		trPlan=(TableRow)findViewById(R.id.trPlan);
		trPlanDetail=(TableRow)findViewById(R.id.trPlanDetail);
		tvMiles=(TextView)findViewById(R.id.tvMiles);
		tvPathno=(TextView)findViewById(R.id.tvPathno);
		tbBottom=(TableLayout)findViewById(R.id.tbBottom);
		list=new ArrayList<HashMap<String,String>>();
		tbBottom.setOnClickListener(clickListener);
		trPlanDetail.setOnClickListener(clickListener);
		
		LayoutInflater lay=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v=lay.inflate(R.layout.pop_routemenu, null);
		// One popup is built once and reused for every map tap; showMenu only changes its title
		// before showing it.
		popMenu = new PopupWindow(v,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (popMenu != null) {
			tvMenuTittle=(TextView)v.findViewById(R.id.tvStation);
			

			btnDetail=(Button)v.findViewById(R.id.btnDetail);
			btnStart=(Button)v.findViewById(R.id.btnStart);
			btnEnd=(Button)v.findViewById(R.id.btnEnd);
			btnToMap=(Button)v.findViewById(R.id.btnToMap);
			
			btnDetail.setOnClickListener(this);
			btnStart.setOnClickListener(this);
			btnEnd.setOnClickListener(this);
			btnToMap.setOnClickListener(this);
		}
		
		tvChange.setOnClickListener(this);
		
		// The station lists are read synchronously once and passed to a fresh SelectStationDialog
		// on every touch.
		AreaDAL areaDal=new AreaDAL(this);
		areaMDLs=areaDal.Select();
		
		RoadDAL roadDal=new RoadDAL(this);
		roadMDLs=roadDal.Select();
		
		StationDAL stationDal=new StationDAL(this);
		stationMDLs=stationDal.SelectByType("0");
		
		initWebView();
	}
	
	/**
	 * 初始化WebView
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView(){
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(50);
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);	
		
		
		// The page's script reaches JSObject under the name "index", e.g. index.showMenu(code).
		webView.addJavascriptInterface(new JSObject(), "index");

		final String imgPath=MainActivity.path+"/pic_02.png";
		String htmlPath=MainActivity.path+"/index.html";
		webView.loadUrl("file:///"+htmlPath);
		// After the page loads, it scrolls right by one screen width and down by a third of the
		// screen height, then hands the background image path to the page's loadImage function.
		webView.setWebViewClient(new WebViewClient(){   
			@Override   
			public void onPageFinished(WebView view, String url) {
				int  scrollX = DensityHelper.getScreenWidth(TrafficPriceMapActivity.this);  
		        int  scrollY = DensityHelper.getScreenHeight(TrafficPriceMapActivity.this)/3;  
		        webView.scrollTo(scrollX, scrollY); 
				webView.loadUrl("javascript:loadImage('"+imgPath+"')");
			}
		});
		final SharedPreferences preference = getSharedPreferences(MainActivity.name, Activity.MODE_PRIVATE);
		final String str=preference.getString("pricefirstload", "");
		// The hint appears on each visit until the user confirms it once, which stores "1" under
		// "pricefirstload".
		if(ObjectHelper.isEmpty(str))
			DialogHelper.showComfirmDialog(this, "可以通过简图点选来查询路径路费", "我知道了",new DialogOnclick() {
				
				@Override
				public void PerDialogclick(ComfirmDialog dialog) {
					Editor editor=preference.edit();
					editor.putString("pricefirstload", "1");
					editor.commit();
					dialog.hideDialog();
				}
			});
	}
	
	/**
	 * 更换起点，终点
	 */
	private void changeStation(){
		String fromStation=etPriceFromCity.getText().toString();
		String toStation=etPriceToCity.getText().toString();
		// Swapping runs only when both fields have text; the codes and road numbers are swapped
		// together so that the query and the custom-route screen stay consistent.
		if(fromStation.equals("")||toStation.equals("")){
			return;
		}
		String str=fromStation;
		etPriceFromCity.setText(toStation);
		etPriceToCity.setText(str);
		
		str=startPoi;
		startPoi=endPoi;
		endPoi=str;
		str=startRoadno;
		startRoadno=endRoadno;
		endRoadno=str;
		getRoute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvChange:
			changeStation();
			break;
		case R.id.btnDetail:
			setDetail();
			break;
		case R.id.btnToMap:
			setToMap();
			break;
		case R.id.btnStart:
			setStart();
			break;
		case R.id.btnEnd:
			setEnd();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The dialog opens on finger lift; returning false still lets the EditText handle the
		// touch itself.
		if(event.getAction() == MotionEvent.ACTION_UP){
			final EditText editText=(EditText)v;
			final SelectStationDialog selectStationDialog = new SelectStationDialog(TrafficPriceMapActivity.this, areaMDLs,roadMDLs,stationMDLs);
			selectStationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// When the dialog closes, its picked code goes into poiId, and the pick then
					// takes the same setStart or setEnd path as the map popup buttons.
					String stationName = selectStationDialog.selectStationName;
					editText.setText(stationName);
					
					switch (editText.getId()) {
					case R.id.etPriceFromCity:
						poiId=selectStationDialog.selectStationCode;
						roadno=selectStationDialog.selectRoadNo+"";
						setStart();
						break;
					case R.id.etPriceToCity:
						poiId=selectStationDialog.selectStationCode;
						roadno=selectStationDialog.selectRoadNo+"";
						setEnd();
						break;
					default:
						break;
					}
				}
			});
			selectStationDialog.show();
		}
		return false;
	}
	
	
	/**
	 * Uses poiId as the entry station. If it equals the current exit, the exit is cleared in the
	 * field and on the map so that both ends are never the same station. The route query then
	 * returns early until a new exit is picked.
	 */
	private void setStart(){
		startPoi =poiId;
		if(!ObjectHelper.isEmpty(startPoi)){
			if(startPoi.equalsIgnoreCase(endPoi)){
				endPoi="";
				etPriceToCity.setText("");
				webView.loadUrl("javascript:clearMenu()");
			}
			// Road number and display name come from the station table, so the field shows the
			// table's name, not the dialog's.
			StationMDL station = new StationDAL(this).SelectByCode(startPoi);
			startRoadno=station.getRoadNo()+"";
			etPriceFromCity.setText(station.getStationName());
			webView.loadUrl("javascript:setFromStation('"+startPoi+"')");
			closePopMenu();
			getRoute();
		}
	}
	/**
	 * Mirror of setStart for the exit station: an equal entry is cleared, the map marker is set,
	 * and the route is requeried.
	 */
	private void setEnd(){
		endPoi =poiId;
		if(!ObjectHelper.isEmpty(endPoi)){
			if(endPoi.equalsIgnoreCase(startPoi)){
				startPoi="";
				etPriceFromCity.setText("");
				webView.loadUrl("javascript:clearMenu()");
			}
			StationMDL station = new StationDAL(this).SelectByCode(endPoi);
			endRoadno=station.getRoadNo()+"";
			etPriceToCity.setText(station.getStationName());
			webView.loadUrl("javascript:setToStation('"+endPoi+"')");
			closePopMenu();
			getRoute();
		}
	}
	
	/**
	 * Shows details for the station last tapped on the map and closes its popup.
	 */
	private void setDetail(){
		showStationDetail(poiId);
		closePopMenu();
	}
	
	/**
	 * 收费站详情
	 * @param code 收费站编码
	 */
	private void showStationDetail(String code) {
		if(!TextUtils.isEmpty(code)){
			StationDAL stationDAL = new StationDAL(this);
			StationMDL stationMDL = stationDAL.SelectByCode(code);
			if(stationMDL != null){
				RoadPoiDAL roadPoiDAL = new RoadPoiDAL(this);
				RoadPoiMDL roadPoiMDL = roadPoiDAL.Select(ObjectHelper.Convert2Int(stationMDL.getStationid()));
				if(roadPoiMDL != null){
					RoadOldDAL roadDAL = new RoadOldDAL(this);
					RoadOldMDL roadMDL = roadDAL.Select(roadPoiMDL.getRoadOldId());
					if(roadPoiMDL.getPoiType() == PoiTypeEnum.收费站){
						servicedetail = LayoutInflater.from(this).inflate(R.layout.dialog_servicedetail, null);
						try {
							TextView txtName = (TextView)servicedetail.findViewById(R.id.tvName);
							txtName.setText(roadPoiMDL.getName());
							TextView txtStakes = (TextView)servicedetail.findViewById(R.id.tvStakes);
							txtStakes.setText("K"+CommonMethod.Convert2Miles(roadPoiMDL.getMiles()));
							TextView txtRoadName = (TextView)servicedetail.findViewById(R.id.tvRoadName);
							if(roadMDL != null)
								txtRoadName.setText(roadMDL.getShortName());
				    		
				    		// The remark holds JSON with address, lane counts and exit names. A
				    		// malformed remark throws before dialog.show, so no dialog appears.
				    		if(roadPoiMDL.getRemark() != null){
				    			JSONObject roadPoiObj = new JSONObject(roadPoiMDL.getRemark());
				    			TextView txtAddress = (TextView)servicedetail.findViewById(R.id.tvAddress);
					    		txtAddress.setText(JsonHelper.GetString(roadPoiObj, "address"));
					    		TextView txtCKCDS = (TextView)servicedetail.findViewById(R.id.tvCKCDS);
					    		txtCKCDS.setText(JsonHelper.GetString(roadPoiObj, "exportlanes"));
					    		TextView txtRKCDS = (TextView)servicedetail.findViewById(R.id.tvRKCDS);
					    		txtRKCDS.setText(JsonHelper.GetString(roadPoiObj, "entralanes"));
					    		TextView txtCKETCCDS = (TextView)servicedetail.findViewById(R.id.tvCKETCCDS);
					    		txtCKETCCDS.setText(JsonHelper.GetString(roadPoiObj, "exportetclanes"));
					    		TextView txtRKETCCDS = (TextView)servicedetail.findViewById(R.id.tvRKETCCDS);
					    		txtRKETCCDS.setText(JsonHelper.GetString(roadPoiObj, "entraetclanes"));
					    		TextView txtCKTDDD = (TextView)servicedetail.findViewById(R.id.tvCKTDDD);
					    		txtCKTDDD.setText(JsonHelper.GetString(roadPoiObj, "exportnames"));
					    		TextView txtRKTDDD = (TextView)servicedetail.findViewById(R.id.tvRKTDDD);
					    		txtRKTDDD.setText(JsonHelper.GetString(roadPoiObj, "entranames"));
					    		TextView txtLJWBTD = (TextView)servicedetail.findViewById(R.id.tvLJWBTD);
					    		txtLJWBTD.setText(JsonHelper.GetString(roadPoiObj, "externalroad"));
				    		}
				    		Button btnRoute = (Button)servicedetail.findViewById(R.id.btnDraw);
				    		Button btnNavi = (Button)servicedetail.findViewById(R.id.btnNavi);
				    		
				    		ScrollView svContent = (ScrollView)servicedetail.findViewById(R.id.svContent);
				    		/** 设置详情ScrollView宽高：宽为屏幕宽度减40，高为屏幕宽度 */
				    		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)svContent.getLayoutParams();
				    		lp.width = DensityHelper.getScreenWidth(this)-40;
				    		lp.height = DensityHelper.getScreenWidth(this);
				    		
				    		// Drawing and navigation actions are hidden in this screen's detail
				    		// dialog.
				    		btnRoute.setVisibility(View.GONE);
				    		btnNavi.setVisibility(View.GONE);
				    		
				    		dialog = new Dialog(this, R.style.event_dialog);
							dialog.setCanceledOnTouchOutside(true);
							dialog.setContentView(servicedetail);
							dialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	private void setToMap(){
		Intent intent=new Intent(this,RoadMapActivity.class);
		// Unlike the other lookups this uses Select rather than SelectByCode, and the map screen
		// receives the station id under "poiid".
		StationMDL stationMDL=new StationDAL(this).Select(poiId);
		intent.putExtra("poiid", stationMDL.getStationid());
		startActivity(intent);
	}
	
	private void getRoute(){
		// Both codes must be non-null and non-empty, so clearing either end stops any query.
		if(startPoi==null||endPoi==null||startPoi.equals("")||endPoi.equals("")){
			return;
		}
		new getRouteTask().execute(startPoi,endPoi);
	}
	
	private void gotoMyRoute(){
		if(startPoi==null||endPoi==null||startRoadno==null||endRoadno==null){
			return;
		}
		Bundle bundle=new Bundle();
		bundle.putString("instationcode", startPoi);
		bundle.putString("inroadno", startRoadno);
		bundle.putString("outstationcode", endPoi);
		bundle.putString("outroadno", endRoadno);
		// selectindex is list.size(), the custom-route slot index that onResume later checks.
		bundle.putInt("selectindex", list.size());
		openActivity(TrafficPriceMyRouteActivity.class, bundle);
	}
	
	private void setRoute(String route){
		if(ObjectHelper.isEmpty(route))
			return;
		
		Log.e("route", route);
		String routepois="";
		// 路线由4位站点编码连接而成，拆分为逗号分隔的编码列表
		for (int i = 0; i < route.length()-3; i++) {
			if(i%4==0){
				String code=route.substring(i, i+4);
				routepois+=code+",";
			}
		}
		// Removes the trailing comma before the list goes to the page's showStationRoute.
		routepois=routepois.substring(0,routepois.length()-1);
		webView.loadUrl("javascript:showStationRoute('"+routepois+"')");
	}
	
	private void openPopMenu() {
		 // A background drawable together with outside-touchable lets a tap outside the popup
		 // dismiss it; focusable lets it take back presses.
		 popMenu.setAnimationStyle(R.style.popup_animation);
		 popMenu.setOutsideTouchable(true);  
		 popMenu.setFocusable(true);  
		 popMenu.setBackgroundDrawable(new BitmapDrawable()); 
		 popMenu.update();	
		 popMenu.showAtLocation(webView, Gravity.CENTER, 0, 0);
	}
	private void closePopMenu() {
		popMenu.dismiss();
	}
	
	private void showMenu(){
		try {

			StationMDL station=new StationDAL(this).SelectByCode(poiId);
			tvMenuTittle.setText(station.getStationName());

			openPopMenu();
		} catch (Exception e1) {
			e1.printStackTrace();
		}			
	}
	/**
	 * JavascriptInterface methods run off the main thread, so the station code is posted here and
	 * showMenu runs on the UI thread. Message 1 carries the tapped code.
	 */
	Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
		
			switch (msg.what) {				
			case 1:					
				poiId = msg.obj.toString();
				showMenu();
			break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The plan row opens the detail screen with either the selected plan's JSON or the custom
	 * route. With 3 plans, index 1 gives "方案：2" and index 3 gives "方案：自定义". The bottom bar opens
	 * the plan list only when plans exist.
	 */
	private OnClickListener clickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.trPlanDetail){
				String objString="";
				if(GlobalData.Price_SelectIndex==list.size())
					objString=GlobalData.Price_Content;
				else
					objString=list.get(GlobalData.Price_SelectIndex).get("content");
				String pathno="";
				if(GlobalData.Price_SelectIndex<list.size())
					pathno="方案："+(GlobalData.Price_SelectIndex+1);
				else
					pathno="方案：自定义";
				
				Intent intent=new Intent(TrafficPriceMapActivity.this,TrafficPriceActivity.class);
				intent.putExtra("content", objString);
				intent.putExtra("pathno", pathno);
				startActivity(intent);
			}else if(v.getId()==R.id.tbBottom){
				if(list!=null&&list.size()>0){
					showListDialog(list);
				}
			}
		}
	};
	
	
	/**
	 * Queries prices for the entry and exit codes off the main thread. Any exception or failed
	 * status yields null, and onPostExecute handles both cases the same way.
	 */
	private class getRouteTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String instationcode=params[0];
				String outstationcode=params[1];
				JSONObject  result = new PriceWS().getPriceByStationCode(instationcode,outstationcode);
				if(JsonHelper.GetJsonStatu(result)){
					return result;
				}else
					return null;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			// No result hides the bottom bar and discards the custom route.
			if(result==null){
				tvMiles.setText("");
				tvPathno.setText("");
				GlobalData.Price_Content="";
				tbBottom.setVisibility(View.GONE);
			}else{
				JSONArray array=null;
				try {
					// A fresh result selects plan 0 and discards any custom route, because it
					// belonged to the old endpoints.
					list.clear();
					GlobalData.Price_SelectIndex=0;
					GlobalData.Price_Content="";
					array = result.getJSONArray("data");
					String splitroadstationcomb="";
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("line", ""+(i+1));
						// Miles arrive in tenths, e.g. 356 becomes 35.6.
						double mile=Double.parseDouble(array.getJSONObject(i).get("miles").toString())/10;
						map.put("miles", mile+"");								
						map.put("content", array.getString(i));
						map.put("pathno", array.getJSONObject(i).get("pathno").toString());
						map.put("money1", array.getJSONObject(i).get("money1").toString());
						map.put("splitroadstationcomb", array.getJSONObject(i).getString("splitroadstationcomb"));
						
						list.add(map);
						
						if(i==0){
							splitroadstationcomb=array.getJSONObject(i).getString("splitroadstationcomb");
					    }
					}
					
					if(list.size()>0){
						tvMiles.setText(list.get(0).get("miles")+"公里");
						tvPathno.setText(list.get(0).get("pathno"));
						tbBottom.setVisibility(View.VISIBLE);
						setRoute(splitroadstationcomb);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// An empty data array, or a parse failure that left array null, resets both
				// endpoints and the map and shows a no-data notice.
				if(array==null||array.length()==0||ObjectHelper.isEmpty(array.toString())){
					startPoi ="";
					endPoi ="";
					tvMiles.setText("");
					tvPathno.setText("");
					GlobalData.Price_Content="";
					tbBottom.setVisibility(View.GONE);
					webView.loadUrl("javascript:clearMenu()");
					DialogHelper.showComfirmDialog(TrafficPriceMapActivity.this, "查询路段暂无数据", "返回");
				}
			}
		
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog shown here is closed first thing in onPostExecute.
			showIOSProgressDialog("查询中，请稍候 ……");
		}
		
	}
	

	/**
	 * Builds the dialog again on each open, with one row per plan followed by the custom-route
	 * row, sized to screen width minus 40 and one third of the screen height.
	 */
	private void showListDialog(List<HashMap<String, String>> datas) {
		dialogList = new Dialog(TrafficPriceMapActivity.this, R.style.baseCustomDialog);
		View detail = LayoutInflater.from(this).inflate(R.layout.dialog_price_list, null);
		
		TextView tvStations=(TextView)detail.findViewById(R.id.tvStations);
		TextView tvPlans=(TextView)detail.findViewById(R.id.tvPlans);
		tvStations.setText(etPriceFromCity.getText()+"    至    "+etPriceToCity.getText());
		tvPlans.setText("选择方案(共"+datas.size()+"条方案)");
		LinearLayout llContent=(LinearLayout)detail.findViewById(R.id.llContent);
		llContent.removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			View view=getRouteView(datas.get(i),i);
			if(view!=null)
				llContent.addView(view);
		}
		
		llContent.addView(getMyRouteView());
		
		int screenWidth=DensityHelper.getScreenWidth(this);
		int screenHeight=DensityHelper.getScreenHeight(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth-40, screenHeight/3);
		dialogList.setCanceledOnTouchOutside(true);
		dialogList.setContentView(detail,params);
		dialogList.show();
	}
	
	/**
	 * Tapping a row makes it the selection, updates the bottom bar, redraws its route and closes
	 * the list. The row that matches the stored index starts highlighted.
	 */
	private View getRouteView(final HashMap<String, String> map,final int index){
		final View convertView = LayoutInflater.from(TrafficPriceMapActivity.this).inflate(R.layout.view_item_price_route, null);
		TextView tvItem=(TextView)convertView.findViewById(R.id.tvItem);
		TextView tvMile=(TextView)convertView.findViewById(R.id.tvMiles);
		TextView tvTips=(TextView)convertView.findViewById(R.id.tvTips);
		final ImageView imgPoint=(ImageView)convertView.findViewById(R.id.imgPoint);
		tvTips.setVisibility(View.VISIBLE);
		tvMile.setVisibility(View.VISIBLE);
		
		tvItem.setText("方案："+map.get("pathno"));
		if(!TextUtils.isEmpty(map.get("miles"))){
			tvMile.setText(map.get("miles"));
		}else{
			tvMile.setText("");
		}
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalData.Price_SelectIndex=index;
				tvMiles.setText(map.get("miles")+"公里");
				tvPathno.setText(map.get("pathno"));
				convertView.setBackgroundColor(getResources().getColor(R.color.price_lightgreen));
				imgPoint.setVisibility(View.VISIBLE);
				
				String splitroadstationcomb=map.get("splitroadstationcomb");
				setRoute(splitroadstationcomb);
				
				dialogList.dismiss();
			}
		});
		
		if(GlobalData.Price_SelectIndex==index){
			convertView.setBackgroundColor(getResources().getColor(R.color.price_lightgreen));
			imgPoint.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * With a stored custom route the row shows its distance and a clear button, and tapping the
	 * row selects it as index list.size(). Without one, tapping the row or the custom-route button
	 * opens the custom-route screen. The clear button also only opens that screen.
	 */
	private View getMyRouteView(){
		final View convertView = LayoutInflater.from(TrafficPriceMapActivity.this).inflate(R.layout.view_item_price_myroute, null);
		TextView tvMile=(TextView)convertView.findViewById(R.id.tvMiles);
		TextView tvTips=(TextView)convertView.findViewById(R.id.tvTips);
		Button btnClear=(Button)convertView.findViewById(R.id.btnClear);
		Button btnMyroute=(Button)convertView.findViewById(R.id.btnMyRoute);
		
		final ImageView imgPoint=(ImageView)convertView.findViewById(R.id.imgPoint);
		
		if(!ObjectHelper.isEmpty(GlobalData.Price_Content)){
			try {
				JSONObject obj=new JSONObject(GlobalData.Price_Content);
				tvTips.setVisibility(View.VISIBLE);
				tvMile.setVisibility(View.VISIBLE);
				double miles=ObjectHelper.Convert2Double(JsonUtil.GetString(obj, "miles"))/10;
				tvMile.setText(miles+"");
				
				btnClear.setVisibility(View.VISIBLE);
				btnMyroute.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			btnMyroute.setVisibility(View.VISIBLE);
			
		}
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ObjectHelper.isEmpty(GlobalData.Price_Content)){
					try {
						JSONObject obj = null;
						obj = new JSONObject(GlobalData.Price_Content);
						GlobalData.Price_SelectIndex=list.size();
						double miles=ObjectHelper.Convert2Double(JsonUtil.GetString(obj, "miles"))/10;
						tvMiles.setText(miles+"公里");
						tvPathno.setText("自定义");
						
						convertView.setBackgroundColor(getResources().getColor(R.color.price_lightgreen));
						imgPoint.setVisibility(View.VISIBLE);
						
						String splitroadstationcomb=JsonUtil.GetString(obj, "splitroadstationcomb");
						setRoute(splitroadstationcomb);
						
						dialogList.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					gotoMyRoute();
				}
			}
		});
		
		btnClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMyRoute();
			}
		});
		btnMyroute.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMyRoute();
			}
		});
		
		if(GlobalData.Price_SelectIndex==list.size()){
			convertView.setBackgroundColor(getResources().getColor(R.color.price_lightgreen));
			imgPoint.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	/**
	 * Bridge object the page calls with a tapped station's code.
	 */
	class JSObject
    {
        @JavascriptInterface
        public void showMenu(String id){ 
        	Message msg=new Message();
        	Log.e("id:",id);
			msg.what=1;
			msg.obj=id;
			mHandler.sendMessage(msg);
        }
    }
}

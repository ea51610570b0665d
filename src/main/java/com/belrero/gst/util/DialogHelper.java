/*
 * Static helpers that build and show the app's message boxes, toasts, progress spinner,
 * speech-input prompts and map detail popups for road events, toll stations, service areas, CCTV
 * cameras and weather. State is shared through static fields: one progress dialog, one current
 * detail dialog, the last confirm and CCTV dialogs, and a single tap tracker (isClick, lastx,
 * lasty) used by every detail popup's touch listener. Detail popups inflate a layout, fill its
 * views from a model and a RoadOldDAL lookup, then attach a listener so that a tap without a drag
 * closes the popup. showProgressDialog and closeProgressDialog must be called in pairs, because a
 * new spinner is only created once the old one is gone.
 */
package com.belrero.gst.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.dialog.ShowCCTVsDialog;
import com.belrero.gst.map.amap.ITollOverlayBtnClick;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.Weather;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.widget.ComfirmDialog;
import com.belrero.util.DensityHelper;

/**
 * 消息提示dialog
 */
public class DialogHelper {
	
	/**
	 * Last camera-list dialog built by showCCTVsDialog; each call replaces it.
	 */
	public static ShowCCTVsDialog showCCTV;
	/**
	 * Last confirm dialog built by any showComfirmDialog overload; each call replaces it.
	 */
	public static ComfirmDialog comfirmDialog;
	/**
	 * Last single-camera dialog built by showCCTVDialog; each call replaces it.
	 */
	public static CCTVDialog cctvDialog;
	/**
	 * The one progress spinner; it is null or not showing whenever a new one may be created.
	 */
	private static ProgressDialog progress;
	/**
	 * Current detail popup shared by ShowEventDialog, showTollDialog and showServerDialog. Touch
	 * and button listeners read this field when they fire, so they dismiss whichever popup was
	 * stored last.
	 */
	private static Dialog dialog;
	
	/**
	 * Shows a titled alert with a single button whose listener does nothing; the AlertDialog
	 * closes itself on the click. Any exception from building or showing it is swallowed.
	 */
	public static void showDialog(Context context,String mess){		
		try
		{
			new AlertDialog.Builder(context).setTitle("提示").setMessage(mess).setNegativeButton("确定", new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Configures the confirm dialog with only the cancel-side text. The flag pair passed to
	 * setshowButton is the reverse of the next overload's.
	 */
	public static void showComfirmDialog(Context mContext,String content,String cancelText){
		comfirmDialog=new ComfirmDialog(mContext);
		comfirmDialog.setButtonText(cancelText,"");
		comfirmDialog.setshowButton(false,true);
		comfirmDialog.showDialog(content);
	}
	
	/**
	 * Variant with only OK text and one listener. No cancel listener is passed.
	 */
	public static void showComfirmDialog(Context mContext,String content,String okText,ComfirmDialog.DialogOnclick perclick){
		comfirmDialog=new ComfirmDialog(mContext);
		comfirmDialog.setButtonText("",okText);
		comfirmDialog.setshowButton(true, false);
		comfirmDialog.setperClick(perclick, null);
		comfirmDialog.showDialog(content);
	}
	
	/**
	 * setperClick takes the OK listener first, so the two listener parameters are passed in
	 * swapped order. The default button texts of ComfirmDialog are kept.
	 */
	public static void showComfirmDialog(Context mContext,String content,ComfirmDialog.DialogOnclick cancelListener,ComfirmDialog.DialogOnclick okListener){
		comfirmDialog=new ComfirmDialog(mContext);
		comfirmDialog.setperClick(okListener, cancelListener);
		comfirmDialog.showDialog(content);
	}
	
	/**
	 * Same as the previous overload, but with custom texts for both buttons.
	 */
	public static void showComfirmDialog(Context mContext,String cancelText,String okText,String content,ComfirmDialog.DialogOnclick cancelListener,ComfirmDialog.DialogOnclick okListener){
		comfirmDialog=new ComfirmDialog(mContext);
		comfirmDialog.setButtonText(cancelText, okText);
		comfirmDialog.setperClick(okListener, cancelListener);
		comfirmDialog.showDialog(content);
	}
	
	/**
	 * Long-duration toast. Failures such as an unusable context are swallowed.
	 */
	public static void showTost(Context context,String mess){
		try
		{
			Toast.makeText(context,mess , Toast.LENGTH_LONG).show();
		}
		catch(Exception e)
		{
			
		}
		
	}
	/**
	 * A new spinner is created only when none exists or the current one is hidden. A second call
	 * while one is visible does nothing, so its message stays the first one. The spinner can be
	 * cancelled with the back key.
	 */
	public static void showProgressDialog(Context c,String msg){
		try
		{
			if(progress==null||!progress.isShowing()){
				progress = new ProgressDialog(c);   
				progress.setMessage(msg);
				progress.setIndeterminate(true);
				progress.setCancelable(true);  
				progress.show(); 
			}
		}
		catch (Exception e) {
		}
		 
	}
	
	/**
	 * Starts speech recognition with no built-in UI; recognition results go only to the given
	 * listener. Initialisation is reported asynchronously through InitListener, and a nonzero code
	 * raises a toast showing that code.
	 */
	public static void showXunFei(final Context context,RecognizerListener listener){
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
				SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(context, new InitListener(){
						@Override
						public void onInit(int code) {
							Log.d("DialogHelper", "SpeechRecognizer init() code = " + code);
							if (code != 0) {
					        	showTost(context,"初始化失败，错误码：" + code);
					        }		
						}
					    
					});
				// Dictation domain, Chinese language and Mandarin accent are set before
				// startListening so that they apply to this session.
				mIat.setParameter("domain", "iat");
			     // 设置语言区域
				mIat.setParameter("language", "zh_cn");
				mIat.setParameter("accent", "mandarin ");
				mIat.startListening(listener);
	}
	
	/**
	 * Shows the speech SDK's own recognition dialog. A nonzero init code is reported by toast, and
	 * results go to the given listener.
	 */
	public static void showXunFeiDialog(final Context context,RecognizerDialogListener listener){
				RecognizerDialog mIatDialog = new RecognizerDialog(context, new InitListener(){
						@Override
						public void onInit(int code) {
							Log.d("DialogHelper", "SpeechRecognizer init() code = " + code);
							if (code != 0) {
					        	showTost(context,"初始化失败，错误码：" + code);
					        }		
						}
					    
					});
				
				mIatDialog.setListener(listener);
				mIatDialog.show();
				
	}
	
	// the iOS-style progress is the same single progress dialog
	public static void showIOSProgressDialog(String msg,Context c){
		showProgressDialog(c,msg);
	}
	
	/**
	 * Delegates to closeProgressDialog, so it closes the same spinner that showProgressDialog
	 * opened.
	 */
	public static void closeIOSProgressDialog(){
		closeProgressDialog();
	}
	
	/**
	 * Dismisses and clears the spinner only if it is showing. A hidden but non-null spinner is
	 * left in place, and showProgressDialog then replaces it on its next call.
	 */
	public static void closeProgressDialog(){
		if(progress!=null&&progress.isShowing()){
			progress.dismiss();
			progress=null;
		}
	}
	
	/**
	 * 
	 * 显示确定对话框 
	 * 
	 * @param okClickListener
	 *                确定按钮的监听器
	 * @param cancleClickListener
	 *                取消按钮的监听器
	 */
	public static void showComfrimDialog(Context c,String title, String msg,DialogInterface.OnClickListener okClickListener,DialogInterface.OnClickListener cancleClickListener) {
		// The cancel button is added only when a cancel listener is given; with null the alert has
		// only the confirm button.
		AlertDialog.Builder dialog = new AlertDialog.Builder(c).setTitle(title)
				.setMessage(msg).setPositiveButton("确定",okClickListener);
		if (cancleClickListener != null)
			dialog.setNegativeButton("取消", cancleClickListener);
		dialog.show();
	} 
	
	
	/**
	 * Tap tracker shared by all detail popups. isClick is true from a touch-down until the finger
	 * moves too far, and lastx and lasty hold the touch-down point.
	 */
	static boolean isClick=false;
	static float lastx=0,lasty=0;
	/**
	 * Fills the event-detail layout and shows it in the shared dialog field. Road name comes from
	 * the RoadOldDAL lookup and is left as inflated when the road is not found.
	 */
	public static void ShowEventDialog(Context mContext,EventMDL eventMDL,String gasDistance){	 
		// Because the field is cleared here, the null check below always creates a fresh Dialog.
		dialog =null;					
		View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_eventdetail, null);	
		RoadOldMDL road= new RoadOldDAL(mContext).Select(eventMDL.getRoadOldId());
		final ScrollView svContent=(ScrollView)detail.findViewById(R.id.svContent);
		 if(road!=null)
			 ((TextView)detail.findViewById(R.id.tvRoadName)).setText(road.getShortName());
		 ((TextView)detail.findViewById(R.id.tvContent)).setText(eventMDL.getRemark());
		 ((TextView)detail.findViewById(R.id.tvStation)).setText(eventMDL.getStartNodeName()+"~"+eventMDL.getEndNodeName());
		 ((TextView)detail.findViewById(R.id.tvStocks)).setText(eventMDL.getStartStake()+"~"+eventMDL.getEndStake());
		 ((TextView)detail.findViewById(R.id.tvDirection)).setText(eventMDL.getOccPlace());
		 ((TextView)detail.findViewById(R.id.tvDate)).setText(ObjectHelper.Convert2String(eventMDL.getOccTime(), "yyyy-MM-dd HH:mm:ss"));
		 ImageView imgType=(ImageView)detail.findViewById(R.id.imgType);
		 String type=eventMDL.getEventtype();
		 // Case-insensitive match against the planned-construction code; every other type gets the
		 // generic event icon.
		 if(type.equalsIgnoreCase(EventTypeEnum.计划施工.getCode()))
			 imgType.setBackgroundResource(R.drawable.icon_mappop_type_construct);
		 else
			 imgType.setBackgroundResource(R.drawable.icon_mappop_type_event);
		 
		 TextView tvType=(TextView)detail.findViewById(R.id.tvType);
		 if(!TextUtils.isEmpty(eventMDL.getEventCauseName()))
			 tvType.setText(eventMDL.getEventCauseName());
		 
		 TextView tvDistance=(TextView)detail.findViewById(R.id.tvDistance);
		 // Distance is shown as a grey label followed by the value in blue with "Km" appended; for
		 // example "3.5" becomes the label plus "3.5Km". With a null or empty distance the
		 // inflated text is kept.
		 if(!TextUtils.isEmpty(gasDistance)){
			 tvDistance.setText(Html.fromHtml("<font color='#7C7C7C'>距离我约</font><font color='#1D7FD1'>"+gasDistance+"Km</font>"));
		 }
		 
		 if(dialog==null){			 
			 dialog=new Dialog(mContext,R.style.baseCustomDialog);
			 dialog.setCanceledOnTouchOutside(true);
		 }	
		 dialog.setContentView(detail);
	     dialog.show();	     
	     // The tracker is reset after show so that a stale state from an earlier popup cannot
	     // close this one on its first touch-up.
	     isClick=false;
	     lastx=0;lasty=0;
	     // a tap (no significant move) on the content closes the dialog
	     svContent.setOnTouchListener(new View.OnTouchListener() {	

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch-down starts a potential tap at the recorded point.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					isClick=true;	
					lastx=event.getX();
					lasty=event.getY();					
				}else if(event.getAction()==MotionEvent.ACTION_UP)
				{

						// Touch-up closes the popup only if no move has cancelled the tap.
						if(isClick)
						{
							dialog.dismiss();
							isClick=false;	
							lastx=0;
							lasty=0;
						}		
						
				}else if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					// A move of more than 20 px in any direction cancels the tap.
					if(Math.abs(event.getX()-lastx)>20||Math.abs(event.getY()-lasty)>20){
						isClick=false;	
					}				
				}	
				// Returning false lets the ScrollView still receive the events and scroll.
				return false;
			}
	    	 
	     });
	     
	}
	
	  /**
	   * Fills the toll-station layout with lane counts, lane names and the stake, then shows it in
	   * the shared dialog field. The draw and navigate buttons appear only when isShowBtn is true.
	   */
	  public static void showTollDialog(Context mContext,final RoadPoiMDL poi,String gasDistance,boolean isShowBtn,final ITollOverlayBtnClick click,View.OnClickListener naviClick){		 
		  View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_servicedetail, null);
		  RoadOldMDL road= new RoadOldDAL(mContext).Select(poi.getRoadOldId());
		  ((TextView)detail.findViewById(R.id.tvName)).setText(poi.getName());
		  if(road!=null )
			  ((TextView)detail.findViewById(R.id.tvRoadName)).setText(road.getShortName());
		  ((TextView)detail.findViewById(R.id.tvAddress)).setText(poi.getAddress());//收费站地址
		  ((TextView)detail.findViewById(R.id.tvCKCDS)).setText(poi.getExportlanes());//出口
		  ((TextView)detail.findViewById(R.id.tvRKCDS)).setText(poi.getEntralanes());//入口
		  ((TextView)detail.findViewById(R.id.tvCKETCCDS)).setText(poi.getExportetclanes());//出口 ETC
		  ((TextView)detail.findViewById(R.id.tvRKETCCDS)).setText(poi.getEntraetclanes());//入口 ETC
		  ((TextView)detail.findViewById(R.id.tvCKTDDD)).setText(poi.getExportnames());//出口 通道
		  ((TextView)detail.findViewById(R.id.tvRKTDDD)).setText(poi.getEntranames());//入口通道 
		  ((TextView)detail.findViewById(R.id.tvLJWBTD)).setText(poi.getExternalroad());
		  ((TextView)detail.findViewById(R.id.tvStakes)).setText("K"+CommonMethod.Convert2Miles(Double.valueOf(poi.getMiles())));
		  TextView tvDistance=(TextView)detail.findViewById(R.id.tvDistance);
		  if(!TextUtils.isEmpty(gasDistance)){
			  tvDistance.setText(Html.fromHtml("<font color='#7C7C7C'>距离我约</font><font color='#1D7FD1'>"+gasDistance+"Km</font>"));
		  } 
		  Button btnDraw=(Button)detail.findViewById(R.id.btnDraw);
		  Button btnNavi=(Button)detail.findViewById(R.id.btnNavi);
		  if(isShowBtn){
			  btnDraw.setVisibility(View.VISIBLE);
			  btnNavi.setVisibility(View.VISIBLE);
		  }else{
			  btnDraw.setVisibility(View.GONE);
			  btnNavi.setVisibility(View.GONE);
		  }
		  // The draw button turns the string coordinates into a LatLng, with coor_y as latitude
		  // and coor_x as longitude, and passes it to the callback. It then dismisses the shared
		  // dialog, which is assigned below before any click can happen.
		  btnDraw.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					double lat = Double.parseDouble(poi.getCoor_y());
					double lon = Double.parseDouble(poi.getCoor_x());
					LatLng point = new LatLng(lat, lon);
					click.onBtnClick(point);					
					dialog.dismiss();
				}
			});
		  
		  // With a null naviClick the navigate button may still be visible but has no listener of
		  // its own.
		  if(naviClick!=null){
			  btnNavi.setOnClickListener(naviClick);
		  }
		  
		
		  final ScrollView svContent=(ScrollView)detail.findViewById(R.id.svContent);
			ViewGroup.LayoutParams lp= svContent.getLayoutParams();
			// The cast needs the ScrollView's parent to be a LinearLayout. Sizes are raw pixels:
			// on a screen 1080 px wide the content becomes 1040 × 1080.
			LinearLayout.LayoutParams lpLayoutParams=(LinearLayout.LayoutParams)lp;
			lpLayoutParams.width=DensityHelper.getScreenWidth(mContext)-40;
			lpLayoutParams.height=DensityHelper.getScreenWidth(mContext);

		dialog=new Dialog(mContext,R.style.baseCustomDialog);	
		 
		// Same tap tracker as the event popup, but a move of more than 10 px cancels the tap here.
		// Moving from (100,200) to (115,205) closes nothing on touch-up, while the event popup
		// would still treat it as a tap.
		isClick=false;
	     lastx=0;lasty=0;
		svContent.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isClick = true;
					lastx = event.getX();
					lasty = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (isClick) {
						dialog.dismiss();
						isClick = false;
						lastx = 0;
						lasty = 0;
					}

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (Math.abs(event.getX() - lastx) > 10 || Math.abs(event.getY() - lasty) > 10) {
						isClick = false;
					}
				}
		    	 
			return false;
			}
		});
		 
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(detail);
		dialog.show();
		
	  }

	 /**
	  * Fills the service-area layout from a RoadPoiMDL and shows it in the shared dialog field.
	  * Its structure matches showTollDialog without buttons and with the 20 px tap threshold.
	  */
	 public static void showServerDialog(Context mContext,RoadPoiMDL eventMDL,String gasDistance){
		 
		 View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_tolldetail, null);	
		 final ScrollView svContent=(ScrollView)detail.findViewById(R.id.svContent);
		 ViewGroup.LayoutParams lp= svContent.getLayoutParams();
		 LinearLayout.LayoutParams lpLayoutParams=(LinearLayout.LayoutParams)lp;
		 // On a screen 1080 px wide the content is sized 1060 × 1180 px; these params are set
		 // before the view is attached to the dialog.
		 lpLayoutParams.width=DensityHelper.getScreenSize(mContext)[0]-20;
		 lpLayoutParams.height=DensityHelper.getScreenSize(mContext)[0]+100;
	
		 RoadOldMDL road= new RoadOldDAL(mContext).Select(eventMDL.getRoadOldId());
		 ((TextView)detail.findViewById(R.id.tvName)).setText(eventMDL.getName());
		 if(road!=null)
			 ((TextView)detail.findViewById(R.id.tvRoadName)).setText(road.getShortName());
		 ((TextView)detail.findViewById(R.id.tvStakes)).setText("K"+CommonMethod.Convert2Miles(Double.valueOf(eventMDL.getMiles())));
		 TextView tvDistance=(TextView)detail.findViewById(R.id.tvDistance);
		 if(!TextUtils.isEmpty(gasDistance)){
			 tvDistance.setText(Html.fromHtml("<font color='#7C7C7C'>距离我约</font><font color='#1D7FD1'>"+gasDistance+"Km</font>"));
		 }	 
		 // A failure while filling the service fields is only printed, so the popup still shows,
		 // with the fields up to the failing one filled.
		 try{
			 ((TextView)detail.findViewById(R.id.tvAddress)).setText(eventMDL.getAddress());		 
			 ((TextView)detail.findViewById(R.id.tvPark)).setText(eventMDL.getEntralanes()+"");
			 ((TextView)detail.findViewById(R.id.tvService1)).setText(eventMDL.getServices1());
			 ((TextView)detail.findViewById(R.id.tvService2)).setText(eventMDL.getServices2());
			 ((TextView)detail.findViewById(R.id.tvService3)).setText(eventMDL.getServices3());
			 ((TextView)detail.findViewById(R.id.tvService4)).setText(eventMDL.getServices4());
			 ((TextView)detail.findViewById(R.id.tvRemark)).setText(eventMDL.getRemark());
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		
		 dialog=new Dialog(mContext,R.style.baseCustomDialog); 		 
		 dialog.setCanceledOnTouchOutside(true);
		 
		 isClick=false;
		 lastx=0;lasty=0;
		 svContent.setOnTouchListener(new View.OnTouchListener() {		

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					isClick=true;	
					lastx=event.getX();
					lasty=event.getY();					
				}else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					
						if(isClick)
						{
							dialog.dismiss();	
							isClick=false;
							lastx=0;
							lasty=0;
						}
						
				}else if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if(Math.abs(event.getX()-lastx)>20||Math.abs(event.getY()-lasty)>20){
						isClick=false;	
					}
				}	
				return false;
			}
	    	 
	     });
		
		dialog.setContentView(detail);
	     dialog.show();
	   	}
	 
	
	 /**
	  * Sizes the camera dialog to the screen width minus 10 dp by the width plus 60 dp, applies
	  * the enter and exit animation, and then shows it. Camera data and the callback are set only
	  * after show.
	  */
	 public static void showCCTVDialog(Context mContext,CCTV tagCctv,CCTVDialog.ICCTVDialogInfaterface face){
		 cctvDialog=new CCTVDialog(mContext);
		 WindowManager.LayoutParams params=cctvDialog.getWindow().getAttributes();
		 params.width=DensityHelper.getScreenWidth(mContext)-DensityHelper.dip2px(mContext,10);
		 params.height=DensityHelper.getScreenWidth(mContext)+DensityHelper.dip2px(mContext,60);
		 cctvDialog.getWindow().setAttributes(params);
		 cctvDialog.getWindow().setWindowAnimations(R.style.base_cctvdialog_style);
		 cctvDialog.show();
		 cctvDialog.setData(tagCctv);		  
		 cctvDialog.setInterface(face);
	 }
	 
	 /**
	  * Builds and sizes the camera-list dialog like showCCTVDialog but does not show it; the
	  * caller must call show on the returned dialog.
	  */
	 public static ShowCCTVsDialog showCCTVsDialog(Context mContext){
		 showCCTV=new ShowCCTVsDialog(mContext);
		 WindowManager.LayoutParams params=showCCTV.getWindow().getAttributes();
		 params.width=DensityHelper.getScreenWidth(mContext)-DensityHelper.dip2px(mContext,10);
		 params.height=DensityHelper.getScreenWidth(mContext)+DensityHelper.dip2px(mContext,60);
		 showCCTV.getWindow().setAttributes(params);
		 showCCTV.getWindow().setWindowAnimations(R.style.base_cctvdialog_style);
		 return showCCTV;
	 }
	 
	/**
	 * Despite its name, this returns an inflated, visible weather view rather than a dialog, and
	 * the caller attaches it. The city, temperature and description reuse the event-popup text
	 * views, and the navigate arrow is hidden.
	 */
	public static View showWeatherDialog(Context mContext,Weather weather){	 		 
		 LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View v = mInflater.inflate(R.layout.mapview_construction, null);       
         ImageView ivGoto=(ImageView)v.findViewById(R.id.ivGoto);
         ImageView ivType=(ImageView)v.findViewById(R.id.ivType);
         
         TextView tvEventType = (TextView) v.findViewById(R.id.tvEventType);
         TextView tvDistance = (TextView) v.findViewById(R.id.tvDistance);
      
         ivGoto.setVisibility(View.GONE);
        
         tvEventType.setText(weather.getCityName());
         tvDistance.setText(weather.getTempalte()+"  "+weather.getDes());
        
         String packetName = mContext.getPackageName();
         // getIdentifier looks up a drawable whose name is the weather picture string and returns
         // 0 when none exists, which selects the default weather icon.
         int resId = mContext.getResources().getIdentifier(weather.getWeatherPic(), "drawable", packetName);
         Drawable drawable;
         if (resId != 0)
 			drawable=mContext.getResources().getDrawable(resId);
         else
 			drawable=mContext.getResources().getDrawable(R.drawable.ic_weather_defalut);
         
         ivType.setImageDrawable(drawable);     
         v.setVisibility(View.VISIBLE);
         return v;
	}
	
	/**
	 * Builds an event-detail dialog and returns it without showing it. It uses a local Dialog
	 * rather than the shared field and attaches no tap-to-close listener, so only an outside touch
	 * cancels it.
	 */
	public static Dialog showEventDetail(Context mContext,EventMDL eventMDL){
		 DensityHelper.getScreenWidth(mContext);
		 Dialog dialog=new Dialog(mContext,R.style.baseCustomDialog);
		 View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_eventdetail, null);
		 
		 // Any exception while filling the views is swallowed; the dialog is still returned with
		 // whatever fields were set before it.
		 try{
			 RoadOldMDL road= new RoadOldDAL(mContext).Select(eventMDL.getRoadOldId());
				if(road!=null)
					((TextView)detail.findViewById(R.id.tvRoadName)).setText(road.getShortName());
				 
				 ((TextView)detail.findViewById(R.id.tvContent)).setText(eventMDL.getRemark());
				 
				 ((TextView)detail.findViewById(R.id.tvStation)).setText(eventMDL.getStartNodeName()+"~"+eventMDL.getEndNodeName());
				 
				 ((TextView)detail.findViewById(R.id.tvStocks)).setText(eventMDL.getStartStake()+"~"+eventMDL.getEndStake());
				 ((TextView)detail.findViewById(R.id.tvDate)).setText(ObjectHelper.Convert2String(eventMDL.getOccTime(), "yyyy-MM-dd HH:mm:ss"));
				 ImageView imgType=(ImageView)detail.findViewById(R.id.imgType);
				 
				 TextView tvEventType=(TextView)detail.findViewById(R.id.tvType);
				 TextView tvDirection=(TextView)detail.findViewById(R.id.tvDirection);
				 
				 
				if(!TextUtils.isEmpty(eventMDL.getOccPlace())){
	        		tvDirection.setText(eventMDL.getOccPlace());
	        	}
					
				 // Major events and planned construction each get their own icon and a fixed
				 // fallback label when the cause name is empty. Any other type keeps the inflated
				 // icon and type text.
				 if(eventMDL.getEventtype().equals(EventTypeEnum.重大事件.getCode())){
					 imgType.setBackgroundResource(R.drawable.icon_mappop_type_event);
					 if(!TextUtils.isEmpty(eventMDL.getEventCauseName())){
			        		tvEventType.setText(eventMDL.getEventCauseName());
			        	}else{
			        		tvEventType.setText("交通事故");
			        	} 
				 }else if(eventMDL.getEventtype().equals(EventTypeEnum.计划施工.getCode())){
					 imgType.setBackgroundResource(R.drawable.icon_mappop_type_construct);
					
					 if(!TextUtils.isEmpty(eventMDL.getEventCauseName())){
			        		tvEventType.setText(eventMDL.getEventCauseName());
			        	}else{
			        		 tvEventType.setText("计划施工");
			        	}
				 }
				
		 }catch(Exception e){}
	         
		 dialog.setContentView(detail);
         dialog.setCanceledOnTouchOutside(true);
         return dialog;
	}


}

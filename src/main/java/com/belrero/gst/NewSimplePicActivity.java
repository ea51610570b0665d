/*
 * Shows a road-condition map whose segments are tinted by live traffic state, plus a sliding
 * drawer with per-area event counts and the latest notices. Start-up runs LoadPicTask to get the
 * base map from the disk cache, the local database or a download, wraps it in a TileView, and then
 * runs loadSimpleMapTask to fetch the segment-to-traffic-color table. When that succeeds,
 * rendermapsthread recolors a pixel copy of the base map by flood-filling from each segment's seed
 * point, and the handler swaps the result into the TileView and adds road markers. Opening the
 * drawer starts AreaEventCount and EventInfo, whose results fill the drawer rows. The fields
 * pixels, w, colorval and colorMaps carry state between these steps, so each must be set before
 * the step that reads it.
 */
package com.belrero.gst;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.qozix.layouts.ZoomPanLayout;
import com.qozix.tileview.TileView;
import com.qozix.tileview.markers.MarkerEventListener;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.AreaMDL;
import com.belrero.gst.model.C041MDL;
import com.belrero.gst.model.LoadPageSettingMDL;
import com.belrero.gst.model.PubTrafficColorMDL;
import com.belrero.gst.model.SimpleMapRoadOldMDL;
import com.belrero.gst.model.SimpleMapsPubMDL;
import com.belrero.gst.sqlservice.AreaDAL;
import com.belrero.gst.sqlservice.LoadPageSettingDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.SimpleMapPubDAL;
import com.belrero.gst.sqlservice.SimpleMapRoadOldDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.util.UIHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.FileWS;
import com.belrero.gst.webservice.SimplePicWS;
import com.belrero.gst.widget.MultiDirectionSlidingDrawer;
import com.belrero.gst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.widget.image.BitmapCache;
import com.belrero.widget.image.ImageViewFactory;
import com.belrero.widget.image.SimpleHttpDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSimplePicActivity extends BaseActivity{

	private Button btnRefresh;
	private BitmapCache bitmapCache;
	private MultiDirectionSlidingDrawer mDrawer;
	
	private ProgressBar areaEventLoading;
	private LinearLayout areaEventCount;
	
	private TextView areano1;
	private TextView areano2;
	private TextView areano3;
	private TextView areano4;
	private TextView areano1_eventtype1;
	private TextView areano1_eventtype2;
	private TextView areano1_eventtype3;
	private TextView areano2_eventtype1;
	private TextView areano2_eventtype2;
	private TextView areano2_eventtype3;
	private TextView areano3_eventtype1;
	private TextView areano3_eventtype2;
	private TextView areano3_eventtype3;
	private TextView areano4_eventtype1;
	private TextView areano4_eventtype2;
	private TextView areano4_eventtype3;
	private TextView sum1;
	private TextView sum2;
	private TextView sum3;
	TileView tileview;
	
	private TextView btnTime;
	private TextView event1;
	private TextView event2;
	private TextView event3;
	
	private LinearLayout penContainer;
	
	private List<View> views;
	/**
	 * Held for the whole of each rendermaps run, so two render threads do not work on the shared
	 * pixels buffer at the same time.
	 */
	private Object threadLock = new Object();

	/**
	 * Road markers created by the LOAD_ALL_BITMAPS branch of the handler; onScaleChanged walks
	 * this list to show or hide all of them at once.
	 */
	private ArrayList<ImageView> makers = new ArrayList<ImageView>();

	private loadSimpleMapTask simpleMapTask = null;

	/**
	 * Message codes for handler: LOAD_ALL_BITMAPS carries the recolored Bitmap from the render
	 * thread, and AREA_EVENT carries the List<AreaMDL> built by setAreaEventTextView.
	 */
	private static final int LOAD_ALL_BITMAPS = 99;
    private static final int RENDER_TASK_FINISHED = 98;
	private static final int AREA_EVENT = 101;

    
	/**
	 * Road rows loaded once in onCreate; each supplies a marker position (x, y as strings) and the
	 * roadoldid that becomes the marker's tag.
	 */
	private List<SimpleMapRoadOldMDL> simpleMapRoadOldMDLs = null;

	private AreaEventCount areaEventCountTask = null;
	private EventInfo eventInfoTask = null;

    
	
	/**
	 * Holds the three EventInfo responses in request order (公告, 重大事件, 计划施工); it is replaced in
	 * EventInfo.onPostExecute and read by the drawer row click handlers.
	 */
	private List<JSONObject> eventData = new ArrayList<JSONObject>();
	
	RelativeLayout rlsimplepic;
	
	/**
	 * Per-area, per-event-type count records from AreaEventCount; the AREA_EVENT branch matches
	 * them to areas by area number compared as strings.
	 */
	private List<C041MDL> c041mdls;
	
	private boolean jArrayNull=false;
	
	String eventCount="0";//事件个数
	String ConCount="0";//施工个数
	String Report="0";//报料个数
	
	/**
	 * roadoldid values appended by getEventRoadIds; no shown code clears this list.
	 */
	List<String> eventRoadIds=new ArrayList<String>();
	
	/**
	 * Maps pubcode to traffic color code; rebuilt by loadSimpleMapTask on its worker thread and
	 * read by clientLoadSimplePic on the render thread.
	 */
	private Map<String, String> colorMaps;
	
	/**
	 * Fill color for the segment being drawn; setColor reads this field rather than a parameter,
	 * so it must be set before each seed's fill starts.
	 */
	private int colorval;
	
	Bitmap bitmap = null;
	
	/**
	 * Working ARGB copy of the base map in row-major order, with pixel (x, y) at index y*w + x; it
	 * is nulled after the recolored bitmap is built and by clearMemory.
	 */
	private int[] pixels; 
	
	/**
	 * w is set by LoadPicTask and again by clientLoadSimplePic; h is set only by LoadPicTask.
	 */
	private int w,h;
	
	/**
	 * Key shared by the disk cache and LoadPageSettingDAL; loadImageFromWS stores rows as "mapid"
	 * + id, and clientLoadSimplePic strips that five-character prefix, so "mapid1" queries
	 * SimpleMapPubDAL with "1".
	 */
	String mapid="mapid1";
	int size1=15000;
	int size2=2;
	int[][] g_array1;//待填充点队列
	int[][] g_array2;//临时队列
	boolean canRefresh = true;

	/**
	 * PNG is lossless, so the quality argument of 100 does not change the output; the result is
	 * the whole encoded image.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		return baos.toByteArray();  
	} 
	 // 返回BitMap大小
	public static int[] getBitmapWH(Bitmap bitmap) {  
		// The size is found by encoding the whole bitmap to PNG and decoding only the header back,
		// so each call costs a full compression plus a buffer the size of the encoded image.
		byte[] datas = Bitmap2Bytes(bitmap);  
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true; //  设置此参数是仅仅读取图片的宽高到options中，不会将整张图片读到内存中，防止oom  
		BitmapFactory.decodeByteArray(datas, 0, datas.length, options);  
		return new int[] {options.outWidth,options.outHeight};  
	}  

	/**
	 * Wires the views and listeners, loads the road rows from the database, and finally starts
	 * LoadPicTask, which begins the map-loading chain.
	 */
	@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);	
	setBaseContentLayout(R.layout.activity_newsimplepic);
	setTitle("路况简图");
	
	Intent intent=this.getIntent();
	String eventInfo=intent.getStringExtra("Event1");
	
	event1=(TextView)findViewById(R.id.textview_event1);
	event2=(TextView)findViewById(R.id.textview_event2);
	event3=(TextView)findViewById(R.id.textview_event3);
	
	sum1=(TextView)findViewById(R.id.textview_sum1);
	sum2=(TextView)findViewById(R.id.textview_sum2);
	sum3=(TextView)findViewById(R.id.textview_sum3);
	rlsimplepic=(RelativeLayout)findViewById(R.id.rlsimplepic);
	
	// The three extras are handled as a group: when Event1 is present, both the headline row and
	// the summary row receive Event1 to Event3.
	if(intent.getStringExtra("Event1")!=null){
	event1.setText(intent.getStringExtra("Event1"));
	event2.setText(intent.getStringExtra("Event2"));
	event3.setText(intent.getStringExtra("Event3"));
	
	sum1.setText(intent.getStringExtra("Event1"));
	sum2.setText(intent.getStringExtra("Event2"));
	sum3.setText(intent.getStringExtra("Event3"));
	}
	
	setRightText("分流图");
	// The right title button opens ByPassPicActivity without passing any extras.
	getRightButton().setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewSimplePicActivity.this,
					ByPassPicActivity.class);
			startActivity(intent);
		}
	});
	
        bitmapCache=ImageViewFactory.create(this).getBitmapCache();
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		// Refresh clears the buffers, then cancels any unfinished color task before starting a new
		// one; a cancelled AsyncTask does not run onPostExecute, so only the newest task starts a
		// render thread.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTimeText();
				DialogHelper.showProgressDialog(NewSimplePicActivity.this, "加载中...");
				clearMemory();
		       if (simpleMapTask != null
					&& simpleMapTask.getStatus() != AsyncTask.Status.FINISHED) {
			      simpleMapTask.cancel(true);
		       }
			
		         simpleMapTask = new loadSimpleMapTask();
		         simpleMapTask.execute();
			}
		});
		
		btnTime = (TextView) findViewById(R.id.btn_time);
		areaEventCount = (LinearLayout) findViewById(R.id.area_event_count);
		areaEventLoading = (ProgressBar) findViewById(R.id.area_event_loading);

		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		// Each opening of the drawer fetches both data sets again; an earlier task that has not
		// finished is cancelled first so its onPostExecute cannot overwrite the newer results.
		mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				if(areaEventCountTask!=null&&areaEventCountTask.getStatus()!=AsyncTask.Status.FINISHED)
					areaEventCountTask.cancel(true);
				areaEventCountTask=new AreaEventCount();
				areaEventCountTask.execute();
				if(eventInfoTask!=null&&eventInfoTask.getStatus()!=AsyncTask.Status.FINISHED)
					eventInfoTask.cancel(true);
				eventInfoTask=new EventInfo();
				eventInfoTask.execute();
			}
		});
		
		final MultiDirectionSlidingDrawer mmDrawer = mDrawer;
		RelativeLayout handle_layout = (RelativeLayout) findViewById(R.id.handle_layout);
		// Tapping the handle area animates the drawer closed.
		handle_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mmDrawer.animateClose();
			}
		});
		
		areano1=(TextView)findViewById(R.id.areano1);
		areano1_eventtype1=(TextView)findViewById(R.id.areano1_eventype1);
		areano1_eventtype2=(TextView)findViewById(R.id.areano1_eventype2);
		areano1_eventtype3=(TextView)findViewById(R.id.areano1_eventype3);	
		areano2=(TextView)findViewById(R.id.areano2);
		areano2_eventtype1=(TextView)findViewById(R.id.areano2_eventype1);
		areano2_eventtype2=(TextView)findViewById(R.id.areano2_eventype2);
		areano2_eventtype3=(TextView)findViewById(R.id.areano2_eventype3);
		areano3=(TextView)findViewById(R.id.areano3);
		areano3_eventtype1=(TextView)findViewById(R.id.areano3_eventype1);
		areano3_eventtype2=(TextView)findViewById(R.id.areano3_eventype2);
		areano3_eventtype3=(TextView)findViewById(R.id.areano3_eventype3);
		areano4=(TextView)findViewById(R.id.areano4);
		areano4_eventtype1=(TextView)findViewById(R.id.areano4_eventype1);
		areano4_eventtype2=(TextView)findViewById(R.id.areano4_eventype2);
		areano4_eventtype3=(TextView)findViewById(R.id.areano4_eventype3);
		
		penContainer=(LinearLayout)findViewById(R.id.pen_container);
		g_array1= new int[size1][size2];//待填充点队列
		g_array2= new int[size1][size2];//临时队列
		
		// Runs on the UI thread before any task starts, so the road list is ready when the
		// LOAD_ALL_BITMAPS branch turns it into markers.
		simpleMapRoadOldMDLs = new SimpleMapRoadOldDAL(this).Select();
		
		// Starts the chain LoadPicTask, then loadSimpleMapTask, then rendermapsthread, then the
		// handler's LOAD_ALL_BITMAPS branch.
		new LoadPicTask().execute();
    }

	/**
	 * Writes the current time into btnTime; it is called on each refresh click and after each
	 * LOAD_ALL_BITMAPS render.
	 */
	private void setTimeText() {
		SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm");
		// 获取当前时间并进行格式化操作
		btnTime.setText(df.format(new Date()));
	}

	/**
	 * Wraps the file path as a file Uri in an ACTION_SEND intent typed image/jpeg and shows a
	 * chooser titled with the activity title.
	 */
	public void SharePhoto(String photoUri)
	{
		 Intent shareIntent = new Intent(Intent.ACTION_SEND);  
	     shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoUri)));  
	     shareIntent.setType("image/jpeg");  
	     startActivity(Intent.createChooser(shareIntent, getTitle()));  
	}
	private void renderOnScreen(int whichTask) {

				((TileView) views.get(whichTask)).sampleManagerUpdate();
		
	}

	// 收集type1事件数大于0的路段id
	private void getEventRoadIds(JSONObject result) {
		try {
			// Expects result.data to be an array of objects with type1 and roadoldid fields. An
			// exception ends the loop through the catch, and ids added before it stay; ids are
			// appended, so repeated calls add the same id again.
			JSONArray jsonArray = result.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = (JSONObject) jsonArray.opt(i);
				int eventCount = JsonHelper.GetInt(json, "type1");
				if (eventCount > 0) {
					eventRoadIds.add(JsonHelper.GetString(json, "roadoldid"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Render job for rendermapsthread: it builds the recolored map from mapid and the current
	 * colorMaps and posts it as LOAD_ALL_BITMAPS. A null result is posted too, so the handler
	 * still closes the progress dialog.
	 */
	Runnable rendermaps = new Runnable() {
		public void run() {
			 synchronized(threadLock){
				// Below HONEYCOMB the job returns before rendering and posts no message.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					 return;

					Bitmap bitmap=clientLoadSimplePic(mapid,colorMaps);
                    Message msg = handler.obtainMessage();
                    msg.what = LOAD_ALL_BITMAPS;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * times is the stackSize argument of the Thread constructor, a request of 7,200,000 bytes that
	 * the VM may treat as a hint; how deep setColor can recurse on this thread depends on it.
	 */
	long times=7200000;
	/**
	 * This instance exists from construction, and loadSimpleMapTask replaces it with a fresh
	 * Thread before every start, because a Thread can be started only once.
	 */
	Thread rendermapsthread = new Thread(new ThreadGroup("SimpleMap"),rendermaps, "", times);  

	/**
	 * Created on the UI thread when the activity is constructed, so handleMessage runs there; it
	 * is where render and area results reach the views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == LOAD_ALL_BITMAPS) {
				DialogHelper.closeProgressDialog();
				// tileview is null when LoadPicTask got no base map or after onDestroy, so late
				// render results are dropped.
				if (tileview == null) return;

				Bitmap bitmap = (Bitmap) msg.obj;
				// A null bitmap means rendering failed; the base map stays visible, but the
				// markers are still added below.
				if(bitmap!=null)
				tileview.setSampleManagerBitmap(bitmap);
				// One hidden marker per road, tagged with its roadoldid string for onMarkerTap;
				// Integer.valueOf throws NumberFormatException here if a row's x or y is not
				// numeric.
				for(int j=0;j<simpleMapRoadOldMDLs.size();j++){
					ImageView maker = new ImageView(NewSimplePicActivity.this);
					maker.setImageResource(R.drawable.icon_simplemap_road);
					maker.setVisibility(ImageView.GONE);
					maker.setTag(simpleMapRoadOldMDLs.get(j).getRoadoldid());
					makers.add(maker);
					tileview.addMarker(maker, Integer.valueOf(simpleMapRoadOldMDLs.get(j).getX()), 
							Integer.valueOf(simpleMapRoadOldMDLs.get(j).getY()), -0.5f, -1.0f);
				}
				tileview.sampleManagerUpdate();
				setTimeText();
			} else if(msg.what == AREA_EVENT){
				List<AreaMDL> areaMDLs=(List<AreaMDL>)msg.obj;			
				
				// Removes repeated areas and keeps the first-seen order, for example areas 3, 3,
				// 5, 3, 7 become 3, 5, 7, which fill rows one to three.
				List<AreaMDL> areaMDLs2=new ArrayList<AreaMDL>();
				ArrayList<String> keySet=new ArrayList<String>();
				for(AreaMDL areaMDL:areaMDLs){
					if(!keySet.contains(String.valueOf(areaMDL.getAreaNo()))){
						keySet.add(String.valueOf(areaMDL.getAreaNo()));
						areaMDLs2.add(areaMDL);						
					}
				}
				
				// Only the first four distinct areas get a row. Each c041mdls record for that area
				// sets one of three counters chosen by its event type, and a later record with the
				// same type overwrites an earlier one.
				for(int i=0;i<areaMDLs2.size();i++){
					AreaMDL areaMDL=areaMDLs2.get(i);
					if(i==0){
						areano1.setText(areaMDL.getAreaName());
                        for(C041MDL c041mdl:c041mdls){
                        	if(String.valueOf(areaMDL.getAreaNo()).equals(c041mdl.getAreano())){
                            	if(c041mdl.getEventtype().equals(EventTypeEnum.重大事件.getCode()))
                            		areano1_eventtype1.setText(c041mdl.getCon());
                            	 if(c041mdl.getEventtype().equals(EventTypeEnum.计划施工.getCode()))
                            		areano1_eventtype2.setText(c041mdl.getCon());
                            	 if(c041mdl.getEventtype().equals(EventTypeEnum.公告.getCode()))
                            		areano1_eventtype3.setText(c041mdl.getCon());
                        	}
                        }
					}else if(i==1){
						areano2.setText(areaMDL.getAreaName());
                        for(C041MDL c041mdl:c041mdls){
                        	if(String.valueOf(areaMDL.getAreaNo()).equals(c041mdl.getAreano())){
                            	if(c041mdl.getEventtype().equals(EventTypeEnum.重大事件.getCode()))
                            		areano2_eventtype1.setText(c041mdl.getCon());
                            	 if(c041mdl.getEventtype().equals(EventTypeEnum.计划施工.getCode()))
                            		areano2_eventtype2.setText(c041mdl.getCon());
                            	 if(c041mdl.getEventtype().equals(EventTypeEnum.公告.getCode()))
                            		areano2_eventtype3.setText(c041mdl.getCon());
                        	}
                        }
					}else if(i==2){
						areano3.setText(areaMDL.getAreaName());
                        for(C041MDL c041mdl:c041mdls){
                        	if(String.valueOf(areaMDL.getAreaNo()).equals(c041mdl.getAreano())){
                            	if(c041mdl.getEventtype().equals(EventTypeEnum.重大事件.getCode()))
                            		areano3_eventtype1.setText(c041mdl.getCon());
                            	 if(c041mdl.getEventtype().equals(EventTypeEnum.计划施工.getCode()))
                            		areano3_eventtype2.setText(c041mdl.getCon());
                            	 if(c041mdl.getEventtype().equals(EventTypeEnum.公告.getCode()))
                            		areano3_eventtype3.setText(c041mdl.getCon());
                        	}
                        }
					}else if(i==3){
						areano4.setText(areaMDL.getAreaName());
                        for(C041MDL c041mdl:c041mdls){
                        	if(String.valueOf(areaMDL.getAreaNo()).equals(c041mdl.getAreano())){
                            	if(c041mdl.getEventtype().equals(EventTypeEnum.重大事件.getCode()))
                            		areano4_eventtype1.setText(c041mdl.getCon());
                            	 if(c041mdl.getEventtype().equals(EventTypeEnum.计划施工.getCode()))
                            		areano4_eventtype2.setText(c041mdl.getCon());
                            	 if(c041mdl.getEventtype().equals(EventTypeEnum.公告.getCode()))
                            		areano4_eventtype3.setText(c041mdl.getCon());
                        	}
                        }
					}					
				}				
			}

		}
	};

    /**
     * Turns an out-of-memory failure into a null return after one retry, so callers must check for
     * null instead of catching an Error.
     */
    public static Bitmap createBitmap(int[] colors, int offset, int stride, int width, int height,
            Bitmap.Config config) {
    	Bitmap bitmap=null;
        try {
			bitmap = Bitmap.createBitmap(colors, offset, stride, width,
					height, config);
		} catch (OutOfMemoryError e) {
            // One retry after GC and finalization; null if that also fails.
            System.gc();
            System.runFinalization(); 
            try {
            bitmap=Bitmap.createBitmap(colors, offset, stride, width,
					height, config);
            } catch (OutOfMemoryError e2) {
            }
		}
		return bitmap;
    }
	
	/**
	 * Recolors the base map for mapid: it copies its pixels, flood-fills each traffic segment from
	 * its seed point in a color taken from colorMaps, and builds a new ARGB_8888 bitmap. It
	 * returns null on out-of-memory or on any other exception, which is logged.
	 */
	private Bitmap clientLoadSimplePic(String mapid,Map<String, String> colorMaps){

        try{
        	try{
				// On a cache miss, loadOneMapFromDB checks the cache again and then falls back to
				// the database and a download.
				bitmap=bitmapCache.getBitmapFromDiskCache(mapid);
				if(bitmap==null)bitmap=loadOneMapFromDB(mapid);

        	// If no base map could be found, bitmap is null, getBitmapWH throws here, and the
        	// outer catch makes the method return null.
        	int[] wh = getBitmapWH(bitmap);
        	
			System.gc();
        	
        	 	w=wh[0];
	        	// One int per pixel, for example 1200 by 1600 gives 1,920,000 ints, about 7.7 MB,
	        	// on top of the bitmap itself.
	        	pixels = new int[wh[0]*wh[1]];
	        	bitmap.getPixels(pixels, 0, wh[0], 0, 0, wh[0], wh[1]); 
	        	
				List<SimpleMapsPubMDL> allList=new SimpleMapPubDAL(this).SelectByMapid(mapid.substring(5));
				long time0= System.currentTimeMillis();
				long timeOnline = System.currentTimeMillis();
				System.gc();
	        	  // Every segment starts green; traffic codes "2" and "3" both select red, and
	        	  // other codes, or a pubcode missing from colorMaps, stay green.
	        	  for (SimpleMapsPubMDL simpleMapsPubMDL : allList) {
	        		  colorval=Color.GREEN;
	        		  
	        		  if(colorMaps.containsKey(simpleMapsPubMDL.getPubcode())){
	        		  String traffic=colorMaps.get(simpleMapsPubMDL.getPubcode());
	        		  
	        		 if(traffic.equals("2"))//红色
	        			  colorval=Color.RED;
	        		 else if(traffic.equals("3"))
	        			  colorval=Color.RED;
	        			 
	        		  }
					// Seeds the fill at the segment's stored point; setColor recolors the gray
					// region connected to it.
					setColor(ObjectHelper.Convert2Int(simpleMapsPubMDL.getX()), ObjectHelper.Convert2Int(simpleMapsPubMDL.getY()));
				}
	        	  timeOnline =System.currentTimeMillis();
	        	// getPixels copied the data, so the cached base bitmap is left unchanged and only
	        	// this new bitmap shows the traffic colors; the stride is the width because pixels
	        	// holds whole rows.
	        	bitmap = Bitmap.createBitmap(pixels, 0, wh[0], wh[0], wh[1], Bitmap.Config.ARGB_8888);
	        	pixels = null;
				System.gc();
				return bitmap;
        	}catch (OutOfMemoryError e) {
				// 内存不足时返回null
			}
		} catch (Exception e) {
			Log.i("Exception", e.toString());
		}		
        return null;
	}

	// 从(x,y)出发，把相邻的灰色(194,194,194)像素递归填充为colorval
	private void setColor(int x, int y)
	{
		try {
			// Neighbor index arithmetic: up is (y-1)*w + x, for example w=1200, x=10, y=5 gives
			// 4810. The seed pixel itself is not recolored, only gray pixels reachable from it. An
			// exception in one direction skips the remaining directions of that call.
			int itemp = (y - 1) * w + x;//上
			if (Color.red(pixels[itemp]) == 194 && Color.green(pixels[itemp]) == 194
					&& Color.blue(pixels[itemp]) == 194) {
				// The pixel is recolored before recursing; since colorval (green or red) is not
				// the 194 gray, the pixel is never matched again, and this is what ends the
				// recursion.
				pixels[itemp] = colorval;
				setColor(x, y - 1);
			}
			itemp = (y + 1) * w + x;//下
			if (Color.red(pixels[itemp]) == 194 && Color.green(pixels[itemp]) == 194
					&& Color.blue(pixels[itemp]) == 194) {
				pixels[itemp] = colorval;
				setColor(x, y + 1);
			}
			itemp = w * y + x - 1;//左
			if (Color.red(pixels[itemp]) == 194 && Color.green(pixels[itemp]) == 194
					&& Color.blue(pixels[itemp]) == 194) {
				pixels[itemp] = colorval;
				setColor(x - 1, y);
			}
			itemp = w * y + x + 1;//右
			if (Color.red(pixels[itemp]) == 194 && Color.green(pixels[itemp]) == 194
					&& Color.blue(pixels[itemp]) == 194) {
				pixels[itemp] = colorval;
				setColor(x + 1, y);
			}
		} catch (StackOverflowError | Exception e) {
			// 递归过深或越界时停止填充
		}
	}
	
	private boolean boundfill(int x, int y)
	{
		int i=0,j=0;
		i=x;
		j=y;
		int itemp;
		int boundpoint1=1,boundpoint2=0;//boundpoint2指向临时队列的起始位置。
		int filledcount=0;
		
		//array里存着像素的点。
		g_array1[0][0]=i;
		g_array1[0][1]=j;
		//以下开始扩散点。
		while(boundpoint1 > 0 && boundpoint1 < size1)
		{
			int k;
			filledcount +=boundpoint1;
			boundpoint2=0;
			//对队列中的点进行扩散。
			for(k=0;k<boundpoint1;k++){
				i=g_array1[k][0];
				j=g_array1[k][1];
				//itemp是一个点的像素地址。
				itemp = w * j + i;
				if(!isbound(i - 1, j))
				{
					pixels[itemp - 1] = colorval;
					g_array2[boundpoint2][0]=i - 1;
					g_array2[boundpoint2][1]=j;
					boundpoint2++;
				}
				if(!isbound(i, j - 1))
				{
					pixels[itemp + w] = colorval;
					g_array2[boundpoint2][0]=i;
					g_array2[boundpoint2][1]=j - 1;
					boundpoint2++;
				}
				if(!isbound(i + 1, j))
				{
					pixels[itemp + 1] = colorval;
					g_array2[boundpoint2][0]=i + 1;
					g_array2[boundpoint2][1]=j;
					boundpoint2++;
				}
				if(!isbound(i, j + 1))
				{
					pixels[itemp + 1] = colorval;
					g_array2[boundpoint2][0]=i;
					g_array2[boundpoint2][1]=j + 1;
					boundpoint2++;
				}


			}
			boundpoint1=boundpoint2;//待填点数目
			for(k=0;k<boundpoint1;k++){
				g_array1[k][0]=g_array2[k][0];
				g_array1[k][1]=g_array2[k][1];
			}
			if(filledcount > size1 - 1)//判断填充点数目
				{
				return false;
				}


		}
		return true;


	}
	   private boolean isbound(int x, int y)
	    {
	           int itemp,R,G,B;
	           itemp=w * y + x;

	            R = Color.red(pixels[itemp]);
	            G = Color.red(pixels[itemp]);
	            B = Color.red(pixels[itemp]);
	            
	            return (x < 0 || y < 0 || x >= w || y >= h || R != 194 || G != 194 || B != 194);
	    }
	   

  /**
   * Gets the base map from the disk cache, otherwise from its LoadPageSettingDAL row, downloading
   * all maps first if that row has no image; the decoded result is cached under mapid.
   */
  private Bitmap loadOneMapFromDB(String mapid){
	
		
		Bitmap bitmap=bitmapCache.getBitmapFromDiskCache(mapid);
		
		if(bitmap==null){
			LoadPageSettingMDL row = new LoadPageSettingDAL(this).Select(mapid);
			// A missing row and an empty image are treated alike: both trigger loadImageFromWS and
			// one more database read.
			byte[] data = row == null ? null : row.getImageStreamString();
			if(data==null||data.length<1) {
				loadImageFromWS();
				row = new LoadPageSettingDAL(this).Select(mapid);
				data = row == null ? null : row.getImageStreamString();
			}
			// If there is still no image the method returns null, which LoadPicTask reports with
			// the "下载简图失败" toast.
			if(data==null||data.length<1) return null;
			
			bitmap=BitmapFactory.decodeByteArray(data, 0, data.length, getBitmapOptions(1));
			// Saving as PNG under mapid lets later calls and clientLoadSimplePic skip the database
			// read and decode.
			bitmapCache.addBitmapToDiskCacheByPng(mapid,bitmap);
			data=null;
			System.gc();

		}
		return bitmap;
	}
  
	/**
	 * 取得BitmapOptions对象
	 */
	public BitmapFactory.Options getBitmapOptions(int scale) {
		// scale becomes inSampleSize: 1 decodes at full size, while 2 would halve each dimension
		// and keep a quarter of the pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}

	/**
	 * Downloads every map listed by the "simplemaps" service, not only the one requested, and
	 * stores each non-empty image as a LoadPageSettingMDL row.
	 */
	private void loadImageFromWS() {
		FileWS fileWS = new FileWS();
		JSONObject jObj = fileWS.GetJsonData("simplemaps");
		List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		try {
			// If the status is not "ok" the list stays empty and nothing is downloaded; if parsing
			// fails partway, the entries parsed so far are still downloaded.
			if (jObj.getString("status").equalsIgnoreCase("ok")) {
				JSONArray jdataArray = jObj.getJSONArray("data");
				for (int i = 0; i < jdataArray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("url", jdataArray.getJSONObject(i).getString("url"));
					map.put("mapid", jdataArray.getJSONObject(i).getString("mapid"));
					map.put("name", jdataArray.getJSONObject(i).getString("name"));
					maps.add(map);
				}
			}
		} catch (Exception e) {

		}

		if (maps != null) {

			for (int j = 0; j < maps.size(); j++) {

				HashMap<String, String> map = maps.get(j);
				// The image is buffered fully in memory; the row id becomes "mapid" + mapid (mapid
				// "1" gives "mapid1", matching the field mapid), Name holds the url and Text holds
				// the display name.
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				SimpleHttpDownloader simpleHttpDownloader = new SimpleHttpDownloader();
				simpleHttpDownloader.downloadToLocalStreamByUrl(map.get("url"),
						bytestream);
				byte[] imgdata = bytestream.toByteArray();

                if(imgdata.length>0){
				LoadPageSettingMDL mdl = new LoadPageSettingMDL();
				mdl.setId("mapid"+map.get("mapid"));
				mdl.setName(map.get("url"));
				mdl.setText(map.get("name"));

				mdl.setImageStreamString(imgdata);
				LoadPageSettingDAL loaddal = new LoadPageSettingDAL(this);
				loaddal.Insert(mdl);
                }
			}
		}

	}
	
	 /**
	  * Fetches the traffic color table on a worker thread and, on success, starts rendermapsthread
	  * from onPostExecute on the UI thread.
	  */
	 class loadSimpleMapTask extends AsyncTask<Object, Bitmap, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			// colorMaps is reassigned here on the worker thread; the render thread is started only
			// afterwards in onPostExecute, so it reads the finished map.
			colorMaps = new HashMap<String, String>();
			colorMaps.clear();
			
			try {
				JSONObject jObj = new SimplePicWS().getPicTraffic();
				if (jObj.getString("status").equalsIgnoreCase("ok")) {
					
					List<PubTrafficColorMDL> tempList = (List<PubTrafficColorMDL>) JsonTransfer
							.fromJson(
									jObj,
									new TypeToken<List<PubTrafficColorMDL>>() {
									}.getType());

					// A null or empty list still returns true, so the map is rendered with every
					// segment green.
					if (tempList == null
							|| (tempList != null && tempList.size() < 1)) {
						tempList = new LinkedList<PubTrafficColorMDL>();

					}
					for (PubTrafficColorMDL trafficColorMDL : tempList) {

						colorMaps.put(trafficColorMDL.getPubcode(),
								trafficColorMDL.getTrafficcolor());
						
					}
					return true;
				} else {
					
					return false;
				}
			} catch (Exception e) {
			}
			// A network or parse exception returns false, and onPostExecute only closes the
			// progress dialog.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				DialogHelper.showProgressDialog(NewSimplePicActivity.this, "加载数据");
				// A new Thread is made before each start because a Thread cannot be started twice.
				if(rendermapsthread!=null)rendermapsthread = new Thread(new ThreadGroup("SimpleMap"),rendermaps, "", times);  
				rendermapsthread.start();
			} else {
				DialogHelper.closeProgressDialog();
			}
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
		}

	}
	 
		/**
		 * Loads the base map off the UI thread, then builds and attaches the TileView and starts
		 * loadSimpleMapTask.
		 */
		class LoadPicTask extends AsyncTask<String, String, Bitmap> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogHelper.showProgressDialog(NewSimplePicActivity.this, "加载数据");
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// Earlier content is removed first, so a failed load leaves the area empty apart
				// from the toast.
				rlsimplepic.removeAllViews();
				if(result!=null){
					tileview=new TileView(NewSimplePicActivity.this);
					tileview.setSampleManagerBitmap(result);
					// w and h come from the base map, and clientLoadSimplePic and setColor use w
					// as the row length, so the recolored bitmap must have the same width.
					int[] wh = getBitmapWH(result);
					w=wh[0];
					h=wh[1];
					
					tileview.setSize(wh[0], wh[1]);  
					tileview.addDetailLevel(1.0f, "", "");//第一个是图片等级

					// Opens one third across and one eighth down, for example 1200 by 1600 gives
					// moveTo(400, 200).
					tileview.moveTo(wh[0]*1/3, wh[1]/8);
					
					 DisplayMetrics metrics=getResources().getDisplayMetrics();  
					   //屏幕密度  
					  float dpi=metrics.density; 
					  
					  // Screens with density above 2 (for example 3.0) start at scale 1.4; all
					  // others start at 1.
					  if(dpi>2){
						  tileview.setScale(1.4);
					  }else {
						  tileview.setScale(1);
					}
					
					 tileview.addZoomPanListener(new ZoomPanLayout.ZoomPanListener()
				     {
					   @Override
					   public void onZoomStart(double scale) {}
					   @Override
					   public void onZoomPanEvent() {}
					   @Override
					   public void onZoomComplete(double scale) {}
					   @Override
					   public void onScrollChanged(int x, int y) {}

					   @Override
					   public void onScaleChanged(double scale) {
						   // Markers are shown only when zoomed in beyond 1.5 and are hidden
						   // otherwise.
						   if(scale>1.5){  
							    
						        for (ImageView imageView : makers) {  
						            imageView.setVisibility(View.VISIBLE);  
						        }  
						    }else{  
						     
						        for (ImageView imageView : makers) {  
						            imageView.setVisibility(View.GONE);  
						        }  
						    }
						}
				     });
					
					tileview.addMarkerEventListener(new	MarkerEventListener()
				       {
						
						@Override
						public void onMarkerTap(View view, int x, int y) {
							
							// The marker tag is the roadoldid string set by the handler; the
							// matching road is stored in GlobalData.Highway_SelectedRaod before
							// the detail screen opens, and the same id is passed with isFav false.
							GlobalData.Highway_SelectedRaod=new RoadOldDAL(NewSimplePicActivity.this).
							Select(ObjectHelper.Convert2Int((String) view.getTag()));
							
							Intent intent = new Intent(NewSimplePicActivity.this,
									AllRoadDetailTabActivity.class);				
							intent.putExtra("roadoldid", (String) view.getTag());				
							intent.putExtra("isFav", false);				
							NewSimplePicActivity.this.startActivity(intent);
							
						}
					});
					
					rlsimplepic.addView(tileview);	
					// The color fetch starts only once the TileView is attached, so the
					// LOAD_ALL_BITMAPS branch has a tileview to update.
					new loadSimpleMapTask().execute();
				}else {
					DialogHelper.closeProgressDialog();
					DialogHelper.showTost(NewSimplePicActivity.this, "下载简图失败");
				}
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				
				// May block on the database and on downloads, which is why it runs here rather
				// than on the UI thread.
				return loadOneMapFromDB(mapid);
			}
		
	 }
	        
		@Override
		public void finish() {
			super.finish();
		}
	
		/**
		 * Setting tileview to null makes a LOAD_ALL_BITMAPS message from a render thread that is
		 * still running return early.
		 */
		@Override
		protected void onDestroy() { 
			super.onDestroy();
			if (tileview != null) {
				tileview.removeAllViews();
			}
			tileview = null;
			clearMemory(); 
		} 
		
		/**
		 * Drops the fill buffers and clears the road and event lists; it runs before each refresh
		 * and on destroy, and any exception is only logged.
		 */
		private void clearMemory() {
			try {
				g_array1=null;
				g_array2=null;
				pixels=null;
				simpleMapRoadOldMDLs.clear();
				eventData.clear();
				System.gc();
			} catch (Exception e) {
				Log.e("NewSimpleActvity", e==null?
						"clearMemory":
							e.getMessage());
			}
		}

		/**
	     * 获取区域事件
	     *
	     */
	    class AreaEventCount extends AsyncTask<Void, Void, JSONObject> {

	        /**
	         * Fetches per-area event counts; onPreExecute swaps the counts for a spinner and
	         * onPostExecute swaps them back whatever the result.
	         */
	        @Override
	        protected JSONObject doInBackground(Void... params) {
	            EventWS ws = new EventWS();
	            return ws.AreaEventCount();
	        }

	        @Override
	    	protected void onPreExecute() {
	    		super.onPreExecute();
	    		areaEventCount.setVisibility(View.INVISIBLE);
	    		areaEventLoading.setVisibility((View.VISIBLE));
	    	}
	        
	        @Override
	        protected void onPostExecute(JSONObject result) {
	    		areaEventLoading.setVisibility(View.GONE);
	    		areaEventCount.setVisibility(View.VISIBLE);
	            // A null response leaves the previous counts shown; otherwise the converted list
	            // replaces c041mdls before the area lookups start.
	            if (result != null) {
	            	c041mdls=new ArrayList<C041MDL>();
	            	c041mdls = (List<C041MDL>) JsonTransfer
                    .fromJson(result,
                            new TypeToken<List<C041MDL>>() {
                            }.getType());

	            	setAreaEventTextView(c041mdls);
	            }
	        }

	    }
	    
	    /**
	     * Looks up each record's area in the database on a plain thread, skipping records with no
	     * areano. An area appears once per record, for example three times for three event types,
	     * and the AREA_EVENT branch removes the repeats.
	     */
	    private void setAreaEventTextView(final List<C041MDL> c041mdls){
	    	
	    	
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					AreaDAL areaDAL=new AreaDAL(NewSimplePicActivity.this);
					List<AreaMDL> areaMDLs=new ArrayList<AreaMDL>();
					for(int i=0;i<c041mdls.size();i++){
						if(c041mdls.get(i).getAreano()!=null)
						areaMDLs.add(areaDAL.Select(c041mdls.get(i).getAreano()));
					}	
                    Message msg=Message.obtain();
                    msg.obj=areaMDLs;
                    msg.what=AREA_EVENT;
                    handler.sendMessage(msg);
						
					}
			}).start();
	    }
	    
	    
	    
	    /**
	     * Fetches the newest item of each of the three event types and builds one drawer row per
	     * type, each opening NewEventInfoActivity.
	     */
	    class EventInfo extends AsyncTask<Void, Void, JSONObject>
		{
			private final List<JSONObject> fetched = new ArrayList<JSONObject>();

			@Override
			protected JSONObject doInBackground(Void... params) 
			{
				// fetched is filled on the worker thread and becomes eventData in onPostExecute,
				// which the click handlers then read.
				fetched.clear();
				// The request order fixes the row order and the eventData indexes 0, 1 and 2 that
				// the click handlers read.
				JSONObject jObj1 = new EventWS().GetTrafficEventsByByLines(0, EventTypeEnum.公告.getCode(), 1);
				JSONObject jObj2 =new EventWS().GetTrafficEventsByByLines(0, EventTypeEnum.重大事件.getCode(), 1);
				JSONObject jObj3 =new EventWS().GetTrafficEventsByByLines(0, EventTypeEnum.计划施工.getCode(), 1);			

					fetched.add(jObj1);	
					fetched.add(jObj2);	
					fetched.add(jObj3);
				// The result is passed through fetched rather than the return value, which is
				// always null.
				return null;
			}

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(JSONObject result) 
			{
	        	super.onPostExecute(result);
	        	// Click handlers read eventData when tapped, so a later EventInfo run changes what
	        	// existing rows open.
	        	eventData = fetched;
	        	final View divider=new View(NewSimplePicActivity.this);
	        	ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
	        	divider.setBackgroundColor(getResources().getColor(R.color.gray));
	        	divider.setLayoutParams(params);
				try {
					penContainer.removeAllViews();
		        	for(int i=0;i<eventData.size();i++){
		        		
		        		JSONArray jArray;
		                //如果事件为空
		        		String nullString=eventData.get(i).getString("data");
		        		if(nullString.equals("")){
		        			
		        			 jArray =null;
		        		}else {

		        			jArray = eventData.get(i).getJSONArray("data");
		        		}
		             final JSONArray jArray2 = jArray;
		             // Reset for every row and cleared only when the array has an element; the row
		             // shows that element's remark or "暂无数据".
		             jArrayNull = true;

		             JSONObject object=null;

		             if (jArray!=null && jArray.length() > 0) {
		            	  object= (JSONObject) jArray.get(0);
		                  jArrayNull = false;
		                   }

		            
		           
		        		if(i==0){
		        	        
		        			// The first row is preceded by the shared divider created above.
		        			penContainer.addView(divider);		        			
				        	View child1=UIHelper.createNotice(NewSimplePicActivity.this,EventTypeEnum.公告.getCode(),
				        			jArrayNull?"暂无数据":object.getString("remark"));	        	
				        	child1.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									Intent intent=new Intent(NewSimplePicActivity.this, NewEventInfoActivity.class);
	                                // Extras are added only when a data array exists, and
	                                // otherwise the activity opens without them; eventCode is the
	                                // enum ordinal, not its code.
	                                if (jArray2 != null) {
	                                	intent.putExtra("jArray", eventData.get(0).toString());
	                                	intent.putExtra("eventCode", EventTypeEnum.公告.ordinal());
	                                }
	                                NewSimplePicActivity.this.startActivity(intent);
								}
							});
				        	penContainer.addView(child1);
				        	
		        		}
		        		else if(i==1){
		        			// Later rows need their own divider View because a View can have only
		        			// one parent.
		        			View divider1=new View(NewSimplePicActivity.this);
		        			divider1.setBackgroundColor(getResources().getColor(R.color.gray));
		        			divider1.setLayoutParams(params);
		        			penContainer.addView(divider1);
				        	View child2=UIHelper.createNotice(NewSimplePicActivity.this,EventTypeEnum.重大事件.getCode(),
				        			jArrayNull?"暂无数据":object.getString("remark"));
				        	child2.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									Intent intent=new Intent(NewSimplePicActivity.this, NewEventInfoActivity.class);
	                                if (jArray2 != null) {
	                                	intent.putExtra("jArray", eventData.get(1).toString());
	                                	intent.putExtra("eventCode", EventTypeEnum.重大事件.ordinal());
	                                }
	                                NewSimplePicActivity.this.startActivity(intent);
								}
							});
				        	penContainer.addView(child2);
				        	
		        		}
		        		else if(i==2){
		        			View divider2=new View(NewSimplePicActivity.this);
		        			divider2.setBackgroundColor(getResources().getColor(R.color.gray));
		        			divider2.setLayoutParams(params);
		        			penContainer.addView(divider2);
				        	View child3=UIHelper.createNotice(NewSimplePicActivity.this,EventTypeEnum.计划施工.getCode(),
				        			jArrayNull?"暂无数据":object.getString("remark"));
				        	child3.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									Intent intent=new Intent(NewSimplePicActivity.this, NewEventInfoActivity.class);
	                                if (jArray2 != null) {
	                                	intent.putExtra("jArray", eventData.get(2).toString());
	                                	intent.putExtra("eventCode", EventTypeEnum.计划施工.ordinal());
	                                }
	                                NewSimplePicActivity.this.startActivity(intent);
								}
							});
				        	penContainer.addView(child3);

		        		}
		        		
		        	}
		        	// Closing divider added after the rows.
		        	View divider3=new View(NewSimplePicActivity.this);
		        	divider3.setBackgroundColor(getResources().getColor(R.color.gray));
		        	divider3.setLayoutParams(params);
		        	penContainer.addView(divider3);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        
				
			}
		}
}

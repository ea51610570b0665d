/*
 * Shows a stored road map image in a zoomable TileView and recolors its road segments by live
 * traffic status. On create, LoadPicTask decodes the map bitmap off the UI thread, then builds the
 * TileView, scales it to the container height and starts loadSimpleMapTask. That task fetches a
 * pubcode-to-status map; on success it starts rendermapsthread. The thread flood-fills the gray
 * road pixels from each segment's seed point and posts the result to handler, which swaps in the
 * bitmap, adds markers and refreshes. The fields pixels, w, h and colorval carry state between the
 * render loop and the fill methods, so LoadPicTask must set w and h before any render runs.
 */
package com.belrero.gst;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.qozix.tileview.TileView;
import com.qozix.tileview.markers.MarkerEventListener;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.PubTrafficColorMDL;
import com.belrero.gst.model.SimpleMapsPubMDL;
import com.belrero.gst.sqlservice.LoadPageSettingDAL;
import com.belrero.gst.sqlservice.SimpleMapPubDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.SimplePicWS;
import com.belrero.util.DensityHelper;
import com.belrero.gst.util.DialogHelper;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.widget.image.BitmapCache;
import com.belrero.widget.image.ImageViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinSimpleMapActivity extends BaseActivity {

	private LinearLayout llTile;
	/**
	 * Key into LoadPageSettingDAL for the map image; finish also passes it to the bitmap cache.
	 */
	private String mapid = "mapid1";
	private TileView tileview;
	private BitmapCache bitmapCache;
	private List<HashMap<String, String>> roadEvents = new ArrayList<HashMap<String, String>>();
	private List<PubTrafficColorMDL> colors = null;
	/**
	 * Row-major ARGB buffer of the whole map, indexed y * w + x; allocated per render in
	 * clientLoadSimplePic and nulled afterwards.
	 */
	private int[] pixels;
	private Map<String, String> colorMaps;
	/**
	 * Color that setColor and boundfill write into the current segment; clientLoadSimplePic sets
	 * it before each segment's fill.
	 */
	private int colorval;
	/**
	 * Held for a whole render pass, so two passes never share the pixels buffer at the same time.
	 */
	private Object threadLock = new Object();
	private int h;

	/**
	 * g_array1 holds the current breadth-first frontier of boundfill and g_array2 the next one;
	 * each has size1 coordinate pairs.
	 */
	private int[][] g_array1;
	private int[][] g_array2;
	private int size1 = 15000;
	/**
	 * Road segments of map "1", each with a pubcode and a seed pixel (x, y) used by both the fill
	 * and the tap distance test.
	 */
	List<SimpleMapsPubMDL> allList = new ArrayList<SimpleMapsPubMDL>();
	private LinearLayout llcontainer;
	private int w;
	/**
	 * Markers added by setMarker; every tap hides all of them.
	 */
	private ArrayList<ImageView> makers = new ArrayList<ImageView>();
	List<String> eventids = new ArrayList<String>();
	/**
	 * Event id of the nearest event found by calcdis; cleared before each tap's search.
	 */
	String selectId = "";
	JSONArray lastArray = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setBaseContentLayout(R.layout.activity_simplemap);
		init();
	}

	private void init() {
		setTitle("路况简图");
		llTile = (LinearLayout) findViewById(R.id.llTile);
		bitmapCache = ImageViewFactory.create(this).getBitmapCache();
		allList = new SimpleMapPubDAL(this).SelectByMapid("1");
		g_array1 = new int[size1][2];
		g_array2 = new int[size1][2];
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void loadData() {
		new LoadPicTask().execute("");
	}

	/**
	 * inSampleSize 1 decodes at full size; 2 would halve each dimension, e.g. a 2000x1600 image
	 * becomes 1000x800.
	 */
	public BitmapFactory.Options getBitmapOptions(int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		return options;
	}

	/**
	 * Returns null when no setting row exists for mapid. The row's name is the disk cache key; on
	 * a miss the stored bytes are decoded at full size and written back as PNG, so later calls hit
	 * the cache.
	 */
	private Bitmap loadOneMapFromDB(String mapid) {
		if (new LoadPageSettingDAL(this).Select(mapid) == null) return null;
		String url = new LoadPageSettingDAL(this).Select(mapid).getName();
		Bitmap bitmap = bitmapCache.getBitmapFromDiskCache(url);
		if (bitmap == null) {
			byte[] data = new LoadPageSettingDAL(this).Select(mapid)
					.getImageStreamString();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					getBitmapOptions(1));
			bitmapCache.addBitmapToDiskCacheByPng(url, bitmap);
			data = null;
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Encodes the bitmap to bytes and decodes bounds only, returning {width, height} without
	 * allocating a second bitmap.
	 */
	private int[] getBitmapWH(Bitmap bitmap) {
		byte[] data = ImageUtil.Bitmap2Bytes(bitmap);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		return new int[] { opts.outWidth, opts.outHeight };
	}

	/**
	 * Adds one marker per distinct eventid, placed at the seed point of the event's segment.
	 * Anchor offsets -0.5 and -1.0 put the marker's bottom center on that point. Markers start
	 * hidden. When tileview or the segment lookup is null, the view is created but never kept.
	 */
	private void setMarker() {
		List<String> markerEventids = new ArrayList<String>();
		for (int n = 0; n < roadEvents.size(); n++) {

			HashMap<String, String> map = roadEvents.get(n);
			String eventid = map.get("eventid");
			if (!markerEventids.contains(eventid)) {
				markerEventids.add(eventid);
				SimpleMapsPubMDL pub = new SimpleMapPubDAL(this)
						.SelectByPubCode(map.get("pubcode"));
				ImageView maker = new ImageView(this);
				maker.setTag(eventid);
				maker.setVisibility(View.GONE);
				if (tileview != null && pub != null) {
					makers.add(maker);
					tileview.addMarker(maker, Integer.valueOf(pub.getX()),
							Integer.valueOf(pub.getY()), -0.5f, -1.0f);
				}

			}

		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Message 1
	 * carries the recolored bitmap; a null bitmap keeps the current image, but markers are still
	 * set and the view refreshed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				DialogHelper.closeProgressDialog();
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null)
					tileview.setSampleManagerBitmap(bitmap);
				// 添加事件
				setMarker();
				// Redraws the sample bitmap so the newly set image and markers appear.
				tileview.sampleManagerUpdate();

				break;
			default:
				break;
			}
		};
	};

	/**
	 * 更新路况信息线程
	 */
	long times = 60 * 60 * 1000 * 2;
	/**
	 * Runs a single render pass and then ends. Below API 11 nothing is sent, so the progress
	 * dialog left open by loadSimpleMapTask is not closed by this path.
	 */
	Thread rendermapsthread = new Thread(new ThreadGroup("SimpleMap"),
			new Runnable() {
				@Override
				public void run() {
					synchronized (threadLock) {
						if (Build.VERSION.SDK_INT >= 11) {
							Bitmap bitmap = clientLoadSimplePic(mapid,
									colorMaps);
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = bitmap;
							handler.sendMessage(msg);
						}
						return;
					}
				}
			}, "", times);

	/**
	 * 路况信息加载
	 * 
	 */
	class loadSimpleMapTask extends AsyncTask<Object, Bitmap, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the progress dialog stays open until handler closes it after rendering.
			if (result) {
				rendermapsthread.start();
			} else {
				DialogHelper.closeProgressDialog();
			}
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Resets colorMaps, roadEvents and colors first, so stale statuses never mix with new
		 * ones. Fails on a null response, a status other than "ok" (any case) or any exception,
		 * such as a missing status key. A null parsed list becomes empty. Duplicate pubcodes keep
		 * the last status.
		 */
		protected Boolean doInBackground(Object... arg0) {
			boolean isSuccess = false;
			colorMaps = new HashMap<String, String>();
			colorMaps.clear();
			roadEvents.clear();
			if (colors != null) {
				colors.clear();
			}
			try {
				SimplePicWS eventws = new SimplePicWS();
				JSONObject json = eventws.getPicTraffic();
				if (json != null) {
					if (json.getString("status").equalsIgnoreCase("ok")) {
						colors = (List<PubTrafficColorMDL>) JsonTransfer.fromJson(json,
								new TypeToken<List<PubTrafficColorMDL>>() {
								}.getType());
						if (colors == null) {
							colors = new LinkedList<PubTrafficColorMDL>();
						}
						for (PubTrafficColorMDL trafficColorMDL : colors) {
							colorMaps.put(trafficColorMDL.getPubcode(), trafficColorMDL.getTrafficcolor());
						}
						isSuccess = true;
					} else {
						isSuccess = false;
						DialogHelper.showTost(MinSimpleMapActivity.this, "获取数据异常");
					}

				} else {
					isSuccess = false;
					DialogHelper.showTost(MinSimpleMapActivity.this, "网络不给力 ");
				}

			} catch (Exception e) {
				isSuccess = false;
			}
			return isSuccess;
		}
	}

	class LoadPicTask extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(MinSimpleMapActivity.this, "正在加载简图...");
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);
			llTile.removeAllViews();
			// A null bitmap means no setting row or a failed decode; the else branch reports it.
			if (result != null) {
				tileview = new TileView(MinSimpleMapActivity.this);
				tileview.setSampleManagerBitmap(result);

				int[] wh = getBitmapWH(result);
				w = wh[0];
				h = wh[1];

				int width = DensityHelper
						.getScreenWidth(MinSimpleMapActivity.this);
				if (wh[0] <= width) {
					width = wh[0];
				}
				// Fits the full map height into the container, e.g. a container of 800 px over a
				// 1600 px image gives scale 0.5.
				double scaleX = (float) (llTile.getMeasuredHeight())
						/ h;

				tileview.setSize(w, h);
				// One detail level at scale 1; the image comes from the sample bitmap set above.
				tileview.addDetailLevel(1f, "", "");
				tileview.setScale(scaleX);
				// Scrolls to a tenth of the image width, e.g. x = 200 for a 2000 px wide map.
				tileview.moveTo(wh[0] * 1 / 10, 0);
				llTile.addView(tileview);

				tileview.addTileViewEventListener(new TileView.TileViewEventListener() {
					@Override
                    public void onScaleChanged(double scale)
					{
					}
					
					@Override
                    public void onPinchStart(int x, int y)
					{}
					
					@Override
                    public void onPinch(int x, int y) {}
					
					@Override
					public void onPinchComplete(int x,int y) {}

					@Override
                    public void onFingerUp(int x, int y) {

					}

					@Override
                    public void onFingerDown(int x, int y) {

					}

					@Override
					public void onDetailLevelChanged()
					{
						
					}

					@Override
                    public void onDrag(int x, int y) {

					}

					@Override
					public void onScrollChanged(int x, int y)
					{

					}

					@Override
                    public void onFlingComplete(int x, int y) {

					}

					@Override
                    public void onFling(int x, int y,int ex, int ey) {

					}

					@Override
                    public void onZoomStart(double scale) {

					}

					@Override
					public void onZoomComplete(double scale) {
						Log.e("Scale", String.valueOf(tileview.getScale()));
						Log.e("ScaleComplete", String.valueOf(scale));
					}

					@Override
                    public void onDoubleTap(int x, int y)
					{
						
					}

					@Override
					public void onRenderComplete() {

					}

					@Override
                    public void onRenderStart() {

					}

					@Override
					public void onTap(int ax, int yx) {

						// 将点击坐标换算为原图坐标
						int x = (int) (ax / tileview.getScale());
						int y = (int) (yx / tileview.getScale());
						for (ImageView view : makers) {
							view.setVisibility(View.GONE);
						}
						// Cleared so selectId reflects only this tap.
						selectId="";
						String eventid = calcdis(x, y);

						// When eventids lacks selectId and the tap found no event nearby, any
						// event views in llcontainer are removed.
						if (!eventids.contains(selectId)) {
							if (!TextUtils.isEmpty(eventid)) {
								lastArray = null;
								eventid.substring(0,
										eventid.length() - 1).replace("\"", "");

							} else if (llcontainer != null) {
								llcontainer.removeAllViews();
							}

						}
					}
				});

				tileview.addMarkerEventListener(new MarkerEventListener() {
					@Override
					public void onMarkerTap(View view, int arg1, int arg2) {
					}
				});
				// Started only after tileview exists, so the render result posted later has a view
				// to go into.
				new loadSimpleMapTask().execute();
			} else {
				DialogHelper.closeProgressDialog();
				DialogHelper.showTost(MinSimpleMapActivity.this, "下载简图失败");
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = loadOneMapFromDB(mapid);
			return bitmap;
		}
	}

	/**
	 * 在内存中按路况为简图路段染色
	 * 
	 * @param mapid
	 * @param colorMaps
	 *            [key=pubcode,value=路况状态];
	 * @return 染色后的图片，失败返回null
	 */
	private Bitmap clientLoadSimplePic(String mapid,
			Map<String, String> colorMaps) {
		try {
			try {

				String url = new LoadPageSettingDAL(this).Select(mapid).getName();
				// 优先从缓存中获取地图，没有则从数据库解析
				Bitmap bitmap = bitmapCache.getBitmapFromDiskCache(url);
				if (bitmap == null) {
					bitmap = loadOneMapFromDB(mapid);
				}

				System.gc();

				// Uses the w and h that LoadPicTask measured, so the bitmap here must have the
				// same size; otherwise getPixels throws and the outer catch returns null.
				pixels = new int[w * h];
				bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

				long startTime = System.currentTimeMillis();
				System.gc();
				// Each segment starts green. Status "1" keeps it green, while "2" and "3" turn it
				// red. An unknown or missing pubcode stays green. The fill then starts from the
				// segment's seed pixel.
				for (SimpleMapsPubMDL item : allList) {
					colorval = Color.GREEN;
					if (colorMaps.containsKey(item.getPubcode())) {
						String color = colorMaps.get(item.getPubcode());
						if (color.equals("1")) {
							colorval = Color.GREEN;

						} else if (color.equals("2")) {
							colorval = Color.RED;
						} else if (color.equals("3")) {
							colorval = Color.RED;
						}
					}
					setColor(ObjectHelper.Convert2Int(item.getX()),
							ObjectHelper.Convert2Int(item.getY()));

				}
				long endTime = System.currentTimeMillis();
				Log.e("MinSimpleMapActivity",
						String.valueOf(endTime - startTime));
				// Stride w matches the row-major layout of pixels.
				bitmap = createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
				pixels = null;
				System.gc();

				return bitmap;
			} catch (OutOfMemoryError e) {
				pixels = null;
				Log.e("OutOfMemoryError", e.toString());
			}

		} catch (Exception e) {
			Log.i("Exception", e.toString());
		}
		return null;
	}

	/**
	 * On OutOfMemoryError it collects garbage and retries once, returning null if that also fails.
	 */
	public static Bitmap createBitmap(int[] colors, int offset,
			int stride, int width, int height, Bitmap.Config config)
	{
		Bitmap bitmap = null;
		try {
		    bitmap = Bitmap.createBitmap(colors, offset, stride, width,height, config);
		} catch(OutOfMemoryError e){
		    System.gc();
		    // Finalizers run after the collection so memory they hold can be freed before the
		    // single retry.
		    System.runFinalization();
		    try {
		        bitmap = Bitmap.createBitmap(colors, offset, stride, width,height, config);
		    } catch(OutOfMemoryError e2){
		        bitmap = null;
		    }
		}                   
		return bitmap;
	}

	/**
	 * 从(x,y)向上下左右递归，将灰色(194,194,194)路段像素染成当前颜色
	 * 
	 * @param x
	 * @param y
	 */
	private void setColor(int x, int y) {
		// Each gray neighbor is recolored before recursing, so it no longer matches 194,194,194
		// and is never revisited. Recursion depth grows with run length, roughly one frame per
		// pixel along a road. A StackOverflowError or an out-of-range index at the image edge is
		// swallowed, which ends only that call's remaining directions and can leave part of a road
		// gray.
		try {
			if (Color.red(pixels[(y - 1) * w + x]) == 194
					&& Color.green(pixels[(y - 1) * w + x]) == 194
					&& Color.blue(pixels[(y - 1) * w + x]) == 194) {
				pixels[(y - 1) * w + x] = colorval;
				setColor(x, y - 1);
			}
			if (Color.red(pixels[(y + 1) * w + x]) == 194
					&& Color.green(pixels[(y + 1) * w + x]) == 194
					&& Color.blue(pixels[(y + 1) * w + x]) == 194) {
				pixels[(y + 1) * w + x] = colorval;
				setColor(x, y + 1);
			}
			if (Color.red(pixels[w * y + x - 1]) == 194
					&& Color.green(pixels[w * y + x - 1]) == 194
					&& Color.blue(pixels[w * y + x - 1]) == 194) {
				pixels[w * y + x - 1] = colorval;
				setColor(x - 1, y);
			}
			if (Color.red(pixels[w * y + x + 1]) == 194
					&& Color.green(pixels[w * y + x + 1]) == 194
					&& Color.blue(pixels[w * y + x + 1]) == 194) {
				pixels[w * y + x + 1] = colorval;
				setColor(x + 1, y);
			}
		} catch (StackOverflowError e) {
		} catch (Exception e) {
		}
	}

	/**
	 * For each event, checks segments with the same pubcode and keeps those whose seed lies
	 * strictly within 100 px. A tap at (10,10) and a seed at (70,90) give a distance of exactly
	 * 100, so that seed is excluded. Matching ids are returned as quoted, comma-terminated text,
	 * e.g. "a","b", and the closest one is written to selectId.
	 */
	private String calcdis(int x, int y) {
		String eventids = "";
		int dissize = 100;
		double mindis = 10000000;
		if (roadEvents != null && roadEvents.size() > 0) {
			for (HashMap<String, String> EventData : roadEvents) {

				for (SimpleMapsPubMDL item : allList) {

					if (EventData.get("pubcode").equalsIgnoreCase(
							item.getPubcode())) {
						int m = Integer.parseInt(item.getX());
						int n = Integer.parseInt(item.getY());
						if (Math.sqrt(Math.abs(x - m) * Math.abs(x - m)
								+ Math.abs(y - n) * Math.abs(y - n)) < dissize) {
							String id = EventData.get("eventid");
							eventids += "\"" + id + "\",";
							double curDis=Math.sqrt(Math.abs(x - m) * Math.abs(x - m)
									+ Math.abs(y - n) * Math.abs(y - n));
							if(mindis>curDis){
								selectId=id;
								mindis=curDis;
							}
						}

					}
				}
			}
		}
		return eventids;
	}

	/**
	 * Breadth-first fill: each round expands the g_array1 frontier into g_array2, then copies it
	 * back. count sums the frontier sizes. The method returns false once count passes size1 - 1,
	 * and true when a frontier empties or reaches size1 entries.
	 */
	private boolean boundfill(int x, int y) {
		int count = 0;
		int i = x;
		int j = y;
		g_array1[0][0] = i;

		g_array1[0][1] = j;

		int boundpoint1 = 1;
		while ((boundpoint1 > 0) && (boundpoint1 < size1)) {
			count = count + boundpoint1;
			int boundpoint2 = 0;
			for (int k = 0; k < boundpoint1; k++) {

				i = g_array1[k][0];

				j = g_array1[k][1];

				int itemp = w * j + i;

				if (!isbound(i - 1, j)) {

					pixels[itemp - 1] = colorval;

					g_array2[boundpoint2][0] = i - 1;

					g_array2[boundpoint2][1] = j;

					boundpoint2++;

				}

				if (!isbound(i, j - 1)) {

					pixels[itemp + w] = colorval;

					g_array2[boundpoint2][0] = i;

					g_array2[boundpoint2][1] = j - 1;

					boundpoint2++;

				}

				if (!isbound(i + 1, j)) {

					pixels[itemp + 1] = colorval;

					g_array2[boundpoint2][0] = i + 1;

					g_array2[boundpoint2][1] = j;

					boundpoint2++;

				}

				if (!isbound(i, j + 1)) {

					pixels[itemp + 1] = colorval;

					g_array2[boundpoint2][0] = i;

					g_array2[boundpoint2][1] = j + 1;

					boundpoint2++;

				}

			}

			boundpoint1 = boundpoint2;

			for (int k = 0; k < boundpoint1; k++) {

				g_array1[k][0] = g_array2[k][0];

				g_array1[k][1] = g_array2[k][1];

			}

			if (count > size1 - 1)

				return false;

		}

		return true;

	}

	/**
	 * 判断该点是否越界或不是灰色路段像素
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isbound(int x, int y) {
		int itemp = w * y + x;
		int R, G, B;
		R = Color.red(pixels[itemp]);
		G = Color.red(pixels[itemp]);
		B = Color.red(pixels[itemp]);
		if (x < 0 || y < 0 || x >= w || y >= h || R != 194 || G != 194
				|| B != 194)
			return true;
		return false;

	}

	@Override
	public void finish() {
		super.finish();
		// Drops the cached entry for mapid when the screen closes.
		bitmapCache.clearCache(mapid);
		System.gc();
	}

	/**
	 * notifyDataSetChanged records the page count, so the next that-many getItemPosition calls
	 * return POSITION_NONE. This makes a ViewPager rebuild those pages instead of reusing them;
	 * later calls fall back to the default.
	 */
	class EventAdapter extends PagerAdapter {

		private int mChildCount = 0;
		List<View> list;

		public EventAdapter(Context mcon, List<View> view) {
			this.list = view;
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}

			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return false;
		}
	}
}

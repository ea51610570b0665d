/*
 * Shows one entry of the shared GlobalData.ByPassPic_data list, with its name, remark and image,
 * chosen by the "index" extra. setView first looks for the image in the disk cache. If it is not
 * there, getBitmap downloads it on a background thread and the result is posted to handler on the
 * main thread. handler shows the image and writes it to the disk cache under its url, so the next
 * visit loads it from disk.
 */
package com.belrero.gst;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.widget.image.BitmapCache;
import com.belrero.widget.image.ImageViewFactory;
import com.belrero.widget.image.BelreroImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class NewByPassDetailActivity extends BaseActivity {

	BelreroImageView img;
	TextView tvName, tvRemark;
	int index = 0;
	
	List<HashMap<String, String>> myList;
	
	BitmapCache bitmapCache = null;
	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentLayout(R.layout.activity_bypassdetail);
		img = (BelreroImageView) this.findViewById(R.id.img);
		tvName = (TextView) findViewById(R.id.tvName);
		tvRemark = (TextView) findViewById(R.id.tvRemark);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, index stays 0 and the first entry is shown.
			index = ObjectHelper.Convert2Int(bundle.get("index"));
		}
		bitmapCache = ImageViewFactory.create(this).getBitmapCache();		
		
		// myList is only ever set from GlobalData, so that list must be filled before this screen
		// opens.
		if(GlobalData.ByPassPic_data!=null)
			myList = GlobalData.ByPassPic_data;
		tvName.setText(myList.get(index).get("name"));
		tvRemark.setText(myList.get(index).get("remark"));
		
		setView(index);
	}
	
	private void setView(final int index){
		bitmap = null;
		try{
			bitmap = bitmapCache.getBitmapFromDiskCache(myList.get(index).get("url"));
			if (bitmap == null) {
				img.setLoading();
				// Android does not allow network access on the main thread, so the download runs
				// here and the result goes back through handler.
				new Thread(new Runnable() {
					@Override
					public void run() {					
						NewByPassDetailActivity.this.bitmap = getBitmap(myList.get(index).get("url"));		
						Message msg = new Message();
						msg.what = index;
						msg.obj = NewByPassDetailActivity.this.bitmap;
						NewByPassDetailActivity.this.handler.sendMessage(msg);
						}
					}).start();
				} else {
					img.getImageView().setImageBitmap(bitmap);
				}
		}catch(Exception ex){
			Log.e("NewByPassDetailActivity", "dsafds");			
		}
	}
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread, where
	 * views may be updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			img.setEndLoading();
			Bitmap mBitmap = (Bitmap) msg.obj;
			img.getImageView().setImageBitmap(mBitmap);
			bitmapCache.addBitmapToDiskCacheByPng(myList.get(index).get("url"), mBitmap);
		}
	};
	
	private Bitmap getBitmap(String uri) {
		Bitmap bitmap = null;
		try {
			bitmap=bitmapCache.getBitmapFromDiskCache(uri);
		} catch (Exception e) {
			
		}
		
		// The disk cache is checked a second time before going to the network; the request uses
		// 30-second connect and read timeouts and follows redirects.
		if (bitmap == null) {
			try {
				URL imageUrl = new URL(uri);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = null;
				try {
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);			
				} finally {
					if (is != null) {
						try { is.close(); } catch (Exception ignored) { }
					}
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}
}

/*
 * Shows a swipeable image gallery built from a shared static list of maps with "url", "name" and
 * "remark" keys, opening at the page passed as the "index" extra. loadData turns each entry into a
 * page through getView and adds one indicator dot per page. Page changes restyle the dots and
 * update the name and remark texts. getView shows a disk-cached image at once; on a miss it starts
 * a worker thread that runs getBitmap (cache again, then HTTP) and posts the bitmap to handler.
 * The message's what value is the entry index, which indexes imgs and belreroImgs because both are
 * appended in entry order.
 */
package com.belrero.gst;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.widget.image.BitmapCache;
import com.belrero.widget.image.ImageViewFactory;
import com.belrero.widget.image.BelreroImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ByPassPicDetailActivity extends BaseActivity {
	
	ViewPager pager;
	LinearLayout llSplots;
	TextView tvName, tvRemark;
	BasePageAdapter adapter;
	List<HashMap<String, String>> myList;
	List<View> dataList;
	List<ImageView> splots;
	int index = 0;
	/**
	 * Image URLs, appended by getView in entry order, so a loader message's what value indexes
	 * this list and imgs alike.
	 */
	List<String> belreroImgs = new ArrayList<String>();
	List<BelreroImageView> imgs = new ArrayList<BelreroImageView>();
	BitmapCache bitmapCache = null;
	Bitmap bitmap = null;
	
    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setBaseContentLayout(R.layout.activity_bypasspic_detail);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
			// Page to open first; setSelectSplot also uses it directly as an index into myList, so
			// it has to be below the entry count.
			index = ObjectHelper.Convert2Int(bundle.get("index"));
		}
        pager = (ViewPager) this.findViewById(R.id.pager);
        tvName = (TextView) this.findViewById(R.id.tvName);
        tvRemark = (TextView) this.findViewById(R.id.tvRemark);
        llSplots = (LinearLayout) this.findViewById(R.id.llSplots);        
        splots = new ArrayList<ImageView>();
        dataList = new ArrayList<View>();
        adapter = new BasePageAdapter(this, dataList);
        bitmapCache = ImageViewFactory.create(this).getBitmapCache();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setSelectSplot(arg0);				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}        	
        });
        // The entries come from a shared static list filled elsewhere; when it is null the screen
        // keeps an empty list and builds no pages.
        if (GlobalData.ByPassPic_data != null) {
        	myList = GlobalData.ByPassPic_data;
        	loadData();
		}else{
			myList = new ArrayList<HashMap<String,String>>();
		}
        
    }
    
    private void loadData() {
    	// Nothing is built for a null or empty list, which also keeps setSelectSplot from reading
    	// an entry that is not there.
    	if (myList != null && myList.size() > 0) {
			dataList.clear();
			llSplots.removeAllViews();
	        splots.clear();
			View itemView;
			// getView never returns null, so each entry gets exactly one page and one dot, and
			// pager position, dot position and entry index stay equal.
			for (int i = 0; i < myList.size(); i++) {
				itemView = getView(i);
				if (itemView != null) {
					dataList.add(itemView);
					ImageView imgView = new ImageView(this);	
			        llSplots.addView(imgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		            splots.add(imgView); 
				}				
			}
			// Example: with three entries and an index extra of 2, the pager opens on the third
			// page, dot 2 gets the f2 background, dots 0 and 1 get f1, and the texts come from the
			// third entry.
			pager.setCurrentItem(index);
			setSelectSplot(index);
			adapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Restyles every dot and shows the name and remark of the entry at index; it runs on first
     * load and again from the page-change listener.
     */
    private void setSelectSplot(int index){
    		for(int i=0; i<splots.size();i++){
    			if(i!=index){
    				splots.get(i).setBackgroundResource(R.drawable.base_ic_pager_index_f1);	
    			}else{
    				splots.get(i).setBackgroundResource(R.drawable.base_ic_pager_index_f2);
    			}    			
    		}
    		tvName.setText(myList.get(index).get("name"));
    		tvRemark.setText(myList.get(index).get("remark"));
    }
    
    /**
     * Builds the page for one entry: a cached image is set at once; otherwise the view shows its
     * loading state and a worker thread fetches the image, posting it back through handler with
     * the entry index as what.
     */
    private View getView(final int index){
    	
    	BelreroImageView img = new BelreroImageView(this);
    	imgs.add(img);
    	belreroImgs.add(myList.get(index).get("url"));
    	bitmap = null;
    	try {
    		bitmap = bitmapCache.getBitmapFromDiskCache(myList.get(index).get("url"));
			if (bitmap == null) {
				img.setLoading();
				new Thread(new Runnable() {
		            public void run()
		            {
		            	// each loader thread keeps its own result so pages don't get each other's images
		            	Bitmap loaded = getBitmap(myList.get(index).get("url"));
		            	bitmap = loaded;
		            	Message msg = new Message();
		    			msg.what = index;
		    			msg.obj = loaded;
		    			handler.sendMessage(msg);
		            }
				}).start();
			}else{				
				img.getImageView().setImageBitmap(bitmap);
			}			
		} catch (Exception e) {
		}    	
    	return img;
    } 
    
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views. It ends the loading state, shows the bitmap and stores it in the disk cache as PNG
     * under the entry's URL.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			imgs.get(msg.what).setEndLoading();
			Bitmap bgBitmap = (Bitmap) msg.obj;
			imgs.get(msg.what).getImageView().setImageBitmap(bgBitmap);
			bitmapCache.addBitmapToDiskCacheByPng(belreroImgs.get(msg.what), bgBitmap);
		}
	};
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Runs on a worker thread: checks the disk cache again, then downloads and decodes the image
     * with 30-second connect and read timeouts and redirects followed. Any failure yields null.
     */
    private Bitmap getBitmap(String url){
		Bitmap bitmap = null;			
		try{
			bitmap = bitmapCache.getBitmapFromDiskCache(url);			
		}catch(Exception e){}
	    if(bitmap == null){  	
	    	try 
		    {	
		    	URL jpgUrl = new URL(url);		    			    	
		      	HttpURLConnection conn = (HttpURLConnection) jpgUrl.openConnection();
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
		    }
		    catch(Exception ex) 
		    {
		    	ex.printStackTrace();
		    	bitmap = null;
		    }
	    }
	    return bitmap;
	  }
}

/*
 * Shows a splash image, fetches an advertising picture URL, then opens MainActivity and finishes.
 * loadADTask calls CommonWS.GetADPhoto in the background and hands the first URL to handler on the
 * main thread. It then sleeps so the picture has time to appear before onPostExecute navigates
 * away. handler shows bytes already cached in LoadPageSettingDAL for that URL, or starts
 * loadImageTask to download, cache and show them; an empty URL deletes the cached row.
 */
package com.belrero.gst;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.model.LoadPageSettingMDL;
import com.belrero.gst.sqlservice.LoadPageSettingDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.CommonWS;
import com.belrero.widget.image.SimpleHttpDownloader;
import com.belrero.widget.image.BelreroImageView;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	BelreroImageView vcImageView;
	long _defalutTime = 1500;
	long startTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWidthOutTitle(R.layout.activity_splash);
		
		vcImageView = (BelreroImageView) this.findViewById(R.id.vCNotTouchImageView1);
		vcImageView.getImageView().setBackgroundResource(R.drawable.bg_splash);
		vcImageView.setBaseScaleType(ImageView.ScaleType.FIT_XY);
		
		
		CommonMethod.getDeviceInfo(this);
		loadAD();
	}

	@Override
	protected void onDestroy() {
		vcImageView.dispose(true);
		super.onDestroy();
	}

	private void loadAD() {
		startTime = System.currentTimeMillis();// 获取开始的时候
		loadADTask task = new loadADTask();
		task.execute("");
	}

	class loadADTask extends AsyncTask<String, String, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject jsonObject = new CommonWS().GetADPhoto();
			if (jsonObject != null) {
				try {
					JSONArray arr = jsonObject.getJSONArray("data");
					// Only the first element of data is used; a missing or empty array throws
					// JSONException, which skips the sleep and goes straight to navigation.
					JSONObject obj = arr.getJSONObject(0);
					String picUrl = JsonHelper.GetString(obj, "url");

					// The URL goes through handler because views may only be changed on the main
					// thread, while this method runs on a worker thread.
					Message message = new Message();
					message.what = 1;
					message.obj = picUrl;
					handler.sendMessage(message);
					try {
						// Keeps the splash up for 2000 ms after posting the URL so the cached or
						// downloaded image can be shown; with a null response no sleep happens and
						// navigation follows at once.
						Thread.sleep(2000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					return 1;
				}

			}

			// The returned value is not read; onPostExecute navigates whatever the outcome.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			openActivity(MainActivity.class);
			defaultFinish();
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LoadPageSettingDAL loadPageSettingDAL = new LoadPageSettingDAL(SplashActivity.this);
			// Only what == 1 is handled; when hasName finds a row for this URL, its stored bytes
			// are shown without downloading.
			if (msg.what == 1) {
				if (msg.obj != null) {
					if(!msg.obj.toString().equals("")){
						LoadPageSettingMDL loadPageSettingMDL = loadPageSettingDAL.hasName(msg.obj.toString());
						if (loadPageSettingMDL == null) {
							loadImageTask task = new loadImageTask();
							// Runs on the thread pool because execute uses one serial queue for
							// all AsyncTasks, where this download would wait behind loadADTask,
							// which is still sleeping.
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg.obj.toString());
						} else {
							byte[] bytes = loadPageSettingMDL.getImageStreamString();
							setImage(bytes);
						}						
					}else{
						// An empty URL deletes the row with id "1", the same id that loadImageTask
						// writes.
						loadPageSettingDAL.Delete("1");
					}
				}
			}
			super.handleMessage(msg);
		}

	};

	private void setImage(byte[] bytes) {
		try {
			// Null bytes, e.g. after a failed download, leave the background image and progress
			// indicator as they are.
			if (bytes != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				vcImageView.getImageView().setImageBitmap(bitmap);
				((TextView) findViewById(R.id.tvProcess)).setText("");
				((ProgressBar) findViewById(R.id.pbLoad)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

	}

	class loadImageTask extends AsyncTask<String, Integer, byte[]> {

		@Override
		protected byte[] doInBackground(String... params) {

			byte[] b = null;
			try {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				SimpleHttpDownloader simpleHttpDownloader = new SimpleHttpDownloader();
				// Downloads into memory, then stores the URL with the bytes under id "1", so a
				// later launch that gets the same URL reads them from the DAL.
				simpleHttpDownloader.downloadToLocalStreamByUrl(params[0], outStream);
				b = outStream.toByteArray();
				LoadPageSettingMDL pageSettingMDL = new LoadPageSettingMDL();
				pageSettingMDL.setId("1");
				pageSettingMDL.setName(params[0]);
				pageSettingMDL.setImageStreamString(b);
				LoadPageSettingDAL loadPageSettingDAL = new LoadPageSettingDAL(SplashActivity.this);
				loadPageSettingDAL.Insert(pageSettingMDL);
			} catch (Exception e) {
				e.printStackTrace();
				// Any download or storage error yields null, which setImage ignores.
				b = null;
			}
			return b;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			setImage(result);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

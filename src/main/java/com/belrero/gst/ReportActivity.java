/*
 * Builds a one-tap traffic report: the user picks an event type, start and end stations, a driving
 * direction, free text (typed or dictated), and an optional photo, then sends it through NoticeWS.
 * On first display the screen either waits for a location fix or uses the cached one, then
 * loadNearRoadByTask fetches the nearby road, which fills roadoldid and jsonStr. Station choices
 * come back from SelectStationActivity through GlobalData fields that loadData reads on every
 * resume and onDestroy clears. Camera and gallery results both end as a Base64 JPEG in imgString,
 * which btnOK passes with the other fields to sendReportTask.
 */
package com.belrero.gst;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.belrero.dialog.HalfScreenPopuWindow;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.dialog.SelectDirectionDialogFragment;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.ClipImage;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.LineWS;
import com.belrero.gst.webservice.NoticeWS;
import com.belrero.util.DensityHelper;
import com.belrero.gst.util.DialogHelper;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonParser;
import com.belrero.util.JsonUtil;
import com.belrero.gst.util.ObjectHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {
	/**
	 * Request codes that let onActivityResult tell a camera capture apart from a gallery pick.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Built once when the class loads. Camera photos are written to this folder on external
	 * storage, so taking a photo requires mounted storage.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");
	ToggleButton tgSlow, tgWorse, tgBadly, tgConstruct, tgCrash, tgHurt, tgBreak, tgConstruct2;
	EditText etEndStation, etStartStation, etDirection, etConent;
	ImageView imgPhoto;
	Button btnOK, btnSpeak;
	AMapLocation mLocation;
	/**
	 * Fields start as empty strings so every sendReportTask parameter is non-null even if a step
	 * was skipped. eventtype has a default, so a report sent without touching any toggle still has
	 * a type; slectType replaces it with the chosen toggle's on-text.
	 */
	String roadoldid = "", startPoi = "", endPoi = "", imgString = "", jsonStr = "", directionname = "",
			eventtype = "行车缓慢", file = "", occplace = "", content = "", latitude = "", longitude = "", direction = "";
	private HalfScreenPopuWindow win;
	private File mCurrentPhotoFile;
	UserMDL user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may cause this activity to be recreated. The saved path restores
		// mCurrentPhotoFile so the CAMERA_WITH_DATA result can still find the captured file.
		if(savedInstanceState!=null && savedInstanceState.getString("currentPhotoFile")!=null){
			mCurrentPhotoFile = new File(savedInstanceState.getString("currentPhotoFile"));
		}
		setBaseContentLayout(R.layout.activity_report);
		setTitle("一键报料");
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; only a path is saved, not the image.
		if(mCurrentPhotoFile!=null){
			outState.putString("currentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so stations picked in SelectStationActivity show up
		// as soon as it closes.
		loadData();
	}

	private void init() {
		tgSlow = (ToggleButton) findViewById(R.id.tgSlow);
		tgWorse = (ToggleButton) findViewById(R.id.tgWorse);
		tgBadly = (ToggleButton) findViewById(R.id.tgBadly);
		tgConstruct = (ToggleButton) findViewById(R.id.tgConstruct);
		tgCrash = (ToggleButton) findViewById(R.id.tgCrash);
		tgHurt = (ToggleButton) findViewById(R.id.tgHurt);
		tgBreak = (ToggleButton) findViewById(R.id.tgBreak);
		tgConstruct2 = (ToggleButton) findViewById(R.id.tgConstruct2);
		etEndStation = (EditText) findViewById(R.id.etEndStation);
		etStartStation = (EditText) findViewById(R.id.etStartStation);
		etDirection = (EditText) findViewById(R.id.etDirection);
		etConent = (EditText) findViewById(R.id.etConent);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnSpeak = (Button) findViewById(R.id.btnSpeak);
		mLocation = this.getCurrApplication().getmLocation();
		// Without a cached fix, location is requested and the nearby-road load waits for
		// afterLocation. Otherwise the road is fetched at once.
		if (mLocation == null) {
			openLocation(true);
			DialogHelper.showProgressDialog(this, "正在定位...");
		} else {
			new loadNearRoadByTask().execute("");
		}

		List<String> items = new ArrayList<String>();
		items.add("拍照");
		items.add("从相册选择图片");
		// Popup row order matters: itemClickListener treats position 0 as the camera and any other
		// position as the gallery.
		win = new HalfScreenPopuWindow(this, itemClickListener, items);
		user = this.getCurrApplication().getUserLoginer(this);

		tgSlow.setOnCheckedChangeListener(checkedListener);
		tgWorse.setOnCheckedChangeListener(checkedListener);
		tgBadly.setOnCheckedChangeListener(checkedListener);
		tgConstruct.setOnCheckedChangeListener(checkedListener);
		tgCrash.setOnCheckedChangeListener(checkedListener);
		tgHurt.setOnCheckedChangeListener(checkedListener);
		tgBreak.setOnCheckedChangeListener(checkedListener);
		tgConstruct2.setOnCheckedChangeListener(checkedListener);

		etEndStation.setOnClickListener(clickListener);
		etStartStation.setOnClickListener(clickListener);
		etDirection.setOnClickListener(clickListener);
		imgPhoto.setOnClickListener(clickListener);
		btnOK.setOnClickListener(clickListener);
		btnSpeak.setOnClickListener(clickListener);
	}

	private void loadData() {
		// Station ids are strings in GlobalData and are converted to int for the local RoadPoiDAL
		// lookup. If no record matches, the field's text is left unchanged.
		if (!TextUtils.isEmpty(GlobalData.startStationid)) {
			startPoi = GlobalData.startStationid;
			RoadPoiMDL start = new RoadPoiDAL(ReportActivity.this)
					.Select(ObjectHelper.Convert2Int(startPoi));
			if (start != null) {
				etStartStation.setText(start.getName());
			}
		} else {
			etStartStation.setText("");
		}

		if (!TextUtils.isEmpty(GlobalData.endStationid)) {
			endPoi = GlobalData.endStationid;
			RoadPoiMDL end = new RoadPoiDAL(ReportActivity.this)
					.Select(ObjectHelper.Convert2Int(endPoi));
			if (end != null) {
				etEndStation.setText(end.getName());
			}
		} else {
			etEndStation.setText("");
		}

		// roadoldid is overwritten only when a road was selected elsewhere. Otherwise it keeps the
		// value set by loadNearRoadByTask.
		if (!TextUtils.isEmpty(GlobalData.selectRoadOldid)) {
			roadoldid =GlobalData.selectRoadOldid;
		}
	}

	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a change to checked is acted on. slectType unchecks the other toggles, and
			// those false callbacks fall through here, so the listener does not recurse.
			if (isChecked) {
				slectType(buttonView);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgPhoto) {
				win.showAtLocation(imgPhoto, Gravity.CENTER, 0, 0);
			} else if (v.getId() == R.id.etStartStation) {
				Bundle bundle = new Bundle();
				// The current road goes through GlobalData, and jsonStr carries the nearby-road
				// data, so the selection screen can list stations. type "1" selects the start
				// station and "2" the end station.
				GlobalData.selectRoadOldid = roadoldid;
				bundle.putString("type", "1");
				bundle.putString("json", jsonStr);
				openActivity(SelectStationActivity.class, bundle);
			} else if (v.getId() == R.id.etEndStation) {
				Bundle bundle = new Bundle();
				GlobalData.selectRoadOldid = roadoldid;
				bundle.putString("type", "2");
				bundle.putString("json", jsonStr);
				openActivity(SelectStationActivity.class, bundle);
			} else if (v.getId() == R.id.etDirection) {
				// The direction dialog needs a local record for the current road. An empty or
				// unknown roadoldid shows a notice instead.
				RoadOldMDL road = new RoadOldDAL(ReportActivity.this)
						.Select(ObjectHelper.Convert2Int(roadoldid));
				if (road == null) {
					DialogHelper.showDialog(ReportActivity.this, "暂无数据");
					return;
				}
				android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				DialogFragment dlgFrag = SelectDirectionDialogFragment
						.newInstance(roadoldid, "请选择您的行驶方向");
				dlgFrag.show(ft, "dialogfragment");
				((SelectDirectionDialogFragment) dlgFrag)
						.setSelectedInterface(new SelectDirectionDialogFragment.OnSelectedDirectInterface() {

							@Override
							public void setData(int index, String dir) {
								directionname = dir;
								// The stored direction is 1-based. For example, the first list
								// entry (index 0) is sent as "1".
								direction = (index + 1) + "";
								etDirection.setText(directionname);
							}
						});
			} else if (v.getId() == R.id.btnOK) {
				// This local variable hides the content field, so typed text is sent while the
				// field keeps only the last dictation result.
				String content = etConent.getText().toString();
				if (TextUtils.isEmpty(content)) {
					showShortToast("请填写一下内容吧");
				} else {
					// Without a location, place and coordinates stay as they were, which is empty
					// strings unless set by an earlier send.
					if (mLocation != null) {
						occplace = (mLocation.getAddress()) == null ? ""
								: mLocation.getAddress();
						latitude = mLocation.getLatitude() + "";
						longitude = mLocation.getLongitude() + "";
					}
					if (!TextUtils.isEmpty(imgString)) {
						file = imgString;
					}
					// The twelve arguments are read by position in sendReportTask.doInBackground,
					// so their order must match indices 0 to 11 there.
					new sendReportTask().execute(user.getUserid(), longitude,
							latitude, occplace, eventtype, content, direction,
							roadoldid, directionname, startPoi, endPoi, file);
				}
			} else if (v.getId() == R.id.btnSpeak) {
				// Clears earlier dictation chunks so a new session does not append to the last
				// one.
				mIatResults.clear();
				// 显示听写对话框
				com.belrero.gst.util.DialogHelper.showXunFeiDialog(ReportActivity.this,
						recognizerDialogListener);
			}
		}
	};
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Only results with isLast false are printed; the final callback is ignored.
			if (!isLast) {
				printResult(results);
			}
		}

		/**
		 * 识别回调错误.
		 */
		@Override
		public void onError(SpeechError error) {
			showShortToast(error.getPlainDescription(true));
		}

	};

	/**
	 * Chunks are keyed by their "sn" field in a LinkedHashMap. Text is rebuilt in arrival order,
	 * and a repeated sn replaces its earlier text instead of duplicating it. If the JSON cannot be
	 * parsed, sn stays null, and that null key is still stored.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		// An empty concatenation leaves the edit box as it was instead of blanking it.
		content = resultBuffer.toString();
		if(!TextUtils.isEmpty(content)){
			etConent.setText(content);
		}
	}

	/**
	 * Makes the eight toggles behave like a radio group: all are cleared, then the tapped one is
	 * checked again.
	 */
	private void slectType(View view) {
		ToggleButton tgSelect = (ToggleButton) view;
		tgSlow.setChecked(false);
		tgWorse.setChecked(false);
		tgBadly.setChecked(false);
		tgConstruct.setChecked(false);
		tgCrash.setChecked(false);
		tgHurt.setChecked(false);
		tgBreak.setChecked(false);
		tgConstruct2.setChecked(false);
		tgSelect.setChecked(true);
		// The event type sent to the server is the toggle's on-text, not its id.
		eventtype = tgSelect.getTextOn().toString();
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		if (mLocation == null) {
			DialogHelper.closeProgressDialog();
			mLocation = location;
			new loadNearRoadByTask().execute("");
			this.disableMyLocation();
		}
	}

	@Override
	protected void afterLocationFalse(boolean isFail) {
		super.afterLocationFalse(isFail);
		DialogHelper.closeProgressDialog();
		this.disableMyLocation();
	}

	/**
	 * Fetches roads near mLocation off the UI thread. Because it dereferences mLocation, it is
	 * started only after a location exists.
	 */
	class loadNearRoadByTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(ReportActivity.this, "正在加载数据...");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			LineWS ws = new LineWS();
			JSONObject result = ws
					.getRoadNearby(mLocation.getLongitude() + "", mLocation.getLatitude() + "");
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if (result == null) {
				showShortToast("网络出错了...");
			} else {
				if (JsonHelper.GetJsonStatu(result)) {
					JSONObject object = JsonUtil.GetJsonObject(result, "data");
					// Takes the first element of the "roadoldid" array inside "data" as the
					// current road; other elements are ignored.
					JSONObject obj1 = JsonUtil.GetArr(object, "roadoldid").optJSONObject(0);
					roadoldid = JsonUtil.GetString(obj1, "roadoldid");
					// The whole "data" object is kept as text and later handed to the station
					// picker.
					jsonStr = object.toString();
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared selections keeps the next report screen from starting with this
		// report's stations or road.
		GlobalData.startStationid = "";
		GlobalData.endStationid = "";
		GlobalData.selectRoadOldid = "";
	}

	/**
	 * Creates a timestamped file in PHOTO_DIR and asks a camera app to write the full-size image
	 * into it. ActivityNotFoundException means no camera app is available.
	 */
	protected void doTakePhoto() {
		try {

			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			// A failure to create the file is only logged, and the capture intent is still sent.
			if (!mCurrentPhotoFile.exists()) {
				try {
					mCurrentPhotoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "无法启用拍照功能", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The output Uri is built from mCurrentPhotoFile, so doTakePhoto must set that field before
	 * calling this.
	 */
	public Intent getTakePickIntent(File f) {
		Intent intent;
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// 将保存图片的路径和文件名传递给拍照应用程序
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		// 相机获取的是全尺寸的

		intent.putExtra("return-data", false);
		return intent;
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Yields "IMG_" followed by 14 digits from year to second, plus ".png". Two captures in
		// the same second share a name, and the existing file is reused.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		return dateFormat.format(date) + ".png";
	}

	// 从相册选取照片
	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相册", Toast.LENGTH_LONG).show();
		}

	}

	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);

		intent.setType("image/*");
		intent.putExtra("return-data", false);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch does not check resultCode. A cancelled pick gives null data, and the
		// resulting exception is caught and only logged.
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:

			ContentResolver resolver = getContentResolver();

			try {
				Bitmap bitmap;
				Uri originalUri = data.getData();
				byte[] mcontent =
						readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
				// The picked image is decoded through ClipImage with 840 and 480 as its size
				// arguments. A 100x100 thumbnail is shown, but the larger clipped bitmap is what
				// gets encoded.
				Bitmap myBitmap = new ClipImage().getImageByByte(mcontent, 840f, 480f);
				bitmap = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100);
				imgPhoto.setImageBitmap(bitmap);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 参数100表示不压缩
				byte[] ba = baos.toByteArray();
				// imgString holds the Base64 JPEG that btnOK copies into the file parameter of the
				// report.
				imgString = Base64.encodeBytes(ba);
				win.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CAMERA_WITH_DATA:
			// 0 is RESULT_CANCELED, so a cancelled capture leaves the previous image and imgString
			// untouched.
			if (resultCode != 0) {
				setImg(mCurrentPhotoFile.getPath());
			}
			break;

		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. An
	 * exception during reading skips the closes.
	 */
	public static byte[] readStream(InputStream in) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		in.close();
		return data;
	}

	/**
	 * Downsamples the captured photo to about 80dp square for the preview. That same small bitmap,
	 * at JPEG quality 90, becomes imgString, so camera uploads are much smaller than gallery ones.
	 */
	private void setImg(String url) {
		File flie = new File(url);
		Bitmap bitmap = ImageUtil.decodeFile(flie);
		Bitmap bmp = ImageUtil.decodeSampledBitmapFromByte(ImageUtil.Bitmap2Bytes(bitmap),
				DensityHelper.dip2px(this, 80), DensityHelper.dip2px(this, 80));
		win.dismiss();
		imgPhoto.setImageBitmap(bmp);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] ba = baos.toByteArray();
		imgString = Base64.encodeBytes(ba);

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// 实现OnItemClickListener监听事件
		@Override
		public void onItemClick(AdapterView<?> arg0, // The AdapterView where the click happened
				View arg1, // The view within the AdapterView that was clicked
				int arg2, // The position of the view in the adapter
				long arg3 // The row id of the item that was clicked
		) {
			if (arg2 == 0) {
				// The camera path writes into PHOTO_DIR on external storage, so it is offered only
				// when storage is mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					showShortToast("没有SD卡");
				}
			} else {
				doPickPhotoFromGallery();
			}
		}
	};

	private class sendReportTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(ReportActivity.this, "发送报料");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if (result == null) {
				showShortToast("网络出错了");
			} else {
				// On success the activity finishes, and onDestroy then clears the shared station
				// and road selections.
				if (JsonUtil.GetJsonStatu(result)) {
					showShortToast("报料成功");
					finish();
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Positions mirror the execute call in the btnOK handler; reordering either side sends
			// values under the wrong names.
			String userid = params[0];
			String longitude = params[1];
			String latitude = params[2];
			String occplace = params[3];
			String eventtype = params[4];
			String content = params[5];
			String direction = params[6];
			String roadoldid = params[7];
			String directionname = params[8];
			String startstationno = params[9];
			String endstationno = params[10];
			String file = params[11];
			NoticeWS ws = new NoticeWS();
			JSONObject result =
					ws.sendReport(userid, longitude, latitude, occplace, eventtype, content,
							direction, roadoldid, directionname, startstationno, endstationno,
							file);
			return result;
		}
		
	}
}

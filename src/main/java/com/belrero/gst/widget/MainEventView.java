/*
 * Shows rotating notices in a flipper, then event counts, and can read the shown notice aloud by
 * speech synthesis. loadData starts noticeTask, whose onPostExecute fills the flipper and then
 * starts eventCountTask, which fills the two count labels and hides the loading bar. The voice
 * button toggles isPlay; VoiceRead speaks the remark of the displayed child, and each successful
 * completion advances the flipper and speaks the next one, looping until cancel. noticeMdl is
 * shared state: flipper child i shows noticeMdl element i, because both come from the same list in
 * the same order.
 */
package com.belrero.gst.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.belrero.gst.R;
import com.belrero.gst.TrafficEventActivity;
import com.belrero.gst.model.NoticeMDL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.UIHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.NoticeWS;
import com.belrero.inject.InjectView;
import com.belrero.inject.Injectable;
import com.belrero.inject.Injector;
import com.belrero.util.ActivityUtil;
import com.belrero.gst.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class MainEventView extends LinearLayout implements Injectable{

	private Context mContext;
	private ProgressBar playProgress;
	private ImageView playVoice;
	private RelativeLayout voicePlayLayout;
	/**
	 * Kept so stopTask can cancel it while it is still running.
	 */
	noticeTask task;
	@InjectView(id = R.id.flipper)
	ViewFlipper mFlipper;
	@InjectView(id = R.id.tvEvent1)
	TextView tvEvent1;
	@InjectView(id = R.id.tvEvent3)
	TextView tvEvent3;	
	@InjectView(id = R.id.tvMainPlayTip)
	TextView tvMainPlayTip;	
	@InjectView(id = R.id.pbMainPlayLoad)
	ProgressBar pbMainPlayLoad;	
	VoiceRead read;
	eventCountTask countTask;
	/**
	 * Set only when a fetch returns a nonempty list, so play stays idle until notices have loaded.
	 */
	private List<NoticeMDL> noticeMdl;
	private JSONObject eventCount;
	/**
	 * Follows the button state, not the synthesizer: a tap with no notices loaded still sets it
	 * true, and the next tap runs the stop branch.
	 */
	private boolean isPlay = false;
	
	public MainEventView(Context context){
		super(context);
		mContext = context;
		init();
	}
	public MainEventView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		init();
	}
	private void init(){
		LayoutInflater.from(mContext).inflate(R.layout.view_main_event, this, true);	
		Injector.get();
		Injector.get().inject(this, this);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_push_up_out));
		read = new VoiceRead();
		playVoice = (ImageView)findViewById(R.id.imgMainPlayIco);
		playProgress = (ProgressBar)findViewById(R.id.voice_play_progress);
		voicePlayLayout = (RelativeLayout)findViewById(R.id.voice_play_layout);
		// Tapping the flipper casts mContext to Activity, so this view must be built with an
		// Activity context.
		mFlipper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtil.openActivity((Activity)mContext, TrafficEventActivity.class);
				
			}
		});	
		voicePlayLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The playing branch restarts automatic flipping and frees the synthesizer through
				// cancel.
				if(isPlay){
					mFlipper.startFlipping();
					playVoice.setBackgroundResource(R.drawable.bg_v_stop);						
					read.cancel();
					isPlay = false;
				}else{
					playVoice.setBackgroundResource(R.drawable.bg_v_play);
					isPlay = true;
					if(noticeMdl != null){
						mFlipper.getDisplayedChild();							
						// Automatic flipping stops so the displayed child changes only from
						// onCompleted, keeping the spoken text matched to the shown notice.
						mFlipper.stopFlipping();
						read.play();
					}
				}
				
			}
		});	
	}	
	public void loadData(){
		task = new noticeTask();
		task.execute(new String[]{""});
	}
	/**
	 * Only tasks still running are cancelled. Speech is stopped through read.cancel before
	 * flipping is stopped, since read.cancel restarts flipping.
	 */
	public void stopTask(){
		if(task != null &&task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		if(countTask != null && countTask.getStatus() == AsyncTask.Status.RUNNING){
			countTask.cancel(true);
		}
		read.cancel();
		if(mFlipper != null){
			mFlipper.stopFlipping();
		}
	}
	/**
	 * Fetches notices off the UI thread; any exception or a failed status gives null.
	 */
	private class noticeTask extends AsyncTask<String, Integer, List<NoticeMDL>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<NoticeMDL> doInBackground(String... params) {
			List<NoticeMDL> result=null;
			try {
				JSONObject json = new NoticeWS().getNotice();
				if(JsonHelper.GetJsonStatu(json)){
					result = (List<NoticeMDL>) JsonTransfer.fromJson(json, new TypeToken<List<NoticeMDL>>(){}.getType());
				}		
			} catch (Exception e) {
			}		
			return result;
		}
		@Override
		protected void onPostExecute(List<NoticeMDL> result) {
			// Null and empty results both show one placeholder notice with type code "0" and leave
			// noticeMdl and flipping unchanged.
			if(result == null){
				mFlipper.removeAllViews();			
				View view = UIHelper.createNotice(mContext, "0", "暂无数据");
				mFlipper.addView(view);
			}else if(result.size()>0){
				noticeMdl = result;
				mFlipper.removeAllViews();
				// Adds one view per notice in list order, which is what lets VoiceRead map the
				// displayed child index back to noticeMdl.
				for(NoticeMDL mdl:result){
					View view = UIHelper.createNotice(mContext, mdl.getEventTypeCode(), mdl.getRemark());
					mFlipper.addView(view);
				}	
				mFlipper.startFlipping();
			}else{
				mFlipper.removeAllViews();			
				View view = UIHelper.createNotice(mContext, "0", "暂无数据");
				mFlipper.addView(view);
			}
			// Counts are fetched after the notice task ends, whatever its result.
			countTask = new eventCountTask();
			countTask.execute(new String[]{""});
			super.onPostExecute(result);
		}	
	}
	private class eventCountTask extends AsyncTask<String, Integer, JSONObject>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject reuslt= null;
			EventWS ws = new EventWS();
			reuslt = ws.EventCount();
			// A failed status is turned into null so onPostExecute skips the count labels.
			if(!JsonHelper.GetJsonStatu(reuslt)){
				reuslt = null;
			}
			return reuslt;			
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			String Event1;
			String Event3;
			if(result != null){
				try {
					JSONObject data = JsonUtil.GetJsonObject(result, "data");
					// The whole data object is stored before its fields are read, so getEventCount
					// holds it even if a later step throws.
					setEventCount(data);
					Event1 = JsonUtil.GetString(data, "Event1");
					Event3 = JsonUtil.GetString(data, "Event3");
					tvEvent1.setText(Event1);
					tvEvent3.setText(Event3);				
				} catch (Exception e) {
					e.printStackTrace();
				}								
			}	
			// Runs whether or not counts loaded, so the loading bar always goes away once this
			// task ends.
			pbMainPlayLoad.setVisibility(View.GONE);
			tvMainPlayTip.setText("路况直播");
			super.onPostExecute(result);
		}	
	}
	@Override
	public void onPreInject() {
		
	}

	/**
	 * Wraps the synthesizer and listens for its callbacks to chain notice after notice.
	 */
	class VoiceRead implements SynthesizerListener{

		int textIndex;
		/**
		 * Built when VoiceRead is made, so mContext must already be set. Both constructors
		 * assign it before init creates this object.
		 */
		SpeechSynthesizer mTts;
		public VoiceRead(){
			createTts();
		}
		// cancel destroys the synthesizer, so play makes a new one with the same settings
		private void createTts(){
			mTts=SpeechSynthesizer.createSynthesizer(mContext, null);
			mTts.setParameter("voice_name", "xiaoyan");
			mTts.setParameter("speed", "50");
			mTts.setParameter("volume", "80");	
			mTts.setParameter("engine_type","cloud");
		}
		public void play(){
			if(mTts == null){
				createTts();
			}
			// Speaks the remark at the displayed index; with three notices showing child 1, it
			// reads noticeMdl element 1.
			int code = mTts.startSpeaking(noticeMdl.get(mFlipper.getDisplayedChild()).getRemark(), this);
			// 21001: component not installed, no toast
			if (code != 0 && code != 21001) {
				DialogHelper.showTost(mContext, "语音合成失败,错误码: " + code);
			}
		}
		private void playText(String text){
			int code = mTts.startSpeaking(text, this);
			if (code != 0 && code != 21001) {
				DialogHelper.showTost(mContext, "语音合成失败,错误码: " + code);
			}
		}
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
			
		}

		@Override
		public void onCompleted(SpeechError arg0) {
			// An error completion stops the chain without advancing the flipper.
			if(arg0 == null){
				// showNext wraps past the last child, so with three notices the read after child 2
				// goes back to child 0 and reading loops.
				mFlipper.showNext();	
				textIndex = mFlipper.getDisplayedChild();
				playText(noticeMdl.get(textIndex).getRemark());		
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onSpeakBegin() {
			
		}

		@Override
		public void onSpeakPaused() {
			
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			
			
		}

		@Override
		public void onSpeakResumed() {
			
		}
		/**
		 * The icon is reset only when a synthesizer existed, but flipping always restarts, which
		 * is why stopTask calls this before stopFlipping.
		 */
		public void cancel(){
			// 退出时释放连接
			if(mTts != null){
				mTts.stopSpeaking();
				mTts.destroy();
				mTts = null;
				playVoice.setBackgroundResource(R.drawable.bg_v_stop);
			}		
			mFlipper.startFlipping();
		}
		
	}
	/**
	 * Holds the data object of the last successful count fetch, or null before one.
	 */
	public JSONObject getEventCount() {
		return eventCount;
	}
	public void setEventCount(JSONObject eventCount) {
		this.eventCount = eventCount;
	}	
}

/*
 * Shows a paged list of traffic events of one type inside an EventFragment. The first page arrives
 * as JSON in the launching intent and is parsed on every onResume. Later pages are fetched by
 * EventTask when the fragment calls load through its refresh interface. The events list gathers
 * every page and is handed whole to loadData each time. isEventLoadMore tells the task whether to
 * drive the footer spinner or the full-page loading state. A page with fewer than 10 items hides
 * the list footer.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.fragment.EventFragment;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewEventInfoActivity extends BaseActivity {
    private EventFragment eventFragment;
    private EventTask eventTipTask=null;
    List<EventMDL> events;
    int pageindex=1;
    boolean isEventLoadMore=false;
    String jsonStr=null;

    String eventTypeCode=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        jsonStr = intent.getStringExtra("jArray");
        // The extra is compared with enum ordinals. A missing extra falls back to 重大事件, and a
        // value that matches none of the three branches leaves eventTypeCode null and the title
        // unchanged.
        int eventCode = intent.getIntExtra("eventCode", EventTypeEnum.重大事件.ordinal());
        events=new ArrayList<EventMDL>();
        if(eventCode ==EventTypeEnum.重大事件.ordinal()){
            setTitle("突发事件");
            eventTypeCode = EventTypeEnum.重大事件.getCode();
        }
        else if(eventCode == EventTypeEnum.计划施工.ordinal()){
            setTitle("计划事件");
            eventTypeCode = EventTypeEnum.计划施工.getCode();
        }
        else if(eventCode == EventTypeEnum.公告.ordinal()){
            setTitle("出行提示");
            eventTypeCode = EventTypeEnum.公告.getCode();
        }

        FragmentManager fragmentManager=getSupportFragmentManager();//通过activity 获取
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        eventFragment=new EventFragment();//要加载的fragment
        fragmentTransaction.add(R.id.base_content,eventFragment);//第一个参数是需要代替的layout ,第二个参数是fragment
        fragmentTransaction.commit();
        eventFragment.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
            @Override
            public void load(int pageIndex) {
                // Only one request runs at a time. A load-more that arrives while one is still
                // running is ignored, so no page is skipped.
                if (eventTipTask != null && eventTipTask.getStatus() != AsyncTask.Status.FINISHED) {
                    return;
                }
                // pageindex is 1 for the intent's page, so the first load-more requests page 2.
                // The task gets road id 0, the type code and the page number, all as strings.
                pageindex++;
                isEventLoadMore=true;
                eventTipTask=new NewEventInfoActivity.EventTask();
                eventTipTask.execute("0", eventTypeCode, ""+pageindex);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalData.isTrafficEventActivity = true;

        // Resetting the list and page here means that coming back to the screen drops any pages
        // loaded by load-more and shows only the intent's first page again.
        events.clear();
        pageindex=1;
        JSONObject object=null;
        if(jsonStr != null){
            try {
                object = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (JsonUtil.GetJsonStatu(object)) {
                List<EventMDL> tmpevents = (List<EventMDL>) JsonTransfer.fromJson(object, new TypeToken<List<EventMDL>>() {}.getType());
                if (tmpevents != null) {
                    // 10 is the page size. A shorter first page means there are no further pages,
                    // so the footer is hidden.
                    if (tmpevents.size() <10) {//数据项少于每页最大数10条
                        eventFragment.setHideListFoot(true);
                    }
                    events.addAll(tmpevents);
                    eventFragment.loadData(events);
                } else {//无数据隐藏底部提示
                    eventFragment.setHideListFoot(true);
                }
            }
        }
    }

    /**
     * Fetches one page of events off the UI thread. It returns null when the response status check
     * fails or any exception is thrown.
     */
    private class EventTask extends AsyncTask<String, Integer, List<EventMDL>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isEventLoadMore){
                eventFragment.setListFootLoading();//上拉刷新，底部loading
            } else{
                eventFragment.setLoading();
            }
        }

        @Override
        protected List<EventMDL> doInBackground(String... params) {
            String roadoldid = params[0];
            String eventcode = params[1];
            String pageindex = params[2];
            // A page of "1" is a fresh load, so previously gathered events are dropped before the
            // request.
            if(pageindex.equals("1")){
                events.clear();
            }
            try {
                JSONObject jsonObject = new EventWS().GetTrafficEventsByByLines(ObjectHelper.Convert2Int(roadoldid),eventcode,ObjectHelper.Convert2Int(pageindex));

                if (JsonUtil.GetJsonStatu(jsonObject)) {
                    List<EventMDL> tmpevents = (List<EventMDL>) JsonTransfer.fromJson(jsonObject,
                            new TypeToken<List<EventMDL>>() {
                            }.getType());

                    return tmpevents;
                }
            } catch (Exception e) {
                Log.e("Exception", e + "");
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<EventMDL> result) {
            super.onPostExecute(result);
            // isEventLoadMore is cleared here, so a later task that was not started by load-more
            // uses the full-page loading state.
            if(isEventLoadMore){
                eventFragment.setListFootEndLoad();//上拉刷新结束，隐藏底部loading
                isEventLoadMore=false;
            }else {
                eventFragment.setEndLoading();
            }

            // The no-data page appears only when this request failed and nothing was loaded
            // before. A failed load-more keeps the rows already shown and just hides the footer.
            if (result == null && events.size()==0) {//没有任何数据
                eventFragment.setLoadingNOdata();
            }
            else {
                if(result != null) {
                    if (result.size() < 10) {//数据项少于每页最大数10条
                        eventFragment.setHideListFoot(true);
                    }
                    events.addAll(result);
                    eventFragment.loadData(events);
                } else {//无数据隐藏底部提示
                    eventFragment.setHideListFoot(true);
                }
                Log.e("EventTask","重大事件");
            }
        }
    }
}

/*
 * Shows events of type EventTypeEnum.计划施工 for one road in a pull-to-refresh list that keeps at
 * most one row expanded. Every load runs a GetEventTipTask, which fetches a page from EventWS in
 * the background. On the main thread, the task turns each event into a string map, looks up the
 * road's name and icon through RoadOldDAL, and either replaces or appends to dataList. The road id
 * set by loadData(int) and the page index reset by pull-down are shared fields read by later
 * tasks. Pull-down reloads from the top, and pull-up appends the page number the list supplies.
 */
package com.belrero.gst.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.R;
import com.belrero.gst.adapter.EventListAdapter;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ConstructionView extends EmptyView implements ViewBase {
    private PullToRefreshListView lvEvent;
    private View view;
    EventListAdapter adapter;
    ArrayList<HashMap<String, String>> dataList;
    /**
     * Sent by loadData(boolean). It starts at 1, and pull-down sets it to 0 before reloading, so
     * every later loadData call also requests page 0.
     */
    public int pageIndex = 1;
    /**
     * Set after the first onLoad, so later onLoad calls do nothing.
     */
    boolean isLoad = false;
    /**
     * The road whose events are requested; it is 0 until loadData(int) sets it.
     */
    int roadOldId = 0;
    private Context mContext;

    public ConstructionView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ConstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public ConstructionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }


    private void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.view_pulltorefresh_listview, null, true);
        lvEvent = (PullToRefreshListView) view.findViewById(R.id.lvPullList);
        // The footer starts hidden and is shown only after a page of 10 or more rows arrives.
        lvEvent.hideFootView();
        dataList = new ArrayList<HashMap<String, String>>();
        adapter = new EventListAdapter(mContext, dataList);
        lvEvent.setAdapter(adapter);
        lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions here run one ahead of adapter indices, so position - 1 selects
                // the tapped row.
                HashMap<String, String> data = (HashMap<String, String>) adapter.getItem(position - 1);
                String isShow = data.get("isShow");
                data.remove("isShow");
                // Every row built in onPostExecute has isShow set, so the value is not null here.
                // The tapped row flips between "" and "1".
                if (isShow.equals("")) {
                    data.put("isShow", "1");
                } else {
                    data.put("isShow", "");
                }
                int len = adapter.getCount();
                // Collapses every other row, so at most one row has isShow "1". For example,
                // tapping row 2 while row 0 is open leaves only row 2 open.
                for (int i = 0; i < len; i++) {
                    if (i != position - 1) {
                        HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(i);
                        item.remove("isShow");
                        item.put("isShow", "");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        lvEvent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resets to page 0 and replaces the list, showing the pull header instead of the
                // progress bar.
                pageIndex = 0;
                loadData(true);
            }

            // Pull-up appends the page the list asks for (pageCount is 2 for the first "more").
            public void onPullUpToRefresh(PullToRefreshBase refreshView,
                                          int pageCount) {
                GetEventTipTask task = new GetEventTipTask(pageCount, true);
                // Set before execute so that onPostExecute sees it. It keeps the existing rows,
                // and it skips both the first-row expansion and the empty view.
                task.append = true;
                task.execute("");
            }
        });
        addContentView(view);
    }

    public void loadData(int roadoldid) {
        // Stores the road for this request and every later one, then reloads with the refresh
        // header.
        roadOldId = roadoldid;
        loadData(true);
    }

    public void loadData(boolean showLoadHeader) {
        // The task constructor starts the refresh header or the progress bar on the calling
        // thread, before the background work begins.
        new GetEventTipTask(pageIndex, showLoadHeader).execute("");
    }

    private class GetEventTipTask extends AsyncTask<Object, Object, List<EventMDL>> {
        /**
         * Shadows the outer pageIndex, so each task keeps the page it was created with even if the
         * field changes meanwhile.
         */
        int pageIndex = 0;
        boolean append = false;

        public GetEventTipTask(int page, boolean showLoadHeader) {
            if (showLoadHeader) {
                lvEvent.setRefreshing();
            } else {
                setLoading();
            }
            pageIndex = page;
        }

        @Override
        protected void onPostExecute(List<EventMDL> result) {
            // Ends the loading state first, so the no-data image set below stays shown.
            setEndLoad();
            // Unless appending a further page, cleared before the result is checked, so a failed
            // or empty load empties the list and shows the no-data image.
            if (!append) {
                dataList.clear();
            }
            if (result != null && result.size() > 0) {
                int i = 0;
                for (EventMDL eventMDL : result) {
                    String roadName = "";
                    String fileName = "";
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Content", eventMDL.getRemark());
                    // Formats the occurrence time as month and day followed by hours and minutes.
                    map.put("OpTime", ObjectHelper.Convert2String(eventMDL.getOccTime(), "MM月dd日 HH:mm"));
                    map.put("isRead", "1");
                    // the keys EventListAdapter reads on every row
                    map.put("eventtype", eventMDL.getEventtype());
                    map.put("StartNodeName", eventMDL.getStartnodename());
                    map.put("StartStake", eventMDL.getStartStake());
                    map.put("EndNodeName", eventMDL.getEndNodeName());
                    map.put("EndStake", eventMDL.getEndStake());
                    map.put("broadcast", "0");
                    // Only the first row of a fresh load starts expanded; appended pages arrive
                    // collapsed.
                    if (i == 0 && !append) {
                        map.put("isShow", "1");
                    } else {
                        map.put("isShow", "");
                    }
                    i++;
                    // One database lookup per event, run in onPostExecute. An event whose road is
                    // not found gets "" for both name and icon.
                    RoadOldMDL roadOldMDL = new RoadOldDAL(mContext).Select(eventMDL.getRoadOldId());
                    if (roadOldMDL != null) {
                        roadName = roadOldMDL.getShortName();
                        fileName = roadOldMDL.getIcoFile();
                    }
                    map.put("RoadName", roadName);
                    map.put("IcoFile", fileName);
                    dataList.add(map);
                }
            } else if (!append) {
                // An empty appended page keeps the rows already shown and shows no empty image.
                setEmptyView();
            }
            // A page of fewer than 10 rows is the last, so the footer is hidden.
            if (result == null || result.size() < 10) {
                lvEvent.hideFootView();
            } else {
                lvEvent.showFootView();
            }
            adapter.notifyDataSetChanged();
            // Ends the pull header or footer animation in every case, including a failed load.
            lvEvent.onRefreshComplete();
            super.onPostExecute(result);
        }

        @Override
        protected List<EventMDL> doInBackground(Object... params) {
            List<EventMDL> list = null;
            try {
                JSONObject jsonObject = new EventWS().GetTrafficEventsByByLines(
                        roadOldId, EventTypeEnum.计划施工.getCode(), pageIndex);
                list = (List<EventMDL>) JsonTransfer
                        .fromJson(jsonObject,
                                new TypeToken<List<EventMDL>>() {
                                }.getType());
            } catch (Exception e) {
            }
            // Any exception is swallowed and yields null, which onPostExecute handles like an
            // empty page.
            return list;
        }
    }

    @Override
    public void onLoad() {
        if (!isLoad) {
            loadData(false);
            isLoad = true;
        }
    }

    @Override
    public void onReLoad() {
        // Reloads with the progress bar regardless of isLoad.
        loadData(false);
    }
}

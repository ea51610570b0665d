/*
 * Runs a chat-style screen where the user types or speaks a traffic question and the activity
 * answers by matching keywords and opening the matching screen. Typed text goes through sendMes or
 * the editor action, and speech goes through the recognizer dialog and printResult. Both paths end
 * in intelligentTraffic, which tries keyword lists in a fixed order and stops at the first hit.
 * The lists are filled once by the loadData task started in init, including road names and codes
 * read through RoadOldDAL. addAsk and addAnswer append inflated bubbles to llmain and scroll
 * svmain to the bottom.
 */
package com.belrero.gst;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.util.JsonParser;
import com.belrero.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AskMeActivity extends BaseActivity {

    /**
     * Keyword lists, one per target screen, filled in loadData; each roadMap entry is a
     * "name|roadOldId" string, with two entries per road.
     */
    private List<String> simplePicMap, roadMap, nearMap, messageMap, siteMap, serverMap;

    private LinearLayout llmain, llInput;
    private Button btnAbout, btnCallXunfei, btnKeybord, btnAlarm, btnSend;
    private EditText etInput;
    private ScrollView svmain;

    /**
     * True while the text input row is hidden and the voice and about buttons are shown;
     * toggleInput flips it, and since it starts false the first toggle hides the input row.
     */
    private boolean blnIsEditInput = false;

    /**
     * Taken from the application at start, or else from the first afterLocation callback; later
     * fixes do not replace it.
     */
    private AMapLocation mLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The findViewById calls below depend on the content layout set here, so this must come
        // first.
        setBaseContentLayout(R.layout.activity_askme);
        setTitle("问我路况");

        // 初始化ui
        llmain = (LinearLayout) findViewById(R.id.llmain);

        llInput = (LinearLayout) findViewById(R.id.llInput);
        btnAbout = (Button) findViewById(R.id.btnAbout);
        btnCallXunfei = (Button) findViewById(R.id.btnCallXunfei);
        btnKeybord = (Button) findViewById(R.id.btnKeybord);
        btnAlarm = (Button) findViewById(R.id.btnAlarm);
        btnSend = (Button) findViewById(R.id.btnSend);
        etInput = (EditText) findViewById(R.id.etInput);

        svmain = (ScrollView) findViewById(R.id.svmain);

        // 设置监听器
        btnAbout.setOnClickListener(clickListener);
        btnCallXunfei.setOnClickListener(clickListener);
        btnKeybord.setOnClickListener(clickListener);
        btnAlarm.setOnClickListener(clickListener);
        btnSend.setOnClickListener(clickListener);

        // 加载数据
        simplePicMap = new ArrayList<String>();
        roadMap = new ArrayList<String>();
        nearMap = new ArrayList<String>();
        messageMap = new ArrayList<String>();
        siteMap = new ArrayList<String>();
        serverMap = new ArrayList<String>();
        new loadData().execute("");

        // llmain加载监听器
        llmain.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            // 新的view滚动到显示区域
            public void onChildViewAdded(View parent, View child) {

                // addAsk and addAnswer also post a delayed fullScroll, which scrolls to the bottom
                // again after the new child has been laid out.
                svmain.scrollTo(0, parent.getMeasuredHeight() + child.getMeasuredHeight());
            }

            public void onChildViewRemoved(View parent, View view) {

            }
        });

        // 输入框监听
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only editor action id 4 starts a search; the method returns false either way, so
                // the event is not consumed and the editor keeps its default handling.
                if (actionId == 4) {
                    msg = v.getText().toString();
                    // Empty text is ignored, so no bubble is added and no search runs.
                    if (!msg.equals("")) {
                        SystemUtil.closeSoftKeyboard(AskMeActivity.this, etInput);
                        v.setText("");
                        addAsk(msg);
                        addAnswer("正在为您搜索\"" + msg + "\"", 0);
                        // The one-second delay lets the "searching" line show before another
                        // screen may open. The runnable uses the text as it was when posted.
                        final String query = msg;
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                intelligentTraffic(query);
                            }
                        }, 1000);

                    }
                }
                return false;
            }
        });

        // Uses a location the application already holds; only when it has none is a new request
        // started, whose result arrives through afterLocation.
        mLocation = getCurrApplication().getmLocation();
        if (mLocation == null)
            openLocation(true);
        // The greeting and instruction text are added after the hierarchy listener is installed,
        // so they trigger the scroll as well.
        addAnswer("您好！欢迎使用问路况，请输入需要查询的路况信息！", 0);
        addInstruction();
    }

    private String msg;
    /**
     * Partial speech results keyed by the recognizer's sn field; the LinkedHashMap keeps arrival
     * order so joining its values rebuilds the sentence, and a repeated sn replaces its earlier
     * text in place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnKeybord:
                    toggleInput();
                    break;
                case R.id.btnSend:
                    sendMes();
                    break;
                case R.id.btnCallXunfei:
                    // Cleared before each dialog so a new utterance does not append to the
                    // previous one's text.
                    mIatResults.clear();
                    DialogHelper.showXunFeiDialog(AskMeActivity.this, recognizerDialogListener);
                    break;
                case R.id.btnAbout:
                    addInstruction();
                    break;
                case R.id.btnAlarm:
                    // Reporting requires a login; without one the login screen opens instead, and
                    // this code does not open the report screen afterwards.
                    if (getCurrApplication().isLogin())
                        openActivity(ReportActivity.class);
                    else
                    {
                        openActivity(ThirdLoginActivity.class);
                    }
                    break;
            }
        }
    };

    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Only results with isLast false are shown; the final callback adds nothing here.
            if (!isLast)
                printResult(results);
        }

        @Override
        public void onError(SpeechError error) {
            showShortToast(error.getPlainDescription(true));
        }
    };

    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            // If parsing fails, sn stays null and the text is stored under the null key, which
            // LinkedHashMap allows, so successive failures overwrite each other.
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
        // Each partial result re-joins every part seen so far: for parts "A" with sn 1 then "B"
        // with sn 2, the second call joins "AB", adds a new question bubble and searches again,
        // with no one-second delay unlike typed input.
        msg1 = resultBuffer.toString();
        addAsk(msg1);
        addAnswer("正在为您搜索\"" + msg1 + "\"", 0);
        intelligentTraffic(msg1);
    }

    /**
     * Last joined speech text; only printResult writes it.
     */
    String msg1;

    /**
     * Tries the categories in a fixed order and acts on the first match only: simplePicMap,
     * siteMap, nearMap, messageMap, serverMap, roadMap, then the fixed highway and hot-route
     * words, else a not-found line. A match adds the query as a blue answer, makes it tappable to
     * reopen the same screen, and opens that screen at once.
     */
    private void intelligentTraffic(String str) {
        boolean blnIsTarget = false;
        for (int i = 0; i < simplePicMap.size(); i++) {
            String map = simplePicMap.get(i);
            // Here the query must contain the keyword, so a longer sentence that includes a
            // keyword still matches.
            if (str.contains(map)) {
                TextView tv = addAnswer(str, 1);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openActivity(NewSimplePicActivity.class);
                    }
                });

                openActivity(NewSimplePicActivity.class);
                blnIsTarget = true;
                break;
            }

        }
        if (!blnIsTarget) {
            for (int i = 0; i < siteMap.size(); i++) {
                String map = siteMap.get(i);
                if (str.contains(map)) {
                    TextView tv = addAnswer(str, 1);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            openActivity(SiteActivity.class);
                        }
                    });
                    openActivity(SiteActivity.class);
                    blnIsTarget = true;
                    break;
                }
            }
            if (!blnIsTarget) {
                for (int i = 0; i < nearMap.size(); i++) {
                    String map = nearMap.get(i);
                    if (str.contains(map)) {
                        TextView tv = addAnswer(str, 1);
                        tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                openActivity(NaviActivity.class);
                            }
                        });

                        openActivity(NaviActivity.class);
                        blnIsTarget = true;
                        break;
                    }
                }
                if (!blnIsTarget) {
                    for (int i = 0; i < messageMap.size(); i++) {
                        String map = messageMap.get(i);
                        // Matching goes both ways here: the query may contain the keyword or be
                        // part of one. For example, the query "交通" is in no earlier list, but
                        // "交通资讯" contains it, so the traffic event screen opens.
                        if (str.contains(map) || map.contains(str)) {
                            TextView tv = addAnswer(str, 1);
                            tv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    openActivity(TrafficEventActivity.class);
                                }
                            });

                            openActivity(TrafficEventActivity.class);
                            blnIsTarget = true;
                            break;
                        }

                    }
                    if (!blnIsTarget) {
                        for (int i = 0; i < serverMap.size(); i++) {
                            String map = serverMap.get(i);
                            // Same two-way test; because messageMap is checked first, a query that
                            // matches both a message keyword and a server keyword goes to the
                            // traffic event screen.
                            if (str.contains(map) || map.contains(str)) {
                                TextView tv = addAnswer(str, 1);
                                tv.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        openActivity(HighwayServeTabAcitity.class);
                                    }
                                });

                                openActivity(HighwayServeTabAcitity.class);
                                blnIsTarget = true;
                                break;
                            }

                        }
                        if (!blnIsTarget) {
                            for (int i = 0; i < roadMap.size(); i++) {
                                String map = roadMap.get(i);
                                // Each entry was built as "name|id", so the text before the first
                                // "|" is the name or code and the rest is the road id; for
                                // "g4|12", road is "g4" and roadId is "12".
                                final String road = map.substring(0, map.indexOf("|"));
                                final String roadId = map.substring(map.indexOf("|") + 1, map.length());
                                int id = ObjectHelper.Convert2Int(roadId);
                                // The road record is read for each entry before the name test, so
                                // one query runs a lookup per roadMap entry until a match is
                                // found.
                                final RoadOldMDL roadOldMDL = new RoadOldDAL(this).Select(id);
                                // The test is reversed from the lists above: the road name must
                                // contain the lower-cased query. Codes were lower-cased at load,
                                // so typing "G4" matches the entry "g4|12", while a sentence
                                // longer than the name does not match.
                                if (road.contains(str.toLowerCase())) {
                                    TextView tv = addAnswer(str, 1);
                                    tv.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            Bundle params = new Bundle();
                                            params.putString("roadoldid", roadOldMDL.getRoadOldId() + "");
                                            params.putBoolean("isFav", false);
                                            // The selected road goes into shared GlobalData before
                                            // the detail screen opens, alongside its id in the
                                            // bundle.
                                            GlobalData.Highway_SelectedRaod = roadOldMDL;
                                            openActivity(AllRoadDetailTabActivity.class, params);
                                        }
                                    });

                                    Bundle params = new Bundle();
                                    params.putString("roadoldid", roadOldMDL.getRoadOldId() + "");
                                    params.putBoolean("isFav", false);
                                    // Set again here for the immediate open, the same as in the
                                    // tap handler above.
                                    GlobalData.Highway_SelectedRaod = roadOldMDL;
                                    openActivity(AllRoadDetailTabActivity.class, params);
                                    blnIsTarget = true;
                                    break;
                                }
                            }
                            if (!blnIsTarget) {
                                // Any query containing "高速", or exactly "3", opens the highway
                                // list.
                                if (str.contains("高速") || "3".equalsIgnoreCase(str)) {
                                    TextView tv = addAnswer(str, 1);
                                    tv.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            openActivity(HighWayListActivity.class);
                                        }
                                    });

                                    openActivity(HighWayListActivity.class);
                                    blnIsTarget = true;
                                }

                                if (!blnIsTarget) {
                                    // Exact match only; the index extra of 2 is passed to the
                                    // highway list, and that screen decides what it selects.
                                    if (str.equalsIgnoreCase("热点路线") || str.equalsIgnoreCase("三")) {
                                        TextView tv = addAnswer(str, 1);
                                        tv.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                Bundle params = new Bundle();
                                                params.putInt("index", 2);
                                                openActivity(HighWayListActivity.class, params);
                                            }
                                        });

                                        Bundle params = new Bundle();
                                        params.putInt("index", 2);
                                        openActivity(HighWayListActivity.class, params);
                                        blnIsTarget = true;
                                    }
                                    // Reached only when every earlier test failed; the answer is
                                    // plain text and is not clickable.
                                    if (!blnIsTarget) {
                                        addAnswer("暂时无法搜索到\"" + str + "\"的相关信息", 0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Send-button path, matching the editor action: empty text is ignored, the field is cleared,
     * the question is echoed and the search runs after one second. The query is copied into a
     * final local so the delayed run uses this text even if a later send overwrites msg.
     */
    private void sendMes() {
        msg = etInput.getText().toString();
        if (!msg.equals("")) {
            SystemUtil.closeSoftKeyboard(AskMeActivity.this, etInput);
            etInput.setText("");
            addAsk(msg);
            addAnswer("正在为您搜索\"" + msg + "\"", 0);
            final String query = msg;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    intelligentTraffic(query);
                }
            }, 1000);
        }
    }

    private void toggleInput() {
        // In hidden-input mode this shows the input row and keyboard and hides the voice and about
        // buttons; the else branch does the reverse.
        if (blnIsEditInput) {
            llInput.setVisibility(View.VISIBLE);
            SystemUtil.openSoftKeyboard(this, etInput);
            btnCallXunfei.setVisibility(View.GONE);
            btnKeybord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_voice_selector));
            btnAbout.setVisibility(View.GONE);
            blnIsEditInput = false;
        } else {
            blnIsEditInput = true;
            llInput.setVisibility(View.GONE);
            btnKeybord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_keybord_selector));
            SystemUtil.closeSoftKeyboard(this, etInput);
            btnCallXunfei.setVisibility(View.VISIBLE);
            btnAbout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void afterLocation(AMapLocation aLocation) {
        // Only the first location is kept, and the base class still receives every callback.
        if (mLocation == null)
            mLocation = aLocation;
        super.afterLocation(aLocation);
    }

    private void addInstruction() {

        String msg = "嘿，您可以问我路况，用语音或者键盘输入\"附近路况\"，\"交通事件\"等，我会给您返回信息哟，或者点击\"报料\"告诉我您的附近交通信息。\n";
        msg += "\n常用语音指令：\n";
        msg += "1：我的附近路况\n";
        msg += "2：沿途景点\n";
        msg += "3：热点路线";
        addAnswer(msg, 0);
    }

    /**
     * 添加答复内容
     *
     * @param msg 答复文字
     * @param mode 0：普通文字  1：搜索结果（蓝色）
     */
    private TextView addAnswer(String msg, int mode) {
        // Returns the inner TextView so intelligentTraffic can attach a click handler to search
        // results; mode 1 turns the text blue and any other mode leaves the layout's color.
        View view = LayoutInflater.from(this).inflate(R.layout.view_askme_answer, null);
        TextView tvAnswerContent = (TextView) view.findViewById(R.id.tvAnswerContent);
        tvAnswerContent.setText(msg);

        if (mode == 1) {
            tvAnswerContent.setTextColor(Color.parseColor("blue"));
        }

        llmain.addView(view);
        // Scrolling waits 500 ms so the new bubble has been laid out and the bottom of the scroll
        // view includes it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                svmain.fullScroll(ScrollView.FOCUS_DOWN);// 滚动到底部
            }
        }, 500);
        return tvAnswerContent;
    }

    private void addAsk(String msg) {
        // Mirrors addAnswer for the user's own question using the question bubble layout; it
        // returns nothing because questions are never made clickable.
        View view = LayoutInflater.from(this).inflate(R.layout.view_askme_ask, null);
        TextView tvAskContent = (TextView) view.findViewById(R.id.tvAskContent);
        tvAskContent.setText(msg);

        llmain.addView(view);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                svmain.fullScroll(ScrollView.FOCUS_DOWN);// 滚动到底部
            }
        }, 500);
    }


    /**
     * Builds the keyword lists off the main thread; it returns null and has no onPostExecute, so
     * nothing on screen changes when it finishes.
     */
    class loadData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            simplePicMap.add("简图");
            simplePicMap.add("路况简图");

            RoadOldDAL roadOldDAL = new RoadOldDAL(AskMeActivity.this);
            List<RoadOldMDL> oldRoads = roadOldDAL.Select();
            for (RoadOldMDL roadOldMDL : oldRoads) {
                // Two entries per road, both carrying the same id: the short name as stored and
                // the new code in lower case, matching the lower-cased query test in
                // intelligentTraffic.
                roadMap.add(roadOldMDL.getShortName() + "|" + roadOldMDL.getRoadOldId());
                roadMap.add(roadOldMDL.getNewCode().toLowerCase() + "|" + roadOldMDL.getRoadOldId());
            }

            siteMap.add("沿途景点");
            siteMap.add("景点");
            // Because siteMap uses a contains test, any query containing this single character
            // opens the site screen unless the simple-picture test matched first.
            siteMap.add("二");

            nearMap.add("附近路况");
            nearMap.add("行车模式");

            messageMap.add("交通资讯");
            messageMap.add("出行提示");
            messageMap.add("交通事件");
            messageMap.add("计划施工");
            messageMap.add("车友分享");

            serverMap.add("服务");
            serverMap.add("电话");
            serverMap.add("拯救服务");
            serverMap.add("客服热线");
            serverMap.add("服务设施");
            serverMap.add("粤通卡");
            return null;
        }
    }
}

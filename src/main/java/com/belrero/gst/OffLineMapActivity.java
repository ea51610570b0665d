/*
 * Lists the offline map cities of the province named 广东省, taken from the AMap offline manager, on
 * the first pager page and a download queue on the second. Each list is backed by string maps with
 * name, status and percent keys. Tapping a city offers deletion at 100 percent, warns while it
 * downloads, or queues it and starts downloadMap when nothing is downloading. The manager's
 * listener posts progress to mHander on the main thread, which updates the queue row at
 * downloadIndex and the matching city row, and on status 4 starts the next unfinished queue entry.
 * isDownLoad and downloadIndex keep a single download active. onPause pauses it, onResume restarts
 * it and onDestroy stops the manager.
 */
package com.belrero.gst;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.belrero.adapter.BasePageAdapter;
import com.belrero.gst.adapter.OffLineMapAdapter;
import com.belrero.gst.adapter.OffLineMapDownloadAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.widget.ComfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffLineMapActivity extends BaseActivity {
    ViewPager pager;
    /**
     * Holds the two pager pages: the city list view first and the download queue view second.
     */
    List<View> views=new ArrayList<View>();
    BasePageAdapter pageAdapter;
    ListView listview1,listview2;
    private List<HashMap<String,String>> data;
    OffLineMapAdapter adapter;
    OfflineMapManager amapManager;
    List<OfflineMapCity> mapcities;

    OffLineMapDownloadAdapter adapter2;
    private List<HashMap<String,String>> data2;

    RadioButton rbCity,rbDownLoad;
    RadioGroup rbgofflineMap;

    /**
     * Indexes data2, the queue, not data, the city list.
     */
    int downloadIndex=0;//代表正在下载的index

    /**
     * Set true only when downloadByCityName succeeds. Cleared at 100 percent or on listener status
     * 4.
     */
    boolean isDownLoad=false;//是否正在下载

    /**
     * Stays null when no province name matches, and then loadCity is never called and the city
     * list stays empty.
     */
    OfflineMapProvince guangdong =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_offline_map);
        setTitle("离线地图下载");
        init();
    }

    private void init() {
        pager= (ViewPager) findViewById(R.id.pager);
        rbCity= (RadioButton) findViewById(R.id.rbCity);
        rbgofflineMap= (RadioGroup) findViewById(R.id.rbgofflineMap);
        rbDownLoad= (RadioButton) findViewById(R.id.rbDownLoad);

        View view= LayoutInflater.from(this).inflate(R.layout.view_listview,null);
        listview1= (ListView) view.findViewById(R.id.listView);
        View view2= LayoutInflater.from(this).inflate(R.layout.view_listview,null);
        listview2= (ListView) view2.findViewById(R.id.listView);
        views.add(view);
        views.add(view2);
        pageAdapter=new BasePageAdapter(this,views);
        pager.setAdapter(pageAdapter);

        data=new ArrayList<HashMap<String,String>>();
        data2=new ArrayList<HashMap<String,String>>();

        adapter=new OffLineMapAdapter(this,data);
        adapter2=new OffLineMapDownloadAdapter(this,data2);

        listview1.setAdapter(adapter);
        listview2.setAdapter(adapter2);

        amapManager=new OfflineMapManager(this,downloadListener);



        // The path comes from getSdCacheDir and is null when external storage is not mounted.
        MapsInitializer.sdcardDir=getSdCacheDir(this);
        List<OfflineMapProvince> provincelist = amapManager.getOfflineMapProvinceList();
        for (OfflineMapProvince p : provincelist) {
            // Matching ignores case and stops at the first match.
            if (p.getProvinceName().equalsIgnoreCase("广东省")) {
                guangdong = p;
                loadCity(p);
                break;
            }
        }



        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // map is the same object held in data, so later puts on it, as in
                // showDeleteDialog, change the row shown.
                final HashMap<String,String> map=data.get(position);
                String percent=map.get("percent");
                if(percent.equalsIgnoreCase("100")){
                    if(!isDownLoad){
                        showDeleteDialog(map);
                    }
                }else if(!percent.equalsIgnoreCase("0") && isContains(data2, map)){
                    showShortToast("正在下载，请等待...");
                }else if(percent.equalsIgnoreCase("0")){
                    // Queue entries copy name and percent with a waiting status. A name already in
                    // the queue is not added twice.
                    if(!isContains(data2,map)){
                        HashMap<String,String> map1=new HashMap<String, String>();
                        map1.put("name",map.get("name"));
                        map1.put("status","等待下载");
                        map1.put("percent",map.get("percent"));
                        data2.add(map1);
                        adapter2.notifyDataSetChanged();
                    }
                    if(isDownLoad){
                        showShortToast("正在下载，请等待...");
                    }else {
                        // The queue position is found by name, so tapping a city that is already
                        // queued starts that existing entry.
                        downloadIndex=getIndex(data2,map);
                        if(downloadIndex>-1){
                            downloadMap(map.get("name"));
                        }
                    }
                }

            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position==0){
                    rbCity.setChecked(true);
                }else{
                    rbDownLoad.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rbgofflineMap.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rbCity){
                    pager.setCurrentItem(0);
                }else if(checkedId==R.id.rbDownLoad){
                    pager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Compares names ignoring case and returns true on the first match, false for an empty list.
     */
    private boolean isContains(List<HashMap<String,String>> data2,HashMap<String,String> map){
        boolean contain=false;
        for (HashMap<String,String> map1:data2){
            if(map1.get("name").equalsIgnoreCase(map.get("name"))){
                contain=true;
                break;
            }
        }
        return contain;
    }

    /**
     * Returns the first position whose name matches ignoring case, or -1 when none does.
     */
    private int getIndex(List<HashMap<String,String>> data2,HashMap<String,String> map){
        int index=-1;
        for (int i=0;i<data2.size();i++){
            HashMap<String,String> map1=data2.get(i);
            if(map1.get("name").equalsIgnoreCase(map.get("name"))){
                index=i;
                break;
            }
        }
        return index;
    }

    /**
     * Refreshes the queue from the downloaded cities first, then builds one city row per entry of
     * the province's city list, in list order.
     */
    private void loadCity(OfflineMapProvince guangdong){
        mapcities = guangdong.getCityList();
        if(mapcities==null || mapcities.size()==0){
             mapcities = guangdong.getCityList();
        }
        updateDownloadedCity();
        if (mapcities != null && mapcities.size()>0) {
            for (int i=0;i<mapcities.size();i++){
                OfflineMapCity c=mapcities.get(i);
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("name",c.getCity());
                // getSize is divided by 1024 twice to give megabytes, for example 52428800 bytes
                // becomes 50.0, then passed with 2 to NumberUtil.round for the label.
                double size=NumberUtil.round((double)c.getSize()/1024/1024,2);
                int percent=c.getcompleteCode();
                // A city found partly downloaded is removed through deleteDownloadMap and shown at
                // 0, so unfinished downloads are not kept. A completeCode of 40 becomes "0", with
                // one toast per such city.
                if(percent>0 && percent<100){
                    deleteDownloadMap(c.getCity());
                    map.put("percent","0");
                }else {
                    map.put("percent",c.getcompleteCode()+"");
                }
                // Finished cities show 完成. All others show their size label, for example "50.0M".
                if(percent==100){
                    map.put("status","完成");
                }else {
                    map.put("status",size+"M");
                }
                data.add(map);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds data2 from the manager's downloaded-city list. adapter2 is notified only when that
     * list is non-empty.
     */
    private void updateDownloadedCity(){
        downloadedCities=amapManager.getDownloadOfflineMapCityList();
        data2.clear();
        if(downloadedCities!=null && downloadedCities.size()>0){
            for (OfflineMapCity downloadcity:downloadedCities){
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("name",downloadcity.getCity());
                double size=NumberUtil.round((double)downloadcity.getSize()/1024/1024,2);
                map.put("status",size+"M");
                map.put("percent",""+downloadcity.getcompleteCode());
                data2.add(map);
            }
            adapter2.notifyDataSetChanged();
        }
    }

    List<OfflineMapCity> downloadedCities;

    private void showDeleteDialog(final HashMap<String,String> map) {
        String type = "离线地图";
        DialogHelper.showComfirmDialog(this, "确定", "取消", "确定删除该" + type + "？", new ComfirmDialog.DialogOnclick() {
            @Override
            public void PerDialogclick(ComfirmDialog dialog) {
                dialog.dismiss();
                // Confirming removes the city's data, resets its row to 0 with a size label, and
                // then rebuilds the queue.
                deleteDownloadMap(map.get("name"));

                map.put("percent","0");
                // data and mapcities were filled in the same order in loadCity, so a row's
                // position in data is also its city's position in mapcities.
                int index=data.indexOf(map);
                OfflineMapCity c=mapcities.get(index);
                double size=NumberUtil.round((double)c.getSize()/1024/1024,2);
                map.put("status",size+"M");
                adapter.notifyDataSetChanged();

                updateDownloadedCity();
            }
        }, new ComfirmDialog.DialogOnclick() {
            @Override
            public void PerDialogclick(ComfirmDialog dialog) {
                dialog.dismiss();
                return;
            }
        });
    }

    /**
     * Builds a path to two nested directories under external storage, ending in a slash and
     * creating each directory if it is missing. It returns null when storage is not mounted.
     */
    private String getSdCacheDir(Context context) {
        String destSdPath = null;
        // 判断sd卡是否存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            File company = new File(sdcardDir, "Company");
            if (!company.exists()) {
                company.mkdir();
            }
            File name = new File(company, "Name");
            if (!name.exists()) {
                name.mkdir();
            }
            destSdPath = name.toString() + "/";
        }

        return destSdPath;
    }

    OfflineMapManager.OfflineMapDownloadListener downloadListener=new OfflineMapManager.OfflineMapDownloadListener() {

        @Override
        public void onDownload(int status, int completeCode, String downName) {
            // Status 0 carries completeCode in msg.what with obj "0". Status 4 clears isDownLoad
            // and sends "4". Any other status is ignored. Progress goes through mHander so that
            // the adapters are updated on the main thread.
            if(status==0) {
                Message msg=new Message();
                msg.obj="0";
                msg.what=completeCode;
                mHander.sendMessage(msg);
            } else if(status==4){
                isDownLoad=false;
                Message msg=new Message();
                msg.obj="4";
                mHander.sendMessage(msg);
            }

        }
    };

    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String cmd = msg.obj.toString();
            // Both commands read the queue row at downloadIndex, so that index has to be valid for
            // data2 when a message arrives.
            HashMap<String,String> map=data2.get(downloadIndex);
            if (cmd.equalsIgnoreCase("0")) {
                int percent = msg.what;
                // Reaching 100 only clears isDownLoad. The next queued city is started only when
                // status 4 arrives.
                if(percent==100) {
                    isDownLoad=false;
                }
                map.put("percent",percent+"");
                adapter2.notifyDataSetChanged();

                // The matching city row is found by name, so both tabs show the same percent.
                map=data.get(getIndex(data,map));
                map.put("percent",percent+"");
                adapter.notifyDataSetChanged();
            }
            else if (cmd.equalsIgnoreCase("4")) {
                // The first queued entry that is not at 100 is passed to downloadMap. downloadIndex
                // points at it, so later progress updates that row.
                if(isDownLoad==false && data2.size()>0){
                    for (int i=0;i<data2.size();i++){
                        HashMap<String,String> map0=data2.get(i);
                        if(!map0.get("percent").equalsIgnoreCase("100")){
                            downloadIndex=i;
                            downloadMap(data2.get(i).get("name"));
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * closeProgressDialog runs whether or not the manager accepts the city. isDownLoad becomes
     * true only when downloadByCityName returns true.
     */
    private void downloadMap(String name){
        try {
            boolean isExist = amapManager.downloadByCityName(name);
            com.belrero.gst.util.DialogHelper.closeProgressDialog();
            if (!isExist) {
                showShortToast("下载离线地图数据失败");
            } else {
                showShortToast("开始下载离线地图数据");
                isDownLoad=true;
            }
        }catch (Exception e){
            e.printStackTrace();
            showShortToast("开启下载失败，请检查网络是否开启！");
        }

    }

    public void deleteDownloadMap(String name) {
        // An empty name only shows a toast and removes nothing.
        if ("".equals(name)) {
            showShortToast("请输入城市名字");
        } else {
            amapManager.remove(name);
            showShortToast("删除离线地图数据");
        }
    }

    /**
     * 暂停下载
     */

    public void pauseDownload() {
        amapManager.pause();
    }

    /**
     * 停止下载
     */

    public void stopDownload() {
        amapManager.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseDownload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The range check protects against downloadIndex pointing past the end of data2 after the
        // queue was rebuilt with fewer entries.
        if(isDownLoad && downloadIndex>-1 && downloadIndex<data2.size()){
            downloadMap(data2.get(downloadIndex).get("name"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopDownload();
    }

}

/*
 * Static fields shared by every screen for the life of the process. They hold device and app
 * details filled by CommonMethod.getDeviceInfo, the current selections of event, road and
 * stations, broadcast action names and map feature toggles. They also hold cached lists, login
 * file names and sign-in settings. Nothing here is synchronized or saved, so values are lost when
 * the process ends and change only when code assigns them. Readers depend on the order of writes;
 * for example, the device fields stay null until getDeviceInfo runs.
 */
package com.belrero.gst.common;

import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.YTCardShopMDL;

import java.util.HashMap;
import java.util.List;

public class GlobalData {
	public static String imei;// 唯一标识
	public static String deviceversion;// 设备版本号
	public static String devicemodel;// 设备型号
	public static String appname;// APP名称
	public static String appversion;// APP版本号
	public static EventMDL selectEventItem;// 选中事件
	/**
	 * Starts at 0 in each new process.
	 */
	public static long RunTime = 0;// 程序运行时间
	public static int picIndex = 0;// 自定义大头针创建索引
	/**
	 * The sender and the receiver of road-status broadcasts must use the same field to meet on one
	 * action string.
	 */
	public static String RecRoadlineStatuBroadcast = "com.belrero.gst.roadlinestatu.rec";//接收路况广播通道
	public static String SendRoadlineStatuBroadcast = "com.belrero.gst.roadlinestatu.send";//发送路况广播通道
	
	public static Object threadDBLock = "";// 创建数据库加锁
	public static Object threadBaiduMapLock = "";// 加载地图加锁

	public static String cachePath = "/sdcard/gst/Picture/";//临时存放图片的地址地址
	public static boolean isTrafficEventActivity=false;//设置从服务区页面跳转到事件列表页
	public static boolean isLoadRoadList=false;//是否已经加载道路列表
	/**
	 * Null until something loads the list, so readers must check for null before iterating.
	 */
	public static List<HashMap<String, String>> ByPassPic_data=null;//用于存储便捷通行员工照片
	public static List<YTCardShopMDL> YTCard_network=null;
	public static boolean ServiceState=true;//用于记录服务状态
	public static String FileName="Login";//创建登录信息储存文件
	public static String Third_FileName="ThirdLogin";//创建登录信息储存文件
	public static String CommondMessage="CommonMessage";
	public static String Price_Content="";
	public static int Price_SelectIndex=0;
	
	//第三方登录APPKEY
	public static String QQAPP_KEY="";
	public static String SinaAPP_KEY="";
	
	public static String RedirectUrl="";
	
	/**
	 * These Highway_ fields start as null or false and hold only the last values assigned.
	 */
	public static RoadOldMDL Highway_SelectedRaod;//用于接受广播，返回路况
	public static List<RoadOldMDL> Highway_roads;//保存最新的路段到获取路段信息的广播通道
	public static String Highway_Direction;//阻断事件恒发送方向到收藏
	public static boolean Highway_IsAlreadyFav;//判断当前路段是否添加到常用
	/**
	 * The concatenation produces one comma-separated scope list with no spaces between entries.
	 */
	public static final String SCOPE =  
            "email,direct_messages_read,direct_messages_write,"  
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"  
                    + "follow_app_official_microblog," + "invitation_write"; 
	
	/**
	 * Starting toggles: GPS and broadcast on, tilt and live traffic off. Each resets when the
	 * process restarts.
	 */
	public static boolean isGPS = true;// 判断GPS服务是否打开
	public static boolean isTilt = false;// 判断Title服务是否打开
	public static boolean isRoadTraff = false;// 判断实时路况是否打开
	public static boolean isBroadcast=true;//判断是否打开智能广播
	
	public static String startStationid = "";// 起点服务区ID
	public static String endStationid = "";// 终点服务区ID
	public static String selectRoadOldid="";//在覆盖物选择路段
}

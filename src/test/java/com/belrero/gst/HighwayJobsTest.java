package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.DevicePoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class HighwayJobsTest {

	static int users = 0;

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	/** The start: splash, home, and the data sync that fills the local road tables. */
	private MainActivity start() throws Exception {
		AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		MainActivity main = AppRunner.follow(MainActivity.class, 20000);
		assertTrue("sync", AppRunner.waitFor(() -> new RoadOldDAL(main).SelectOrderByArea().size() > 0
				&& new DevicePoiDAL(main).Select().size() > 0, 30000));
		return main;
	}

	/** A registered, logged-in user, through the app's own UserWS calls. */
	private UserMDL login() throws Exception {
		String ucode = "1380000" + (1000 + ++users);
		UserWS ws = new UserWS();
		ws.getCode("dev1", ucode);
		assertTrue(com.belrero.util.JsonUtil.GetJsonStatu(ws.register("dev1", ucode, "pw123", "robo", "1.0", GstServer.lastCode())));
		UserMDL user = (UserMDL) JsonTransfer.fromJson(ws.login(ucode, "pw123"), new TypeToken<UserMDL>() {
		}.getType());
		user.setPassword("pw123");
		CurrApplication.getInstance_2().setUserLoginer(user);
		CurrApplication.getInstance_2().setLogin(true);
		return user;
	}

	private HighWayListActivity highwayList(MainActivity main) throws Exception {
		AppRunner.waitFor(() -> main.findViewById(R.id.btnHighway) != null, 5000);
		main.findViewById(R.id.btnHighway).performClick();
		return AppRunner.follow(HighWayListActivity.class, 5000);
	}

	private static boolean shows(Activity a, String text) {
		for (String t : AppRunner.texts(a))
			if (t.contains(text))
				return true;
		return false;
	}

	@Test
	public void j22HighwayListTabs() throws Exception {
		MainActivity main = start();
		login();
		HighWayListActivity list = highwayList(main);
		assertTrue(AppRunner.texts(list).toString(), AppRunner.waitFor(() -> shows(list, "广佛高速"), 10000));
		System.out.println("NEAR " + AppRunner.texts(list));
		list.findViewById(R.id.rbCommonlyway).performClick();
		AppRunner.waitFor(() -> shows(list, "火村"), 10000);
		System.out.println("HOT " + AppRunner.texts(list));
		list.findViewById(R.id.rbAllRoadList).performClick();
		AppRunner.waitFor(() -> false, 2000);
		System.out.println("ALL " + AppRunner.texts(list));
		list.findViewById(R.id.rbHighWayFav).performClick();
		AppRunner.waitFor(() -> false, 2000);
		System.out.println("FAV " + AppRunner.texts(list));
		list.findViewById(R.id.rbSnapShotFav).performClick();
		AppRunner.waitFor(() -> false, 2000);
		System.out.println("SNAP " + AppRunner.texts(list));
	}

	/** Opens the road from the all-roads tab as the user does; the tab screen the app starts. */
	private AllRoadDetailTabActivity openRoad(HighWayListActivity list, String name) throws Exception {
		list.findViewById(R.id.rbAllRoadList).performClick();
		assertTrue(AppRunner.waitFor(() -> shows(list, name), 5000));
		ListView lv = (ListView) list.allRoadListView.getView().findViewById(R.id.listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i).toString().contains(name))
				lv.performItemClick(null, i, 0);
		return AppRunner.follow(AllRoadDetailTabActivity.class, 5000);
	}

	/** The tab's content activity, started with the intent the tab activity gave its tab. */
	private static <T extends Activity> T tab(android.app.TabActivity host, String tag, Class<T> cls) {
		android.widget.TabHost.TabSpec spec = org.robolectric.Shadows.shadowOf(host.getTabHost()).getSpecByTag(tag);
		Intent intent = org.robolectric.Shadows.shadowOf(spec).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return AppRunner.launch(cls, intent);
	}

	/** The shown views with the given id under root. */
	private static List<View> views(View root, int id) {
		List<View> out = new java.util.ArrayList<View>();
		if (root.getId() == id && root.isShown())
			out.add(root);
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
				out.addAll(views(((android.view.ViewGroup) root).getChildAt(i), id));
		return out;
	}

	private static String dialogTexts() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d == null)
			return "";
		List<String> out = new java.util.ArrayList<String>();
		collect(d.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
			out.add(((android.widget.TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void j23RoadQuickView() throws Exception {
		MainActivity main = start();
		login();
		AllRoadDetailTabActivity road = openRoad(highwayList(main), "广深高速");
		SimpleTrafficLiveSiteActivity quick = tab(road, "tab1", SimpleTrafficLiveSiteActivity.class);
		AppRunner.waitFor(() -> shows(quick, "火村"), 8000);
		System.out.println("QUICK " + AppRunner.texts(quick));
		View root = quick.getWindow().getDecorView();
		int[] ids = { R.id.btn_event_left, R.id.btn_com_left, R.id.btn_vms_left, R.id.btn_camera_left, R.id.btn_service_left, R.id.btn_event_right, R.id.btn_vms_right, R.id.btn_camera_right, R.id.rlTitlePanel };
		for (int id : ids) {
			List<View> b = views(root, id);
			System.out.println("BTN " + quick.getResources().getResourceEntryName(id) + " " + b.size());
			if (b.size() > 0) {
				b.get(0).performClick();
				AppRunner.waitFor(() -> false, 1500);
				System.out.println("DLG " + dialogTexts() + " toast " + ShadowToast.getTextOfLatestToast());
				android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
				if (d != null) d.dismiss();
			}
		}
	}

	@Test
	public void explore2() throws Exception {
		MainActivity main = start();
		login();
		HighWayListActivity list = highwayList(main);
		AllRoadDetailTabActivity road = openRoad(list, "广深高速");
		FavRoadMapActivity map = tab(road, "tab4", FavRoadMapActivity.class);
		AppRunner.waitFor(() -> map.tollMarkers.size() > 0, 5000);
		map.btnMenu.performClick();
		map.btnService.setChecked(true);
		map.btnCCTV.setChecked(true);
		map.btnEvent.setChecked(true);
		map.btnConstruction.setChecked(true);
		AppRunner.waitFor(() -> false, 5000);
		for (com.amap.api.maps.model.Marker m : map.aMap.getMapScreenMarkers())
			System.out.println("M " + m.getTitle() + " | " + m.getSnippet());
		map.aMap.performMarkerClick(map.tollMarkers.get(0));
		AppRunner.waitFor(() -> false, 1000);
		System.out.println("TOLLDLG " + dialogTexts());
		View navi = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnNavi);
		navi.performClick();
		AppRunner.waitFor(() -> false, 1000);
		System.out.println("NAVI " + org.robolectric.Shadows.shadowOf(map).getNextStartedActivity());
		// J27 star
		SimpleTrafficLiveSiteActivity quick = tab(road, "tab1", SimpleTrafficLiveSiteActivity.class);
		AppRunner.waitFor(() -> false, 2000);
		quick.getRightButton().performClick();
		AppRunner.waitFor(() -> false, 2000);
		System.out.println("STAR " + ShadowToast.getTextOfLatestToast());
		// hot line
		list.findViewById(R.id.rbCommonlyway).performClick();
		AppRunner.waitFor(() -> shows(list, "火村"), 5000);
		ListView hl = (ListView) list.commonlyRoadListView.getView().findViewById(android.R.id.list);
		hl.performItemClick(null, 1, 0);
		CommonlywayDetaiTabActivity line = AppRunner.follow(CommonlywayDetaiTabActivity.class, 5000);
		AMapCommonActivity route = tab(line, "tab1", AMapCommonActivity.class);
		AppRunner.waitFor(() -> false, 5000);
		System.out.println("ROUTE " + AppRunner.texts(route) + " lines " + route.aMap.getPolylines().size());
		for (com.amap.api.maps.model.Marker m : route.aMap.getMapScreenMarkers())
			System.out.println("RM " + m.getTitle() + " | " + m.getSnippet());
		MyLineSnapShotActivity ls = tab(line, "tab2", MyLineSnapShotActivity.class);
		AppRunner.waitFor(() -> false, 4000);
		System.out.println("LSNAP " + AppRunner.texts(ls));
		MyLineBroadcastActivity lb = tab(line, "tab3", MyLineBroadcastActivity.class);
		AppRunner.waitFor(() -> false, 4000);
		System.out.println("LEV " + AppRunner.texts(lb));
		MyLineServiceAreaActivity la = tab(line, "tab4", MyLineServiceAreaActivity.class);
		AppRunner.waitFor(() -> false, 4000);
		System.out.println("LSERV " + AppRunner.texts(la));
	}

	@Test
	public void explore() throws Exception {
		MainActivity main = start();
		login();
		AllRoadDetailTabActivity road = openRoad(highwayList(main), "广深高速");
		FavRoadEventActivity ev = tab(road, "tab2", FavRoadEventActivity.class);
		AppRunner.waitFor(() -> false, 4000);
		System.out.println("EV0 " + AppRunner.texts(ev));
		for (int id : new int[] { R.id.rbTrafficEvent, R.id.rbConstruction, R.id.rbBroadcast }) {
			ev.findViewById(id).performClick();
			AppRunner.waitFor(() -> false, 3000);
			System.out.println("EV " + AppRunner.texts(ev));
		}
		FavRoadSnapShotActivity snap = tab(road, "tab3", FavRoadSnapShotActivity.class);
		AppRunner.waitFor(() -> false, 4000);
		System.out.println("SNAP " + AppRunner.texts(snap));
		FavRoadMapActivity map = tab(road, "tab4", FavRoadMapActivity.class);
		AppRunner.waitFor(() -> false, 4000);
		System.out.println("MAP " + AppRunner.texts(map));
		System.out.println("MARKERS " + map.aMap.getMapScreenMarkers().size());
		for (com.amap.api.maps.model.Marker m : map.aMap.getMapScreenMarkers())
			System.out.println("M " + m.getTitle() + " | " + m.getSnippet());
	}
}

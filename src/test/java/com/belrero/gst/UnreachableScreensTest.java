/*
 * Robolectric checks of screens that are opened by launching them directly with hand-built intents
 * and logged-in users: car teams, pushed roads, the toll-card tabs, road and service-area screens,
 * the schematic map, navigation and the outlet search. Users are registered and logged in through
 * UserWS, and as() makes one of them current in CurrApplication, so the current user is whoever
 * was set last. Server-side effects are checked directly through CarTeamWS and PushWS rather than
 * only on screen. Each test uses its own phone numbers, and teamOf reads a user's first team, so
 * these numbers must not repeat across tests. Helpers poll adapters and toasts with timeouts, and
 * tab() starts tab contents by hand.
 */
package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.webservice.CarTeamWS;
import com.belrero.gst.webservice.PushWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class UnreachableScreensTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	// home as the program starts it, with the data sync that fills the local road tables
	private static MainActivity home() throws Exception {
		// The wait ends once RoadOldDAL.Select() returns at least one row. Tests that read local
		// road or POI data call home() first.
		return AppRunner.home(main -> new RoadOldDAL(main).Select().size() > 0);
	}

	// a registered user, logged in through the app's own UserWS calls
	private static UserMDL login(String ucode) {
		UserWS ws = new UserWS();
		// getCode must come before register, because register is passed GstServer.lastCode(),
		// which is read after this call.
		ws.getCode("dev-" + ucode, ucode);
		// The nickname is "u" plus ucode from index 7, so "13800046001" gives "u6001". A ucode
		// shorter than 7 characters would throw StringIndexOutOfBoundsException.
		ws.register("dev-" + ucode, ucode, "pw1234", "u" + ucode.substring(7), "1", GstServer.lastCode());
		// login returns JSON text that JsonTransfer turns into a UserMDL through a Gson TypeToken.
		// Its userid is what the later CarTeamWS and PushWS calls use.
		UserMDL user = (UserMDL) JsonTransfer.fromJson(ws.login(ucode, "pw1234"), new TypeToken<UserMDL>() {
		}.getType());
		// Logging in also makes the user current, so a test that logs in two users ends with the
		// second one current until as() switches back.
		as(user);
		return user;
	}

	private static void as(UserMDL user) {
		// Sets both the user object and the login flag on the application object. Tests call it to
		// switch users between screens without logging in again.
		CurrApplication.getCurrApplication().setUserLoginer(user);
		CurrApplication.getCurrApplication().setLogin(true);
	}

	private static Intent extras(String... kv) {
		// Arguments are key, value pairs: extras("roadoldid", "1") puts one string extra, and no
		// arguments give an empty intent. An odd count makes kv[k + 1] throw
		// ArrayIndexOutOfBoundsException.
		Intent i = new Intent();
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	private static ListAdapter rows(ListView lv, int n) {
		// Polls for up to 10 s for an adapter with at least n rows, then returns the adapter
		// whether or not the wait succeeded. If no adapter was set by then, null is returned.
		AppRunner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= n, 10000);
		return lv.getAdapter();
	}

	private static void tap(ListView lv, int row) {
		// The row view is built fresh by the adapter rather than taken from the ListView's
		// children, so rows that are not laid out can still be tapped. The row index is passed as
		// both position and id.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	private static String toastAfter(View button) {
		// Resetting first keeps an earlier toast from ending the wait. If no toast appears within
		// 10 s, null is returned.
		ShadowToast.reset();
		button.performClick();
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void fill(View v, String text) {
		((EditText) v).setText(text);
	}

	private static boolean shows(Activity a, String text) {
		// Matches substrings, unlike AppRunner.texts(a).contains, which needs a whole text to be
		// equal.
		for (String t : AppRunner.texts(a))
			if (t.contains(text))
				return true;
		return false;
	}

	private static int myTeams(UserMDL u) throws Exception {
		// The team count is the length of the "data" array in the getMyteam response.
		return new CarTeamWS().getMyteam(u.getUserid()).getJSONArray("data").length();
	}

	@Test
	public void carTeamCreateSearchJoinLeaveDelete() throws Exception {
		UserMDL a = login("13800046001");
		CarTeamActivity ct = AppRunner.launch(CarTeamActivity.class, new Intent());
		// The right title button opens the create dialog; the name and both password fields are
		// filled with matching passwords before OK.
		ct.findViewById(R.id.btnBaseRight).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		fill(create.findViewById(R.id.etName), "周末车队");
		fill(create.findViewById(R.id.etPassword), "abc");
		fill(create.findViewById(R.id.etPwdAgain), "abc");
		create.findViewById(R.id.btnOk).performClick();
		ListView lv = (ListView) ct.findViewById(R.id.lvCarteam);
		// The new team must be the first row of the creator's list.
		assertEquals("周末车队", ((com.belrero.gst.model.CarteamMDL) rows(lv, 1).getItem(0)).getTeamname());

		// another user finds the team and joins it with its password
		UserMDL b = login("13800046002");
		CarTeamActivity ct2 = AppRunner.launch(CarTeamActivity.class, new Intent());
		((android.widget.RadioButton) ct2.findViewById(R.id.rbSearchTeam)).setChecked(true);
		((EditText) ct2.findViewById(R.id.etTeamName)).setText("周末");
		ct2.findViewById(R.id.btnSearch).performClick();
		ListView lv2 = (ListView) ct2.findViewById(R.id.lvCarteam);
		rows(lv2, 1);
		tap(lv2, 0);
		Dialog join = ShadowDialog.getLatestDialog();
		fill(join.findViewById(R.id.etPwd), "abc");
		join.findViewById(R.id.btnJoin).performClick();
		// A successful join opens the member screen, which must list two members, creator and
		// joiner.
		TeammateActivity mates = AppRunner.follow(TeammateActivity.class, 10000);
		assertEquals(2, rows((ListView) mates.findViewById(R.id.lvTeammate), 2).getCount());
		// going online (m019), then leaving (m021)
		mates.findViewById(R.id.btnSetOnline).performClick();
		// tvOnline becoming visible shows that the online request has finished.
		AppRunner.waitFor(() -> mates.findViewById(R.id.tvOnline).getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.VISIBLE, mates.findViewById(R.id.tvOnline).getVisibility());
		mates.findViewById(R.id.btnOperate).performClick();
		// Confirming the leave dialog finishes the activity; the server must then report no team
		// for b.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(mates::isFinishing, 10000);
		assertEquals(0, myTeams(b));

		// the creator opens the team from his list and deletes it (m018)
		as(a);
		// With b gone, the team has one member, so openTeam waits for a single row.
		TeammateActivity own = openTeam(1);
		assertEquals(1, ((ListView) own.findViewById(R.id.lvTeammate)).getAdapter().getCount());
		own.findViewById(R.id.btnOperate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(own::isFinishing, 10000);
		// Deleting leaves the creator with no team on the server.
		assertEquals(0, myTeams(a));
	}

	@Test
	public void carTeamRulesWrongPasswordAndMismatch() throws Exception {
		UserMDL a = login("13800046003");
		// The first team is created directly through CarTeamWS, so a already has one team. A count
		// of 1 after the dialog shows that the mismatched passwords created nothing.
		new CarTeamWS().createCarteam(a.getUserid(), "夜行车队", "pw");
		CarTeamActivity ct = AppRunner.launch(CarTeamActivity.class, new Intent());
		// mismatched passwords clear both fields and create nothing
		ct.findViewById(R.id.btnBaseRight).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		fill(create.findViewById(R.id.etName), "新车队");
		fill(create.findViewById(R.id.etPassword), "one");
		fill(create.findViewById(R.id.etPwdAgain), "two");
		create.findViewById(R.id.btnOk).performClick();
		// The cleared password field is how the mismatch shows in the dialog.
		assertEquals("", ((EditText) create.findViewById(R.id.etPassword)).getText().toString());
		assertEquals(1, myTeams(a));
		// a wrong password does not join
		UserMDL b = login("13800046004");
		CarTeamActivity ct2 = AppRunner.launch(CarTeamActivity.class, new Intent());
		((android.widget.RadioButton) ct2.findViewById(R.id.rbSearchTeam)).setChecked(true);
		((EditText) ct2.findViewById(R.id.etTeamName)).setText("夜行");
		ct2.findViewById(R.id.btnSearch).performClick();
		ListView lv2 = (ListView) ct2.findViewById(R.id.lvCarteam);
		rows(lv2, 1);
		tap(lv2, 0);
		Dialog join = ShadowDialog.getLatestDialog();
		fill(join.findViewById(R.id.etPwd), "bad");
		join.findViewById(R.id.btnJoin).performClick();
		// The condition never holds, so this waits the full 1.5 s for the join attempt to finish
		// before the server is asked.
		AppRunner.waitFor(() -> false, 1500);
		assertEquals(0, myTeams(b));
	}

	// a's team, joined by b with its password (m020), then opened by the current user from his team list
	private static TeammateActivity teamOf(UserMDL a, UserMDL b, String name) throws Exception {
		// The team gets an empty password, which the join below repeats.
		new CarTeamWS().createCarteam(a.getUserid(), name, "");
		// Takes the teamid of a's first team, so a must have no other team when this runs.
		String teamid = new CarTeamWS().getMyteam(a.getUserid()).getJSONArray("data").getJSONObject(0).getString("teamid");
		new CarTeamWS().joinCarTeam(b.getUserid(), teamid, "");
		// The team is opened by whoever is current, not necessarily a; the wait is for both
		// members to be listed.
		return openTeam(2);
	}

	// the current user's first team, opened from his team list, once its members are listed
	private static TeammateActivity openTeam(int members) throws Exception {
		// A fresh CarTeamActivity is launched each time, so the list reflects the server's current
		// teams for the current user.
		CarTeamActivity ct = AppRunner.launch(CarTeamActivity.class, new Intent());
		ListView lv = (ListView) ct.findViewById(R.id.lvCarteam);
		rows(lv, 1);
		tap(lv, 0);
		// Tapping row 0 opens the member screen. The caller's expected member count decides how
		// long the list must grow before it is returned.
		TeammateActivity mates = AppRunner.follow(TeammateActivity.class, 5000);
		rows((ListView) mates.findViewById(R.id.lvTeammate), members);
		return mates;
	}

	private static View row(ListView lv, int row, int id) {
		// Builds the row view from the adapter each time, so repeated calls inside waitFor see the
		// adapter's current data.
		return lv.getAdapter().getView(row, null, lv).findViewById(id);
	}

	@Test
	public void carTeamMemberShowsOfflineUntilOnline() throws Exception {
		UserMDL a = login("13800046005");
		UserMDL b = login("13800046006");
		// After both logins b is current, so the team is opened as the member rather than the
		// creator.
		TeammateActivity mates = teamOf(a, b, "通勤车队");
		ListView lv = (ListView) mates.findViewById(R.id.lvTeammate);
		// Row 1's online icon is GONE before anyone goes online.
		assertEquals(View.GONE, row(lv, 1, R.id.imgOnline).getVisibility());
		mates.findViewById(R.id.btnSetOnline).performClick();
		AppRunner.waitFor(() -> row(lv, 1, R.id.imgOnline).getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.VISIBLE, row(lv, 1, R.id.imgOnline).getVisibility());
		// opened again, the team shows b online; a, not online, still gets the 上线 button
		TeammateActivity again = openTeam(2);
		assertEquals(View.VISIBLE, again.findViewById(R.id.tvOnline).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.btnSetOnline).getVisibility());
		as(a);
		assertEquals(View.VISIBLE, openTeam(2).findViewById(R.id.btnSetOnline).getVisibility());
	}

	@Test
	public void carTeamCreatorEditModeRemovesMember() throws Exception {
		UserMDL a = login("13800046007");
		UserMDL b = login("13800046008");
		// Switching back to a means teamOf opens the team as its creator, whose right title button
		// enters edit mode.
		as(a);
		TeammateActivity own = teamOf(a, b, "车友车队");
		ListView lv = (ListView) own.findViewById(R.id.lvTeammate);
		own.findViewById(R.id.btnBaseRight).performClick();
		// In edit mode row 1 shows a remove button. Its click must shrink the list to one row and
		// take b out of the team on the server.
		View remove = row(lv, 1, R.id.btnClickOf);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		AppRunner.waitFor(() -> lv.getAdapter().getCount() == 1, 10000);
		assertEquals(0, myTeams(b));
	}

	private static String toastAfterTap(ListView lv, int row) {
		// Same as toastAfter, but for a list item: the old toast is cleared and the wait allows up
		// to 10 s.
		ShadowToast.reset();
		tap(lv, row);
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void pushRoadAddAndRemove() throws Exception {
		// home() runs first so the local road table that the push screen lists is already filled.
		home();
		UserMDL u = login("13800047001");
		PushRoadActivity push = AppRunner.launch(PushRoadActivity.class, new Intent());
		ListView lv = (ListView) push.findViewById(R.id.lvRoad);
		// Tapping row 1 toggles its push. The first instance adds it and a fresh instance removes
		// it, and PushWS must report one road and then none.
		rows(lv, 2);
		assertEquals("添加推送成功！", toastAfterTap(lv, 1));
		assertEquals(1, new PushWS().getPushRoad(u.getUserid()).getJSONArray("data").length());
		// opened again, the road shows as pushed (c019) and a tap removes it
		PushRoadActivity again = AppRunner.launch(PushRoadActivity.class, new Intent());
		ListView lv2 = (ListView) again.findViewById(R.id.lvRoad);
		rows(lv2, 2);
		assertEquals("取消推送成功！", toastAfterTap(lv2, 1));
		assertEquals(0, new PushWS().getPushRoad(u.getUserid()).getJSONArray("data").length());
	}

	// the current tab's screen, launched with the intent its tab holds (Robolectric leaves tab contents unstarted)
	private static <T extends Activity> T tab(android.app.TabActivity host, Class<T> cls) {
		// Reads the content intent of the tab that is current, checks that it targets the expected
		// class, and launches that class with it.
		Intent i = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return AppRunner.launch(cls, i);
	}

	// picks an item of the single-choice list the tapped field opens
	private static void choose(View field, int item) {
		// The field's click opens a single-choice AlertDialog; the chosen item is clicked through
		// its shadow, which picks it as a user would.
		field.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
	}

	@Test
	public void tollCardNewsOutletsAndHotline() throws Exception {
		YTCardTabActivity tabs = AppRunner.launch(YTCardTabActivity.class, new Intent());
		// The news tab is the current tab right after launch, so it can be started without a
		// click.
		YTCardActivity news = tab(tabs, YTCardActivity.class);
		ListView lv = (ListView) news.findViewById(R.id.listView);
		rows(lv, 2);
		tap(lv, 0);
		YTCardNewDetailActivity detail = AppRunner.follow(YTCardNewDetailActivity.class, 5000);
		// The detail content is a WebView. Once a URL has been loaded into it, a separate
		// HttpURLConnection fetches the same URL and must get status 200; the URL is the message
		// if not.
		android.webkit.WebView web = (android.webkit.WebView) detail.findViewById(R.id.tvContent);
		AppRunner.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
		String url = shadowOf(web).getLastLoadedUrl();
		java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(url, 200, con.getResponseCode());

		// outlets near the user, then the search by area, city and type
		((android.widget.RadioButton) tabs.findViewById(R.id.rbtab3)).setChecked(true);
		YTCardBusinessNetWorkActivity outlets = tab(tabs, YTCardBusinessNetWorkActivity.class);
		// The nearby list is the ListView inside the pull-to-refresh widget.
		ListView near = ((com.belrero.widget.pulltorefresh.PullToRefreshListView) outlets.findViewById(R.id.lvPullList)).getRefreshableView();
		assertTrue(rows(near, 1).getCount() > 0);
		outlets.findViewById(R.id.btnBaseRight).performClick();
		YTCardNWFindActivity find = AppRunner.follow(YTCardNWFindActivity.class, 5000);
		// The pickers are used only once both the area and the type arrays are filled.
		AppRunner.waitFor(() -> find.aeraArray != null && find.nwtypeArray != null, 10000);
		// Area, city and type are picked in that order, each at item 0; city item 0 must read
		// "广州".
		choose(find.findViewById(R.id.tvAera), 0);
		choose(find.findViewById(R.id.tvCity), 0);
		choose(find.findViewById(R.id.tvNWType), 0);
		assertEquals("广州", ((TextView) find.findViewById(R.id.tvCity)).getText().toString());
		find.findViewById(R.id.btnQuery).performClick();
		NewYTCardNetworkResultActivity result = AppRunner.follow(NewYTCardNetworkResultActivity.class, 10000);
		// The result screen must show the outlet's name as part of some text and its distance as a
		// whole text.
		assertTrue(shows(result, "天河客服网点"));
		assertTrue(AppRunner.texts(result).toString(), AppRunner.texts(result).contains("9.2km"));

		((android.widget.RadioButton) tabs.findViewById(R.id.rbtab4)).setChecked(true);
		Activity hotline = tab(tabs, YTCardCustomerServiceActivity.class);
		hotline.findViewById(R.id.btnCall).performClick();
		// The call button starts an intent whose data is a tel: URI.
		assertTrue(shadowOf(hotline).getNextStartedActivity().getDataString().startsWith("tel:"));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tvBaseTitle)).getText().toString();
	}

	@Test
	public void restRoadScreensOpenWithTheirData() throws Exception {
		MainActivity main = home();
		// traffic events of one road (EventView rows, then the construction page)
		Intent road = new Intent();
		// This screen takes RoadOldID as an int extra, unlike the string extras passed to the
		// other screens.
		road.putExtra("RoadOldID", 1);
		RoadTrafficEventActivity events = AppRunner.launch(RoadTrafficEventActivity.class, road);
		AppRunner.waitFor(() -> shows(events, "追尾"), 10000);
		assertTrue(AppRunner.texts(events).toString(), shows(events, "追尾"));
		((android.widget.RadioButton) events.findViewById(R.id.rbConstruction)).setChecked(true);
		AppRunner.waitFor(() -> false, 1000);
		// a road without events keeps the no-data image (the list's first child) shown
		road.putExtra("RoadOldID", 4);
		RoadTrafficEventActivity none = AppRunner.launch(RoadTrafficEventActivity.class, road);
		View noData = none.eventView.getChildAt(0);
		// The result of waitFor is asserted, so the no-data image must become visible within 5 s.
		assertTrue(AppRunner.waitFor(() -> noData.getVisibility() == View.VISIBLE, 5000));

		MyLineServiceActivity line = AppRunner.launch(MyLineServiceActivity.class, extras("roadoldid", "1", "ShortName", "广深高速", "direction", "1"));
		// The list is checked for null first, since findViewById returns null until that layout is
		// present.
		AppRunner.waitFor(() -> line.findViewById(R.id.lvLineStation) != null
				&& ((ListView) line.findViewById(R.id.lvLineStation)).getCount() > 0, 10000);
		assertTrue(AppRunner.texts(line).toString(), ((ListView) line.findViewById(R.id.lvLineStation)).getCount() > 0);

		FavRoadDetailTabActivity fav = AppRunner.launch(FavRoadDetailTabActivity.class, extras("roadoldid", "1"));
		// The snapshot tab is current at launch and must get the road's short name in its intent.
		FavRoadSnapShotActivity snap = tab(fav, FavRoadSnapShotActivity.class);
		assertEquals("广深高速", snap.getIntent().getStringExtra("ShortName"));
		// each radio opens the tab it names
		android.widget.RadioButton mapRadio = (android.widget.RadioButton) fav.findViewById(R.id.rbtab3);
		assertEquals("高速快拍", ((android.widget.RadioButton) fav.findViewById(R.id.rbtab1)).getText().toString());
		assertEquals("高速地图", mapRadio.getText().toString());
		// Clicking the map radio must make FavRoadMapActivity the current tab, which tab()
		// asserts.
		mapRadio.performClick();
		tab(fav, FavRoadMapActivity.class);

		com.belrero.gst.model.RoadPoiMDL area = null;
		// Keeps the first POI of type 全部服务区. If none exists, area stays null and the launch below
		// throws NullPointerException.
		for (com.belrero.gst.model.RoadPoiMDL p : new com.belrero.gst.sqlservice.RoadPoiDAL(main).Select())
			if (p.getPoiType() == com.belrero.gst.common.PoiTypeEnum.全部服务区 && area == null)
				area = p;
		ServiceAreaDetailActivity detail = AppRunner.launch(ServiceAreaDetailActivity.class, extras("PoiID", area.getPoiId() + ""));
		String name = area.getName();
		AppRunner.waitFor(() -> shows(detail, name), 5000);
		assertTrue(shows(detail, name));

		CommonlywayActivity ways = AppRunner.launch(CommonlywayActivity.class, new Intent());
		assertTrue(rows((ListView) ways.findViewById(R.id.lvCommonlyway), 1).getCount() > 0);

		MinSimpleMapActivity simple = AppRunner.launch(MinSimpleMapActivity.class, new Intent());
		android.view.ViewGroup tile = (android.view.ViewGroup) simple.findViewById(R.id.llTile);
		AppRunner.waitFor(() -> tile.getChildCount() > 0, 20000);
		assertTrue(tile.getChildCount() > 0);
		// congested segments (c039 colours) are painted red on the map the tile view shows
		java.lang.reflect.Field sample = com.qozix.tileview.TileView.class.getDeclaredField("sample");
		sample.setAccessible(true);
		assertTrue(AppRunner.waitFor(() -> {
			try {
				return AppRunner.redPixels((android.graphics.Bitmap) sample.get(tile.getChildAt(0))) > 0;
			} catch (IllegalAccessException e) {
				return false;
			}
		}, 20000));

		NaviTestActivity navi = AppRunner.launch(NaviTestActivity.class, new Intent());
		// locationPois filling up shows that the navigation screen has received its POIs.
		AppRunner.waitFor(() -> navi.locationPois.size() > 0, 10000);
		assertTrue(navi.locationPois.size() > 0);
	}

	@Test
	public void restCardAndPictureScreensOpenWithTheirData() throws Exception {
		home();

		// the outlet result list reads what the outlet search leaves in GlobalData
		YTCardNWFindActivity find = AppRunner.launch(YTCardNWFindActivity.class, extras("lon", "113.27", "lat", "23.13"));
		AppRunner.waitFor(() -> find.aeraArray != null && find.nwtypeArray != null, 10000);
		choose(find.findViewById(R.id.tvAera), 0);
		choose(find.findViewById(R.id.tvCity), 0);
		find.findViewById(R.id.btnQuery).performClick();
		AppRunner.follow(NewYTCardNetworkResultActivity.class, 10000);
		// The older result screen, launched with the same coordinates, must show the outlet that
		// the search just found.
		YTCardNetworkResultActivity result = AppRunner.launch(YTCardNetworkResultActivity.class, extras("lon", "113.27", "lat", "23.13"));
		assertTrue(AppRunner.texts(result).toString(), shows(result, "天河客服网点"));

		// bypass pictures: the list screen fills the data the detail screen pages through
		ByPassPicActivity list = AppRunner.launch(ByPassPicActivity.class, new Intent());
		// The list screen fills GlobalData.ByPassPic_data; the detail screen is only launched once
		// it is filled.
		AppRunner.waitFor(() -> com.belrero.gst.common.GlobalData.ByPassPic_data != null
				&& com.belrero.gst.common.GlobalData.ByPassPic_data.size() > 0, 10000);
		Intent one = new Intent();
		// The int extra index 0 selects the first picture, whose name the detail screen must show.
		one.putExtra("index", 0);
		ByPassPicDetailActivity pic = AppRunner.launch(ByPassPicDetailActivity.class, one);
		assertEquals(com.belrero.gst.common.GlobalData.ByPassPic_data.get(0).get("name"),
				((TextView) pic.findViewById(R.id.tvName)).getText().toString());

		// the notice page is bundled with the app
		NewYTCardNoticeActivity notice = AppRunner.launch(NewYTCardNoticeActivity.class, new Intent());
		String page = shadowOf((android.webkit.WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("file:///android_asset/"));
		// Stripping the asset prefix gives the asset path. open throws if the page is not in the
		// app's assets, which fails the test.
		assertNotNull(notice.getAssets().open(page.substring("file:///android_asset/".length())));
	}

	@Test
	public void outletSearchRulesAskForAreaThenCity() throws Exception {
		YTCardNWFindActivity find = AppRunner.launch(YTCardNWFindActivity.class, extras("lon", "113.27", "lat", "23.13"));
		AppRunner.waitFor(() -> find.aeraArray != null && find.nwtypeArray != null, 10000);
		// Picking a city before an area gives a toast, and picking the third field before a city
		// gives another.
		assertEquals("请先选择片区！", toastAfter(find.findViewById(R.id.tvCity)));
		assertEquals("请先选择城市！", toastAfter(find.findViewById(R.id.tvPlace)));
		// no city yet: the query starts nothing
		find.findViewById(R.id.btnQuery).performClick();
		AppRunner.waitFor(() -> false, 1000);
		// With no city chosen, the query button must start no activity; the 1 s pause gives it
		// time to try.
		assertEquals(null, shadowOf(find).getNextStartedActivity());
	}
}

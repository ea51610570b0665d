/*
 * Acts as the navigation start screen. It shows the saved home and company points and sends taps
 * on the search box, shortcut buttons and labels to other screens with "type", "keyword",
 * "pointtype" or "pointtips" extras. When a home or company point already exists, a tap starts
 * navigation from the current location instead. loadData reads both points from NaviFavDAL on
 * every resume. homeFav and companyFav are shared by loadData, the click handler and the delete
 * dialog, and null means the point is not set, which makes a tap open address selection rather
 * than navigation.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.Navi;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.NaviFavMDL;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.widget.ComfirmDialog;
import com.belrero.gst.util.ObjectHelper;

public class NaviSearchActivity extends BaseActivity{

	/**
	 * NaviSearchFavActivity compares its "type" extra against these values with equalsIgnoreCase,
	 * and they are also stored as the record type in NaviFavDAL.
	 */
	public static String Type_Home="home";
	public static String Type_Company="company";
	public static String Type_Fav="fav";
	public static String Type_History="history";
	public static String Type_Other="other";
	
	
	/**
	 * Re-read from the application before each navigation launch rather than relying on the value
	 * obtained in onCreate.
	 */
	AMapLocation mLocation;
	EditText etSearch;
	Button btnSearch,btnPark,btnGas,btnWash,btnFix,btnService,btnStation;
	TextView tvHome,tvCompany,tvFav,tvHomeTip,tvCompanyTip,tvSetting;
	ImageView imgHomeDelete,imgCompanyDelete;
	NaviFavDAL favDAL;
	NaviFavMDL homeFav,companyFav;
	Navi navi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_navi_search);
		setTitle("导航");
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		tvHome = (TextView) findViewById(R.id.tvHome);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvHomeTip = (TextView) findViewById(R.id.tvHomeTip);
		tvCompanyTip = (TextView) findViewById(R.id.tvCompanyTip);
		tvFav = (TextView) findViewById(R.id.tvFav);
		tvSetting=(TextView) findViewById(R.id.tvSetting);
		imgHomeDelete = (ImageView) findViewById(R.id.imgHomeDelete);
		imgCompanyDelete = (ImageView) findViewById(R.id.imgCompanyDelete);
		btnPark = (Button) findViewById(R.id.btnPark);
		btnGas = (Button) findViewById(R.id.btnGas);
		btnWash = (Button) findViewById(R.id.btnWash);
		btnFix = (Button) findViewById(R.id.btnFix);
		btnService = (Button) findViewById(R.id.btnService);
		btnStation = (Button) findViewById(R.id.btnStation);
		
		favDAL=new NaviFavDAL(this);
		mLocation=getCurrApplication().getmLocation();
		navi=new Navi(this);
		
		// One listener serves every tappable view and dispatches on the view id, so each view
		// registered here needs its own branch in onClick or it reaches the final branch, which
		// casts the view to Button.
		btnSearch.setOnClickListener(clickListener);
		tvHome.setOnClickListener(clickListener);
		tvHomeTip.setOnClickListener(clickListener);
		tvCompany.setOnClickListener(clickListener);
		tvCompanyTip.setOnClickListener(clickListener);
		tvFav.setOnClickListener(clickListener);
		btnPark.setOnClickListener(clickListener);
		btnGas.setOnClickListener(clickListener);
		btnWash.setOnClickListener(clickListener);
		btnFix.setOnClickListener(clickListener);
		btnService.setOnClickListener(clickListener);
		btnStation.setOnClickListener(clickListener);
		imgCompanyDelete.setOnClickListener(clickListener);
		imgHomeDelete.setOnClickListener(clickListener);
		etSearch.setOnClickListener(clickListener);
		tvSetting.setOnClickListener(clickListener);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Tapping either the text field or the search button opens address selection in
			// Type_Other mode instead of searching in place.
			if (v.getId() == R.id.btnSearch || v.getId()==R.id.etSearch) {
				Bundle bundle = new Bundle();
				bundle.putString("type", Type_Other);
				openActivity(NaviSearchSelectAddressActvitiy.class, bundle);
				return;
			}
			if(v.getId()==R.id.btnBaseRight)
			{
				openActivity(OffLineMapActivity.class);
				return;
			}
			if (v.getId() == R.id.tvFav) {
				Bundle bundle=new Bundle();
				bundle.putString("type",Type_Fav);
				openActivity(NaviSearchFavActivity.class,bundle);
				
				return;
			}
			// With no saved home point, a tap opens address selection in Type_Home mode; with one,
			// it navigates straight there from the current location.
			if(v.getId()==R.id.tvHomeTip||v.getId()==R.id.tvHome){
				if(homeFav==null){
					Bundle bundle=new Bundle();
					bundle.putString("type",Type_Home);
					openActivity(NaviSearchSelectAddressActvitiy.class,bundle);
					
					return;
				}else{
					mLocation=getCurrApplication().getmLocation();
					// Without a location fix the tap does nothing.
					if(mLocation==null){
						return;
					}
					double y=ObjectHelper.Convert2Double(homeFav.getCoor_y());
					double x=ObjectHelper.Convert2Double(homeFav.getCoor_x());
					// Zero or negative coordinates are rejected before navigation; a point stored
					// with coor_y "31.2" and coor_x "121.5" becomes LatLng(31.2, 121.5), latitude
					// first.
					if(y<=0 || x<=0){
						return;
					}
					LatLng endCoor=new LatLng(y,x);
					navi.launchNavigator(true, mLocation, endCoor);
					return;
				}
			}
			// Follows the same flow as home, but only the location is checked before launching,
			// and the converted coordinates are passed on as they are.
			if(v.getId()==R.id.tvCompanyTip||v.getId()==R.id.tvCompany){
				if(companyFav==null){
					Bundle bundle=new Bundle();
					bundle.putString("type",Type_Company);
					
					openActivity(NaviSearchSelectAddressActvitiy.class,bundle);
					return;
				}else{
					mLocation=getCurrApplication().getmLocation();
					if(mLocation!=null){
						double y=ObjectHelper.Convert2Double(companyFav.getCoor_y());
						double x=ObjectHelper.Convert2Double(companyFav.getCoor_x());
						LatLng endCoor=new LatLng(y,x);
						navi.launchNavigator(true, mLocation, endCoor);
					}
					return;
				}
			}
			// The station and service buttons open a POI result list filtered by a PoiTypeEnum
			// code instead of running a keyword search.
			if (v.getId() == R.id.btnStation) {
				Bundle bundle = new Bundle();
				bundle.putString("pointtype",
						PoiTypeEnum.收费站.getCode());
				openActivity(NaviSearchResultPoiActivity.class,
						bundle);
				return;
			} else if (v.getId() == R.id.btnService) {
				Bundle bundle = new Bundle();
				bundle.putString("pointtype",
						PoiTypeEnum.全部服务区.getCode());
				openActivity(NaviSearchResultPoiActivity.class,
						bundle);
				return;
			} else if(v.getId()==R.id.imgHomeDelete){
				showDeleteDialog(Type_Home);
				return;
			} else if(v.getId()==R.id.imgCompanyDelete){
				showDeleteDialog(Type_Company);
				return;
			} else if(v.getId()==R.id.tvSetting){
				openActivity(NaviSearchSettingActivity.class);
				return;
			}else if (v.getId() == R.id.btnFix) {
				Bundle bundle = new Bundle();
				bundle.putString("keyword", "汽车维修");
				bundle.putString("type", Type_Other);
				Button etFix = (Button) v;
				bundle.putString("pointtips", etFix.getText()
						.toString());
				openActivity(NaviSearchResultActivity.class, bundle);
				return;
			}else {
				// Of the views registered in onCreate, only btnPark, btnGas and btnWash reach this
				// branch, so the cast holds; each button's label becomes both the keyword and the
				// tip.
				Button btn = (Button) v;
				Bundle bundle = new Bundle();
				bundle.putString("keyword", btn.getText().toString());
				bundle.putString("type", Type_Other);
				bundle.putString("pointtips", btn.getText().toString());
				openActivity(NaviSearchResultActivity.class, bundle);
				return;
			}

		}
	};
	/**
	 * Reloading on every resume picks up home or company points that were saved on the address
	 * selection screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	/**
	 * Views are only made visible here for points that exist; hiding them is done by the delete
	 * dialog.
	 */
	private void  loadData(){
		homeFav=favDAL.SelectType(Type_Home);
		if(homeFav!=null){
			tvHome.setText(homeFav.getName());
			tvHome.setVisibility(View.VISIBLE);
			imgHomeDelete.setVisibility(View.VISIBLE);
		}
		companyFav=favDAL.SelectType(Type_Company);
		if(companyFav!=null){
			tvCompany.setText(companyFav.getName());
			tvCompany.setVisibility(View.VISIBLE);
			imgCompanyDelete.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Any type other than Type_Company is treated as home, both for the message and for the
	 * delete.
	 */
	private void showDeleteDialog(final String type) {
		String msg = "";
		if (type.equalsIgnoreCase(Type_Company)) {
			msg = "确定删除公司点？";
		} else {
			msg = "确定删除回家点？";
		}
		DialogHelper.showComfirmDialog(this, "确定", "取消", msg,
				new ComfirmDialog.DialogOnclick() {

					@Override
					public void PerDialogclick(ComfirmDialog dialog) {
						dialog.dismiss();
						if (type.equalsIgnoreCase(Type_Company)) {
							// State and views are cleared only when DeleteByType reports success,
							// so a failed delete leaves the point shown and usable.
							if (favDAL.DeleteByType(Type_Company)) {
								companyFav=null;
								tvCompany.setText("");
								tvCompany.setVisibility(View.GONE);
								imgCompanyDelete.setVisibility(View.GONE);
							}
						} else {
							if (favDAL.DeleteByType(Type_Home)) {
								homeFav=null;
								tvHome.setText("");
								tvHome.setVisibility(View.GONE);
								imgHomeDelete.setVisibility(View.GONE);
							}
						}
					}
				}, new ComfirmDialog.DialogOnclick() {

					// Cancelling only closes the dialog.
					@Override
					public void PerDialogclick(ComfirmDialog dialog) {
						dialog.dismiss();
					}
				});
	}
	

	
}

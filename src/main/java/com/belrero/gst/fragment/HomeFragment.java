/*
 * Drives the home screen: it inflates and injects the layout, wires the menu buttons to other
 * activities, and starts a location request whose result feeds a weather panel. Each location fix
 * is stored in the application object and, until a city is known, turned into an address request.
 * The city callback fills the city label and starts loadWeatherTask with the fix's coordinates.
 * That task's result fills weatherView and appends it to ll1. mainEventView loads on resume and
 * stops on pause. The host activity must implement OnSettingClickListener, which onAttach checks.
 */
package com.belrero.gst.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.belrero.gst.AskMeActivity;
import com.belrero.gst.HighWayListActivity;
import com.belrero.gst.HighwayServeTabAcitity;
import com.belrero.gst.NaviActivity;
import com.belrero.gst.NewSimplePicActivity;
import com.belrero.gst.R;
import com.belrero.gst.SiteActivity;
import com.belrero.gst.TrafficEventActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.util.WeatherUtil;
import com.belrero.gst.webservice.WeatherWS;
import com.belrero.gst.webservice.WebServiceBase;
import com.belrero.gst.widget.MainEventView;
import com.belrero.inject.InjectView;
import com.belrero.inject.Injectable;
import com.belrero.inject.Injector;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.BelreroImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements Injectable {
	@InjectView(id = R.id.mainEventView)
	MainEventView mainEventView;
	@InjectView(id = R.id.btnHighMap)
	Button btnHighMap;
	@InjectView(id = R.id.btnSimplePic)
	Button btnSimplePic;
	@InjectView(id = R.id.btnTrafficLive)
	Button btnTrafficLive;
	@InjectView(id = R.id.btnServiceArea)
	Button btnServiceArea;
	@InjectView(id = R.id.btnTrafficPrice)
	Button btnTrafficPrice;
	@InjectView(id = R.id.btnBroadcast)
	Button btnBroadcast;
	@InjectView(id = R.id.btnHighway)
	Button btnHighWay;
	@InjectView(id = R.id.linearLayout1)
	LinearLayout ll1;
	@InjectView(id = R.id.btnSetting)
	Button btnSetting;

	/**
	 * weatherView is inflated once in init and reused; the city callback and loadWeatherTask both
	 * fill it before it is attached to ll1.
	 */
	View view, weatherView;// weather layout
	LinearLayout llMenu;

	/**
	 * isLocation becomes true once a city arrives, so later fixes stop requesting an address;
	 * onDestroyView resets it.
	 */
	boolean isLocation = false, isShowWeather = false;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.view_home, container, false);
		// Injection must follow inflation because the injected fields are looked up in view, and
		// init uses those injected buttons, so the order inflate, inject, init matters.
		Injector.get().inject(view, this);
		mContext = inflater.getContext();
		img = (ImageView) view.findViewById(R.id.img);
		init();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Stops location updates when the view goes away and clears isLocation, so a recreated
		// view asks for the address again.
		MapHelper.closeLocation();
		isLocation = false;
		super.onDestroyView();
	}

	@Override
	public void onPreInject() {
	}

	@Override
	public void onPause() {
		// The event view's task runs only while the fragment is resumed: loadData in onResume,
		// stopTask here.
		mainEventView.stopTask();
		super.onPause();
	}

	@Override
	public void onResume() {
		mainEventView.loadData();
		super.onResume();
	}

	/**
	 * Set in onAttach from the host activity; the settings button calls it only when non-null.
	 */
	OnSettingClickListener mCallback;
	ImageView img;

	private void init() {
		// Inflated with no parent, so nothing shows until loadWeatherTask adds it to ll1.
		weatherView = LayoutInflater.from(mContext).inflate(
				R.layout.view_item_weather, null);
		btnHighWay.setOnClickListener(clickListener);
		btnHighMap.setOnClickListener(clickListener);
		btnSimplePic.setOnClickListener(clickListener);
		btnTrafficLive.setOnClickListener(clickListener);
		btnTrafficPrice.setOnClickListener(clickListener);
		btnServiceArea.setOnClickListener(clickListener);
		btnBroadcast.setOnClickListener(clickListener);
		btnTrafficLive.setOnClickListener(clickListener);
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null)
					mCallback.onSettingClick(v);
			}
		});
		MapHelper.openLocation(getActivity());
		MapHelper
				.setOnGetLocationInterface(new MapHelper.OnGetLocationInterface() {

					// Each fix stores itself in the application object, where NearRoadFragment's
					// navigation button reads it back, and asks for an address only while
					// isLocation is false. A new address listener is registered on every fix,
					// capturing that fix's point for the weather request.
					@Override
					public void setLocation(AMapLocation location) {
						CommonMethod.getCurrApplication(getActivity())
								.setmLocation(location);
						final LatLonPoint point = new LatLonPoint(
								location.getLatitude(), location.getLongitude());
						if (!isLocation) {
							MapHelper.getCurrAddress(point, getActivity());
						}
						MapHelper
								.setOnGetInterface(new MapHelper.OnGetAddrInterface() {

									@Override
									public void setCity(String city) {
										isLocation = true;
										String cityname = city;
										TextView tvCity = (TextView) weatherView
												.findViewById(R.id.tvCity);
										tvCity.setText(cityname);
										new loadWeatherTask().execute(point
												.getLatitude() + "", point
												.getLongitude() + "");
									}

									@Override
									public void setAddr(String address) {

									}
								});

					}

					@Override
					public void setLocationFalse(boolean isFalse) {
						// A failed fix clears the stored location, so readers of the application
						// location see null rather than an old fix.
						if (isFalse) {
							CommonMethod.getCurrApplication(getActivity())
									.setmLocation(null);
						}

					}
				});

	}

	// Container Activity must implement this interface
	public interface OnSettingClickListener {
		void onSettingClick(View view);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clearer message when the host does not implement the
			// interface.
			mCallback = (OnSettingClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSettingClickListener");
		}
	}

	private void gotoActivity(Class<?> activity) {
		ActivityUtil.openActivity(getActivity(), activity);
	}

	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnHighMap:
				// With event counts available, Event1 to Event3 are passed as extras; a missing
				// key makes getString throw JSONException and no activity opens. Without counts
				// NewSimplePicActivity opens with no extras.
				if (mainEventView.getEventCount() != null) {
					JSONObject event = mainEventView.getEventCount();
					try {
						String event1 = event.getString("Event1");
						String event2 = event.getString("Event2");
						String event3 = event.getString("Event3");
						Intent intent = new Intent(mContext,
								NewSimplePicActivity.class);
						intent.putExtra("Event1", event1);
						intent.putExtra("Event2", event2);
						intent.putExtra("Event3", event3);
						mContext.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					ActivityUtil.openActivity(getActivity(),
							NewSimplePicActivity.class, null);
				}
				break;
			case R.id.btnBroadcast:
				ActivityUtil.openActivity(getActivity(), AskMeActivity.class);
				break;
			case R.id.btnServiceArea:
				ActivityUtil.openActivity(getActivity(),
						HighwayServeTabAcitity.class);
				break;
			case R.id.btnHighway:
				gotoActivity(HighWayListActivity.class);
				break;
			case R.id.btnSimplePic:
				gotoActivity(NaviActivity.class);
				break;
			case R.id.btnTrafficLive:
				gotoActivity(TrafficEventActivity.class);
				break;
			case R.id.btnTrafficPrice:
				gotoActivity(SiteActivity.class);
				break;
			}
		}
	};

	/**
	 * Fetches weather off the UI thread in doInBackground and renders it in onPostExecute on the
	 * UI thread; an empty result leaves the panel unattached.
	 */
	private class loadWeatherTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!ObjectHelper.isEmpty(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String desc = JsonUtil.GetString(object, "desc");
					String icon = JsonUtil.GetString(object, "icon");
					// The icon name from the response selects a PNG under the web service host's
					// forecast icon path.
					String url = "http://" + WebServiceBase.host() + "/forecast/icons/localized/90x76/en/trans/"
							+ icon + ".png";
					// Temperatures come from temperatureLow and temperatureHigh, each converted by
					// WeatherUtil.FahToCel and joined as low℃~high℃.
					String tem = WeatherUtil.FahToCel(JsonUtil.GetString(
							object, "temperatureLow"))
							+ "℃~"
							+ WeatherUtil.FahToCel(JsonUtil.GetString(object,
									"temperatureHigh")) + "℃";
					BelreroImageView img = (BelreroImageView) weatherView
							.findViewById(R.id.imgWeather);
					TextView tvWeather = (TextView) weatherView
							.findViewById(R.id.tvWeather);
					TextView tvTemp = (TextView) weatherView
							.findViewById(R.id.tvTemp);
					img.setImageUrlNoLoading(url);
					img.setScaleEnable(false);
					img.setScaleEnabled(false);
					// desc is lowercased before WeatherUtil maps it to the displayed text.
					tvWeather.setText(WeatherUtil.getWeatherDes(desc
							.toLowerCase()));
					tvTemp.setText(tem);
					ll1.addView(weatherView);
					// Location updates are closed here once the panel has been added, or when the view is destroyed. Any
					// exception before this point is swallowed and leaves location running.
					MapHelper.closeLocation();
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// params must hold latitude then longitude, the order setCity passes them.
			String lat = params[0];
			String lon = params[1];
			WeatherWS ws = new WeatherWS();
			return ws.getWeather(lat, lon);
		}
	}

	/**
	 * img is null until onCreateView runs, so these calls do nothing before then.
	 */
	public void showImg() {
		if (img != null) {
			img.setVisibility(View.VISIBLE);
		}
	}

	public void hideImg() {
		if (img != null) {
			img.setVisibility(View.GONE);
		}
	}
}

// Stand-in for the AMap search SDK's RouteSearch: a drive route of one path and one step along the straight line, on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);
		void onDriveRouteSearched(DriveRouteResult result, int rCode);
		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * The mode, pass-by points, avoid areas and avoid road are dropped, so they never shape
		 * the route, unlike the real query, which sends them to the routing service.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy, List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener l) { listener = l; }

	// Five points evenly spaced from start to end.
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		LatLonPoint a = query.fromAndTo.from, b = query.fromAndTo.to;
		List<LatLonPoint> line = new ArrayList<LatLonPoint>();
		for (int i = 0; i <= 4; i++)
			line.add(new LatLonPoint(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * i / 4,
					a.getLongitude() + (b.getLongitude() - a.getLongitude()) * i / 4));
		DrivePath path = new DrivePath(Collections.singletonList(new DriveStep(line)));
		final DriveRouteResult result = new DriveRouteResult(Collections.singletonList(path));
		// No search is made: the route is built at once and only delivered later on the main
		// looper, always with code 0.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onDriveRouteSearched(result, 0);
			}
		});
	}
}

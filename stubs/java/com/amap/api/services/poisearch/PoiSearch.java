// Stand-in for the AMap search SDK's PoiSearch: keyword search over a few POIs in Guangzhou (POIS), answered on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches run over the fixed POIS list with no network, and the result reaches the listener in a
 * message posted to the main looper.
 */
public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		final String keyword;
		int pageNum, pageSize = 20;

		/**
		 * Type and city are ignored, so every query scans all of POIS, where the SDK narrows by
		 * both.
		 */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
		}

		public void setPageNum(int n) { pageNum = n; }
		public void setPageSize(int n) { pageSize = n; }
	}

	public static class SearchBound {
		final LatLonPoint center;

		/**
		 * The radius is ignored: a bound only orders results by distance from its centre, where
		 * the SDK drops points outside the circle.
		 */
		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
		}
	}

	// The places the stand-in knows (also used by reverse geocoding).
	public static final List<PoiItem> POIS = new ArrayList<PoiItem>(Arrays.asList(
			new PoiItem("P001", new LatLonPoint(23.1066, 113.3245), "广州塔", "广东省广州市海珠区阅江西路222号"),
			new PoiItem("P002", new LatLonPoint(23.1325, 113.3233), "天河城", "广东省广州市天河区天河路208号"),
			new PoiItem("P003", new LatLonPoint(23.1490, 113.2574), "广州火车站", "广东省广州市越秀区环市西路159号"),
			new PoiItem("P004", new LatLonPoint(23.1334, 113.2644), "中山纪念堂", "广东省广州市越秀区东风中路259号"),
			new PoiItem("P005", new LatLonPoint(22.9887, 113.2694), "广州南站", "广东省广州市番禺区石壁街道南站北路"),
			new PoiItem("P006", new LatLonPoint(23.3924, 113.2988), "广州白云国际机场", "广东省广州市白云区机场路"),
			// for the search screen's quick buttons (停车场, 加油站, 洗车, 汽车维修)
			new PoiItem("P007", new LatLonPoint(23.1000, 113.2500), "中石化芳村加油站", "广东省广州市荔湾区芳村大道"),
			new PoiItem("P008", new LatLonPoint(23.1600, 113.3500), "天河公园停车场", "广东省广州市天河区中山大道"),
			new PoiItem("P009", new LatLonPoint(23.0800, 113.3000), "海珠洗车中心", "广东省广州市海珠区新港中路"),
			new PoiItem("P010", new LatLonPoint(23.1800, 113.2400), "白云汽车维修厂", "广东省广州市白云区三元里大道")));

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) { this.bound = bound; }
	public void setOnPoiSearchListener(OnPoiSearchListener l) { listener = l; }

	// POIs whose title contains the keyword, nearest to the bound's centre first; paged by the query.
	public void searchPOIAsyn() {
		ArrayList<PoiItem> all = new ArrayList<PoiItem>();
		for (PoiItem p : POIS)
			if (p.getTitle().contains(query.keyword))
				all.add(p);
		if (bound != null)
			Collections.sort(all, new Comparator<PoiItem>() {
				public int compare(PoiItem a, PoiItem b) {
					return Float.compare(distance(a.getLatLonPoint(), bound.center), distance(b.getLatLonPoint(), bound.center));
				}
			});
		int from = Math.min(query.pageNum * query.pageSize, all.size());
		final PoiResult result = new PoiResult(query,
				new ArrayList<PoiItem>(all.subList(from, Math.min(from + query.pageSize, all.size()))),
				(all.size() + query.pageSize - 1) / query.pageSize);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onPoiSearched(result, 0);
			}
		});
	}

	public static float distance(LatLonPoint a, LatLonPoint b) {
		return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
	}
}

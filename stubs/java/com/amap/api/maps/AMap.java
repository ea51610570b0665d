// Stand-in for the AMap SDK's AMap: keeps markers, polylines, camera and listeners; the perform* hooks stand for taps on the map.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers, polylines and the camera are kept only as plain state, and nothing is drawn; the
 * perform* methods have no SDK counterpart.
 */
public class AMap {
	public interface OnMapClickListener { void onMapClick(LatLng point); }
	public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
	public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
	public interface CancelableCallback {}
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(23.13, 113.27), 10, 0, 0);
	private OnMapClickListener mapClick;
	private OnMapLongClickListener mapLongClick;
	private OnMarkerClickListener markerClick;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private Marker infoMarker;
	private View infoWindow;
	private boolean myLocationEnabled;

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		return m;
	}

	/**
	 * Returns every marker whatever the camera shows, where the SDK gives only those in the
	 * visible area.
	 */
	public List<Marker> getMapScreenMarkers() { return new ArrayList<Marker>(markers); }

	public void removeMarker(Marker m) {
		if (infoMarker == m)
			hideInfoWindow(m);
		markers.remove(m);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(this);
		polylines.add(p);
		return p;
	}

	public List<Polyline> getPolylines() { return new ArrayList<Polyline>(polylines); }
	public void removePolyline(Polyline p) { polylines.remove(p); }

	public CameraPosition getCameraPosition() { return camera; }

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, view.getWidth(), view.getHeight());
	}

	public void animateCamera(CameraUpdate update) { moveCamera(update); }

	/**
	 * Duration and callback are ignored, so the camera jumps at once, where the SDK animates the
	 * move.
	 */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) { moveCamera(update); }
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) { moveCamera(update); }

	public UiSettings getUiSettings() { return uiSettings; }
	/**
	 * These setters do nothing in this stub; the SDK shows traffic and applies the text and
	 * my-location styles.
	 */
	public void setTrafficEnabled(boolean enabled) {}
	public void setMapTextZIndex(int z) {}
	public void setMyLocationStyle(MyLocationStyle style) {}
	public void setMyLocationType(int type) {}
	public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
	public void setOnMapLongClickListener(OnMapLongClickListener l) { mapLongClick = l; }
	public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }
	public void setInfoWindowAdapter(InfoWindowAdapter a) { infoWindowAdapter = a; }
	public void setLocationSource(LocationSource source) { locationSource = source; }

	// Enabling my-location activates the app's LocationSource (no location layer is drawn).
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled || locationSource == null) {
			myLocationEnabled = enabled;
			return;
		}
		myLocationEnabled = enabled;
		if (enabled) {
			// Fixes sent to this listener are discarded, so no my-location marker appears.
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				public void onLocationChanged(Location location) {}
			});
		} else {
			locationSource.deactivate();
		}
	}

	// The info window comes from the app's adapter and is shown as a child of the MapView.
	public void showInfoWindow(Marker m) {
		View v = null;
		if (infoWindowAdapter != null) {
			v = infoWindowAdapter.getInfoWindow(m);
			if (v == null)
				v = infoWindowAdapter.getInfoContents(m);
		}
		if (infoWindow != null)
			view.removeView(infoWindow);
		infoMarker = m;
		infoWindow = v;
		if (v != null) {
			if (v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
			view.addView(v);
		}
	}

	public void hideInfoWindow(Marker m) {
		if (infoMarker != m)
			return;
		if (infoWindow != null)
			view.removeView(infoWindow);
		infoMarker = null;
		infoWindow = null;
	}

	public Marker getInfoWindowMarker() { return infoMarker; }

	// A tap on a marker: the app's listener first, else the info window opens as on the device.
	public void performMarkerClick(Marker m) {
		if (markerClick == null || !markerClick.onMarkerClick(m))
			m.showInfoWindow();
	}

	public void performMapClick(LatLng point) {
		if (mapClick != null)
			mapClick.onMapClick(point);
	}

	public void performMapLongClick(LatLng point) {
		if (mapLongClick != null)
			mapLongClick.onMapLongClick(point);
	}
}

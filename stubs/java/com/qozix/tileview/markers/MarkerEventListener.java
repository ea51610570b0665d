// Stand-in for qozix TileView 1.x's MarkerEventListener.
package com.qozix.tileview.markers;

import android.view.View;

public interface MarkerEventListener {
	void onMarkerTap(View view, int x, int y);
}

// Stand-in for the AMap 3D map controller (com.amap.api.maps): keeps what the app puts on the map.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraUpdate mCamera;

	AMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** The map counts as loaded once its view is attached and its queue runs. */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		mView.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
		mView.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		mView.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		mView.invalidate();
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
		mView.invalidate();
	}

	/**
	 * Sets the camera at once, the same as moveCamera, whereas AMap animates the move over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** Hands a bitmap of the map view to the listener, from the view's queue. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		mView.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()),
						Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
				// MapView draws nothing of its own, so the bitmap holds only the background
				// colour, with no markers or lines, unlike AMap's image of the rendered map.
				mView.draw(new Canvas(bitmap));
				listener.onMapScreenShot(bitmap);
			}
		});
	}
}

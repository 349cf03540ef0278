// Stand-in for the Google Maps v1 add-on's MapView: a view of a Web-Mercator map (256 px tiles)
// around a centre at a zoom level. It has no tiles: it draws a plain background and then its
// overlays. Touches go to the overlays as the add-on delivers them (onTouchEvent, then onTap for a
// tap); a drag pans the map.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	public enum ReticleDrawMode {
		DRAW_RETICLE_NEVER
	}

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int BACKGROUND = 0xFFEDEAE2;

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final Projection mProjection = new MercatorProjection();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = MIN_ZOOM;
	private int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MapView(Context context, String apiKey) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	/** The live overlay list, drawn first to last; touches go last to first. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	/** Always true: with no tiles to wait for, the background covers the whole map. */
	public boolean canCoverCenter() {
		return true;
	}

	/** No satellite imagery, built-in zoom controls or reticle in the stand-in: these change nothing. */
	public void setSatellite(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setReticleDrawMode(ReticleDrawMode mode) {
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("maps.lat", mCenter.getLatitudeE6());
		state.putInt("maps.lon", mCenter.getLongitudeE6());
		state.putInt("maps.zoom", mZoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("maps.zoom")) {
			setCenter(new GeoPoint(state.getInt("maps.lat"), state.getInt("maps.lon")));
			setZoom(state.getInt("maps.zoom"));
		}
	}

	void setCenter(GeoPoint point) {
		mCenter = point;
		postInvalidate();
	}

	int setZoom(int zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		postInvalidate();
		return mZoom;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay o : mOverlays.toArray(new Overlay[0])) {
			o.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
		for (int i = overlays.length - 1; i >= 0; i--) {
			if (overlays[i].onTouchEvent(event, this)) {
				return true;
			}
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// The map follows the finger: the centre moves the opposite way.
				setCenter(mProjection.fromPixels(Math.round(getWidth() / 2f - (x - mLastX)),
						Math.round(getHeight() / 2f - (y - mLastY))));
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging && Math.hypot(x - mDownX, y - mDownY) <= mTouchSlop) {
				GeoPoint p = mProjection.fromPixels(Math.round(x), Math.round(y));
				for (int i = overlays.length - 1; i >= 0; i--) {
					if (overlays[i].onTap(p, this)) {
						break;
					}
				}
			}
			mDragging = false;
			break;
		}
		return true;
	}

	/** Web Mercator at the current zoom, pixel (0, 0) at the view's top-left, centre mid-view. */
	private class MercatorProjection implements Projection {

		private double worldSize() {
			return 256.0 * (1 << mZoom);
		}

		private double worldX(int lonE6) {
			return (lonE6 / 1e6 + 180.0) / 360.0 * worldSize();
		}

		private double worldY(int latE6) {
			double s = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latE6 / 1e6))));
			return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
		}

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(mCenter.getLongitudeE6()) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(mCenter.getLatitudeE6()) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double wx = x - getWidth() / 2.0 + worldX(mCenter.getLongitudeE6());
			double wy = y - getHeight() / 2.0 + worldY(mCenter.getLatitudeE6());
			double lon = wx / worldSize() * 360.0 - 180.0;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
			return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
		}
	}
}

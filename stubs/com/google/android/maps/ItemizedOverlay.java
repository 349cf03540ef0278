// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws a list of OverlayItems as
// markers anchored on their points, hit-tests taps against the markers and tracks a focused item.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay implements Overlay.Snappable {

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable mDefaultMarker;
	/** Items as of the last populate(); replaced whole, so readers on other threads see one list. */
	private volatile List<Item> mItems = new ArrayList<Item>();
	private Item mFocus;
	private OnFocusChangeListener mFocusListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Anchors d's bottom centre on the point: bounds (-w/2, -h, w/2, 0) from its intrinsic size. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads size() and fetches every item through createItem. */
	protected final void populate() {
		int n = size();
		List<Item> items = new ArrayList<Item>(n);
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
		mItems = items;
	}

	public void setFocus(Item item) {
		if (item == mFocus) {
			return;
		}
		mFocus = item;
		if (mFocusListener != null) {
			mFocusListener.onFocusChanged(this, item);
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		mFocusListener = l;
	}

	/** Called with the index of a tapped item; true means the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (Item item : mItems) {
			int state = item == mFocus ? OverlayItem.ITEM_STATE_FOCUSED_MASK : 0;
			Drawable marker = item.getMarker(state);
			if (marker == null) {
				marker = mDefaultMarker;
				OverlayItem.setState(marker, state);
			}
			projection.toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point p = mapView.getProjection().toPixels(point, null);
		List<Item> items = mItems;
		int index = hit(items, p.x, p.y, mapView);
		if (index < 0) {
			return false;
		}
		setFocus(items.get(index));
		return onTap(index);
	}

	/** Snaps to the item whose marker covers (x, y): snapPoint becomes that item's pixel. */
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		List<Item> items = mItems;
		int index = hit(items, x, y, mapView);
		if (index < 0) {
			return false;
		}
		mapView.getProjection().toPixels(items.get(index).getPoint(), snapPoint);
		return true;
	}

	/** Index of the topmost (last) item whose marker, placed on its point, contains (x, y); -1 if none. */
	private int hit(List<Item> items, int x, int y, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			Drawable marker = item.mMarker != null ? item.mMarker : mDefaultMarker;
			projection.toPixels(item.getPoint(), p);
			if (marker.getBounds().contains(x - p.x, y - p.y)) {
				return i;
			}
		}
		return -1;
	}
}

/*
 * Stand-in for erikw's PullToRefreshListView library: a ListView that, pulled down at its top and
 * released past a threshold, enters the refreshing state and calls OnRefreshListener.onRefresh().
 * The state shows in a plain header row (not clickable; adapter positions shift by one, which
 * AdapterView.getItemAtPosition accounts for).
 */
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Pull distance, in dp, past which a release refreshes. */
	private static final float THRESHOLD_DP = 60;

	private TextView mHeaderText;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY = Float.NaN;
	private float mThreshold;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mThreshold = THRESHOLD_DP * density;
		int pad = (int) (10 * density);
		mHeaderText = new TextView(getContext());
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(0, pad, 0, pad);
		mHeaderText.setVisibility(View.GONE);
		// The row stays; hiding the text inside collapses it to no height.
		FrameLayout header = new FrameLayout(getContext());
		header.addView(mHeaderText);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing() {
		mRefreshing = true;
		showHeader("Loading...");
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Follows every touch the list gets, also those its rows handle. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = !mRefreshing && isAtTop() ? ev.getY() : Float.NaN;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!Float.isNaN(mDownY) && !mRefreshing) {
					float pull = ev.getY() - mDownY;
					if (pull > 0) {
						showHeader(pull > mThreshold ? "Release to refresh" : "Pull to refresh");
					} else {
						mHeaderText.setVisibility(View.GONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!Float.isNaN(mDownY) && !mRefreshing) {
					if (ev.getY() - mDownY > mThreshold) {
						setRefreshing();
						if (mListener != null) {
							mListener.onRefresh();
						}
					} else {
						mHeaderText.setVisibility(View.GONE);
					}
				}
				mDownY = Float.NaN;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (!mRefreshing) {
					mHeaderText.setVisibility(View.GONE);
				}
				mDownY = Float.NaN;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// The collapsed header row may be laid out off the top, so the first data row counts as the top too.
	private boolean isAtTop() {
		return getFirstVisiblePosition() <= getHeaderViewsCount()
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void showHeader(String text) {
		mHeaderText.setText(text);
		mHeaderText.setVisibility(View.VISIBLE);
	}
}

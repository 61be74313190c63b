package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

// Stand-in for AndBase's AbPullToRefreshView (com.ab.view.pullview): a vertical LinearLayout around a list or
// scroll view; a pull down at its top calls the header listener, a pull up at its bottom the footer listener.
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;
	private boolean pullRefreshEnable = true;
	private boolean loadMoreEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float downY;

	public AbPullToRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public boolean isPullRefresing() {
		return refreshing;
	}

	public void headerRefreshing() {
		refreshing = true;
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshFinish() {
		refreshing = false;
	}

	public void onFooterLoadFinish() {
		loading = false;
	}

	/**
	 * This stub draws no header or footer and moves no content: a pull past 40 dp only sets the
	 * flag and calls the listener, while AndBase's view shows its own pull-down header and
	 * load-more footer.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
			float dy = ev.getY() - downY;
			float min = 40 * getResources().getDisplayMetrics().density;
			View content = getChildAt(0);
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof AbsListView || getChildAt(i) instanceof ScrollView) {
					content = getChildAt(i);
				}
			}
			if (dy > min && pullRefreshEnable && !refreshing && !content.canScrollVertically(-1)) {
				headerRefreshing();
			} else if (dy < -min && loadMoreEnable && !loading && !refreshing && !content.canScrollVertically(1)
					&& footerListener != null) {
				loading = true;
				footerListener.onFooterLoad(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

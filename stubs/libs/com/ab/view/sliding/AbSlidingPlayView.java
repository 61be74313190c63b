package com.ab.view.sliding;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

// Stand-in for AndBase's AbSlidingPlayView (com.ab.view.sliding): a ViewPager of the added pages with a row of
// page marks over its bottom; startPlay() turns the pages every 5 s.
public class AbSlidingPlayView extends RelativeLayout {

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private List<View> pages = new ArrayList<View>();
	private ViewPager pager;
	private LinearLayout nav;
	private Bitmap onBitmap, offBitmap;
	private AbOnItemClickListener itemClickListener;
	private ScrollView parentScrollView;
	private Handler handler = new Handler();
	private Runnable play = new Runnable() {
		public void run() {
			if (pages.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
			}
			handler.postDelayed(this, 5000);
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		init(context);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				if (page.getParent() != null) {
					((ViewGroup) page.getParent()).removeView(page);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNav();
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		nav = new LinearLayout(context);
		nav.setGravity(Gravity.CENTER);
		nav.setPadding(10, 5, 10, 5);
		LayoutParams navParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		navParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(nav, navParams);
	}

	/** Adds a page. */
	@Override
	public void addView(final View page) {
		pages.add(page);
		page.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(pages.indexOf(page));
				}
			}
		});
		pager.getAdapter().notifyDataSetChanged();
		updateNav();
	}

	/** Removes all pages. */
	@Override
	public void removeAllViews() {
		pages.clear();
		pager.getAdapter().notifyDataSetChanged();
		updateNav();
	}

	public void setPageLineImage(Bitmap onBitmap, Bitmap offBitmap) {
		this.onBitmap = onBitmap;
		this.offBitmap = offBitmap;
		updateNav();
	}

	public void setNavHorizontalGravity(int gravity) {
		nav.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	public void setParentScrollView(ScrollView scrollView) {
		parentScrollView = scrollView;
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void startPlay() {
		handler.removeCallbacks(play);
		handler.postDelayed(play, 5000);
	}

	/** Keeps the parent scroll view from taking the swipes over the pages. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			int action = ev.getActionMasked();
			parentScrollView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(play);
		super.onDetachedFromWindow();
	}

	private void updateNav() {
		nav.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			ImageView mark = new ImageView(getContext());
			mark.setPadding(4, 0, 4, 0);
			mark.setImageBitmap(i == pager.getCurrentItem() ? onBitmap : offBitmap);
			nav.addView(mark);
		}
	}
}

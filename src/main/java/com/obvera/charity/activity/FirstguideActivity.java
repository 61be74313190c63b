/*
 * Shows a three-page introduction in a ViewPager, with one GuideFragment per page. Each fragment
 * receives its page index as the "position" argument. A row of three dot images tracks the
 * selected page.
 */
package com.obvera.charity.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Window;
import android.widget.ImageView;

import com.obvera.charity.R;
import com.obvera.charity.fragment.GuideFragment;

public class FirstguideActivity extends FragmentActivity implements OnPageChangeListener{

	private static final String ViewPager = null;
	private ImageView indicator1;
	private ImageView indicator2;
	private ImageView indicator3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_firstguide);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_pager);
		viewPager.setAdapter(new FramepagerAdater(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		
		indicator1 = (ImageView) findViewById(R.id.firstguide_indicator1);
		indicator2 = (ImageView) findViewById(R.id.firstguide_indicator2);
		indicator3 = (ImageView) findViewById(R.id.firstguide_indicator3);
	}
	
	/**
	 * getCount returns 3 to match the three indicator dots; a new fragment is created on each
	 * getItem call, and the adapter keeps track of fragments already added.
	 */
	class FramepagerAdater extends FragmentPagerAdapter{
		
		public FramepagerAdater(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return 3;
		}
		@Override
		public Fragment getItem(int position) {
			GuideFragment guideFragment = new GuideFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			guideFragment.setArguments(args);
			return guideFragment;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// All dots are reset to gray, then only the selected page's dot turns yellow. A position
		// outside 0–2 would leave every dot gray.
		indicator1.setImageResource(R.drawable.ico_circle_gray);
		indicator2.setImageResource(R.drawable.ico_circle_gray);
		indicator3.setImageResource(R.drawable.ico_circle_gray);
		
		if (position == 0) {
			indicator1.setImageResource(R.drawable.ico_circle_yellow);
		} else if(position == 1) {
			indicator2.setImageResource(R.drawable.ico_circle_yellow);
		} else if(position == 2) {
			indicator3.setImageResource(R.drawable.ico_circle_yellow);
		}
	}

}

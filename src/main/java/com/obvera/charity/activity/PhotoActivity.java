/*
 * Paged image viewer with a row of dot indicators. Images arrive as a Bundle of byte arrays under
 * "allbitmap". getPhotoNum copies them into bytelist, and its size sets both the page count and
 * the number of dots. The page and dot selected at start come from the "pos" extra. onPageSelected
 * then recolours the dots. Each page is a PhotoFragment that gets its position plus the whole
 * original bundle and any "imglist" extra, and picks its own image.
 */
package com.obvera.charity.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvera.charity.R;
import com.obvera.charity.fragment.PhotoFragment;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.widget.MyViewpage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	private LinearLayout indicaotrLayout;
	
	/**
	 * This list is filled once in getPhotoNum before initUI runs. If no "allbitmap" bundle was
	 * passed, it stays empty, giving zero pages and no dots.
	 */
	List<byte[]> bytelist=new ArrayList<byte[]>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		setNoLast();
		setBarTitle("查看图片");
		getPhotoNum();
		initUI();
	}
	
	
	private void getPhotoNum() {
		Bundle bundle=getIntent().getBundleExtra("allbitmap");
		if(bundle!=null){
			Set<String> keySet=bundle.keySet();
			// Every key in the bundle counts as one image, whatever its name. The list follows the
			// bundle's keySet iteration order.
			for (String key : keySet) {
				byte[] bitmapbyte=bundle.getByteArray(key);
				bytelist.add(bitmapbyte);
			}
		}
	}
	
	private void initUI() {
		MyViewpage vPager=(MyViewpage)findViewById(R.id.iv_viewpager);
		vPager.setAdapter(new FramepagerAdater(getSupportFragmentManager()));
		vPager.setOnPageChangeListener(this);
		
		// "pos" defaults to 0. The same value marks the yellow dot and sets the starting page, so
		// the two stay in step.
		int pos=getIntent().getIntExtra("pos",0);
		// The padding around each dot is 10 dp, converted to pixels by NormalUtil.dip2px. For
		// example, it becomes 30 px on a screen where dip2px scales by 3.
		int with=NormalUtil.dip2px(this, 10f);
		
		indicaotrLayout=(LinearLayout)findViewById(R.id.LinearLayout_indicator);
		for (int i = 0; i < bytelist.size(); i++) {
			ImageView indicator=new ImageView(this);
			// Every dot gets id 1000. onPageSelected relies on this, because findViewById(1000) on
			// a child returns that child itself.
			indicator.setId(1000);
			if(i==pos){
				indicator.setImageResource(R.drawable.ico_circle_yellow);
			}else {
				indicator.setImageResource(R.drawable.ico_circle_gray);
			}
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			indicator.setPadding(with, with, with, with);
			indicator.setLayoutParams(layoutParams);
			indicaotrLayout.addView(indicator);
		}
		
		vPager.setCurrentItem(pos);
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {
		// All dots are recoloured on every page change, so exactly one dot stays yellow. With
		// three images and position 1, dots 0 and 2 turn gray and dot 1 turns yellow.
		for (int i = 0; i < indicaotrLayout.getChildCount(); i++) {
			ImageView indicator=(ImageView)indicaotrLayout.getChildAt(i).findViewById(1000);
			if(i==position){
				indicator.setImageResource(R.drawable.ico_circle_yellow);
			}else {
				indicator.setImageResource(R.drawable.ico_circle_gray);
			}
		}
	}
	
	class FramepagerAdater extends FragmentPagerAdapter{

		public FramepagerAdater(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for that
			// position. Each new fragment receives the shared image loader and this activity.
			Fragment fragment=new PhotoFragment(mAbImageLoader,PhotoActivity.this);
			
			Bundle args=new Bundle();
			args.putInt("position", position);
			// The full bundle is passed rather than a single image, so PhotoFragment selects its
			// image using the "position" argument.
			if(getIntent().getBundleExtra("allbitmap")!=null){
				args.putBundle("bitmap", getIntent().getBundleExtra("allbitmap"));
			}
			if(getIntent().getSerializableExtra("imglist")!=null){
				args.putSerializable("imglist", getIntent().getSerializableExtra("imglist"));
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count comes only from the "allbitmap" bundle. An "imglist" extra alone does
			// not add pages.
			return bytelist.size();
		}
	}
}

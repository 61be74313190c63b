/*
 * Shows one of three guide images picked by the "position" argument; only the last page, position
 * 2, shows a text that opens HomePageActivity, stores false under "FirstGuide" in preferences of
 * the same name, and finishes the host activity.
 */
package com.obvera.charity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;

/**
 * 首次启动引导页面Fragment
 * 
 */
public class GuideFragment extends Fragment {
	
	private int[] imageRes = new int[] { 
			R.drawable.guide01, 
			R.drawable.guide02,
			R.drawable.guide03
			};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View imageView = inflater.inflate(R.layout.fragment_guide, container, false);
		ImageView iamgeView = (ImageView) imageView.findViewById(R.id.pic_phone);
		TextView textView = (TextView) imageView.findViewById(R.id.textView_list_main);		
		// The arguments must hold a position of 0, 1 or 2, since it indexes imageRes directly.
		int position = getArguments().getInt("position");
		iamgeView.setImageResource(imageRes[position]);
		
		if (position == 2) {
			textView.setVisibility(TextView.VISIBLE);
		} else {
			// INVISIBLE keeps the text's layout space on the earlier pages.
			textView.setVisibility(TextView.INVISIBLE);
		}

		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), HomePageActivity.class);
				startActivity(intent);
				
				// 记录引导页已看过,并关闭当前页面
				SharedPreferences sp = getActivity().getSharedPreferences("FirstGuide",
						Context.MODE_WORLD_READABLE);
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("FirstGuide", false);
				// commit writes the flag synchronously, before the activity is finished.
				editor.commit();
				
				getActivity().finish();		
			}
		});
		
		return imageView;
	}
}

package com.ab.view.sample;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

// Stand-in for AndBase's AbLetterFilterListView (com.ab.view.sample): holds a ListView (its child in the layout)
// and a letter bar on the right; tapping a letter scrolls the list to the first row of that letter, found through
// the list adapter's SectionIndexer (the section is the letter's character code).
public class AbLetterFilterListView extends RelativeLayout {

	private LinearLayout letterBar;

	public AbLetterFilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		letterBar = new LinearLayout(context);
		letterBar.setOrientation(LinearLayout.VERTICAL);
		letterBar.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(letterBar, params);
	}

	public void setRightChar(List<String> letters) {
		letterBar.removeAllViews();
		for (final String letter : letters) {
			TextView tv = new TextView(getContext());
			tv.setText(letter);
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(12);
			tv.setPadding(12, 1, 12, 1);
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showLetter(letter);
				}
			});
			letterBar.addView(tv);
		}
		letterBar.bringToFront();
	}

	private void showLetter(String letter) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				ListView list = (ListView) getChildAt(i);
				Adapter adapter = list.getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
					adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				if (adapter instanceof SectionIndexer && letter.length() > 0) {
					int position = ((SectionIndexer) adapter).getPositionForSection(letter.charAt(0));
					if (position >= 0) {
						list.setSelection(position + list.getHeaderViewsCount());
					}
				}
			}
		}
	}
}

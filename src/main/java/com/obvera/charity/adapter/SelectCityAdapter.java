/*
 * Feeds a ListView of Cityinfo rows with a letter header over the first city of each initial. A
 * header is shown only where a row's first letter differs from the previous row's, so the list
 * must be sorted, as Cityinfo.compareTo sorts it. No holder is kept: both text views are looked up
 * again on every call.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.bean.Cityinfo;

import java.util.List;

/**
 * 城市列表，按首字母分组显示字母头
 */
public class SelectCityAdapter extends BaseAdapter {
	private Context mContext;
	private List<Cityinfo> list;

	public SelectCityAdapter(Context context, List<Cityinfo> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.select_city_item, null);
		}
		TextView letterTv = (TextView) view.findViewById(R.id.select_city_letter);
		TextView nameTv = (TextView) view.findViewById(R.id.select_city_name);
		String letter = list.get(position).getFirstLetter();
		// The first row has no previous letter, so any non-null letter gets a header there. With
		// A, B, B the headers show at rows 0 and 1.
		String lastLetter = position > 0 ? list.get(position - 1).getFirstLetter() : null;
		// A null first letter hides the header.
		if (letter != null && !letter.equals(lastLetter)) {
			letterTv.setVisibility(View.VISIBLE);
			letterTv.setText(letter);
		} else {
			letterTv.setVisibility(View.GONE);
		}
		nameTv.setText(list.get(position).getCity_name());
		return view;
	}
}

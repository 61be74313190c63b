/*
 * Feeds a selection dialog with a centred TextView for each string, built in code without any
 * layout file.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvera.charity.R;

import java.util.List;

/**
 * 选择对话框的列表，每行一个居中的文字
 */
public class SelectDialogAdapter extends BaseAdapter {
	private List<String> mData;

	public SelectDialogAdapter(List<String> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// A recycled view must be a TextView made by this method; the cast fails on any other
		// view.
		TextView tView = convertView == null ? new TextView(context) : (TextView) convertView;
		// Style is set again on every call, even for recycled views, so every row looks the same.
		tView.setGravity(Gravity.CENTER);
		// setPadding takes raw pixels, so the spacing does not scale with screen density.
		tView.setPadding(15, 20, 15, 20);
		// With no unit given, setTextSize uses scaled pixels.
		tView.setTextSize(15f);
		tView.setTextColor(context.getResources().getColor(R.color.black_word));
		tView.setText(mData.get(position));
		return tView;
	}
}

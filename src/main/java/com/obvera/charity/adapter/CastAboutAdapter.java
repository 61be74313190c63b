/*
 * Shows fee items as a two-column table. The first row is a header, and blank rows pad the table
 * to at least four rows.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.bean.FetchInfo;

import java.util.List;

public class CastAboutAdapter extends BaseAdapter {
	private Context context;
	private List<FetchInfo> mFetchList;


	public CastAboutAdapter(Context context, List<FetchInfo> fetchList) {
		super();
		this.context = context;
		mFetchList = fetchList;
	}

	@Override
	public int getCount() {
		int size = 0;
		// A null list yields no rows. Five items give six rows: the header plus one per item.
		if(mFetchList != null){
			size = mFetchList.size();
			if(size >= 4){
				size = size+1;
			} else {
				// header row plus padding rows, at least four rows in total
				size = 4;
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only rows 1 to size take data: row i shows item i-1's name and its fee after a yuan
		// sign. Row 0 and any padding rows keep the layout's default text. For example, two items
		// fill rows 1 and 2, and row 3 stays blank.
		View view = LayoutInflater.from(context).inflate(R.layout.cast_about_item,
				null);
		TextView left = (TextView) view.findViewById(R.id.cast_item_left);
		TextView right = (TextView) view.findViewById(R.id.cast_item_right);
		if(position>0 && position - 1 < mFetchList.size()){
			FetchInfo fetchInfo = mFetchList.get(position - 1);
			left.setText(fetchInfo.getFdName());
			right.setText("￥"+ fetchInfo.getFdFee());
		}
		return view;

	}
}

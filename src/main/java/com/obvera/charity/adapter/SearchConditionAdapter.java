/*
 * Shows a plain list of condition strings, each as a padded, left-aligned text row. The entry
 * equal to selctString is drawn in red and every other entry in black. setSelect changes the
 * highlight and redraws. The list must be non-null, since getCount reads its size directly.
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

public class SearchConditionAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list;
	private String selctString;
	
	public SearchConditionAdapter(Context context,List<String> list,String string){
		this.mContext = context;
		this.list = list;
		this.selctString = string;
	}
	public void setSelect(String string){
		selctString = string;
		notifyDataSetChanged();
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new TextView on every call without reusing convertView. Padding is in pixels,
		// and the text size of 17 is in scaled pixels.
		TextView tView = new TextView(mContext);
		tView.setPadding(35, 15, 15, 15);
		tView.setTextSize(17);
		tView.setGravity(Gravity.LEFT);
		tView.setText(list.get(position));
		if(selctString!=null&&!selctString.equals("")&&selctString.equals(list.get(position))){
			tView.setTextColor(mContext.getResources().getColor(R.color.red_app));
		}else {
			tView.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return tView;
	}

}

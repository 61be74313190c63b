/*
 * Shows category names, read from maps under "fdName", as plain text rows and highlights the one
 * equal to the selected string. In search-type mode an extra first row labelled "全部分类" shifts
 * every data row down by one.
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
import java.util.Map;

public class SearchTypeAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, String>> list;

	private String selctString;
	private boolean isSearchType = false;
	
	public SearchTypeAdapter(Context mContext,List<Map<String, String>> list ,String selected) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.selctString = selected;
	}
	
	public void setSelect(String select){
		this.selctString = select;
		this.notifyDataSetChanged();
		
	}
	/**
	 * Unlike setSelect this does not notify, so the change appears on the next refresh.
	 */
	public void setSearchType(boolean flag){
		this.isSearchType = flag;
		}
	@Override
	public int getCount() {
		int ret = 0;
		// In search-type mode a list of 3 gives a count of 4, and position 2 reads list index 1.
		if(isSearchType)
			 ret = list!=null?list.size()+1:0;
		else
		    ret = list!=null?list.size():0;
		return ret;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 in search-type mode has no map behind it, so it yields null.
		if(isSearchType)
			return position==0?null:list.get(position-1);
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tView = new TextView(mContext);
		tView.setPadding(35, 15, 15, 15);
		tView.setGravity(Gravity.LEFT);
		String name = "";
		if(isSearchType){
			if(position==0)
				name = "全部分类";
			else
				name = list.get(position-1).get("fdName");
		}else
		 name = list.get(position).get("fdName");
		tView.setText(name);
		
		tView.setTextSize(17);
		// A null or empty selection highlights nothing; matching is by displayed name, so the
		// leading row can match too.
		if(selctString!=null&&!selctString.equals("")&&selctString.equals(name)){
		tView.setTextColor(mContext.getResources().getColor(R.color.red_app));
		}else{
		tView.setTextColor(mContext.getResources().getColor(R.color.black_word));
			
		}
		return tView;
	}

}

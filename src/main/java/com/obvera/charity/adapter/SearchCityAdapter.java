/*
 * Lists place names for a location picker at one of three levels set by citylevel. At level 0 the
 * rows map one-to-one onto list, and the first row carries a location icon. At levels 1 and 2 an
 * extra first row reading "全" plus parentCity is prepended, so each list entry moves down one row.
 * The row whose text equals selctString gets selectColor, and every other row gets unselectColor.
 * The arrow is hidden only at level 2.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.charity.R;

import java.util.List;

public class SearchCityAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<String> list;
	private String selctString;
	private int citylevel = 1;  // 0：全国模式  1：省级模式  2:市级模式
	private int selectColor;
	private int unselectColor;
	/**
	 * Defaults to empty, so the prepended row reads just "全" until setParentCity is called; that
	 * setter does not redraw.
	 */
	private String parentCity ="";
	
	public SearchCityAdapter(Context context,List<String> list,String string,int level,int color,int unselectColor){
		this.mContext = context;
		this.list = list;
		this.selctString = string;
		this.citylevel = level;
		this.selectColor = color;
		this.unselectColor = unselectColor;
	}
	/**
	 * Sets the name to highlight and redraws; null or empty highlights nothing.
	 */
	public void setSelect(String string){
		selctString = string;
		notifyDataSetChanged();
	}
	
	public String getParentCity() {
		return parentCity;
	}
	public void setParentCity(String parentCity) {
		this.parentCity = parentCity;
	}
	public void updataView(List<String> list){
		this.list = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		int count=0;
		if(citylevel==0){
			count = list == null ? 0 : list.size();
		}else {
			// At level 1 with three names the count is 4: row 0 is the whole-parent row and row 2
			// shows list.get(1).
			count = list == null ? 0 : list.size()+1;
		}
		return count;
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
		ViewHodler vh;
		if(convertView==null){
			vh = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_city_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(vh);
		}else {
			vh = (ViewHodler) convertView.getTag();
		}
		if(citylevel==0){
			vh.name.setText(list.get(position));
			if(selctString!=null&&!selctString.equals("")&&selctString.equals(list.get(position))){
				convertView.setBackgroundColor(selectColor);
			}else {
				convertView.setBackgroundColor(unselectColor);
			}
		}else {
			if(position==0){
				vh.name.setText("全"+parentCity);
				// The whole-parent row counts as selected when selctString equals parentCity
				// itself.
				if(selctString!=null&&!selctString.equals("")&&selctString.equals(parentCity)){
					convertView.setBackgroundColor(selectColor);
				}else {
					convertView.setBackgroundColor(unselectColor);
				}
			}else {
				vh.name.setText(list.get(position-1));
				if(selctString!=null&&!selctString.equals("")&&selctString.equals(list.get(position-1))){
					convertView.setBackgroundColor(selectColor);
				}else {
					convertView.setBackgroundColor(unselectColor);
				}
			}
		}
		// 全国模式下第一项显示定位图标
		if(position==0&&citylevel==0){
			 Drawable drawable = mContext.getResources().getDrawable(R.drawable.local_icon);
	         // setCompoundDrawables draws nothing without bounds, so they are set from the
	         // drawable's minimum size.
	         drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());    
	         vh.name.setCompoundDrawables(null, null, drawable, null);
	         
		}else {
			// Clearing is needed because a recycled row may still carry the location icon.
			vh.name.setCompoundDrawables(null, null, null, null);
		}
		if(citylevel==2){
			// INVISIBLE keeps the arrow's space, so text alignment matches the other levels.
			vh.arrow.setVisibility(View.INVISIBLE);
		}else {
			vh.arrow.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class ViewHodler {
		TextView name;
		ImageView arrow;
	}
}

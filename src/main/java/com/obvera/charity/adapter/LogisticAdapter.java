/*
 * Shows parcel tracking entries as a vertical timeline in a list, reusing recycled row views
 * through a view holder. The first entry is highlighted and has no line above its marker, and the
 * last has no line below, so a single entry shows neither line.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.bean.ExpressInfo;

import java.util.ArrayList;
import java.util.List;

public class LogisticAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The constructor keeps the caller's list itself, while updataList copies the new entries into
	 * a fresh list.
	 */
	private List<ExpressInfo> mInfoList  = new ArrayList<ExpressInfo>();
	
	public LogisticAdapter(Context context, List<ExpressInfo> infoList) {
		this.mContext = context;
		this.mInfoList = infoList;
	}

	@Override
	public int getCount() {
			return mInfoList ==null ?0:mInfoList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View inflate, ViewGroup arg2) {
		ViewHolder vh = null;
		// A row is inflated and its children looked up only once; recycled rows get their holder
		// back from the tag.
		if (inflate == null) {
			vh = new ViewHolder();
			inflate = LayoutInflater.from(mContext).inflate(
					R.layout.logistics_details_item, null);
			vh.tag = (ImageView) inflate.findViewById(R.id.logistcs_tag);
			vh.up = (TextView) inflate.findViewById(R.id.logistcs_up);
			vh.down = (TextView) inflate.findViewById(R.id.logistcs_down);
			vh.main = (TextView) inflate.findViewById(R.id.logistcs_main);
			vh.time = (TextView) inflate.findViewById(R.id.logistcs_time);
			inflate.setTag(vh);
		} else {
			vh = (ViewHolder) inflate.getTag();
		}
		// Both branches set visibility, icon and color, so a recycled row never keeps the first
		// entry's highlighted look.
		if (position==0) {
			vh.up.setVisibility(View.INVISIBLE);
			vh.tag.setImageResource(R.drawable.ico_circle_yellow_big);
			int color = mContext.getResources().getColor(R.color.yellow_btn);
			vh.main.setTextColor(color);
		}else {
			vh.up.setVisibility(View.VISIBLE);
			vh.tag.setImageResource(R.drawable.ico_circle_gray_n);
			vh.main.setTextColor(mContext.getResources().getColor(R.color.black_word));
		}
		
		if(mInfoList.size()>0 &&position ==mInfoList.size()-1){
			vh.down.setVisibility(View.INVISIBLE);
		}else {
			vh.down.setVisibility(View.VISIBLE);
		}
		
		ExpressInfo info = mInfoList.get(position);
			info.getContext();
			vh.main.setText(info.getContext());
			vh.time.setText(info.getTime());
		return inflate;
	}

	public void updataList(List<ExpressInfo> dataList) {
		// Because entries are copied, later changes to dataList reach the adapter only through
		// another call to updataList.
		this.mInfoList = new ArrayList<ExpressInfo>();
		this.mInfoList.addAll(dataList);
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView tag;
		TextView main;
		TextView time;
		TextView up;
		TextView down;
	}

}

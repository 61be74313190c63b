/*
 * Lists the user's bank cards, showing each card's bank name and card number. A check mark is
 * visible only when the card's fdChose is "1". The divider is hidden under the last row.
 * selectPosition is kept with a getter and setter, and the setter triggers a redraw. A null list
 * gives zero rows.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.bean.MyBankCardInfo;

import java.util.List;

public class MyBankAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyBankCardInfo> dataList;
	private AbImageLoader mAbImageLoader;
	
	/**
	 * Starts at 0; getView does not read it, so the check mark follows fdChose alone.
	 */
	private int selectPosition = 0;
	
	public MyBankAdapter(Context context,List<MyBankCardInfo> list){
		this.mContext = context;
		this.dataList = list;
		mAbImageLoader = AbImageLoader.getInstance(context);
	}
	/**
	 * Stores the given list reference and redraws.
	 */
	public void updataView(List<MyBankCardInfo> list){
		this.dataList = list;
		notifyDataSetChanged();
	}
	public int getSelectPosition() {
		return selectPosition;
	}
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return dataList == null ? 0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the MyBankCardInfo at that position; the list must be non-null here.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder caches all five child views; the icon view is found but never filled.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bank_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.bank_item_image);
			holder.ok = (ImageView) convertView.findViewById(R.id.bank_item_ok);
			holder.name = (TextView) convertView.findViewById(R.id.bank_item_name);
			holder.number = (TextView) convertView.findViewById(R.id.bank_item_number);
			holder.split = (ImageView) convertView.findViewById(R.id.bank_item_split);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyBankCardInfo bankInfo = dataList.get(position);
		// INVISIBLE rather than GONE keeps the row layout the same width whether or not the card
		// is chosen.
		if("1".equals(bankInfo.getFdChose())){
			holder.ok.setVisibility(View.VISIBLE);
		}else {
			holder.ok.setVisibility(View.INVISIBLE);
		}
		// With three cards, positions 0 and 1 show a divider and position 2 does not.
		if(position == dataList.size()-1){
			holder.split.setVisibility(View.GONE);
		}else {
			holder.split.setVisibility(View.VISIBLE);
		}
		
		holder.name.setText(bankInfo.getFdBankName());
		holder.number.setText(bankInfo.getFdCardNo());
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		ImageView ok;
		TextView name;
		TextView number;
		ImageView split;
	}

}

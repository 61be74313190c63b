/*
 * Lists either bank names or plain strings as padded text rows. The row at selectPosition gets a
 * white background and the rest the home background. The constructor chosen sets isBank, which
 * decides which list getCount and getView read. updataView either moves the selection or replaces
 * the bank list, redrawing each time.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.bean.BankInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<BankInfo> typeList = new ArrayList<BankInfo>();
    private List<String> typeStringList = new ArrayList<String>();
    private boolean isBank;
    /**
     * Starts at 0, so the first row is highlighted until updataView(int) is called.
     */
    private int selectPosition = 0;
    
    public SelectTypeAdapter(Context mContext1, List<String> typeList1) {
        this.mContext = mContext1;
        this.typeStringList = typeList1;
        this.isBank = false;
    }
    
    /**
     * If isBank2 is false, rows come from typeStringList, which here is still its empty default,
     * so no rows show.
     */
    public SelectTypeAdapter(Context mContext2, List<BankInfo> typeList2, boolean isBank2) {
        this.mContext = mContext2;
        this.typeList = typeList2;
        this.isBank = isBank2;
    }
    /**
     * 刷新程序
     * @param selectPositon
     */
    public void updataView(int selectPositon){
    	this.selectPosition = selectPositon;
    	this.notifyDataSetChanged();
    }
    /** 
     * 刷新程序
     * @param typeList
     */
    public void updataView(List<BankInfo> typeList){
    	// Replaces only the bank list, which is displayed only while isBank is true.
    	this.typeList = typeList;
    	this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        int ret = 0;
        if (isBank) {
            ret = typeList != null ? typeList.size() : 0;
        } else {
            ret = typeStringList != null ? typeStringList.size() : 0;
        }
        return ret;
    }

    @Override
    public Object getItem(int positon) {
       
        // Returns the position itself, boxed as an Integer, not the row's data.
        return positon;
    }

    @Override
    public long getItemId(int position) {
        
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
    	
        TextView tView = new TextView(mContext);
        tView.setPadding(15, 20, 15, 20);
        tView.setTextSize(15);
        if (isBank) {
            tView.setText(typeList.get(position).getFdName());
        } else {
            tView.setText(typeStringList.get(position));
        }
        if(selectPosition == position){
        	tView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }else{
        	tView.setBackgroundColor(mContext.getResources().getColor(R.color.home_bg));
        }

        return tView;
    }
}

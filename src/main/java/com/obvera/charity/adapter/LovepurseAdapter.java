/*
 * Lists donation records, each a string map, showing the recipient's nickname, the formatted
 * creation time and the amount; tapping a record opens that charity's detail page. Rows reuse
 * recycled views through a view holder.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.util.DateUtil;

import java.util.List;
import java.util.Map;

public class LovepurseAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String,String>> mLovelist;
	
	/**
	 * Leaves context and list null, so the adapter reports no rows.
	 */
	public LovepurseAdapter(){
	}
	
	public LovepurseAdapter(Context context, List<Map<String, String>> lovelist) {
		this.mContext = context;
		this.mLovelist = lovelist;
	}

	@Override
	public int getCount() {
		return mLovelist!=null?mLovelist.size():0;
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
		ViewHolder vh= null;
		if (inflate == null) {
			inflate = LayoutInflater.from(mContext).inflate(R.layout.mydynamic_loverpurse_item, null);
			vh = new ViewHolder();
			vh.title = (TextView) inflate.findViewById(R.id.loverpurse_title);
			vh.time = (TextView) inflate.findViewById(R.id.loverpurse_time);
			vh.money = (TextView) inflate.findViewById(R.id.loverpurse_money);
			inflate.setTag(vh);
		}else {
			vh = (ViewHolder) inflate.getTag();
		}
		
		Map<String, String> lp = null;
		
		if(mLovelist!=null){
			 lp = mLovelist.get(position);
			 // A missing nickname shows only the prefix text with nothing after it.
			 String s = lp.get("fdNickName")==null?"":lp.get("fdNickName");
			vh.title.setText("捐献给:"+s);
			// fdCreateTime is a numeric string passed to DateUtil as a long and shown from year to
			// seconds; when it is absent the time text is not set.
			String strTime = lp.get("fdCreateTime");
			if(strTime!=null){
				String showTime = DateUtil.changeTime(Long.valueOf(strTime), "yyyy-MM-dd HH:mm:ss");
				vh.time.setText(showTime);
			}
			vh.money.setText("￥"+lp.get("fdAmount"));
		}
		
		final Map<String, String> lp2 = lp;
		
		// The listener is set again on every getView, so a recycled view opens the record now
		// bound to it; fdSubjectName becomes the screen title and fdHelp the charity id.
		inflate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,CharityDetaliActivity.class);
				intent.putExtra("barTitle", lp2.get("fdSubjectName"));
				intent.putExtra("charityId", lp2.get("fdHelp"));
				mContext.startActivity(intent);
			}
		});
		
		return inflate;
	}
	
	class ViewHolder{
		TextView title;
		TextView time;
		TextView money;
	}
	
	class LovePurse{
		private String fdSubjectName;
		private String fdCreateTime;
		private String fdAmount;
	}

	
	
	
}

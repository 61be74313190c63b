/*
 * Renders a user's donation or trade records, each a string map, into recycled rows of name,
 * amount, time and arrow. tradeType, fixed at construction, picks the mode: 1 reads donation keys
 * and any other value reads trade keys. updataView swaps the record list and redraws. Both modes
 * convert a numeric time string through DateUtil with a full date-time pattern.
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
import com.obvera.charity.util.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * 我的 交易+捐赠
 */
public class TradeDonadeAdapter extends BaseAdapter{

	private Context mContext;
	//交易明细
	private List<Map<String,String>> dataList;
	//交易类型
	private int tradeType;
	
	public TradeDonadeAdapter(Context mContext,List<Map<String, String>> dataList,int tradeType){
		this.mContext = mContext;
		this.tradeType = tradeType;
		this.dataList = dataList;
	}
	
	public void updataView(List<Map<String,String>> dataList){
		this.dataList = dataList;
		this.notifyDataSetChanged();				
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String strTime = null;
		ViewHodler vh;
		if(convertView == null){
			vh = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.trade_donate_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.donate_item_name);
			vh.money = (TextView) convertView.findViewById(R.id.donate_item_money);
			vh.time = (TextView) convertView.findViewById(R.id.donate_item_time);
			vh.arrowImage = (ImageView) convertView.findViewById(R.id.donate_item_arrow);
			convertView.setTag(vh);
		}else{
			vh = (ViewHodler) convertView.getTag();
		}
		Map<String,String> map = dataList.get(position);
		// Donation amounts always gain a leading minus, e.g. fdAmount "20" shows "-20"; the
		// arrow's visibility is not set in this mode.
		if(tradeType == 1 ){
			//捐赠
			vh.name.setText("捐赠给" + map.get("fdSubjectName"));
			vh.money.setText("-" + map.get("fdAmount"));
			strTime =  map.get("fdCreateTime");
		}else{
			//交易
			strTime = map.get("fdTradeDate");
			// Trade amounts keep an explicit sign and otherwise gain "+": "-5" and "+5" stay as
			// they are, "5" becomes "+5". fdTradeAmount must be non-null.
			if(map.get("fdTradeAmount").startsWith("-")){
					vh.money.setText(map.get("fdTradeAmount"));
			}else if(map.get("fdTradeAmount").startsWith("+")){
					vh.money.setText(map.get("fdTradeAmount"));
			}else {
			      vh.money.setText("+" + map.get("fdTradeAmount"));
			}
				
			String tradeName = map.get("fdTradeName");
			// A non-empty linkTitle is appended after a colon, e.g. name "A" with title "B" shows
			// "A:B".
			if(map.get("linkTitle")!=null&&!map.get("linkTitle").equals("")){
			    tradeName += ":"+map.get("linkTitle");
			}
				vh.name.setText(tradeName);
			
				String fdTradeType = map.get("fdTradeType");
				// The arrow shows only for trade types other than "0" and "1" that also carry a
				// non-empty fdOrderId; fdTradeType must be non-null.
				if(fdTradeType.equals("0")||fdTradeType.equals("1")){
					vh.arrowImage.setVisibility(View.INVISIBLE);
				}else if(map.get("fdOrderId") == null || map.get("fdOrderId").equals("")){
					vh.arrowImage.setVisibility(View.INVISIBLE);
				}else{
					vh.arrowImage.setVisibility(View.VISIBLE);
				}
						
			}
		// The time string must parse as a long, or Long.valueOf throws NumberFormatException.
		if(strTime!=null){
			String showTime = DateUtil.changeTime(Long.valueOf(strTime),"yyyy-MM-dd HH:mm:ss");
			vh.time.setText(showTime);
		}
		return convertView;		
	}
	
	class ViewHodler{
		TextView name;
		TextView money;
		TextView time;
		ImageView arrowImage;
	}

}

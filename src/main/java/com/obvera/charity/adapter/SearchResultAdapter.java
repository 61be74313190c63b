/*
 * Binds a list of product rows to recycled search-result item views. The constructor keeps the
 * caller's list and fetches the shared image loader, and updataList swaps in a copy and redraws.
 * getView reuses the holder stored in each row's tag. It fills description, city and formatted
 * publish time, then a sale-type label with either exchange goods or a price. Last, it loads the
 * first available image URL over a placeholder.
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
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果 适配器
 */
public class SearchResultAdapter extends BaseAdapter{
    private Context mContext;
    private List<ProductRow> list;
    AbImageLoader abImageLoader;

    /**
     * getInstance is reached through the abImageLoader field rather than the class, which is the
     * warning silenced here.
     */
    @SuppressWarnings("static-access")
    public SearchResultAdapter(Context context, List<ProductRow> lists) {
        this.mContext = context;
        this.list = lists;
        abImageLoader = abImageLoader.getInstance(mContext);
    }
    
    
    /**
     * Copies lists into a new ArrayList before notifying, so later edits to the caller's list are
     * not seen; a null argument makes addAll throw NullPointerException.
     */
    public void updataList(List<ProductRow> lists){
    	this.list = new ArrayList<ProductRow>();
    	this.list.addAll(lists);
    	System.out.println("list 大  ---》" + list.size());
    	this.notifyDataSetChanged();
    	
    }
    
	@Override
	public int getCount() {
		
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vh;
		// A null convertView means there is no row to recycle: the layout is inflated and its
		// child views cached in a holder on the tag, so reuse skips findViewById.
		if(convertView == null){
			vh  = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_item, null);
			vh.image = (ImageView) convertView.findViewById(R.id.result_item_image);
			vh.description = (TextView) convertView.findViewById(R.id.result_item_description);
			vh.salseType = (TextView) convertView.findViewById(R.id.result_item_sale);
			vh.change = (TextView) convertView.findViewById(R.id.result_item_change);
			vh.sendCity = (TextView) convertView.findViewById(R.id.result_item_city);
			vh.sendTime = (TextView) convertView.findViewById(R.id.result_item_time);
			convertView.setTag(vh);
		}else{
			vh = (ViewHodler) convertView.getTag();
		}
		
		ProductRow productRow = this.list.get(position);
		 //物品描述
		 vh.description.setText(productRow.getFdSubjectName() +"," + productRow.getAppearanceName() +"," +productRow.getFdDescription());
	     //发货城市
		 vh.sendCity.setText(productRow.getFdPosition());
	     // 发货时间
		 String strTime = productRow.getFdPublicDate();
		 // fdPublicDate must be a decimal long string, or Long.valueOf throws
		 // NumberFormatException.
		 if(strTime != null){
			 String showTime = DateUtil.changeTime(Long.valueOf(strTime));
			 vh.sendTime.setText(showTime);
		 }
		 
		 String type = productRow.getFdType();
		 // Cleared first because a recycled row may still hold the previous product's goods or
		 // price, and each branch below sets text only when its value is non-null.
		 vh.change.setText("");
	     // Type "1" shows the exchange label with the goods in black; "3" and every other type
	     // show the price after a yuan sign in red, under different labels. getFdType must not be
	     // null, as equals is called on it.
	     if(type.equals("1")){
	    	vh.salseType.setText("置换");
	     	String exchang = productRow.getFdExchangeGoods();
	        if(exchang!=null){
	         	vh.change.setText(exchang);
	         	vh.change.setTextColor(mContext.getResources().getColor(R.color.black_word));
	        }
	      }else if(type.equals("3")){
	    	vh.salseType.setText("求助");  
	        String price = productRow.getFdSalePrice();
	        if(price!=null){
	           	vh.change.setText("￥" +price);
	        	vh.change.setTextColor(mContext.getResources().getColor(R.color.red_app));    
	          }
	      }else{
	        vh.salseType.setText("义卖");
	        String price = productRow.getFdSalePrice();
	        if(price!=null){
	           	vh.change.setText("￥" +price);
	        	vh.change.setTextColor(mContext.getResources().getColor(R.color.red_app));    
	          }
	         }
	     String productType = productRow.getType();
	     if(productType!=null){
	    	 if(productType.equals("3")){
	       }else{
	       }
	     }
	       
	     // Placeholder first, so a recycled row never keeps the old picture while loading or when
	     // no URL is found.
	     vh.image.setImageResource(R.drawable.empty_9);
	     String fdImageUrl = productRow.getFdImageUrl();
	        // An empty URL falls back to the first image-list entry; with no entries it stays ""
	        // and, being non-null, is still passed to display. A null URL takes the same fallback
	        // below.
	        if("".equals(fdImageUrl)){
	        	List<Imglist> imglists = productRow.getImglists();
	             if(imglists !=null && imglists.size() >0){
	                  fdImageUrl = imglists.get(0).getFdImageUrl();
	            }
	          }
	     if(fdImageUrl!=null){
	    	 abImageLoader.display(vh.image, fdImageUrl,75,80);
	     }else{
	    	List<Imglist> imgList = productRow.getImglists();
	        if(imgList !=null  && imgList.size() >0){
	            String url = imgList.get(0).getFdImageUrl();
	            abImageLoader.display(vh.image, url,75,80);
	          }
	        }
		return convertView;
	}

	class ViewHodler{
		ImageView image;
		TextView description;
		TextView salseType;
		TextView change;
		TextView sendCity;
		TextView sendTime;
	}
	
}

/*
 * Binds fundraising items, each a map of string fields, to help_item rows with image, name,
 * description, goal amount, supporter count and a progress bar. isEnd is fixed at construction and
 * marks a list of finished items, whose rows hide progress. setEditListener switches rows into an
 * edit mode whose two buttons report back through an ItemButtonListener. updataList copies the
 * given maps into a fresh list before redrawing.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.listener.ItemButtonListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpAdapter extends BaseAdapter {
	private List<Map<String, ?>> list = null;
	private boolean isEdit = false;
	private boolean isEnd = false;
	private Context mContext;
	AbImageLoader abImageLoader;
	private ItemButtonListener listener;
	
	public HelpAdapter(Context mContext, List<Map<String, ?>> list,boolean isEnd) {
		this.mContext = mContext;
		this.list = list;
		this.isEnd = isEnd;
		 abImageLoader = AbImageLoader.getInstance(mContext);
	}
	
	/**
	 * Edit mode takes effect on the next bind, and its buttons are wired only when isEnd is false.
	 */
	public void setEditListener(ItemButtonListener listener){
		isEdit = true;
		this.listener = listener;
	}
	
	/**
	 * Builds a new list, so the adapter holds its own list rather than the caller's.
	 */
	public void updataList(List<? extends Map<String, ?>> list1){
		list = new ArrayList<Map<String,?>>();
		this.list.addAll(list1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Values are read from the row's map by key and cast to String, except imglist, which is cast
	 * to a list of Imglist.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder vh;
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.help_item,null);
			vh.image = (ImageView) view.findViewById(R.id.help_item_image);
			vh.description = (TextView) view.findViewById(R.id.help_item_description);
			vh.name = (TextView) view.findViewById(R.id.help_item_name);
			vh.percent = (TextView) view.findViewById(R.id.help_item_percent);
			vh.percentBar = (ProgressBar) view.findViewById(R.id.help_item_percent_pb);
			vh.percentLayot = (RelativeLayout) view.findViewById(R.id.help_item_percentlayout);
			vh.love = (TextView) view.findViewById(R.id.help_item_love);
			vh.money = (TextView) view.findViewById(R.id.help_item_money);
			vh.bttomLine = (ImageView) view.findViewById(R.id.help_bottom_line);
			vh.bottom_layout = (RelativeLayout) view.findViewById(R.id.help_bottom_layout); 
			vh.item_edit = (TextView) view.findViewById(R.id.help_item_edit);
			vh.item_light = (TextView) view.findViewById(R.id.help_item_light);
			vh.tvAllMoeny=(TextView) view.findViewById(R.id.tv_allmoney);
			vh.loveAfter=(TextView)view.findViewById(R.id.help_item_love_after) ;
			vh.loveBefore=(TextView)view.findViewById(R.id.help_item_love_before) ;
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		final Map<String, ?> map = list.get(position);
		String srtToal = (String) map.get("fdAmount");
		
		//获取图片
		String fdImageUrl = (String) map.get("fdImage");
		// fdImage takes priority; without it the first imglist entry's URL is used, and with
		// neither no image load is started.
		if (fdImageUrl != null) {
			abImageLoader.display(vh.image, fdImageUrl,75,80);
		}else {
			List<Imglist> imgList = (List<Imglist>) map.get("imglist");
			if (imgList != null && imgList.size()>0) {
				String url = imgList.get(0).getFdImageUrl();
				abImageLoader.display(vh.image, url,75,80);
			}
		}
		
		// fdAmount must be a numeric string, because Double.valueOf throws on null or on text it
		// cannot parse.
		double pbToal = Double.valueOf(srtToal);

		String contributeNum = (String) map.get("contributeNum");
		vh.name.setText((String) map.get("fdSubjectName"));
		vh.description.setText((String) map.get("fdDescription"));
		vh.money.setText((String) srtToal + "元");
		// A count of exactly "0" after trimming shows an appeal text and hides the surrounding
		// labels. A null count falls to the else branch, which shows those labels around an empty
		// count.
		if (contributeNum!=null && contributeNum.trim().equals("0")) {
			vh.love.setText("期待您伸出援助之手");
			vh.loveAfter.setVisibility(View.GONE);
			vh.loveBefore.setVisibility(View.GONE);
		}else {
			vh.love.setText(contributeNum);
			vh.loveAfter.setVisibility(View.VISIBLE);
			vh.loveBefore.setVisibility(View.VISIBLE);
		}
		
		// Finished lists label the amount as the total and hide the progress area without
		// computing progress.
		if(isEnd){
			vh.tvAllMoeny.setText("总额");
			vh.percentLayot.setVisibility(View.INVISIBLE);
		}else{
			String strpbnow1 = (String) map.get("contributeMoney");
			if(strpbnow1== null || strpbnow1.trim().equals(""))
				strpbnow1 = "0.0";
			double pbnow1 = Double.valueOf(strpbnow1);
			// Bar values are scaled by 100 to keep two decimals as ints; contributeMoney "50" of
			// fdAmount "200" gives progress 5000, max 20000 and 25%.
			int pbnow2 = (int) (pbnow1*100);
			
			// Over-funding is clamped to 100%. With a zero fdAmount, 50/0 is infinite, which the
			// int cast turns into Integer.MAX_VALUE and the clamp brings back to 100, while 0/0 is
			// NaN and casts to 0.
			int precent = (int) ((pbnow1/pbToal)*100);
			if(precent>100)
				precent = 100;
			vh.percentBar.setMax((int)(100*pbToal));
			vh.percent.setText("" + precent + "%");
			vh.percentBar.setProgress(pbnow2);
			
			// Once the raised amount reaches the goal, the label switches to total and progress is
			// hidden, as in a finished list.
			if(pbnow1>=pbToal){
				vh.tvAllMoeny.setText("总额");
				vh.percentLayot.setVisibility(View.INVISIBLE);
			}else{
				vh.tvAllMoeny.setText("目标");
				vh.percentLayot.setVisibility(View.VISIBLE);
			}
			if(isEdit){
				vh.bottom_layout.setVisibility(View.VISIBLE);
				vh.bttomLine.setVisibility(View.VISIBLE);
				// Edit reports action 3 and the other button action 1, each with the map's id and
				// the row position; the listener is checked at click time.
				vh.item_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(listener!=null)
						listener.clickButton(3, (String)map.get("id"), position);
					}
				});
				vh.item_light.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(listener!=null)
						listener.clickButton(1, (String)map.get("id"), position);
					}
				});
			}
		}
		
		return view;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView description;
		TextView percent;
		ProgressBar percentBar;
		RelativeLayout percentLayot;
		TextView love;
		TextView money;
		ImageView bttomLine;
		RelativeLayout bottom_layout;
		TextView item_edit , item_light;
		TextView tvAllMoeny;
		TextView loveAfter;
		TextView loveBefore;
		
	}
}

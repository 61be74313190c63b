/*
 * Lists users from maps keyed fdHeadImage, fdNickName, fdRemark and status, with a follow button
 * on each row. The button is visible only when status is present and is neither "1" nor "2". A tap
 * on it is forwarded to FansActivity.attenttion with the row's position when the host is a
 * FansActivity. upadaView swaps in the caller's list by reference and redraws.
 */
package com.obvera.charity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.activity.my.FansActivity;

import java.util.List;
import java.util.Map;

public class FansAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Map<String,String>> list;
	private AbImageLoader mAbImageLoader;
	
	public FansAdapter(Context mContext, List<Map<String, String>> list,AbImageLoader mAbImageLoader) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.mAbImageLoader = mAbImageLoader;
	}
 
	public void upadaView(List<Map<String, String>> list2){
		list = list2;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the map, and getItemId always returns 0.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHodler vh;
		if(view == null){
			vh = new ViewHodler();
			view = LayoutInflater.from(mContext).inflate(R.layout.fans_item, null);
			vh.headimage = (ImageView) view.findViewById(R.id.fans_itme_head);
			vh.addiamge = (ImageView) view.findViewById(R.id.fans_itme_add);
			vh.name = (TextView) view.findViewById(R.id.fans_itme_name);
			vh.job = (TextView) view.findViewById(R.id.fans_itme_job);
			view.setTag(vh);
		}else{
			vh = (ViewHodler) view.getTag();
		}
		Map<String, String> map = list.get(position);
		String headUrl = map.get("fdHeadImage");
		mAbImageLoader.display(vh.headimage,headUrl,50,50);
		vh.name.setText(map.get("fdNickName"));
		vh.job.setText(map.get("fdRemark"));
		String status = map.get("status");
		// A null status hides the button, as do "1" and "2"; any other value shows it.
		if(status != null && !status.equals("1") && !status.equals("2")){
			vh.addiamge.setVisibility(View.VISIBLE);	
		}else{
			vh.addiamge.setVisibility(View.GONE);		
		}
		vh.addiamge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("lcc", "click addimage");
				// The instanceof check guards the cast; under any other context the click is only
				// logged.
				if((Activity)mContext  instanceof FansActivity){
					FansActivity fansActivity = (FansActivity)mContext;
					fansActivity.attenttion(position);
				}
			}
		});
		return view;
	}
	
	class ViewHodler{
		ImageView headimage;
		ImageView addiamge;
		TextView name;
		TextView job;
	}
  
}

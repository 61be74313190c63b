/*
 * Binds a list of FriendInfo entries to rows of the personal_list_item layout. Each row shows a
 * friend's nickname, last message, avatar and an unread-message badge. getView reuses recycled
 * rows through the ViewHolder stored as each row's tag. updateListView swaps the backing list and
 * asks the list view to redraw.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.bean.FriendInfo;

import java.util.List;

public class FriendSelectAdapter extends BaseAdapter {
    private List<FriendInfo> list = null;
    private Context mContext;
	private AbImageLoader abImageLoader;
    
    public FriendSelectAdapter(Context mContext, List<FriendInfo> list) {
		this.mContext = mContext;
		this.list = list;
		// The shared image loader is fetched once here and reused for every row's avatar.
		abImageLoader = AbImageLoader.getInstance(mContext);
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
	public View getView(int position, View view, ViewGroup arg2) {
		final FriendInfo info = list.get(position);
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is passed in; otherwise the views found
		// earlier are read back from the tag, so the lookups run once per row view.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.personal_list_item, null);
			viewHolder.cityLetter = (TextView) view.findViewById(R.id.city_letter);
			viewHolder.cityName = (TextView) view.findViewById(R.id.city_name);
			viewHolder.letterTopLie = view.findViewById(R.id.letter_top_line);
			viewHolder.item_job = (TextView) view.findViewById(R.id.item_job);
			viewHolder.itme_head = (ImageView) view.findViewById(R.id.itme_head);
			viewHolder.lettetLayout = (LinearLayout) view.findViewById(R.id.city_all_title);
			viewHolder.msgNumber = (TextView) view.findViewById(R.id.message_number);
			viewHolder.arrow = (ImageView) view.findViewById(R.id.message_arrow);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		//设置所有布局的可见性
		viewHolder.lettetLayout.setVisibility(View.GONE);
		viewHolder.msgNumber.setVisibility(View.VISIBLE);
		viewHolder.arrow.setVisibility(View.VISIBLE);
		// Counts above 99 are shown as the fixed text 99++, so 120 shows 99++ while 7 shows 7.
		viewHolder.msgNumber.setText(list.get(position).getMessageNumber() > 99 ? "99++" : "" + list.get(position).getMessageNumber());
		// A zero count hides the badge and any other count makes it visible again, which a
		// recycled row needs after it showed a zero.
		if (list.get(position).getMessageNumber() == 0) {
			viewHolder.msgNumber.setVisibility(View.GONE);
		}else {
			viewHolder.msgNumber.setVisibility(View.VISIBLE);
		}
		
		viewHolder.cityName.setText(list.get(position).getFdNickName());
		viewHolder.item_job.setText(list.get(position).getLastMsg());
		
		if (position == 0) {
			viewHolder.letterTopLie.setVisibility(View.GONE);
		}
		// The launcher icon is set first so a recycled row does not keep the previous friend's
		// avatar while the loader fetches the new one.
		viewHolder.itme_head.setImageResource(R.drawable.ic_launcher) ;
		abImageLoader.display(viewHolder.itme_head, list.get(position).getFdHeadImage());
		return view;
	}
	
	static final class ViewHolder {
		TextView cityLetter;
		TextView cityName;
		TextView item_job;
		LinearLayout lettetLayout;
		View letterTopLie;
		ImageView itme_head;
		TextView msgNumber;
		ImageView arrow;
	}
	/**
	 * Keeps the passed list itself rather than a copy, then asks the list view to redraw from it.
	 */
	public void updateListView(List<FriendInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}

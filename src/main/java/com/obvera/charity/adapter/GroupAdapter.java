/*
 * Binds GroupInfo entries to rows of the personal_list_item layout, showing group name,
 * description and head image. Each row can also show a section header taken from the entry's
 * addGroup text. The isShow flag, set through setShow, decides whether headers appear at all.
 * updateListView replaces the list and triggers a redraw.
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
import com.obvera.charity.bean.GroupInfo;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private List<GroupInfo> list = null;
    private Context mContext;
    /**
     * Headers are shown by default; setShow does not redraw, so a change shows up only as rows are
     * next bound.
     */
    private boolean isShow =true;
	private AbImageLoader abImageLoader;
    
    public GroupAdapter(Context mContext, List<GroupInfo> list) {
		this.mContext = mContext;
		this.list = list;
		abImageLoader = AbImageLoader.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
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
		final GroupInfo info = list.get(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.personal_list_item, null);
			viewHolder.cityLetter = (TextView) view.findViewById(R.id.city_letter);
			viewHolder.cityName = (TextView) view.findViewById(R.id.city_name);
			viewHolder.letterTopLie = view.findViewById(R.id.letter_top_line);
			viewHolder.item_job = (TextView) view.findViewById(R.id.item_job);
			viewHolder.itme_head = (ImageView) view.findViewById(R.id.itme_head);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The header appears only when headers are enabled and addGroup is non-empty, so isShow
		// true with an empty addGroup still hides it.
		String groupType = list.get(position).getAddGroup();
		if (isShow &&!groupType.equals("")) {
			viewHolder.cityLetter.setVisibility(View.VISIBLE);
			viewHolder.cityLetter.setText(groupType);
			viewHolder.cityLetter.setTextColor(mContext.getResources().getColor(R.color.gray_word2));
			viewHolder.cityLetter.setPadding(10, 10, 10, 10);
		} else {
			// Hiding explicitly matters for recycled rows that showed a header for an earlier
			// entry.
			viewHolder.cityLetter.setVisibility(View.GONE);
		}
		
		
		viewHolder.cityName.setText(list.get(position).getFdGroupName());
		viewHolder.item_job.setText(list.get(position).getFdDescription());
		
		// A placeholder icon is set first, then the loader fills in the group head image.
		viewHolder.itme_head.setImageResource(R.drawable.ic_launcher) ;
		abImageLoader.display(viewHolder.itme_head, list.get(position).getFdGroupHead());
		return view;
	}
	
	static final class ViewHolder {
		TextView cityLetter;
		TextView cityName;
		TextView item_job;
		View letterTopLie;
		ImageView itme_head;
	}
	public void updateListView(List<GroupInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}

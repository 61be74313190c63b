/*
 * Feeds a ListView of friends, one row per FriendInfo, with a letter header above the first friend
 * of each initial. The adapter holds the caller's list by reference, so updataView must run
 * whenever that list changes. getView builds a row once, caches its child views in a ViewHolder on
 * the row's tag, and fills them again for each position. Headers are found by comparing each row's
 * first letter with the row before it, so the list must already be sorted by first letter.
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

/**
 * 好友列表，按首字母分组显示字母头
 */
public class PersonalListAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy; getCount and getView read it directly.
	 */
	private List<FriendInfo> list;
	private Context mContext;
	private AbImageLoader abImageLoader;

	public PersonalListAdapter(Context mContext, List<FriendInfo> list) {
		this.mContext = mContext;
		this.list = list;
		abImageLoader = AbImageLoader.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FriendInfo info = list.get(position);
		ViewHolder vh;
		// A new row is inflated only when there is no recycled view; later rows reuse the holder
		// kept in the tag.
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.personal_list_item, null);
			vh.cityLetter = (TextView) view.findViewById(R.id.city_letter);
			vh.cityName = (TextView) view.findViewById(R.id.city_name);
			vh.letterTopLie = view.findViewById(R.id.letter_top_line);
			vh.item_job = (TextView) view.findViewById(R.id.item_job);
			vh.itme_head = (ImageView) view.findViewById(R.id.itme_head);
			vh.lettetLayout = (LinearLayout) view.findViewById(R.id.city_all_title);
			// The unread count and arrow in the shared row layout are hidden once, when the row is
			// inflated, because this list never shows them.
			view.findViewById(R.id.message_number).setVisibility(View.GONE);
			view.findViewById(R.id.message_arrow).setVisibility(View.GONE);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		String letter = info.getFirstLetter();
		// Row 0 has no row before it, so lastLetter is null and a non-null letter always gets a
		// header there. With letters A, A, B, headers appear at rows 0 and 2.
		String lastLetter = position > 0 ? list.get(position - 1).getFirstLetter() : null;
		// A null first letter never gets a header.
		if (letter != null && !letter.equals(lastLetter)) {
			vh.lettetLayout.setVisibility(View.VISIBLE);
			vh.cityLetter.setText(letter);
		} else {
			vh.lettetLayout.setVisibility(View.GONE);
		}
		// The line above the header is hidden on the first row only.
		vh.letterTopLie.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		vh.cityName.setText(info.getFdNickName());
		vh.item_job.setText(info.getFdRemark() == null ? "" : info.getFdRemark());
		// The placeholder is set first so a recycled row does not keep the previous friend's
		// avatar while the loader fetches this one.
		vh.itme_head.setImageResource(R.drawable.ic_launcher);
		abImageLoader.display(vh.itme_head, info.getFdHeadImage());
		return view;
	}

	/**
	 * Replaces the list reference and redraws, so the new list must be sorted by first letter too.
	 */
	public void updataView(List<FriendInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Child views of one row, found once and stored in the row's tag.
	 */
	static final class ViewHolder {
		TextView cityLetter;
		TextView cityName;
		TextView item_job;
		LinearLayout lettetLayout;
		View letterTopLie;
		ImageView itme_head;
	}
}

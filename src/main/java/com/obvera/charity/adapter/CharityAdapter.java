/*
 * Binds charity subjects, each held in a map, to rows with a downloaded image, a title and a
 * scrolling line of recent donors. The constructor takes the data and a width in pixels that sets
 * how far the marquee text scrolls. updataView swaps in a new list and refreshes. getView reads
 * the keys fdImage, fdSubjectName and clist from each map, and builds the donor line from the
 * clist entries.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.widget.MarqueeTextView;

import java.util.List;
import java.util.Map;

public class CharityAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Width given by the caller. The marquee uses this value minus 20 as both its scroll width and
	 * its start position.
	 */
	private int mWith;
	private List<Map<String, ?>> dataList;
	private AbImageLoader mAbImageLoader;

	public CharityAdapter(Context c, List<Map<String, ?>> dataList, int With) {
		this.mContext = c;
		this.dataList = dataList;
		this.mWith = With;
		mAbImageLoader = AbImageLoader.getInstance(mContext);
	}

	public void updataView(List<Map<String, ?>> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.charity_itme, null);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView
					.findViewById(R.id.mPlayImage);
			vh.title = (TextView) convertView.findViewById(R.id.mPlayText);
			vh.marqueeTextView = (MarqueeTextView) convertView
					.findViewById(R.id.tvScroll);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map<String, ?> map = dataList.get(position);
		String url = (String) map.get("fdImage");
		// Requests the image at a width of 360 and a height of 150dp converted to pixels. The same
		// placeholder drawable shows while loading, on error and when there is no image.
		mAbImageLoader.download(vh.imageView, url, 360, NormalUtil.dip2px(
				mContext, 150), new AbImageLoader.OnImageListener() {
			@Override
			public void onSuccess(ImageView iv, Bitmap bitmap) {
				iv.setImageBitmap(bitmap);
			}

			@Override
			public void onLoading(ImageView iv) {
				iv.setImageResource(R.drawable.empty_long);
			}

			@Override
			public void onError(ImageView iv) {
				iv.setImageResource(R.drawable.empty_long);
			}

			@Override
			public void onEmpty(ImageView iv) {
				iv.setImageResource(R.drawable.empty_long);
			}
		});
		String titleString = (String) map.get("fdSubjectName");
		vh.title.setText(titleString);
		List<Map<String, String>> clist = (List<Map<String, String>>) map
				.get("clist");
		String showPeople = "";
		// Each donor entry becomes the first character of userName, two asterisks, the fixed
		// donation label, the formatted amount and the unit. Entries are joined by two spaces,
		// with none after the last. For example, two donors give "entry1  entry2".
		if (clist != null && clist.size() > 0) {
			for (int j = 0; j < clist.size(); j++) {
				Map<String, String> clistMap = clist.get(j);
				String money = clistMap.get("fdAmount");
				// A missing or empty amount counts as zero before double2end formats it.
				if (money == null || money.equals("")) {
					money = "0.00";
				}
				money = NormalUtil.double2end(Double.valueOf(money));
				String username = clistMap.get("userName");
				char headname = username.charAt(0);
				showPeople += headname + "**捐助" + money + "元";
				if (j != clist.size() - 1) {
					showPeople += "  ";
				}

			}
		} else {
			// With no donor list, or an empty one, a fixed appeal text scrolls instead.
			showPeople = "期待您伸出援助之手!";
		}
		ViewGroup.MarginLayoutParams margin1 = new ViewGroup.MarginLayoutParams(
				vh.marqueeTextView.getLayoutParams());
		margin1.setMargins(0, 0, 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				margin1);
		// For example, a width of 720 gives a scroll width and a start position of 700, moving at
		// speed 1.
		vh.marqueeTextView.setScrollWidth(mWith - 20);
		vh.marqueeTextView.setCurrentPosition((mWith - 20));
		vh.marqueeTextView.setSpeed(1);
		vh.marqueeTextView.setText(showPeople);

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView title;
		MarqueeTextView marqueeTextView;
	}

}

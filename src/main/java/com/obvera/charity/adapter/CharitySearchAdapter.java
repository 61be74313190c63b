/*
 * Lists charity subjects from maps, each row with an image, name, description, donor count, target
 * amount, a progress bar of money raised and an action button. The boolean passed to the
 * constructor picks the mode. In pick mode, the button sends the chosen subject back to the
 * calling activity and closes it. Otherwise it opens SendActivity for the subject, first asking
 * the user to log in when the application holds no user id. The context must be an Activity,
 * because the constructor and the click handler both cast it to one.
 */
package com.obvera.charity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.send.SendActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.product.Imglist;

import java.util.List;
import java.util.Map;

public class CharitySearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, ?>> dataList;
	private AbImageLoader abImageLoader;
	private boolean isfromsale = false;

	/**
	 * Read on each click to decide whether login is needed.
	 */
	CharityApplication application;

	public CharitySearchAdapter(Context mContext,
			List<Map<String, ?>> dataList, boolean value) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
		this.isfromsale = value;
		abImageLoader = AbImageLoader.getInstance(mContext);
		// Throws ClassCastException if the context is not an Activity.
		application = (CharityApplication) ((Activity) mContext)
				.getApplication();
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
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.charity_search_item, null);

			holder.image = (ImageView) convertView
					.findViewById(R.id.help_item_image);
			holder.description = (TextView) convertView
					.findViewById(R.id.help_item_description);
			holder.name = (TextView) convertView.findViewById(R.id.help_item_name);
			holder.percent = (TextView) convertView
					.findViewById(R.id.help_item_percent);

			holder.percentBar = (ProgressBar) convertView
					.findViewById(R.id.help_item_percent_pb);
			holder.percentLayot = (RelativeLayout) convertView
					.findViewById(R.id.help_item_percentlayout);

			holder.love = (TextView) convertView.findViewById(R.id.help_item_love);
			holder.money = (TextView) convertView
					.findViewById(R.id.help_item_money);
			holder.noLove = (TextView) convertView
					.findViewById(R.id.help_item_nolove);
			holder.love_Layout = (LinearLayout) convertView
					.findViewById(R.id.help_item_love_layout);
			holder.itemButton = (TextView) convertView
					.findViewById(R.id.help_item_charity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the list returns the view unchanged, without binding it.
		if (position < dataList.size()) {

			final Map<String, ?> map = dataList.get(position);
			String srtToal = (String) map.get("fdAmount");
			final String fdImageUrl = (String) map.get("fdImage");
			// fdImage is used first, then the first imglist entry. With neither, the image view is
			// cleared. The click handler repeats the same order.
			if (fdImageUrl != null) {
				abImageLoader.display(holder.image, fdImageUrl, 75, 80);
			} else {
				List<Imglist> imgList = (List<Imglist>) map.get("imglist");
				if (imgList != null && imgList.size() > 0) {
					String url = imgList.get(0).getFdImageUrl();
					abImageLoader.display(holder.image, url, 75, 80);
				} else {
					holder.image.setImageDrawable(null);
				}
			}
			if (isfromsale) {
				// The button shows one label in pick mode and another in the regular mode.
				holder.itemButton.setText("添加");
			} else {
				holder.itemButton.setText("义卖");
			}
			// fdAmount is the target and must parse as a number. The money field shows it as a
			// double.
			double pbToal1 = Double.valueOf(srtToal);

			String contributeNum = (String) map.get("contributeNum");
			// A null, empty or "0" donor count shows the no-donor text instead of the count
			// layout.
			if (contributeNum == null || contributeNum.equals("")
					|| contributeNum.equals("0")) {
				holder.love_Layout.setVisibility(View.GONE);
				holder.noLove.setVisibility(View.VISIBLE);
			} else {
				holder.love_Layout.setVisibility(View.VISIBLE);
				holder.noLove.setVisibility(View.GONE);
			}
			holder.name.setText((String) map.get("fdSubjectName"));

			holder.description.setText((String) map.get("fdDescription"));
			holder.love.setText(contributeNum);
			holder.money.setText(pbToal1 + "");
			String strpbnow1 = (String) map.get("contributeMoney");
			// Missing or blank raised money counts as zero.
			if (strpbnow1 == null || strpbnow1.trim().equals("")) {
				strpbnow1 = "0.0";
			}
			double pbnow1 = Double.valueOf(strpbnow1);

			int intPbNow = (int) pbnow1;
			// Percent of the target raised, truncated and capped at 100. For example, 250 of 1000
			// gives 25%, and 1500 of 1000 gives 100%. With a zero target the division yields
			// Infinity, which is capped to 100, or NaN when both are zero, which casts to 0.
			int precent = (int) (pbnow1 / pbToal1 * 100);
			if (precent > 100) {
				precent = 100;
			}

			// The bar works in hundredths, so two decimals survive as whole units. A target of
			// 1000 sets the max to 100000, and 250 raised sets the progress to 25000.
			holder.percentBar.setMax((int) (100 * pbToal1));
			holder.percent.setText(precent + "%");
			holder.percentBar.setProgress((int) (100 * pbnow1));
			String userId = (String) map.get("fdUserId");
			// The button hides once the raised amount reaches the target. Below the target, it
			// shows only for subjects whose fdStatus is "2".
			if (pbnow1 >= pbToal1) {
				holder.itemButton.setVisibility(View.GONE);
			} else {
				String fdStatu = (String) map.get("fdStatus");
				if ("2".equals(fdStatu)) {
					holder.itemButton.setVisibility(View.VISIBLE);
				} else {
					holder.itemButton.setVisibility(View.GONE);
				}
			}

			// A new listener is set on every bind, so a recycled row acts on the map it now shows,
			// captured through the final locals.
			holder.itemButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// In pick mode, the subject's name, id and image url go back with result code
					// 1, and the hosting activity finishes. The url is chosen the same way as the
					// displayed image.
					if (isfromsale) {
						Intent intent2 = new Intent();
						intent2.putExtra("subName",
								(String) map.get("fdSubjectName"));
						intent2.putExtra("helpId", (String) map.get("id"));
						if (fdImageUrl != null) {
							intent2.putExtra("imageUrl", fdImageUrl);
						} else {
							List<Imglist> imgList = (List<Imglist>) map
									.get("imglist");
							if (imgList != null && imgList.size() > 0) {
								String url = imgList.get(0).getFdImageUrl();
								intent2.putExtra("imageUrl", url);
							}
						}

						((Activity) mContext).setResult(1, intent2);
						((Activity) mContext).finish();
					} else {
						// With no user id, confirming the dialog starts LoginActivity for a result
						// with request code 1. The cancel button only closes the dialog.
						if (application.getUserId_2() == null) {
							new AlertDialog.Builder(mContext).setMessage("该功能需要登录才能操作，是否登录")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															mContext,
															LoginActivity.class);
													((Activity) mContext)
															.startActivityForResult(
																	intent, 1);
												}
											}).setNegativeButton("取消", null)
									.show();
						} else {
							Intent intent2 = new Intent(mContext,
									SendActivity.class);
							intent2.putExtra("subName",
									(String) map.get("fdSubjectName"));
							intent2.putExtra("helpId", (String) map.get("id"));
							if (fdImageUrl != null) {
								intent2.putExtra("imageUrl", fdImageUrl);
							} else {
								List<Imglist> imgList = (List<Imglist>) map
										.get("imglist");
								if (imgList != null && imgList.size() > 0) {
									String url = imgList.get(0).getFdImageUrl();
									intent2.putExtra("imageUrl", url);
								}
							}
							// Besides the name, id and image url, this launch carries a comefrom
							// extra that SendActivity can read.
							intent2.putExtra("comefrom", 2);
							((Activity) mContext).startActivity(intent2);
						}
					}

				}

			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView description;
		RelativeLayout percentLayot;
		TextView percent;
		ProgressBar percentBar;
		TextView love;
		TextView money;
		TextView noLove;
		LinearLayout love_Layout;
		TextView itemButton;

	}

}

/*
 * Shows a group's featured posts as list rows with author, title, content, comment count, avatar,
 * optional image and creation time, and handles taps on each row. Data arrives through
 * notifyDataSetChanged(List). getView binds each bean and hands the row's ViewHolder its current
 * position, which the holder's click handler uses to look up the bean. Tapping the content opens a
 * detail screen chosen by fdType, and tapping the comment count calls the registered
 * OnCommentClickListener. Tapping the plus control records the row in mTouchPostion and opens a
 * dialog whose item clicks go to the dialog listener set by the caller.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.friend.ActiveDetailActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.bean.GroupEliteBean;
import com.obvera.charity.util.DateUtil;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.widget.dialog.ListDialog;

import java.util.List;

public class GroupEliteAdapter extends BaseAdapter {

	private Context mContext;
	private List<GroupEliteBean> mData;
	/**
	 * Decides whether the plus control is shown when a holder is built, and whether tapping it
	 * opens the dialog or shows a no-permission toast.
	 */
	private boolean mIsManager = false;
	private AbImageLoader abImageLoader;
	private ListDialog.OnDialogItemClickListener mDialogItemClickListener;
	private OnCommentClickListener mCommentClickListener;
	// 记录被点击加精行的position
	private int mTouchPostion = 0;
	/**
	 * Starts with no data, so getCount is 0 until notifyDataSetChanged(List) supplies a list.
	 */
	public GroupEliteAdapter(Context context, boolean isManager) {
		mContext = context;
		mIsManager = isManager;
		abImageLoader = AbImageLoader.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_elite, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position must be set on every bind because recycled views move between positions,
		// and the click handler reads mData at this index.
		holder.setPosition(position);
		GroupEliteBean bean = mData.get(position);
		// 用户名
		diplayText(holder.userName, bean.fdNickName);

		// title
		diplayText(holder.title, bean.fdSubjectName);

		// 内容
		diplayText(holder.content, bean.fdContext);

		// 评论数量
		diplayText(holder.commentCount, bean.fdCount + "");

		// 头像
		displayImage(holder.avatar, bean.fdHeadImage, 50, 50);

		// 加精图片
		displayImage(holder.essenceImage, bean.fdImage, 75, 75);
		
		String fdType = bean.fdType;
		
		// Entries of type "0" get red content text and all others gray; both branches set a colour
		// so recycled rows don't carry the old one.
		if ("0".equals(fdType)) {
			holder.content.setTextColor(mContext.getResources().getColor(R.color.red_app));
		} else {
			holder.content.setTextColor(mContext.getResources().getColor(R.color.gray_word2));
		}
		long fdTime = bean.fdCreateTime;
		String time = DateUtil.changeTime(fdTime);
		diplayText(holder.date, time);
		return convertView;
	}

	/**
	 * Null or empty content empties the view, so a recycled row keeps nothing of the row bound before.
	 */
	private void diplayText(TextView view, String content) {
		view.setText(content);
	}

	/**
	 * A blank URL hides the image instead of leaving an old picture; otherwise the loader draws it
	 * at the given size, such as 50 by 50 for avatars.
	 */
	private void displayImage(ImageView image, String url, int width, int height) {
		if (!TextUtils.isEmpty(url)) {
			image.setVisibility(View.VISIBLE);
			abImageLoader.display(image, url, width, height);
		} else {
			image.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the given list by reference and redraws; passing null leaves the adapter showing no
	 * rows.
	 */
	public void notifyDataSetChanged(List<GroupEliteBean> data) {
		mData = data;
		notifyDataSetChanged();
	}

	private class ViewHolder implements View.OnClickListener {

		TextView userName;

		TextView title;

		TextView date;

		TextView content;

		TextView commentCount;

		ImageView share;

		ImageView avatar;

		ImageView essenceImage;

		TextView plus;
		private View layoutContent;

		public ViewHolder(View convertView) {
			userName = (TextView) convertView.findViewById(R.id.tv_username);

			date = (TextView) convertView.findViewById(R.id.tv_publish_date);

			title = (TextView) convertView.findViewById(R.id.tv_elite_title);

			content = (TextView) convertView.findViewById(R.id.tv_elite_content);

			commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);

			share = (ImageView) convertView.findViewById(R.id.iv_share);

			avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);

			essenceImage = (ImageView) convertView.findViewById(R.id.iv_essence);

			plus = (TextView) convertView.findViewById(R.id.tv_plus);

			layoutContent = convertView.findViewById(R.id.layout_content);

			// The holder itself listens on all four clickable views and routes by view id in
			// onClick.
			share.setOnClickListener(this);

			layoutContent.setOnClickListener(this);

			plus.setOnClickListener(this);

			commentCount.setOnClickListener(this);
			
			// Because this runs only when a row view is built, the plus control's visibility
			// reflects mIsManager at that moment.
			if (!mIsManager) {
				plus.setVisibility(View.GONE);
			}
		}

		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			GroupEliteBean bean = mData.get(position);
			String fdType = bean.fdType;
			
			switch (v.getId()) {
			case R.id.iv_share:
				shareGroupElite();
				break;
			case R.id.tv_comment_count:
				if (mCommentClickListener != null) {
					mCommentClickListener.onCommentClick();
				}
				break;
			case R.id.tv_plus:
				// The row is recorded before the permission check so getTouchPostion returns it
				// when the dialog listener fires.
				mTouchPostion = position;
				if (!mIsManager) {
					MyToast.showMessage(mContext, R.string.dono_have_permission);
				} else {
					// Type "2" entries open the dialog with the flag true, all others with false.
					if ("2".equals(fdType)) {
						DialogUtil.showEliteDialog(mContext, mDialogItemClickListener, true);
					} else {
						DialogUtil.showEliteDialog(mContext, mDialogItemClickListener, false);
					}
				}

				break;
			case R.id.layout_content:
				// Type 0 goes to goods detail with the context id, type 1 to charity detail with
				// title and id, and type 2 to activity detail with activity id, elite id and
				// status. Any other type breaks out without starting anything.
				Intent intent = null;
				if ("0".equals(fdType)) {
					// 跳转到商品详情
					intent = new Intent(mContext, GoodsDetailActivity.class);
					intent.putExtra("replace", "charity");
					intent.putExtra("banner", bean.fdContextId);
				} else if ("1".equals(fdType)) {
					// 跳转到助学详情
					intent = new Intent(mContext, CharityDetaliActivity.class);
					intent.putExtra("barTitle", bean.fdContext);
					intent.putExtra("charityId", bean.fdContextId);
				} else if ("2".equals(fdType)) {
					// 跳转到活动详情
					intent = new Intent(mContext, ActiveDetailActivity.class);
					intent.putExtra("active_id", bean.fdContextId);
					intent.putExtra("elite_id", bean.id);
					intent.putExtra("elite_status", bean.fdStatus);
				} else {
					break;
				}
				mContext.startActivity(intent);
				break;
			default:
				break;
			}

		}

		private void shareGroupElite() {
		}
	}

	public void setDialogItemClickListener(ListDialog.OnDialogItemClickListener dialogItemClickListener) {
		mDialogItemClickListener = dialogItemClickListener;
	}

	public void setCommentClickListener(OnCommentClickListener commentClickListener) {
		mCommentClickListener = commentClickListener;
	}

	public interface OnCommentClickListener {

		void onCommentClick();

	}
	
	/**
	 * Returns the last row whose plus control was tapped, or 0 before any tap.
	 */
	public int getTouchPostion() {
		return mTouchPostion;
	}

	public void setIsManager(boolean isManager) {
		mIsManager = isManager;
	}
}

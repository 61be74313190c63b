/*
 * Binds a list of comments to rows that show an avatar, a nickname, a formatted time and the
 * comment text. Taps on a row's report view go to an optional callback. Callers replace the whole
 * list through the list-taking notifyDataSetChanged, and the list view then calls getCount and
 * getView. Each row's holder keeps the position it was last bound to, so a report tap looks up the
 * comment at that index in the current list.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.bean.CommentBean;
import com.obvera.charity.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ActiveCommentAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Starts empty. notifyDataSetChanged(List) can swap in any list, including null.
	 */
	private List<CommentBean> mData = new ArrayList<CommentBean>();
	
	private ReportCallBack mReportCallBack;
	
	private AbImageLoader mAbImageLoader;
	
	public ActiveCommentAdapter(Context context) {
		mContext = context;
		mAbImageLoader = AbImageLoader.getInstance(mContext);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			// The holder and its report listener are created once per inflated view, and recycled
			// views reuse them.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_comment_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		CommentBean bean = mData.get(position);
		// This must be refreshed on every bind, because a recycled holder would otherwise report
		// the row it showed before.
		holder.setPosition(position);
		mAbImageLoader.display(holder.avatar, bean.fdHeadImage);
		holder.userName.setText(bean.fdNickName);
		holder.vip.setVisibility(View.GONE);
		long fdTime = bean.fdTime   ;
		String time = DateUtil.changeTime(fdTime);
		holder.createTime.setText(time);
		String comment = "";
		String fdReplyNickName = bean.fdReplyNickName;
		// With a reply name, the text is "@" plus the name, followed directly by the content with
		// no separator. For example, "Ann" and "thanks" give "@Annthanks".
		if(!TextUtils.isEmpty(fdReplyNickName)){
			comment +="@" +fdReplyNickName;
		}
		comment +=bean.fdContent;
		holder.commentContent.setText(comment);
		return convertView;
	}
	
	/**
	 * Keeps the given list in place of the old one, then runs the normal refresh so getCount and
	 * getView read it.
	 */
	public void notifyDataSetChanged(List<CommentBean> data){
		mData = data;
		super.notifyDataSetChanged();
	}
	
	class ViewHolder implements View.OnClickListener{

		ImageView avatar;
		TextView userName;
		TextView vip;
		TextView report;
		TextView createTime;
		TextView commentContent;
		
		private int position;
		
		public ViewHolder(View convertView) {
			avatar = (ImageView) convertView.findViewById(R.id.comment_item_image);
			userName = (TextView) convertView.findViewById(R.id.comment_item_name);
			vip = (TextView) convertView.findViewById(R.id.comment_item_vip);
			createTime = (TextView) convertView.findViewById(R.id.comment_item_time);
			report = (TextView) convertView.findViewById(R.id.comment_item_report);
			commentContent = (TextView) convertView.findViewById(R.id.comment_item_content);
			report.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_item_report:
				// Taps do nothing until setReportCallBack has been called. The comment's id is
				// passed along with its row index.
				if(mReportCallBack != null){
					CommentBean commentBean = mData.get(position);
					mReportCallBack.onReport(position,commentBean.id);
				}
				break;

			default:
				break;
			}
		}

		public void setPosition(int postion) {
			position = postion;
		}
	}
	
	
	public void setReportCallBack(ReportCallBack reportCallBack){
		mReportCallBack = reportCallBack;
	}
	
	public interface ReportCallBack{
		void onReport(int position, String id);
	}
	
}

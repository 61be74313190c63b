/*
 * Shows contact-matched users as rows with a nickname, a 50x50 avatar, a contact-book name line
 * and an add-friend button. Each row reads one UserInfo from the list. The row's phone number is
 * looked up in localphoneMap to get the name saved in the device contacts. A tap on the button
 * hands that row's id and position to BtnListener. upData swaps both the list and the map together
 * and redraws.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.bean.UserInfo;

import java.util.List;
import java.util.Map;

public class MailListApater extends BaseAdapter {

	private AbImageLoader abImageLoader;
	private Context context;
	private List<UserInfo> list;
	/**
	 * Keyed by telephone number; a value of the literal string "null" is treated the same as a
	 * missing name.
	 */
	private Map<String,String> localphoneMap;
	private BtnListener listener;
	
	public interface BtnListener{
		/**
		 * Receives the row's getId() value and its list position, not the nickname.
		 */
		void toaddfriend(String userName,int position);
	}
	public MailListApater(Context context,List<UserInfo> list,AbImageLoader abImageLoader,BtnListener listener,Map<String,String> localphoneMap){
		this.context = context;
		this.list = list;
		this.abImageLoader = abImageLoader;
		this.localphoneMap = localphoneMap;
		this.listener = listener;
	}
	/**
	 * Stores the caller's references rather than copies, so later edits to them appear on the next
	 * redraw.
	 */
	public void upData(List<UserInfo> list,Map<String,String> localphoneMap){
		this.list = list;
		this.localphoneMap = localphoneMap;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list simply yields an empty list view.
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflate once and cache the children in a ViewHolder tag so recycled rows skip
		// findViewById.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.addmaillist_item, null);
			vh = new ViewHolder();
			vh.username = (TextView) convertView.findViewById(R.id.maillist_username);
			vh.phonename = (TextView) convertView.findViewById(R.id.maillist_phonename);
			vh.headimage = (ImageView) convertView.findViewById(R.id.maillist_image);
			vh.addbtn = (Button) convertView.findViewById(R.id.maillist_add);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		UserInfo userInfo = list.get(position);
		vh.username.setText(userInfo.getFdNickName());
		String headImageurl = userInfo.getFdHeadImage();
		// Clearing the drawable matters because a recycled row would otherwise keep the previous
		// user's avatar.
		if(headImageurl!=null&&!"".equals(headImageurl)){
			abImageLoader.display(vh.headimage, headImageurl, 50, 50);
		}else {
			vh.headimage.setImageDrawable(null);
		}
		String status = userInfo.getFdStatus();
		// Null or "0" gives an enabled "Add" button, "1" a disabled awaiting-verification button
		// on white, and "2" a disabled already-added button.
		if(status==null||status.equals("0")){
			vh.addbtn.setText("添加");
			vh.addbtn.setBackgroundResource(R.drawable.btn_addfriend);
			// Re-enabling is needed because a recycled row may have been disabled by an earlier
			// status.
			vh.addbtn.setEnabled(true);
		}else if(status.equals("1")){
			vh.addbtn.setEnabled(false);
			vh.addbtn.setText("等待验证");
			vh.addbtn.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}else if(status.equals("2")){
			vh.addbtn.setEnabled(false);
			vh.addbtn.setText("已添加");
			vh.addbtn.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}
		if(userInfo.getFdTelephome()!=null){
			String name = localphoneMap.get(userInfo.getFdTelephome());
			if(name!=null&&!"null".equals(name)){
				vh.phonename.setText("通讯录好友:"+name);
			}else {
				vh.phonename.setText("通讯录好友:未知");
			}
		}else {
			vh.phonename.setText("通讯录好友:未知");
		}
		// Final copies let the listener, replaced on every bind, report the row it was last bound
		// to.
		final String id  = userInfo.getId();
		final int pos = position;
		vh.addbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.toaddfriend(id,pos);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView username;
		TextView phonename;
		ImageView headimage;
		Button addbtn;
	}
}

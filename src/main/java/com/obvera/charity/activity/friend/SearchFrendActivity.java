/*
 * Lets the user search for an account by the text typed into the search field and hand the chosen
 * result back to the calling screen. The search button clears the shown list and posts the text to
 * the server under request code 59. HttpListener parses the reply, replaces the result list and
 * refreshes the adapter, or shows a "user not found" dialog. Tapping a row returns that FriendInfo
 * with result code 1 and closes the screen. The field personaShowlList is shared by the adapter,
 * the row click and the response callback.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbCharacterParser;
import com.ab.util.AbJsonUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.adapter.PersonalListAdapter;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.bean.FriendList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索好友界面
 * 
 */
public class SearchFrendActivity extends BaseActivity {

	private ImageView backIv, searchIv;
	private EditText inputEt;
	private ListView listView;
	private PersonalListAdapter adapter;
	/**
	 * Backs both the adapter and the row-click lookup. The search callback replaces it with the
	 * server's rows, so after a search whose reply has no rows it can be null.
	 */
	private List<FriendInfo> personaShowlList = new ArrayList<FriendInfo>();
	private static final String TAG = "lcc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serach_account);
		actionBar.hide();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backIv = (ImageView) findViewById(R.id.back_iv);
		inputEt = (EditText) findViewById(R.id.search_et);
		searchIv = (ImageView) findViewById(R.id.search_btn);
		listView = (ListView) findViewById(R.id.listview);
		// Both clicks go to onClick below, which also handles the confirm button of the result
		// dialog.
		searchIv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		adapter = new PersonalListAdapter(SearchFrendActivity.this,
				personaShowlList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the field rather than from the adapter, so the field must stay the
				// same list the adapter shows. The chosen friend goes back under the key
				// "friendinfo".
				FriendInfo friendInfo = personaShowlList.get(position);
				Intent intent = new Intent();
				intent.putExtra("friendinfo", friendInfo);
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.dialog_sure:
			tipDialg.dismiss();
			break;
		case R.id.search_btn:
			String strInput = inputEt.getText().toString();
			// Only an exactly empty string is rejected; input made only of spaces is still sent.
			if (strInput.equals("")) {
				ToastMsg("请输入搜索账号或者手机号");
				break;
			}
			getfriend(strInput);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据输入查找账号
	 * 
	 * @param strInput
	 */
	private void getfriend(String strInput) {
		// The null check matters because an earlier reply without rows can leave this field null.
		if (personaShowlList != null) {
			personaShowlList.clear();
			// Empties the visible list right away, so results from the previous search are not
			// shown while the request runs.
			adapter.updataView(personaShowlList);
		}

		AbRequestParams params = new AbRequestParams();
		params.put("inputValue", strInput);
		params.put("currentPage", "1");
		params.put("pageSize", "10");
		// Request code 59 is the case HttpListener.onSuccess switches on; only page 1, with at
		// most 10 matches, is asked for.
		mAbHttpUtil.post(59,
				"http://api.example:8080/web-app/app/me/queryUser.ajax", params,
				new HttpListener());

	}

	/**
	 * 填充bean数据
	 * 
	 * @param list
	 * @return
	 */
	private List<FriendInfo> filledData(List<FriendInfo> list) {
		// Builds a new list from the same FriendInfo objects, setting each one's first letter in
		// place. The letter is the upper-cased first pinyin character of the nickname, or "#" when
		// the nickname is null or the character is not A-Z. For example, "bob" gives "B" and "3d"
		// gives "#".
		List<FriendInfo> newList = new ArrayList<FriendInfo>();
		AbCharacterParser characterParser = AbCharacterParser.getInstance();
		for (int i = 0; i < list.size(); i++) {
			Log.d(TAG, "i------->" + i + ".." + list.get(i).getFdNickName());
			FriendInfo personal = list.get(i);
			String pinyin = list.get(i).getFdNickName() == null ? "#"
					: characterParser.getSelling(list.get(i).getFdNickName());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				personal.setFirstLetter(sortString.toUpperCase());
			} else {
				personal.setFirstLetter("#");
			}
			newList.add(personal);
		}
		// Uses FriendInfo's own natural ordering, so FriendInfo must be Comparable.
		Collections.sort(newList);
		return newList;
	}

	/**
	 * Adapter over maps keyed "fdNickName", "fdRemark", "fdHeadImage" and "id". Each row's add
	 * button is hidden.
	 */
	class MyAdapter extends BaseAdapter {

		List<Map<String, String>> dataList;

		public MyAdapter(List<Map<String, String>> dataList) {
			this.dataList = dataList;
		}

		public void updataView(List<Map<String, String>> dataList) {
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
			ViewHolder vh = null;
			// Rows are inflated and their views looked up once; a recycled row gets its holder
			// back from the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(SearchFrendActivity.this)
						.inflate(R.layout.add_friend_item, null);
				vh.name = (TextView) convertView.findViewById(R.id.friend_name);
				vh.introudction = (TextView) convertView
						.findViewById(R.id.friend_introduct);
				vh.headView = (ImageView) convertView
						.findViewById(R.id.itme_head);
				vh.addBtn = (TextView) convertView
						.findViewById(R.id.toaddfriend);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = dataList.get(position);
			vh.name.setText(map.get("fdNickName"));
			// A missing remark is shown as empty text instead of null.
			vh.introudction.setText((String) (map.get("fdRemark") == null ? ""
					: map.get("fdRemark")));
			String imagurl = map.get("fdHeadImage");
			// A null or empty image URL falls back to the launcher icon.
			if (imagurl != null && !imagurl.equals("")) {
				mAbImageLoader.display(vh.headView, imagurl);
			} else {
				vh.headView.setImageResource(R.drawable.ic_launcher);
			}
			String s = map.get("id");
			vh.addBtn.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView headView;
			TextView addBtn;
			TextView introudction;
		}
	}

	/**
	 * 请求网络的回调函数
	 * 
	 */
	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "onSuccess requestCode:" + requestCode + ",返回内容 content："
					+ content);
			JSONObject jsonObject = null;
			switch (requestCode) {
			case 59:
				try {
					jsonObject = new JSONObject(content);
					// Both checks must pass before "info" is read as an object; otherwise the
					// "user not found" dialog is shown.
					if (!jsonObject.isNull("info")
							&& jsonObject.optJSONObject("info") != null) {
						JSONObject obj = jsonObject.optJSONObject("info")
								.optJSONObject("friendList");
						// If "friendList" is absent, obj is null and obj.toString() throws a
						// NullPointerException. That exception reaches the last catch and shows
						// the same "not found" dialog.
						FriendList friendListBean = (FriendList) AbJsonUtil
								.fromJson(obj.toString(), FriendList.class);
						// The field is reassigned before the adapter update so that row-click
						// positions index the list now on screen.
						personaShowlList = friendListBean.getRows();
						if (personaShowlList != null
								&& personaShowlList.size() > 0) {
							adapter.updataView(personaShowlList);
						} else {
							// Hides the call button and the title, shows the message and a red
							// confirm button; onClick's dialog_sure case dismisses it.
							tipDialg.show();
							dialog_call.setVisibility(View.GONE);
							dialog_titl.setVisibility(View.GONE);
							dialog_msg.setText("用户不存在");
							dialog_sure.setText("确定");
							dialog_sure.setTextColor(getResources().getColor(
									R.color.red_app));
						}
					} else {
						/**
						 * 用户不存在
						 */
						tipDialg.show();
						dialog_call.setVisibility(View.GONE);
						dialog_titl.setVisibility(View.GONE);
						dialog_msg.setText("用户不存在");
						dialog_sure.setText("确定");
						dialog_sure.setTextColor(getResources().getColor(
								R.color.red_app));
					}
				} catch (JSONException e) {
					/**
					 * 用户不存在
					 */
					tipDialg.show();
					dialog_call.setVisibility(View.GONE);
					dialog_titl.setVisibility(View.GONE);
					dialog_msg.setText("用户不存在");
					dialog_sure.setText("确定");
					dialog_sure.setTextColor(getResources().getColor(
							R.color.red_app));
				} catch (Exception e) {
					tipDialg.show();
					dialog_call.setVisibility(View.GONE);
					dialog_titl.setVisibility(View.GONE);
					dialog_msg.setText("用户不存在");
					dialog_sure.setText("确定");
					dialog_sure.setTextColor(getResources().getColor(
							R.color.red_app));
				}
				break;
			}

		}

		@Override
		public void onStart(int requestCode) {
			// Skips showing the progress dialog once the activity is finishing.
			if (!SearchFrendActivity.this.isFinishing()) {
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if (pDialog != null && !SearchFrendActivity.this.isFinishing()) {
				pDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			if (pDialog != null && !SearchFrendActivity.this.isFinishing()) {
				// Appends the HTTP status code to the bad-network message, for example a 500 reply
				// adds "500" to the end.
				ToastMsg(getResources().getString(R.string.bad_network)
						+ statusCode);
			}
		}

	}

}

/*
 * Lets the user pick one friend and returns it to the caller as the "friendinfo" extra with result
 * code 1. The list comes from DataMoudule's cache for the current user. When that cache is empty,
 * the list is fetched from the server with request code 58 and the result is saved back to the
 * cache. filledData tags each friend with an upper-case initial or "#", sorts the list and fills
 * charList for the letter index. The optional action-bar image opens SearchFrendActivity, and the
 * friend chosen there is passed straight back the same way.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbCharacterParser;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sample.AbLetterFilterListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.adapter.PersonalListAdapter;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.response.FriendListResponse;
import com.obvera.charity.util.DataMoudule;
import com.obvera.charity.util.MyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择好友
 */
public class ChoiceFriendActivity extends BaseActivity {

	private AbLetterFilterListView friendfilterView;
	private ListView friendListView;
	/**
	 * This list is replaced as a whole by cache or server data; the click handler indexes it with
	 * an offset of one because of the header view.
	 */
	private List<FriendInfo> personaShowlList = new ArrayList<FriendInfo>();//好友列表
	/**
	 * Distinct initials for the letter filter, sorted by filledData; this class only ever adds
	 * entries to it and never clears it.
	 */
	private List<String> charList = new ArrayList<String>();//字头
	
	private AbPullToRefreshView frindToRefreshView; //下拉刷新控件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_friend);
		// Both extras are optional: a missing title falls back to the default, and lastimage
		// decides whether the search icon is shown.
		String name = getIntent().getStringExtra("barTitle");
		boolean ishave = getIntent().getBooleanExtra("lastimage", false);
		if(TextUtils.isEmpty(name)){
			name ="选择好友";
		}
		setBarTitle(name);
		if(ishave){
			setLastImage(R.drawable.ico_zoom02);
		}else{
			setNoLast();
		}
		
		initView();
		personaShowlList= DataMoudule.getFriendList(this, application.getUserId_2());
		// A non-empty cache is used without contacting the server; pulling down to refresh still
		// fetches the list again.
		if(personaShowlList!=null&&personaShowlList.size()>0){
			personaShowlList = filledData(personaShowlList);
			friendfilterView.setRightChar(charList);
			friendListView.setAdapter(new PersonalListAdapter(this, personaShowlList));
		}else{
			toGetFriend();
		}
	}
	
	/**
	 * 初始化控件
	 * */
	private void initView() {
		friendListView = (ListView) findViewById(R.id.listView);
		friendfilterView = (AbLetterFilterListView) findViewById(R.id.letterView);
		frindToRefreshView = (AbPullToRefreshView) findViewById(R.id.friend_pull);
		// Only pull-down refresh is used, because the list is not paged.
		frindToRefreshView.setLoadMoreEnable(false);
		TextView headtextView=new TextView(this);
		headtextView.setText("好友列表");
		headtextView.setTextColor(getResources().getColor(R.color.black_word));
		headtextView.setPadding(15, 15, 15, 15);
		headtextView.setTextSize(17);
		// The header takes position 0, which shifts every friend row down by one.
		friendListView.addHeaderView(headtextView);
		
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				// Rejects the header at position 0 and any position beyond the list; position 1
				// maps to index 0 of personaShowlList.
				if(position>personaShowlList.size()||position==0){
					Log.d("lcc", "position :"+position+".  大小："+personaShowlList.size());
					return;
				}
				FriendInfo friendInfo = personaShowlList.get(position-1);
				Intent intent =new Intent();
				intent.putExtra("friendinfo", friendInfo);
				// Result code 1 with the chosen FriendInfo tells the caller that a friend was
				// picked.
				setResult(1, intent);
				finish();
			} 
			
		});
		
		frindToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				toGetFriend();
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// This image is set only when lastimage is true; it launches the search with request code
		// 2.
		case R.id.actionbar_last:
			Intent intent =new Intent(this,SearchFrendActivity.class);
			startActivityForResult(intent,2);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A friend returned by the search is forwarded unchanged as this activity's own result; a
		// null data intent leaves the picker open.
		if(requestCode==2&&data!=null){
			//查找好友回调
			FriendInfo friendInfo = (FriendInfo) data.getSerializableExtra("friendinfo");//搜索到的好友
			Intent intent =new Intent();
			intent.putExtra("friendinfo", friendInfo);
			setResult(1, intent);
			finish();
		}
	}
	/**
	 * 请求数据
	 * */
	private void toGetFriend(){
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		// Request code 58 routes the response to its case in onSuccess and to the refresh-finish
		// step in onFinish.
		mAbHttpUtil.post(58, "http://charity-app.example:8080/web-app/app/me/myFriend.ajax", params, new HttpListener());
	}
	
	//按照字母重新排列列表
	private List<FriendInfo> filledData(List<FriendInfo> list) {
		List<FriendInfo> newList=new ArrayList<FriendInfo>();
		AbCharacterParser characterParser = AbCharacterParser.getInstance();
		for(int i=0;i<list.size();i++){
			FriendInfo per= list.get(i);
			String pinyin = characterParser.getSelling(list.get(i).getFdNickName());
			// A nickname that yields no pinyin, or whose first letter is not A–Z, is filed under
			// "#"; a nickname whose pinyin starts with "z" gets "Z".
			String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
			if(sortString.matches("[A-Z]")){
				per.setFirstLetter(sortString.toUpperCase());
				if(!charList.contains(sortString.toUpperCase()))charList.add(sortString.toUpperCase());
			}else{
				per.setFirstLetter("#");
				if(!charList.contains("#"))charList.add("#");
			}
			newList.add(per);
		}
		// The same FriendInfo objects are reused, so the caller's entries also get their first
		// letter set. Sorting charList as strings puts "#" before "A".
		Collections.sort(newList);
		Collections.sort(charList);
		return newList;
	}
	
	
private class HttpListener extends AbStringHttpResponseListener{

		
		@Override
		public void onSuccess(int requestCode, int statusCode,
				String content) {
			try {
				Log.d("lcc", "requestCode:"+requestCode+".  content:"+content);
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				switch (requestCode) {
				case 58:
					FriendListResponse friendListResponse=gson.fromJson(content, new TypeToken<FriendListResponse>(){}.getType());
					// A failed response stops here without touching the list, the adapter or the
					// cache.
					if(!friendListResponse.isSuccess(ChoiceFriendActivity.this))return;
					
					personaShowlList=friendListResponse.getInfo().getFriendList();
					personaShowlList = filledData(personaShowlList);
					friendfilterView.setRightChar(charList);
					friendListView.setAdapter(new PersonalListAdapter(ChoiceFriendActivity.this, personaShowlList));
					// An empty list still replaces the adapter and is still passed to
					// saveFriendList.
					if(personaShowlList.size()<=0){
						MyToast.showMessage(ChoiceFriendActivity.this, "您暂未添加好友");
					}
					DataMoudule.saveFriendList(ChoiceFriendActivity.this, personaShowlList, application.getUserId_2());
					break;
				default:
					break;
				}
			} catch (JsonSyntaxException e) {
				Log.d("lcc", "异常："+e.getMessage());
			}
		}
		

		@Override
		public void onStart(int requestCode) {
			// Shows the loading dialog for every request unless the activity is finishing.
			if(!isFinishing())pDialog.show();
		}

		@Override
		public void onFinish(int requestCode) {
			if(!isFinishing())pDialog.dismiss();
			// Ends the pull-down refresh state for the friend request, whether it succeeded or
			// failed.
			if(requestCode==58){
				frindToRefreshView.onHeaderRefreshFinish();
			}
		}

		/**
		 * On failure the list keeps whatever it already showed; only the message is displayed.
		 */
		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			// 提示文字后附上状态码
			MyToast.showMessage(ChoiceFriendActivity.this, getString(R.string.item_zero)+statusCode); 
		}
		
	}

}

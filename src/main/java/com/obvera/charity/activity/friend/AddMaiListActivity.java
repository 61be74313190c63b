/*
 * Loads the phone's contacts through GetContastListAsyncTask, sends their numbers to the server 20
 * at a time and lists the registered users that match, each with an add-friend button. The load
 * listener starts the first lookup (request code 75). HttpListener handles both that lookup and
 * the friend request (code 60), and shares currentPage, userInfolist and localphoneMap with the
 * adapter. Each page is appended to userInfolist, the current user's own number is removed, users
 * found in the cached friend list are marked with status "2", and the number of addable users is
 * shown. A successful friend request starts the lookup again from page 1.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.adapter.MailListApater;
import com.obvera.charity.asyncTask.GetContastListAsyncTask;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.MailListReponse;
import com.obvera.charity.util.DataMoudule;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.widget.dialog.EditGroupNameDialog;
import com.obvera.charity.widget.dialog.EditInputDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMaiListActivity extends BaseActivity {
	
	private ListView maillv;//通讯录的listview
	private AbPullToRefreshView refreshView;
	private TextView noFriendsTv;
	private MailListApater mApater;
	
	/**
	 * Numbers from the contact reader, replaced by the load callback; NormalUtil.listToString
	 * joins them into the telephone parameter of every page request.
	 */
	private List<String> PhoneNumberList = new ArrayList<String>();
	/**
	 * Friend list cached by DataMoudule for the current user, read once in onCreate; it may be
	 * null, which the status-marking loop checks.
	 */
	private List<FriendInfo> personaShowlList;//已有好友列表
	/**
	 * Holds users from every page loaded so far; the adapter is built on this same list and
	 * refreshed through upData.
	 */
	private List<UserInfo> userInfolist = new ArrayList<UserInfo>();
	/**
	 * 1-based page number sent with each lookup; the footer load raises it, and a failed lookup
	 * lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * initView hands the adapter this initial empty map; later upData calls pass the map delivered
	 * by the contact task.
	 */
	private Map<String, String> localphoneMap = new HashMap<String, String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mai_list);
		setNoLast();
		setBarTitle("添加通讯录好友");
		initView();
		// The dialog stays up until the first lookup finishes in onFinish, or until the contact
		// list turns out to be empty.
		pDialog.show();
		personaShowlList=DataMoudule.getFriendList(this, application.getUserId_2());
		// initView must already have run, because the callback uses noFriendsTv and the lookup
		// response uses the adapter.
		GetContastListAsyncTask mcalltTask = new GetContastListAsyncTask(this,loadListener);
		mcalltTask.execute();

	}
	
	private GetContastListAsyncTask.LoadFinshListener loadListener = new GetContastListAsyncTask.LoadFinshListener() {
		@Override
		public void loadisFinsh(Map<String, String> phoneMap,List<String> list) {
			Log.d("lcc", "------------1---------");
			localphoneMap = phoneMap;
			PhoneNumberList = list;
			// A null or empty contact list skips the network call and shows the empty-state text
			// directly.
			if(PhoneNumberList!=null&&PhoneNumberList.size()>0){
				getloacalFriend();
			}else{
				pDialog.dismiss();
				noFriendsTv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void loadisFail() {
			ToastMsg("获取本机通讯录失败");
			// Without contacts there is nothing to look up, so the screen closes.
			finish();
		}
	};
	
	/**
	 * 根据本机通讯录号码查询好友
	 * */
	private void getloacalFriend(){
		// pageSize is fixed at 20, which matches the end-of-list test (fewer than 20 rows) in
		// onSuccess.
		AbRequestParams params = new AbRequestParams();
		params.put("currentPage", ""+currentPage);
		params.put("pageSize", "20");
		String phonenum = NormalUtil.listToString(PhoneNumberList);
		Log.d("lcc", "phonenum-->"+phonenum);
		params.put("telephone", phonenum);
		mAbHttpUtil.post(75, "http://charity-app.example:8080/web-app/app/user/getContactsList.ajax", params, new HttpListener());
	}
	
	
	/**
	 * 初始化操作
	 * */
	private void initView() {
		maillv = (ListView) findViewById(R.id.addmailist_listview);
		mApater = new MailListApater(this,userInfolist, mAbImageLoader,
				new MailListApater.BtnListener() {
					
					// The adapter calls this with the tapped user's id. The text entered in the
					// dialog is posted as the request content under request code 60.
					@Override
					public void toaddfriend(final String id,int pos) {
						
						EditInputDialog dialog = new EditInputDialog(AddMaiListActivity.this,"","好友验证","请输入添加理由").build(new EditGroupNameDialog.OnEditCallBack(){

							@Override
							public void onComplete(String Name) {
								
								String content = Name;
								
								AbRequestParams params = new AbRequestParams();
								params.put("fdFriendId", id);
								params.put("content", content);
								mAbHttpUtil.post(60, "http://charity-app.example:8080/web-app/app/notify/addFriendNotify.ajax", params, new HttpListener());
								
							}
							
						}, false);
						dialog.setcanNull();
						dialog.show(findViewById(R.id.main));
					}
				},localphoneMap);
		maillv.setAdapter(mApater);
		noFriendsTv = (TextView) findViewById(R.id.addmailist_nofriends);
		refreshView = (AbPullToRefreshView) findViewById(R.id.addmailist_item_main);
		// Only footer loading is used; pulling down does nothing on this screen.
		refreshView.setPullRefreshEnable(false);
		/**
		 * 通讯录监听
		 * */
		maillv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes userInfolist directly, because this list has no header view.
				Intent intent = new Intent(AddMaiListActivity.this,MyPageActivity.class);
				intent.putExtra("ismyself", false);
				intent.putExtra("userId", userInfolist.get(position).getId());
				startActivityForResult(intent,1);
				
			}
		});
		/**
		 * 上拉加载更多
		 * */
		refreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// The page is advanced before the request; onFailure rolls it back for code 75, so
				// a retry asks for the same page.
				currentPage++;
				getloacalFriend();
			}
		});
		
	}
	
	
	
	private class HttpListener extends AbStringHttpResponseListener{

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			
			Log.d("lcc", "onSuccess requestCode:"+requestCode+",返回内容 content："+content);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(content);
				String resultCode = jsonObject.optString("code");
				String resultMsg = jsonObject.optString("message");
				// Both request codes stop here when ResponseUtil.isSuccess rejects the response
				// code.
				if (ResponseUtil.isSuccess(AddMaiListActivity.this, resultCode,resultMsg , true)==false) {
					return;
				}
				switch (requestCode) {
				case 75:
					
					// An empty info field means there is no result body, so only the message is
					// shown.
					if(jsonObject.optString("info")==null||jsonObject.optString("info").equals("")){
						ToastMsg(resultMsg);
						return;
					}else{
						JSONObject infoJson = jsonObject.optJSONObject("info");
						infoJson.getInt("total");
						MailListReponse mailListReponse = AbJsonUtil.fromJson(infoJson.toString(), MailListReponse.class);
						List<UserInfo> mapList = mailListReponse.getRows();
						if(mapList!=null&&mapList.size()>0){
							userInfolist.addAll(mapList);
							// The loop walks backward so that a removal does not shift the indices
							// still to be visited. With 3 users where index 2 has the own number,
							// index 2 is removed and indices 1 and 0 are still checked unchanged.
							for (int i = userInfolist.size()-1; i >=0; i--) {
								//去掉自己的
								if(application!=null&&application.userInfo!=null){
									if(application.userInfo.getFdTelephome().equals(userInfolist.get(i).getFdTelephome())){
										userInfolist.remove(i);
									}
								}
							}
							mApater.upData(userInfolist,localphoneMap);
							// A page shorter than 20 rows is the last one, so footer loading is
							// switched off. A full page of exactly 20 leaves it on, and the next
							// load may come back empty.
							if(mapList.size()<20){//已加载完毕
								refreshView.setLoadMoreEnable(false);
							}
							// The count covers all loaded pages. Users found in the cached friend
							// list get status "2", and users with a null, empty or "0" status
							// count as addable. For example, 25 users with 5 already friends and
							// the other 20 at status "0" gives a label of 20.
							int canAdd = 0;//可添加的数目
							for (int i = 0; i < userInfolist.size(); i++) {
								UserInfo info = userInfolist.get(i);
								if(personaShowlList!=null){
									for(int m=0;m<personaShowlList.size();m++){
										if(info.getId().equals(personaShowlList.get(m).getFdFriendId())){
											userInfolist.get(i).setFdStatus("2");
										}
									}
								}
								if(info.getFdStatus()==null||info.getFdStatus().equals("")||info.getFdStatus().equals("0")){
									canAdd++;
								}
							}
							((TextView)findViewById(R.id.addmail_number)).setText(canAdd+"位好友可添加");
						}else{
							// An empty later page keeps the rows already shown; the no-friends
							// text appears only when nothing has been loaded at all.
							if(userInfolist.size()==0){
								noFriendsTv.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				case 60:
					// Besides passing isSuccess, the friend request also requires the code to be
					// exactly "0".
					if(!resultCode.equals("0")){
						ToastMsg(resultMsg);
						return;
					}
					// The lookup restarts from page 1 and the list is cleared, so the new response
					// fills it again with updated statuses; the label reads 0 until that response
					// arrives.
					currentPage=1;
					getloacalFriend();
					userInfolist.clear();
					mApater.upData(userInfolist,localphoneMap);
					((TextView)findViewById(R.id.addmail_number)).setText("0位好友可添加");
					break;
				}
			} catch (JSONException e) {//返回错误
				e.printStackTrace();
			}
		}

		@Override
		public void onStart(int requestCode) {
			if(pDialog!=null&&!pDialog.isShowing()&&!AddMaiListActivity.this.isFinishing()){
			}
		}

		@Override
		public void onFinish(int requestCode) {
			// Runs after either request: it dismisses the loading dialog unless the activity is
			// finishing, and ends the footer-loading state.
			if(pDialog!=null&&!AddMaiListActivity.this.isFinishing()){
				pDialog.dismiss();
			}
			refreshView.onFooterLoadFinish();
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			ToastMsg(R.string.bad_network);
			if (requestCode == 75) {
				// Only the lookup rolls the page back, and never below 1; a failed load of page 2
				// sets currentPage back to 1.
				currentPage--;
				if (currentPage <= 0)
					currentPage = 1;
			}
		}
		
	}

	
}

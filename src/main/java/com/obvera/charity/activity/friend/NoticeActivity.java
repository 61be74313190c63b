/*
 * Shows the signed-in user's notifications as a pull-to-refresh list loaded 20 at a time from the
 * server. From that list the user can open the item a notification points to, answer friend
 * requests inline, or clear all notifications. Header refresh and footer load both go through
 * togetInfo, and every reply comes back to one HttpListener, which tells requests apart by the
 * integer code given to post (61 list, 62 friend verify, 66 clear). currentPage and dataList are
 * shared by the refresh listeners, the response handler and the adapter, which holds the same list
 * instance.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.my.OrderDetailActivity;
import com.obvera.charity.activity.my.TradeListActivity;
import com.obvera.charity.util.DateUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通知界面
 */
public class NoticeActivity extends BaseActivity{

	
	/**
	 * 1-based number of the last page requested. Footer load advances it before asking, and every
	 * failed or empty page steps it back, never below 1, so the next footer load asks for the same
	 * page again.
	 */
	private int currentPage=1;
	private MyAdapter adapter;
	private ListView dataLv;
	private AbPullToRefreshView pullToRefreshView;
	/**
	 * Backing list shared by reference with MyAdapter; each page is appended here and the adapter
	 * is then told to redraw.
	 */
	private List<Map<String, String>> dataList=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulllistview);
		setLastText("清空");
		setBarTitle("通知");
		initView();
		// Triggers onHeaderRefresh, which loads page 1.
		pullToRefreshView.headerRefreshing();
		// Resets the unread counter, stored per user under a key built from the saved user id,
		// then sends a sendmsg broadcast with broadcastType 2 to announce the change.
		String id = SharedUtil.getString(NoticeActivity.this, "save_userid");
		SharedUtil.putInt(NoticeActivity.this, "noticeNumber"+id, 0);
		
		Intent intent=new Intent("sendmsg");
		intent.putExtra("broadcastType", 2);
		sendBroadcast(intent);
	}

	/**
	 * 初始化视图空间
	 */
	private void initView() {
		pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.main);
		dataLv = (ListView) findViewById(R.id.pull_list);
		adapter=new MyAdapter(dataList);
		dataLv.setAdapter(adapter);
		pullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Back to page 1 with footer loading re-enabled, since an earlier short or empty
				// page may have turned it off. The list is cleared just after the request is
				// posted; the reply arrives later through HttpListener and is appended to the
				// emptied list.
				currentPage=1;
				pullToRefreshView.setLoadMoreEnable(true);
				togetInfo();
				dataList.clear();
				adapter.updataView(dataList);
			}
		});

		pullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// Advanced before the request; the response handler undoes this on failure or on
				// an empty page.
				currentPage++;
				togetInfo();
			}
		});
		
		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Routes by fdNotifyType and passes fdSender as the id of the target; types 1, 3
				// and 5, unknown types and a missing type do nothing.
				Map<String, String> map = dataList.get(position);
				String fdNotifyType = map.get("fdNotifyType");
				if (fdNotifyType!=null) {
					String fdSender=map.get("fdSender");
					if (fdNotifyType.equals("0")) {   // 商品相关的通知
						Intent intent=new Intent(NoticeActivity.this, GoodsDetailActivity.class);
						intent.putExtra("banner", fdSender);
						startActivity(intent);
					}else if (fdNotifyType.equals("1")) {
						
					}else if (fdNotifyType.equals("2")) {    //用户相关的通知
						Intent intent=new Intent(NoticeActivity.this, MyPageActivity.class);
						intent.putExtra("ismyself", false);
						intent.putExtra("userId", fdSender);
						// Request code 1 lets onActivityResult reload this list or close the
						// screen, depending on the loginmark extra returned.
						startActivityForResult(intent, 1);
					}else if (fdNotifyType.equals("3")) {
						
						
					}else if (fdNotifyType.equals("4")) {  //爱心活动相关的通知
						Intent intent=new Intent(NoticeActivity.this, CharityDetaliActivity.class);
						intent.putExtra("charityId", fdSender);
						intent.putExtra("isfromsale", false);
						startActivityForResult(intent, 2);
					}else if ("5".equals(fdNotifyType)) {
						
						
					}else if ("6".equals(fdNotifyType)) {  //订单通知
						
						Intent intent=new Intent(NoticeActivity.this, OrderDetailActivity.class);
						intent.putExtra("orderId", fdSender);
						intent.putExtra("isOwner", false);
						startActivity(intent);					
					}else if ("7".equals(fdNotifyType)) {
						Intent intent=new Intent(NoticeActivity.this, TradeListActivity.class);
						startActivity(intent);				
					}
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionbar_last_Tv:
			// Confirmation is only asked for when something is listed; the clear request itself is
			// sent from the dialog_sure case.
			if (dataList.size()<=0) {
				ToastMsg("暂无通知信息，无需清空");
			}else {
				setDialogMsg("确定清空通知吗？");
				dialog_sure.setText("确定");
				dialog_call.setText("取消");
				dialog_sure.setTextColor(getResources().getColor(R.color.red_app));
				tipDialg.show();
			}
			break;
		case R.id.dialog_sure:
			tipDialg.dismiss();
			// Code 66 makes onStart show the progress dialog, and makes onSuccess reload the list
			// when the server answers code 0.
			mAbHttpUtil.post(66, "http://api.example:8080/web-app/app/notify/cleanNotify.ajax", new HttpListener());
			break;
		default:
			break;
		}
	}
	

	/**
	 * 获取通知
	 */
	private void togetInfo() {
		// Sends the page number and a fixed page size of 20; onSuccess compares the returned row
		// count with the same 20 to decide whether more pages exist.
		AbRequestParams params=new AbRequestParams();
		params.put("currentPage", currentPage+"");
		params.put("pageSize", "20");
		mAbHttpUtil.post(61, "http://api.example:8080/web-app/app/notify/queryNotifyList.ajax", params, new HttpListener());
	}
	
	/**
	 * 好友认证
	 * fdCheckStatus 0拒绝 1认证 2同意   fdNotifyId：消息ID
	 */
	private void friendVerify(String fdNotifyId,String fdFriendId,String fdCheckStatus) {
		// Called from the agree and refuse buttons of a row with status 2 or 0; the reply is
		// handled as request code 62.
		AbRequestParams params=new AbRequestParams();
		params.put("fdFriendId", fdFriendId);
		params.put("fdNotifyId", fdNotifyId);
		params.put("fdCheckStatus", fdCheckStatus);
		Log.d("lcc", "fdFriendId:"+fdFriendId+".  fdCheckStatus"+fdCheckStatus);
		mAbHttpUtil.post(62, "http://api.example:8080/web-app/app/notify/friendVerify.ajax", params, new HttpListener());
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		// Code 1 is shared by the user page and by the login screen started from onSuccess; a
		// missing or false loginmark closes this screen.
		if (requestCode==1&&data!=null) {   //个人主页登陆回来
			boolean isLogin=data.getBooleanExtra("loginmark", false);
			if (isLogin) {
				pullToRefreshView.headerRefreshing();
			}else {
				finish();
			}
		}
	}
	
	/**
	 * 
	 * 描述：接口请求回调处理
	 */
	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode"+requestCode+"content--->"+content);
			Object obj=JSONComplie.json2Object(content);
			Map<String, ?> map;
			try {
				map = (Map<String, ?>) obj;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			// When the response check fails, a list request steps the page counter back so the
			// same page is asked for again, with 1 as the floor.
			if (!ResponseUtil.isSuccess(NoticeActivity.this, map, true)) {
				if (requestCode==61) {
					currentPage--;
					if (currentPage<=0) {
						currentPage=1;
					}
				}
				return;
			} else {
				String resultCode=(String) map.get("code");
				String resultMsg=(String) map.get("message");
				// These two codes clear the cached user info and open login with request code 1,
				// so a successful login reloads this list through onActivityResult.
				if (resultCode!=null&&(resultCode.equals("-999")||resultCode.equals("-998"))) {  
					application.setInfoNull();
					MyToast.showMessage(NoticeActivity.this, R.string.to_login);
					startActivityForResult(new Intent(NoticeActivity.this, LoginActivity.class), 1);
					return;
				}
				switch (requestCode) {
				case 61:
					if (map.get("info")!=null&&map.containsKey("info")) {
						Map<String, Object> infoMap=(Map<String, Object>) map.get("info");
						List<Map<String, String>> rows=(List<Map<String, String>>) infoMap.get("rows");
						if (rows!=null&&rows.size()>0) {
							// A page shorter than 20 is the last one: 45 notices come as 20, 20
							// and 5, and the third reply turns off footer loading.
							if (rows.size()<20) {
								pullToRefreshView.setLoadMoreEnable(false);
							}
							dataList.addAll(rows);
							adapter.updataView(dataList);
						}else {
							// An empty page shows a toast only when nothing is listed yet, undoes
							// the page advance and stops further footer loads.
							if (dataList.size()<=0) {
								ToastMsg("暂无数据");
							}
							currentPage--;
							if (currentPage<=0) {
								currentPage=1;
							}
							pullToRefreshView.setLoadMoreEnable(false);
						}
						
					}
					break;
					case 62:
						ToastMsg(resultMsg);
						// After a successful answer the list reloads from page 1 and a
						// sendLoginAgain broadcast with loginmark true is sent.
						if (resultCode.equals("0")) {   //消息处理成功,刷新列表
							pullToRefreshView.headerRefreshing();
							
							Intent intent=new Intent("sendLoginAgain");
							intent.putExtra("loginmark", true);
							sendBroadcast(intent);
						}
						break;
					case 66:
						ToastMsg(resultMsg);
						if (resultCode.equals("0")) {   //清除成功,刷新列表
							pullToRefreshView.headerRefreshing();
						}
						break;
				default:
					break;
				}
				
			}
			
		}

		@Override
		public void onStart(int requestCode) {
			// Only the clear request shows the blocking progress dialog; list loads use the pull
			// view's own indicator.
			if (requestCode==66) {
				if(!NoticeActivity.this.isFinishing())
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			// Skipped while the activity is finishing, so views and dialogs are not touched after
			// it closes. Both header and footer states are ended, because a list request may have
			// come from either one.
			if(!NoticeActivity.this.isFinishing()){
				if (requestCode == 61) {   //获取通知列表
					pullToRefreshView.onHeaderRefreshFinish();
					pullToRefreshView.onFooterLoadFinish();
				}
				if (requestCode==66) {
					pDialog.dismiss();
				}
			}			
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			NoticeActivity.this.ToastMsg(R.string.bad_network);
			// A network failure steps the page counter back for list requests, the same as a
			// failure reported by the server.
			if (requestCode==61) {
				currentPage--;
				if (currentPage<=0) {
					currentPage=1;
				}
			}
		}

	}
	
	
	/**
	 * Draws one row per notice map from the list it was given; updataView swaps in a list and
	 * redraws.
	 */
	class MyAdapter extends BaseAdapter{
		private List<Map<String, String>> list;

		public MyAdapter(List<Map<String, String>> dataList) {
			this.list=dataList;
		}

		public void updataView(List<Map<String, String>> dataList) {
			this.list=dataList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are inflated once and their child views cached in a ViewHolder tag that
			// recycled rows reuse. Every field below is therefore set on each call, so a recycled
			// row never shows an earlier row's data.
			if (convertView==null) {
				vh=new ViewHolder();
				convertView=LayoutInflater.from(NoticeActivity.this).inflate(R.layout.notice_item, null);
				vh.headview=(ImageView) convertView.findViewById(R.id.itme_head);
				vh.agree=(TextView) convertView.findViewById(R.id.notice_agree);
				vh.introduc=(TextView) convertView.findViewById(R.id.friend_introduct);
				vh.name=(TextView) convertView.findViewById(R.id.friend_name);
				vh.refuse=(TextView) convertView.findViewById(R.id.notice_refuse);
				vh.time=(TextView) convertView.findViewById(R.id.notice_time);
				vh.optionLayout=(RelativeLayout) convertView.findViewById(R.id.notice_option);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			
			Map<String, String> map = list.get(position);  
			final String fdSender=map.get("fdSender");
			String fdNotifyType=map.get("fdNotifyType");
			String fdCheckStatus=map.get("fdCheckStatus");
			
			// The agree and refuse buttons appear only when fdCheckStatus is 1.
			if (fdCheckStatus!=null&&fdCheckStatus.equals("1")) {
				vh.optionLayout.setVisibility(View.VISIBLE);
			}else {
				vh.optionLayout.setVisibility(View.GONE);
			}
			
			String strTime=map.get("fdCreateTime");
			// A missing or blank time becomes 0, so Long.valueOf gets a number to parse.
			if (strTime==null||strTime.trim().equals("")) {
				strTime="0";
			}
			vh.time.setText(DateUtil.milltionToDate(Long.valueOf(strTime), "yyyy-MM-dd"));
			
			vh.introduc.setText(map.get("fdName"));
			// Rows without a nickname are shown as system notices with a fixed name and icon; the
			// others load the sender's head image at 50 by 50.
			if (map.get("fdNickName")!=null&&!map.get("fdNickName").equals("")) {  
					vh.name.setText(map.get("fdNickName"));
					mAbImageLoader.display(vh.headview, map.get("fdHeadImage"),50,50);
			}else {
				vh.name.setText("系统");
				vh.headview.setImageResource(R.drawable.ico_sys);
				
			}
			// Click listeners are set again on every bind, so a recycled row sends the ids of the
			// row it now shows.
			final String fdNotifyId=map.get("id");
			vh.agree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					friendVerify(fdNotifyId, fdSender, "2");
				}
			});
			
			vh.refuse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					friendVerify(fdNotifyId, fdSender, "0");
				}
			});
			
			return convertView;
		}
		
		class ViewHolder{ 
			ImageView headview; 
			TextView introduc;
			TextView agree;
			TextView refuse;
			TextView name;
			TextView time;
			RelativeLayout optionLayout;
			
		}
	}

	
}

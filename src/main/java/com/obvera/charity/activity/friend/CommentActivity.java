/*
 * Shows a paged list of comments fetched from a server path passed in the launching intent.
 * Pulling down restarts from page one; pulling up loads the next page of 20. Both listeners set
 * currentPage and call toGetInfo, and HttpListener appends the returned rows to dataList, the
 * shared list that MyAdapter renders. When a request fails, the page counter is stepped back so
 * the same page is asked for again. Tapping a row opens a charity or goods detail screen depending
 * on the comment's type.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.bean.CommentInfo;
import com.obvera.charity.response.CommentResponse;
import com.obvera.charity.util.DateUtil;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity{
	
	/**
	 * Server path appended to the base address for every request; it also decides whether the
	 * unread counter is cleared on open.
	 */
	private String requestUrl;
	/**
	 * 1-based page number sent with each request; footer loads move it forward and header
	 * refreshes reset it to 1.
	 */
	private int currentPage = 1;
	/**
	 * Rows rendered by the adapter; each page is appended here, and the list is cleared only on a
	 * header refresh.
	 */
	private List<CommentInfo> dataList = new ArrayList<CommentInfo>();
	private AbPullToRefreshView pullToRefreshView;
	private ListView listView;
	private MyAdapter adapter;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulllistview);
		setNoLast();
		
		requestUrl = getIntent().getStringExtra("requestUrl");
		String barTitle = getIntent().getStringExtra("barName");
		if(barTitle == null)
			barTitle = "评论";
		setBarTitle(barTitle);
		
		// 清空该账号的评论条数
		if(requestUrl.equals("/comment/selectAllComment.ajax")){
			String id = SharedUtil.getString(this, "save_userid");
			SharedUtil.putInt(this, "commentNumber"+id, 0);		
				
			Intent intent = new Intent("sendmsg");
			intent.putExtra("broadcastType", 2);
			intent.putExtra("fromComment", "8");
			sendBroadcast(intent);
		}
		
		initView();
		// Starts the header refresh, which runs the listener below to load page one; initView must
		// run first so the listener and adapter exist.
		pullToRefreshView.headerRefreshing();
	}
	
	private void initView(){
		pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.main);
		listView = (ListView) findViewById(R.id.pull_list);
		listView.setPadding(10,0,10,0);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
		pullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// The counter advances before the request, and onFailure steps it back: if page 3
				// fails, the counter returns to 2, so the next pull asks for 3 again.
				currentPage ++;
				toGetInfo();				
			}
		});
		pullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {	
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// An empty first page hides the whole view and disables load-more, so a refresh
				// makes it visible again and re-enables loading.
				pullToRefreshView.setVisibility(View.VISIBLE);
				currentPage = 1;
				// Stale rows are cleared and the list redrawn before the request; onSuccess then
				// appends the fresh page.
				dataList.clear();
				adapter.notifyDataSetChanged();				
				toGetInfo();	
				pullToRefreshView.setLoadMoreEnable(true);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type "H" opens the charity detail for a result with request code 2, and "P"
				// opens goods detail, passing the target id as "banner"; any other type does
				// nothing.
				CommentInfo commentInfo = dataList.get(position);
				String type = commentInfo.getType();
				if(type.equals("H")){ //公益
					Intent intent = new Intent(CommentActivity.this,CharityDetaliActivity.class);
					intent.putExtra("charityId", commentInfo.getTargetId());
					intent.putExtra("isfromsale", false);
					startActivityForResult(intent, 2);
				}else if(type.equals("P")){ //商品
					Intent intent = new Intent(CommentActivity.this,GoodsDetailActivity.class);
					intent.putExtra("banner", commentInfo.getTargetId());
					startActivity(intent);
				}
			}
		});
	}
			
	/**
	 * Posts currentPage and a fixed page size of 20 under request code 1 to the base address plus
	 * requestUrl; the reply goes to HttpListener.
	 */
	private void toGetInfo() {
		AbRequestParams params = new AbRequestParams();
		params.put("currentPage", currentPage+"");
		params.put("pageSize", "20");
		Log.d("lcc", "入参：" + AbJsonUtil.toJson(params.getUrlParams()));
		mAbHttpUtil.post(1,"http://app-server.example:8080/web-app/app" + requestUrl,params, new HttpListener());
	}
	
	
	/**
	 * Each callback returns at once if the activity is finishing, so views are not touched after
	 * close.
	 */
	private class HttpListener extends AbStringHttpResponseListener{

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			if(CommentActivity.this.isFinishing())return;
			Log.d("lcc", "content-->" + content);
			try {
				JSONObject jsonObject = new JSONObject(content);
				String resultCode = jsonObject.optString("code");
				String resultMsg = jsonObject.optString("message");
				if(ResponseUtil.isSuccess(CommentActivity.this, resultCode, resultMsg, true)){
					if(jsonObject.optJSONObject("info") != null) {
						JSONObject infoJson = jsonObject.optJSONObject("info");
						CommentResponse commentResponse = (CommentResponse) AbJsonUtil.fromJson(infoJson.toString(), CommentResponse.class);
						List<CommentInfo> tempList = commentResponse.getRows();						
						// A non-empty page is appended. An empty page after earlier rows marks the
						// end: a toast is shown and load-more is turned off. An empty first page
						// hides the list entirely.
						if(tempList != null && tempList.size()>0){
							dataList.addAll(tempList);
							adapter.notifyDataSetChanged();
						}else{
							if(dataList.size() > 0){  // 已有数据 不显示空视图, 弹出无更多数据
								ToastMsg("没有更多数据");
								pullToRefreshView.setLoadMoreEnable(false);
							}else{
								pullToRefreshView.setVisibility(View.GONE);
								pullToRefreshView.setLoadMoreEnable(false);
							}
						}
					}
				}
			} catch (JSONException e) {
				// Unparseable content hides the list and rolls back the page counter, floored at
				// 1, so a failed page 1 stays 1.
				ToastMsg("查无数据");
				pullToRefreshView.setVisibility(View.GONE);
				currentPage = currentPage - 1;
				if(currentPage <= 0)
					currentPage = 1;
			} 
		}

		@Override
		public void onStart(int requestCode) {
			if(CommentActivity.this.isFinishing())return;
		}

		@Override
		public void onFinish(int requestCode) {
			// Ends both the header and footer indicators, whichever one started the request, and
			// dismisses the progress dialog.
			if(CommentActivity.this.isFinishing())return;
			pDialog.dismiss();
			pullToRefreshView.onHeaderRefreshFinish();	
			pullToRefreshView.onFooterLoadFinish();
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			if(CommentActivity.this.isFinishing())return;
			ToastMsg(R.string.bad_network);
			currentPage = currentPage - 1;
			if(currentPage <= 0)
				currentPage = 1;
		}	
	}
	
	private class MyAdapter extends BaseAdapter {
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
			// Item ids are not used, so every row reports 0.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHodler vh;
			// Child views are looked up once per inflated row and cached in the tag for recycled
			// rows.
			if(convertView==null){
				vh = new ViewHodler();

				convertView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.comment_item, null);
				vh.headImage= (ImageView) convertView.findViewById(R.id.comment_item_image);
				vh.name = (TextView) convertView.findViewById(R.id.comment_item_name);
				vh.vip = (TextView) convertView.findViewById(R.id.comment_item_vip);
				vh.senTime = (TextView) convertView.findViewById(R.id.comment_item_time);
				vh.commentContent = (TextView) convertView.findViewById(R.id.comment_item_content);
				vh.productImage =(ImageView)convertView.findViewById(R.id.comment_item_product);
			
				convertView.setTag(vh);				
			}else{
				vh = (ViewHodler) convertView.getTag();			
			}		
			
			final CommentInfo commentInfo = dataList.get(position);			
			
			mAbImageLoader.display(vh.headImage, commentInfo.getFdHeadImage(),true);

			mAbImageLoader.display(vh.productImage, commentInfo.getImage());

			// The vip label is hidden on every row.
			vh.vip.setVisibility(View.GONE);
			vh.name.setText(commentInfo.getFdNickName());
			String strTime = commentInfo.getCreateTime();
			if(strTime != null){
				// The creation time arrives as a numeric string, is parsed as a long, and is
				// formatted by DateUtil.changeTime.
				Long senTime = Long.valueOf(strTime);
				String showTime = DateUtil.changeTime(senTime);
				vh.senTime.setText(showTime);
			}		
		
			// The text is built as HTML so a reply can carry a blue "回复 @name: " prefix ahead of
			// the content; Html.fromHtml renders the markup.
			String comment = "<html>";
			String commentedUserName = commentInfo.getReplyNickName();
			if(commentedUserName != null && !commentedUserName.equals("")){  // 回复某用户
				comment = "<font color=#618ac9>回复 @"+commentedUserName+": </font>  ";
			}
			comment += commentInfo.getContent()+"</html>";
			vh.commentContent.setText(Html.fromHtml(comment));
			convertView.setPadding(20, 15, 10, 15);
			return convertView;
		}
		/**
		 * Holds one row's child views so getView can skip findViewById on reuse.
		 */
		class ViewHodler {
			ImageView headImage;
			ImageView productImage;
			TextView name;
			TextView vip;
			TextView commentContent;
			TextView senTime;
		}	
	}
}

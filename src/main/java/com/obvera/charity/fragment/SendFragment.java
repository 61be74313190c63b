/*
 * Hosts the three posting entries on a ViewPager page and only lets the help entry through after
 * checking the user's qualification status. Setup waits for setUserVisibleHint. The first time the
 * page is both visible and selected, it binds the views, gives the shared HTTP utility a
 * userId,token value, builds the progress and tip dialogs, and requests the user record. The
 * response listener stores that record on the application object. If a help click was waiting for
 * it (clickPostion 3), the listener replays the click through toHandleClick, which picks a dialog
 * or opens SendActivity according to the status value.
 */
package com.obvera.charity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.my.CertificationActivity;
import com.obvera.charity.activity.send.SendActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.widget.dialog.CustomProgressDialog;

/**
 * @explain
 * 注意：这是一个 ViewPager 的一部分
 * 1  ， rootView使用带参数的平级加载方式：inflate(layoutResID, root, false)
 * 2 ，mainView用来保存该id的说正确后的控件，其:作用一是用来初始化findViewById,作用而是isInitView的时候
 * 3 ， mHasLoadedOnce 是标记是否数据已经加载
 * 4 ， isInitView是标记是否初始化对应的View
 * 
 * */
public class SendFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout replace;//实物置换
	private RelativeLayout sale;//物品拍卖
	private RelativeLayout tohelp;//我要求助
	private View mainView;//用来保存布局
	private HomePageActivity parentActivity;//父activity
	private boolean mHasLoadedOnce= false;//标记是否加载过数据
	private boolean isInitView = false;//标记是否初始化布局
	CharityApplication application;//用户信息
	private CustomProgressDialog pDialog;//加载的对话框
	private AbHttpUtil mAbHttpUtil = null; //网络请求工具
	/**
	 * Holds the menu click to replay once user data arrives: 3 is the help entry and -1 means
	 * nothing is pending; onFinish resets it to -1 after every request.
	 */
	private int clickPostion = -1; //当前点击了那个菜单
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//初始化view
		mainView = inflater.inflate(R.layout.fragment_send, container, false);
			
		// Only inflates here; listeners are bound later in setUserVisibleHint, so the entries
		// ignore taps until the page has been selected while visible once.
		return mainView;
	}
	/***
	 * @todo 初始化View
	 * ***/
	private void initView(View view){
		replace = (RelativeLayout)view.findViewById(R.id.send_replace);
		sale = (RelativeLayout)view.findViewById(R.id.send_sale);
		tohelp=(RelativeLayout)view.findViewById(R.id.send_tohelp);
		
		//给控件添加点击事件
		replace.setOnClickListener(this);
		sale.setOnClickListener(this);
		tohelp.setOnClickListener(this);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		//关联父类的activity
		if(activity!=null&&activity instanceof HomePageActivity){
			// Kept so onActivityResult can move the pager back to page 0 when login is declined.
			parentActivity = (HomePageActivity)activity;
		}else{
			Log.d("lcc", "sendFragment onAttach is faill");
		}
		super.onAttach(activity);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		//当点击选择该选项，加载数据，以后再选择该Fragment则不加载数据
		if (application!=null&&application.userInfo == null) {
			// When the application holds no user record, clearing the flag makes the next visible
			// selection fetch it again; before the first setup application is still null and this
			// reset is skipped.
			mHasLoadedOnce = false;
		}
		// isVisible() needs the fragment added with its view attached, so hints delivered before
		// onCreateView do nothing and mainView is never used while still null.
		if (isVisible() && isVisibleToUser && !mHasLoadedOnce) {
			// The setup block runs once per fragment instance, even though mHasLoadedOnce can be
			// cleared later to fetch the user record again.
			if (!isInitView) {
				//初始化view，setContentView
				isInitView = true;				
				initView(mainView);
				//初始化application
				application = (CharityApplication) getActivity().getApplication();
				//初始化网络请求工具
				mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
				mAbHttpUtil.setTimeout(10000);
				//请求令牌：用户id,token
				String token = application.getUserId_2() + ","+ application.getTokenValue();
				// The value passed is the user id and token joined by a comma, e.g. id 42 and
				// token abc give "42,abc".
				mAbHttpUtil.setTaken(token);
				//加载对话框
				pDialog = new CustomProgressDialog(getActivity(), "loading");
				pDialog.setMessage("获取资质信息...");
				//初始化提示框
				initAlertDialog();
			}
			// Set before the request goes out, so selecting the page again while the fetch is
			// running does not send a second one.
			mHasLoadedOnce = true;
			//加载数据
			toGetInfo();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	/***
	 * @todo 获取用户信息
	 * ***/
	private void toGetInfo(){
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		// Request code 13 is the only code HttpListener.onSuccess parses as a UserInfoReponse; any
		// other code falls through its switch.
		mAbHttpUtil.post(13, "http://charity.example:8080/web-app/app/user/getUser.ajax", params, new HttpListener());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//跳转到登录页面返回:初次加载数据
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is treated as a return from login: a true loginmark suppresses the reload,
		// while anything else moves the pager to page 0 and re-arms loading for the next visit.
		if(requestCode == 1){
			if(data!=null){
				System.out.println("------------TOLOGIN result---------");
				boolean isLogin = data.getBooleanExtra("loginmark", false);
				if(isLogin){
					mHasLoadedOnce = true;
				}else{
					parentActivity.movePager(0);
					mHasLoadedOnce = false;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Default target for the replace and sale entries; the certification branch replaces it.
		Intent intent = new Intent(getActivity(),SendActivity.class);
		switch (v.getId()) {
		case R.id.dialog_sure://去认证
			intent = new Intent(getActivity(), CertificationActivity.class);
			// The cached user record is passed along so the certification screen starts from the
			// current data.
			intent.putExtra("userInfo", application.userInfo);
			startActivityForResult(intent, 3);
			tipDialg.dismiss();
			break;
		case R.id.dialog_call://关掉对话框
			tipDialg.dismiss();
			break;
			//发布实物置换
		case R.id.send_replace:
			// comefrom tells SendActivity which post type to open: 1 here, 2 for sale, and the
			// clicked position (3) from toHandleClick for help.
			intent.putExtra("comefrom", 1);
			startActivity(intent);
			break;
			//实物拍卖
		case R.id.send_sale:
			intent.putExtra("comefrom", 2);
			startActivity(intent);
			break;
			//我要求助
		case R.id.send_tohelp:
			// With no cached record, the click is parked in clickPostion and the user fetch is
			// sent; onSuccess replays it once the record arrives.
			if(application.userInfo==null){
				clickPostion = 3;
				toGetInfo();
			}else{
				toHandleClick(3);
			}
			break;
		default:
			break;
		}
		
	}
	
	private void toHandleClick(int position){
		UserInfo userInfo = application.userInfo;
		if(userInfo ==null){
			Log.d("lcc", "handler click the userinfo is null");
		}else{ 
			// Branches on the status string: "3" shows the certify prompt with a 去认证 button, "1"
			// reports review in progress, "2" checks the credential type, "0" offers to re-apply,
			// and any other value shows nothing.
			if(userInfo.getFdAuthStatus().equals("3")){
				dialog_msg.setText(R.string.send_auth_content);
				dialog_titl.setText(R.string.send_auth_title);
				dialog_titl.setTextColor(getResources().getColor(R.color.blue));
				dialog_titl.setGravity(Gravity.LEFT);
				tipDialg.show();
				dialog_call.setText("取消");
				dialog_sure.setText("去认证");
				dialog_sure.setVisibility(View.VISIBLE);
				dialog_sure.setTextColor(getResources().getColor(R.color.blue));
				dialog_call.setTextColor(getResources().getColor(R.color.black_word));
			}else{
				// The tip dialog is shared across calls, so each branch sets the gravity, texts,
				// colours and visibility it relies on; anything left unset carries over from the
				// previous show.
				dialog_titl.setGravity(Gravity.CENTER);
				dialog_titl.setText("提示");
				if(userInfo.getFdAuthStatus().equals("1")){//资质正在认证中
					dialog_msg.setText("您的资质申请正在认证中，请耐心等待");
					tipDialg.show();
					dialog_call.setText("确定");
					dialog_call.setTextColor(getResources().getColor(R.color.blue));
					dialog_sure.setVisibility(View.GONE);
				}else if(userInfo.getFdAuthStatus().equals("2")){
					// An approved user with credential type "0" still gets only a message, with
					// the title hidden; any other type goes straight to SendActivity with the
					// clicked position as comefrom.
					if (userInfo.getFdCredentialsType().equals("0")) {
						dialog_titl.setVisibility(View.GONE);
						dialog_msg.setText(R.string.send_auth_content);
						dialog_msg.setPadding(5, 30, 5, 0);
						tipDialg.show();
						dialog_call.setText("确定");
						dialog_call.setTextColor(getResources().getColor(R.color.blue));
						dialog_sure.setVisibility(View.GONE);
					} else {
						Intent intent = new Intent(getActivity(),SendActivity.class);
						intent.putExtra("comefrom", position);
						startActivity(intent);
					}
				}else if(userInfo.getFdAuthStatus().equals("0")){
					dialog_msg.setText("您的资质认证审核不通过，请重新申请！");
					tipDialg.show();
					dialog_call.setText("取消");
					dialog_sure.setText("去认证");
					dialog_sure.setTextColor(getResources().getColor(R.color.blue));
					dialog_call.setTextColor(getResources().getColor(R.color.black_word));
				}
			}
		}
	}
	
	
	public TextView dialog_titl,dialog_msg;//对话框
	public AlertDialog tipDialg ;//提示对话框
	public Button dialog_call,dialog_sure;
	/***
	 * @todo 添加提示框
	 * ***/
	private void initAlertDialog(){
		// Shown once so the custom layout can be put on its window and the buttons looked up, then
		// dismissed; later callers only update these views and call show().
		tipDialg = new AlertDialog.Builder(getActivity()).create();
		tipDialg.show();
		Window window = tipDialg.getWindow();
		int screWidth = this.getResources().getDisplayMetrics().widthPixels;
		// The dialog takes three quarters of the screen width, e.g. 1080 px gives 1080 - 270 = 810
		// px.
		int dialogWidth = screWidth-screWidth/4;
		window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.diaglog_view);
		dialog_call = (Button)window.findViewById(R.id.dialog_call);
		dialog_sure = (Button)window.findViewById(R.id.dialog_sure);
		dialog_titl = (TextView)window.findViewById(R.id.dialog_title);
		dialog_msg = (TextView)window.findViewById(R.id.dialog_message);
		// Both buttons route back to this fragment's onClick, where dialog_sure opens
		// certification and dialog_call only dismisses.
		dialog_call.setOnClickListener(this);
		dialog_sure.setOnClickListener(this);
		tipDialg.dismiss();
	}
	/**
	 * 
	 * @todo 获取网络请求的监听
	 *
	 */
	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "content----lvc--->" + content);
			// Responses that arrive after the host activity is gone or finishing are dropped, so
			// no views or dialogs are touched.
			if (SendFragment.this.getActivity() == null|| getActivity().isFinishing()) {
				return;
			} else {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				switch (requestCode) {
				case 13: //获取资质认证信息
					UserInfoReponse mResponse = gson.fromJson(content,new TypeToken<UserInfoReponse>() {}.getType());
					if (mResponse.isSuccess(getActivity())) {//数据请求成功
						UserInfo userInfo = mResponse.getInfo();
						if(userInfo==null){//没有获取到用户信息
							MyToast.showMessage(SendFragment.this.getActivity(), "获取不到用户信息");
							LoginAgainUtil.toLogin(SendFragment.this.getActivity());//重新登录
						}else{
							application.userInfo = userInfo;
							// Only the help entry waits on this fetch; a fetch triggered by page
							// selection leaves clickPostion at -1 and just caches the record.
							if(clickPostion==3){
								toHandleClick(clickPostion);
							}
						}
					}
					break;
				}
			}
		}
		@Override
		public void onStart(int requestCode) {
			//开始
			if (getActivity() != null && !getActivity().isFinishing()) {
				pDialog.show();
			}
		}
		@Override
		public void onFinish(int requestCode) {
			//完成
			if (getActivity() != null && !getActivity().isFinishing()) {
				pDialog.dismiss();
				// Clears the pending click whatever the outcome, so a stale help tap is never
				// replayed by a later fetch.
				clickPostion = -1;
			}
		}
		/**
		 * Failures trigger no action of their own here.
		 */
		@Override
		public void onFailure(int requestCode, int statusCode, String content,Throwable error) {
		}
	}
	
}

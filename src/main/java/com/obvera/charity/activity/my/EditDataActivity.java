/*
 * Shows one user's profile and, when the intent extra "ismyself" is true, lets the owner edit it,
 * saving each change to the server as soon as it is made. onCreate restores a UserInfo from saved
 * state or the intent; initData copies it into the screen and into a set of pending fields. Each
 * dialog, popup or child-activity result updates one pending field and calls toCHangInfo, which
 * always posts the whole pending profile as a multipart request. On a successful save the pending
 * values are written back into userInfo and returned to the caller through setResult. For another
 * user's profile, phone and email appear only as their purview values allow, which can take a
 * friend-list request.
 */
package com.obvera.charity.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbLogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.asyncTask.GetCityListAsyncTask;
import com.obvera.charity.bean.Cityinfo;
import com.obvera.charity.bean.FriendInfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.FriendListResponse;
import com.obvera.charity.util.DataMoudule;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.StorageUtil;
import com.obvera.charity.widget.CityPicker;
import com.obvera.charity.widget.dialog.EditGroupNameDialog;
import com.obvera.charity.widget.dialog.EditInputDialog;
import com.obvera.charity.widget.dialog.ListDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: EditDataActivity
 * 编辑资料
 */
public class EditDataActivity extends BaseActivity{
	//头像修改处
	private RelativeLayout headLayout;
	private ImageView headIv;
	//昵称修改处
	private RelativeLayout nameLayout;
	private TextView nameTv;
	//账号设置处
	private RelativeLayout accountLayout;
	private TextView accountTv;
	//性别
	private RelativeLayout sexLayout;
	private TextView sexTv;
	//自我介绍
	private RelativeLayout introductionLayout;
	//地区
	private RelativeLayout areaLayout;
	private TextView areaTv;
	//地址
	private RelativeLayout addLayout;
	//手机
	private RelativeLayout phoneLayout;
	private TextView phoeTv;
	private TextView phoneAuoth;
	//邮箱
	private RelativeLayout mailLayout;
	private TextView mailTv;
	private TextView mailAuoth;
	
	/**
	 * Labels only; SexListner turns the picked label back into "M" or "F".
	 */
	private List<String> sexList=new ArrayList<String>();
	/**
	 * The order matters: the picked index becomes the purview string, so 0, 1 and 2 are sent as
	 * "0", "1" and "2", and initData shows phone or email directly for "2" and checks friendship
	 * for "1".
	 */
	private List<String> auothList=new ArrayList<String>();

	/**
	 * Copied from the application's city data, either at once or after GetCityListAsyncTask
	 * finishes, and handed to the CityPicker in initaddWindow.
	 */
	public ArrayList<String> province_list;
	public HashMap<String, ArrayList<String>> city_map;
	public HashMap<String, ArrayList<Cityinfo>> couny_map;
	
	/**
	 * Pending profile values. They start as copies of userInfo and every save sends all of them,
	 * not only the field just edited.
	 */
	private String nickName;
	private String remark;
	private String area;
	private String addrName;
	private String addrTel;
	private String address;
	private String telPurview;
	private String tel;
	private String email;
	private String emailPurview;
	private String sex;
	private String accountNo;
	
	private UserInfo userInfo;
	private boolean isCHanged=false;
	/**
	 * Only when set does the save request include accountNo.
	 */
	private boolean isAccountCHanged=false;
	/**
	 * Set after a crop has been saved; it makes the save upload the local head file and is
	 * returned to the caller as "changeHead".
	 */
	private boolean isChangImage=false;
	
	private PopupWindow addWindow;
	
	/**
	 * Target file for a camera shot; request 4 rebuilds it with the same path if it is null when
	 * the result arrives.
	 */
	private File outImage;
	
	boolean isMyself=false;//是否我自己
	/**
	 * Id of the profile being shown, matched against friend ids in HttpListener.
	 */
	private String fdId;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editdata);
		setNoLast();
		setBarTitle("编辑资料");
		// Read before initView, because initView decides which rows get click listeners from it.
		isMyself=getIntent().getBooleanExtra("ismyself",false);
		initView();
		sexList.add("男");
		sexList.add("女");
		auothList.add("不公开");
		auothList.add("仅好友公开");
		auothList.add("对所有人公开");
		// Saved state wins over the intent, so edits made before the activity was recreated are
		// kept.
		if(savedInstanceState!=null){
			AbLogUtil.d("lcc", "savedInstanceState   is null");
			userInfo=(UserInfo) savedInstanceState.getSerializable("userInfo");
		}else{
			AbLogUtil.d("lcc", "其他页面传过来的值");
			userInfo=(UserInfo) getIntent().getSerializableExtra("userInfo");
		}
		// Without a UserInfo the screen finishes instead of showing empty fields.
		if(userInfo==null){
			ToastMsg("获取不到基本资料");
			finish();
		}else{
			fdId=userInfo.getId();
			initData();//初始化数据
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// The possibly edited userInfo is saved so onCreate can restore it.
		outState.putSerializable("userInfo", userInfo);
		AbLogUtil.d(this, "页面被系统关了，保存数据");
		super.onSaveInstanceState(outState);
	}
	
	private void initData(){
		if(userInfo==null){
			Log.d("lcc","userInfo is  null");
			ToastMsg("用户信息为空"); finish(); return;
		}
		nameTv.setText(userInfo.getFdNickName());
		accountTv.setText(userInfo.getFdAccountNo2());
		String sexStirng=userInfo.getFdSex();
		// A null sex shows 未知; any value other than "M" shows 女.
		if(sexStirng==null){
			sexTv.setText("未知");
		}else{
			if(sexStirng.equals("M")){
				sexTv.setText("男");
			}else{
				sexTv.setText("女");
			}
		}
		if(userInfo.getFdArea()!=null&&!userInfo.getFdArea().equals("")){
			areaTv.setText(userInfo.getFdArea());
		}
		phoneAuoth.setText(userInfo.getFdTelPurview2());
		mailAuoth.setText(userInfo.getFdEmailPurview2());
		// The owner always sees their own phone and email, whatever the purview.
		if(isMyself){
			phoeTv.setText(userInfo.getFdTelephome());
			mailTv.setText(userInfo.getFdEmail());
		}else{
			// For another user, purview "2" shows the value directly and "1" waits for the
			// friend-list check; any other value leaves it blank. isLoad keeps a second friend
			// request from being sent when both purviews are "1".
			boolean isLoad=false;
			if(userInfo.getFdTelPurview().equals("2")){
				phoeTv.setText(userInfo.getFdTelephome());
			}else if(userInfo.getFdTelPurview().equals("1")){
				toLoadMyFriend(); isLoad=true;
			}
			
			if(userInfo.getFdEmailPurview().equals("2")){
				mailTv.setText(userInfo.getFdEmail());
			}else if(userInfo.getFdEmailPurview().equals("1")&&!isLoad){
				toLoadMyFriend();
			}
		}
		// With no local head path the remote image is loaded at 50x50; otherwise the local file is
		// decoded with sample size 2 and scaled to 60dp, then rounded.
		if(userInfo.getLocadHeadurl()==null){
			String headUrl=userInfo.getFdHeadImage();
			mAbImageLoader.display(headIv, headUrl, 50, 50,true);
		}else{
			File file=new File(userInfo.getLocadHeadurl());
			Bitmap bitmap=AbFileUtil.getBitmapFromSD(file, 2, NormalUtil.dip2px(this,60.0F),NormalUtil.dip2px(this,60.0F));
			headIv.setImageBitmap(AbImageUtil.toRoundBitmap(bitmap));
		}
		// Seeds the pending fields so that any single edit still saves the full profile.
		nickName=userInfo.getFdNickName();
		accountNo=userInfo.getFdAccountNo();
		sex=userInfo.getFdSex();
		remark=userInfo.getFdRemark();
		area=userInfo.getFdArea();
		addrName=userInfo.getFdAddrName();
		addrTel=userInfo.getFdAddrTel();
		address=userInfo.getFdAddress();
		tel=userInfo.getFdTelephome();
		telPurview=userInfo.getFdTelPurview();
		email=userInfo.getFdEmail();
		emailPurview=userInfo.getFdEmailPurview();
		
		// City data is loaded once per application; until CityLoaded runs, addWindow stays null
		// and showAddWindow does nothing.
		if(application.allCityList==null){
			new GetCityListAsyncTask(this, new CityLoaded()).execute();
		}else{
			province_list=application.getProvince_list();
			city_map=application.city_map;
			couny_map=application.couny_map;
			initaddWindow();
		}
		
		// The account row becomes clickable only here, and only for the owner.
		if(isMyself){
			accountLayout.setOnClickListener(this);
		}
	}
	
	private void initView(){
		headLayout=(RelativeLayout) findViewById(R.id.editdata_head_layout);
		headIv=(ImageView) findViewById(R.id.editdata_head_iv);
		
		nameLayout=(RelativeLayout) findViewById(R.id.editdata_name_layout);
		nameTv=(TextView) findViewById(R.id.editdata_name_tv);
		
		accountLayout=(RelativeLayout) findViewById(R.id.editdata_account_layout);
		accountTv=(TextView) findViewById(R.id.editdata_account_tv);
		
		sexLayout=(RelativeLayout) findViewById(R.id.editdata_sex_layout);
		sexTv=(TextView) findViewById(R.id.editdata_sex_tv);
		
		introductionLayout=(RelativeLayout) findViewById(R.id.editdata_introduct_layout);
		
		areaLayout=(RelativeLayout) findViewById(R.id.editdata_area_layout);
		areaTv=(TextView) findViewById(R.id.editdata_area_tv);
		
		addLayout=(RelativeLayout) findViewById(R.id.editdata_add_layout);
		
		phoneLayout=(RelativeLayout) findViewById(R.id.editdata_phone_layout);
		phoeTv=(TextView) findViewById(R.id.editdata_phone_tv);
		phoneAuoth=(TextView) findViewById(R.id.editdata_phone_tv2);
		
		mailLayout=(RelativeLayout) findViewById(R.id.editdata_mail_layout);
		mailTv=(TextView) findViewById(R.id.editdata_mail_tv);
		mailAuoth=(TextView) findViewById(R.id.editdata_mail_tv2);
		// Only the owner gets the editing listeners; the address and introduction rows stay
		// clickable for everyone, and the screens they open receive "ismyself".
		if(isMyself){
			headLayout.setOnClickListener(this);
			nameLayout.setOnClickListener(this);
			sexLayout.setOnClickListener(this);
			mailLayout.setOnClickListener(this);
			phoneAuoth.setOnClickListener(this);
			mailAuoth.setOnClickListener(this);
			areaLayout.setOnClickListener(this);
			setBarTitle("编辑资料");
		}else{
			setBarTitle("基本资料");
			((RelativeLayout) findViewById(R.id.editdata_phone_auth)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.editdata_mail_auth)).setVisibility(View.GONE);
		}
		addLayout.setOnClickListener(this);
		introductionLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_first:
			finish();return;
		case R.id.editdata_head_layout:
			toChangHead();return;
		case R.id.editdata_name_layout:
			// A limit of 30 becomes setInputMaxLing(8, 60) in toAlertDialog.
			toAlertDialog("编辑昵称", "4-30个字符，支持中英文、数字", new NameListener(),nameTv.getText().toString(),false,30,false);return;
		case R.id.editdata_account_layout:
			// The account can be set only while the row still shows 未设置; after that, a click only
			// shows a toast.
			if(!accountTv.getText().toString().equals("未设置")){
				ToastMsg("账号只能修改一次"); return;
			}
			// An unset account opens with an empty box, limited to 16 (passed on as 32), with
			// input type restricted.
			toAlertDialog("编辑账号", "4-16个字符，支持英文、数字",new AccountListener(), accountTv.getText().toString().equals("未设置")?"":accountTv.getText().toString(),true,16,true);return;
		case R.id.editdata_sex_layout:
			toAlertListDialog(new SexListner(), sexList);return;
		case R.id.editdata_introduct_layout:
			Intent intent=new Intent(this, BriefActivity.class);
			intent.putExtra("brief",remark);
			intent.putExtra("ismyself", isMyself);
			// Request code 2 is handled in onActivityResult, which reads back "brief".
			startActivityForResult(intent, 2);return;
		case R.id.editdata_area_layout:
			showAddWindow();return;
		case R.id.editdata_add_layout:
			Intent intent2=new Intent(this, AddressActivity.class);
			intent2.putExtra("addname", addrName);
			intent2.putExtra("addphone",addrTel);
			intent2.putExtra("adddetail", address);
			intent2.putExtra("ismyself", isMyself);
			// Request code 1 returns "adddetail", "addname" and "addphone".
			startActivityForResult(intent2, 1);return;
		case R.id.editdata_phone_tv2:
			toAlertListDialog(new phoneAuothListner(), auothList);return;
		case R.id.editdata_mail_layout:
			// The short overload sets no length limit and no input-type restriction.
			toAlertDialog("编辑邮箱", "请输入邮箱                     ", new MailListener(), mailTv.getText().toString());return;
		case R.id.editdata_mail_tv2:
			toAlertListDialog(new MailAuothListner(), auothList);return;
		case R.id.selectcity_call:
			addWindow.dismiss();return;
		// Confirms the city picked last (or the picker's first value), shows it and saves at once.
		case R.id.selectcity_sure:
			isCHanged=true;
			areaTv.setText(selectCity);
			area=selectCity;
			addWindow.dismiss(); toCHangInfo(); return;
		default:return;
		}
	}
	
	/**
	 * 加载我的好友列表
	 */
	private void toLoadMyFriend(){
		// Posts with request code 58 for the signed-in user's friends; HttpListener shows the
		// hidden phone or email if the shown user is among them.
		AbRequestParams params = new AbRequestParams();
		params.put("userId", application.getUserId_2());
		mAbHttpUtil.post(58, "http://charity.example:8080/web-app/app/me/myFriend.ajax", params, new HttpListener());
	}
	
	/**
	 * Handles the friend-list response for toLoadMyFriend.
	 */
	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			try{
				Log.d("lcc","requestCode:"+requestCode+".  content:"+content);
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				switch(requestCode){
				case 58:
					FriendListResponse friendListResponse =gson.fromJson(content, new TypeToken<FriendListResponse>() {}.getType());
					if(friendListResponse.isSuccess(EditDataActivity.this)){
						List<FriendInfo> personalList=friendListResponse.getInfo().getFriendList();
						if(personalList!=null&&personalList.size()>0){
							// The whole list is stored locally for the signed-in user before the
							// search.
							DataMoudule.saveFriendList(EditDataActivity.this, personalList, application.getUserId_2());
							for (int i = 0; i < personalList.size(); i++) {
								FriendInfo friendInfo=personalList.get(i);
								// Only a match on fdId reveals fields, and only those whose
								// purview is "1"; the loop stops at the first match.
								if(fdId.equals(friendInfo.getFdFriendId())){
									if(userInfo.getFdTelPurview().equals("1")){
										phoeTv.setText(userInfo.getFdTelephome());
									}
									if(userInfo.getFdEmailPurview().equals("1")){
										mailTv.setText(userInfo.getFdEmail());
									}
									break;
								}
							}
						}
					}
					break;
				}
			}catch(JsonSyntaxException e){
				Log.d("lcc","异常："+e.getMessage());
			}
		}
	
		@Override
		public void onStart(int requestCode) {
			// The progress dialog is not touched once the activity is finishing.
			if (!EditDataActivity.this.isFinishing()) {
				pDialog.show();
			}
		}
	
		@Override
		public void onFinish(int requestCode) {
			if (!EditDataActivity.this.isFinishing()) {
				pDialog.dismiss();
			}
		}
	
		/**
		 * Failures are ignored, so friend-only phone and email stay blank.
		 */
		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultCode,
			Intent data) {
		Log.d("lcc","intent==========>"+data);
		super.onActivityResult(requestcode, resultCode, data);
		// Address (1) and brief (2) results need only non-null data, whatever the result code, and
		// each saves at once.
		if(requestcode==1&&data!=null){
			isCHanged=true;
			address=data.getStringExtra("adddetail");
			addrName=data.getStringExtra("addname");
			addrTel=data.getStringExtra("addphone");
			toCHangInfo();
		}else if(requestcode==2&&data!=null){
			isCHanged=true;
			remark=data.getStringExtra("brief");
			toCHangInfo();
		}
		// The photo steps run only on RESULT_OK: album (3) or camera (4) leads to the crop (5),
		// and the crop result is saved and uploaded.
		if(resultCode==RESULT_OK){
			// With return-data set, the cropped bitmap comes back under "data". It is written as
			// JPEG quality 100 to newHead2.jpg, and that path is stored in userInfo so that
			// toCHangInfo uploads it as the icon.
			if (requestcode == 5) { //裁剪好后调用
				if(data!=null){
					Bundle bundle=data.getExtras();
					if(bundle!=null){
						Bitmap bitmap=(Bitmap) bundle.getParcelable("data");
						headIv.setImageBitmap(AbImageUtil.toRoundBitmap(bitmap));

						String path=AbFileUtil.getImageDownloadDir(this)+"/newHead2.jpg";
						try {
							FileOutputStream out =  new FileOutputStream(path); 
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
						} catch (FileNotFoundException e) {
							Log.e("lcc","pic save is fail");
							e.printStackTrace();
						}
						isCHanged=true; isChangImage=true;
						userInfo.setLocadHeadurl(path);
						toCHangInfo();
					}
				}else{
					Log.e("lcc","zoomPic is Fail");
				}
			}
			if (requestcode == 3) {
				// The album URI is resolved to a file path by StorageUtil before it is passed to
				// the crop.
				Uri originalUri = data.getData(); // 获得图片的uri
				startPhotoZoom(Uri.fromFile(new File(StorageUtil.getPath(EditDataActivity.this,originalUri))));
			}
			if (requestcode == 4) {
				// outImage is null here if the activity was recreated while the camera was open;
				// the path is rebuilt the same way as in toChangHead.
				if(outImage==null) outImage=new File(AbFileUtil.getImageDownloadDir(this)+"/"+"newhead.jpg");
				startPhotoZoom(Uri.fromFile(outImage.getAbsoluteFile()));
			}
			
		}
	}
	
	/**
	 * Callback from GetCityListAsyncTask; it builds the city popup once the application holds the
	 * data.
	 */
	class CityLoaded implements GetCityListAsyncTask.LoadFinshListener{

		@Override
		public void loadisFinsh() {
			province_list=application.getProvince_list();
			city_map=application.city_map;
			couny_map=application.couny_map;
			initaddWindow();
		}
		
	}
	
	/**
	 * Builds the bottom popup once. Its cancel and confirm buttons go to onClick, and the picker
	 * keeps selectCity current.
	 */
	private void initaddWindow(){
		View popView=LayoutInflater.from(this).inflate(R.layout.editdata_selectcity, null);
		addWindow=new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		addWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.home_bg)));
		
		CityPicker cityPicker=(CityPicker) popView.findViewById(R.id.selectcity_cityper);
		ImageView call=(ImageView) popView.findViewById(R.id.selectcity_call);
		ImageView sure=(ImageView) popView.findViewById(R.id.selectcity_sure);
		
		cityPicker.setProvince_list(province_list);
		cityPicker.setCity_map(city_map);
		cityPicker.setCouny_map(couny_map);
		cityPicker.initView(this);
		
		call.setOnClickListener(this); sure.setOnClickListener(this);
		
		// Starts from the picker's current value so that confirming without scrolling still has a
		// city.
		selectCity=cityPicker.getCity_string();
		
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
			
			@Override
			public void selected(boolean selected, String province_name, String city_name,
					String couny_name, String city_code) {
				// Parts are joined with no separator, so "A", "B" and "C" give "ABC".
				selectCity=province_name+city_name+couny_name;
				Log.d("lcc", "selectCity:"+selectCity);
			}
		});
	}
	
	private String selectCity;
	/**
	 * Does nothing while city data is still loading. The popup is shown, made focusable, dismissed
	 * and shown again, because a PopupWindow applies setFocusable only the next time it is shown.
	 */
	private void showAddWindow(){
		if(addWindow==null){
			Log.d("lcc","addwindow  is null");return;
		}
		addWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		addWindow.setFocusable(true);
		addWindow.setOutsideTouchable(false);
		addWindow.dismiss();
		addWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
	}
	
	private void toChangHead(){
		// Item 0 opens the album (request 3) and item 1 the camera (request 4).
		String[] array=getResources().getStringArray(R.array.get_photo);
		DialogUtil.showListDialog(EditDataActivity.this, Arrays.asList(array), new ListDialog.OnDialogItemClickListener() {
			
			@Override
			public void onDialogItemClick(int position, String title) {
				switch(position){
				case 0:
					Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);  
					getAlbum.setType("image/*");
					startActivityForResult(getAlbum, 3);return;
					
				case 1:
					// The camera writes the full image into outImage through EXTRA_OUTPUT, so
					// request 4 reads the file rather than the returned data.
					outImage=new File(AbFileUtil.getImageDownloadDir(EditDataActivity.this)+"/"+"newhead.jpg");
					Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri=Uri.fromFile(outImage);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, 4);return;
					
				default:return;
				
				}
			}
		}, false);
	}
	
	/**
	 * Asks a crop activity for a 10:9 selection scaled to 150x150 and returned inline as a bitmap;
	 * the result arrives as request 5.
	 */
	public void startPhotoZoom(Uri uri) {
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");

	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 10);
	    intent.putExtra("aspectY", 9);

	    intent.putExtra("outputX", 150);
	    intent.putExtra("outputY", 150);
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, 5);
	} 
	
	public boolean isEmail(String email){  
		  String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		  Pattern p=Pattern.compile(str);
		  Matcher m=p.matcher(email);
		  return m.matches();
	} 
	
	private void toAlertDialog(String title,String hitContent,EditGroupNameDialog.OnEditCallBack listener,String value){
		toAlertDialog(title, hitContent, listener, value,false,0,false);
	}
	
	/**
	 * 编辑框显示
	 * @param title 名称
	 * @param hitContent 提示语
	 * @param listener 确定后操作
	 * @param value 编辑框默认值
	 * @param showTip 传给对话框的build
	 * @param limtNumber 最长输入几个字
	 * @param inputtypleLimt 是否限制输入类型
	 */
	private void toAlertDialog(String title,String hitContent,EditGroupNameDialog.OnEditCallBack listener,String value,boolean showTip,int limtNumber,boolean inputtypleLimt){
		// setCanSameName(false) is set for every dialog opened here.
		EditInputDialog myDialog=new EditInputDialog(EditDataActivity.this, value, title, hitContent).build(listener, showTip);
		myDialog.setCanSameName(false);
		// A limit of 0 means no call; otherwise the limit is doubled, so 16 becomes 32 and 30
		// becomes 60.
		if(limtNumber!=0)
			myDialog.setInputMaxLing(8,limtNumber*2);
		if(inputtypleLimt)
			myDialog.setInputType();
		myDialog.show(findViewById(R.id.main));
	}
	
	private void toAlertListDialog(ListDialog.OnDialogItemClickListener listener,List<String> list){
		DialogUtil.showListDialog(EditDataActivity.this, list, listener, false);
	}
	
	/**
	 * Any label other than 男 is stored as "F".
	 */
	private class SexListner implements ListDialog.OnDialogItemClickListener{

		@Override
		public void onDialogItemClick(int position, String m) {
			isCHanged=true;
			sexTv.setText(m);
			if(m.equals("男")){
				sex="M";
			}else{
				sex="F";
			}
			toCHangInfo();
		}
		
	}
	
	private class NameListener implements EditGroupNameDialog.OnEditCallBack{

		@Override
		public void onComplete(String groupName) {
			nameTv.setText(groupName);
			nickName=groupName;
			isCHanged=true;
			toCHangInfo();
		}
		
	}
	
	/**
	 * Sets isAccountCHanged so the request includes accountNo from now on.
	 */
	private class AccountListener implements EditGroupNameDialog.OnEditCallBack{

		@Override
		public void onComplete(String Name) {
			accountTv.setText(Name);
			isCHanged=true; isAccountCHanged=true; accountNo=Name;
			toCHangInfo();
		}
		
	}
	
	/**
	 * The list position becomes the purview string, for example index 1 gives "1".
	 */
	private class phoneAuothListner implements ListDialog.OnDialogItemClickListener{

		@Override
		public void onDialogItemClick(int position, String m) {
			isCHanged=true;
			phoneAuoth.setText(m);
			telPurview=position+"";
			toCHangInfo();
		}
		
	}
	
	private class MailAuothListner implements ListDialog.OnDialogItemClickListener{

		@Override
		public void onDialogItemClick(int position, String m) {
			isCHanged=true;
			mailAuoth.setText(m);
			emailPurview=position+"";
			toCHangInfo();
		}
		
	}
	
	/**
	 * Invalid input leaves mailTv and email unchanged; a toast is shown and the dialog reopens
	 * with the old text.
	 */
	private class MailListener implements EditGroupNameDialog.OnEditCallBack{

		@Override
		public void onComplete(String Name) {
			if(isEmail(Name)){
				mailTv.setText(Name);
				isCHanged=true; email=Name;
				toCHangInfo();
			}else{
				ToastMsg("请输入正确的邮箱格式");
				toAlertDialog("编辑邮箱", "请输入邮箱                     ", new MailListener(), mailTv.getText().toString());
			}
		}
		
	}
	
	interface ListViewListener{
		void onItemClick(String item,int position);
	}
	
	/**
	 * Builds a new padded TextView for every row and does not reuse convertView.
	 */
	public class Myadapter extends BaseAdapter{

		private List<String> list;
		
		public Myadapter(List<String> list){
			this.list=list;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView tView=new TextView(EditDataActivity.this);
			tView.setText(list.get(position));
			tView.setPadding(15, 10, 10, 10);
			return tView;
		} 
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Sends the full pending profile to the save endpoint with request code 1. A successful reply
	 * updates userInfo and sets the result, but the screen stays open for more edits.
	 */
	private void toCHangInfo(){
	    AbRequestParams params = new AbRequestParams();
	    params.put("tokenValue", application.getTokenValue());
	    params.put("nickName", nickName);
	    // accountNo is sent only after AccountListener set it, and sex only when it is known.
	    if(isAccountCHanged)
	    	params.put("accountNo",accountNo);
	    if(sex!=null)
	    	params.put("sex",sex);
	    params.put("remark",remark);
	    params.put("area",area);
	    params.put("addrName",addrName);
	    params.put("addrTel",addrTel);
	    params.put("address",address);
	    params.put("telPurview",telPurview);
	    params.put("email",email);
	    params.put("emailPurview",emailPurview);
	    // The "icon" part is always present: the cropped head file when one exists, otherwise an
	    // empty byte array named "png".
	    if(isChangImage){
		    if(userInfo.getLocadHeadurl()==null){
		    	byte[] bytes=new byte[0];
		    	params.put("icon", "png", bytes);
		    }else{
		    	File file1=new File(userInfo.getLocadHeadurl());
		    	params.put("icon", file1);
		    }
	    }else{
	    	byte[] bytes=new byte[0];
	    	params.put("icon", "png", bytes);
	    }
	    // Marks the request as multipart because it always carries the icon part.
	    params.setContainFile(true);
	    mAbHttpUtil.post(1, "http://charity.example:8080/web-app/app/me/save.htm", params, new AbStringHttpResponseListener() {
	      @Override
	      public void onStart(int requestCode) {
	        pDialog.show();
	      }
	
	      @Override
	      public void onFinish(int requestCode) {
	        pDialog.dismiss();
	      }
	
	      @Override
	      public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
	        Toast.makeText(EditDataActivity.this, content, Toast.LENGTH_LONG).show();
	      }
	
	      @Override
	      public void onSuccess(int requestCode, int statusCode, String content)
	      {
	    	  // A reply that does not cast to a Map is logged and dropped with no message to the
	    	  // user.
	    	  Object result =JSONComplie.json2Object(content);
				Map<String, ?> map;
				try {
					map=(Map<String, ?> ) result;
				} catch (Exception e) {
					AbLogUtil.d("EditDataActivity","result no instanof Map");
					return;
				}
				String resultCode = (String) map.get("code");
				String resultMsg = (String) map.get("message");
				// Code -999 or -998 clears the application's user info and opens LoginActivity.
				if (resultCode != null
						&& (resultCode.equals("-999") || resultCode.equals("-998"))) {
					application.setInfoNull();
					ToastMsg(R.string.to_login);
					Intent intent = new Intent(EditDataActivity.this,LoginActivity.class);
					startActivityForResult(intent, 1);
				}else{
					// The server's success text is replaced by a shorter toast; any other message
					// is shown as is.
					if(resultMsg.equals("数据保存成功！")){
						ToastMsg("修改成功了");
					}else{
						ToastMsg(resultMsg);
					}
					// The save counts as done on code "0" or the success text. Only then are the
					// pending fields copied into userInfo, with tel, which this screen never
					// edits, written back unchanged.
					if(resultCode.equals("0")||resultMsg.equals("数据保存成功！")){
						userInfo.setFdNickName(nickName);
						userInfo.setFdAccountNo(accountNo);
						userInfo.setFdSex(sex);
						userInfo.setFdRemark(remark);
						userInfo.setFdArea(area);
						userInfo.setFdAddrName(addrName);
						userInfo.setFdAddrTel(addrTel);
						userInfo.setFdTelephome(tel);
						userInfo.setFdTelPurview(telPurview);
						userInfo.setFdEmail(email);
						userInfo.setFdEmailPurview(emailPurview);
						userInfo.setFdAddress(address);
						Intent intent=new Intent();
						intent.putExtra("myUserInfo",userInfo);
						intent.putExtra("changeHead",isChangImage);
						intent.putExtra("isChange", true);
						// Result code 1 carries the updated userInfo, the head-changed flag and
						// isChange true; each later save replaces it.
						setResult(1, intent);
					}
				}
	      }
	    });
	}
	
	/**
	 * Asks before saving: 不保存 finishes without a request, and 保存 sends the same request as
	 * toCHangInfo and finishes after a successful save.
	 */
	private void toCHangInfo1(){
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您确定要保存更改的信息吗？")
				.setNegativeButton("不保存",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setPositiveButton("保存",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AbRequestParams params = new AbRequestParams();
								params.put("tokenValue", application.getTokenValue());
								params.put("nickName", nickName);
								if (isAccountCHanged)
									params.put("accountNo", accountNo);
								if (sex != null)
									params.put("sex", sex);
								params.put("remark", remark);
								params.put("area", area);
								params.put("addrName", addrName);
								params.put("addrTel", addrTel);
								params.put("address", address);
								params.put("telPurview", telPurview);
								params.put("email", email);
								params.put("emailPurview", emailPurview);
								if (isChangImage) {
									if (userInfo.getLocadHeadurl() == null) {
										byte[] bytes = new byte[0];
										params.put("icon", "png", bytes);
									} else {
										File file1 = new File(userInfo
												.getLocadHeadurl());
										params.put("icon", file1);
									}
								} else {
									byte[] bytes = new byte[0];
									params.put("icon", "png", bytes);
								}
								params.setContainFile(true);
								mAbHttpUtil.post(1,"http://charity.example:8080/web-app/app/me/save.htm",params,new AbStringHttpResponseListener() {
													@Override
													public void onStart(
															int requestCode) {
														pDialog.show();
													}

													@Override
													public void onFinish(
															int requestCode) {
														pDialog.dismiss();
													}

													@Override
													public void onFailure(
															int requestCode,
															int statusCode,
															String content,
															Throwable error) {
														Toast.makeText(
																EditDataActivity.this,
																content,
																Toast.LENGTH_LONG)
																.show();
													}

													@Override
													public void onSuccess(int requestCode, int statusCode,String content) {
														Object result =JSONComplie.json2Object(content);
														Map<String, ?> map;
														try {
															map=(Map<String, ?> ) result;
														} catch (Exception e) {
															AbLogUtil.d("EditDataActivity","result no instanof Map");
															return;
														}
														String resultCode = (String) map.get("code");
														String resultMsg = (String) map.get("message");
														if (resultCode != null&& (resultCode.equals("-999") || resultCode.equals("-998"))) {
															application.setInfoNull();
															ToastMsg(R.string.to_login);
															Intent intent = new Intent(EditDataActivity.this,LoginActivity.class);
															startActivityForResult(intent, 1);
														}else{
															// Unlike toCHangInfo, the server message is shown
															// without replacement.
															ToastMsg(resultMsg);
															if(resultCode.equals("0")||resultMsg.equals("数据保存成功！")){
																userInfo.setFdNickName(nickName);
																userInfo.setFdAccountNo(accountNo);
																userInfo.setFdSex(sex);
																userInfo.setFdRemark(remark);
																userInfo.setFdArea(area);
																userInfo.setFdAddrName(addrName);
																userInfo.setFdAddrTel(addrTel);
																userInfo.setFdTelephome(tel);
																userInfo.setFdTelPurview(telPurview);
																userInfo.setFdEmail(email);
																userInfo.setFdEmailPurview(emailPurview);
																userInfo.setFdAddress(address);
																Intent intent=new Intent();
																intent.putExtra("myUserInfo",userInfo);
																intent.putExtra("changeHead",isChangImage);
																intent.putExtra("isChange", true);
																// The result is set before finish so that the caller
																// receives the updated profile.
																setResult(1, intent); finish();
															}
														}
													}
												});
							}
						}).show();

	}

}

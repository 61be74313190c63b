/*
 * Final step of a posting flow: it collects prices, quantity, location, and either a contact phone
 * or a charity target, then uploads them with the image bytes from the launching intent as one
 * multipart POST. The intent's comefrom value (1 or 2) decides which fields show and which
 * endpoint gets the data. A non-null productRow prefills the form and switches from create to
 * update. Location text comes from a one-shot device fix on new posts, or from a city picker popup
 * built once region lists arrive from the application cache or an async load. HttpListener parses
 * the reply and routes to login or to the user's page.
 */
package com.obvera.charity.activity.send;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.love.CharitySearchActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.asyncTask.GetCityListAsyncTask;
import com.obvera.charity.bean.Cityinfo;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.widget.CityPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @category 发布信息最后一个界面
 */
public class SendLastActivity extends BaseActivity {

	/**
	 * lastPriceEt is sent as salePrice and originalPriceEt as price; exChangeEt is read and
	 * required only when comefrom is 1.
	 */
	private EditText lastPriceEt, originalPriceEt, exChangeEt, phoneTv;
	private LinearLayout fare_layout, charity_layout;
	private RadioGroup fareRadioGroup, numbeRadioGroup;
	private TextView numberTv, locationTv, sendTv, charity_add_image;
	// 选中物品数量，选择地点,确认,选择慈善对象的右侧箭头,添加慈善对象
	private ImageView numberArrowIv, locationArrowIv, charityIv;
	private RelativeLayout number_layout, location_layout, phone_layout,charity_image_layout;
	private CheckBox phoneCb ,shenheCb;
	private TextView charitytipTv;
	/**
	 * Holds the image bytes keyed by arbitrary names; sendMsg uploads every entry, whatever its
	 * key.
	 */
	private Bundle bundle = null;
	private String appearanceId, typeId, strTitle, strContent, strArea;
	private int comefrom = 1;// 1 不是慈善。2 是慈善
	/**
	 * Tracks whether the quantity radio group is expanded; each tap on number_layout flips it.
	 */
	private boolean isShowNumberGroup = false;
	/**
	 * Defaults to "1" until a fare radio is checked; it is sent as expressType only for comefrom
	 * 2.
	 */
	private String fareType = "1";
	/**
	 * Non-null means an existing product is being edited: the form is prefilled and the update
	 * endpoints receive its id as productId.
	 */
	private ProductRow productRow;
	private String loacationCity = "";

	/**
	 * These three region collections must be set before initaddWindow, which hands them to the
	 * CityPicker.
	 */
	public ArrayList<String> province_list;
	public HashMap<String, ArrayList<String>> city_map;
	public HashMap<String, ArrayList<Cityinfo>> couny_map;
	
	/**
	 * Stays null until region data is available, so showAddWindow must check it before showing.
	 */
	private PopupWindow addWindow;
	// 地位
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

	// 慈善帮助对象Id
	private String helpId = null;
	/**
	 * Used only for display of the preselected charity target; helpId is what gets sent.
	 */
	private String helpImageUrl;
	private String helpName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getdata, because getdata changes the visibility of views that
		// initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send);
		setNoLast();
		setBarTitle("发布");
		initView();
		getdata();
		// Only new posts request a device location; edits keep the product's stored position.
		if (productRow == null) {
			initLocation();
		} else {
			initProduct(productRow);
		}

		// A null allCityList means region data is not loaded yet; CityLoaded later does the same
		// assignments as the else branch, and the picker stays unavailable until then.
		if (application.allCityList == null) {
			new GetCityListAsyncTask(SendLastActivity.this, new CityLoaded()).execute();
		} else {
			province_list = application.getProvince_list();
			city_map = application.city_map;
			couny_map= application.couny_map;
			initaddWindow();
		}
	}

	private void getdata() {
		Intent intent = getIntent();
		appearanceId = intent.getStringExtra("appearanceId");
		typeId = intent.getStringExtra("typeId");
		strTitle = intent.getStringExtra("strTitl");
		strContent = intent.getStringExtra("strContent");
		// Defaults to 1; any other value than 1 or 2 leaves every section at its layout default.
		comefrom = intent.getIntExtra("comefrom", 1);
		bundle = intent.getBundleExtra("allBitmap");
		productRow = (ProductRow) intent.getSerializableExtra("productRow");
		if (comefrom == 1) {
			exChangeEt.setVisibility(View.VISIBLE);
			fare_layout.setVisibility(View.GONE);
			charity_layout.setVisibility(View.GONE);
			phone_layout.setVisibility(View.VISIBLE);
		} else if (comefrom == 2) {
			exChangeEt.setVisibility(View.GONE);
			fare_layout.setVisibility(View.VISIBLE);
			charity_layout.setVisibility(View.VISIBLE);
			phone_layout.setVisibility(View.GONE);
			helpId = intent.getStringExtra("helpId");
			helpName=intent.getStringExtra("subName");
			helpImageUrl=intent.getStringExtra("imageUrl");
			// A target chosen before this screen is locked in: the image layout is made
			// unclickable, so the search screen cannot be opened to change it.
			if(helpId!=null){
				mAbImageLoader.display(charityIv, helpImageUrl);
				charitytipTv.setText(helpName);
				charity_image_layout.setVisibility(View.VISIBLE);
				charity_add_image.setVisibility(View.GONE);
				charity_image_layout.setClickable(false);
			}
		
		}
	}

	private void initView() {
		lastPriceEt = (EditText) findViewById(R.id.send_lastprice);
		originalPriceEt = (EditText) findViewById(R.id.send_originalprice);
		exChangeEt = (EditText) findViewById(R.id.send_exchange);
		fare_layout = (LinearLayout) findViewById(R.id.send_fare_layout);
		charity_layout = (LinearLayout) findViewById(R.id.send_charity_layout);
		fareRadioGroup = (RadioGroup) findViewById(R.id.send_fare_rgroup);
		numbeRadioGroup = (RadioGroup) findViewById(R.id.send_number_rgroup);
		numberTv = (TextView) findViewById(R.id.send_number);
		locationTv = (TextView) findViewById(R.id.send_location);
		phoneTv = (EditText) findViewById(R.id.send_phone);
		sendTv = (TextView) findViewById(R.id.send_send);
		sendTv.setOnClickListener(this);
		numberArrowIv = (ImageView) findViewById(R.id.send_number_right);
		locationArrowIv = (ImageView) findViewById(R.id.send_location_right);
		phoneCb = (CheckBox) findViewById(R.id.send_phone_cb);
		shenheCb=(CheckBox) findViewById(R.id.send_shenhe);
		
		charity_add_image = (TextView) findViewById(R.id.send_charity_add_image);
		charity_image_layout = (RelativeLayout) findViewById(R.id.send_charity_image_layout);
		charityIv=(ImageView) findViewById(R.id.mPlayImage);
		charitytipTv=(TextView) findViewById(R.id.mPlayText);
		number_layout = (RelativeLayout) findViewById(R.id.send_number_layout);
		location_layout = (RelativeLayout) findViewById(R.id.send_location_layout);
		phone_layout = (RelativeLayout) findViewById(R.id.send_phone_layout);

		location_layout.setOnClickListener(this);
		number_layout.setOnClickListener(this);
		charity_add_image.setOnClickListener(this);
		charity_image_layout.setOnClickListener(this);
		// The phone is shared by default, so the text starts in the enabled colour.
		phoneCb.setChecked(true);
		phoneTv.setTextColor(getResources().getColor(R.color.black_word));
		// The profile phone is a prefill only; initProduct later overwrites it with the product's
		// phone when editing.
		if (application.userInfo != null)
			if (application.userInfo.getFdTelephome() != null){
				phoneTv.setText(application.userInfo.getFdTelephome());
			}
		numbeRadioGroup.setOnCheckedChangeListener(new NumberCheckChangeListener());
		fareRadioGroup.setOnCheckedChangeListener(new FareCheckChangeListener());
		phoneCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking disables and greys the field, but sendMsg still sends its text; only
				// showTel changes, to "0".
				phoneTv.setEnabled(isChecked);
				if (isChecked)
					phoneTv.setTextColor(getResources().getColor(R.color.black_word));
				else
					phoneTv.setTextColor(getResources().getColor(R.color.gray_word2));
			}
		});
	}

	private void initProduct(ProductRow productRow) {
		originalPriceEt.setText(productRow.getFdPrice());
		lastPriceEt.setText(productRow.getFdSalePrice());
		// The number is shown as text first; checking the matching radio then fires
		// NumberCheckChangeListener, which writes the same text and highlights the button. A
		// quantity outside 1 to 5 is shown but checks no radio.
		numberTv.setText(productRow.getFdQuantity() + "");
		locationTv.setText(productRow.getFdPosition());
		phoneTv.setText(productRow.getTelephone());
		exChangeEt.setText(productRow.getFdExchangeGoods());
		switch (productRow.getFdQuantity()) {
		case 1:
			numbeRadioGroup.check(R.id.send_number_rbtn1);
			break;
		case 2:
			numbeRadioGroup.check(R.id.send_number_rbtn2);
			break;
		case 3:
			numbeRadioGroup.check(R.id.send_number_rbtn3);
			break;
		case 4:
			numbeRadioGroup.check(R.id.send_number_rbtn4);
			break;
		case 5:
			numbeRadioGroup.check(R.id.send_number_rbtn5);
			break;
		}

		// Overrides any helpId taken from the intent in getdata, since this runs afterwards;
		// unlike getdata, the image layout stays clickable here.
		if (comefrom == 2) {
			helpId = productRow.getFdObjctId();
			String name = productRow.getObjectName();
			String imageUrl = productRow.getObjectImage();
			mAbImageLoader.display(charityIv, imageUrl);
			charitytipTv.setText(name);
			charity_image_layout.setVisibility(View.VISIBLE);
			charity_add_image.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves this screen's views, the BaseActivity tip dialog buttons and the
		// city popup buttons.
		switch (v.getId()) {
		case R.id.actionbar_first:
			toShowDialog();
			break;
		case R.id.send_send:
			sendMsg();
			break;
		case R.id.send_number_layout:
			if (isShowNumberGroup) {
				numbeRadioGroup.setAnimation(AnimationUtils.loadAnimation(SendLastActivity.this, R.anim.radiogroup_out));
				numbeRadioGroup.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(SendLastActivity.this, R.anim.arrow_roate_up);
				numberArrowIv.startAnimation(animation);
			} else {
				numbeRadioGroup.setVisibility(View.VISIBLE);
				numbeRadioGroup.setAnimation(AnimationUtils.loadAnimation(SendLastActivity.this, R.anim.radiogroup_in));
				Animation animation = AnimationUtils.loadAnimation(SendLastActivity.this, R.anim.arrow_rotate_down);
				numberArrowIv.startAnimation(animation);
			}
			// Flips the flag so the next tap runs the opposite animation branch.
			isShowNumberGroup = !isShowNumberGroup ? true : false;

			break;
		case R.id.send_location_layout:
			showAddWindow();
			break;
		case R.id.send_charity_add_image:
		case R.id.send_charity_image_layout:
			Intent intent = new Intent(SendLastActivity.this, CharitySearchActivity.class);
			intent.putExtra("isfromsale", true);
			// Request code 2 is matched in onActivityResult to read the chosen target.
			startActivityForResult(intent, 2);
			break;
		// toShowDialog labels this button as abandoning, so it closes the screen and drops the
		// edits.
		case R.id.dialog_call:
			finish();
			tipDialg.dismiss();
			break;
		case R.id.dialog_sure:
			tipDialg.dismiss();
			break;
		case R.id.selectcity_call:
			addWindow.dismiss();
			break;
		case R.id.selectcity_sure:
			// strArea holds the picker's initial value or the last selection; it reaches the
			// location text only on confirm, while cancel keeps the previous text.
			locationTv.setText(strArea);
			addWindow.dismiss();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; the user must choose in the dialog.
		toShowDialog();
	}

	private void toShowDialog() {
		setDialogMsg("辛辛苦苦编辑的信息就这么放弃吗？");
		tipDialg.show();
		dialog_call.setText("放弃");
		dialog_sure.setText("继续");
		dialog_call.setTextColor(getResources().getColor(R.color.red_app));
	}

	private void sendMsg() {

		String strPrice = lastPriceEt.getText().toString().trim();
		String strOriginalPrice = originalPriceEt.getText().toString().trim();
		String strExchange = exChangeEt.getText().toString().trim();

		// Both prices are always required, the exchange text only for comefrom 1. For example,
		// comefrom 2 with an empty exchange field passes this check.
		if (strPrice.equals("") || strOriginalPrice.equals("") || (comefrom == 1 && strExchange.equals(""))) {
			ToastMsg("请输入完整信息");
		} else {
			AbRequestParams params = new AbRequestParams();
			params.put("subjectName", strTitle);
			params.put("description", strContent);
			params.put("category", typeId);
			// 循环添加文件，字段名字都相同
			Set<String> keySet = bundle.keySet();
			for (String key : keySet) {
				byte[] bitmapByte = bundle.getByteArray(key);
				params.putSameKey("attachments", "png",bitmapByte);
			}
			// 定义传递的文件参数
			params.setContainFile(true);

			params.put("price", strOriginalPrice);
			params.put("salePrice", strPrice);
			// Quantity is read from numberTv, which the radio listener or initProduct fills, not
			// from the radio group itself.
			params.put("quantity", numberTv.getText().toString().trim());
			params.put("position", locationTv.getText().toString().trim());
			params.put("appearance", appearanceId);
			// The checkbox chooses between status "1" when checked and "4" otherwise.
			params.put("status", shenheCb.isChecked()?"1":"4");
			if (comefrom == 1) {
				
				
				params.put("exchangeGoods", strExchange);
				params.put("telephone", phoneTv.getText().toString().trim());
				params.put("showTel", phoneCb.isChecked() ? "1" : "0");
				
				// Request code 57 tags every upload; HttpListener acts only on that code.
				if(productRow==null){
					 mAbHttpUtil.post(57, "http://charity-api.example:8080/web-app/app/product/addProductExchange.htm",
								params, new HttpListener());
				}else{
					params.put("productId", productRow.getId());
					 mAbHttpUtil.post(57, "http://charity-api.example:8080/web-app/app/product/updateProductExchange.htm",
								params, new HttpListener());
				}
			} else if (comefrom == 2) {
				params.put("expressType", fareType);
				// For charity posts, a missing target aborts with a toast before any request is
				// made, even though the field checks above passed.
				if(helpId ==null){ToastMsg("请选择捐助对象");return ;}
				params.put("helpId", helpId);
                   if(productRow==null)
                	    mAbHttpUtil.post(57, "http://charity-api.example:8080/web-app/app/product/addProductOffer.htm", params, new HttpListener());
                   else{
                	   params.put("productId", productRow.getId());
                	   mAbHttpUtil.post(57, "http://charity-api.example:8080/web-app/app/product/updateProductOffer.htm", params, new HttpListener());
                   }
						
			}

		}
	}

	/**
	 * @category 初始化地位
	 */
	private void initLocation() {
		// Uses the application's shared client; the listener registered here is removed in
		// onDestroy.
		mLocationClient = application.mLocationClient;
		mLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Joins province, city and district with no separator, for example "X", "Y", "Z"
				// gives "XYZ", the same format the city picker produces for strArea.
				String strCity = new StringBuilder().append(location.getProvince()).append(location.getCity()).append(location.getDistrict()).toString();
				AbLogUtil.d(SendLastActivity.this, "选择城市定位到的城市：" + strCity);
				locationTv.setText(strCity);
				loacationCity = strCity;
				// Stopping after the first fix makes the 1000 ms periodic scan deliver a single
				// update.
				mLocationClient.stop();

			}
		};
		mLocationClient.registerLocationListener(mLocationListener);
		InitLocation();
		mLocationClient.start();
	}

	@Override
	protected void onStop() {
		// Stops locating when the screen leaves view; this class does not restart the client
		// afterwards.
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Both are set only when initLocation ran, that is, for new posts.
		if (mLocationClient != null && mLocationListener != null)
			mLocationClient.unRegisterLocationListener(mLocationListener);
		super.onDestroy();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回的坐标类型为gcj02
		// The address flag is needed because the callback reads province, city and district from
		// the result.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	private void initaddWindow() {
		View popView = LayoutInflater.from(SendLastActivity.this).inflate(R.layout.editdata_selectcity, null);
		// Full width and wrapped height; showAddWindow anchors it to the bottom of the main view.
		addWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.home_bg)));
		CityPicker cityPicker = (CityPicker) popView.findViewById(R.id.selectcity_cityper);
		ImageView call = (ImageView) popView.findViewById(R.id.selectcity_call);
		ImageView sure = (ImageView) popView.findViewById(R.id.selectcity_sure);
		cityPicker.setProvince_list(province_list);
		cityPicker.setCity_map(city_map);
		cityPicker.setCouny_map(couny_map);
		cityPicker.initView(this);
		call.setOnClickListener(this);
		sure.setOnClickListener(this);

		// Seeds strArea with the picker's current value, so confirming without scrolling commits
		// that default.
		strArea = cityPicker.getCity_string();
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {

			@Override
			public void selected(boolean selected, String province_name, String city_name, String couny_name, String city_code) {

				strArea = new StringBuilder().append(province_name).append(city_name).append(couny_name).toString();

			}
		});
	}

	private void showAddWindow() {
		// Null while region data is still loading, so a tap only logs.
		if (addWindow == null) {
			Log.d("lcc", "addwindow  is null");
		} else {
			addWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			addWindow.setFocusable(true);
			addWindow.setOutsideTouchable(false);
			addWindow.dismiss(); // 先关闭，再重新显示在底部
			addWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the forced login in HttpListener or from launching
		// MyPageActivity.
		if (requestCode == 1 && data != null) {
			System.out.println("------------TOLOGIN result---------");
			data.getBooleanExtra("loginmark", false);

		} else if (requestCode == 2 && data != null) {
			// A cancelled search returns null data, which keeps the previous target; here the
			// layout stays clickable, so the target can be changed again.
			helpId = data.getStringExtra("helpId");
			String name = data.getStringExtra("subName");
			String imageUrl = data.getStringExtra("imageUrl");
			mAbImageLoader.display(charityIv, imageUrl);
			charitytipTv.setText(name);
			charity_image_layout.setVisibility(View.VISIBLE);
			charity_add_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the two fare radios to "1" and "2"; any other id leaves fareType unchanged.
	 */
	class FareCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.send_fare_rbtn1:
				fareType = "1";
				break;
			case R.id.send_fare_rbtn2:
				fareType = "2";
				break;

			}
		}
	}

	class NumberCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Every child is cast to RadioButton, so the group must hold only radio buttons; the
			// checked one turns white and the rest gray.
			for (int i = 0; i < group.getChildCount(); i++) {
				RadioButton rBtn = (RadioButton) group.getChildAt(i);
				if (rBtn.getId() == checkedId)
					rBtn.setBackgroundColor(getResources().getColor(R.color.white));
				else
					rBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			}
			switch (checkedId) {
			case R.id.send_number_rbtn1:
				numberTv.setText("1");
				break;
			case R.id.send_number_rbtn2:
				numberTv.setText("2");
				break;
			case R.id.send_number_rbtn3:
				numberTv.setText("3");
				break;
			case R.id.send_number_rbtn4:
				numberTv.setText("4");
				break;
			case R.id.send_number_rbtn5:
				numberTv.setText("5");
				break;

			}
		}
	}

	private class HttpListener extends AbStringHttpResponseListener {

		// 获取数据成功会调用这里
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
		
			Log.d("lcc", "requestCode" + requestCode + "content--->" + content);
			// Skips all UI work once the screen is closing.
			if (!isFinishing()) {

				Object result = JSONComplie.json2Object(content);
				Map<String, ?> map;
				try {
					// A reply that is not a Map fails the cast and is dropped after a log line.
					map = (Map<String, ?>) result;
				} catch (Exception e) {
					AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
					return;
				}

				String resultCode = (String) map.get("code");
				String resultMsg = (String) map.get("message");
				// Code "-999" forces a logout: user info is cleared, the server message shown, and
				// login opened with request code 1 while the form stays filled for a retry.
				if (resultCode != null && resultCode.equals("-999")) {
					application.setInfoNull();
					Toast.makeText(SendLastActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					// 被迫注销手动登录
					Intent intent = new Intent(SendLastActivity.this, LoginActivity.class);
					SendLastActivity.this.startActivityForResult(intent, 1);
				} else if (ResponseUtil.isSuccess(SendLastActivity.this, map, true)) {

					switch (requestCode) {
					case 57:
						ToastMsg(resultMsg);
						// Only code "0" leaves: the user's own page opens on the topangeTwo tab
						// and this screen finishes, so back does not return to the sent form.
						if(resultCode.equals("0")){
							Intent intent=new Intent(SendLastActivity.this, MyPageActivity.class);
							intent.putExtra("userId", application.getUserId_2());
							intent.putExtra("ismyself", true);
							intent.putExtra("WHICH", "topangeTwo");
							startActivityForResult(intent, 1);
							finish();
						}
						break;
					}
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			if (!isFinishing()) {
				// The progress dialog covers the whole upload, from onStart until onFinish
				// dismisses it.
				pDialog.setMessage("请稍后，上传图片中...");
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if (!isFinishing()) {
				pDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			if (!isFinishing()) {
				// A network failure only shows a toast; the form stays filled so the user can send
				// again.
				ToastMsg(R.string.bad_network);
			}
		}

	}

	class CityLoaded implements GetCityListAsyncTask.LoadFinshListener {

		@Override
		public void loadisFinsh() {

			// Runs once the async load has filled the application cache, mirroring the else branch
			// in onCreate and making the city picker available.
			province_list = application.getProvince_list();
			city_map = application.city_map;
			couny_map= application.couny_map;
			initaddWindow();

		}
	}
}

/*
 * Collects the last details of a new or edited listing, checks them, and uploads them as one
 * multipart post together with the image bytes handed over by the host activity. The intent's
 * comefrom value chooses the mode: 1 is an exchange listing with exchange goods and a phone
 * number, and 2 is a donation offer with a fare type and a chosen recipient. A non-null productRow
 * means an existing product is being edited, so the fields are pre-filled and the update endpoint
 * is called with its id. The location comes either from the shared location client or from a city
 * picker popup, which can only be built once the province, city and county lists are loaded.
 * HttpListener handles the reply: it leaves the screen on success or sends the user to log in when
 * the session codes come back.
 */
package com.obvera.charity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvera.charity.R;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.love.CharitySearchActivity;
import com.obvera.charity.activity.my.GoodsActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.send.SendActivity;
import com.obvera.charity.asyncTask.GetCityListAsyncTask;
import com.obvera.charity.bean.Cityinfo;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.widget.CityPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hosted only by SendActivity; every click on the form, the tip dialog and the city popup arrives
 * at this fragment's onClick.
 */
public class SendReplaceFragment extends BaseFragment {
	
	/**
	 * Set in onAttach only when the host is a SendActivity; getData reads the page intent through
	 * it.
	 */
	private SendActivity parentActivity;
	
	private EditText lastPriceEt,originalPriceEt,exChangeEt;
	private LinearLayout fare_layout,charity_layout;
	private RadioGroup fareRadioGroup,numbeRadioGroup;
	private TextView numberTv,locationTv,sendTv,charity_add_image,charitytipTv;
	private EditText phoneTv;
	private ImageView numberArrowIv,locationArrowIv,charityIv;
	private CheckBox phoneCb,shenheCb;
	private RelativeLayout number_layout,location_layout,phone_layout;
	private RelativeLayout charity_image_layout;
	/**
	 * Last location text shown in locationTv, written by the location fix, the city picker or the
	 * product; when non-null at view creation, it is shown again instead of starting a new
	 * location fix.
	 */
	private String addContent;
	
	/**
	 * True while the quantity radio group is expanded; flipped on every tap of the quantity row.
	 */
	private boolean isShowNumberGroup = false;
	/**
	 * 1 selects exchange mode and 2 selects donation mode; read from the intent with 1 as default.
	 */
	private int comefrom = 1;
	/**
	 * Either "1" or "2", set by the fare radio group and sent as expressType only in mode 2.
	 */
	private String fareType = "1";
	/**
	 * strArea holds the picker's current province+city+county text until the confirm button copies
	 * it into locationTv.
	 */
	private String typeId,strTitle,strContent,appearanceId,strArea;
    /**
     * Receives the province+city+district string of the last location fix.
     */
    private String loacationCity = "";
    
    //地址选择窗口
  	private PopupWindow addWindow;
  	/**
  	 * 百度定位
  	 */
  	private LocationClient mLocationClient;
  	private BDLocationListener mLocationListener;
	
	/**
	 * Image bytes keyed by arbitrary names; sendMsg uploads every entry, so it expects this to be
	 * non-null once a post is sent.
	 */
	private Bundle bundle = null;
	
	/**
	 * Non-null only when editing an existing product; switches pre-filling and the update
	 * endpoints.
	 */
	private ProductRow productRow;
	
	private View currentView;
	/**
	 * The location mode applied in InitLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	
	//数据源
	public ArrayList<String> province_list;
	public HashMap<String, ArrayList<String>> city_map;
	public HashMap<String, ArrayList<Cityinfo>> couny_map;
	
	/**
	 * Donation recipient for mode 2; sendMsg refuses to post while helpId is null. It is filled
	 * from the intent, the edited product or the CharitySearchActivity result.
	 */
	private String helpId = null,helpName,helpImageUrl;

	@Override
	public void onAttach(Activity activity) {
		if(activity instanceof SendActivity&&activity!=null){
			parentActivity = (SendActivity) activity;
		}else {
			Log.e("lcc", "Framgent onAttach is error");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("lcc", "--------sendReplaceFragmet------------------");
		// initView must run before getData, because getData toggles views that initView looks up.
		currentView = inflater.inflate(R.layout.activity_send, container,false);
		initView(currentView);
		getData();
		// A new post with no remembered location starts a location fix, a remembered addContent is
		// shown again, and an edited product fills every field from itself.
		if(productRow==null){
			if(addContent==null){
				initLocation();	
			}else{
				locationTv.setText(addContent);
			}
		}else{
			initProduct(productRow);
		}
		//获取地址数据库
		if(application.allCityList==null){
			new GetCityListAsyncTask(getActivity(), new CityLoaded()).execute();
		}else{
			province_list = application.getProvince_list();
			city_map = application.city_map;
			couny_map = application.couny_map;
			initaddWindow();
		}
		return currentView;
	}
	
	private void getData(){
		Intent intent = parentActivity.getPageIntent();
		appearanceId = intent.getStringExtra("appearanceId");
		typeId = intent.getStringExtra("typeId");
		// The title extra is read under the key "strTitl" exactly as written.
		strTitle = intent.getStringExtra("strTitl");
		strContent = intent.getStringExtra("strContent");
		comefrom = intent.getIntExtra("comefrom", 1);
		//发布图片
		bundle = intent.getBundleExtra("allBitmap");
		productRow = (ProductRow) intent.getSerializableExtra("productRow");
		// Mode 1 shows the exchange and phone rows; mode 2 shows the fare and recipient rows
		// instead.
		if(comefrom==1){
			exChangeEt.setVisibility(View.VISIBLE);
			fare_layout.setVisibility(View.GONE);
			charity_layout.setVisibility(View.GONE);
			phone_layout.setVisibility(View.VISIBLE);
		}else if(comefrom==2){
			exChangeEt.setVisibility(View.GONE);
			fare_layout.setVisibility(View.VISIBLE);
			charity_layout.setVisibility(View.VISIBLE);
			phone_layout.setVisibility(View.GONE);
			// A recipient already held before this call (kept in a field across view recreation)
			// stays changeable. One taken fresh from the intent is fixed: with intent helpId "x",
			// helpId is null, so it is read and isCallClick becomes false. This
			// setClickable(false) runs after initView set a click listener, so it wins.
			boolean isCallClick = true;
			if(helpId==null){
				helpId = intent.getStringExtra("helpId");
				isCallClick = false;
			}
			if(helpName==null){
				helpName = intent.getStringExtra("subName");
			}
			if(helpImageUrl==null){
				helpImageUrl = intent.getStringExtra("imageUrl");
			}
			if(helpId!=null){
				//显示图层
				mAbImageLoader.display(charityIv, helpImageUrl);
				charitytipTv.setText(helpName);
				charity_image_layout.setVisibility(View.VISIBLE);
				charity_add_image.setVisibility(View.GONE);
				charity_image_layout.setClickable(isCallClick);
			}
		}
	}
	
	private void initView(View view){
		lastPriceEt = (EditText) view.findViewById(R.id.send_lastprice);
		originalPriceEt = (EditText) view.findViewById(R.id.send_originalprice);
		exChangeEt = (EditText) view.findViewById(R.id.send_exchange);
		fare_layout = (LinearLayout) view.findViewById(R.id.send_fare_layout);
		charity_layout = (LinearLayout) view.findViewById(R.id.send_charity_layout);
		fareRadioGroup = (RadioGroup) view.findViewById(R.id.send_fare_rgroup);
		numbeRadioGroup = (RadioGroup) view.findViewById(R.id.send_number_rgroup);
		numberTv = (TextView) view.findViewById(R.id.send_number);
		locationTv = (TextView) view.findViewById(R.id.send_location);
		phoneTv = (EditText) view.findViewById(R.id.send_phone);
		sendTv = (TextView) view.findViewById(R.id.send_send);
		sendTv.setOnClickListener(this);
		numberArrowIv = (ImageView) view.findViewById(R.id.send_number_right);
		locationArrowIv = (ImageView) view.findViewById(R.id.send_location_right);
		phoneCb = (CheckBox) view.findViewById(R.id.send_phone_cb);
		shenheCb = (CheckBox) view.findViewById(R.id.send_shenhe);
		charity_add_image = (TextView) view.findViewById(R.id.send_charity_add_image);
		charity_image_layout = (RelativeLayout) view.findViewById(R.id.send_charity_image_layout);
		charityIv = (ImageView) view.findViewById(R.id.mPlayImage);
		charitytipTv = (TextView) view.findViewById(R.id.mPlayText);
		number_layout = (RelativeLayout) view.findViewById(R.id.send_number_layout);
		location_layout = (RelativeLayout) view.findViewById(R.id.send_location_layout);
		phone_layout = (RelativeLayout) view.findViewById(R.id.send_phone_layout);
		
		location_layout.setOnClickListener(this);
		number_layout.setOnClickListener(this);
		charity_add_image.setOnClickListener(this);
		charity_image_layout.setOnClickListener(this);
		
		// Checked before the listener is attached, so the initial state does not trigger it; the
		// text colour is therefore set by hand here.
		phoneCb.setChecked(true);
		phoneTv.setTextColor(getResources().getColor(R.color.black_word));
		
		if(application.userInfo!=null&&application.userInfo.getFdTelephome()!=null){
			phoneTv.setText(application.userInfo.getFdTelephome());
		}
		
		numbeRadioGroup.setOnCheckedChangeListener(new NumberCheckChangeListener());
		fareRadioGroup.setOnCheckedChangeListener(new FareCheckChangeListener());
		
		// Unchecking disables the phone field and greys it; sendMsg then sends showTel "0".
		phoneCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					phoneTv.setEnabled(isChecked);
					if(isChecked){
						phoneTv.setTextColor(getResources().getColor(R.color.black_word));
					}else{
						phoneTv.setTextColor(getResources().getColor(R.color.gray_word2));
					}
			}
		});
	}
	
	private void initProduct(ProductRow productRow){
		// initProduct runs after getData, so in mode 2 the product's recipient below overwrites
		// any recipient read from the intent.
		originalPriceEt.setText(productRow.getFdPrice());
		lastPriceEt.setText(productRow.getFdSalePrice());
		numberTv.setText(""+productRow.getFdQuantity());
		locationTv.setText(productRow.getFdPosition());
		// Kept so a recreated view shows the product's location without starting a location fix.
		addContent = locationTv.getText().toString();
		phoneTv.setText(productRow.getTelephone());
		exChangeEt.setText(productRow.getFdExchangeGoods());
		// Checking a button also fires NumberCheckChangeListener, which highlights it and writes
		// numberTv again. A quantity outside 1..5 leaves the group unchecked, while numberTv still
		// shows the stored number.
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
	
			default:
				break;
		}
		if(comefrom==2){
			helpId = productRow.getFdObjctId();
			helpName = productRow.getObjectName();
			helpImageUrl = productRow.getObjectImage();
			mAbImageLoader.display(charityIv, helpImageUrl);
			charitytipTv.setText(helpName);
			charity_image_layout.setVisibility(View.VISIBLE);
			charity_add_image.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The tip dialog and city popup buttons are routed here as well, so their ids share this
		// switch.
		switch(v.getId()){
			case R.id.send_number_layout:
				// Collapses the quantity group with its out animation and turns the arrow up, or
				// expands it and turns the arrow down.
				if(isShowNumberGroup){
					Animation outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.radiogroup_out);
					numbeRadioGroup.setAnimation(outAnim);
					numbeRadioGroup.setVisibility(View.GONE);
					Animation arrowAnim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_roate_up);
					numberArrowIv.startAnimation(arrowAnim1);
				}else{
					numbeRadioGroup.setVisibility(View.VISIBLE);
					Animation intAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.radiogroup_in);
					numbeRadioGroup.setAnimation(intAnim);
					Animation arrowAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.arrow_rotate_down);
					numberArrowIv.startAnimation(arrowAnim2);
				}
				isShowNumberGroup = isShowNumberGroup?false:true;
				break;
			// Asks for confirmation before discarding the entered data.
			case R.id.actionbar_first:
				toShowDialog();		
				break;
			case R.id.send_send:
				sendMsg();			
				break;
			case R.id.send_location_layout:
				showAddWindow();
				break;
			case R.id.send_charity_image_layout:
			case R.id.send_charity_add_image:
					// Opens recipient search with request code 2; onActivityResult picks up the
					// chosen recipient.
					Intent intent = new Intent(getActivity(),CharitySearchActivity.class);
					intent.putExtra("isfromsale", true);
					startActivityForResult(intent, 2);
				break;
			case R.id.dialog_call:
				tipDialg.dismiss();
				break;
			case R.id.dialog_sure:
				tipDialg.dismiss();
				break;
			case R.id.selectcity_call:
				addWindow.dismiss();
				break;
			// strArea starts as the picker's initial selection, so confirming without scrolling
			// still stores a location.
			case R.id.selectcity_sure:
				locationTv.setText(strArea);
				addContent = locationTv.getText().toString();
				addWindow.dismiss();
				break;
		}
	}
	
	private void toShowDialog(){
		setDialogMsg("辛辛苦苦编辑的信息就这么放弃吗？");
		tipDialg.show();
		dialog_call.setText("放弃");
		dialog_sure.setText("继续");
		dialog_call.setTextColor(getResources().getColor(R.color.red_app));
	}
	
	/**
	 * Checks run in a fixed order: the field the mode requires, the estimated price, the original
	 * price, the location, and finally the recipient in mode 2; each failure toasts and returns.
	 */
	private void sendMsg(){
		String strPrice = lastPriceEt.getText().toString().trim();
		String strOriginalPrice = originalPriceEt.getText().toString().trim();
		String strExchange = exChangeEt.getText().toString().trim();
		if(comefrom==1&&strExchange.equals("")){
			ToastMsg("请输入置换物品");
			return;
		}else if(comefrom==2&&strPrice.equals("")){
			ToastMsg("请输入宝贝估价");
			return;
		}		
		// Example: "123456789" has no dot and is 9 characters long, so it is rejected as too high,
		// while "1234567.5" skips the length check. The zero check matches only the four literal
		// spellings listed.
		if(!strPrice.equals("")){
			if(!NormalUtil.isMoenyNumber(strPrice)){
				ToastMsg(R.string.moeny_error_sale);
				return;
			}
			if(!strPrice.contains(".")){
				if(strPrice.length()>8){
					ToastMsg("抱歉，您输入的估价太高了");
					return;
				}	
			}
			if(strPrice.equals("0")||strPrice.equals("0.0")||strPrice.equals("0.00")||strPrice.equals("0.")){
				ToastMsg("估价不能为0");
				return;
			}
		}
		if(!strOriginalPrice.equals("")){
			if(!NormalUtil.isMoenyNumber(strOriginalPrice)){
				ToastMsg(R.string.moeny_error_buy);
				return;
			}
			if(!strOriginalPrice.contains(".")){
				if(strOriginalPrice.length()>8){
					ToastMsg("抱歉，您输入的原价太高了");
					return;
				}	
			}
			if(strOriginalPrice.equals("0")||strOriginalPrice.equals("0.0")||strOriginalPrice.equals("0.00")||strOriginalPrice.equals("0.")){
				ToastMsg("原价不能为0");
				return;
			}
		}
		if(!locationTv.getText().toString().trim().equals("")){
			// Disabled to stop a second submit; HttpListener.onFinish enables it again, as does
			// the missing-recipient branch below.
			sendTv.setEnabled(false);
			AbRequestParams params = new AbRequestParams();
			//必须参数
			params.put("subjectName", strTitle);
			params.put("description", strContent);
			params.put("category", typeId);
			//发布图片字节流
			Set<String> keySet = bundle.keySet();
			byte[] bitmapByte;
			for(String key:keySet){
				bitmapByte = bundle.getByteArray(key);
				params.putSameKey("attachments", "png", bitmapByte);
			}
			params.setContainFile(true);
			params.put("price", strOriginalPrice);
			params.put("salePrice", strPrice);
			// The quantity comes from numberTv, which the radio group writes; it stays empty if no
			// quantity was picked and no product was loaded.
			params.put("quantity", numberTv.getText().toString().trim());
			params.put("position", locationTv.getText().toString().trim());
			params.put("appearance", appearanceId);
			// A checked shenheCb sends status "1", an unchecked one sends "4".
			params.put("status", shenheCb.isChecked()?"1":"4");
			if(comefrom==1){
				params.put("exchangeGoods", strExchange);
				params.put("telephone", phoneTv.getText().toString().trim());
				params.put("showTel", phoneCb.isChecked()?"1":"0");
				// No product means an add call; otherwise the same fields go to the update call
				// together with productId.
				if(productRow==null){
					 mAbHttpUtil.post(57, "http://app.example:8080/web-app/app/product/addProductExchange.htm", params	, new HttpListener());
				}else{
					params.put("productId", productRow.getId());
					mAbHttpUtil.post(57, "http://app.example:8080/web-app/app/product/updateProductExchange.htm", params	, new HttpListener());
				}
			}else if(comefrom==2){
				params.put("expressType", fareType);
				// This check comes after sendTv was disabled, so the button has to be enabled
				// again here.
				if(helpId==null){
					ToastMsg("请选择捐助对象");
					sendTv.setEnabled(true);
					return;
				}
				params.put("helpId", helpId);
				if(productRow==null){
					// All four calls use request code 57, the only code onSuccess acts on.
					mAbHttpUtil.post(57, "http://app.example:8080/web-app/app/product/addProductOffer.htm", params	, new HttpListener());
				}else{
					params.put("productId", productRow.getId());
					mAbHttpUtil.post(57, "http://app.example:8080/web-app/app/product/updateProductOffer.htm", params	, new HttpListener());
				}
			}
		}else{
			ToastMsg("请选择您的位置信息");
		}
	}
	
	/**
	 * Uses the location client shared through the application. The listener stops it after the
	 * first fix that has a non-null city; until then the 1000 ms scan span keeps repeating the
	 * request.
	 */
	private void initLocation(){
		mLocationClient = application.mLocationClient;
		mLocationListener = new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location.getCity() != null) {
					// The three address parts are joined with no separator, matching the format
					// the city picker produces.
					String strCity = location.getProvince()+location.getCity()+location.getDistrict();
					AbLogUtil.d(getActivity(),"选择城市定位到的城市："+strCity);
					locationTv.setText(strCity);
					addContent = locationTv.getText().toString();
					loacationCity = strCity;
					mLocationClient.stop();
				}
			}
		};
		mLocationClient.registerLocationListener(mLocationListener);
		InitLocation();
		mLocationClient.start();
	}
	
	@Override
	public void onStop() {
		// Stops the shared client only; the listener stays registered until onDestroyView.
		if(mLocationClient!=null){
			mLocationClient.stop();	
		}		
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Unregistering keeps the shared client from calling into this fragment's discarded views;
		// nulling the field ensures it is unregistered only once.
		if(mLocationClient!=null&&mLocationListener!=null){
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationListener = null;
		}
		super.onDestroyView();
	}

	
	private void InitLocation() {  
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType("gcj02");
		int span = 1000;
		option.setScanSpan(span);
		// An address is requested so the fix carries the province, city and district used by the
		// listener.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * Must run only after province_list, city_map and couny_map are set. Both popup buttons are
	 * handled by this fragment's onClick.
	 */
	private void initaddWindow(){
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.editdata_selectcity, null);
		
		addWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.home_bg)));
		CityPicker cityPicker  = (CityPicker) popView.findViewById(R.id.selectcity_cityper);
		ImageView call = (ImageView) popView.findViewById(R.id.selectcity_call);
		ImageView sure = (ImageView) popView.findViewById(R.id.selectcity_sure);
		cityPicker.setProvince_list(province_list);
		cityPicker.setCity_map(city_map);
		cityPicker.setCouny_map(couny_map);
		cityPicker.initView(getActivity());
		call.setOnClickListener(this);
		sure.setOnClickListener(this);
		
		// Seeds strArea with the picker's initial text; the listener below replaces it on every
		// selection.
		strArea = cityPicker.getCity_string();
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
			
			@Override
			public void selected(boolean selected, String province_name, String city_name,
					String couny_name,String city_code) {
				strArea = province_name+city_name+couny_name;
			}
		});
	}
	
	private void showAddWindow(){
		if(addWindow==null){
			Log.d("lcc","addwindow  is null");
		}else{
			// setFocusable takes effect on a showing PopupWindow only when it is shown again, so
			// the popup is shown, made focusable, dismissed and shown once more.
			addWindow.showAtLocation((View) currentView.findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			addWindow.setFocusable(true);
			addWindow.setOutsideTouchable(false);
			addWindow.dismiss();
			addWindow.showAtLocation((View) currentView.findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Runs when GetCityListAsyncTask finishes and does the same as the cached branch in
	 * onCreateView.
	 */
	class CityLoaded implements GetCityListAsyncTask.LoadFinshListener{

		@Override
		public void loadisFinsh() {
			province_list = application.getProvince_list();
			city_map = application.city_map;
			couny_map = application.couny_map;
			initaddWindow();
		}
		
	}
	
	/**
	 * Each callback returns at once if the activity is gone or finishing, so no dialog or view is
	 * touched after leaving.
	 */
	private class HttpListener extends AbStringHttpResponseListener {

		@Override
		public void onStart(int requestCode) {
			if(getActivity()==null||getActivity().isFinishing()){
				return;
			}
			pDialog.setMessage("请稍后，上传图片中...");
			pDialog.show();
			// The progress dialog cannot be cancelled while the images upload; onFinish closes it.
			pDialog.setDialogCancelable(false);

		}

		@Override
		public void onFinish(int requestCode) {
			if(getActivity()==null||getActivity().isFinishing()){
				return;
			}
				pDialog.dismiss();
				sendTv.setEnabled(true);
		}

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode"+requestCode+"content--->"+content);
			if(getActivity()==null||getActivity().isFinishing()){
				return;
			}
			Map<String, ?> map;
			// The reply is parsed into a map whose "code" and "message" entries drive the handling
			// below.
			Object parseObject = JSONComplie.json2Object(content);
			try {
				 map = (Map<String, ?>) parseObject;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			String resultCode = (String) map.get("code");
			String resultMsg = (String) map.get("message");
			// The codes "-999" and "-998" clear the stored user info and open LoginActivity with
			// request code 1.
			if(resultCode!=null&&(resultCode.equals("-999")||resultCode.equals("-998"))){
				application.setInfoNull();
				ToastMsg(R.string.to_login);
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent, 1);
				return ;
			}
			
			// A code of "0" opens the user's own page, clears MyFragment.mHasLoadedOnce, returns
			// RESULT_OK with the GoodsActivity.TOUPVIEW flag and finishes the host; any other code
			// toasts the server message.
			if(ResponseUtil.isSuccess(getActivity(), map, true)){
				switch (requestCode) {
					case 57:
							if(resultCode.equals("0")){
								Intent intent = new Intent(getActivity(),MyPageActivity.class);
								intent.putExtra("userId", application.getUserId_2());
								intent.putExtra("ismyself", true);
								intent.putExtra("WHICH", "topangeTwo");
								startActivityForResult(intent, 1);
								ToastMsg("信息发布成功了~");
								MyFragment.mHasLoadedOnce = false;
								getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(GoodsActivity.TOUPVIEW, true));
								getActivity().finish();
							}else{
								ToastMsg(resultMsg);
							}
						break;
				}
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			if(getActivity()==null||getActivity().isFinishing()){
				return;
			}
			Log.d("lcc","错误信息"+error.getMessage());
			// Reuses the tip dialog as a network error notice with a single button, the confirm
			// button hidden.
			tipDialg.show();
			dialog_msg.setText(R.string.bad_network);
    	    dialog_call.setText("确定");
    	    dialog_sure.setVisibility(View.GONE);	
		}
	
	}

	/**
	 * Every child of the group is cast to RadioButton. The checked one turns white and the rest
	 * turn grey, and numberTv gets the matching quantity from 1 to 5.
	 */
	class NumberCheckChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			for(int i=0;i<group.getChildCount();i++){
				RadioButton rBtn = (RadioButton) group.getChildAt(i);
				if(rBtn.getId()==checkedId){
					rBtn.setBackgroundColor(getResources().getColor(R.color.white));
				}else{
					rBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg));
				}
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
	
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Any other id leaves fareType unchanged.
	 */
	class FareCheckChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.send_fare_rbtn1:
					fareType = "1";
					break;
	
				case R.id.send_fare_rbtn2:
					fareType = "2";
					break;
	
				default:
					break;
			}
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&data!=null){
			System.out.println("------------TOLOGIN result---------");
			data.getBooleanExtra("loginmark", false);
		}else if(requestCode==2&&data!=null){
			if(data.getStringExtra("helpId")!=null){
				helpId = data.getStringExtra("helpId");
				helpName = data.getStringExtra("subName");
				helpImageUrl = data.getStringExtra("imageUrl");
				mAbImageLoader.display(charityIv, helpImageUrl);
				charitytipTv.setText(helpName);
				charity_image_layout.setVisibility(View.VISIBLE);
				charity_add_image.setVisibility(View.GONE);
			}
		}	
	}
	
}

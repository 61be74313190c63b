/*
 * Presents an order form for one product passed in the launching intent, lets the user pick a
 * quantity within stock and a delivery address, then posts the order. onCreate fills the product
 * fields, then fills the address either from the cached user info or after fetching it from the
 * server. The quantity buttons and the text watcher share goodsNumber, totalNumber and
 * singlePrice, and keep both price labels equal to singlePrice times goodsNumber. Both network
 * calls go through one HttpListener that tells them apart by request code, 13 for user info and 28
 * for the order; a successful order opens the payment screen and closes this one.
 */
package com.obvera.charity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.activity.my.AddressActivity;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;

import java.util.List;
import java.util.Map;

public class GoodsBuyActivity extends  BaseActivity{
	private RelativeLayout addLayout;
	/**
	 * Quantity being bought; the plus and minus buttons keep it between 1 and totalNumber, and a
	 * typed value replaces it only when it is not above totalNumber.
	 */
	private int goodsNumber=1;//有多少个
	/**
	 * Stock limit taken from the product's quantity in initGoods; it stays 1 until then.
	 */
	private int totalNumber=1;//总共有多少
	private ProductRow productRow;
	private ImageView goodsIamge;//宝贝图片
	private TextView decsripTv,singlePriceTv,objectTv,numberAddTv,senTv,payFare;//描述，单价,捐赠对象,+,发送,运费
	private ImageView objectImage;//捐赠对象的图片
	private LinearLayout objectLayout;//对象的选择
	private EditText numberEt;//数量
	private TextView totalNumberTv,nameTv,addTv;//总库存,联系人名字,联系人地址
	private TextView totalPriceTv,lastPriceTv,numberSubTv;//总额,支付总额,-
	/**
	 * singlePrice is parsed from the product's sale price; lastPrice is always recomputed as
	 * singlePrice times goodsNumber.
	 */
	private double singlePrice,lastPrice;//单价,最后的价格
	private UserInfo userInfo;
	private MyReceiver myReceiver;
	/**
	 * Delivery details sent with the order, filled from userInfo or from the address screen's
	 * result; all three must be non-empty before the order is sent.
	 */
	String address,addrName,addrTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_goods);
		// The extra key must match the one the launching screen uses, as GoodsChatActivity does.
		productRow=(ProductRow)getIntent().getSerializableExtra("productInof");
		setBarTitle("购买宝贝");
		setNoLast();
		initView();
		// initView must run first because initGoods writes into the views it looks up.
		initGoods();
		if(application.userInfo!=null){
			userInfo=application.userInfo;
			initAdd();
		}else{
			// With no cached user info, the address fields stay empty until request 13 succeeds
			// and calls initAdd.
			toGetAddInfo();
		}


	}

	private void initView() {
		goodsIamge=(ImageView)findViewById(R.id.buy_goods_image);
		decsripTv=(TextView)findViewById(R.id.buy_goods_descripe);
		singlePriceTv=(TextView)findViewById(R.id.buy_goods_singleprice);
		objectTv=(TextView)findViewById(R.id.buy_goods_object);
		objectImage=(ImageView)findViewById(R.id.buy_goods_objectimage);
		objectLayout=(LinearLayout)findViewById(R.id.buy_goods_charity_layout);
		numberEt=(EditText)findViewById(R.id.buy_goods_number);
		totalNumberTv=(TextView)findViewById(R.id.buy_goods_totalnumber);
		nameTv=(TextView)findViewById(R.id.buy_goods_name);
		addTv=(TextView)findViewById(R.id.buy_goods_add);
		addLayout=(RelativeLayout)findViewById(R.id.buy_goods_add_layout);

		totalPriceTv=(TextView)findViewById(R.id.buy_goods_totalprice);
		lastPriceTv=(TextView)findViewById(R.id.buy_goods_lastprice);
		numberSubTv=(TextView)findViewById(R.id.buy_goods_sub);
		numberAddTv=(TextView)findViewById(R.id.buy_goods_numberadd);
		senTv=(TextView)findViewById(R.id.buy_goods_send);
		payFare=(TextView)findViewById(R.id.buy_goods_pay_fare);

		objectLayout.setOnClickListener(this);
		numberSubTv.setOnClickListener(this);
		numberAddTv.setOnClickListener(this);
		senTv.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		numberEt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is ignored, so the user can clear the field while typing and
				// goodsNumber keeps its last value.
				if(!numberEt.getText().toString().trim().equals("")){
					String temp=numberEt.getText().toString().trim();
					try{
						int numer=Integer.valueOf(temp);
						// Over stock, the previous quantity is restored, e.g. stock 5, goodsNumber
						// 3, typing 9 resets the text to "3" with the cursor at the end; that
						// setText re-enters this watcher, which then takes the else branch.
						if(numer>totalNumber){
							if(goodsNumber<=totalNumber){
								numberEt.setText(""+goodsNumber);
								numberEt.setSelection(numberEt.getText().toString().trim().length());
							}
						}else{
							// E.g. singlePrice 12.5 and a typed 4 give lastPrice 50.0, shown in
							// both labels through double2end.
							goodsNumber=numer;
							lastPrice=singlePrice*goodsNumber;
							totalPriceTv.setText("￥"+NormalUtil.double2end(lastPrice));
							lastPriceTv.setText("￥"+NormalUtil.double2end(lastPrice));
						}
					}catch(NumberFormatException e){
						// Text that is not an integer is replaced by the last accepted quantity.
						numberEt.setText(""+goodsNumber);
					}
				}
			}});
	}
	private void initGoods(){
		List<Imglist> imgList=productRow.getImglists();
		if(imgList!=null&&imgList.size()>0){
			String imageUrl=((Imglist)imgList.get(0)).getFdImageUrl();
			mAbImageLoader.display(goodsIamge, imageUrl);
		}		
		singlePriceTv.setText("￥"+productRow.getFdSalePrice());
		// The sale price must be numeric text, otherwise Double.valueOf throws and onCreate stops
		// here.
		singlePrice=Double.valueOf(productRow.getFdSalePrice());
		String goodsname=productRow.getFdSubjectName();
		String fdAppearance=productRow.getAppearanceName();
		if(fdAppearance!=null){
			goodsname+="  "+fdAppearance;
		}
		goodsname+="  "+productRow.getFdDescription();
		decsripTv.setText(goodsname);
		// This setText fires the watcher while totalNumber is still 1, so the value 1 is accepted;
		// setSelection(1) puts the cursor after that single digit.
		numberEt.setText(""+goodsNumber);
		numberEt.setSelection(1);
		totalNumberTv.setText("库存："+productRow.getFdQuantity());
		totalNumber=productRow.getFdQuantity();
		Log.d("lcc", "库存："+totalNumber);
		// Starting total for quantity 1, e.g. a price of 12.5 shows "￥" plus double2end(12.5) in
		// both labels.
		lastPrice=singlePrice*goodsNumber;
		totalPriceTv.setText("￥"+NormalUtil.double2end(lastPrice));
		lastPriceTv.setText("￥"+NormalUtil.double2end(lastPrice));
		objectTv.setText(productRow.getObjectName());
		payFare.setText(productRow.getFdExpressFee());
		String url=productRow.getObjectImage();
		if(url!=null){
			mAbImageLoader.display(objectImage, url);
		}
	}

	private void initAdd(){
		nameTv.setText(userInfo.getFdAddrName()+" "+userInfo.getFdAddrTel());
		addTv.setText(userInfo.getFdAddress());
		address=userInfo.getFdAddress();
		addrName=userInfo.getFdAddrName();
		addrTel=userInfo.getFdAddrTel();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.buy_goods_numberadd:
			// No price update here: setText fires the watcher, which recomputes both price labels.
			if(goodsNumber<totalNumber){
				goodsNumber++;
				numberEt.setText(""+goodsNumber);
				numberEt.setSelection(numberEt.getText().toString().trim().length());
			}

			break;
		case R.id.buy_goods_sub:
			// The minus button never takes the quantity below 1.
			if(goodsNumber>1){
				goodsNumber--;
				numberEt.setText(""+goodsNumber);
				numberEt.setSelection(numberEt.getText().toString().trim().length());
			}

			break;
		case R.id.buy_goods_charity_layout:
			// The charity detail screen opens only when the product has an object id.
			String objectId=productRow.getFdObjctId();
			if(!isEmpty(objectId)){
				Intent intent=new Intent(GoodsBuyActivity.this,CharityDetaliActivity.class);
				intent.putExtra("barTitle",productRow.getObjectName());
				intent.putExtra("charityId", objectId);
				startActivity(intent);
			}

			break;
		case R.id.buy_goods_send:
			// Blocks the order until name, phone and address are all non-empty.
			if(isEmpty(address)||isEmpty(addrName)||isEmpty(addrTel)){
				Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
			}else{
				// Disabled so a second tap cannot send a duplicate order; onFinish re-enables it
				// when request 28 ends.
				senTv.setEnabled(false);
				submitProduct();
			}

			break;
		case R.id.buy_goods_add_layout:
			Intent intent2 = new Intent(GoodsBuyActivity.this, AddressActivity.class);
			intent2.putExtra("addname", addrName);
			intent2.putExtra("addphone", addrTel);
			intent2.putExtra("adddetail", address);
			intent2.putExtra("ismyself", true);
			// Request code 1 matches the branch in onActivityResult that reads back the same three
			// extras.
			this.startActivityForResult(intent2, 1);
			break;
		}
	}

	/**
	 * Finishes this screen when the close-page broadcast arrives; onDestroy unregisters only if
	 * this created a receiver.
	 */
	private void register(){
		IntentFilter filter=new IntentFilter("com.obvera.charity.closepage");
		myReceiver=new MyReceiver();
		registerReceiver(myReceiver, filter);

	}
	@Override
	protected void onDestroy() {
		if(myReceiver!=null){
			unregisterReceiver(myReceiver);
		}
		AbLogUtil.d("lcc", "GoodsbuyActivity is onDestory the id set null");
		super.onDestroy();
	}

	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

	private boolean isEmpty(String value){
		// Only null and "" count as empty; whitespace-only text does not.
		if(value==null||value.equals("")){
			return true;
		}else{
			return false;
		}
	}
	@Override
	protected void onActivityResult(int requestcode, int resultCode,Intent data) {
		Log.d("lcc","intent==========>"+data);
		super.onActivityResult(requestcode, resultCode, data);
		// A null intent, such as when the address screen is left without a result, keeps the
		// current address.
		if(requestcode == 1&&data!=null)
		{
			address = data.getStringExtra("adddetail");
			addrName = data.getStringExtra("addname");
			addrTel = data.getStringExtra("addphone");
			nameTv.setText(addrName+" "+addrTel);
			addTv.setText(address);
		}
		else if(requestcode == 709) {
			// A false login flag closes the screen, a true one retries the user-info request; a
			// null intent changes nothing.
			if (data != null) {
				boolean isLogin = data.getBooleanExtra("loginmark", false);
				if(isLogin){
					toGetAddInfo();
				}else{
					finish();
				}
			}
		}
	}
	/**
	 * 重新获取用户地址信息
	 */
	private void toGetAddInfo() {
		AbRequestParams params = new AbRequestParams();
		// Sent as request 13, which HttpListener answers by caching the user info and filling the
		// address.
		params.put("userId", application.getUserId_2());

		mAbHttpUtil.post(13,
				"http://charity.example:8080/web-app/app/user/getUser.ajax", params,
				new HttpListener());
	}

	private void submitProduct(){
		AbRequestParams params=new AbRequestParams();
		// Sent as request 28 with the chosen quantity and the current address; shipmentType is
		// always "1".
		params.put("productId", productRow.getId());
		params.put("num", ""+goodsNumber);
		params.put("addrName", addrName);
		params.put("addrTel", addrTel);
		params.put("address", address);
		params.put("shipmentType","1");
		mAbHttpUtil.post(28, "http://charity.example:8080/web-app/app/product/productOrder.ajax", params, new HttpListener());
	}



	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "content----lcc--->" + content);
			// Responses that arrive while the screen is finishing are dropped.
			if (isFinishing()) {
				return;
			}

			//json解析
			Map<String, ?> result = null;
			Object object = JSONComplie.json2Object(content);
			try {
				result = (Map<String, ?>) object;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			String resultCode = (String) result.get("code");
			String resultMsg = (String) result.get("message");
			// Code "-999" sends the user to log in only for the user-info request; the message is
			// shown for either request.
			if (resultCode != null && resultCode.equals("-999")) {
				if (requestCode == 13) {
					LoginAgainUtil.toLogin(GoodsBuyActivity.this);
				}
				ToastMsg(resultMsg);

			} else if (!ResponseUtil.isSuccess(GoodsBuyActivity.this, result,
					true)) {


			} else {
				// Success path: for user info the raw content is parsed again with Gson into
				// UserInfoReponse, for an order the already parsed map is used.
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();

				if (requestCode == 13) {
					UserInfoReponse response=gson.fromJson(content, new TypeToken<UserInfoReponse>(){}.getType());
					if(response.isSuccess(GoodsBuyActivity.this)){
						userInfo =response.getInfo();
						application.userInfo=userInfo;
						initAdd();
					}
				}else if(requestCode==28){//商品下单成功
					// The "info" map carries the order id and amount passed to the payment screen.
					Map<String,String> dataMap=(Map<String,String>)result.get("info");
					String orderId=dataMap.get("id");
					String price=dataMap.get("fdAmount");
					Intent intent=new Intent(GoodsBuyActivity.this,ToPayActivity.class);
					intent.putExtra("orderid", orderId);
					intent.putExtra("money", price);
					intent.putExtra("productname", productRow.getFdSubjectName());
					startActivity(intent);
					// Broadcasts the second close-page action so other screens listening for it
					// can close, then finishes this one.
					Intent brocastintent=new Intent("com.obvera.charity.closepage2");
					sendBroadcast(brocastintent);
					finish();
				}
			}


		}

		@Override
		public void onStart(int requestCode) {
			if (!isFinishing()) {
				pDialog.show();
			}

		}

		@Override
		public void onFinish(int requestCode) {
			if (!isFinishing()) {
				// Re-enables the send button after the order request ends, whether it succeeded or
				// failed.
				if (28 == requestCode) {
					senTv.setEnabled(true);
				}
				pDialog.dismiss();
				Log.d("lcc", "requestCode----lcc--->" + requestCode);
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content,
							  Throwable error) {
			if (!isFinishing()) {
				// Every failed request shows the same network error message.
				ToastMsg(R.string.bad_network);

				Log.d("lcc", "content---onFailure--->" + content);
			}

		}
	}

}

/*
 * Collects a bank card for the current user: it fetches the bank list from the server, lets the
 * user pick a bank from a dropdown popup and an opening area from a bottom city-picker popup, then
 * posts the bank, card number, branch and area. Both requests go through one HttpListener, which
 * tells them apart by request code (79 for the list, 44 for the add) and shares one progress
 * dialog. The bank popup is built only once the bank name view has been measured. The area popup
 * is built only after province, city and county data exists, which is loaded in the background if
 * the application has none yet. A successful add returns result 1 with isAdd set to true.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.adapter.SelectTypeAdapter;
import com.obvera.charity.asyncTask.GetCityListAsyncTask;
import com.obvera.charity.asyncTask.GetCityListAsyncTask.LoadFinshListener;
import com.obvera.charity.bean.BankInfo;
import com.obvera.charity.bean.Cityinfo;
import com.obvera.charity.response.BankReponse;
import com.obvera.charity.widget.CityPicker;
import com.obvera.charity.widget.CityPicker.OnSelectingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankActivity extends BaseActivity{
	
	private TextView personNameTv,bankNameTv, bankAreaTv,tipsTv;
	private EditText bankNumberEt,bankBranchEt;
	private Button sendBtn;
	/**
	 * Starts empty so the adapter has data even before the list request returns; on a good
	 * response it is replaced by the server rows and handed to the adapter.
	 */
	private List<BankInfo> banklist =new ArrayList<BankInfo>() ;
	/**
	 * Makes onPreDraw build the bank popup only on the first draw pass, even though the listener
	 * stays registered.
	 */
	private boolean hasbankMeasured = false;
	private PopupWindow addWindow, bankWindow;
	public ArrayList<String> province_list;// 省的集合
	public HashMap<String, ArrayList<String>> city_map;// 市的集合
	public HashMap<String, ArrayList<Cityinfo>> couny_map;// 地区的集合
	/**
	 * strArea holds the picked area text; the cancel button resets it from what bankAreaTv shows,
	 * so an unconfirmed picker choice is dropped.
	 */
	private String strArea,strBankName,strPersonName,strBankNumber,strBankBranch,selectCity;//选择的地址
	private SelectTypeAdapter typeAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoLast();
		setBarTitle("添加银行卡");
		setContentView(R.layout.activity_addbank);		
		strPersonName= getIntent().getStringExtra("strPersonName");//姓名的原始值
		// The bank list request is started before the views are looked up.
		toGetBankList();
		initView();
	}
	private void initView(){
		bankNameTv = (TextView) findViewById(R.id.addbank_bankname);
		personNameTv =(TextView) findViewById(R.id.addbank_personname);
		bankAreaTv = (TextView) findViewById(R.id.addbank_area);
		bankNumberEt =(EditText) findViewById(R.id.addbank_cardnumber);
		bankBranchEt =(EditText) findViewById(R.id.addbank_bankbranch);
		sendBtn = (Button) findViewById(R.id.addbank_send);
		tipsTv = (TextView) findViewById(R.id.addbank_tips);
		sendBtn.setOnClickListener(this);
		bankNameTv.setOnClickListener(this);
		bankAreaTv.setOnClickListener(this);
		personNameTv.setText(application.userInfo.getFdCredentialsOwner());
		// The tip text is two resource strings with the name passed in the intent placed between
		// them.
		tipsTv.setText(getResources().getString(R.string.addbank_tip1)+strPersonName+
				getResources().getString(R.string.addbank_tip2));
		ViewTreeObserver vto = bankNameTv.getViewTreeObserver();
		// Measured sizes only exist once layout has run, so the popup is built here to take the
		// bank name view's width.
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasbankMeasured) {					
					int height = bankNameTv.getMeasuredHeight();
					int width = bankNameTv.getMeasuredWidth();
					initBankWindow(width);
					hasbankMeasured = true;
				}
				// Returning true lets the current draw pass go ahead.
				return true;
			}
		});
	}//初始化	
	private void initBankWindow(int w){
		View popView = LayoutInflater.from(this).inflate(R.layout.listview_only_bank, null);
		bankWindow = new PopupWindow(popView, w, LayoutParams.WRAP_CONTENT);
		bankWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_input06));
		final ListView lv = (ListView) popView.findViewById(R.id.listView);		
		typeAdapter =new SelectTypeAdapter(this,banklist, true);
		lv.setAdapter(typeAdapter);
		lv.setDivider(null);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
				// The chosen name goes both to the view and to strBankName, which the send check
				// requires; updataView(p) marks the chosen row in the list.
				bankNameTv.setText(banklist.get(p).getFdName());
				strBankName =banklist.get(p).getFdName();
				SelectTypeAdapter adapter = (SelectTypeAdapter) lv.getAdapter();
				adapter.updataView(p);
				bankWindow.dismiss();
			}
		});
		// City data is cached on the application; when it is null it is loaded asynchronously and
		// CityLoaded builds the area popup later, so until then addWindow stays null and
		// showAddWindow only logs.
		if (application.allCityList == null) {
			new GetCityListAsyncTask(this, new CityLoaded()).execute();
		}else{
			province_list = application.getProvince_list();
			city_map = application.city_map;
			couny_map = application.couny_map;
			initaddWindow();
		}
	}
	/**
	 * PopupWindow applies focusability only on a later show, so the window is shown, made
	 * focusable, dismissed and shown again to take focus.
	 */
	private void showWindow(PopupWindow window,TextView view){
		window.showAsDropDown(view,0, 1);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		window.dismiss();
		window.showAsDropDown(view, 0, 1);
	}
	private void initaddWindow() {
		View popView = LayoutInflater.from(this).inflate(R.layout.editdata_selectcity, null);
		addWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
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
		// strArea starts as the picker's current text, so confirming without moving the picker
		// still gives an area.
		strArea = cityPicker.getCity_string();
		cityPicker.setOnSelectingListener(new OnSelectingListener() {

			@Override
			public void selected(boolean selected, String province_name, String city_name, String couny_name,
					String city_code) {
				// The three names are joined with no separator, for example a province, a city and
				// a county become one string.
				strArea = province_name + city_name + couny_name;
			}
		});
	}
	private void showAddWindow() {		
		if (addWindow==null) {
			Log.d("lcc", "addwindow  is null");
		}else{
			addWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			addWindow.setFocusable(true);
			addWindow.setOutsideTouchable(false);
			addWindow.dismiss();
			addWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.addbank_bankname:
			// If the list is null it is requested again instead of showing the popup.
			if (banklist==null){
				toGetBankList();
			}else{
				showWindow(bankWindow,bankNameTv);
			}
			break;
		case R.id.addbank_area://选择开户地区
			showAddWindow();
			break;				
		case R.id.addbank_send://发送				
			strBankNumber = bankNumberEt.getText().toString().trim();
			strBankBranch = bankBranchEt.getText().toString().trim();
			// The bank, card number, branch and area must all be non-blank and the area view must
			// no longer show its prompt text; otherwise a toast asks for complete input and
			// nothing is sent.
			if (isEmpty(strBankName) || isEmpty(strBankNumber) || isEmpty(strBankBranch) || isEmpty(strArea)
					|| bankAreaTv.getText().toString().trim().equals("请选择开户地区")) {
				Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
				break;
			}else{
				addBank(strBankName, strBankNumber, strBankBranch, strArea);
			}
			break;			
		case R.id.selectcity_call://取消弹窗	
			addWindow.dismiss();
				// While the area view still shows its prompt, no area has been confirmed, so
				// strArea is cleared.
				if (bankAreaTv.getText().toString().trim().equals("请选择开户地区")) {
					strArea=null;
				}else{
					strArea = bankAreaTv.getText().toString().trim();
				}
			break;
		case R.id.selectcity_sure://确定选择地址
			// Only confirming copies the picker's text into the visible area field.
			bankAreaTv.setText(strArea);
			addWindow.dismiss();
			break;			
		}
	}
	/**
	 * Null, empty and whitespace-only strings all count as empty.
	 */
	private boolean isEmpty(String str){
		  if(str==null || str.trim().equals(""))   {	
			return true;
		}else{
			return false;
		}
	}
	private void toGetBankList(){
		mAbHttpUtil.post(79, "http://app.example:8080/web-app/app/index/queryBankList.ajax", new HttpListener());
	}
	private void addBank(String bankName,String cardNo,String branch,String area){
		AbRequestParams params= new AbRequestParams();
		params.put("bankName", bankName);
		params.put("cardNo", cardNo);
		params.put("branch", branch);
		params.put("area", area);
		// The stored token is sent with the card details.
		params.put("tokenValue",application.getTokenValue());
		mAbHttpUtil.post(44, "http://app.example:8080/web-app/app/me/addBankDetail.ajax", params, new HttpListener());
	}
	
	private class HttpListener extends AbStringHttpResponseListener{

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode"+requestCode+"content--->" + content);
			// Responses that arrive while the activity is finishing are ignored.
			if (!isFinishing()) {
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					String resultCode = jsonObject.optString("code");
					String resultMsg = jsonObject.optString("message");
					// Either of these codes, on either request, clears the stored user info and
					// opens LoginActivity for a result.
					if (resultCode != null &&( resultCode.equals("-999") || resultCode.equals("-998")) ) {		
						application.setInfoNull();
						ToastMsg(R.string.to_login);
						Intent intent = new Intent(AddBankActivity.this, LoginActivity.class);
						startActivityForResult(intent, 1);
					}else {
						switch (requestCode) {
						case 79:
							if (jsonObject.optString("info") == null) {
								ToastMsg("获取不到银行列表");
								break;
							}
							JSONObject infoJSon = jsonObject.optJSONObject("info");
							// A missing or blank bankList shows a toast and keeps the current
							// list.
							if (infoJSon == null || isEmpty(infoJSon.optString("bankList"))) {
								ToastMsg("获取不到银行列表");
								break;
							}
							// bankList is parsed from its JSON string into a BankReponse whose
							// rows become the new list.
							BankReponse bankReponse = AbJsonUtil.fromJson(infoJSon.optString("bankList"),BankReponse.class);
							banklist = bankReponse.getRows();
							typeAdapter.updataView(banklist);
							break;
						case 44:
							// Only code "0" counts as success; it shows the message, returns
							// result 1 with isAdd true and closes, while any other code only shows
							// the message.
							if (resultCode.equals("0")) {
								Toast.makeText(AddBankActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.putExtra("isAdd", true);
								setResult(1, intent);
								finish();
							}else{
								Toast.makeText(AddBankActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
							}
						break;
						}
					}					
				} catch (JSONException e1) {
					// A malformed response is only logged, and the user sees nothing.
					e1.printStackTrace();
				}
			
			}
		}

		@Override
		public void onStart(int requestCode) {
			if (!isFinishing()) {
				// One dialog serves both requests, and its message is chosen by request code.
				pDialog.show();
				if (requestCode==79) {
					pDialog.setMessage("获取银行卡列表中...");
				}else if (requestCode==44) {
					pDialog.setMessage("添加银行卡中...");
				}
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
				ToastMsg(R.string.bad_network);
			}			
		}
	}
	/**
	 * Runs when GetCityListAsyncTask finishes: it reads the lists the application now holds and
	 * builds the area popup.
	 */
	class CityLoaded implements LoadFinshListener {

		@Override
		public void loadisFinsh() {
			province_list = application.getProvince_list();
			city_map = application.city_map;
			couny_map = application.couny_map;
			initaddWindow();
		}
	}
}

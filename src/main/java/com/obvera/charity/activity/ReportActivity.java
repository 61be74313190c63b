/*
 * Lets the user pick one of five fixed reasons and submit it as a complaint about the product
 * whose id came in the launch intent. dataList holds the reason texts and checkList the selection
 * flag at the same index; the adapter draws a check mark from checkList. Tapping a row keeps
 * exactly one flag true. Submitting finds that row and posts its text with the product id and
 * token, then closes the screen once a reply parses.
 */
package com.obvera.charity.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BaseActivity implements View.OnClickListener{
	private ListView lv;
	private TextView reportTv;
	/**
	 * Must stay the same length as dataList, because each flag is read by the same position as its
	 * reason.
	 */
	private List<Boolean> checkList = new ArrayList<Boolean>();
	private List<String> dataList = new ArrayList<String>();
	MyAdapter adapter;
	/**
	 * Read from the "productId" intent extra; it is null when the launch intent lacks that extra,
	 * and it is sent as-is with the complaint.
	 */
	String productId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		setBarTitle("举报");
		productId = getIntent().getStringExtra("productId");
		setNoLast();
		initView();
	}

	private void initView() {
		lv=(ListView) findViewById(R.id.report_lv);
		reportTv=(TextView) findViewById(R.id.report_product);
		reportTv.setOnClickListener(this);
		dataList.add("非法商品");
		dataList.add("垃圾广告");
		dataList.add("疑似诈骗");
		dataList.add("人身攻击");
		dataList.add("泄露隐私");
		checkList.add(false);
		checkList.add(false);
		checkList.add(false);
		checkList.add(false);
		checkList.add(false);
		adapter=new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every flag before setting the tapped one keeps the choice single. The
				// submit button's background turns to the highlight colour on the first pick.
				initCheck();
				checkList.set(position, true);
				reportTv.setBackgroundColor(getResources().getColor(R.color.yellow_btn));
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Only the values change; the list keeps its size so positions still line up with dataList.
	 */
	private void initCheck() {
		for (int i = 0; i < checkList.size(); i++) {
			checkList.set(i, false);
		}
	}

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled row already has its holder in the tag, so the child views are looked up
			// only when a row is first inflated.
			if(convertView==null){
				vh=new ViewHolder();
				convertView = LayoutInflater.from(ReportActivity.this).inflate(R.layout.report_item, null);
				vh.name=(TextView) convertView.findViewById(R.id.report_item_name);
				vh.iv=(ImageView) convertView.findViewById(R.id.report_item_check);
				
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			vh.name.setText(dataList.get(position));
			// INVISIBLE rather than GONE keeps the mark's space, so row text does not shift when
			// the selection moves.
			if(checkList.get(position)){
				vh.iv.setVisibility(View.VISIBLE);
			}else{
				vh.iv.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		class ViewHolder {
			TextView name;
			ImageView iv;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.report_product:
			boolean checkmark=false;
			int checkPosition=0;
			// The loop stops at the first true flag, which is the only one. checkPosition's
			// default of 0 is never used, because the method returns first when nothing is
			// checked.
			for (int i = 0; i < checkList.size(); i++) {
				if(checkList.get(i)){
					checkmark=true;
					checkPosition=i;
					break;
				}
			}
			if(!checkmark){
				Toast.makeText(this, "请选中一个举报内容", Toast.LENGTH_SHORT).show();
				return;
			}
			toReport(dataList.get(checkPosition));
			
			break;

		default:
			break;
		}
	}
	private void toReport(String content) {
		AbRequestParams params = new AbRequestParams();
		params.put("productId", productId);
		params.put("content", content);
		params.put("tokenValue", application.getTokenValue());
		
		Log.d("lcc", "入参：productId= "+productId+".  content= "+content);
		
		// Request code 3; the listener handles only this call. A reply that does not parse as a
		// map leaves the screen open.
		mAbHttpUtil.post(3,"http://app.example:8080/web-app/app/product/productComplain.ajax", params ,new AbStringHttpResponseListener(){

			@Override
			public void onSuccess(int requestCode, int statusCode,String content) {
				Object result = JSONComplie.json2Object(content);
				Map<String, ?> map;
				try {
					map = (Map<String, ?>) result;
				} catch (Exception e) {
					AbLogUtil.d("searchResult", "result no instanof Map");
					return;
				}
				String resultMsg= (String) map.get("message");
				Toast.makeText(ReportActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
				// The screen closes after any parsed reply, whatever its message says; a network
				// failure only shows a toast and keeps the screen open.
				finish();
			}

			@Override
			public void onStart(int requestCode) {
				pDialog.show();
			}

			@Override
			public void onFinish(int requestCode) {
				pDialog.dismiss();
			}

			@Override
			public void onFailure(int requestCode, int statusCode,
					String content, Throwable error) {
				Toast.makeText(ReportActivity.this, "网络错误，举报失败", Toast.LENGTH_SHORT).show();
			}
			
		});
		
	}

}

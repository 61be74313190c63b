/*
 * Shows a confirmation after a balance transfer or a top-up. The transfer wording stays only when
 * the whrefrom extra equals "exportmoney"; otherwise the title, tip and description switch to
 * top-up text built from the money extra. Every exit path returns result code 1 with isSuccess set
 * to true.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;

/**
 * 充值成功/提现成功
 * 
 */
public class ExportSuccessActivity extends BaseActivity {

	private TextView succe_desctip;
	private TextView succe_tips;
	private Button sureBtn;

	private String whereFrom;
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_success);
		setNoLast();
		setBarTitle("提现成功");
		initView();
		whereFrom = getIntent().getStringExtra("whrefrom");
		money = getIntent().getStringExtra("money");
		if (whereFrom != null && whereFrom.equals("exportmoney")) {
		} else {
			setBarTitle("充值成功");
			succe_tips.setVisibility(View.GONE);
			succe_desctip.setText("充值金额：￥" + money);
		}
	}

	private void initView() {
		succe_desctip = (TextView) findViewById(R.id.succe_desctip);
		succe_tips = (TextView) findViewById(R.id.succe_export);
		sureBtn = (Button) findViewById(R.id.succe_sure);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action bar item and the confirm button share one exit, and back press uses the same
		// result.
		case R.id.actionbar_first:
		case R.id.succe_sure:
			Intent intent = new Intent();
			intent.putExtra("isSuccess", true);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("isSuccess", true);
		setResult(1, intent);
		finish();
	}

}

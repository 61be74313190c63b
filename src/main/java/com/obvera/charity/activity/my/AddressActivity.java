/*
 * Shows a receiving address (name, phone and detail) passed in as extras under STRNAME, STRPHONE
 * and STRADD. Tapping the action bar confirm button returns the edited values under the same keys
 * with result code 1. When ismyself is not true, the fields are disabled and the confirm button is
 * hidden, so the screen is read-only.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;

public class AddressActivity extends BaseActivity {

	private EditText nameEt, phoneEt, addEt;

	public static final String STRNAME = "addname";

	public static final String STRPHONE = "addphone";

	public static final String STRADD = "adddetail";

	boolean isMyself = false;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_add);
		setBarTitle("收货地址");
		setLastImage();
		actionLast.setOnClickListener(this);
		// The flag defaults to false, so callers must pass true to allow editing.
		isMyself = getIntent().getBooleanExtra("ismyself", false);
		initView();
		initData();
		setLastImage(R.drawable.tab_ok);
		if (!isMyself) {
			nameEt.setEnabled(false);
			phoneEt.setEnabled(false);
			addEt.setEnabled(false);
			setNoLast();
		}

	}

	private void initView() {
		nameEt = (EditText) findViewById(R.id.addname);
		phoneEt = (EditText) findViewById(R.id.addphone);
		addEt = (EditText) findViewById(R.id.adddetail);
	}

	private void initData() {
		Intent intent = getIntent();
		// An extra that is absent leaves that field as the layout defines it.
		if (intent.getStringExtra(STRNAME) != null)
			nameEt.setText(intent.getStringExtra(STRNAME));
		if (intent.getStringExtra(STRPHONE) != null)
			phoneEt.setText(intent.getStringExtra(STRPHONE));		
		if (intent.getStringExtra(STRADD) != null)			
			addEt.setText(intent.getStringExtra(STRADD));		
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionbar_last:
			Intent intent = new Intent();
			// All three values are returned even if they are unchanged or empty.
			intent.putExtra(STRNAME, nameEt.getText().toString());
			intent.putExtra(STRPHONE, phoneEt.getText().toString());
			intent.putExtra(STRADD, addEt.getText().toString());
			setResult(1, intent);
			finish();
			break;
		}

	}

}

/*
 * Shows a brief text passed in under STRBRIEF and returns the edited text under the same key with
 * result code 2 when the confirm button is tapped. Unless ismyself is passed as true, the field is
 * disabled and the confirm button is hidden.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;

public class BriefActivity extends BaseActivity {

	private EditText brief;
	public static final String STRBRIEF = "brief";
	boolean isMyself = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBarTitle("简介");
		setLastImage(R.drawable.tab_ok);
		setContentView(R.layout.activity_brief);
		actionLast.setOnClickListener(this);
		isMyself = getIntent().getBooleanExtra("ismyself", false);
		initView();
		initData();
		if (!isMyself) {
			brief.setEnabled(false);
			setNoLast();
		}
		
	}

	private void initView() {
		brief = (EditText) findViewById(R.id.brief_et);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent.getStringExtra(STRBRIEF) != null){
			brief.setText(intent.getStringExtra(STRBRIEF));
			// Puts the cursor after the existing text so that typing appends to it.
			brief.setSelection(intent.getStringExtra(STRBRIEF).length());
		}			
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionbar_last:
			Intent intent = new Intent();
			intent.putExtra(STRBRIEF, brief.getText().toString());
			// Result code 2 differs from the 1 used by AddressActivity.
			setResult(2, intent);
			finish();
			break;
		}

	}

}

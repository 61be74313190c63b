/*
 * Hosts the publishing flow as fragments in one container. The photo fragment is shown first, and
 * each call to setPageIntent pushes either the replace fragment or the help fragment onto the back
 * stack, depending on comefrom. The extras read in getData are kept in fields and exposed through
 * getters. currentFragment tracks the top page, so Back either pops back to the photo page or
 * leaves the activity.
 */
package com.obvera.charity.activity.send;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.fragment.SendHelpFragment;
import com.obvera.charity.fragment.SendPhotoFragment;
import com.obvera.charity.fragment.SendReplaceFragment;

public class SendActivity extends BaseActivity {

	private Intent intent;
	private String helpId;//求助id
	private String helpName;//求助描述
	private String helpImageUrl;//求助头
	private String productId;//替换指定ID
	
	/**
	 * Stays 1 when the extra is absent. setPageIntent uses it to choose the second page.
	 */
	private int comefrom = 1;//1随便替换，2指定替换，3求助

	private Fragment photoFragment;
	private Fragment helpFragment;
	private Fragment replaceFragment;
	/**
	 * Compared by reference with photoFragment in onBackPressed to decide whether to pop the back
	 * stack or leave.
	 */
	private Fragment currentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity_send);
		setNoLast();
		setBarTitle("发布");
		// getData runs before any page switch so that comefrom is set when setPageIntent reads it.
		getData();
		showPhotoPage();
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// toShowDialog labels dialog_call as give up, so it closes the activity, while dialog_sure
		// only hides the dialog.
		case R.id.dialog_call:
			finish();
			tipDialg.dismiss();
			break;
		case R.id.dialog_sure:
			tipDialg.dismiss();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.d("lcc", "按了返回键");
		// Pages other than the photo page are added with addToBackStack, so popping returns to the
		// photo page. currentFragment is reset by hand because the pop does not update it.
		if (currentFragment != photoFragment) {
			getSupportFragmentManager().popBackStack();
			currentFragment = photoFragment;
		} else {
			// On the photo page, unsaved edits bring up the confirm dialog instead of leaving.
			if (((SendPhotoFragment)photoFragment).isEdit()) {
				toShowDialog();
			} else {
				super.onBackPressed();
			}
	    }

	}
	
	private void toShowDialog() {
		setDialogMsg("辛辛苦苦编辑的信息就这么放弃吗？");
		tipDialg.show();
		dialog_call.setText("放弃");
		dialog_sure.setText("继续");
		dialog_call.setTextColor(getResources().getColor(R.color.red_app));
	}
	
	private void showPhotoPage() {
		FragmentManager fm = getSupportFragmentManager();
		// Looks the fragment up by tag so that a photo fragment the FragmentManager already holds
		// is reused rather than added a second time.
		photoFragment = fm.findFragmentByTag("photo");
		if (photoFragment == null) {
			photoFragment = new SendPhotoFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.main, photoFragment, "photo").commit();
		}
		currentFragment = photoFragment;
		
	}
	
	private void showSendReplacePage() {
		if (replaceFragment == null) {
			replaceFragment = new SendReplaceFragment();
		}
		currentFragment = replaceFragment;
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack(null);
		// A fragment already attached is not added again.
		if (!replaceFragment.isAdded()) {
			ft.add(R.id.main, replaceFragment).commit();
		}

	}
	
	private void showSendHelpPage() {
		if (helpFragment == null) {
			helpFragment = new SendHelpFragment();
		}
		currentFragment = helpFragment;
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack(null);
		if (!helpFragment.isAdded()) {
			ft.add(R.id.main, helpFragment).commit();
		}

	}
	
	/**
	 * 接收传递信息
	 */
	private void getData() {
		Intent data = getIntent();
		// Defaults to 1 when the caller sends no "comefrom" extra.
		comefrom = getIntent().getIntExtra("comefrom", 1);

		helpId = data.getStringExtra("helpId");
		helpName = data.getStringExtra("subName");
		helpImageUrl = data.getStringExtra("imageUrl");
		productId = data.getStringExtra("productId");
	}

	public String getHelpId() {
		return helpId;
	}

	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}

	public String getHelpName() {
		return helpName;
	}

	public void setHelpName(String helpName) {
		this.helpName = helpName;
	}

	public String getHelpImageUrl() {
		return helpImageUrl;
	}

	public void setHelpImageUrl(String helpImageUrl) {
		this.helpImageUrl = helpImageUrl;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Intent getPageIntent() {
		return intent;
	}

	public void setPageIntent(Intent intent) {
		((SendPhotoFragment)photoFragment).setNextClickable(false);
		this.intent = intent;
		// Values 1 and 2 open the replace page; any other value, such as 3, opens the help page.
		if (comefrom == 1 || comefrom == 2) {
			showSendReplacePage();
		} else {
			showSendHelpPage();
		}
		((SendPhotoFragment)photoFragment).setNextClickable(true);
		
	}

	public int getComefrom() {
		return comefrom;
	}

	public void setComefrom(int comefrom) {
		this.comefrom = comefrom;
	}

	
	
}

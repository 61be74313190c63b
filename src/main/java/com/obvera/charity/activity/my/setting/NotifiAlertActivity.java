/*
 * Shows three on/off rows for message notification, sound and vibration, each icon swapped between
 * btn_leftright_r for on and btn_leftright_l for off. Values are read from the HXSDKModel at start
 * and written back to it on every click, while the three booleans mirror them for the icons. The
 * sound and vibration rows are enabled only while notifications are on, and turning notifications
 * off also stores false for both.
 */
package com.obvera.charity.activity.my.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.easemob.applib.controller.HXSDKHelper;
import com.obvera.charity.easemob.applib.model.HXSDKModel;

/**
 * 消息提醒
 *页面中包括:接收消息、声音提示、震动设置
 */
public class NotifiAlertActivity extends BaseActivity {
	
	private ImageView getmessageIv,soundIv,vibraIv;
	private RelativeLayout getmessageLayout,soundLayout,vibraLyoaut;
	private boolean isGetMessage,isSound,isVibra;
	/**
	 * Fetched in onCreate before initView, which reads the stored settings from it.
	 */
	HXSDKModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifialert);
		model = HXSDKHelper.getInstance().getModel();
		setNoLast();
		setBarTitle("消息提醒");
		initView();
	}
	
	private void initView() {
		getmessageLayout = (RelativeLayout) findViewById(R.id.notifialert_message_layout);
		soundLayout = (RelativeLayout) findViewById(R.id.notifialert_sound_layout);
		vibraLyoaut = (RelativeLayout) findViewById(R.id.notifialert_vibra_layout);
		
		getmessageLayout.setOnClickListener(this);
		soundLayout.setOnClickListener(this);
		vibraLyoaut.setOnClickListener(this);

		getmessageIv = (ImageView) findViewById(R.id.notifialert_message_iv);
		soundIv = (ImageView) findViewById(R.id.notifialert_sound_iv);
		vibraIv = (ImageView) findViewById(R.id.notifialert_vibra_iv);
		
		isGetMessage = model.getSettingMsgNotification();
		// With notifications off the sub-rows are disabled, so their clicks cannot flip sound or
		// vibration.
		soundLayout.setEnabled(isGetMessage);
		vibraLyoaut.setEnabled(isGetMessage);
		if (isGetMessage) {
			getmessageIv.setImageResource(R.drawable.btn_leftright_r);
			isSound = model.getSettingMsgSound();
			// Only the on image is set here; an off setting leaves the icon as the layout defines
			// it.
			if (isSound) {
				soundIv.setImageResource(R.drawable.btn_leftright_r);
			}
			isVibra = model.getSettingMsgVibrate();
			if (isVibra) {
				vibraIv.setImageResource(R.drawable.btn_leftright_r);
			}
		} else {
			// With notifications off, stored sound and vibration values are shown as off without
			// being changed in the model.
			isSound = false;
			isVibra = false;
			
			getmessageIv.setImageResource(R.drawable.btn_leftright_l);
			soundIv.setImageResource(R.drawable.btn_leftright_l);
			vibraIv.setImageResource(R.drawable.btn_leftright_l);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.notifialert_message_layout:
			if (isGetMessage) {//点击前是打开状态则全关闭
				getmessageIv.setImageResource(R.drawable.btn_leftright_l);
				// Turning off stores false for sound and vibration too, so re-enabling
				// notifications later starts with both off.
				model.setSettingMsgSound(false);
				model.setSettingMsgVibrate(false);
				isSound = false;
				isVibra = false;
				soundIv.setImageResource(R.drawable.btn_leftright_l);
				vibraIv.setImageResource(R.drawable.btn_leftright_l);
			 } else {//点击前是关闭状态则打开接收
				getmessageIv.setImageResource(R.drawable.btn_leftright_r);
			}
			// The flag is flipped after the icon update, then saved, so the model and the row
			// enablement follow the new value.
			isGetMessage = !isGetMessage;
			model.setSettingMsgNotification(isGetMessage);
			soundLayout.setEnabled(isGetMessage);
			vibraLyoaut.setEnabled(isGetMessage);
			break;
		case R.id.notifialert_sound_layout:
			// Only reachable while the row is enabled, that is while notifications are on.
			if (isSound) {
				soundIv.setImageResource(R.drawable.btn_leftright_l);
			} else {
				soundIv.setImageResource(R.drawable.btn_leftright_r);
			}
			isSound = !isSound;
			model.setSettingMsgSound(isSound);
			break;
		case R.id.notifialert_vibra_layout:
			if (isVibra) {
				vibraIv.setImageResource(R.drawable.btn_leftright_l);
			} else {
				vibraIv.setImageResource(R.drawable.btn_leftright_r);
			}
			isVibra = !isVibra;
			model.setSettingMsgVibrate(isVibra);
			break;
		default:
			break;
		}
	}

}

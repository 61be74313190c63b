/*
 * Base class for fragments: in onCreateView it builds the shared HTTP client with the user's
 * token, the image loader, a loading dialog and a reusable tip dialog. Subclasses must call
 * super.onCreateView before they use these fields and then return their own view, because the
 * Fragment default returns null. The tip dialog's buttons route to onClick; only the cancel button
 * is handled here, so subclasses override onClick for the confirm button.
 */
package com.obvera.charity.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.widget.dialog.CustomProgressDialog;

/**
 * Fragment基类，与BaseActivity相同的网络、图片、等待框和提示框
 */
public class BaseFragment extends Fragment implements OnClickListener {

	/**
	 * Set in onCreateView; null before it runs.
	 */
	public CharityApplication application;
	public AbHttpUtil mAbHttpUtil = null;
	public AbImageLoader mAbImageLoader = null;
	public CustomProgressDialog pDialog;

	public AlertDialog tipDialg;
	public Button dialog_call;
	public Button dialog_sure;
	public TextView dialog_titl;
	public TextView dialog_msg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		application = (CharityApplication) getActivity().getApplication();

		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.setTimeout(10 * 1000);
		// Built as userId_2, a comma, then the token value, and read once, so a later login does
		// not change this fragment's client.
		String token = application.getUserId_2() + "," + application.getTokenValue();
		mAbHttpUtil.setTaken(token);

		mAbImageLoader = AbImageLoader.getInstance(getActivity());

		pDialog = new CustomProgressDialog(getActivity(), "loading");

		initAlertDialog();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initAlertDialog() {
		// The dialog is shown once so its window exists for the custom layout, then dismissed at
		// the end; callers show tipDialg later.
		tipDialg = new AlertDialog.Builder(getActivity()).create();
		tipDialg.show();
		Window window = tipDialg.getWindow();
		int screWidth = getResources().getDisplayMetrics().widthPixels;
		// Dialog width is four fifths of the screen: 1080 pixels wide gives 1080 - 216 = 864.
		int bWidth = screWidth - screWidth / 5;
		window.setLayout(bWidth, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.diaglog_view);

		dialog_call = (Button) window.findViewById(R.id.dialog_call);
		dialog_sure = (Button) window.findViewById(R.id.dialog_sure);
		dialog_titl = (TextView) window.findViewById(R.id.dialog_title);
		dialog_msg = (TextView) window.findViewById(R.id.dialog_message);
		dialog_call.setOnClickListener(this);
		dialog_sure.setOnClickListener(this);

		tipDialg.dismiss();
	}

	/**
	 * Needs onCreateView to have run, since dialog_msg is found there.
	 */
	public void setDialogMsg(String msg) {
		dialog_msg.setText(msg);
	}

	public void ToastMsg(String msg) {
		MyToast.showMessage(getActivity(), msg);
	}

	public void ToastMsg(int res) {
		MyToast.showMessage(getActivity(), getResources().getString(res));
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button closes the dialog here; dialog_sure has no action unless a
		// subclass overrides onClick.
		if (v.getId() == R.id.dialog_call) {
			tipDialg.dismiss();
		}
	}
}

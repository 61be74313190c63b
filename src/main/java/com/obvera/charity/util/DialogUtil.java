/*
 * Static helpers that open the app's dialogs: list menus, a name editor, an input box, system date
 * and time pickers set to the current moment, a wheel-based date-time picker that writes its
 * result into a TextView, and a list of FetchInfo records. Each call builds a new dialog object
 * and keeps no state between calls, and results come back only through the listener or callback
 * the caller passes in.
 */
package com.obvera.charity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.adapter.CastAboutAdapter;
import com.obvera.charity.bean.FetchInfo;
import com.obvera.charity.widget.dialog.EditGroupNameDialog;
import com.obvera.charity.widget.dialog.EditInputDialog;
import com.obvera.charity.widget.dialog.ListDialog;
import com.obvera.charity.widget.dialog.ListDialog2;
import com.obvera.charity.widget.wheelview.MyAlertDialog;
import com.obvera.charity.widget.wheelview.ScreenInfo;
import com.obvera.charity.widget.wheelview.WheelMain;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 弹窗
 *
 */
public class DialogUtil {

	/**
	 * Takes the menu entries from one of two string-array resources, chosen by hasActive, and
	 * always shows them with a cancel entry.
	 */
	public static void showEliteDialog(Context context, ListDialog.OnDialogItemClickListener itemClickListener, boolean hasActive) {
		List<String> data = null;

		if (hasActive) {
			data = Arrays.asList(context.getResources().getStringArray(R.array.elite_active));
		} else {
			data = Arrays.asList(context.getResources().getStringArray(R.array.elite_noactive));
		}

		showListDialog(context, data, itemClickListener, true);
	}

	public static void showEditGroupNameDialog(Context context, String fdNickName, EditGroupNameDialog.OnEditCallBack callBack) {
		new EditGroupNameDialog(context, fdNickName).build(callBack).show();
	}

	public static void showInputDialog(Context context, String fdNickName, String title, String hitContent,
			EditGroupNameDialog.OnEditCallBack callBack, View view, boolean showTip) {
		new EditInputDialog(context,fdNickName,title,hitContent).build(callBack,showTip).show(view);
	}

	/**
	 * Only build is called on the new dialog here; no show() call follows it.
	 */
	public static void showListDialog(Context context, List<String> data, ListDialog.OnDialogItemClickListener itemClickListener, boolean hasCancel){
		new ListDialog(context,hasCancel).build(data, itemClickListener);
	}

	public static void showListDialog2(Context context, List<String> data, ListDialog2.OnDialogItemClickListener itemClickListener, boolean hasCancel){
		new ListDialog2(context,hasCancel).build(data, itemClickListener);
	}

	/**
	 * Calendar.MONTH is zero-based, which is the convention DatePickerDialog also takes, so the
	 * value passes through unchanged; for example, March is passed as 2.
	 */
	public static void showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack){
	    Calendar calendar = Calendar.getInstance();
	    int year = calendar.get(Calendar.YEAR);
	    int monthOfYear = calendar.get(Calendar.MONTH);
	    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

	    new DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth).show();
	}

	public static void showTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack){
		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// The last argument selects 24-hour mode, so an hour read from HOUR_OF_DAY such as 15 is
		// shown as 15, not 3.
		new TimePickerDialog(context, callBack, hourOfDay, minute, true).show();
	}

	public static void showDatePickerDialogAndUpdate(final Activity act, final TextView tvDeadLine){
		View timepickerview = LayoutInflater.from(act).inflate(R.layout.layout_timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(act);
		// Final because the confirm listener below reads its time only when the button is pressed.
		final WheelMain mWheelMain = new WheelMain(timepickerview, true);
		// The screen height is stored on the wheel before initDateTimePicker runs.
		mWheelMain.screenheight = screenInfo.getHeight();

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		mWheelMain.initDateTimePicker(year, month, day, hour, min);

		MyAlertDialog dialog =new MyAlertDialog(act).builder().setTitle("请设置行程时间").setView(timepickerview)
				.setNegativeButton(act.getResources().getString(R.string.cancel), null);
		// Confirm copies getTime(false) into the TextView; cancel was given no listener, so
		// nothing writes to the TextView on cancel.
		dialog.setPositiveButton(act.getResources().getString(R.string.confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvDeadLine.setText(mWheelMain.getTime(false));
			}
		});

		dialog.show();
	}

	public static void showExportMoneyDialog(Context context, List<FetchInfo> fetchList){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Inflated without a parent and handed to the builder; CastAboutAdapter renders the
		// FetchInfo rows, and the dialog gets no buttons.
		View mydialog =LayoutInflater.from(context).inflate(R.layout.dialog_cast_about, null);
		ListView castLv = (ListView) mydialog.findViewById(R.id.dialog_cast_listview);
		CastAboutAdapter adapter = new CastAboutAdapter(context, fetchList);
		castLv.setAdapter(adapter);
		builder.setView(mydialog);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}

/*
 * Loads the city data on a background thread while a progress dialog covers the screen. The
 * constructor builds and shows the dialog at once, doInBackground runs CityManager.LoadCity with
 * the stored context, and onPostExecute dismisses the dialog back on the UI thread and calls the
 * listener only when loading returned true.
 */
package com.obvera.charity.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvera.charity.bean.Cityinfo;
import com.obvera.charity.util.CityManager;

import java.util.ArrayList;
import java.util.HashMap;

public class GetCityListAsyncTask extends AsyncTask<Object, Integer, Boolean>{

	private ProgressDialog pDialog;
	private LoadFinshListener listener;
	public  ArrayList<String> allCityList;
	public   HashMap<String, ArrayList<String>> city_map ;
	public   HashMap<String, ArrayList<Cityinfo>> couny_map ;
	public  ArrayList<String> province_list ;
	private Context context;
	public interface LoadFinshListener {
		void loadisFinsh();
	}
	public GetCityListAsyncTask(Context context ,LoadFinshListener listener) {
		this.context = context;
		this.listener = listener;
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("加载城市列表中...");
		Log.d("lcc", "------------0---------");
		// The context is cast to Activity, so it must be one or the constructor throws; the dialog
		// is shown only while that activity is not finishing.
		if (!((Activity) context).isFinishing()) {
			pDialog.show();
		}
	}
	@Override
	protected Boolean doInBackground(Object... params) {
	CityManager cityManager = new CityManager(context);
	boolean bool = cityManager.LoadCity();
	return bool;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		pDialog.dismiss();
		// On false the dialog still closes but the listener is not called, so the caller gets no
		// callback at all.
		if (result) {
			listener.loadisFinsh();
		}
		super.onPostExecute(result);
	}
	

}

/*
 * Gathers phone numbers and their names from the device contacts and then from the SIM card on a
 * background thread, and hands them to the listener on the UI thread. doInBackground fills
 * PhoneNumberList and localphoneMap from the phone contacts first and reads the SIM only if that
 * step succeeded. onPostExecute then reports the two collections through loadisFinsh, or calls
 * loadisFail. Each reader strips blanks from a number with NormalUtil.replaceBlank before storing
 * it, so map keys are the stripped numbers.
 */
package com.obvera.charity.asyncTask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obvera.charity.util.NormalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetContastListAsyncTask extends AsyncTask<Object, Integer, Boolean>{

	private Context mContext;
	/**
	 * Numbers in read order; a number seen twice appears twice here, while the map keeps one entry
	 * for it.
	 */
	private List<String> PhoneNumberList =new ArrayList<String>();
	private LoadFinshListener listener;
	/**
	 * Maps stripped number to name; a later put with the same number replaces the earlier name.
	 */
	private Map<String, String> localphoneMap = new HashMap<String, String>();
	public interface LoadFinshListener {
		void loadisFinsh(Map<String, String> localphoneMap,List<String> PhoneNumberList);
		public void loadisFail();
	}
	public GetContastListAsyncTask(Context context, LoadFinshListener listener) {
		this.listener = listener;
		mContext = context;
	}
	@Override
	protected Boolean doInBackground(Object... params) {
		// Order matters: the SIM read runs only after the phone read succeeds, so for a number
		// present in both, the SIM name overwrites the contact name in the map; a failed phone
		// read skips the SIM and reports failure.
		boolean bo_phone = getLocalContactsInfos();
		if (bo_phone) {
			boolean bo_sim = getSIMContactsInfos();
			return bo_sim;
		}else{
			return false;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {

		// Runs on the UI thread and passes the very list and map objects the background thread
		// filled.
		if (result) {
			listener.loadisFinsh(localphoneMap,PhoneNumberList);
		}else {
			listener.loadisFail();
		}
		super.onPostExecute(result);
	}

	/*
	 * 从 data 表中查询电话号码和名称类型（mimetype）的数据，再按联系人ID查询手机号码
	 */

	private boolean ReadLocalPhone() {
		// Reads name and phone rows from the Data table, then for each row fetches that contact's
		// numbers from the Phone table and records each number under the row's display name.
		Cursor cursor = null;
		try {
			Log.d("lcc", "------------2---------");
			ContentResolver cr = mContext.getContentResolver();
			// SQL AND binds tighter than OR, so the account_type test applies only to the name
			// rows, not to the phone rows.
			cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, // 要查询的列，所有的列都在Data这个URI下
					"mimetype='vnd.android.cursor.item/phone_v2' or mimetype='vnd.android.cursor.item/name' and account_type!='com.tencent.mm.account'", // 查询条件，查询出存放电话号码和名称这个Mimetype类型中的数据
					null, "mimetype desc");
			int count = 0;
			while (cursor.moveToNext()) {
				// 获取联系人名称
				int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				String contact = cursor.getString(nameFieldColumnIndex);
				Log.d("lcc", "----contact----------" + contact);

				// 获取联系人ID
				String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				count++;
				Log.d("lcc", "----ContactId----------" + (count - 1));
				int typeindex = cursor.getColumnIndex("data2");
				cursor.getInt(typeindex);
				// count is raised before this test, so rows 1 to 90 are processed and reaching row
				// 91 ends the read with success.
				if(count>90){//最多只取90个联系人
					return true;
				}
				Cursor phone;
				// A failed number query skips only this contact; the outer loop goes on with the
				// next row.
				try {
					phone = cr.query(CommonDataKinds.Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + ContactId, null, null);
				} catch (Exception e) {
					continue;
				}
				while (phone.moveToNext()) {
					// 获取该联系人手机号码
					String PhoneNumber = phone.getString(phone.getColumnIndex(CommonDataKinds.Phone.NUMBER));
					String phonenum = NormalUtil.replaceBlank(PhoneNumber);
					Log.d("lcc", "----phonenum----------" + phonenum);
					PhoneNumberList.add(phonenum);// 手机号存这了
					localphoneMap.put(phonenum, contact);
					
				}
			}
		} catch (Exception e) {
			Log.d("lcc", "获取手机联系人失败" + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;

	}
	/**
	 * 得到手机通讯录联系人信息
	 */
	public boolean getLocalContactsInfos(){
		ContentResolver cr = mContext.getContentResolver();
		Uri PHONES_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// Only these four columns are fetched; the loop reads just the name and the number.
		final String [] PHONES_PROJECTION = new String[] {
				Phone.CONTACT_ID,
				Phone.DISPLAY_NAME,
				Phone.NUMBER,
				Photo.PHOTO_ID
		};
		Cursor cur = null;
		try{
			cur = cr.query(PHONES_CONTENT_URI, PHONES_PROJECTION, null, null, null);
			// A null cursor leaves both collections untouched and still counts as success.
			if (null != cur) {
				int count = 0;
				while (cur.moveToNext()) {
					String name = cur
							.getString(cur
									.getColumnIndex(Phone.DISPLAY_NAME));
					String phone = cur
							.getString(cur
									.getColumnIndex(Phone.NUMBER));
					// Each Phone row holds one number, so a contact with two numbers adds two list
					// entries, both mapped to the same name.
					phone = NormalUtil.replaceBlank(phone);
							PhoneNumberList.add(phone);
							localphoneMap.put(phone, name);
							count++;
							Log.d("lcc", "----->" + (count - 1));
						
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return true;
	}
	
	/**
	 * 获取SIM通讯录联系人信息
	 */
	public boolean getSIMContactsInfos() {
		TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = Uri.parse("content://icc/adn");
		Cursor cursor = null;
		try {
			// A null cursor makes moveToNext throw inside the try; the catch turns that into a
			// false result.
			cursor = cr.query(uri, null, null, null, null);
			while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String phone = cursor.getString(cursor.getColumnIndex("number"));
					phone = NormalUtil.replaceBlank(phone);
						// SIM numbers go into the map only, so the list passed to the listener
						// holds phone-contact numbers alone.
						localphoneMap.put(phone, name);
								
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}
}

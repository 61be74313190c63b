/*
 * Lets the user write a post of text and up to nine photos, tag it with a place from the location
 * client, and upload it. The launching intent's "Mode" extra decides whether a picker or the
 * camera opens at once. Picked images return through onActivityResult, are scaled in
 * startPhotoZoom and inserted into photolist, which GridphotoApater draws. photolist, ismaxphoto
 * and the add-button bitmap mBm are shared state: while the grid is not full, its last entry is
 * mBm. SendMessage reads that list and the location fields and posts them with mAbHttpUtil, and
 * HttpListener closes the screen when the server reports success.
 */
package com.obvera.charity.activity.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbJsonUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends BaseActivity {

	private GridView mGViewSendMsg;
	/**
	 * Photos in grid order. While ismaxphoto is false, the last entry is the add-button bitmap
	 * mBm, so the real photo count is size minus one.
	 */
	private List<Bitmap> photolist = new ArrayList<Bitmap>();
	private GridphotoApater mGpApater;
	private Bitmap mBm;
	private TextView mCityview;
	private ImageView mIvcity;
	private PopupWindow mPopupWindow2;
	private AlertDialog mTipDialg;
	private EditText mEtMsg;
	/**
	 * True when nine photos fill the grid and the add-button entry has been removed from
	 * photolist.
	 */
	private boolean ismaxphoto;
	private LocationClient mLocationClient;
	private BDLocationListener mLocListener;
	/**
	 * Set when a fix with a city arrives. Cleared when the user removes the place or confirms the
	 * empty-post dialog.
	 */
	private boolean isPositionsuccess;
	private LinearLayout cityLy;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Province, city and district joined with no separator. It stays empty until the first fix,
	 * and SendMessage will not post while it is empty.
	 */
	private String mLocalcity = "";
	private int mMode;
	/**
	 * These three values match the "Mode" intent extra read in intState.
	 */
	private final int text = 1;
	private final int photoalbum = 2;
	private final int takepicture = 3;
	/**
	 * Target file for the camera shot. It is read back when request code 4 returns.
	 */
	private File outImage;
	/**
	 * Passed to setResult when the post succeeds.
	 */
	private static final int SENDDYNAMIC = 11;
	private ArrayList<String> pathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		actionBar.hide();
		initView();
		// initData must run before intState, because intState appends mBm and initData is what
		// assigns it.
		initData();
		intState();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		mGViewSendMsg = (GridView) findViewById(R.id.gridView_sendmessage);
		mCityview = (TextView) findViewById(R.id.tv_localcity);
		mIvcity = (ImageView) findViewById(R.id.iv_city);
		mEtMsg = (EditText) findViewById(R.id.editText1);
		cityLy = (LinearLayout) findViewById(R.id.sendmsg_city);
		mCityview.setText("正在定位中...");
		GetlocalCity();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mGpApater = new GridphotoApater();
		mGViewSendMsg.setAdapter(mGpApater);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_add_img);
		BitmapDrawable db = (BitmapDrawable) drawable;
		// This bitmap is appended as the trailing add cell of the grid.
		mBm = db.getBitmap();
	}

	/**
	 * 根据接收的不同而执行不同的操作
	 */
	private void intState() {
		// A missing extra means text mode 1, which leaves photolist empty, so the grid shows no
		// cells.
		int mode = getIntent().getIntExtra("Mode", 1);
		mMode = mode;
		switch (mode) {
		case text:
			break;
		case photoalbum:
			// startActivityForResult returns at once, so mBm is appended before any image arrives.
			// startPhotoZoom relies on mBm being last.
			toPhotoalbum();
			photolist.add(mBm);
			break;
		case takepicture:
			toTakepic();
			photolist.add(mBm);
			break;

		default:
			break;
		}

	}

	private void toTakepic() {
		// The file name is fixed, so each capture writes to the same path and replaces the
		// previous shot.
		outImage = new File(AbFileUtil.getImageDownloadDir(SendMessageActivity.this) + "/goods.jpg");
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		Uri uri = Uri.fromFile(outImage);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("android.intent.extra.videoQuality", 1);
		startActivityForResult(intent, 4);// 参数常量为自定义的request code,在取返回结果时有用
	}

	private void toPhotoalbum() {
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType("image/*");
		// Request code 3 is handled in onActivityResult, which turns the returned Uri into a path.
		startActivityForResult(getAlbum, 3);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendmessage_cancel:
			iscancel();
			break;
		case R.id.sendmessage_OK:
			SendMessage();
			break;
		case R.id.sendmsg_city:
			if (!isPositionsuccess) {
				mCityview.setText("正在定位中...");
				GetlocalCity();
			} else {
				isdelete();
			}
			break;
		case R.id.btn_Photoalbum:
			toPhotoalbum();
			mPopupWindow2.dismiss();
			break;
		case R.id.btn_Takepictures:
			toTakepic();
			mPopupWindow2.dismiss();
			break;
		case R.id.iv_popwindow_close:
			mPopupWindow2.dismiss();
			break;
		}
		// Every click, handled here or not, is also passed to the base class.
		super.onClick(v);
	}

	/**
	 * 发送消息
	 */
	private void SendMessage() {
		String textMsg = mEtMsg.getText().toString().trim();
		// A size of at most one means no photo: either text mode's empty list or only the add
		// cell. With empty text as well, the reminder is shown.
		if (photolist.size() <= 1 && "".equals(textMsg)) {
			remindMsg();
		} else if (mLocalcity.equals("")) {
			ToastMsg("请稍后还在定位中...");
		} else {
			AbRequestParams params = new AbRequestParams();
			// Text mode sends only description and position, under request code 58.
			if (1 == mMode) {
				params.put("description", textMsg);
				if (isPositionsuccess) {
					params.put("position", mLocalcity);
				} else {
					params.put("position", " ");
				}
				Log.d("lcc", "入参:" + AbJsonUtil.toJson(params.getUrlParams()));
				mAbHttpUtil.post(58, "http://api.example:8080/web-app/app/user/addUserMoodWord.htm", params, new HttpListener());
			} else {
				params.put("description", textMsg);
				if (isPositionsuccess) {
					params.put("position", mLocalcity);
				} else {
					params.put("position", " ");
				}
				int i = photolist.size();
				// Photo mode with only the add cell left posts the same way as text mode.
				if (i == 1) {
					mAbHttpUtil.post(58, "http://api.example:8080/web-app/app/user/addUserMoodWord.htm", params, new HttpListener());
				} else {
					for (int j = 0; j < photolist.size(); j++) {
						// the last cell is the add button unless the grid is full
						if (j <= 0 || j != photolist.size() - 1 || ismaxphoto) {
							Bitmap bitmap = photolist.get(j);
							// Each chosen bitmap becomes bytes under the repeated key
							// "attachments". For example, [p1, p2, add] sends p1 and p2, and a
							// full grid of nine photos sends all nine.
							byte[] bs = BitmapUtil.bitmapToByte(bitmap);
							params.putSameKey("attachments", "jpg", bs);
							params.setContainFile(true);
						}

					}
					mAbHttpUtil.post(59, "http://api.example:8080/web-app/app/user/addUserMood.htm", params, new HttpListener());
				}
			}
		}
	}

	/**
	 * 全为空时的提醒 并去除定位信息
	 */
	private void remindMsg() {
		mTipDialg = new AlertDialog.Builder(this).create();
		mTipDialg.show();
		Window window = mTipDialg.getWindow();
		// The dialog takes three quarters of the screen width: on a 1080-pixel screen, 1080 - 270
		// = 810.
		int screWidth = getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().widthPixels / 4;
		window.setLayout(screWidth, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.diaglog_view);
		Button dialog_call = (Button) window.findViewById(R.id.dialog_call);
		Button dialog_sure = (Button) window.findViewById(R.id.dialog_sure);
		TextView dialog_titl = (TextView) window.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_message);
		dialog_titl.setText("发送的动态不能为空");
		dialog_msg.setVisibility(View.GONE);
		dialog_sure.setText("确定");
		dialog_sure.setTextColor(Color.RED);
		dialog_sure.setHeight(50);
		dialog_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming also drops the place, so the next send posts a blank position.
				isPositionsuccess = false;
				mCityview.setText("添加所在位置");
				mIvcity.setImageResource(R.drawable.ico_add04);
				mTipDialg.dismiss();
			}
		});
		dialog_call.setVisibility(View.GONE);

	}

	/**
	 * 判断是否删除位置 true 定位成功
	 */
	private void isdelete() {
		mTipDialg = new AlertDialog.Builder(this).create();
		mTipDialg.show();
		Window window = mTipDialg.getWindow();
		int screWidth = getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().widthPixels / 4;
		window.setLayout(screWidth, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.diaglog_view);
		Button dialog_call = (Button) window.findViewById(R.id.dialog_call);
		Button dialog_sure = (Button) window.findViewById(R.id.dialog_sure);
		TextView dialog_titl = (TextView) window.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_message);
		dialog_titl.setVisibility(View.GONE);
		dialog_msg.setText("删除之后,你发的动态不展示所在位置");
		dialog_sure.setText("确定");
		dialog_sure.setTextColor(Color.RED);
		dialog_sure.setHeight(50);
		dialog_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isPositionsuccess = false;
				mCityview.setText("添加所在位置");
				mIvcity.setImageResource(R.drawable.ico_add04);
				mTipDialg.dismiss();
			}
		});
		dialog_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTipDialg.dismiss();
			}
		});
	}

	/**
	 * 定位并且显示
	 */
	private void GetlocalCity() {
		// The client is shared through application, not owned by this activity. One listener
		// is registered on it and removed at destroy.
		mLocationClient = application.mLocationClient;
		if (mLocListener == null) {
		// The listener is registered only once per activity. Later calls from the city row just
		// reapply the options and restart the client.
		mLocationClient.registerLocationListener(mLocListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation arg0) {
				// Fixes without a city are ignored and the client keeps running.
				if (arg0.getCity() != null) {
					String strPro = arg0.getProvince();
					String strCity = arg0.getCity();
					String strdis = arg0.getDistrict();
					mLocalcity = strPro + strCity + strdis;
					mCityview.setText(mLocalcity);
					mIvcity.setImageResource(R.drawable.btn_close03);
					isPositionsuccess = true;
					// Stopping after the first fix with a city keeps later fixes from overwriting
					// the shown place.
					mLocationClient.stop();
				}
			}
		});
		}
		InitLocation();
		mLocationClient.start();
	}

	@Override
	protected void onStop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Locating resumes only if no city has been found yet.
		if (mLocationClient != null && mLocalcity.equals("")) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the shared client from calling into this destroyed activity.
		if (mLocationClient != null && mLocListener != null) {
			mLocationClient.unRegisterLocationListener(mLocListener);
		}
		super.onDestroy();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType("gcj02");
		int span = 1000;
		// Repeated scans with a span of 1000 continue until the listener stops the client.
		option.setScanSpan(span);
		// Address data is requested because the listener builds the place from province, city and
		// district.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	private void iscancel() {
		mTipDialg = new AlertDialog.Builder(this).create();
		mTipDialg.show();
		Window window = mTipDialg.getWindow();
		int screWidth = getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().widthPixels / 4;
		window.setLayout(screWidth, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.diaglog_view);
		Button dialog_call = (Button) window.findViewById(R.id.dialog_call);
		Button dialog_sure = (Button) window.findViewById(R.id.dialog_sure);
		TextView dialog_titl = (TextView) window.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_message);
		dialog_titl.setText("退出此处编辑");
		dialog_msg.setVisibility(View.GONE);
		dialog_sure.setText("退出");
		dialog_sure.setTextColor(Color.RED);
		dialog_sure.setHeight(50);
		dialog_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming leaves without posting. The other button only closes the dialog.
				finish();
			}
		});
		dialog_call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTipDialg.dismiss();
			}
		});
	}

	/**
	 * 照片的适配器
	 */
	private final class GridphotoApater extends BaseAdapter {
		/**
		 * The count includes the trailing add cell when it is present.
		 */
		public int getCount() {
			return photolist.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int pos, View arg1, ViewGroup arg2) {
			// A fresh view is inflated on every call and convertView is ignored, so each listener
			// binds the current position.
			View inflate = getLayoutInflater().inflate(R.layout.sendmsg_gridphoto, null);
			ImageView ivpic = (ImageView) inflate.findViewById(R.id.iv_pic);
			ImageView ivdelete = (ImageView) inflate.findViewById(R.id.iv_delete);
			Bitmap bitmap = photolist.get(pos);
			ivpic.setImageBitmap(bitmap);
			final int position = pos;
			OnClickListener piClickListener = new OnClickListener() {

				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.iv_pic:
						showAddwindow(view);
						break;
					case R.id.iv_delete:
						// Removing a photo shifts later photos down. When the grid was full, mBm
						// is appended again so the add cell comes back.
						photolist.remove(position);
						mGpApater.notifyDataSetChanged();
						if (ismaxphoto) {
							photolist.add(mBm);
							ismaxphoto = false;
						}
						break;
					}
				}
			};
			// Only the trailing add cell hides its delete icon and opens the picker popup on tap.
			// A full grid has no such cell.
			if (pos == photolist.size() - 1 && !ismaxphoto) {
				ivdelete.setVisibility(View.GONE);
				ivpic.setOnClickListener(piClickListener);
			}
			ivdelete.setOnClickListener(piClickListener);
			return inflate;
		}
	}

	private void showAddwindow(View view) {
		View addview = LayoutInflater.from(this).inflate(R.layout.pop_window_add, null);
		addview.findViewById(R.id.btn_text).setVisibility(View.GONE);
		// The popup covers the whole display on a transparent background. The album, camera and
		// close cases in onClick dismiss it, so it must exist before those buttons can be pressed.
		mPopupWindow2 = new PopupWindow(addview, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager()
				.getDefaultDisplay().getHeight());
		mPopupWindow2.setTouchable(true);
		mPopupWindow2.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		mPopupWindow2.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the exit confirmation instead of closing straight away.
		iscancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("lcc", "intent==========>" + data);
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// Code 5 carries a cropped bitmap in the "data" extra, which is inserted before the
			// add cell.
			if (requestCode == 5) {
				if (data != null) {
					// 从数据中取出并创建裁剪后的图片，data的内容参考API文档
					// 设置裁剪后返回结果为data，即一个Bitmap（不是原图）
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap bitmap = bundle.getParcelable("data");
						photolist.add(photolist.size() - 1, bitmap);
						mGpApater.notifyDataSetChanged();

					}
				} else {
					Log.e("lcc", "zoomPic is Fail");
				}
			}

			if (requestCode == 3) {
				Uri originalUri = data.getData();
				// The album Uri is turned into a file path by StorageUtil before scaling.
				startPhotoZoom(StorageUtil.getPath(this, originalUri));

			}
			if (requestCode == 4) {
				startPhotoZoom(outImage.getAbsolutePath());
			}
		}

	}

	public void startPhotoZoom(String paths) {
		// The scaled copy, not the original file, is what the grid shows and what gets uploaded.
		Bitmap bitmap = BitmapUtil.getSmallBitmap(paths, 320);
		byte[] bitmapByte = NormalUtil.Bitmap2Bytes(bitmap);
		Log.d("lcc","图片大小："+bitmapByte.length/1024);
		// Integer division truncates, so 4,000,000 bytes gives 3906 KB, then 3, and is accepted.
		// Rejection starts at 4,194,304 bytes.
		if(bitmapByte.length/1024/1024>3){
			ToastMsg("请选择小于3m的图片上传");
		}else{
			// The photo goes before the add cell: [p1, add] becomes [p1, p2, add].
			photolist.add(photolist.size() - 1, bitmap);
			// Nine photos plus the add button make 10 cells. The add button (index 9) is dropped
			// before the grid is told, which caps the grid at nine photos.
			if (photolist.size() == 10) {
				photolist.remove(9);
				ismaxphoto = true;
			}
			mGpApater.notifyDataSetChanged();
		}
	}

	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			// The isFinishing check keeps a late response from touching a closing screen.
			if (!isFinishing()) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// The value is unused, but a missing "code" key throws JSONException, and then
					// no toast is shown.
					jsonObject.getString("code");
					String resultMsg = jsonObject.getString("message");
					boolean resultsuc = jsonObject.getBoolean("success");
					// On success the caller receives result 11 and this screen closes. Otherwise
					// the server's message is shown and editing can go on.
					if (resultsuc) {
						ToastMsg("动态发布成功~");
						setResult(SENDDYNAMIC);
						finish();
					} else {
						ToastMsg(resultMsg);
					}
				} catch (JSONException e) {
					// A parse failure is only logged, and the screen stays open.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			if (!isFinishing()) {
				// The base class's progress dialog stays up from the start of the request until
				// onFinish.
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			if (!isFinishing()) {
				pDialog.dismiss();
			}
		}

		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
			if (!isFinishing()) {
				ToastMsg("发送失败"+content);
				Log.e("发送失败", content);
			}
		}

	}

}

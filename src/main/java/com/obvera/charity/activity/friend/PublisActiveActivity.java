/*
 * Lets the user create or edit a group activity with a title, content, address, start and end
 * times and up to nine photos, then posts everything to the server as a multipart form. When
 * launched with an activity id, getData fetches that record and displayActiveDetail fills the
 * fields. It also downloads the record's images into local files, so they are resent like newly
 * chosen photos. The address comes from the application's shared location client, which writes
 * province, city and district into the address field and then stops. mPhotoPathList and the
 * thumbnails in mLayoutSelectedPhoto are kept in step, and a success reply opens ChatActivity for
 * the group.
 */
package com.obvera.charity.activity.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbFileUtil;
import com.ab.util.AbJsonUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.bean.ActiveBean;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.GetPictureUtil;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.StorageUtil;
import com.obvera.charity.widget.dialog.ListDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述 : 发布活动
 */
public class PublisActiveActivity extends BaseActivity {

	private EditText mETTitle, mETContent, mETLocation;
	private TextView mTVStartTime, mTVEndTime;
	/**
	 * Local paths of the photos to upload, in the order they were added; each entry has one
	 * thumbnail, and commitToPublisActive reads every path listed here.
	 */
	private List<String> mPhotoPathList = new ArrayList<String>();
	private LinearLayout mLayoutSelectedPhoto;
	private ImageView mIvAddPhoto, mIVLocation;
	// 打开照相机
	private File outImage;
	/** 拍照--切图flag */
	private static final int ACTION_CUTTING = 5001;

	/**
	 * Group id taken from the launching intent and sent as fdGroupId; it stays null if the extra
	 * is absent.
	 */
	private String mGroupID;
	// ----------定位---------
	private LocationClient mLocationClient;
	/**
	 * Created at most once, so repeated initLocation calls from the location icon or a rejected
	 * submit do not register duplicate listeners; onDestroy unregisters it.
	 */
	private BDLocationListener mLocationListener;
	/**
	 * Minute-precision pattern shared by displayActiveDetail and getTime; on submit the time text
	 * gains ":00" for seconds.
	 */
	private SimpleDateFormat mFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target file after the activity is recreated while the camera app was
		// in front; without it the camera branch of onActivityResult would find outImage null.
		if (savedInstanceState != null) {
			String outImagePath = savedInstanceState.getString("out_image");
			if (outImagePath != null) {
				outImage = new File(outImagePath);
			}
		}
		setContentView(R.layout.activity_active_publish);
		setLastText(getString(R.string.publish));
		mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Views must be bound before listeners and getData use them; locating starts at once, and
		// if edit data arrives later displayActiveDetail stops the client and overwrites the
		// address.
		initViews();
		initListener();
		getData();
		initLocation();
	}

	private void initViews() {
		mETTitle = (EditText) findViewById(R.id.et_title);
		mETContent = (EditText) findViewById(R.id.et_content);
		mETLocation = (EditText) findViewById(R.id.et_location);
		mTVStartTime = (TextView) findViewById(R.id.tv_start_time);
		mTVEndTime = (TextView) findViewById(R.id.tv_end_time);
		mLayoutSelectedPhoto = (LinearLayout) findViewById(R.id.layout_selecte_photo);
		mIvAddPhoto = (ImageView) findViewById(R.id.iv_add_photo);
		mIVLocation = (ImageView) findViewById(R.id.iv_location);
	}

	private void initListener() {
		mIvAddPhoto.setOnClickListener(this);
		mIVLocation.setOnClickListener(this);
		mTVStartTime.setOnClickListener(this);
		mTVEndTime.setOnClickListener(this);
	}

	// -------------状态传递
	public static final String FLAG_GROUP_ID = "group_id";
	public static final String FLAG_ACTIVE_ID = "active_id";

	private void getData() {
		mGroupID = getIntent().getStringExtra(FLAG_GROUP_ID);
		String activeID = getIntent().getStringExtra(FLAG_ACTIVE_ID);
		// Without an activity id nothing is fetched and the form starts empty, in create mode.
		if (!TextUtils.isEmpty(activeID)) {
			// 根据ActiveID去查询活动的详细信息
			String url = "http://server.example:8080/web-app/app/active/view.ajax";
			AbRequestParams params = new AbRequestParams();
			params.put("id", activeID);
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart(int requestCode) {
					pDialog.show();
				}

				@Override
				public void onFinish(int requestCode) {
					// The progress dialog is dismissed 500 ms after the request finishes rather
					// than immediately.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pDialog.dismiss();
						}
					}, 500);
				}

				@Override
				public void onFailure(int requestCode, int statusCode,
						String content, Throwable error) {
					ToastMsg(R.string.bad_network);
				}

				@Override
				public void onSuccess(int requestCode, int statusCode,
						String content) {
					try {
						JSONObject json = new JSONObject(content);
						// The record is expected under "info"; a parse error is only printed, and
						// the fields stay empty.
						JSONObject info = json.getJSONObject("info");
						mActiveBean = (ActiveBean) AbJsonUtil.fromJson(
								info.toString(), ActiveBean.class);
						displayActiveDetail();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	private ActiveBean mActiveBean;

	/**
	 * Fills the form from mActiveBean; it stops the location client first so a later fix cannot
	 * overwrite the stored address.
	 */
	protected void displayActiveDetail() {
		mETTitle.setText(mActiveBean.fdSubjectName);
		mETContent.setText(mActiveBean.fdContext);
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mETLocation.setText(mActiveBean.fdAddress);
		long fdStartTime = mActiveBean.fdStartTime;
		// Times arrive as epoch milliseconds and are formatted with mFormat, so
		// commitToPublisActive can append ":00" to them like any other value.
		String startTime = mFormat.format(new Date(fdStartTime));
		mTVStartTime.setText(startTime);
		long fdEndTime = mActiveBean.fdEndTime;
		String endTime = mFormat.format(new Date(fdEndTime));
		mTVEndTime.setText(endTime);
		List<ActiveBean.ActiveImage> activeImage = mActiveBean.activeImage;
		for (int i = 0; i < activeImage.size(); i++) {
			ActiveBean.ActiveImage image = activeImage.get(i);
			String fdImageUrl = image.fdImageUrl;
			// Each image is fetched at 400x400 and saved to a new file in the download directory;
			// adding its path lets an edit resend the existing photos as attachments.
			mAbImageLoader.download(fdImageUrl, 400, 400,
					new AbImageLoader.OnImageListener2() {

						@Override
						public void onSuccess(Bitmap bitmap) {
							outImage = new File(
									AbFileUtil
											.getImageDownloadDir(PublisActiveActivity.this)
											+ GetPictureUtil.getPhotoFileName());
							BitmapUtil.saveBitmap(bitmap, outImage);
							String path = outImage.getAbsolutePath();
							mPhotoPathList.add(path);
							displaySelectedPhoto(bitmap, path);
						}

						@Override
						public void onLoading() {

						}

						@Override
						public void onError() {

						}

						@Override
						public void onEmpty() {

						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionbar_last_Tv:// 发布活动
			commitToPublisActive();
			break;
		case R.id.iv_add_photo:// 添加图片
			// At nine photos the click is refused and the add button hidden; deleting a thumbnail
			// makes it visible again.
			if (mPhotoPathList.size() == 9) {
				ToastMsg("只能添加9张图片哦!");
				mIvAddPhoto.setVisibility(View.GONE);
				return;
			}
			String[] array = getResources().getStringArray(R.array.get_photo);
			DialogUtil.showListDialog(PublisActiveActivity.this, Arrays.asList(array),
					new ListDialog.OnDialogItemClickListener() {

						@Override
						public void onDialogItemClick(int position, String title) {
							// Position 0 opens the gallery, handled by the album case in
							// onActivityResult. Position 1 launches the camera writing to
							// outImage, which that method reads back.
							switch (position) {
							case 0:// 本地相册
								GetPictureUtil
										.getPicFromLocal(PublisActiveActivity.this);
								break;
							case 1:// 照相机
								outImage = new File(
										AbFileUtil
												.getImageDownloadDir(PublisActiveActivity.this)
												+ "/"
												+ GetPictureUtil
														.getPhotoFileName());
								Uri uri = Uri.fromFile(outImage);
								GetPictureUtil.getPicFromCamera(
										PublisActiveActivity.this, uri);
								break;

							default:
								break;
							}
						}
					}, false);
			break;
		case R.id.tv_start_time:
			DialogUtil.showDatePickerDialogAndUpdate(this, mTVStartTime);
			break;
		case R.id.tv_end_time:
			DialogUtil.showDatePickerDialogAndUpdate(this, mTVEndTime);
			break;
		case R.id.iv_location:
			initLocation();
			break;
		// These two ids belong to the back-press confirmation from toShowDialog: cancel only
		// closes the dialog, while confirm discards the form by finishing.
		case R.id.dialog_call:
			tipDialg.dismiss();
			break;
		case R.id.dialog_sure:
			finish();
			break;
		default:
			break;
		}
	}

	/* 获取经纬度 */
	private void initLocation() {
		mLocationClient = application.mLocationClient;
		// The placeholder text lets commitToPublisActive tell that no address has been resolved
		// yet.
		mETLocation.setText("获取位置中...");
		if (mLocationListener == null) {
		mLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes without a city are ignored, and the client keeps scanning until one
				// arrives.
				if (location.getCity() != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(location.getProvince()).append(location.getCity())
							.append(location.getDistrict());
					mETLocation.setText(sb.toString());
					mLocationClient.stop();// 停止定位
				}
			}
		};
		mLocationClient.registerLocationListener(mLocationListener);
		}
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置经纬度模式
		option.setCoorType("gcj02");
		// A 1000 ms scan interval gives repeated fixes until one carries a city and the listener
		// stops the client.
		int span = 1000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 方法描述: 提交到后台服务器 <br/>
	 * 方法名 : commitToPublisActive <br/>
	 * 返回类型 : void <br/>
	 */
	private void commitToPublisActive() {
		String title = mETTitle.getText().toString();
		String inputContent = mETContent.getText().toString();
		String location = mETLocation.getText().toString();
		String startTime = mTVStartTime.getText().toString();
		String endTime = mTVEndTime.getText().toString();
		Log.d("lcc", "startTime-->" + startTime);
		// Title and content must each be at least 4 characters; checkIsLegal shows its own toast,
		// so this just returns.
		if (!checkIsLegal(title) || !checkIsLegal(inputContent)) {
			return;
		}
		// The placeholder counts as no address; locating is restarted only if the client is not
		// already running.
		if (TextUtils.isEmpty(location) || "获取位置中...".equals(location)) {
			ToastMsg("请输入活动地址");
			if (!mLocationClient.isStarted())
				initLocation();
			return;
		}
		if (TextUtils.isEmpty(startTime)) {
			ToastMsg("请选择开始时间");
			return;
		}
		if (TextUtils.isEmpty(endTime)) {
			ToastMsg("请选择结束时间");
			return;
		}
		String url = "http://server.example:8080/web-app/app/active/save.ajax";
		Log.d("lcc", "url--->" + url);
		AbRequestParams params = new AbRequestParams();
		params.put("fdGroupId", mGroupID);
		if (mActiveBean != null) {
			params.put("id", mActiveBean.id);
		}
		params.put("fdSubjectName", title);
		// The minute-precision text, such as "HH:mm", gains ":00" so the server receives seconds.
		params.put("fdStartTime", startTime + ":00");
		params.put("fdEndTime", endTime + ":00");
		params.put("fdContext", inputContent);
		params.put("fdAddress", location);
		if (mPhotoPathList.size() > 0) {
			// Every photo shown is sent, each as its own part under the same "attachments" key.
			for (String path : mPhotoPathList) {
				Log.d("lcc", "图片--->" + path);
				try {
					// Each file is read whole into memory; any read failure aborts the submit with
					// a toast, and nothing is sent.
					RandomAccessFile file = new RandomAccessFile(path, "r");
					byte[] data = new byte[(int) file.length()];
					file.readFully(data);
					file.close();
					params.putSameKey("attachments", new File(path).getName(), data);
				} catch (IOException e) {
					ToastMsg("选择的图片格式存在问题");
					return;
				}
			}
		} else {
			// With no photos, an empty part named "noimage" is still sent, and
			// setContainFile(true) keeps the request in file-upload form.
			byte[] nullbyte = new byte[] {};
			params.put("attachments", "noimage", nullbyte);
			params.setContainFile(true);
		}
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart(int requestCode) {
				// Skips showing or dismissing the dialog when the activity is already finishing.
				if (!isFinishing()) {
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
			public void onFailure(int requestCode, int statusCode,
					String content, Throwable error) {
				ToastMsg(R.string.bad_network);
			}

			@Override
			public void onSuccess(int requestCode, int statusCode,
					String content) {
				Log.d("lcc", "content:" + content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// code：返回码（0.成功）
					// message：返回消息
					String msg = jsonObject.optString("message");
					// The server's message is shown whatever the code, while only code "0"
					// continues to the chat screen.
					ToastMsg(msg);
					if (jsonObject.optString("code").equals("0")) {
						JSONObject infoJson = jsonObject.optJSONObject("info");
						if (infoJson != null) {
							// Builds the activity card sent to the chat: the title goes under
							// "description" and the content under "subTitle".
							JSONObject json = new JSONObject();
							try {
								json.put("id", infoJson.optString("id"));
								json.put("image", infoJson.optString("image"));
								json.put("subTitle", inputContent);
								json.put("description", title);
							} catch (JSONException e) {
								return;
							}
							// 在这里执行一次活动的跳转，
							Intent intent = new Intent(PublisActiveActivity.this,
									ChatActivity.class);
							intent.putExtra("groupId",
									infoJson.optString("hxGroupId"));
							intent.putExtra("fdNickName",infoJson.optString("groupName"));
							intent.putExtra("chatType", 2);
							intent.putExtra("TextChatType", "3");//活动信息的label
							intent.putExtra("imagurl", application.getUserheadImag());// 用当前自己的头像
							intent.putExtra("MYNAME",
									application.getCurrentUserName());// 传递名称
							intent.putExtra("ChatContent", json.toString());// 传递活动内容
							startActivity(intent);
							// Finishing means going back from the chat does not return to the
							// filled form.
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 方法描述: 时间 <br/>
	 * 方法名 : getTime <br/>
	 * 返回类型 : long <br/>
	 */
	private long getTime(String text) {
		try {
			Date parse = mFormat.parse(text);
			return parse.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 123312321l;
	}

	private boolean checkIsLegal(String title) {
		// Null, empty or short text fails: "abc" is rejected, while "abcd" passes.
		if (!TextUtils.isEmpty(title) && title.length() >= 4) {
			return true;
		}
		ToastMsg("请输入大于4个字符");
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so a camera cancel leaves the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 60003:// 从相册选择
				if (data != null) {
					Uri uri = data.getData();
					String fileName = StorageUtil.getPath(this, uri);
					// A path already in the list is rejected before any decoding.
					if (mPhotoPathList.contains(fileName)) {
						ToastMsg("该文件已经添加过了");
						return;
					}
					// Files that fail BitmapUtil's picture check are refused with a format toast.
					if (BitmapUtil.isNullPicture(fileName)) {
						ToastMsg("选择的图片格式存在问题");
						return;
					}
					if (checkPhotoIsExist(fileName)) {
						Bitmap bitmap = BitmapUtil.getSmallBitmap(fileName, 400,
								400);
						displaySelectedPhoto(bitmap, fileName);
						mPhotoPathList.add(fileName);
					}
				}
				break;
			case 60004:// 照相机
				// Depends on outImage having been set before the camera was launched, or restored
				// in onCreate.
				String path = outImage.getAbsolutePath();
				Bitmap result = BitmapUtil.getSmallBitmap(path, 400, 400);
				displaySelectedPhoto(result, path);
				mPhotoPathList.add(path);

				break;
			}
		}
	}

	private boolean checkPhotoIsExist(String fileName) {
		return new File(fileName).exists();
	}

	/**
	 * 方法描述: 显示选中的图片，并可删除 <br/>
	 * 方法名 : displaySelectedPhoto <br/>
	 * 返回类型 : void <br/>
	 * 参数 : bitmap <br/>
	 */
	private void displaySelectedPhoto(Bitmap bitmap, final String path) {
		// Thumbnails are 100dp squares inserted before the layout's last child, so that last child
		// stays at the end.
		final View view = LayoutInflater.from(this).inflate(
				R.layout.certifi_image_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				NormalUtil.dip2px(this, 100), NormalUtil.dip2px(this, 100));
		view.setLayoutParams(params);
		view.setPadding(5, 5, 5, 5);
		mLayoutSelectedPhoto.addView(view,
				mLayoutSelectedPhoto.getChildCount() - 1);
		ImageView delectImage = (ImageView) view
				.findViewById(R.id.image_item_delect);
		ImageView showImage = (ImageView) view
				.findViewById(R.id.image_item_image);
		showImage.setImageBitmap(bitmap);
		delectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the thumbnail and its path together; the add button is shown again
				// because it may have been hidden at nine photos.
				mLayoutSelectedPhoto.removeView(view);
				if (mPhotoPathList.contains(path)) {
					mPhotoPathList.remove(path);
					if (!mIvAddPhoto.isShown())
						mIvAddPhoto.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can rebuild outImage if the process is recreated during a camera
		// capture.
		if (outImage != null) {
			outState.putString("out_image", outImage.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		// Only this screen's listener is unregistered, since the client itself belongs to the
		// application.
		if (mLocationClient != null && mLocationListener != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Locating stops whenever the screen leaves the foreground; it restarts only through
		// initLocation.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	@Override
	public void onBackPressed() {
		toShowDialog();
	}

	/**
	 * Reuses the tip dialog and its buttons from BaseActivity, relabelling them cancel and
	 * confirm.
	 */
	private void toShowDialog() {
		setDialogMsg("辛辛苦苦编辑的信息就这么放弃吗？");
		tipDialg.show();
		dialog_call.setText(R.string.cancel);
		dialog_sure.setText(R.string.confirm);
		dialog_call.setTextColor(getResources().getColor(R.color.red_app));
	}

}

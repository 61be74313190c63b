/*
 * Shows a group's elite posts in a paged pull-to-refresh list and lets a group manager post new
 * ones with an optional photo, pin or unpin them, and cancel them or their linked activity.
 * onCreate reads the group id and manager flag from the intent. getGroupEliteData then posts the
 * current page number, and fillData merges the parsed rows into mData, which the adapter renders.
 * Header pulls reset mPage to the first page and footer pulls advance it, and mIsPullUp tells
 * fillData whether to replace or append. The gallery and camera store the chosen file in
 * mOutImage, which commitEliteToServer uploads and clears; each successful change starts a header
 * refresh to reload page one.
 */
package com.obvera.charity.activity.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbJsonUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.adapter.GroupEliteAdapter;
import com.obvera.charity.bean.GroupEliteBean;
import com.obvera.charity.response.BaseReponse;
import com.obvera.charity.util.EliteUtil;
import com.obvera.charity.util.GetPictureUtil;
import com.obvera.charity.util.InputMethodUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.StorageUtil;
import com.obvera.charity.widget.dialog.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组精华页面
 */
public class GroupEliteActivity extends BaseActivity implements
		View.OnClickListener, ListDialog.OnDialogItemClickListener, GroupEliteAdapter.OnCommentClickListener {

	/**
	 * Rows shown by the adapter. They are replaced on a header refresh and appended to on a footer
	 * load, so the adapter's touch position indexes straight into this list in onDialogItemClick.
	 */
	private List<GroupEliteBean> mData;
	// 小组编号
	private String mFdGroupId="";
	private static final int FIRST_PAGE = 1;
	/**
	 * Page number sent as currentPage. It is incremented before a load-more request and stepped
	 * back on failure, so a retry asks for the same page.
	 */
	private int mPage = FIRST_PAGE;
	private ListView mListView;
	private AbPullToRefreshView mRefreshLayout;
	private GroupEliteAdapter mAdapter;
	/**
	 * Set by the pull listeners before each request so fillData knows whether the response is a
	 * follow-on page. The first load from onCreate runs with it false.
	 */
	private boolean mIsPullUp = false;
	private View mLayoutAddPhoto;
	private LinearLayout mLayoutSelectePhoto;
	private EditText mETElite;
	/**
	 * File of the picked or captured photo, or null when none is attached. It decides what the
	 * add-photo button shows and whether commitEliteToServer uploads an image.
	 */
	private File mOutImage;
	private TextView mBtnSend;
	// 是否为组织者
	private boolean mIsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_elite);
		// A missing GroupId extra makes getStringExtra return null, which replaces the empty
		// default set on the field.
		mFdGroupId=getIntent().getStringExtra("GroupId");
		mIsManager = getIntent().getBooleanExtra("IsManager", false);
		setNoLast();
		initView();
		initListener();
		// initView has already created mData and the adapter, which the response fills. The load
		// runs for every user; only the input bar below depends on the manager flag.
		getGroupEliteData();
		// Non-managers lose the input bar, and onClick and sendChatContent still check the flag on
		// their own.
		if (!mIsManager) {
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		setBarTitle(getString(R.string.group_essence));
		mRefreshLayout = (AbPullToRefreshView) findViewById(R.id.refreshLayout);
		mListView = (ListView) findViewById(R.id.lv_group_essence);
		mLayoutAddPhoto = findViewById(R.id.layout_add_photo);
		mLayoutSelectePhoto = (LinearLayout) findViewById(R.id.layout_selecte_photo);
		mETElite = (EditText) findViewById(R.id.et_elite);
		mBtnSend = (TextView) findViewById(R.id.btn_send);

		// The adapter receives the manager flag and reports menu picks and comment taps back to
		// this activity through the two listeners set below.
		mAdapter = new GroupEliteAdapter(this,mIsManager);
		mAdapter.setDialogItemClickListener(this);
		mAdapter.setCommentClickListener(this);
		mListView.setAdapter(mAdapter);
		mData = new ArrayList<GroupEliteBean>();
		
		// Touching the list hides the photo picker panel and the keyboard. Returning false leaves
		// the touch unconsumed, so the list still scrolls and handles clicks.
		mListView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLayoutAddPhoto.setVisibility(View.GONE);
				AbAppUtil.closeSoftInput(GroupEliteActivity.this);
				return false;
			}
			
		});
		
		mETElite.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mLayoutAddPhoto.setVisibility(View.GONE);
			}
			
		});
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		findViewById(R.id.btn_addPhoto).setOnClickListener(this);
		findViewById(R.id.iv_gallery).setOnClickListener(this);
		findViewById(R.id.iv_camera).setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mRefreshLayout
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Cleared before refreshData so that fillData replaces the list instead of
						// appending page one to the old rows.
						mIsPullUp = false;
						refreshData();
					}
				});
		mRefreshLayout
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						mIsPullUp = true;
						loadMoreData();
					}
				});
	}
	
	/**
	 * fdStatus value for a pinned elite. stickElite sends the opposite value to toggle it.
	 */
	private static final String ELITE_STICKED = "1";

	/**
	 * 从服务器端获取精华数据
	 */
	private void getGroupEliteData() {
		String url = "http://charity.example:8080/web-app/app/elite/list.ajax";
		AbRequestParams params = new AbRequestParams();
		params.put("fdGroupId", mFdGroupId);
		// Page size is fixed at 10, which is the same threshold fillData uses to decide whether
		// more pages exist.
		params.put("currentPage", "" + mPage);
		params.put("pageSize", "10");

		// 开始获取精华信息
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				Log.d("lcc", "getGroupEliteData content:" + content);
				try {
					List<GroupEliteBean> data = new ArrayList<GroupEliteBean>();
					JSONObject json = new JSONObject(content);
					// Rows are read from info.rows, and each one is turned back into text and
					// mapped onto GroupEliteBean. On a JSONException the error is only printed and
					// fillData is skipped.
					JSONArray rows = json.getJSONObject("info")
							.getJSONArray("rows");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject elite = rows.getJSONObject(i);
						GroupEliteBean bean = (GroupEliteBean) AbJsonUtil.fromJson(
								elite.toString(), GroupEliteBean.class);
						data.add(bean);
					}
					fillData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 开始执行前
			@Override
			public void onStart(int copyId) {
				// isFinishing keeps the dialog from being shown or dismissed after the activity
				// has begun closing.
				if (!isFinishing())
					pDialog.show();
			}

			// 完成后调用，失败，成功，都要调用
			@Override
			public void onFinish(int copyId) {
				if (!isFinishing())
					pDialog.dismiss();
			}

			@Override
			public void onFailure(int requestCode, int statusCode, String content,
					Throwable error) {
				MyToast.showMessage(getApplicationContext(),
						R.string.bad_network);
				//返回页码
				if(mPage!=1)
					mPage--;
				ladingComplete();
			}
		});
	}
	
	/**
	 * 刷新完成
	 */
	private void ladingComplete() {
		// Both indicators are stopped because the same request serves the header refresh and the
		// footer load.
		mRefreshLayout.onFooterLoadFinish();
		mRefreshLayout.onHeaderRefreshFinish();
	}


	/**
	 * 填充数据
	 * 
	 * @param list
	 */
	protected void fillData(List<GroupEliteBean> list) {
		// The first load and header refreshes replace the rows; footer loads append to them.
		if (!mIsPullUp) {
			mData.clear();
		}
		mData.addAll(list);
		
		mAdapter.notifyDataSetChanged(mData);
		ladingComplete();
		// An empty first page shows the no-data toast, and footer loading is switched off for it.
		if (mPage == FIRST_PAGE && list.size() == 0) {
			MyToast.showMessage(this, R.string.no_data);
			mRefreshLayout.setLoadMoreEnable(false);
		}
		// A page of fewer than 10 rows is taken as the last one. For example, 7 rows disable
		// footer loading and, on a pull-up, show the no-more-data toast. Exactly 10 rows keep
		// footer loading enabled, so the next pull may return an empty page.
		if (list.size() == 0 || list.size() < 10) {
			mRefreshLayout.setLoadMoreEnable(false);
			if (mIsPullUp)
				ToastMsg(R.string.no_more_data);
		} else {
			mRefreshLayout.setLoadMoreEnable(true);
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		// Incremented before the request; the failure handler in getGroupEliteData undoes it.
		mPage++;
		getGroupEliteData();
	}

	/**
	 * 下拉刷新
	 */
	private void refreshData() {
		mPage = FIRST_PAGE;
		// Re-enables footer loading, which an earlier short page may have switched off.
		mRefreshLayout.setLoadMoreEnable(true);
		getGroupEliteData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		switch (requestCode) {
		// 从相册选择
		case 60003:
			// The content Uri is resolved to a file path so the photo can be uploaded later as a
			// File. The full bitmap is decoded only to build a 200 by 200 preview, with no
			// filtering and no kept aspect ratio, and is then recycled to free its pixels.
			if (data != null && resultCode != RESULT_CANCELED) {
				Uri selectedImage = data.getData();
				String path = StorageUtil.getPath(application, selectedImage);

				mOutImage = new File(path);
				bitmap = BitmapFactory.decodeFile(path);
				Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 200,
						200, false);
				bitmap.recycle();
				showSelectePhoto(smallBitmap);
			}
			break;
		// 拍照
		case 60004:
			// onClick set mOutImage to the camera's target file before the camera started, so the
			// photo is read back from that file. On cancel the file is cleared, and the send path
			// then treats the post as having no image.
			if (resultCode != RESULT_CANCELED) {
				bitmap = BitmapFactory.decodeFile(mOutImage.getAbsolutePath());
				Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 200,
						200, false);
				bitmap.recycle();
				showSelectePhoto(smallBitmap);
			} else {
				mOutImage = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_addPhoto:
			if(!mIsManager){
				ToastMsg(R.string.dono_have_permission);
				return;
			}
			// The button cycles the panels. An open picker panel or preview is closed; otherwise
			// the preview reopens if a photo is already held, and if not, the picker opens.
			if (mLayoutAddPhoto.isShown()){
				mLayoutAddPhoto.setVisibility(View.GONE);
			}else if(mLayoutSelectePhoto.isShown()){
				mLayoutSelectePhoto.setVisibility(View.GONE);
			}else if(mOutImage!=null){
				mLayoutSelectePhoto.setVisibility(View.VISIBLE);
			}else{
				mLayoutAddPhoto.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_send:
			sendChatContent();
			break;
		case R.id.iv_gallery:
			GetPictureUtil
					.getPicFromLocal(GroupEliteActivity.this);
			break;
		case R.id.iv_camera:
			// The camera writes to one fixed file name in the image download directory, so each
			// capture overwrites the last. mOutImage is set now because onActivityResult reads it
			// when the camera returns.
			mOutImage = new File(AbFileUtil.getImageDownloadDir(this)
					+ "/elite.jpg");
			Uri uri = Uri.fromFile(mOutImage);
			GetPictureUtil.getPicFromCamera(GroupEliteActivity.this, uri);
			break;
		}
	}

	/**
	 * 提交聊天内容
	 */
	private void sendChatContent() {
		if (!mIsManager) {
			ToastMsg(getString(R.string.dono_have_permission));
			mBtnSend.setEnabled(false);
		} else {
			commitEliteToServer();
		}
	}

	/**
	 * 将精华信息提交到服务器端
	 */
	private void commitEliteToServer() {
		String title = mETElite.getText().toString();
		// Only the subject text is required; the photo is optional.
		if (TextUtils.isEmpty(title)) {
			MyToast.showMessage(this, "请输入主题");
		} else {
			String url = "http://charity.example:8080/web-app/app/elite/save.ajax";
			AbRequestParams param = new AbRequestParams(); 
			param.put("fdGroupId", mFdGroupId);// 组ID
			param.put("fdSubjectName", title);// 内容
			param.put("fdUserId", application.getUserId_2());// 用户ID
			param.put("fdType", "3");
			param.put("fdContext", "");
			param.put("fdContextId", "");
			// Without a photo, an empty byte array named head is put under fdImage instead.
			// setContainFile then marks the request as a file upload in both cases.
			if (mOutImage != null)
				param.put("fdImage", mOutImage);
			else
				param.put("fdImage", "head",new byte[]{});
			param.setContainFile(true);
			AbAppUtil.closeSoftInput(this);
			mAbHttpUtil.post(url, param, new AbStringHttpResponseListener() {

				@Override
				public void onStart(int copyId) {
					if (!isFinishing())
						pDialog.show();
				}

				@Override
				public void onFinish(int copyId) {
					if (!isFinishing()) {
						pDialog.dismiss();
					}
				}

				@Override
				public void onFailure(int requestCode, int statusCode, String content,
						Throwable error) {
					ToastMsg(getString(R.string.bad_network));
				}

				@Override
				public void onSuccess(int requestCode, int statusCode, String content) {
					Log.d("lcc",
							"commitEliteToServer=====>" + content);
					try {
						BaseReponse reponse = (BaseReponse) AbJsonUtil.fromJson(
								content,
								BaseReponse.class);
						// On success, the input, both photo panels and mOutImage are reset and a
						// header refresh is started. The server's message is shown whether or not
						// the request succeeded.
						if (reponse.isSuccess(GroupEliteActivity.this)) {
							mETElite.setText("");
							mLayoutAddPhoto.setVisibility(View.GONE);
							mLayoutSelectePhoto.setVisibility(View.GONE);
							mLayoutSelectePhoto.removeAllViews();
							mOutImage = null;
							mRefreshLayout.headerRefreshing();
						}
						ToastMsg(reponse.getMessage());
					} catch (Exception e) {
						Log.d("lcc","json 解析异常："+e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * 显示选择的图片
	 */
	private void showSelectePhoto(Bitmap bitmap) {
		mLayoutSelectePhoto.setVisibility(View.VISIBLE);
		mLayoutAddPhoto.setVisibility(View.GONE);
		// The item view is inflated without a parent and given fixed 100 dp square layout params
		// before it is added to the preview row.
		View view = LayoutInflater.from(this).inflate(
				R.layout.certifi_image_item, null);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				NormalUtil.dip2px(this, 100),
				NormalUtil.dip2px(this, 100));
		view.setLayoutParams(params);
		mLayoutSelectePhoto.addView(view, params);
		ImageView showImage = (ImageView) view.findViewById(R.id.image_item_image);
		showImage.setImageBitmap(bitmap);
		ImageView delectImage = (ImageView) view.findViewById(R.id.image_item_delect);
		// Delete clears every thumbnail and mOutImage, then reopens the picker panel so another
		// photo can be chosen.
		delectImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLayoutSelectePhoto.removeAllViews();
				mLayoutSelectePhoto.setVisibility(View.GONE);
				mLayoutAddPhoto.setVisibility(View.VISIBLE);
				mOutImage = null;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the progress dialog, then the picker panel, then the preview, and
		// leaves the screen only when none of them is showing.
		if (pDialog.isShowing())
			pDialog.dismiss();
		else if (mLayoutAddPhoto.isShown())
			mLayoutAddPhoto.setVisibility(View.GONE);
		else if(mLayoutSelectePhoto.isShown()){
			mLayoutSelectePhoto.setVisibility(View.GONE);
		}else
			super.onBackPressed();
	}

	@Override
	public void onDialogItemClick(int position, String title) {
		// The adapter records which row opened the menu. That position indexes mData, and the
		// chosen action is matched by its displayed string.
		int touchPostion = mAdapter.getTouchPostion();
		GroupEliteBean groupEliteBean = mData.get(touchPostion);
		if(getResources().getString(R.string.stick).equals(title)){
			stickElite(touchPostion,groupEliteBean.id,groupEliteBean.fdStatus);
		}else if(getResources().getString(R.string.edit_active).equals(title)){
			String activeId = groupEliteBean.fdContextId;
			Intent intent = new Intent(this,PublisActiveActivity.class);
			intent.putExtra("active_id", activeId);
			intent.putExtra("group_id", groupEliteBean.fdGroupId);
			startActivity(intent);
		}else if(getResources().getString(R.string.cancel_active).equals(title)){
			cancelActive(groupEliteBean.fdContextId);
		}else if(getResources().getString(R.string.cancel_elite).equals(title)){
			cancelElite(groupEliteBean.id);
		}
	}

	/**
	 * 取消活动
	 * @param fdContextId
	 */
	private void cancelActive(String fdContextId) {
		String url = "http://charity.example:8080/web-app/app/active/cancelActive.ajax";
		AbRequestParams params = new AbRequestParams();
		params.put("fdActiveId", fdContextId);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				// Any successful response reloads page one, whatever its body says.
				mRefreshLayout.headerRefreshing();
			}
			
			@Override
			public void onStart(int copyId) {
				pDialog.show();
			}
			
			@Override
			public void onFinish(int copyId) {
				// The dialog is dismissed 500 ms after the request finishes, posted through the
				// send button's view.
				mBtnSend.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pDialog.dismiss();
					}
				}, 500);
			}
			
			@Override
			public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
				ToastMsg(R.string.bad_network);
			}
		});
	}

	/**
	 * 置顶精华
	 * @param eliteID
	 */
	private void stickElite(int touchPostion, String eliteID,String status) {
		AbRequestParams params = new AbRequestParams();
		params.put("id", eliteID);
		// Toggles the pin: a row whose fdStatus is 1 is sent 0, and any other value is sent 1.
		params.put("fdStatus", status.equals(ELITE_STICKED)?"0":"1");
		EliteUtil.stickElite(mAbHttpUtil,params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				mRefreshLayout.headerRefreshing();
			}

			@Override
			public void onStart(int copyId) {
				pDialog.show();
			}

			@Override
			public void onFinish(int copyId) {
				mBtnSend.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pDialog.dismiss();
					}
				}, 500);
			}

			@Override
			public void onFailure(int requestCode, int statusCode, String content,Throwable error) {
				ToastMsg(getResources().getString(R.string.bad_network));
			}
		});
	}

	
	private void cancelElite(String id) {
		// Follows the same pattern as stickElite: EliteUtil posts the request, success starts a
		// header refresh, and the dialog closes 500 ms after the request finishes.
		EliteUtil.cancelElite(mAbHttpUtil, id, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				mRefreshLayout.headerRefreshing();
			}
			
			@Override
			public void onStart(int copyId) {
				pDialog.show();
			}
			
			@Override
			public void onFinish(int copyId) {
				mBtnSend.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pDialog.dismiss();
					}
				}, 500);
			}
			
			@Override
			public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
				ToastMsg(R.string.bad_network);
			}
		});
	}

	@Override
	public void onCommentClick() {
		// When the adapter reports a comment tap, the subject box is passed to
		// InputMethodUtil.showInputForced.
		InputMethodUtil.showInputForced(this, mETElite);
	}
}

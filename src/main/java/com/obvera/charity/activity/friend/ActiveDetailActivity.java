/*
 * Shows one activity's details above a paged comment list and lets the user favorite it, comment,
 * reply, report comments and, for group managers, run the stick, edit and cancel actions. onCreate
 * reads the ids from the intent, then getData fetches the activity and stores it in mActiveBean.
 * On success, displayActiveDetail fills the list header and loads the first comment page, and
 * checkIsManager sets mIsManager, which gates the action-bar menu. Comment pages build up in
 * mData, with mPage shared by refresh, load-more and the failure rollback. Most click handlers
 * read mActiveBean, which is set only after getData succeeds.
 */
package com.obvera.charity.activity.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.adapter.ActiveCommentAdapter;
import com.obvera.charity.bean.ActiveBean;
import com.obvera.charity.bean.CommentBean;
import com.obvera.charity.util.ActiveUtil;
import com.obvera.charity.util.CheckManagerUtil;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.EliteUtil;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.widget.dialog.ListDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情界面
 */
@SuppressLint("SimpleDateFormat")
public class ActiveDetailActivity extends BaseActivity implements ActiveCommentAdapter.ReportCallBack,
    AdapterView.OnItemClickListener {

  /**
   * Intent extra keys that callers use to pass the activity id, elite id and elite status into
   * onCreate.
   */
  public static final String FLAG_ID = "active_id";
  public static final String FLAG_ELITEID = "elite_id";
  public static final String FLAG_EVENT = "event";
  public static final String FLAG_ELITE_STATUS = "elite_status";

  private ListView mListView;
  private View mHeaderView;

  private TextView mTvCommentCount;
  private TextView mTvCollection;
  private AbPullToRefreshView mRefreshLayout;

  /**
   * These start as empty strings, but onCreate overwrites them with getStringExtra, which returns
   * null when the caller omitted the extra.
   */
  private String mActiveID = "";
  private String mEliteID = "";
  /**
   * Elite stick status; stickActive treats "0" as one state and any other value, null included, as
   * the other.
   */
  private String mStatus = "";

  /**
   * Null until the detail request succeeds; onClick checks it before toggling the favorite.
   */
  private ActiveBean mActiveBean;

  private ActiveCommentAdapter mAdapter;
  /**
   * Every comment loaded so far, across all pages; the adapter is given this whole list each time.
   */
  private List<CommentBean> mData;
  /**
   * One-based page number sent with each comment request; loadMoreData raises it before the
   * request and a failed request lowers it again.
   */
  private int mPage = 1;
  /**
   * Stays false until the group-manager check returns info "1" or "2".
   */
  private boolean mIsManager;
  /**
   * Replaced by a new PopupWindow each time the comment input is opened.
   */
  private PopupWindow commetWindow;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initViews must run before initListener, because initListener attaches listeners to
    // mTvCollection and mListView, which initViews assigns.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_active_details);
    setLastImage(R.drawable.ico_other);
    setBarTitle("活动详情");
    initViews();
    initListener();
    // The ids are read before getData, because the request sends mActiveID.
    Intent extras = getIntent();
    mActiveID = extras.getStringExtra(FLAG_ID);
    mEliteID = extras.getStringExtra(FLAG_ELITEID);
    mStatus = extras.getStringExtra(FLAG_ELITE_STATUS);
    getData();
  }

  private void initViews() {
    mTvCollection = (TextView) findViewById(R.id.tv_collection);
    mTvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
    mListView = (ListView) findViewById(R.id.lv_active_comment);
    mRefreshLayout = (AbPullToRefreshView) findViewById(R.id.layout_refresh);
    // Pulling down the header reloads the comments from page 1.
    mRefreshLayout.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
      @Override
      public void onHeaderRefresh(AbPullToRefreshView view) {
        refreshData();
      }

    });

    // Pulling up at the footer requests the next page.
    mRefreshLayout.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
      @Override
      public void onFooterLoad(AbPullToRefreshView view) {
        loadMoreData();
      }
    });
    // The header takes list position 0, so onItemClick subtracts one to reach mData. It is added
    // before setAdapter, which older ListView versions require.
    mHeaderView = getLayoutInflater().inflate(R.layout.headerview_active_detail, null);
    mListView.addHeaderView(mHeaderView);
    mData = new ArrayList<CommentBean>();
    mAdapter = new ActiveCommentAdapter(this);
    mAdapter.setReportCallBack(this);
    mListView.setAdapter(mAdapter);
  }

  /**
   * Fills the header views from mActiveBean. It appends one image per activity photo, so it should
   * run once per loaded bean.
   */
  private void initHeaderView(View mHeaderView) {
    ImageView ivAvatar = (ImageView) mHeaderView.findViewById(R.id.iv_avatar);
    TextView tvName = (TextView) mHeaderView.findViewById(R.id.tv_name);
    TextView tvTime = (TextView) mHeaderView.findViewById(R.id.tv_time);
    TextView tvTitle = (TextView) mHeaderView.findViewById(R.id.tv_title);
    TextView tvContent = (TextView) mHeaderView.findViewById(R.id.tv_content);
    TextView tvStartTime = (TextView) mHeaderView.findViewById(R.id.tv_start_time);
    TextView tvEndTime = (TextView) mHeaderView.findViewById(R.id.tv_end_time);
    TextView tvLocation = (TextView) mHeaderView.findViewById(R.id.tv_location);
    LinearLayout photoLayout = (LinearLayout) mHeaderView.findViewById(R.id.layout_photo);
    mAbImageLoader.display(ivAvatar, mActiveBean.fdGroupHead, -1, -1);
    tvName.setText(mActiveBean.fdGroupName);
    tvTitle.setText(mActiveBean.fdSubjectName);
    tvContent.setText(mActiveBean.fdContext);
    tvLocation.setText(mActiveBean.fdAddress);
    // fdStartTime and fdEndTime are wrapped in Date, so they are treated as epoch milliseconds and
    // shown as, for example, "2020-03-05 09:30".
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String startTime = format.format(new Date(mActiveBean.fdStartTime));
    tvStartTime.setText(startTime);
    String endTime = format.format(new Date(mActiveBean.fdEndTime));
    tvEndTime.setText(endTime);
    // fdCreateDate is passed straight to format, which accepts a Date or a Number. The short
    // pattern gives text such as "3月5日 09:30".
    SimpleDateFormat format_time = new SimpleDateFormat("M月d日 HH:mm");
    String publishTime = format_time.format(mActiveBean.fdCreateDate);
    tvTime.setText(publishTime);
    List<ActiveBean.ActiveImage> activeImage = mActiveBean.activeImage;
    for (int i = 0; i < activeImage.size(); i++) {
      ActiveBean.ActiveImage activeImage2 = activeImage.get(i);
      displaySelectedPhoto(photoLayout, activeImage2.fdImageUrl);
    }
    // The counts sit outside the header, in the bottom bar, and are converted to text by string
    // concatenation.
    mTvCommentCount.setText(mActiveBean.commentCount + "");
    mTvCollection.setText(mActiveBean.praiseCount + "");
  }

  /**
   * Adds one 80×80 dip thumbnail to the photo row, converting the size to pixels with
   * NormalUtil.dip2px, and then starts its async image load.
   */
  private void displaySelectedPhoto(LinearLayout photoLayout, String fdImageUrl) {
    ImageView iv = new ImageView(this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        NormalUtil.dip2px(this, 80), NormalUtil.dip2px(this, 80));
    photoLayout.addView(iv, params);
    mAbImageLoader.display(iv, fdImageUrl, -1, -1);
  }

  /**
   * Clears mData before the request is sent. Because of this, fillDatas sees an empty list and
   * does not treat the result as load-more.
   */
  protected void refreshData() {
    mData.clear();
    mPage = 1;
    mRefreshLayout.setLoadMoreEnable(true);
    loadCommentData();
  }

  /**
   * Pre-increments the page; if the request fails, loadCommentData's onFailure rolls it back.
   */
  protected void loadMoreData() {
    mPage++;
    loadCommentData();
  }

  private void initListener() {
    findViewById(R.id.layout_share).setOnClickListener(this);
    findViewById(R.id.layout_comment).setOnClickListener(this);
    mTvCollection.setOnClickListener(this);
    mListView.setOnItemClickListener(this);
  }

  /**
   * Posts the activity id, then parses the "info" object of the reply into an ActiveBean.
   */
  private void getData() {
    String url = "http://api.example:8080/web-app/app/active/view.ajax";
    AbRequestParams params = new AbRequestParams();
    params.put("id", mActiveID);
    mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

      @Override
      public void onStart(int statusCode) {
        // The progress dialog is only shown and dismissed while the activity is not finishing.
        if (!isFinishing())
          pDialog.show();
      }

      @Override
      public void onFinish(int statusCode) {
        if (!isFinishing())
          pDialog.dismiss();
      }

      @Override
      public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
        ToastMsg(R.string.bad_network);
      }

      @Override
      public void onSuccess(int statusCode, int status, String content) {
        try {
          JSONObject object = new JSONObject(content);
          JSONObject info = object.getJSONObject("info");
          mActiveBean = (ActiveBean) AbJsonUtil.fromJson(info.toString(), ActiveBean.class);
          AbLogUtil.e("onSuccess", mActiveBean.toString());
          // Header and comments are loaded first, then the manager check, which needs
          // mActiveBean.fdGroupId. A JSONException here is only printed, and the screen stays
          // empty.
          displayActiveDetail();
          checkIsManager();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Asks the server for the user's role in the activity's group. A network failure sets mIsManager
   * to false, while a parse failure leaves it unchanged.
   */
  private void checkIsManager() {
    CheckManagerUtil.checkUserIsManager(mAbHttpUtil, new AbStringHttpResponseListener() {

      @Override
      public void onStart(int statusCode) {

      }

      @Override
      public void onFinish(int statusCode) {

      }

      @Override
      public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
        mIsManager = false;
      }

      @Override
      public void onSuccess(int statusCode, int status, String content) {
        try {
          JSONObject object = new JSONObject(content);
          String statusData = object.getString("info");
          // Only the status strings "1" and "2" grant access to the manager menu; any other value
          // clears it.
          if ("1".equals(statusData) || "2".equals(statusData)) {
            mIsManager = true;
          } else {
            mIsManager = false;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    }, mActiveBean.fdGroupId);
  }

  /**
   * Called only after mActiveBean is set, because initHeaderView reads it.
   */
  protected void displayActiveDetail() {
    initHeaderView(mHeaderView);
    loadCommentData();
  }

  /**
   * Requests page mPage of this activity's comments and turns each entry of "info.rows" into a
   * CommentBean before passing the batch to fillDatas.
   */
  private void loadCommentData() {
    ActiveUtil.getActiveCommentList(mAbHttpUtil, new AbStringHttpResponseListener() {
      @Override
      public void onStart(int statusCode) {
        if (!isFinishing())
          pDialog.show();
      }

      @Override
      public void onFinish(int statusCode) {
        if (!isFinishing())
          pDialog.dismiss();
      }

      @Override
      public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
        // The rollback keeps mPage at least 1. For example, if page 3 fails, mPage goes back to 2,
        // so the next pull-up asks for page 3 again.
        if (mPage > 1) {
          mPage--;
        }
        ToastMsg(R.string.bad_network);
        // Stops both pull indicators, so a failed load does not leave a spinner running.
        loadingComplete();
      }

      @Override
      public void onSuccess(int statusCode, int status, String content) {
        Log.d("ActiveDetailActivity", "onSuccess------》" + content);
        try {
          List<CommentBean> list = new ArrayList<>();
          JSONObject object = new JSONObject(content);
          JSONObject info = object.getJSONObject("info");
          if (info != null) {
            JSONArray jsArray = info.getJSONArray("rows");
            for (int i = 0; i < jsArray.length(); i++) {
              JSONObject jsonObject = jsArray.getJSONObject(i);
              CommentBean bean = (CommentBean) AbJsonUtil.fromJson(jsonObject.toString(), CommentBean.class);
              list.add(bean);
            }
            fillDatas(list);
          } else {
            ToastMsg(R.string.no_data);
          }
        } catch (JSONException e) {
          // Parse errors are only printed.
          e.printStackTrace();
        }
      }
    }, mActiveID, mPage + "");
  }

  /**
   * Appends a page of comments and decides whether load-more stays on. isLoadmore is read before
   * addAll, so it is true only when earlier pages were already shown.
   */
  protected void fillDatas(List<CommentBean> list) {
    boolean isLoadmore = mData.size() > 0;
    mData.addAll(list);
    mAdapter.notifyDataSetChanged(mData);
    loadingComplete();
    // An empty first page turns load-more off.
    if (mPage == 1 && list.size() == 0) {// 刷新没有数据
      mRefreshLayout.setLoadMoreEnable(false);// 加载更多不可用
    }
    // A page with fewer than 10 rows is treated as the last one. For example, if page 2 returns 7
    // rows after 10 were shown, the "no more data" toast appears and load-more is turned off. A
    // full page of 10 keeps load-more on.
    if (list.size() == 0 || list.size() < 10) {
      if (isLoadmore) {
        ToastMsg(R.string.no_more_data);
      }
      mRefreshLayout.setLoadMoreEnable(false);// 加载更多不可用,没有更多数据
    } else {
      mRefreshLayout.setLoadMoreEnable(true);// 加载更多可用
    }
  }

  /**
   * Both finish calls are made, because the load may have started from either the header or the
   * footer gesture.
   */
  private void loadingComplete() {
    mRefreshLayout.onFooterLoadFinish();// 加载更多完成
    mRefreshLayout.onHeaderRefreshFinish();// 刷新完成
  }

  @Override
  public void onClick(View v) {
    // The base class handles the click first; the cases below only add screen-specific actions.
    super.onClick(v);
    switch (v.getId()) {
      // The action-bar icon set in onCreate opens the manager menu.
      case R.id.actionbar_last:
        // 仅仅社团的管理者有此权限
        if (mIsManager) {
          String[] str = getResources().getStringArray(R.array.elite_active);
          List<String> list = Arrays.asList(str);
          // The item positions must match the order of the R.array.elite_active entries: 0 stick,
          // 1 edit, 2 cancel activity, 3 cancel elite.
          DialogUtil.showListDialog(this, list, new ListDialog.OnDialogItemClickListener() {

            @Override
            public void onDialogItemClick(int position, String content) {
              switch (position) {
                case 0:
                  stickActive();
                  break;
                case 1:
                  // Opens the editor with the activity and group ids and closes this screen.
                  Intent edit = new Intent(ActiveDetailActivity.this, PublisActiveActivity.class);
                  edit.putExtra("active_id", mActiveBean.id);
                  edit.putExtra("group_id", mActiveBean.fdGroupId);
                  startActivity(edit);
                  finish();
                  break;
                case 2:
                  cancelActive();
                  break;
                case 3:
                  cancelElite();
                  break;
                default:
                  break;
              }
            }
          }, true);
        } else {
          ToastMsg(R.string.dono_have_permission);
        }
        break;
      case R.id.tv_collection:
        if (mActiveBean == null) {
          break;
        }
        // The current praise flag decides whether the tap removes or adds the favorite.
        boolean praise = mActiveBean.praise;
        if (praise) {
          commitToRemoveCollect();
        } else {
          commitToCollectActive();
        }
        break;
      case R.id.layout_comment:
        // Empty arguments open a top-level comment with no reply target and no prefilled text.
        initCommentWindow("", "");
        break;
      default:
        break;
    }
  }

  /**
   * On success, it updates the count and flag locally rather than reloading. For example, a count
   * of 5 with praise true becomes 4 with praise false.
   */
  private void commitToRemoveCollect() {
    ActiveUtil.removeFavorite(mAbHttpUtil, mActiveID, new AbStringHttpResponseListener() {
      @Override
      public void onStart(int statusCode) {

      }

      @Override
      public void onFinish(int statusCode) {

      }

      @Override
      public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
        ToastMsg(R.string.bad_network);
      }

      @Override
      public void onSuccess(int statusCode, int status, String content) {
        int praiseCount = mActiveBean.praiseCount;
        praiseCount--;
        mActiveBean.praiseCount = praiseCount;
        mTvCollection.setText(praiseCount + "");
        boolean praise = mActiveBean.praise;
        mActiveBean.praise = !praise;
        ToastMsg("取消收藏成功!");
      }
    });

  }

  /**
   * The mirror of commitToRemoveCollect. On success, the count goes up by one and the praise flag
   * is flipped without a reload.
   */
  private void commitToCollectActive() {
    ActiveUtil.addFavorite(mAbHttpUtil, mActiveID, new AbStringHttpResponseListener() {
      @Override
      public void onStart(int statusCode) {

      }

      @Override
      public void onFinish(int statusCode) {

      }

      @Override
      public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
        ToastMsg(R.string.bad_network);
      }

      @Override
      public void onSuccess(int statusCode, int status, String content) {
        int praiseCount = mActiveBean.praiseCount;
        praiseCount++;
        mActiveBean.praiseCount = praiseCount;
        mTvCollection.setText(praiseCount + "");
        boolean praise = mActiveBean.praise;
        mActiveBean.praise = !praise;
        ToastMsg(" 收藏成功!");
      }
    });
  }

  /**
   * Sends the opposite of the current status: "0" sends "1", and anything else, null included,
   * sends "0".
   */
  protected void stickActive() {
    AbRequestParams params = new AbRequestParams();
    params.put("id", mEliteID);
    params.put("fdStatus", "0".equals(mStatus) ? "1" : "0");
    EliteUtil.stickElite(mAbHttpUtil, params, new AbStringHttpResponseListener() {
      @Override
      public void onStart(int statusCode) {
        pDialog.show();
      }

      @Override
      public void onFinish(int statusCode) {
        pDialog.dismiss();
      }

      @Override
      public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
        ToastMsg(R.string.bad_network);
      }

      @Override
      public void onSuccess(int statusCode, int status, String content) {
        // Flips mStatus in the same way on success, so a second stick request sends the reverse
        // value.
        if ("0".equals(mStatus)) {
          mStatus = "1";
        } else {
          mStatus = "0";
        }
      }
    });
  }

  /**
   * Removes the elite entry identified by mEliteID and closes the screen on success.
   */
  protected void cancelElite() {
    EliteUtil.cancelElite(mAbHttpUtil, mEliteID, new AbStringHttpResponseListener() {
      @Override
      public void onStart(int statusCode) {
        pDialog.show();
      }

      @Override
      public void onFinish(int statusCode) {
        pDialog.dismiss();
      }

      @Override
      public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
        ToastMsg(R.string.bad_network);
      }

      @Override
      public void onSuccess(int statusCode, int status, String content) {
        finish();
      }
    });
  }

  /**
   * Cancels the activity by mActiveBean.id and closes the screen on success.
   */
  protected void cancelActive() {
    ActiveUtil.cancelActive(mAbHttpUtil, new AbStringHttpResponseListener() {

      @Override
      public void onStart(int statusCode) {
        pDialog.show();
      }

      @Override
      public void onFinish(int statusCode) {
        pDialog.dismiss();
      }

      @Override
      public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
        ToastMsg(R.string.bad_network);
      }

      @Override
      public void onSuccess(int statusCode, int status, String content) {
        finish();
      }
    }, mActiveBean.id);
  }

  /**
   * Adapter callback for reporting a comment. It reuses the base class's shared tip dialog and
   * replaces the confirm listener on each call, so only the latest commentID is captured.
   */
  @Override
  public void onReport(int position, final String commentID) {
    setDialogMsg(R.string.sure_to_report_the_comment);
    tipDialg.show();
    dialog_call.setText(R.string.cancel);
    dialog_sure.setText(R.string.confirm);
    dialog_sure.setTextColor(getResources().getColor(R.color.red_app));
    dialog_sure.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tipDialg.dismiss();
        // The report is sent with empty content, type "3" and the session token from the
        // application object.
        String url = "http://api.example:8080/web-app/app/comment/commentComplain.ajax";
        AbRequestParams params = new AbRequestParams();
        params.put("commentId", commentID);
        params.put("content", "");
        params.put("type", "3");
        params.put("tokenValue",application.getTokenValue());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
          
          @Override
          public void onStart(int statusCode) {
           
          }
          
          @Override
          public void onFinish(int statusCode) {
            
          }
          
          @Override
          public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
            ToastMsg(R.string.bad_network);
          }
          
          @Override
          public void onSuccess(int statusCode, int status, String content) {
            ToastMsg("举报成功");
          }
        });
      }
    });

  }

  /**
   * Ignores the header row and any position past the data. For example, position 3 maps to
   * mData.get(2).
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // 位置 0 是列表头
    if (!mData.isEmpty() && position > 0 && position - 1 < mData.size()) {
      CommentBean commentBean = mData.get(position - 1);
      // Prefills "回复 nickname:" and passes the author's id so the new comment is sent as a reply.
      initCommentWindow(commentBean.fdUserId, "回复 " + commentBean.fdNickName + ":");
    }
  }

  /**
   * Builds a new input popup at the bottom of the screen each time, focusable and resized above
   * the keyboard. The cursor is placed after any prefilled reply prefix.
   */
  private void initCommentWindow(final String fdUserId, final String fdNickName) {
    // 引入窗口配置文件
    View popView = LayoutInflater.from(this).inflate(R.layout.goods_comment_input, null);

    // 创建PopupWindow对象
    commetWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    commetWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.home_bg)));
    commetWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    commetWindow.setFocusable(true);
    commetWindow.setOutsideTouchable(false);
    commetWindow.showAtLocation(mRefreshLayout, Gravity.BOTTOM, 0, 0);
    final EditText etComment = (EditText) popView.findViewById(R.id.chat_input);
    etComment.requestFocus();
    etComment.setText(fdNickName);
    etComment.setSelection(fdNickName.length());
    TextView btnSend = (TextView) popView.findViewById(R.id.chat_send);
    btnSend.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The sent text includes any reply prefix the user left in place. The popup closes at
        // once, without waiting for the request.
        String content = etComment.getText().toString();
        commitToDoComment(content, fdUserId);
        commetWindow.dismiss();
      }
    });
  }

  /**
   * Posts the comment, with fdCommentedUser empty for a top-level comment, and on success reloads
   * the list from page 1 so the new comment appears.
   */
  private void commitToDoComment(String content, String fdCommentedUser) {
    ActiveUtil.commentActive(mAbHttpUtil, new AbStringHttpResponseListener() {

      @Override
      public void onStart(int statusCode) {


      }

      @Override
      public void onFinish(int statusCode) {

      }

      @Override
      public void onFailure(int statusCode, int statusCos, String content, Throwable error) {
        ToastMsg(R.string.bad_network);
      }

      @Override
      public void onSuccess(int statusCode, int status, String content) {
        refreshData();
      }
    }, mActiveID, content, fdCommentedUser);
  }

}

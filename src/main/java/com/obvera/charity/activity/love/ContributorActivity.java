/*
 * Lists the people who donated to one help entry, whose id arrives as the helpId extra. Loading
 * starts only when a logged-in user id is present; otherwise the login screen is opened, and its
 * result (code 709) either triggers a load or closes this screen. Header refresh clears the list
 * and fetches page 1, footer load fetches the next 20 rows, and the listener parses info.chList
 * into ContributorResponse and appends its rows. The inner adapter renders the shared dataList,
 * and a tap opens that donor's page, flagged when the donor is the current user.
 */
package com.obvera.charity.activity.love;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.bean.ContributorInfo;
import com.obvera.charity.response.ContributorResponse;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捐助人员列表
 */
public class ContributorActivity extends BaseActivity {

    private ListView listView;
    private MyAdapter adapter;
    private AbPullToRefreshView pullToRefreshView;
    /**
     * Read after initView, but only used once a request is sent, so it is set by then.
     */
    private String helpId;


    private int currentPage = 1;
    /**
     * Shared by the adapter, the click handler and the response listener; rows are only appended,
     * except on header refresh.
     */
    private List<ContributorInfo> dataList = new ArrayList<ContributorInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulllistview);

        setNoLast();
        setBarTitle("捐助人员列表");

        initView();

        helpId = getIntent().getStringExtra("helpId");
        // Returns before the first refresh, so nothing loads until the login result comes back to
        // onActivityResult.
        if(application==null||application.getUserId_2()==null) {
            LoginAgainUtil.toLogin(this);
            MyToast.showMessage(this, R.string.to_login);
            return;
        }
        pullToRefreshView.headerRefreshing();
    }//create


    private void initView(){
        pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.main);
        listView = (ListView) findViewById(R.id.pull_list);

        listView.setPadding(10,0,10,0);

        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        pullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                currentPage +=1;
                toGetInfo();
            }
        });
        pullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                currentPage = 1;
                dataList.clear();
                adapter.notifyDataSetChanged();
                toGetInfo();
                // Re-enables paging after an empty page disabled it, so a new pull-down can page
                // again.
                pullToRefreshView.setLoadMoreEnable(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent= new Intent(ContributorActivity.this,MyPageActivity.class);

                String userid = application.getUserId_2();
                String curentId = dataList.get(position).getFdUserId();
                // ismyself is true only when the tapped donor's user id equals the logged-in
                // user's id.
                intent.putExtra("ismyself",curentId.equals(userid));

                intent.putExtra("userId",curentId);
                startActivityForResult(intent,1);
            }
        });
    }//initview

    //分页获取捐助记录
    private void toGetInfo(){
        AbRequestParams params = new AbRequestParams();

        params.put("helpId",helpId);
        params.put("currentPage",currentPage+"");
        params.put("pageSize","20");
        // Logs the request parameters as JSON for debugging.
        Log.d("lcc","入参："+AbJsonUtil.toJson(params.getUrlParams()));
        mAbHttpUtil.post(1,"http://charity.example:8080/web-app/app/help/contributeHistory.ajax",params,new HttpListener());
    }



    /************
     * HttpListener 网络请求
     */
    private class HttpListener extends AbStringHttpResponseListener{
        @Override
        public void onSuccess(int requestCode, int statusCode, String content) {
            // Replies that arrive after the screen started finishing are ignored, so no toast or
            // list update hits a closing activity.
            if(isFinishing())
                return;
            Log.d("lcc","content-->"+content);
            try {
                JSONObject jsonObject = new JSONObject(content);
                String resultCode =  jsonObject.optString("code");
                String resultMsg =  jsonObject.optString("message");
                // The final true is passed on to ResponseUtil; an unsuccessful code stops
                // processing here.
                if(!ResponseUtil.isSuccess(ContributorActivity.this,resultCode,resultMsg,true))
                    return;
                if (jsonObject.has("info")){
                    // chList is read as a string and mapped to ContributorResponse, whose rows are
                    // the donor records for this page.
                    ContributorResponse contributorResponse = (ContributorResponse) AbJsonUtil.fromJson(jsonObject.optJSONObject("info").
                            optString("chList").toString(), ContributorResponse.class);
                    List<ContributorInfo> tempList = contributorResponse.getRows();
                    // An empty page turns off footer loading. The toast tells apart the end of the
                    // list (earlier rows exist) and a help with no donors at all.
                    if(tempList ==null||tempList.size()<=0){//条件判断是否没有更多数据
                        if(dataList.size()>0){
                            ToastMsg("没有更多数据");
                            pullToRefreshView.setLoadMoreEnable(false);
                        }else{
                            ToastMsg("查无捐助人列表");
                            pullToRefreshView.setLoadMoreEnable(false);
                        }
                    }else{
                        dataList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                ToastMsg("查无数据");
                // A malformed reply undoes the page step, clamped at 1, so the same page is asked
                // for again on the next footer pull.
                currentPage -=1;
                if(currentPage <=0)
                    currentPage = 1;
            }

        }//onSuccess

        @Override
        public void onStart(int requestCode) {
            if(isFinishing())
                return;
            pDialog.show();
        }//onStart

        @Override
        public void onFinish(int requestCode) {
            if(isFinishing())
                return;
            pDialog.dismiss();
            pullToRefreshView.onHeaderRefreshFinish();
            pullToRefreshView.onFooterLoadFinish();
        }//onFinish

        @Override
        public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
            if(isFinishing())
                return;
            ToastMsg(R.string.bad_network);
            // Same rollback as for a malformed reply; for example, a failed page 1 goes to 0 and
            // is clamped back to 1.
            currentPage -=1;
            if(currentPage <=0)
                currentPage = 1;
        }//onFailure

    }//HttpListener

    @Override
    protected void onActivityResult(int requsetCode, int resultCode, Intent data){
        // 709 carries the login outcome. A successful login loads the current page (still 1 here),
        // and a declined login closes the list.
        if(requsetCode==709 && data!=null) {
            boolean isLogin = data.getBooleanExtra("loginmark", false);
            if (isLogin) {
                toGetInfo();
            }else {
                finish();
            }

        }
        super.onActivityResult(requsetCode, resultCode, data);
    }

    private class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Guards a null list by reporting zero rows.
            return dataList==null?0:dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler instead uses position to index dataList.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            // Inflates and caches child views only for a new row; recycled rows reuse the holder
            // stored in the tag.
            if(convertView==null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(ContributorActivity.this).inflate(R.layout.contributor_item,null);
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.introudction = (TextView) convertView.findViewById(R.id.money);
                vh.headView = (ImageView) convertView.findViewById(R.id.itme_head);
                convertView.setTag(vh);
            }
            else{
                vh = (ViewHolder) convertView.getTag();
            }

            ContributorInfo contributorInfo = dataList.get(position);
            vh.name.setText(contributorInfo.getFdNickName());
            // The money field shows the donated amount after a ￥ sign, and the avatar is loaded
            // from the row's head image URL.
            vh.introudction.setText("￥"+contributorInfo.getFdAmount());
            mAbImageLoader.display(vh.headView,contributorInfo.getFdHeadImage());
            return convertView;
        }

        class ViewHolder{
            TextView name;
            TextView introudction;
            ImageView headView;
        }
    }//MyAdapter
}

/*
 * Shows a paged, searchable list of charity help entries. Each header refresh resets to page 1,
 * clears the shared list and fetches again, and each footer load asks for the next page; pages are
 * 20 rows. A generation counter, captured by each response listener, makes replies to an older
 * search be ignored. Tapping a row opens the detail screen, and a help picked there is handed back
 * to this screen's caller.
 */
package com.obvera.charity.activity.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbAppUtil;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.adapter.CharitySearchAdapter;
import com.obvera.charity.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 慈善列表界面
 */
public class CharitySearchActivity extends BaseActivity {
    /**
     * Built on the same dataList instance, so appending to dataList and calling updataView
     * refreshes the rows.
     */
    private CharitySearchAdapter adapter;
    private EditText searchInputEt;
    private TextView searchSendTv;
    private AbPullToRefreshView refreshView;
    private ListView dataLv;
    /**
     * 1-based page number sent with the next request; footer loads raise it before the request,
     * and failures step it back.
     */
    private int currentPage = 1;
    /**
     * Text sent as inputValue; it only changes when the search button is pressed, so paging keeps
     * the last submitted query.
     */
    private String searchValue ="";
    private List<Map<String,?>> dataList = new ArrayList<Map<String, ?>>();
    /**
     * Raised on every header refresh; a listener whose captured value no longer matches belongs to
     * an older search.
     */
    private int searchGeneration = 0;

    private boolean isfromsale = false;//是否是从卖东西的界面跳转过来


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charity_search);
        // Read before initView because the adapter and the detail screen both receive this flag.
        isfromsale = getIntent().getBooleanExtra("isfromsale",false);

        setNoLast();
        setBarTitle("慈善列表");

        initView();
        // Starts a header refresh, so the first page loads through the same reset path as a
        // pull-down.
        refreshView.headerRefreshing();
    }//create


    private void initView(){
        searchInputEt = (EditText) findViewById(R.id.charity_serach_input);
        searchSendTv = (TextView) findViewById(R.id.charty_search_btn);
        dataLv = (ListView) findViewById(R.id.charity_search_lv);
        refreshView = (AbPullToRefreshView) findViewById(R.id.charity_search_main);
        searchSendTv.setOnClickListener(this);

        adapter = new CharitySearchAdapter(this,dataList,isfromsale);
        dataLv.setAdapter(adapter);
        refreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // An earlier empty first page hides the list view, so a new search must show it
                // again before loading.
                if(refreshView.getVisibility()==View.GONE)
                    refreshView.setVisibility(View.VISIBLE);

                currentPage = 1;
                // Invalidates listeners of requests still in flight, so their rows are not mixed
                // into the new result.
                searchGeneration++;
                dataList.clear();
                adapter.updataView(dataList);
                toGetInfo();
            }
        });
        refreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // Example: after page 2 the footer asks for page 3; if that fails, the page goes
                // back to 2, so the next pull retries page 3.
                currentPage += 1;
                toGetInfo();
            }
        });

        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CharitySearchActivity.this,CharityDetaliActivity.class);

                // Rows are the raw maps from the response; fdSubjectName becomes the detail title
                // and id becomes the charityId.
                Map<String,?> map = (Map<String, ?>) dataList.get(position);
                intent.putExtra("barTitle",(String)map.get("fdSubjectName"));
                intent.putExtra("charityId",(String)map.get("id"));
                intent.putExtra("isfromsale",isfromsale);

                // Request code 2 is the one onActivityResult checks before passing a picked help
                // back up.
                startActivityForResult(intent,2);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a help picked in the detail (result 1) is passed up with code 2, and then this list
        // closes. Backing out of the detail keeps the list open.
        if(requestCode==2&&resultCode==1&&data!=null){
            setResult(2,data);
            finish();
        }
    }

    //分页获取搜索结果
    private void toGetInfo(){
        // Request code 31 marks the list request; the listener uses it for the dialog choice, the
        // page rollback and the row parsing.
        AbRequestParams params = new AbRequestParams();

        params.put("inputValue",searchValue);
        params.put("currentPage",currentPage+"");
        params.put("pageSize","20");

        mAbHttpUtil.post(31,"http://charity.example:8080/web-app/app/help/queryHelp.ajax",params,new HttpListener());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.charty_search_btn: {//搜索
                // Stored before the refresh is triggered so that the reload sends the new text.
                searchValue = searchInputEt.getText().toString().trim();
                refreshView.headerRefreshing();

                AbAppUtil.closeSoftInput(this);
            }
            break;
        }
    }

    private class HttpListener extends AbStringHttpResponseListener{
        /**
         * Captured when the listener is created in toGetInfo, that is, at the moment the request
         * is sent.
         */
        private final int generation = searchGeneration;

        @Override
        public void onSuccess(int requestCode, int statusCode, String content) {
            if(generation != searchGeneration)
                return;
            AbLogUtil.d("lcc","requestCode:"+requestCode+".content------>"+content);
            Object result = JSONComplie.json2Object(content);
            Map<String,?> map = null;
            try {
                // If the parsed JSON is not a Map, the cast throws and the reply is dropped
                // without touching the list.
                map = (Map<String, ?>) result;
            }catch (Exception e){
                AbLogUtil.d("charityFragment","result no instanof Map");
                return;
            }
            if(!ResponseUtil.isSuccess(CharitySearchActivity.this,map,false)){
                if(requestCode==31) {
                    // An unsuccessful reply undoes the increment from a footer load, clamped at 1
                    // so a failed first page stays at page 1.
                    currentPage -= 1;
                    if(currentPage <=0)
                        currentPage = 1;
                }
                return;
            }

            String code = (String) map.get("code");
            String msg = (String) map.get("message");

            List<Map<String,?>> myList = null;

            switch (requestCode){
                case 31://请求列表

                    Map<String,?> helpMap = (Map<String, ?>) map.get("info");
                    if(helpMap==null){
                        AbLogUtil.d("HomeFragment","dataMap 2 is null");
                        return;
                    }

                    // The rows sit under info, then hlepList, then rows.
                    myList = (List<Map<String, ?>>) ((Map<String,?>)helpMap.get("hlepList")).get("rows");
                    // An empty page after earlier pages means the end of the data; an empty first
                    // page hides the list view instead.
                    if(myList ==null||myList.size()<=0){//条件判断是否没有更多数据
                        if(dataList.size()>0){
                            Toast.makeText(CharitySearchActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                        }else{
                            refreshView.setVisibility(View.GONE);
                        }
                        return;
                    }

                    dataList.addAll(myList);
                    adapter.updataView(dataList);


                    break;
            }

        }//onSuccess

        @Override
        public void onStart(int requestCode) {
            // List requests (31) rely on the pull-to-refresh indicator; any other code shows the
            // progress dialog.
            switch (requestCode){
                case 31:
                    break;
                default:
                    pDialog.show();
            }
        }//onStart

        @Override
        public void onFinish(int requestCode) {
            // Runs for every reply, stale ones included, so the header or footer indicator always
            // stops spinning.
            refreshView.onFooterLoadFinish();
            refreshView.onHeaderRefreshFinish();
        }//onFinish

        @Override
        public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
            // A failure from an older search leaves the page alone, since the header refresh has
            // already reset it to 1.
            if(requestCode==31 && generation == searchGeneration) {
                currentPage -= 1;
                if(currentPage <=0)
                    currentPage = 1;
            }
        }//onFailure
    }//HttpListener

}

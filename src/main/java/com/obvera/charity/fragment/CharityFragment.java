/*
 * Shows a charity page with a sliding advert banner above a paged list of help entries, both
 * fetched by POST the first time the page becomes visible to the user. setUserVisibleHint does the
 * one-time setup of the views, the HTTP client with its token, the image loader and the progress
 * dialog, then sends request 30 for banners and request 31 for a list page. One HttpListener class
 * handles every response and picks its branch by that request code. Pulling down clears the list
 * and starts again at page 1, pulling up asks for the next page, and a failed list request rolls
 * the page number back.
 */
package com.obvera.charity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.image.AbImageLoader;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.obvera.charity.R;
import com.obvera.charity.activity.WebViewActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.adapter.CharityAdapter;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.widget.MyLinearLayout;
import com.obvera.charity.widget.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 慈善页Fragment.
 *
 */
public class CharityFragment extends Fragment {
	
	/**
	 * Inflated once in onCreateView; its child views are looked up later, in setUserVisibleHint,
	 * not at inflation time.
	 */
	private View mainView;
	private LayoutInflater inflater;
		
	private ListView mListView;
	private AbSlidingPlayView mSlidingPlayView = null;
	private ScrollView scrollView;
	private AbPullToRefreshView mainLaout;
	private MyLinearLayout lvLayout;
	/**
	 * Collects the rows of every list page received; the adapter works on this same list, and a
	 * header refresh empties it.
	 */
	private List<Map<String,?>> dataList = new ArrayList<Map<String,?>>();
	private CharityAdapter adapter;
	
	private AbHttpUtil mAbHttpUtil = null;
	private AbImageLoader mAbImageLoader = null; 
	
    /**
     * Replaced by each banner response; the banner click handler indexes it by slide position,
     * which matches because slides are added in this list's order.
     */
    private List<Map<String,String>> bannermapList;
    
    /**
     * One-based page sent by toGetList; raised before a footer load and lowered after a failed
     * list request, never below 1.
     */
    private int currentPage = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mainView = inflater.inflate(R.layout.fragment_charity, container, false);
		
		return mainView;
	}
	
	private boolean mHasLoadedOnce= false;  //判断是否已加载过此页面
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Setup runs only once the fragment's view is actually visible and shown to the user, so
		// mainView is already inflated; a call made before that does nothing and a later visible
		// call does the work.
		if (isVisible() && isVisibleToUser && !mHasLoadedOnce) {
			CharityApplication app = (CharityApplication) getActivity().getApplication();
			initView(mainView);	
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
            mAbHttpUtil.setTimeout(10000);
            // The client token joins the user id and the token value with a comma.
            String token = app.getUserId_2()+","+app.getTokenValue();
            mAbHttpUtil.setTaken(token);
            mAbImageLoader = AbImageLoader.getInstance(getActivity());
            pDialog = new CustomProgressDialog(getActivity(), "loading");
            
            mHasLoadedOnce= true;
            
       
			// Both requests share one listener class; codes 30 and 31 select the branch in
			// onSuccess and onFinish.
			toGetBanner();
			toGetList(); 
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	private void toGetBanner(){
		AbRequestParams params = new AbRequestParams();
		String url = "http://api.example:8080/web-app/app/advertImage/list.ajax";
		
		// Banners always request page 1 of category "1" with 5 rows, so at most 5 slides appear.
		params.put("fdCategory", "1");
		params.put("currentPage", "1");
		params.put("pageSize", "5");
		mAbHttpUtil.post(30, url, params, new HttpListener());
	}
	
	private void toGetList(){
		AbRequestParams params = new AbRequestParams();
		String url = "http://api.example:8080/web-app/app/help/queryHelp.ajax";
		
		// The list pages by currentPage with 5 rows each, so page 3 asks for rows 11 to 15.
		params.put("currentPage", currentPage+"");
		params.put("pageSize", "5");
		mAbHttpUtil.post(31, url, params, new HttpListener());
	}
	
	private void initView(View view) {
		mListView = (ListView)view.findViewById(R.id.charity_lv);
		mSlidingPlayView = (AbSlidingPlayView) view.findViewById(R.id.charity_pager);
		mainLaout = (AbPullToRefreshView) view.findViewById(R.id.charity_main);
		lvLayout = (MyLinearLayout)view.findViewById(R.id.charity_lvLayout);
		scrollView = (ScrollView)view.findViewById(R.id.charity_sv);
		
        // Page indicator images are the static bitmaps held by HomeFragmet.
        mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
        mSlidingPlayView.setPageLineImage(
        		HomeFragmet.displayBitmap, 
        		HomeFragmet.hidBitmap); 
        mSlidingPlayView.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener(){
			@Override
			public void onClick(int position) {
				
				// fdType "1" opens fdUrl in WebViewActivity; any other value, null included, opens
				// the detail screen with fdUrl used as the charity id.
				String type = bannermapList.get(position).get("fdType");//type为1时打开网页
				if("1".equals(type)){
					//跳转H5的web页面
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("titleBar", bannermapList.get(position).get("fdName"));
					intent.putExtra("toloadurl", bannermapList.get(position).get("fdUrl"));
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), CharityDetaliActivity.class);
					Map<String,?> tmap = bannermapList.get(position);
					intent.putExtra("barTitle", (String)tmap.get("fdName"));
					intent.putExtra("charityId", (String)tmap.get("fdUrl"));
					startActivity(intent);
				}
			}
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(getActivity(), CharityDetaliActivity.class);
				Map<String,?> tmap = dataList.get(position);
				// The row's fdSubjectName becomes the detail screen title and its id the
				// charityId.
				intent.putExtra("barTitle", (String)tmap.get("fdSubjectName"));
				intent.putExtra("charityId", (String)tmap.get("id"));
				startActivity(intent);
				
			}
			});
		
		// Screen width in pixels, handed to the adapter for sizing its rows.
		int coverWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		adapter = new CharityAdapter(getActivity(),dataList,coverWidth);
		mListView.setAdapter(adapter);
		mainLaout.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Rows are cleared and currentPage reset before requesting, so page 1 does not
				// append after stale rows.
				dataList.clear();
				adapter.updataView(dataList);
				lvLayout.setItemCount(dataList.size(), 12);
				currentPage=1;
				toGetBanner();
				toGetList(); 
				
			}
		});
		mainLaout.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// The page number is raised before sending; onFailure and the not-success branch
				// undo it.
				currentPage++;
				toGetList(); 
			}
		});
	}
	
	
    /**
     * 构造广告条的数据
     */
    private void addBannerView(String bannertitle,int bannerImg, String url) {
    	// Inflated without a parent and then added as one slide of mSlidingPlayView.
    	View mPlayView = inflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
        TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
        mPlayText.setText(bannertitle);
        mPlayImage.setImageResource(bannerImg);
        // The image is requested at 360 by 180 dp converted to pixels; loading, error and empty
        // results all show the empty_long placeholder.
        mAbImageLoader.download(mPlayImage, url, NormalUtil.dip2px(getActivity(),360.0F), NormalUtil.dip2px(getActivity(),180.0F), new AbImageLoader.OnImageListener() {
			@Override
			public void onSuccess(ImageView imageView, Bitmap bitmap) {
				 imageView.setImageBitmap(bitmap);
			}
			@Override
			public void onLoading(ImageView imageView) {
				imageView.setImageResource(R.drawable.empty_long);
			}
			@Override
			public void onError(ImageView imageView) {
				imageView.setImageResource(R.drawable.empty_long);
			}
			@Override
			public void onEmpty(ImageView imageView) {
				imageView.setImageResource(R.drawable.empty_long);
			}
        	
        });
        mSlidingPlayView.addView(mPlayView);
    }
	/**
	 * Created in setUserVisibleHint; shown when any request starts while isFirstList holds, and
	 * dismissed only when request 31 finishes.
	 */
	CustomProgressDialog pDialog;
    /**
     * Stays true until the first non-empty list page has been shown and the scroll reset has run
     * on the UI thread.
     */
    private boolean isFirstList = true;
    private class HttpListener extends AbStringHttpResponseListener{
    	// 获取数据成功会调用这里
        @Override
        public void onSuccess(int requestCode,int statusCode, String content) {
            // 更新UI
        	AbLogUtil.d("lcc", "requestCode:"+requestCode + ".content------>" + content);
        	// A parsed result that is not a Map makes the cast throw, and the response is dropped
        	// after a log line.
        	Object resultObj = JSONComplie.json2Object(content);
        	Map<String,?> resultMap;
        	try{
        		resultMap = (Map<String,?>)resultObj;
        	}catch(Exception e){
        		AbLogUtil.d("charityFragment", "result no instanof Map");
        		return;
        	}
        	if(ResponseUtil.isSuccess(getActivity(), resultMap, false)){
	            String code = (String) resultMap.get("code");
	            String message = (String)resultMap.get("message");
	            switch(requestCode){
	            case 30://广告图
					//info数据
					Map<String,?> dataMap2 = (Map<String,?>)resultMap.get("info");
                    if(dataMap2 == null){
                    	AbLogUtil.d("HomeFragment", "dataMap 2 is null");
                    	return;
                    }
                    //info里数据
    				bannermapList = (List<Map<String,String>>)dataMap2.get("rows");
    				
    				// Old slides are removed before rebuilding so repeated refreshes don't stack
    				// banners; with no rows the banner stays empty and play never starts.
    				mSlidingPlayView.removeAllViews();
    		        if (bannermapList != null && bannermapList.size() > 0) {
    					for(int i=0; i < bannermapList.size(); i++){
	    					String imageUrl = bannermapList.get(i).get("fdImage");
	    					
	    					//fdImage为空时使用fdImageUrl
	    					if(imageUrl==null || imageUrl.equals("")){
	    						imageUrl = bannermapList.get(i).get("fdImageUrl");
	    					}
	    					String fdName = bannermapList.get(i).get("fdName");
	    					Log.d("lcc", "imagUrl :"+imageUrl);
	    					addBannerView(fdName,R.drawable.empty_long, imageUrl);//url为地址
    					}
	    		        mSlidingPlayView.startPlay();
	    		        
    		        }
	            	break;
	            case 31:
	            	Map<String,?> dataMap3 = (Map<String,?>)resultMap.get("info");
                    if(dataMap3 == null){
                    	AbLogUtil.d("HomeFragment", "dataMap 2 is null");
                    	return;
                    }
                    //info里数据
                    Map<String,?> dataMap4 = (Map<String,?>)dataMap3.get("hlepList");
                    
                    // List rows sit under info, then hlepList, then rows.
                    List<Map<String,?>> myLoveList = (List<Map<String,?>>)dataMap4.get("rows");
                    
	            	if(myLoveList != null && myLoveList.size() > 0){
	            		// New rows go after existing ones, so pages stay in request order.
	            		dataList.addAll(myLoveList);
	            		adapter.updataView(dataList);
	            		lvLayout.setItemCount(dataList.size(), 12);
	            		// Only for the first non-empty page, a background thread waits 300 ms and
	            		// then scrolls the outer ScrollView back to the top on the UI thread; it
	            		// stops early if the fragment is no longer attached.
	            		if(isFirstList){
	            			new Thread(new Runnable(){
	            				@Override
								public void run() {
	            					try {
										Thread.sleep(300);
		            					Activity activity = getActivity();
		            					if (activity == null) {
		            						return;
		            					}
		            					activity.runOnUiThread(new Runnable(){
		            						@Override
											public void run() {
		            							scrollView.scrollTo(0, 0);
		            							isFirstList=false;
		            						}
		            					});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
	            					
	            				}
	            			}).start();
	            			
	            		}
	            	}else{
	            		// An empty page shows the toast only when rows already exist, as when a
	            		// footer load runs past the last page.
	            		if(dataList.size()>0){
	            			Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
	            		}
	            	}
	            	
	            	break;
	            default:break;
	            }
        	}else{
	    		// An unsuccessful list response rolls the page back, clamped at 1: a refresh sets
	    		// 1, the rollback gives 0, and the clamp restores 1.
	    		if(requestCode == 31){
	    			currentPage--;
	    			if(currentPage <= 0){
	    				currentPage = 1;
	    			}
	    		}
	    	}
        	
        }
        
        // 开始执行前
        @Override
        public void onStart(int requestCode) {
            // 显示进度框
        	if(isFirstList){
        		if(!getActivity().isFinishing()){
        			pDialog.show();
        		}
        	}
        }
 
        // 失败，调用
        @Override
        public void onFailure(int requestCode,int statusCode, String content,Throwable error) {
        	// Every failed request shows the network toast, banner and list alike.
        	Toast.makeText(getActivity(), R.string.bad_network,Toast.LENGTH_SHORT).show();
        	if(requestCode == 31){
    			currentPage--;
    			if(currentPage <= 0){
    				currentPage = 1;
    			}
    		}
        }
 
        // 完成后调用，失败，成功
        @Override
        public void onFinish(int requestCode) {
        	if(requestCode == 31){
        		// Both the header and footer indicators are ended after every list response,
        		// whichever gesture started it; banner responses leave them running.
        		mainLaout.onHeaderRefreshFinish();
        		mainLaout.onFooterLoadFinish();
        	}
        	
        	if(isFirstList && requestCode == 31){
        		if(!getActivity().isFinishing()){
        			pDialog.dismiss();
        		}
        	}
        	// Focus returns to the ScrollView after every response.
        	scrollView.requestFocus();
        }
    }
}

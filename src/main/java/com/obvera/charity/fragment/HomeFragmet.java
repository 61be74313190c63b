/*
 * Builds the home screen: a rotating banner, a paged grid of categories, and two tabbed product
 * lists of type 1 and type 2, all inside a pull-to-refresh scroll view. onCreateView sets up the
 * views, the HTTP client and the image loader, then starts a header refresh whose listener calls
 * toGetInfo. toGetInfo posts the banner (code 2), category (code 3) and both product requests
 * (codes 4 and 5), and a version check (code 122) is posted separately. Every response goes
 * through HttpListener, which branches on the request code. Shared state ties it together:
 * currIndex picks the active tab, the per-tab page counters move forward on footer loads and back
 * on empty or failed pages, and the isGet flags stop a tab click from reloading while a request is
 * running.
 */
package com.obvera.charity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.SearchResultActivity;
import com.obvera.charity.activity.UpdateVersonActivity;
import com.obvera.charity.activity.WebViewActivity;
import com.obvera.charity.adapter.HomeTypeAdapter;
import com.obvera.charity.adapter.LinearAdapter;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.response.ProductResponse;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.widget.MyViewpager;
import com.obvera.charity.widget.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product loading needs this fragment to be attached to a HomePageActivity, because toLoadReplace
 * and toLoadCharity read the selected city from parentActivity.
 */
public class HomeFragmet extends Fragment
{

	/**
	 * Set in initView; initType and addBannerView later use it to inflate pages and banner items
	 * without a parent.
	 */
	private LayoutInflater inflater;
	/**
	 * Stays null when the host is not a HomePageActivity, yet the product loaders dereference it.
	 */
	private HomePageActivity parentActivity;
	
	private AbPullToRefreshView pullToRefreshView;
	private MyViewpager typePager;
	private LinearLayout ponitLayout;
	private AbSlidingPlayView mSlidingPlayView;
	/**
	 * Underline image half a screen wide, animated between the two tab labels by moveSlider.
	 */
	private ImageView goodSlider;//滑动条
	private LinearLayout replaceLayout,charityLayout;
	private GridView  typeGv1,typeGv2;
	private TextView displace,charitySale;
	private ScrollView homeScrollView;
	/**
	 * Each adapter writes rows straight into its LinearLayout and is built around the same list
	 * object as replaceList or charityList.
	 */
	private LinearAdapter replaceGoodsAdapter,charityGoodsAdapter;
	
	/**
	 * Holds one inflated GridView page per chunk of up to eight categories; initGoodsType clears
	 * and refills it.
	 */
	List<View> typeviewList = new ArrayList<View>();
	List<View> goodsviewList = new ArrayList<View>();
	private List<ProductRow> replaceList= new ArrayList<ProductRow>();
	private List<ProductRow> charityList= new ArrayList<ProductRow>();
	
	/**
	 * bmpW and offset are computed once in initImageView and reused by every moveSlider call.
	 */
	private int bmpW;
	private int offset = 0;
	/**
	 * 0 means the type 1 list is showing and 1 means the type 2 list is showing; it decides which
	 * list a footer load extends and which adapter setchangeDATA updates.
	 */
	private int currIndex = 0;
	/**
	 * Scroll position captured before a tab switch and restored after it, so the page does not
	 * jump.
	 */
	private int scrollY =0;
	/**
	 * One-based page numbers sent as currentPage. They are incremented before a footer request and
	 * decremented again when that page comes back empty or fails.
	 */
	private int replaceCurrentpage=1,charityCurrentpage=1;
	/**
	 * Set when a product request is posted and cleared in onFinish for codes 4 and 5;
	 * LableListener only starts a first-page load while the matching flag is false.
	 */
	private boolean isGetReplace=false,isGetCharity=false;
	private AbHttpUtil mAbHttpUtil = null;
	private AbImageLoader mAbImageLoader = null;
	/**
	 * Static page-indicator bitmaps, decoded in onCreateView and handed to the banner view.
	 */
	public static Bitmap displayBitmap = null;
	public static Bitmap hidBitmap = null;
	
	CustomProgressDialog pDialog;
	/**
	 * Rows from the last banner response; the banner click listener indexes it by page position,
	 * so the banner views must be added in the same order.
	 */
	private List<Map<String, String>> bannermapList;
	
	private CharityApplication application;
	private boolean isfristcoming = true;
	
	/**
	 * version is the installed versionName, or "1.0" if lookup fails. fdVerson and fdURl come from
	 * the code 122 response and feed the update dialog.
	 */
	private String version = "";
	private String fdVerson="";
	private String fdURl="";
	/**
	 * Only a HomePageActivity host is kept; any other host only produces a log line and leaves
	 * parentActivity null.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		if(activity != null && activity instanceof HomePageActivity)
		{
			parentActivity = (HomePageActivity)activity;
		}
		else
			Log.d("lcc","HomeFragmet onAttach is faill");
		
		super.onAttach(activity);
	}
	 /**
	  * initView must run first because the lines below rely on the views and adapters it creates.
	  * The static bitmaps are decoded only afterwards.
	  */
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
		
		View view = inflater.inflate(R.layout.fragment_home, container, false);
	 	initView(view);
	 	
	 	application = (CharityApplication)getActivity().getApplication();
	 	
	 	mAbHttpUtil = AbHttpUtil.getInstance(getActivity()); 
	 	// Timeout of 10000 ms for every request made through this shared client.
	 	mAbHttpUtil.setTimeout(10000);
	 	// The auth token is the user id and the token value joined by a comma, so user id 42
	 	// yields "42," followed by the token value.
	 	String token = new StringBuilder(String.valueOf(application.getUserId_2())).append(",").append(application.getTokenValue()).toString();
	 	mAbHttpUtil.setTaken(token);
	 	
    	mAbImageLoader = AbImageLoader.getInstance(getActivity());
	    mAbImageLoader.setErrorBitmap(R.drawable.empty_9,R.drawable.empty_9);
	    pDialog = new CustomProgressDialog(getActivity(), "loading");
	    
	 	displayBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ico_circle_yellow);
	    hidBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ico_circle_gray);
	    // Puts the pull view into its header-refresh state; the header listener registered in
	    // addMainListener then runs toGetInfo.
	    pullToRefreshView.headerRefreshing();
	    
	    // Reads the installed version synchronously before the version request is posted, so the
	    // comparison in case 122 always has a local value.
	    toGetNowVerson();
	    
	    GetNetVerson();
		return view;
	}
	 
	 /**
	  * Full refresh: page 1 of the banner with size 5 under code 2, the category list under code
	  * 3, and then a reset and reload of both product tabs.
	  */
	 public void toGetInfo()
	 {
	    AbRequestParams params = new AbRequestParams();  
		params.put("phone","00000000000");
	    params.put("password","PASSWORD_PLACEHOLDER"); 
	    
	    AbRequestParams banner = new AbRequestParams();
	    String url2="http://charity-server.example:8080/web-app/app/advertImage/list.ajax"; 
	    banner.put("fdCategory","0");
	    banner.put("currentPage", "1");
		banner.put("pageSize", "5");
		mAbHttpUtil.post(2,url2,  banner, new HttpListener());
		
		String TypeUrl="http://charity-server.example:8080/web-app/app/index/category.ajax";
		
		mAbHttpUtil.post(3,TypeUrl, new HttpListener());
		
		// Hides the type 2 list so the type 1 list is the one shown while toReloadInfo animates
		// back to tab 0.
		charityLayout.setVisibility(View.GONE);
		
		
		toReloadInfo();
	 }
	 
	 /**
	  * The reply is handled by case 122 of HttpListener, which may open the update dialog.
	  */
	 private void GetNetVerson()
	 {
		String VersonUrl="http://charity-server.example:8080/web-app/app/version/queryVersion.ajax";
		mAbHttpUtil.post(122,VersonUrl, new HttpListener());
	 }
        
	 /**
	  * Falls back to "1.0" when the package lookup throws, so version is never left as the empty
	  * string.
	  */
	 private void toGetNowVerson()
	 {
        PackageManager manager;
		try {
			manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					getActivity().getPackageName(), 0);
			version = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version="1.0";
		}
	 }
	 
	 /**
	  * Resets to tab 0, empties both lists and adapters, restarts both counters at page 1 and
	  * posts codes 4 and 5. The progress dialog shown here is dismissed by the first onFinish.
	  */
	 public void toReloadInfo()
     {
		   move2Left(charityLayout,replaceLayout);
		   moveSlider(0);
		   currIndex =0;
		   
		   displace.setTextColor(getResources().getColor(R.color.black_word));
		   charitySale.setTextColor(getResources().getColor(R.color.gray_word2));
		   
		   // The lists are the same objects the adapters were built with, so both the lists and
		   // the adapters are cleared to keep them in step.
		   replaceList.clear();
		   charityList.clear();
		   
		   replaceGoodsAdapter.clear();
		   charityGoodsAdapter.clear();
		   
		   replaceCurrentpage=1;
		   toLoadReplace();
		   
		   charityCurrentpage=1;
		   toLoadCharity();
		   
		   pDialog.show();
     }
     /**
      * Posts page replaceCurrentpage of type 1 products, five per page, under code 4. The position
      * filter is left out when the selected city equals the literal 全国.
      */
     private void  toLoadReplace()
     { 	
	   AbRequestParams replaceParams = new AbRequestParams();
	   String  replaceUrl="http://charity-server.example:8080/web-app/app/index/queryProduct.ajax";
	   replaceParams.put("type", "1");
	   replaceParams.put("currentPage", replaceCurrentpage+"");
	   replaceParams.put("pageSize", "5");
	   if(!parentActivity.getSelectCity().equals("全国"))replaceParams.put("position", parentActivity.getSelectCity());
	   mAbHttpUtil.post(4,replaceUrl, replaceParams, new HttpListener());
	   // Marks the type 1 request as running until onFinish(4) clears it.
	   isGetReplace= true;
     }
	   
     /**
      * Same request as toLoadReplace but for type 2 under code 5. This method sets its flag before
      * posting.
      */
     private void toLoadCharity()
     {
	   isGetCharity=true; 
 	   AbRequestParams charityParams = new AbRequestParams();
	   String  charityUrl="http://charity-server.example:8080/web-app/app/index/queryProduct.ajax";
	   charityParams.put("type", "2");
	   charityParams.put("currentPage", charityCurrentpage+"");
	   charityParams.put("pageSize", "5");
	   if(!parentActivity.getSelectCity().equals("全国"))charityParams.put("position", parentActivity.getSelectCity());
       
	   mAbHttpUtil.post(5,charityUrl, charityParams, new HttpListener());
	   Log.d("lcc","选择的城市："+parentActivity.getSelectCity());
     }
	 
	 /**
	  * Finds the views, builds both adapters around the shared lists, sizes the tab slider and
	  * registers the refresh, banner and item-click listeners.
	  */
	 private void initView(View view)
	 {
		    inflater = LayoutInflater.from(getActivity()); 	    
		    
			pullToRefreshView=(AbPullToRefreshView)view.findViewById(R.id.home_main);
			typePager = (MyViewpager) view.findViewById(R.id.home_type);
			mSlidingPlayView = (AbSlidingPlayView)view.findViewById(R.id.home_banner_playView);
			ponitLayout = (LinearLayout)view.findViewById(R.id.home_type_ponit);
			
			goodSlider=(ImageView)view.findViewById(R.id.home_goods_slider);
			displace=(TextView)view.findViewById(R.id.home_displace);
			charitySale=(TextView)view.findViewById(R.id.home_charity_sale);
			homeScrollView =(ScrollView)view.findViewById(R.id.home_scroll);
			
			replaceLayout=(LinearLayout)view.findViewById(R.id.home_lv_replace_layout);
			charityLayout=(LinearLayout)view.findViewById(R.id.home_lv_charity_layout);
		    // The adapters receive the target layouts and the field lists; later setData calls
		    // pass those same lists back in.
		    replaceGoodsAdapter =  new LinearAdapter(getActivity(),replaceLayout,replaceList);
		    charityGoodsAdapter =  new LinearAdapter(getActivity(),charityLayout,charityList);
			
		    displace.setOnClickListener(new LableListener());
		    charitySale.setOnClickListener(new LableListener());
		    initImageView();
		    addMainListener();
		    
		    // On first creation the static bitmaps are decoded only after initView returns, so the
		    // banner success handler applies them again once rows arrive.
		    mSlidingPlayView.setPageLineImage(displayBitmap,hidBitmap);
		    mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
		    mSlidingPlayView.setParentScrollView(homeScrollView);
		    mSlidingPlayView.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
				@Override
				public void onClick(int position) 
				{
					// fdType "1" opens the row's fdUrl in WebViewActivity with fdName as the
					// title. Any other or missing type opens GoodsDetailActivity, passing fdUrl as
					// "banner", with request code 101.
					String fdType=bannermapList.get(position).get("fdType");
					if(fdType!=null && "1".equals(fdType))
					{
						Intent intent = new Intent(getActivity(),WebViewActivity.class);
						intent.putExtra("titleBar", bannermapList.get(position).get("fdName"));
						intent.putExtra("toloadurl", bannermapList.get(position).get("fdUrl"));
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
						intent.putExtra("banner", bannermapList.get(position).get("fdUrl"));
						startActivityForResult(intent, 101);
					}
				}
			});
		    
		    // Each item opens the detail screen with the product row and its list position under
		    // request code 102. The "replace" extra tells which tab it came from.
		    replaceGoodsAdapter.setItemClickListener(new LinearAdapter.LinearItemtClickListener() 
		    {	
		    	@Override
				public void onItemtClick(int position) 
				{
					Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
				    intent.putExtra("replace", "replace");
				    ProductRow productRow=replaceList.get(position);
				    intent.putExtra("productInof", productRow);
				    intent.putExtra("position", position);
				    startActivityForResult(intent, 102);
				}
			});
		    charityGoodsAdapter.setItemClickListener(new LinearAdapter.LinearItemtClickListener() 
		    {	
		    	@Override
				public void onItemtClick(int position) 
				{
					Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
				    intent.putExtra("replace", "charity");
				    ProductRow productRow=charityList.get(position);
				    intent.putExtra("productInof", productRow);
				    intent.putExtra("position", position);
				    startActivityForResult(intent, 102);
				}
			});
	 }
	 
	 /**
	  * Guarded against a null scroll view because network callbacks and tab clicks both call it.
	  */
	 public void scrollTo(  int y)
	 {
	     if (homeScrollView != null) {
	    	 homeScrollView.scrollTo(0, y);
	    	 homeScrollView.requestFocus();
        }
	 }
	 
	 public int getListViewHeightBasedOnChildren(ListView listView) {  
		    return 0;
	 } 
	 /**
	  * Makes the slider 10 px high and half the screen wide. Because bmpW equals that half width,
	  * offset is (screenW/2 - bmpW)/2 = 0; for example, on a 1080 px screen the width is 540 and
	  * the offset is 0.
	  */
	 private void initImageView()
	 {
		   LinearLayout.LayoutParams para=(LinearLayout.LayoutParams)goodSlider.getLayoutParams();  
		   para.height=10;
		   
		   DisplayMetrics dm = new DisplayMetrics();
		   getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		   int screenW = dm.widthPixels; 
		   para.width=screenW/2;
	       bmpW=screenW/2;
	       goodSlider.setLayoutParams(para);
		   offset = (screenW/2 - bmpW) / 2;// 计算偏移量
		   
		   Matrix matrix = new Matrix();
		   matrix.postTranslate(offset, 0);//偏移量
		   goodSlider.setImageMatrix(matrix);// 设置动画初始位置
	 }
	 /**
	  * Inflates one grid page for a chunk of categories and appends it to typeviewList. A click
	  * sends that entry's fdName as searchType and its id as searchTypeID to the search screen.
	  */
	 private void initType( final List<Map<String, String>> typeList)
	 {
		    View view1=inflater.inflate(R.layout.home_type_item, null);
		    typeviewList.add(view1);
		    typeGv1=(GridView)view1.findViewById(R.id.gv);
		    typeGv1.setAdapter(new HomeTypeAdapter(getActivity(),typeList));
		    typeGv1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
			    {
		    		Intent intent = new Intent(getActivity(),SearchResultActivity.class);
		    		intent.putExtra("searchType",typeList.get(position).get("fdName"));  
		    		
		    		String categoryId = typeList.get(position).get("id");
		    		intent.putExtra("searchTypeID", categoryId); 
		    		
				    startActivity(intent);
				}
		    });
	 }	
	
	/**
	 * Rebuilds the page dots from scratch, so repeated category responses do not stack dots. The
	 * first dot starts highlighted to match page 0.
	 */
	private void creatPoint(int count)
	{
	     ponitLayout.removeAllViews();

		 for(int j=0;j<count;j++)
		 {
			ImageView imageView = new ImageView(getActivity());
			imageView.setPadding(5, 5, 5, 5);
			if(j == 0)
				imageView.setImageResource(R.drawable.ico_circle_yellow);     
			else 
			   imageView.setImageResource(R.drawable.ico_circle_gray);
			ponitLayout.addView(imageView, j);
		 }
     }
	/**
	 * The destination is made visible before both animations start so its slide-in can be seen.
	 * The current view is hidden right after its slide-out starts.
	 */
	private void move2Right(View currentVg,View destVg)
	{
		Animation leftInAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
		Animation leftOutAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);
		
		destVg.setVisibility(View.VISIBLE);
		currentVg.startAnimation(leftOutAnim);
		destVg.startAnimation(leftInAnim);
		currentVg.setVisibility(View.GONE);
	}
	/**
	 * Mirror of move2Right using the left-push animations; it is used whenever tab 0 becomes
	 * active.
	 */
	private void move2Left(View currentVg,View destVg)
	{
		Animation leftInAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
		Animation leftOutAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
		
		destVg.setVisibility(View.VISIBLE);
		currentVg.startAnimation(leftOutAnim);
		destVg.startAnimation(leftInAnim);
		currentVg.setVisibility(View.GONE);
	}
	
	/**
	 * 动态条移动
	 * @param desIndex
	 */
	private void moveSlider(int desIndex)
	{
	    // The distance for one tab is twice the offset plus the slider width. With a 1080 px
	    // screen that is 0 + 540 = 540, so index 0 animates from 540 to 0 and index 1 animates
	    // from offset 0 to 540.
	    int one = offset * 2 + bmpW;// 移动一页的偏移量
	    int two = one * 2;
	    	
	    Animation animation = null;
	    if(desIndex==0)
	    {
	    	animation = new TranslateAnimation(one, 0, 0, 0);
	    }
	    else
		{
	        animation = new TranslateAnimation(offset, one, 0, 0);
		}
	    
	    // Without fill-after the slider would snap back to its layout position when the 300 ms
	    // animation ends.
	    animation.setFillAfter(true);// True:图片停在动画结束位置
	    animation.setDuration(300);
	    goodSlider.startAnimation(animation);// 开始动画
		
	}
	/**
	 * A header pull reruns the full refresh. A footer pull advances only the active tab's page
	 * counter and fetches that page.
	 */
	private void addMainListener()
	{
	        pullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener()
	        {
				@Override
				public void onHeaderRefresh(AbPullToRefreshView view) 
				{
					toGetInfo();
				}
			});
	        
	        pullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener()
	        {
				
				@Override
				public void onFooterLoad(AbPullToRefreshView view) 
				{
					if(currIndex==0)
					{
						replaceCurrentpage =replaceCurrentpage+1;
				        toLoadReplace();
					}
					else if(currIndex==1)
					{
				        charityCurrentpage =charityCurrentpage+1;
						toLoadCharity();
					}
					else pullToRefreshView.onFooterLoadFinish();
				}
	        });
	}
	/**
	 * 动态添加banner view
	 * @param text 标题
	 * @param bg 占位图
	 * @param url 图片地址
	 */
	private void addBannerView(String text, int bg,String url) 
	{
        //从布局文件中读取view 
		View mPlayView = inflater.inflate(R.layout.play_view_item, null);
		ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
		TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
		mPlayText.setText(text);
		mPlayImage.setImageResource(bg);
        
        // Requests the image at 360 by 180 dp converted to pixels, and shows the long placeholder
        // while loading, on error and for an empty URL.
        mAbImageLoader.download( mPlayImage,  url,NormalUtil.dip2px(getActivity(), 360),NormalUtil.dip2px(getActivity(), 180),new AbImageLoader.OnImageListener() 
        {
        	 @Override
			public void onSuccess(ImageView imageView, Bitmap bitmap) 
			 {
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
	    } );
        // Views are appended in row order, so page position i matches bannermapList index i for
        // the click listener.
        mSlidingPlayView.addView(mPlayView);
       
	}
	/**
	 * Measures the view with no size limits and sets the pager height to that content height plus
	 * m pixels.
	 */
	private void initpagerHeight(ViewPager viewpager,View view,int m) 
	{
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int contentHeight = view.getMeasuredHeight();  
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewpager.getLayoutParams();
		layoutParams.height = contentHeight+m;
		viewpager.setLayoutParams(layoutParams);
	}
	/**
	 * A new instance is passed with every post. onSuccess branches on the request code: 2 is the
	 * banner, 3 is categories, 4 and 5 are the two product types and 122 is the version check.
	 */
	private class HttpListener extends AbStringHttpResponseListener
	{

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) 
		{
		    Log.d("lcc", "onSuccess requestCode:"+requestCode+",返回内容 content："+content);
		    
		    GsonBuilder builder = new GsonBuilder();
            Gson gson=builder.create();
            Map<String, ?> map,dataMap;
		    switch (requestCode) {
			case 2:  //Banner图
			{
				// Parses the body into generic maps and lists. A body that is not a JSON object is
				// only logged.
				Object result = JSONComplie.json2Object(content);
				 if(result instanceof Map<?, ?>)
				 {
					 map = (Map<String, ?>)result; 
					 dataMap=(Map<String, ?>)map.get("info");
					 
					 String resultCode= (String)map.get("code");
					 String resultMag=(String)map.get("message");
					 // Any code other than "0" shows the server message as a toast and skips the
					 // rest of the handling.
					 if(!resultCode.equals("0"))
					 {
						 Toast.makeText(getActivity(), resultMag, Toast.LENGTH_SHORT).show();
						 return ;
					 }
					 
				     if(dataMap==null)
				     {
						 AbLogUtil.d("HomeFragment", "dataMap 2 is null");
						 return;
					 }
				     bannermapList=(List<Map<String, String>>)dataMap.get("rows");
				     // Banner views are rebuilt and playback restarted only when the response has
				     // at least one row.
				     if(bannermapList!=null && bannermapList.size()>0)
				     {
				    	 mSlidingPlayView.removeAllViews();
				    	 for(int i=0;i<bannermapList.size();i++)
				    	 {
				    		 String imageUrl=bannermapList.get(i).get("fdImage");
				    		 String name=bannermapList.get(i).get("fdName");
				    		 Log.d("lcc","imagUrl :"+imageUrl);
				    	     addBannerView(name, R.drawable.empty_9, imageUrl);
				    	 }
				    	 mSlidingPlayView.setPageLineImage(displayBitmap,hidBitmap);
				    	 mSlidingPlayView.startPlay();
				     }
				 }
				 else
				 {
					 AbLogUtil.d("HomeFragment", "result no instanof Map");
				 }
			  break;
			}
			
			case 3:  //货品分类
			{
				Object result = JSONComplie.json2Object(content);
				 if(result instanceof Map<?, ?>)
				 {
					 map = (Map<String, ?>)result; 
					 dataMap=(Map<String, ?>)map.get("info");
					 
					 String resultCode= (String)map.get("code");
					 String resultMag=(String)map.get("message");
					 if(!resultCode.equals("0"))
					 {
						 Toast.makeText(getActivity(), resultMag, Toast.LENGTH_SHORT).show();
						 return ;
					 }
					 
				     if(dataMap==null)
				     {
						 AbLogUtil.d("HomeFragment", "dataMap 3 is null");
						 return;
					 }
				     
				     // Category rows are nested two levels down, under info, then categoryList,
				     // then rows.
				     Map<String, ?> typedataMap=(Map<String, ?>)dataMap.get("categoryList");
				     List<Map<String, String>> typemapList=(List<Map<String, String>>)typedataMap.get("rows");
				     
				     initGoodsType(typemapList);
				 }
				 else
				 {
					 AbLogUtil.d("HomeFragment", "result no instanof Map");
				 }
			  break;
			}
			case 4:  //商品置换
			{
				 // Product responses are mapped by Gson into ProductResponse; the rows are read
				 // from info.productList.rows.
				 ProductResponse mainData=gson.fromJson(content, new TypeToken<ProductResponse>(){}.getType());
				 if(mainData==null || mainData.getInfo()==null)
				 {
					 AbLogUtil.d("lcc", "置换数据 info is null");
					 break;
				 }
				 List<ProductRow> productList= mainData.getInfo().getProductList().getRows();
				 
				 if (productList != null && productList.size() > 0) 
				 {
					   // Scrolls to the top only when this page is the first one loaded into an
					   // empty list.
					   if(replaceList.size()<=0)scrollTo(0);
					   replaceList.addAll(productList);
					   
					   System.gc();
					   // Passes the whole accumulated list, not just the new page, so the adapter
					   // sees every loaded row.
					   replaceGoodsAdapter.setData(replaceList);
				}
				else
				{
					AbLogUtil.d("lcc", "置换数据列表为空");
					   // With nothing loaded the adapter is just cleared. Otherwise the counter
					   // steps back so the next footer pull asks for the same page again: an empty
					   // page 3 sets it to 2, and the next pull requests 3.
					   if(replaceList.size()<=0)
					   {
						   scrollTo(0);
						   replaceGoodsAdapter.clear();
						   
					   }
					   else
					   {
						   replaceCurrentpage =replaceCurrentpage-1;
						   if(replaceCurrentpage<0)replaceCurrentpage=0;
					   }
				}
				 
			  break;
			}
			case 5:  //商品义卖
			{
				ProductResponse mainData=gson.fromJson(content, new TypeToken<ProductResponse>(){}.getType());
				if(mainData==null || mainData.getInfo()==null)
				{
					AbLogUtil.d("lcc", "义卖数据 info is null");
					break;
				}
				List<ProductRow> productList= mainData.getInfo().getProductList().getRows();
				 
				 if (productList != null && productList.size() > 0) 
				 {
				    // Unlike case 4, the first type 2 page does not scroll the view to the top.
				    charityList.addAll(productList);
					System.gc();
					charityGoodsAdapter.setData(charityList);
				 }
				else
				{
					AbLogUtil.d("lcc", "义卖数据列表为空");
					   if(charityList.size()<=0)
					   {
						   scrollTo(0);
						   charityGoodsAdapter.clear();
						   
					   }
					   else
					   {
						   charityCurrentpage =charityCurrentpage-1;
						   if(charityCurrentpage<0)charityCurrentpage=0;
					   }
				}
			  break;
			}
			case 122:
				
				JSONObject jsonObject;
				try {
					// info and version are each read as strings and parsed again. getString
					// returns the JSON text of a nested object, so this works whether the server
					// nests objects or JSON-encoded strings.
					jsonObject = new JSONObject(content);
					String resultcode =jsonObject.getString("code");
					String resultmsg =jsonObject.getString("message");
					String resultVerson =jsonObject.getString("info");
					boolean issuc = jsonObject.getBoolean("success");
				    if(resultcode.equals("0"))
				    {
				    	JSONObject VersonMsg=new JSONObject(resultVerson);
				    	String Versonmsg  =VersonMsg.getString("version");
				    	JSONObject jsonObject2 = new JSONObject(Versonmsg);
				    	fdVerson=jsonObject2.getString("fdVersionNo");
				    	fdURl=jsonObject2.getString("fdUrl");
				    	
				    	// Any difference from the installed versionName triggers the dialog,
				    	// whether the server version is higher or lower, as long as the server
				    	// value is not empty.
				    	if(!fdVerson.equals(version))
				    	{
				    		if(fdVerson != null && !fdVerson.equals("")){
				    			toShowVersonDialog();
				    		}
				    		
				    	}
				    }
				    else
				    	MyToast.showMessage(getActivity(), resultmsg);
				} catch (JSONException e) {
					// Malformed version JSON is only printed, so no dialog or toast appears.
					e.printStackTrace();
				}
			    
				break;
		     }
		}

		@Override
		public void onStart(int requestCode) 
		{
			// Only the banner request shows the progress dialog when it starts.
			if(requestCode==2)pDialog.show();
		}

		@Override
		public void onFinish(int requestCode) 
		{
			Log.d("lcc", "onFinish requestCode:"+requestCode);
			// Runs for every request code, so the first request to finish closes the dialog and
			// both refresh indicators.
			pDialog.dismiss();
            pullToRefreshView.onHeaderRefreshFinish();
            pullToRefreshView.onFooterLoadFinish();
            
            // Clears only the in-flight flag of the product type that just finished.
            if(requestCode==4)isGetReplace=false;
            else if(requestCode==5)isGetCharity=false;
		}

		@Override
		public void onFailure(int requestCode, int statusCode,
				String content, Throwable error) 
		{
			// Every failure scrolls to the top. A failed category request shows a toast, and
			// failed product pages step their counters back as an empty page does, never below 0.
			scrollTo(0);
			Log.d("lcc", "onFailure requestCode:"+requestCode+",返回内容 content："+content);
			if(requestCode == 3)
			{
				Toast.makeText(getActivity(),"网络连接失败", Toast.LENGTH_LONG).show();
			}
			else if(requestCode == 4)
			{
				replaceCurrentpage =replaceCurrentpage-1;
				if(replaceCurrentpage<0)replaceCurrentpage=0;
			}
			else if(requestCode == 5)
			{
				   charityCurrentpage =charityCurrentpage-1;
				   if(charityCurrentpage<0)charityCurrentpage=0;
			}
		}
		
  
	}
	/**
	 * 头标点击监听
	 */
	private class LableListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			scrollY = homeScrollView.getScrollY();
			AbLogUtil.d("lcc", "scrollY--------->"+scrollY);
			
			switch (v.getId()) 
			{
			case R.id.home_displace:
				if (currIndex != 0)
				{
					move2Left(charityLayout,replaceLayout);
					
					moveSlider(0);
					currIndex=0;
					
					displace.setTextColor(getResources().getColor(R.color.black_word));
					charitySale.setTextColor(getResources().getColor(R.color.gray_word2));
				
				}
				if(!isGetReplace)
					 if(replaceList==null || replaceList.size()<=0) 
					 {
							 replaceCurrentpage = 1;
							 toLoadReplace();
					 }
				break;
			case R.id.home_charity_sale:
				if (currIndex != 1)
				{
					move2Right(replaceLayout,charityLayout);
					moveSlider(1);
					currIndex=1;
					
					charitySale.setTextColor(getResources().getColor(R.color.black_word));
					displace.setTextColor(getResources().getColor(R.color.gray_word2));
				
				}
				if(!isGetCharity)
					if(charityList==null || charityList.size()<=0) 
					{
			            charityCurrentpage = 1;
					    toLoadCharity();
					}
		        break;
			default:
				break;
			}
			scrollTo(scrollY);
			
		}
		
	}
    /**
     * Serves the category grid pages; each page view is its own key object, which is why
     * isViewFromObject compares identity.
     */
    public class TypePagerAdapter extends PagerAdapter
	{
		private List<View> mListViews;
		public TypePagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		@Override
		public int getCount() 
		{
			return mListViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) 
		{
			((ViewGroup) arg0).removeView(mListViews.get(arg1));
		}
		@Override
		public void finishUpdate(View arg0) {
			
		}
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewGroup) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}
	}
    /**
     * Highlights the dot at the selected page index and greys all the others. It assumes one dot
     * per page, as initGoodsType creates them.
     */
    private class TypeonPagerChange implements  ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageSelected(int position) {
			
			for (int j = 0; j < ponitLayout.getChildCount(); j++) 
			{
			    if (position == (j)) 
			    {
				    ((ImageView) ponitLayout.getChildAt(position)).setImageResource(R.drawable.ico_circle_yellow);
				} 
			    else 
				{	
				    ((ImageView) ponitLayout.getChildAt(j)).setImageResource(R.drawable.ico_circle_gray);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {	
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {		
			
		}
	}

	/**
	 * Splits the categories into pages of eight, so 19 entries give pages of 8, 8 and 3 and three
	 * dots. It also stores the full list on the application object.
	 */
	private void initGoodsType( List<Map<String, String>> typeList)
	 {
		    typeviewList.clear();
		    CharityApplication application = (CharityApplication)getActivity().getApplication();
			application.typeList=typeList;
			
			int pointNum = 0;
			// i advances only inside the while loop, which fills each chunk until eight entries
			// are taken or the list runs out.
			for(int i = 0;i<typeList.size();)
			{
				List<Map<String, String>>newDList = new ArrayList<Map<String,String>>();
				int x = 0;
				while(x<8 && i<typeList.size())
				{
					newDList.add(typeList.get(i));
					i++;
					x++;
				}
				initType( newDList);
				++pointNum;
			}
			
		    typePager.setAdapter(new TypePagerAdapter(typeviewList));
			typePager.setCurrentItem(0);
			typePager.setItemCount(2);
			creatPoint(pointNum);
			typePager.setOnPageChangeListener(new TypeonPagerChange());
	 }			
	private void toShowVersonDialog()
	 {
		 // The width is three quarters of the screen, so 1080 px gives 1080 - 270 = 810. The
		 // dialog cannot be cancelled, so the user must tap one of the two buttons.
		 final AlertDialog mTipDialg = new AlertDialog.Builder(getActivity()).create();
		 mTipDialg.show();
		 Window window = mTipDialg.getWindow();
		 int screWidth = getResources().getDisplayMetrics().widthPixels-getResources().getDisplayMetrics().widthPixels/4;
		 window.setLayout(screWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		 // The window exists only after show(), so the custom layout and size are applied after
		 // that call.
		 window.setContentView(R.layout.diaglog_view);
		 Button dialog_call = (Button)window.findViewById(R.id.dialog_call);
		 Button dialog_sure = (Button)window.findViewById(R.id.dialog_sure);
		 TextView dialog_titl = (TextView)window.findViewById(R.id.dialog_title);
		 TextView dialog_msg = (TextView)window.findViewById(R.id.dialog_message);
		 mTipDialg.setCancelable(false);
	     dialog_titl.setVisibility(View.GONE);
	     dialog_titl.setTextColor(Color.RED);
	     dialog_msg.setText("发现新版本"+fdVerson+",是否更新?");
		 
	     dialog_sure.setText("立即更新");
	     dialog_call.setText("下次再说");
	     dialog_sure.setTextColor(Color.RED);
	     dialog_sure.setHeight(50);
	     
		 dialog_sure.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View arg0) 
			{
				mTipDialg.dismiss();
				
				// Passes the server's fdUrl to UpdateVersonActivity under the key "fdUrl".
				Intent intent = new Intent(getActivity(),UpdateVersonActivity.class);
				intent.putExtra("fdUrl", fdURl);
				startActivity(intent);
			}
		 });
		 dialog_call.setOnClickListener( new View.OnClickListener() 
		 {
			@Override
			public void onClick(View arg0) 
			{
				mTipDialg.dismiss();
			}
		});
	 }
	/**
	 * Sends the changed love count, favourite state and comment to the adapter of the active tab,
	 * chosen by currIndex, at position pos.
	 */
	public void setchangeDATA(int pos,String loveNum, boolean isFavor,String comment)
	{
		if(replaceGoodsAdapter !=null)
		{
			
		}
		if(currIndex==0)replaceGoodsAdapter.setchangeData(pos, loveNum, isFavor, comment);
		else charityGoodsAdapter.setchangeData(pos, loveNum, isFavor, comment);
	}
	
}

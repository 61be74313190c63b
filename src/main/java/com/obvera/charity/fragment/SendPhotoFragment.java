/*
 * Collects a listing's photos, title and description, plus either a category and condition (types
 * 1 and 2) or an amount (types 3 and 4), and passes the resulting Intent to the parent
 * SendActivity through setPageIntent instead of starting it itself. onCreateView wires the views,
 * then getData reads the type and ids from the parent, switches the layout with changeView, and
 * may request a product (code 25) or a help detail (code 33) so HttpListener can prefill the form.
 * Gallery, camera and downloaded images become byte arrays in pathList, which send validation,
 * isEdit and each thumbnail's delete button all read or change. The condition list is loaded once
 * and kept in both the application object and a field.
 */
package com.obvera.charity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.image.AbImageLoader;
import com.ab.util.AbAppUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.activity.send.GoodsTypeActivity;
import com.obvera.charity.activity.send.SendActivity;
import com.obvera.charity.activity.send.SendHelpActivity;
import com.obvera.charity.activity.send.SendLastActivity;
import com.obvera.charity.bean.CharityInfo;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.bean.product.ProductList;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.response.ProductResponse;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.util.StorageUtil;
import com.obvera.charity.widget.dialog.ListDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**发布实物页面*/
public class SendPhotoFragment extends BaseFragment{
	
	/**
	 * Set only when the host is a SendActivity; getData calls its getters without a null check, so
	 * the fragment must be attached to a SendActivity.
	 */
	private SendActivity parentActivity;
	
	/**
	 * Empty-state block holding the first add button; it is hidden when a thumbnail is added and
	 * shown again when the last photo is removed.
	 */
	private LinearLayout getPhontLayout1;
	private ImageView addImage1;
	private ImageView addImage2;
	//选中图片后的layout
	private HorizontalScrollView getPhontLayout2;
	
	private EditText titleEt;
	private EditText contentEt;
	//类型布局
	private RelativeLayout typeLayout;
	private TextView typeTv;
	//新旧布局
	private RelativeLayout oldeLayout;
	private TextView oldeTv;
	
	private TextView sendTv;
	
	/**
	 * Encoded bytes of each chosen image, in the order added. togetImage refuses new picks once it
	 * holds 10. Removal goes through contains and remove, which for arrays compare references, so
	 * only the exact array owned by a tile is removed.
	 */
	private ArrayList <byte[]> pathList = new ArrayList<byte[]>();
	/**弹出编辑信息的标识  1发布实物  2发布虚拟  3求助   4公益*/
	private int comefrom = 1;
	//求助详情中  商品的Id
	private String productId;
	//求助类型Id
	private String typeId;
	//新旧成色Id
	private String appearanceId;
	//imagelayout
	private LinearLayout sendphoto_hScrollview;
	//公益 params
	private LinearLayout typeandold_layout;
	/**
	 * Amount section, shown for types 3 and 4 and hidden for types 1 and 2.
	 */
	private LinearLayout charityLayout;
	private RelativeLayout startTimelayout;
	private RelativeLayout endTimeLayout;
	private TextView endTimeTextView;
	private TextView startTiemTv;
	private TextView charity_price_left;
	/**
	 * Start and end time rows; changeView hides them for both types 3 and 4.
	 */
	private LinearLayout time_layout;
	private TextView charity_price;
	
	/**
	 * Camera output file. Every capture uses the same name in the download directory, so a new
	 * photo overwrites the last one before it is read back under request 4.
	 */
	private File outImage;
	/**
	 * Set only by a code 25 response, and forwarded to SendLastActivity; otherwise it stays null.
	 */
	private ProductRow productRow;
	
	/**
	 * Read from the parent in getData. helpId triggers helpDetail only when comefrom is 3.
	 */
	private String helpName,helpImageUrl,helpId;
	
	/**
	 * Rows whose "id" and "fdName" entries feed the condition dialog; it is the same list object
	 * stored in application.earanceList.
	 */
	private List<Map<String, String>> earanceList;
	
	/**
	 * Built only by initCharity; toPersonalSumbit adds it to the intent only when it is not null.
	 */
	private CharityInfo charityInfo ;
	
	@Override
	public void onAttach(Activity activity) {
		// Any other host is only logged, which leaves parentActivity null.
		if (activity != null && activity instanceof SendActivity){
			parentActivity = (SendActivity) activity;
		}else{
			Log.e("lcc", "Framgent onAttach is error");
		}
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View mView = inflater.inflate(R.layout.activity_send_photo, container,false);
		// initView must run before getData, because changeView and the prefill callbacks write
		// into the views it looks up.
		initView(mView);
		getData();
		return mView;
	}
	
	private void getData() {
		// Reuses the condition list if it is already loaded; otherwise it is fetched with false so
		// that no dialog opens when it arrives.
		if (application.earanceList != null){
			earanceList = application.earanceList ;
		}else{
			toGetnew(false);
		}
		// The type set here can later be replaced by a product's own type when the code 25
		// response arrives, and changeView then runs again.
		comefrom = parentActivity.getComefrom();
		changeView();
		helpId   = parentActivity.getHelpId();
		helpName = parentActivity.getHelpName();
		helpImageUrl = parentActivity.getHelpImageUrl();
		productId = parentActivity.getProductId();
		if (productId != null){
			getProduct();
		}
		// Only help type 3 loads the detail; for other types helpId is just passed on to
		// SendLastActivity.
		if (helpId != null ){
			if (comefrom == 3) {
				//个人求助详情
				helpDetail();
			}
		}
	}

	/**
	 * Looks up every view and registers the fragment as the click listener for the add buttons,
	 * the send button, the type and condition rows, and the time rows; onClick then dispatches on
	 * the view id.
	 */
	private void initView(View view){
		getPhontLayout1 = (LinearLayout) view.findViewById(R.id.sendphoto_getphoto_layout1);
		addImage1 = (ImageView) view.findViewById(R.id.sendphoto_add_iamge1);
		addImage2 = (ImageView) view.findViewById(R.id.sendphoto_addimage);
		addImage1.setOnClickListener(this);
		addImage2.setOnClickListener(this);
		
		getPhontLayout2 = (HorizontalScrollView) view.findViewById(R.id.sendphoto_getphoto_layout2);
		sendphoto_hScrollview = (LinearLayout) view.findViewById(R.id.sendphoto_hScrollview);
		
		titleEt = (EditText) view.findViewById(R.id.sendphoto_title);
		contentEt = (EditText) view.findViewById(R.id.sendphoto_content);
		typeLayout = (RelativeLayout) view.findViewById(R.id.sendphoto_type_layout);
		typeTv = (TextView) view.findViewById(R.id.sendphoto_type_tv);
		oldeLayout = (RelativeLayout) view.findViewById(R.id.sendphoto_olde_layout);
		oldeTv = (TextView) view.findViewById(R.id.sendphoto_olde_tv);
		sendTv = (TextView) view.findViewById(R.id.sendphoto_send);
		
		sendTv.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		oldeLayout.setOnClickListener(this);

		//*******************公益 params***************************
		typeandold_layout = (LinearLayout) view.findViewById(R.id.sendphot_typeandold_layout);
		charityLayout = (LinearLayout) view.findViewById(R.id.sendcharity_layout);
		time_layout   = (LinearLayout) view.findViewById(R.id.sendcharity_time_layout);
		startTiemTv = (TextView) view.findViewById(R.id.sendcharity_start);
		endTimeTextView = (TextView) view.findViewById(R.id.sendcharity_end);
		startTimelayout = (RelativeLayout) view.findViewById(R.id.sendcharity_start_layout);
		endTimeLayout = (RelativeLayout) view.findViewById(R.id.sendcharity_end_layout);
		charity_price_left = (TextView) view.findViewById(R.id.sendcharity_price_left);
		charity_price = (TextView) view.findViewById(R.id.sendcharity_price);
		startTimelayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
	}
	
	/**
	 * Enables or disables the send button for callers outside this fragment.
	 */
	public void setNextClickable (boolean isClik){
		sendTv.setEnabled(isClik);
	}
	
	/**根据comefrom布局*/
	private void changeView() {
		// Types 1 and 2 show category and condition and cap the description at 250 pixels. Type 3
		// also relabels the hints and the amount label, and type 4 shows the amount section
		// without relabelling. Any other value leaves the layout as inflated.
		if (comefrom == 1 || comefrom == 2) {
			typeandold_layout.setVisibility(View.VISIBLE);
			charityLayout.setVisibility(View.GONE);
			contentEt.setMaxHeight(250);
		}else if(comefrom == 3){
			typeandold_layout.setVisibility(View.GONE);
			charityLayout.setVisibility(View.VISIBLE);
			time_layout.setVisibility(View.GONE);
			titleEt.setHint("主题");
			contentEt.setHint("描述");
			charity_price_left.setText("求助金额");
		}else if(comefrom == 4){
			typeandold_layout.setVisibility(View.GONE);
			charityLayout.setVisibility(View.VISIBLE);
			time_layout.setVisibility(View.GONE);
		}
	}
	
	/**求助详情中商品*/
	private void initProduct(ProductRow productRow) {
		// Filling both the labels and the ids lets send validation pass without the user picking
		// category and condition again.
		titleEt.setText(productRow.getFdSubjectName());
		contentEt.setText(productRow.getFdDescription());
		typeTv.setText(productRow.getCategoryName());
		oldeTv.setText(productRow.getAppearanceName());
		typeId = productRow.getFdCategory();
		appearanceId = productRow.getFdAppearance();
		List<Imglist> imglist = productRow.getImglists();
		if (imglist == null || imglist.size() < 0) {
			return;
		}
		// Each URL loads asynchronously, and its bytes join pathList only when the download
		// succeeds, so an image that fails shows a placeholder but is not counted or sent.
		for (int i = 0; i < imglist.size(); i++) {
			String url = imglist.get(i).getFdImageUrl();
			toShowNetImage(url);
		}
	}
	
	/**来自个人求助，的公益详情*/
	private void initCharity(Map<String, ?> map) {
		List<Map<String, String>> picList = (List<Map<String, String>>) map.get("imglist");
		if(picList != null && picList.size() > 0){
			for (int i = 0; i < picList.size(); i++) {
				String imageUrl = picList.get(i).get("fdImageUrl");
				toShowNetImage(imageUrl);
			}
		}
		titleEt.setText((String)map.get("fdSubjectName"));
		contentEt.setText((String) map.get("fdDescription"));
		// The amount is cast to String, so a non-string value in the map throws ClassCastException
		// here.
		charity_price.setText(((String)map.get("fdAmount")));
		charityInfo = new CharityInfo();
		charityInfo.setFdLinkDes((String)map.get("fdLinkDes"));
		charityInfo.setFdLinkUser((String)map.get("fdLinkUser"));
		charityInfo.setFdLinkUrl((String)map.get("fdLinkUrl"));
		charityInfo.setLinkHeadImage((String)map.get("linkHeadImage"));
		charityInfo.setLinkNickName((String)map.get("linkNickName"));
		charityInfo.setLinkRemark((String)map.get("linkRemark"));
		// The id is the parent's helpId, so SendHelpActivity receives the existing help id
		// together with the link details.
		charityInfo.setId(helpId);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_first://取消
			isEdit();
			break;
		case R.id.dialog_call://编辑时弹框取消
			tipDialg.dismiss();
			break;
		case R.id.dialog_sure://编辑时弹框确定
			tipDialg.dismiss();
			break;
//*********************************************实物发布事件******************************************************************************	
		case R.id.sendphoto_send:
			// Checks run in order: at least one photo, then a non-empty trimmed title and content,
			// then the checks for the type. Each failure shows a toast and returns before any
			// intent is built.
			if (pathList.size() <= 0) {
				ToastMsg("请拍个照呗");
				return;
			}
			String strTitl = titleEt.getText().toString().trim();
			String strContent = contentEt.getText().toString().trim();
			if (strContent.equals("") || strTitl.equals("")){
				ToastMsg("请输入标题或者内容描述");
				return;
			}
			if (comefrom == 1 || comefrom == 2) {
				// For types 1 and 2 both ids are needed. They come from the request 2 result and
				// the condition dialog, or from initProduct.
				if (typeId == null || appearanceId == null) {
					ToastMsg("请选择分类或者新旧");
					return;
				}
				Intent intent = new Intent(getActivity(), SendLastActivity.class);
				intent.putExtra("typeId", typeId);
				intent.putExtra("appearanceId", appearanceId);
				intent.putExtra("strTitl", strTitl);
				intent.putExtra("strContent", strContent);
				// Images go under keys "bitmap0", "bitmap1" and so on, in pathList order (three
				// photos give bitmap0 to bitmap2), and the whole bundle is nested under
				// "allBitmap".
				Bundle bundle = new Bundle();
				for (int i = 0; i < pathList.size(); i++) {
					bundle.putByteArray("bitmap"+i, pathList.get(i));
				}
				intent.putExtra("allBitmap", bundle);
				intent.putExtra("comefrom", comefrom);
				intent.putExtra("subName", helpName);
				intent.putExtra("helpId", helpId);
				intent.putExtra("imageUrl", helpImageUrl);
				intent.putExtra("productRow", productRow);
				// The parent activity receives the intent; this fragment never starts it.
				parentActivity.setPageIntent(intent);
			}
			//个人公益求助
			else if (comefrom == 3){
				// Types 3 and 4 share the same amount validation in toPersonalSumbit.
				toPersonalSumbit(strTitl, strContent,1);
			}
			//个人公益
			else if (comefrom == 4){
				toPersonalSumbit(strTitl, strContent,2);
			}
			break;
		case R.id.sendphoto_add_iamge1:
			togetImage();
			break;
		case R.id.sendphoto_addimage:
			togetImage();
			break;
		case R.id.sendphoto_type_layout:
			Intent intent2 = new Intent(getActivity(), GoodsTypeActivity.class);
			// Request code 2 is matched in onActivityResult, which reads "typeNam" and "typeId"
			// from the result.
			startActivityForResult(intent2, 2);
			break;
		case R.id.sendphoto_olde_layout:
			// If the list is not loaded yet, it is fetched with true so the dialog opens once the
			// rows arrive.
			if (earanceList != null && earanceList.size() > 0) {
				showDialog();
			}else{
				toGetnew(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**通过productId获得商品*/
	private void getProduct (){
		// Request code 25 routes the response to the product case in HttpListener.
		AbRequestParams params = new AbRequestParams();
		params.put("productId", productId);
		String url = "http://charity.example:8080/web-app/app/index/getProduct.ajax";
		mAbHttpUtil.post(25, url, params, new HttpListener());
	}
	
	/**个人公益求助详情*/
	private void helpDetail(){
		// Request code 33 routes the response to the help detail case in HttpListener.
		AbRequestParams params = new AbRequestParams();
		params.put("helpId", helpId);
		String url = "http://charity.example:8080/web-app/app/help/helpDetail.ajax";
		mAbHttpUtil.post(33, url, params, new HttpListener());
	}
	
	/**个人公益求助*/
	private void toPersonalSumbit(String strTitle, String strContent,int flag) {
		// The amount must be non-empty and must pass NormalUtil.isMoenyNumber before the size and
		// zero checks below.
		String strPrice = charity_price.getText().toString().trim();
		if (strPrice.equals("")) {
			ToastMsg("请输入金额数");
			return;
		}
		if (!NormalUtil.isMoenyNumber(strPrice)) {
			ToastMsg(R.string.moeny_error);
			return;
		}
		// Only text without a decimal point is length-limited: "123456789" (9 characters) is
		// rejected, while any text containing a point skips this check.
		if (!strPrice.contains(".") && strPrice.length() > 8){
			ToastMsg("抱歉，您输入的求助金额过高了");
			return;
		}
		// Zero is detected by exact text match against four spellings.
		if (strPrice.equals("0") || strPrice.equals("0.0") || strPrice.equals("0.00") || strPrice.equals("0.")) {
			ToastMsg("求助金额不能为0");
			return;
		}
		Intent intent = new Intent(getActivity(), SendHelpActivity.class);
		intent.putExtra("strTitl", strTitle);
		intent.putExtra("strContent", strContent);
		intent.putExtra("strPrice", strPrice);
		if (charityInfo != null) {
			intent.putExtra("charityInfo", charityInfo);
		}
		// Uses the same bitmap bundle layout as the type 1 and 2 path.
		Bundle bundle = new Bundle();
		for (int i = 0; i < pathList.size(); i++) {
			bundle.putByteArray("bitmap"+i, pathList.get(i));
		}
		intent.putExtra("allBitmap", bundle);
		parentActivity.setPageIntent(intent);
		// Hides the keyboard once the intent has been handed over.
		AbAppUtil.closeSoftInput(getActivity());
	}
	
	//获得最新的新旧
	private void toGetnew(final boolean isSHow){
		// Request code 3 with an inline listener. On success the rows at info.appearanceList.rows
		// are stored in both the application object and the field, and the dialog opens only if
		// isSHow is true.
		String url  = "http://charity.example:8080/web-app/app/index/queryAppearance.ajax";
		mAbHttpUtil.post(3, url, new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int requestCode, int statusCode, String content) {
				Log.d("lcc", "content--->" + content);
				Object result = JSONComplie.json2Object(content);
				Map<String,? >  map = null; 
				// A response that is not a map makes the cast throw; the exception is caught,
				// logged, and the callback returns.
				try {
					map = (Map<String,? >) result;
				} catch (Exception e) {
					AbLogUtil.d("searchResult", "result no instanof Map");
					return;
				}
				// Past this check the response must contain info.appearanceList.rows; if either
				// nested map is missing, a NullPointerException follows.
				if (ResponseUtil.isSuccess(getActivity(), map)) {
					Map<String,?> dataMap = (Map<String, ?>) map.get("info");
					Map<String, ?> eaMap = (Map<String, ?>) dataMap.get("appearanceList");
					List<Map<String, String>> list = (List<Map<String, String>>) eaMap.get("rows");
					application.earanceList = list;
					earanceList = list;
					if (isSHow) {
						showDialog();
					}
				}
			}
			@Override
			public void onStart(int requestCode) {
				// These guards stop dialogs and toasts from touching a host that is gone or
				// finishing when the callback arrives.
				if (getActivity() != null && !getActivity().isFinishing()){
					pDialog.show();
				}
			}
			@Override
			public void onFinish(int requestCode) {
				if (getActivity() != null && !getActivity().isFinishing()){
					pDialog.dismiss();
				}
			}
			@Override
			public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
				if (getActivity() != null && !getActivity().isFinishing()){
					ToastMsg("由于网络错误，获取新旧信息失败");
				}
			}
		} );
	}
	/**是否编辑过信息*/
	public boolean isEdit(){
		// Returns false only when everything is still at its starting state: empty title, content
		// and amount, no photos, and the category and condition labels still showing their
		// placeholder text. For example, adding just one photo makes it return true.
		boolean isEn = false;
        String title = titleEt.getText().toString().trim();
        String content = contentEt.getText().toString().trim();
        String strPrice = charity_price.getText().toString().trim();
        int size = pathList.size();
        String type = typeTv.getText().toString();
        String old = oldeTv.getText().toString();
        if ("".equals(title) && "".equals(content) && size == 0 && "分类".equals(type) && "新旧".equals(old) &&strPrice.equals("")) {
			isEn = false;
		}else{
			isEn = true;
		}
        return isEn;
	}

	/**
	 * Sets up the shared tip dialog with abandon and continue buttons and colours abandon red; in
	 * onClick both dialog buttons only dismiss it.
	 */
	private void toShowDialog() {
		setDialogMsg("辛辛苦苦编辑的信息就这么放弃吗？");
		tipDialg.show();
		dialog_call.setText("放弃");
		dialog_sure.setText("继续");
		dialog_call.setTextColor(getResources().getColor(R.color.red_app));
	}
	
	/**非相机或相册*/
	private void toShowNetImage(String url){
		// Swaps the empty-state block for the thumbnail strip, then adds a 150 dp square tile.
		getPhontLayout1.setVisibility(View.GONE);
		getPhontLayout2.setVisibility(View.VISIBLE);
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.certifi_image_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(NormalUtil.dip2px(getActivity(),150),NormalUtil.dip2px(getActivity(), 150));
		view.setLayoutParams(params);
		view.setPadding(5, 5, 5, 5);
		// Inserting at childCount-1 keeps the strip's last child in last place, so tiles appear
		// before it in the order they were added.
		sendphoto_hScrollview.addView(view,sendphoto_hScrollview.getChildCount()-1);
		final ImageView delectImage = (ImageView) view.findViewById(R.id.image_item_delect);
		final ImageView showImage = (ImageView) view.findViewById(R.id.image_item_image);
		mAbImageLoader.download(showImage, url, -1, -1, new AbImageLoader.OnImageListener() {
			@Override
			public void onEmpty(ImageView imageView) {
				imageView.setImageResource(R.drawable.empty_9);
			}
			@Override
			public void onLoading(ImageView imageView) {
				imageView.setImageResource(R.drawable.empty_9);
			}
			@Override
			public void onError(ImageView imageView) {
				imageView.setImageResource(R.drawable.empty_9);
			}
			@Override
			public void onSuccess(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				// Bytes are added and the delete listener is attached only after a successful
				// load, so tapping delete on a tile that is still loading or has failed does
				// nothing.
				final byte[] bitmapByte = NormalUtil.Bitmap2Bytes(bitmap);
				pathList.add(bitmapByte);				
				delectImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendphoto_hScrollview.removeView(view);
						// Array equality is by reference, so this removes this tile's own array
						// even if another image has identical bytes.
						if (pathList.contains(bitmapByte)) {
							pathList.remove(bitmapByte);
						}
						// When the last photo is gone, the empty-state block replaces the strip.
						if (pathList.size() <= 0) {
							getPhontLayout1.setVisibility(View.VISIBLE);
							getPhontLayout2.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}
	
	/**
	 * The caller has already added bitmapByte to pathList; this method only builds the tile and
	 * its delete handler, and tags the tile with the same array.
	 */
	private void toShowImage(Bitmap bitmap,final byte[] bitmapByte){
		getPhontLayout1.setVisibility(View.GONE);
		getPhontLayout2.setVisibility(View.VISIBLE);
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.certifi_image_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(NormalUtil.dip2px(getActivity(),150),NormalUtil.dip2px(getActivity(), 150));
		view.setTag(bitmapByte);
		view.setLayoutParams(params);
		view.setPadding(5, 5, 5, 5);
		sendphoto_hScrollview.addView(view,sendphoto_hScrollview.getChildCount()-1);
		ImageView delectImage = (ImageView) view.findViewById(R.id.image_item_delect);
		ImageView showImage = (ImageView) view.findViewById(R.id.image_item_image);
		// A null bitmap shows the placeholder drawable instead.
		if (bitmap == null) {
			showImage.setImageResource(R.drawable.empty_9);
		}else{
			showImage.setImageBitmap(bitmap);
		}
		delectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendphoto_hScrollview.removeView(view);
				if (pathList.contains(bitmapByte)) {
					pathList.remove(bitmapByte);
				}
				if (pathList.size() <= 0) {
					getPhontLayout1.setVisibility(View.VISIBLE);
					getPhontLayout2.setVisibility(View.GONE);
				}
			}
		});
	}
	
//***************************************************选择获取图片的方式*****************************************************************
	private void togetImage() {
		// The cap of 10 counts every entry in pathList, including images loaded from the network.
		if (pathList.size() >=10) {
			ToastMsg("最多可选10张哦~");
		}else{
			String[] array = getResources().getStringArray(R.array.get_photo);
			// Position 0 opens the gallery under request code 3, and position 1 opens the camera
			// under request code 4.
			DialogUtil.showListDialog(getActivity(), Arrays.asList(array), new ListDialog.OnDialogItemClickListener() {
				@Override
				public void onDialogItemClick(int position, String title) {
					switch (position) {
					case 0://从相册中选取
						Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
						getAlbum.setType("image/*");
						startActivityForResult(getAlbum, 3);
						break;
					case 1://拍一张
						final String dir = AbFileUtil.getImageDownloadDir(getActivity());	
						String date = "/goods" + ".jpg";
						outImage = new File(dir + date);
						//启动相机程序
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						Uri uri = Uri.fromFile(outImage);  
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, 4);  
						break;
					default:
						break;
					}
				}
			}, false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("lcc", "intent==========>"+data);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && data != null) {
			typeTv.setText(data.getStringExtra("typeNam"));
			typeId = data.getStringExtra("typeId");
		}
		Activity activity = getActivity();
		// 结果码不等于取消时候
		if (resultCode == activity.RESULT_OK) {
			// Saves the "data" extra bitmap under a name built from comefrom and the current photo
			// count (type 1 with 2 photos gives goods12.jpg), then adds its bytes and a tile.
			if (requestCode == 5) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap bitmap = bundle.getParcelable("data");
						final String dir = AbFileUtil.getImageDownloadDir(getActivity());
						//保存图片路径
						String pic = dir + "/goods" + comefrom + pathList.size()+".jpg";
						Log.d("lcc", "保持图片路径============》"+pic);
						FileOutputStream fos;
						try {
							fos = new FileOutputStream(pic);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} catch (FileNotFoundException e) {
							Log.e("lcc", "pic save is fail");
							e.printStackTrace();
						}
						byte[] bitmapByte = NormalUtil.Bitmap2Bytes(bitmap);
						pathList.add(bitmapByte);
						toShowImage(bitmap,bitmapByte);
					}
				}else{
					Log.e("lcc", "zoomPic is Fail");
				}
			}
			// The gallery URI is resolved to a file path, which is then scaled and added through
			// startPhotoZoom.
			if (requestCode == 3) {//相册
				Uri originalUri = data.getData();        //获得图片的uri 
				String path = StorageUtil.getPath(getActivity(), originalUri);
				startPhotoZoom(path);
			}
			// Reads back the file the camera wrote to outImage.
			if (requestCode == 4) {//拍一张
				String bitmapuri = outImage.getAbsolutePath();
			    startPhotoZoom(bitmapuri);
			}
		}	
	}
	
    /**
     * Scales the file with BitmapUtil.getSmallBitmap using 320, encodes the result, and applies a
     * size limit before adding it.
     */
    public void startPhotoZoom(String paths) {
  	    int screenWidth = 320;
        Bitmap bitmap = BitmapUtil.getSmallBitmap(paths, screenWidth);
        byte[] bitmapByte = NormalUtil.Bitmap2Bytes(bitmap);
        Log.d("lcc", "图片大小："+bitmapByte.length/1024);
        // Integer division truncates, so only images of 4 MiB or more are refused: 4,000,000 bytes
        // gives 3 and is accepted, while 4,194,304 bytes gives 4 and is refused.
        if (bitmapByte.length/1024/1024 > 3) {
        	ToastMsg("请选择小于3m的图片上传");
        }else{
			pathList.add(bitmapByte);
			toShowImage(bitmap,bitmapByte);
		}
    }
	
    /**
     * The dialog is shown first and then its window is resized and given the custom layout; its
     * width is two-thirds of the screen, so 1080 px gives 1080 - 360 = 720.
     */
    private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		Window window = dialog.getWindow();
		int screWidth = getResources().getDisplayMetrics().widthPixels-getResources().getDisplayMetrics().widthPixels/3;
		window.setLayout(screWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.earance_layout);
		ListView lv = (ListView) window.findViewById(R.id.earance_lv);
		lv.setAdapter(new Myadapter(earanceList));
		TextView call = (TextView) window.findViewById(R.id.earance_call);
		
		final AlertDialog dialog2 = dialog;
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog reads from the same earanceList the adapter displays, so list
				// positions match the rows shown.
				Map<String, String> map = earanceList.get(position);
				appearanceId = map.get("id");
				String name = map.get("fdName");
				oldeTv.setText(name);
				dialog2.dismiss();
			}
		});
	}
	
	/**
	 * Builds a new centred TextView with each row's "fdName" every time a row is drawn.
	 */
	class Myadapter extends BaseAdapter{

		private List<Map<String, String>> list;
		
		public Myadapter (List<Map<String, String>> list){
			this.list = list;
		}
		
		/**
		 * Replaces the backing list and asks the ListView to redraw.
		 */
		public void updataView (List<Map<String, String>> list){
			this.list = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list shows zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tView = new TextView(getActivity());
			tView.setGravity(Gravity.CENTER);
			tView.setPadding(15, 15, 15, 15);
			tView.setText(list.get(position).get("fdName"));
			tView.setTextColor(getResources().getColor(R.color.black_word));
			tView.setTextSize(15);
			return tView;
		}
	}
	
	/**
	 * Shared by the product and help detail requests, and also handles codes 1 and 2. Session
	 * codes send the user to login; other responses that pass ResponseUtil.isSuccess are
	 * dispatched by request code.
	 */
	private class HttpListener extends AbStringHttpResponseListener{
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Log.d("lcc", "requestCode"+requestCode+"content--->" + content);
			Object result = JSONComplie.json2Object(content);
			Map<String,?>  map = null; 
			try {
				map = (Map<String,?>) result;
			} catch (Exception e) {
				AbLogUtil.d("SendPhotoActivity", "result no instanof Map");
				return;
			}
			String resultCode = (String) map.get("code");
			String resultMsg = (String) map.get("message");
			// Codes "-999" and "-998" clear the stored user info and start LoginActivity.
			if (resultCode != null && (resultCode.equals("-999") || resultCode.equals("-998"))){
				application.setInfoNull();
				ToastMsg(R.string.to_login);
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 1);
			}else if(ResponseUtil.isSuccess(getActivity(), map,true)){
				switch (requestCode) {
				case 1:
				case 2:
					ToastMsg(resultMsg);
					// Only code "0" opens the user's own page on its second tab.
					if (resultCode.equals("0")) {
						Intent intent = new Intent(getActivity(), MyPageActivity.class);
						intent.putExtra("userId", application.getUserId_2());
						intent.putExtra("ismyself", true);
						intent.putExtra("WHICH", "topangeTwo");
						startActivityForResult(intent,1);
					}
					break;
					
				case 25://获取商品商品
					ProductResponse response = (ProductResponse) AbJsonUtil.fromJson(content, ProductResponse.class);
					ProductList product = response.getInfo().getProduct();
					List<ProductRow> productList = product.getRows();
					if (productList != null && productList.size() > 0 ) {
						productRow = productList.get(0);
						// The product's fdType replaces comefrom, and the layout is redone before
						// the fields are filled; a non-numeric type throws NumberFormatException.
						comefrom = Integer.valueOf(productRow.getFdType());
						changeView();
						initProduct(productRow);
					}else{
						AbLogUtil.d("lcc", "数据列表为空");
					}
					break;
					
				case 33://个人公益求助详情
					Map<String,?> dataMap = (Map<String, ?>) map.get("info");
					if (dataMap == null){
						AbLogUtil.d("sendPhoto", "dataMap 2 is null");
						return ;
					}
					// Reads the nested map under the key "hlep", exactly as it is spelled here.
					Map<String ,? > hlepMap = (Map<String, ?>) dataMap.get("hlep");
					List<Map<String, ?>> mapList = (List<Map<String, ?>>) hlepMap.get("rows");
					if (mapList != null && mapList.size() > 0){
						// Only the first row is used to prefill the form.
						initCharity(mapList.get(0));
					}
					break;
				default:
					break;
				}
			}
		}
		@Override
		public void onStart(int requestCode) {
			// Unlike toGetnew, these callbacks show and dismiss the progress dialog without
			// checking the host activity.
			pDialog.show();
		}
		@Override
		public void onFinish(int requestCode) {
			pDialog.dismiss();
		}
		@Override
		public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
		}
	}
}

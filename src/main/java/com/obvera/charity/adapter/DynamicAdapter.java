/*
 * Binds one user's posts (ProductRow) into rows of my_dynamic_item, and the row's getType()
 * decides which sub-layouts show: "1" is goods with a sale label and price, "2" is fundraising
 * with a progress bar, and "3" is a plain post. The avatar and nickname in every row come from the
 * single UserInfo held by the adapter, and upUser replaces it. Tapping a row opens a detail
 * screen, and tapping a thumbnail opens PhotoActivity with every thumbnail of that row as bytes.
 * Delete asks for confirmation, posts the id to the server, and on result code "0" calls
 * MyPageActivity.isdelete() and drops the row, so that path needs mContext to be a MyPageActivity.
 */
package com.obvera.charity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.PhotoActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.DateUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ProductRow> list;
	private UserInfo mUserInfo ;
	/**
	 * Shared loader from AbImageLoader.getInstance, used for both the avatar and the thumbnails.
	 */
	public AbImageLoader mAbImageLoader = null;
	private AbHttpUtil mAbHttpUtil;
	/**
	 * Holds the dialog most recently opened by isDelete, so that its buttons' listeners can
	 * dismiss it.
	 */
	private AlertDialog mTipDialg;
	/**
	 * Only changes type "3" rows, where it decides whether the delete button is visible.
	 */
	private boolean isMyself;
	
	public DynamicAdapter(Context mContext,List<ProductRow> list,UserInfo mUserInfo,AbHttpUtil mAbHttpUtil,boolean isMyself){
		this.mContext = mContext;
		this.list = list;
		this.mUserInfo = mUserInfo;
		this.mAbHttpUtil = mAbHttpUtil;
		this.isMyself = isMyself;
		mAbImageLoader = AbImageLoader.getInstance(mContext);
	}
	
	public void updataList(List<ProductRow> list2){
		// Copies list2's elements into a fresh ArrayList, so later changes to the caller's list do
		// not reach the adapter until it calls this again.
		list = new ArrayList<ProductRow>();
		list.addAll(list2);
		System.out.println("list 大  ---》"+ list.size());
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHodler vh;
		// Inflates with a null parent and caches every child view in a ViewHodler tag, so recycled
		// rows skip the findViewById calls.
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.my_dynamic_item, null);
			vh = new ViewHodler();
			vh.pic = (ImageView) view.findViewById(R.id.my_dynamic_pic);
			vh.name = (TextView) view.findViewById(R.id.my_dynamic_name);
			vh.sendtime = (TextView) view.findViewById(R.id.my_dynamic_time);
			vh.deletebtn = (TextView) view.findViewById(R.id.my_dynamic_delete);
			vh.description = (TextView)view.findViewById(R.id.my_dynamic_description);
			vh.typeMoneylayout = (LinearLayout)view.findViewById(R.id.my_dynamic_typeMoney);
			vh.saletype = (TextView)view.findViewById(R.id.result_item_sale);
			vh.money = (TextView)view.findViewById(R.id.result_item_money);
			vh.lovelayout1 = (RelativeLayout)view.findViewById(R.id.my_dynamic_lovemsg1);
			vh.loveprogress = (ProgressBar)view.findViewById(R.id.my_dynamic_loveprogress);
			vh.textprogress = (TextView)view.findViewById(R.id.my_dynamic_textprogress);
			vh.lovelayout2 = (LinearLayout)view.findViewById(R.id.my_dynamic_lovemsg2);
			vh.lovenum = (TextView)view.findViewById(R.id.my_dynamic_lovenum);
			vh.fundraising = (TextView)view.findViewById(R.id.my_dynamic_fundraising);
			vh.target = (TextView)view.findViewById(R.id.my_dynamic_target);
			vh.piclayout = (LinearLayout)view.findViewById(R.id.my_dynamic_photo);
			vh.dresslayout = (RelativeLayout)view.findViewById(R.id.my_dynamic_dressRl);
			vh.dress = (TextView)view.findViewById(R.id.my_dynamic_dress);
			vh.goods = (TextView)view.findViewById(R.id.result_item_goods);
			view.setTag(vh);
		}else{
			vh = (ViewHodler) view.getTag();
		}
		final  ProductRow productRow = (ProductRow)list.get(position);
		vh.description.setText(productRow.getFdDescription());
		vh.description.setVisibility(View.VISIBLE);
		vh.dress.setText(productRow.getFdPosition());
		// The address row is hidden when the position text is empty or a single space.
		if(!"".equals(vh.dress.getText().toString()) && !" ".equals(vh.dress.getText().toString())){
			vh.dresslayout.setVisibility(View.VISIBLE);
		}else {
			vh.dresslayout.setVisibility(View.GONE);
		}
		// fdPublicDate must parse as a long; Long.valueOf throws NumberFormatException on other
		// text, and a null date leaves the time field untouched.
		String time =  productRow.getFdPublicDate();
		if(time != null ){
			Long senTime = Long.valueOf(time);
			String showTime = DateUtil.changeTime(senTime, "MM-dd HH:mm");
			vh.sendtime.setText(showTime);
		}
		// Every row shows the same avatar and nickname, with the avatar loaded at 50x50.
		if(mUserInfo !=null  ){
			String headUrl = mUserInfo.getFdHeadImage();
			String fdNickName = mUserInfo.getFdNickName();
			vh.name.setText(fdNickName);
			mAbImageLoader.display(vh.pic, headUrl, 50, 50,true);
		}
		String type2 = productRow.getType();
		// The type checks are separate ifs, but at most one matches because they compare the same
		// string against different values.
		if(type2 != null && type2.equals("1")){
			// fdType must be non-null here, because equals is called on it. "1" shows the
			// estimated price plus the goods wanted in exchange, "3" shows only a price, and any
			// other value falls to the last branch.
			String type = productRow.getFdType();
			if(type.equals("1")){
				vh.saletype.setText("置换");
				String exchang = productRow.getFdExchangeGoods();
				String fdPrice = productRow.getFdSalePrice();
				if(fdPrice != null){
					vh.money.setText("估价￥"+fdPrice);
				}
				if(exchang !=null){
					vh.goods.setText(exchang);
				}
			}else if(type.equals("3")){
				vh.saletype.setText("求助");
				String price = productRow.getFdSalePrice();
				if(price != null){
					vh.money.setText("￥"+price);
				}
				vh.goods.setText("");
			}else{
				vh.saletype.setText("义卖");
				String price = productRow.getFdSalePrice();
				if(price != null){
					vh.money.setText("￥"+price);
				}
				vh.goods.setText("");
			}
			vh.typeMoneylayout.setVisibility(View.VISIBLE);
			vh.lovelayout1.setVisibility(View.GONE);
			vh.lovelayout2.setVisibility(View.GONE);
			vh.deletebtn.setVisibility(View.INVISIBLE);
		}
		if(type2 != null && type2.equals("3")){
			vh.typeMoneylayout.setVisibility(View.GONE);
			vh.lovelayout1.setVisibility(View.GONE);
			vh.lovelayout2.setVisibility(View.GONE);
			if(vh.description.getText().toString().trim().equals("")){
				vh.description.setVisibility(View.GONE);
			}else {
				vh.description.setVisibility(View.VISIBLE);
			}
			if(isMyself){
				vh.deletebtn.setVisibility(View.VISIBLE);
			}else{
				vh.deletebtn.setVisibility(View.INVISIBLE);
			}
		}
		// Missing amounts default to "0" before they are parsed as doubles.
		if(type2 != null && type2.equals("2")){
			vh.typeMoneylayout.setVisibility(View.GONE);
			vh.lovelayout1.setVisibility(View.VISIBLE);
			vh.lovelayout2.setVisibility(View.VISIBLE);
			vh.deletebtn.setVisibility(View.INVISIBLE);
			String price = productRow.getContributeMoney();
			if(price == null ){
				price = "0";
			}
			vh.fundraising.setText(price);
			String fdAount = productRow.getFdAount();
			if(fdAount == null){
				fdAount = "0";
			}
			vh.target.setText(fdAount);
			String contributeNum = productRow.getContributeNum();
			if(contributeNum == null ){
				contributeNum = "0";
			}
			vh.lovenum.setText(contributeNum);
			double pri = Double.valueOf(price);
			double fda = Double.valueOf(fdAount);
			// The percentage is raised/target*100, truncated and capped at 100; for example 250 of
			// 1000 gives 25%, and 1500 of 1000 gives 150, which is shown as 100%.
			int precent = (int) (pri/fda*100);
			if(precent > 100){
				precent = 100;
			}
			// Both values are scaled by 100 so the bar keeps cents; 250 of 1000 becomes a progress
			// of 25000 out of a max of 100000.
			vh.loveprogress.setMax((int)(fda*100));
			vh.loveprogress.setProgress((int)(pri*100));
			vh.textprogress.setText(precent+"%");
		}
		// A recycled row still holds the previous item's thumbnails, so they are removed before
		// this item's images are added.
		vh.piclayout.removeAllViews();
		productRow.getFdImageUrl();
		List<Imglist> imglist = productRow.getImglists();
		if(imglist!=null && imglist.size() >0){
			for(int i=0;i<imglist.size();i++){
				String url = imglist.get(i).getFdImageUrl();
				// The loop index i sets the thumbnail's margin and becomes the starting position
				// for PhotoActivity.
				addimage(vh,url,imglist,i);
			}
			vh.piclayout.setVisibility(View.VISIBLE);
		}else {
			vh.piclayout.setVisibility(View.GONE);
		}
		// Listeners are rebound on every call so they capture this call's row and position instead
		// of those of a recycled view.
		vh.deletebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDelete(productRow, position);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String type = list.get(position).getType();
				// Type "2" opens the charity detail screen with the subject name as its title and
				// the row id.
				if("2".equals(type)){
					Intent helpintent = new Intent(mContext,CharityDetaliActivity.class);
					helpintent.putExtra("barTitle", list.get(position).getFdSubjectName());
					helpintent.putExtra("charityId", list.get(position).getId());
					mContext.startActivity(helpintent);
				}else{
					Intent intent = new Intent(mContext, GoodsDetailActivity.class);
					// Type "1" passes the whole row and starts the screen for a result with
					// request code 102; that cast needs mContext to be an Activity.
					if("1".equals(type)){
						intent.putExtra("replace", "replace");
						ProductRow productRow = (ProductRow)list.get(position);
						intent.putExtra("productInof", productRow);
						((Activity) mContext).startActivityForResult(intent, 102);
					}else{
						intent.putExtra("replace", "charity");
					}
				}
				
			}
		});
		return view;
	}

	protected void isDelete(final ProductRow productRow, final int position) {
		mTipDialg = new AlertDialog.Builder(mContext).create();
		// The dialog is shown before its window gets the custom layout, because AlertDialog builds
		// its own content when shown, which would replace a layout set earlier.
		mTipDialg.show();
		Window window = mTipDialg.getWindow();
		// The width is three quarters of the screen; on a 1080-pixel screen, 1080 - 270 gives 810.
		int screWidth = mContext.getResources().getDisplayMetrics().widthPixels - 
				mContext.getResources().getDisplayMetrics().widthPixels/4;
		window.setLayout(screWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.diaglog_view);
		Button dialog_call = (Button) window.findViewById(R.id.dialog_call);
		Button dialog_sure = (Button) window.findViewById(R.id.dialog_sure);
		TextView dialog_titl = (TextView) window.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_message);
		dialog_titl.setText("确定删除该条发布的动态么?");
		dialog_msg.setVisibility(View.GONE);
				
		dialog_sure.setText("确定");
		dialog_sure.setTextColor(Color.RED);
		dialog_sure.setHeight(50);
		dialog_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = productRow.getId();
				AbRequestParams params = new AbRequestParams();
				params.put("id", id);
				// The dialog closes as soon as the request starts, and the result is reported only
				// by toast.
				mTipDialg.dismiss();
				String urlsend = "http://api.charity.example:8080/web-app/app/user/delUserMood.ajax";
				mAbHttpUtil.post(urlsend, params, new AbStringHttpResponseListener() {
					@Override
					public void onStart(int requestCode) {}
					@Override
					public void onFinish(int requestCode) {}
					@Override
					public void onFailure(int requestCode, int statusCode,
							String content, Throwable error) {
						MyToast.showMessage(mContext, "连接失败"+statusCode);
					}
					@Override
					public void onSuccess(int requestCode, int statusCode, String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String resultCode = jsonObject.getString("code");
							String resultMsg = jsonObject.getString("message");
							 // Any code other than "0" shows the server's message and leaves the
							 // list as it is.
							 if(!resultCode.equals("0")){
								 MyToast.showMessage(mContext, resultMsg);
							 }else{
								 MyToast.showMessage(mContext, "动态删除成功");
								((MyPageActivity)mContext).isdelete();
								list.remove(position);
								notifyDataSetChanged();
							 }
						} catch (JSONException e) {
							// A malformed response is only printed, with no toast.
							e.printStackTrace();
						}
					}

				});
			}
		});
		// The cancel button only closes the dialog.
		dialog_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTipDialg.dismiss();
			}
		});
		
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	class ViewHodler{
		ImageView pic;
		TextView name;
		TextView sendtime;
		TextView deletebtn;
		TextView saletype;
		TextView money;
		RelativeLayout lovelayout1;
		ProgressBar loveprogress;
		TextView textprogress;
		LinearLayout lovelayout2;
		TextView lovenum;
		TextView fundraising;
		TextView target;
		TextView description;
		LinearLayout typeMoneylayout;
		LinearLayout piclayout;
		RelativeLayout dresslayout;
		TextView dress;
		TextView goods;
	}
	
	/**
	 * Replaces the user shown in every row's header and redraws them all.
	 */
	public void upUser(UserInfo userInfo){
		this.mUserInfo = userInfo;
		notifyDataSetChanged();
	}

	
	
	
	/**
	 * Builds one 88x82 dp thumbnail, showing the empty_9 placeholder until the loader delivers the
	 * image. Every thumbnail except the first gets a 10 dp left gap.
	 */
	private void addimage(final ViewHodler vh ,String url,final List<Imglist> imglist ,final int position){
		int imageWidth = NormalUtil.dip2px(mContext, 88);
		int imageHeight = NormalUtil.dip2px(mContext, 82);
		ImageView iView = new ImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		if(position!=0){
			params.leftMargin = NormalUtil.dip2px(mContext, 10);
		}
		iView.setLayoutParams(params);
		// The tag stores the image's index as a string.
		iView.setTag(""+position);
		iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iView.setImageResource(R.drawable.empty_9);
		mAbImageLoader.display(iView, url, imageWidth, imageHeight);
		vh.piclayout.addView(iView);
		iView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PhotoActivity.class);
				Bundle bundle = new Bundle();
				// Every thumbnail currently in the row is converted to bytes under the keys
				// "bitmap0", "bitmap1" and so on. If a conversion fails, null is stored for that
				// key.
				for (int i=0;i<vh.piclayout.getChildCount();i++){
					ImageView photo = (ImageView) vh.piclayout.getChildAt(i);
					byte[] toByte = null;
					try {
						Drawable drawable = photo.getDrawable();
						Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
						toByte = BitmapUtil.bitmapToByte(bitmap);
					}catch(Exception e){
						e.printStackTrace();
					}
					bundle.putByteArray("bitmap"+i, toByte);
					intent.putExtra("pos",position);
				}
				intent.putExtra("allbitmap", bundle);
				// The image list is passed whole, along with "pos", the index of the tapped image.
				intent.putExtra("imglist", (Serializable)imglist);
				mContext.startActivity(intent);
			}
		});
	}

	public int dip2px(Context context, float dipValue){
	   final float scale = context.getResources().getDisplayMetrics().density;
	   // Adds 0.5 before truncating to round to the nearest pixel; at density 3.0, 88 dp gives
	   // 264.5 and so 264.
	   return (int) (dipValue * scale + 0.5f);
	} 
}

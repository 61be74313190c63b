/*
 * Fills a vertical LinearLayout by hand with one inflated goods row per ProductRow, each followed
 * by a one-pixel divider, instead of going through a ListView adapter. setData rebuilds every row
 * from scratch and wires click handlers for the row, avatar, image thumbnails, favorite, comment
 * and share; users without a user id or token get a login prompt instead. Favorite toggles post to
 * the server through AbHttpUtil, and HttpListener updates the row's count and icon when the reply
 * arrives. setchangeData patches one entry of the held list and then rebuilds all rows with
 * setData, so every view and listener is recreated on each change.
 */
package com.obvera.charity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.image.AbImageLoader;
import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.GoodsDetailActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.PhotoActivity;
import com.obvera.charity.activity.my.MyPageActivity;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.DateUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LinearAdapter {
	private Context mContext;
	private List<ProductRow> list;
	private LinearLayout mLinearLayout;
	private AbHttpUtil mAbHttpUtil = null;
	private CharityApplication mApplication;
	/**
	 * Filled and outline favorite icons, prepared once in the constructor and shared by every
	 * row's collection TextView.
	 */
	private Drawable scDrawable,normalDrawable;
	AbImageLoader abImageLoader;

	public LinearAdapter(Context mContext, LinearLayout mLinearLayout,
			List<ProductRow> list) {
		this.mContext = mContext;
		this.mLinearLayout = mLinearLayout;
		this.list = list;
		// The context must be an Activity: it is cast here to reach the application, and cast
		// again later for startActivityForResult.
		mApplication = (CharityApplication) ((Activity) mContext)
				.getApplication();
		abImageLoader = AbImageLoader.getInstance(mContext);
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		       
		scDrawable = mContext.getResources()
						.getDrawable(R.drawable.collection_icon_sc);
		normalDrawable =mContext.getResources().getDrawable(
						R.drawable.collection_icon);
		// setCompoundDrawables draws a drawable at its current bounds, so the bounds are set once
		// here to the minimum size; without this the icons would have empty bounds and not show.
		scDrawable.setBounds(0, 0, scDrawable.getMinimumWidth(),
						scDrawable.getMinimumHeight());
		normalDrawable.setBounds(0, 0,
						normalDrawable.getMinimumWidth(),
						normalDrawable.getMinimumHeight());

	}

	/**
	 * Optional; while it is null, taps on a whole row do nothing.
	 */
	private LinearItemtClickListener listener;
	
	public void setItemClickListener(LinearItemtClickListener listener){
		this.listener  = listener;
	}
	
	/**
	 * Receives the index of the tapped row within the list last passed to setData.
	 */
	public interface LinearItemtClickListener{
		public void onItemtClick(int position);
	}

	/***
	 * 清空数据
	 */
	public void clear() {
		// noData clears the layout again itself, so clear ends with only the nodata_tips view
		// shown.
		mLinearLayout.removeAllViews();
		noData();
	}

	/**
	 * 清空数据 加载nodata
	 */
	public void noData() {
		mLinearLayout.removeAllViews();
		// With a null context the layout is simply left empty.
		if (mContext != null) {
			View nodataview = LayoutInflater.from(mContext).inflate(
					R.layout.nodata_tips, null);
			mLinearLayout.addView(nodataview);
		}
	}

	/**
	 * 设置数据
	 */
	public void setData(List<ProductRow> list2) {
		// A null list shows the empty-state view, while an empty non-null list leaves the layout
		// blank with no empty-state view.
		if (list2 == null) {
			clear();
			return;
		}
		// Every call discards all existing rows, so views, holders and listeners are never reused
		// between calls.
		mLinearLayout.removeAllViews();
		for (int ii = 0; ii < list2.size(); ii++) {
			View convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_item, null);
			// Copied into a final local so each row's click listener reports its own index, which
			// the outer listener receives.
			final int position = ii;
			final ViewHodler vh = new ViewHodler();
			mLinearLayout.addView(convertView);
		    // Each row is followed by a full-width gray view one pixel high acting as a divider,
		    // so the layout holds two children per product.
		    ImageView iView = new ImageView(mContext);
		    iView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		    iView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_bg));
		    mLinearLayout.addView(iView);
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						if(listener!=null){
							listener.onItemtClick(position);
						}
				}
			});
			vh.goodsImageLayout = (LinearLayout) convertView
					.findViewById(R.id.goods_imge);
			vh.collectionLayout = (LinearLayout) convertView
					.findViewById(R.id.goods_item_collection);
			vh.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.goods_item_comment);
			vh.replaceLayout = (LinearLayout) convertView
					.findViewById(R.id.goods_item_replaceLayout);
			vh.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.goods_item_share);

			vh.collection = (TextView) convertView
					.findViewById(R.id.goods_item_collectiontv);
			vh.comment = (TextView) convertView
					.findViewById(R.id.goods_item_commenttv);
			vh.name = (TextView) convertView.findViewById(R.id.goods_item_name);
			vh.vip = (TextView) convertView.findViewById(R.id.goods_item_vip);
			vh.time = (TextView) convertView.findViewById(R.id.goods_item_time);
			vh.descrip = (TextView) convertView
					.findViewById(R.id.goods_item_descripe);
			vh.replace = (TextView) convertView
					.findViewById(R.id.goods_item_replace);
			vh.replaceGoods = (TextView) convertView
					.findViewById(R.id.goods_item_replace_goods);
			vh.price = (TextView) convertView
					.findViewById(R.id.goods_item_likeprice);
			vh.location = (TextView) convertView
					.findViewById(R.id.goods_item_location);
			vh.head = (ImageView) convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(vh);

			// pRow is the same object as productRow; the listeners below read and flip its
			// favorite flag in place.
			final ProductRow productRow = list2.get(position);
			final ProductRow pRow = productRow;

			vh.name.setText(productRow.getNickName());
			vh.descrip.setText(productRow.getFdDescription());
			vh.replaceGoods.setText(productRow.getFdExchangeGoods());
			vh.price.setText("￥" + productRow.getFdSalePrice());
			vh.location.setText(productRow.getFdPosition());
			vh.collection.setText(productRow.getFavoriteCount());
			vh.comment.setText(productRow.getCommentCount());
			// The filled icon needs both the row's favorite flag and a signed-in user id; in every
			// other case the outline icon is shown.
			if (productRow.getIsFavorite()) {
				if (mApplication.getUserId_2() != null) {
					vh.collection.setCompoundDrawables(scDrawable, null, null,
							null);
				} else {
					vh.collection.setCompoundDrawables(normalDrawable, null,
							null, null);
				}
			} else {
				vh.collection.setCompoundDrawables(normalDrawable, null, null,
						null);
			}

			// fdPublicDate is a numeric string passed to DateUtil as a long and shown as month,
			// day and time; when it is null the time view is not touched.
			String strTime = productRow.getFdPublicDate();
			if (strTime != null ) {
				Long senTime = Long.valueOf(strTime);
				String showTime = DateUtil.changeTime(senTime, "MM-dd HH:mm");
				vh.time.setText(showTime);
			}
			
			abImageLoader.display(vh.head, productRow.getHeadImage(), -1, -1,true);

			vh.head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the profile page only when a user id and token are present; ismyself
					// tells MyPageActivity whether the avatar belongs to the signed-in user.
					if (mApplication.getUserId_2() != null
							&& mApplication.getTokenValue() != "") {
						Intent intent = new Intent(mContext,
								MyPageActivity.class);
						String myUserId = mApplication.getUserId_2();
						if (myUserId.equals(pRow.getFdUserId())) {
							intent.putExtra("ismyself", true);
						} else {
							intent.putExtra("ismyself", false);
						}
						intent.putExtra("userId", pRow.getFdUserId());
						mContext.startActivity(intent);
					} else {
						isToLogin();
					}
				}
			});
			
			final List<Imglist> imgList = productRow.getImglists();
			vh.goodsImageLayout.removeAllViews();
			int count;
			// At most five thumbnails are shown; a product with 8 images gets 5 views, one with 3
			// gets 3.
			if (imgList.size() > 5) {
				count = 5;
			} else {
				count = imgList.size();
			}
			// Thumbnails are fixed at 88x82 dp, converted to pixels for this screen, with a 10 dp
			// gap before every image but the first.
			int imageWidth = NormalUtil.dip2px(mContext, 88);
			int imageHeight = NormalUtil.dip2px(mContext, 82);

			for (int i = 0; i < count; i++) {
				final ImageView iView1 = new ImageView(mContext);
				// Every thumbnail gets the same id 1000; the click handler relies on it to fetch
				// each child back through findViewById, which matches the child itself.
				iView1.setId(1000);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						imageWidth, imageHeight);
				if (i != 0) {
					params.leftMargin = NormalUtil.dip2px(mContext, 10);
				}
				iView1.setLayoutParams(params);
				iView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A placeholder is shown until the loader replaces it with the downloaded image.
				iView1.setImageResource(R.drawable.empty_9);
				String url = imgList.get(i).getFdImageUrl();
				abImageLoader.display(iView1, url,imageWidth,imageHeight);
				
				vh.goodsImageLayout.addView(iView1);
				iView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Builds the photo viewer's input from what is drawn right now: each
						// thumbnail's drawable becomes bytes stored under bitmap0, bitmap1 and so
						// on, and pos is the index of the tapped one, so tapping the third
						// thumbnail gives pos 2.
						final Intent intent = new Intent(mContext,
								PhotoActivity.class);
						Bundle bundle = new Bundle();
						for (int j = 0; j < vh.goodsImageLayout
								.getChildCount(); j++) {
							ImageView imageView = (ImageView) vh.goodsImageLayout
									.getChildAt(j).findViewById((1000));
							byte[] toByte = null;
							try {
								Drawable drawable = imageView.getDrawable();
								Bitmap bitmap = BitmapUtil
										.drawableToBitmap(drawable);
								toByte = BitmapUtil.bitmapToByte(bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}
							bundle.putByteArray("bitmap" + j, toByte);
							if (iView1.equals(imageView)) {
								intent.putExtra("pos", j);
							}
						}
						intent.putExtra("allbitmap", bundle);
						// The full image list is passed too, cast to Serializable; it can hold
						// more entries than the five thumbnails shown.
						intent.putExtra("imglist", (Serializable) imgList);
						mContext.startActivity(intent);
					}
				});

			}

			String type = productRow.getFdType();
			// Type 1 marks an exchange item, which shows the wanted goods; any other type is shown
			// as a donation with the exchange text hidden.
			if (type.equals("1")) {
				vh.replaceGoods.setVisibility(View.VISIBLE);
				vh.replace.setText("换");
			} else {
				vh.replaceGoods.setVisibility(View.GONE);
				vh.replace.setText("捐");
			}

			final ViewHodler vHodler = vh;
			// Favorite state as of this bind; HttpListener uses it because the favorite count
			// shown in the row was read with that state already counted.
			final boolean oldfavor = pRow.getIsFavorite();

			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// One listener serves the collection, comment and share areas, told apart by
					// view id; all three need a user id and token, and otherwise show the login
					// prompt.
					if (mApplication.getUserId_2() != null
							&& mApplication.getTokenValue() != "") {
						Intent intent = new Intent(mContext,
								GoodsDetailActivity.class);
						switch (view.getId()) {
						case R.id.goods_item_collection:
							// The flag is flipped right after the request is sent, without waiting
							// for the reply, so the next tap sends the opposite request.
							if (pRow.getIsFavorite()) {
								canllColect(pRow, vHodler, oldfavor);
								pRow.setIsFavorite("0");
							} else {
								collectProduct(pRow, vHodler, oldfavor);
								pRow.setIsFavorite("1");
							}
							break;
						// Comment and share both open the detail screen with the row and its
						// position; they differ only in the type extra and in that comment starts
						// it for a result with request code 3.
						case R.id.goods_item_comment:
							intent.putExtra("productInof",
									(ProductRow) pRow);
							intent.putExtra("position",
									position);
							intent.putExtra("type", "commit");
							((Activity) mContext).startActivityForResult(intent, 3);
							break;
						case R.id.goods_item_share:
							intent.putExtra("productInof",
									(ProductRow) pRow);
							intent.putExtra("position",
									position);
							intent.putExtra("type", "share");
							mContext.startActivity(intent);
							break;
						}
					} else {
						isToLogin();
					}
				}
			};

			vh.collectionLayout.setOnClickListener(onClickListener);
			vh.commentLayout.setOnClickListener(onClickListener);
			vh.shareLayout.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Asks whether to sign in; confirming starts LoginActivity and cancelling just closes the
	 * dialog.
	 */
	private void isToLogin() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
				.setMessage("该功能需要登录才能操作，是否登录");
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}

				}).setNegativeButton("取消", null).show();
	}

	// 取消收藏/点赞
	private void canllColect(ProductRow productRow, final ViewHodler vHodler,
			final boolean oldfavor) {
		// The token is checked again before posting; request code 11 lets HttpListener tell a
		// cancel reply from a favorite reply, which uses 10.
		if (mApplication.getTokenValue() == null
				|| mApplication.getTokenValue().equals("")) {
			isToLogin();
		} else {
			AbRequestParams params = new AbRequestParams();
			params.put("productId",
					productRow.getId());
			params.put("type",
					"1");
			params.put("tokenValue",
					mApplication.getTokenValue());
			mAbHttpUtil.post(11,
					"http://api.example:8080/web-app/"
							+ "app/product/cancelFavorite.ajax", params,
					new HttpListener(productRow, vHodler, oldfavor));
		}
	}

	// 收藏/点赞
	private void collectProduct(ProductRow productRow, final ViewHodler vHodler,
			final boolean oldfavor) {
		// Same parameters as cancelling, sent to the favorite endpoint with request code 10.
		if (mApplication.getTokenValue() == null
				|| mApplication.getTokenValue().equals("")) {
			isToLogin();
		} else {
			AbRequestParams params = new AbRequestParams();
			params.put("productId",
					productRow.getId());
			params.put("type",
					"1");
			params.put("tokenValue",
					mApplication.getTokenValue());
			mAbHttpUtil.post(10,
					"http://api.example:8080/web-app/" + "app/product/favorite.ajax",
					params, new HttpListener(productRow, vHodler, oldfavor));
		}
	}

	/**
	 * Carries the row, its view holder and the bind-time favorite flag, so one reply handler class
	 * can update the right row.
	 */
	private class HttpListener extends AbStringHttpResponseListener {

		private ProductRow mProductRow;
		private ViewHodler mVHodler;
		private boolean mOldfavor;

		public HttpListener() {
		}

		public HttpListener(ProductRow productRow, ViewHodler vHodler,
				boolean oldfavor) {
			mProductRow = productRow;
			mVHodler = vHodler;
			mOldfavor = oldfavor;
		}

		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			Object result = JSONComplie.json2Object(content);
			Map<String, ?> map;
			try {
				// A reply that does not parse to a Map is logged and ignored.
				map = (Map) result;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			String resultCode = (String) map.get("code");
			String resultMsg = (String) map.get("message");
			String s = (String) map.get("success");

			// A non-zero code only shows the server message; a missing code or 0 counts as
			// success.
			if (resultCode != null && !resultCode.equals("0")) {
				MyToast.showMessage(mContext, resultMsg);
			} else {
				switch (requestCode) {
				// Favorite succeeded: shows the bound count plus one, unless the row was already a
				// favorite when bound, since that count already included it. Bound 5 and not
				// favorite gives 6; bound 5 as favorite, cancelled and then favorited again, gives
				// 5.
				case 10:
					MyToast.showMessage(mContext, resultMsg);
					// 更改scount内容
					String mString = mProductRow.getFavoriteCount().trim();
					int number = 0;
					try {
						// An unparsable count is taken as 0, so the row then shows 1.
						number = Integer.valueOf(mString);
					} catch (NumberFormatException e) {
						Log.e("lcc", "NumberFormatException:" + e.getMessage());
					}
					number++;
					if (mOldfavor) {
						try {
							number = Integer.valueOf(mString);
						} catch (NumberFormatException e) {
							Log.e("lcc",
									"NumberFormatException:" + e.getMessage());
						}
					}
					mVHodler.collection.setText("" + number);
					mVHodler.collection.setCompoundDrawables(scDrawable, null,
							null, null);
					break;
				// Cancel succeeded: shows the bound count minus one, floored at 0, unless the row
				// was not a favorite when bound, in which case the bound count is shown unchanged.
				// Bound 5 as favorite gives 4; bound 5 not favorite, favorited then cancelled,
				// gives 5.
				case 11:
					String mString2 = mProductRow.getFavoriteCount().trim();
					int number2 = 0;
					try {
						number2 = Integer.valueOf(mString2);
					} catch (NumberFormatException e) {
						Log.e("lcc", "NumberFormatException:" + e.getMessage());
					}
					number2--;
					if (number2 < 0) {
						number2 = 0;
					}
					if (!mOldfavor) {
						number2 = Integer.valueOf(mString2);
					}
					mVHodler.collection.setText("" + number2);
					mVHodler.collection.setCompoundDrawables(normalDrawable,
							null, null, null);
					MyToast.showMessage(mContext, resultMsg);
					break;
				}

			}
		}

		/**
		 * A network failure only shows a toast; the row's text and icon are not changed.
		 */
		@Override
		public void onFailure(int requestCode, int statusCode, String content,
				Throwable error) {
			MyToast.showMessage(mContext, "网络连接失败");
		}

		@Override
		public void onFinish(int requestCode) {
		}
	}

	public void updata(List<ProductRow> replaceList) {
	}

	/**
	 * Writes a favorite count, favorite flag and comment count into the held list, then rebuilds
	 * every row, which also resets each row's bind-time favorite state; positions outside the list
	 * are ignored.
	 */
	public void setchangeData(int pos, String mString, boolean isFav,
			String commentNum) {
		if (pos < list.size() && pos >= 0) {
			list.get(pos).setFavoriteCount(mString);
			if (isFav) {
				list.get(pos).setIsFavorite("1");
			} else {
				list.get(pos).setIsFavorite("0");
			}
			list.get(pos).setCommentCount(commentNum);
			setData(list);
		}
	}

	/**
	 * Holds one row's looked-up views; it is stored as the row view's tag and captured by that
	 * row's listeners.
	 */
	class ViewHodler {
		LinearLayout goodsImageLayout;
		LinearLayout collectionLayout;
		LinearLayout commentLayout;
		LinearLayout replaceLayout;
		LinearLayout shareLayout;

		TextView collection;
		TextView comment;
		TextView name;
		TextView vip;
		TextView time;
		TextView descrip;
		TextView replace;
		TextView replaceGoods;
		TextView price;
		TextView location;

		ImageView head;

	}

}

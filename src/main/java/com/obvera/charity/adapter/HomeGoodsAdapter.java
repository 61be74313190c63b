/*
 * Fills a list view with goods_item rows built from a list of ProductRow objects. Each row shows
 * the poster, avatar, up to five thumbnails, an exchange or donate label, price, location, and the
 * like and comment counts. Taps on the avatar, thumbnails, like, comment and share open other
 * activities or post like/unlike requests, but only when CharityApplication holds a user id and
 * token; otherwise a login dialog appears. Like responses come back through HttpListener, which
 * rewrites the count and icon in the ViewHodler captured when the row was bound. setchangeData
 * lets the host change one row's like and comment counts and redraw it.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.DateUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeGoodsAdapter extends BaseAdapter {
    private List<ProductRow> list; //需要显示的数据List
    private Context mContext;
    /**
     * Both icons are reloaded on every getView call and are also read by HttpListener, so a
     * response paints with the pair loaded most recently.
     */
    private Drawable normalDrawable;
    private Drawable scDrawable;

    AbImageLoader abImageLoader;
    private boolean isCollect;
    private int mNumber;
    private String mLoveNum;
    private UserInfoReponse response;
    private AbHttpUtil mAbHttpUtil = null;
    private boolean b;
    private CharityApplication mApplication;
    private int mPos = -1;

    /**
     * The list is kept by reference, so the caller's later changes to it appear after
     * notifyDataSetChanged; the image loader and HTTP helper come from getInstance.
     */
    public HomeGoodsAdapter(Context context, List<ProductRow> list,
                            CharityApplication app) {
        mContext = context;
        this.list = list;
        this.mApplication = app;
        abImageLoader = AbImageLoader.getInstance(mContext);
        mAbHttpUtil = AbHttpUtil.getInstance(mContext);
    }

    public void updata(List<ProductRow> replaceList) {
    }

    /**
     * 功能描述：更新物品详情中赞的变化
     */
    public void setchangeData(int pos, String loveNum, boolean isFavor, String comment) {
        // Positions outside 0..size-1 are ignored without error, for example pos -1, or pos 10
        // when the list has 10 rows.
        if (pos >= list.size() || pos < 0) {
            return;
        }
        list.get(pos).setFavoriteCount(loveNum);
        // The favorite flag is stored as the string "1" or "0", while getIsFavorite is read back
        // as a boolean elsewhere.
        if (isFavor) {
            list.get(pos).setIsFavorite("1");
        } else {
            list.get(pos).setIsFavorite("0");
        }
        list.get(pos).setCommentCount(comment);

        this.notifyDataSetChanged();

    }

    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    /**
     * This returns the position itself, not the ProductRow, so callers must index the list to get
     * the data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHodler vh;
        // A row is inflated only when no recycled view is offered, and its view lookups are cached
        // in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            vh = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.goods_item, null);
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
            vh.time = (TextView) convertView
                    .findViewById(R.id.goods_item_time);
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
        } else {
            vh = (ViewHodler) convertView.getTag();
        }
        //取出当前位置的数据赋值
        final ProductRow productRow = list.get(position);
        // Final alias so the click listeners below can reach this row's data.
        final ProductRow pRow = productRow;
        vh.name.setText(productRow.getNickName());
        vh.descrip.setText(productRow.getFdDescription());
        vh.replaceGoods.setText(productRow.getFdExchangeGoods());
        vh.price.setText("￥" + productRow.getFdSalePrice());
        vh.location.setText(productRow.getFdPosition());
        vh.collection.setText(productRow.getFavoriteCount());//爱心
        vh.comment.setText(productRow.getCommentCount());//评论
        boolean isFavorite = productRow.getIsFavorite();//收藏

        // setCompoundDrawables draws nothing unless the drawable has bounds, so each icon gets
        // bounds set to its minimum size.
        scDrawable = mContext.getResources().getDrawable(R.drawable.collection_icon_sc);
        normalDrawable = mContext.getResources().getDrawable(R.drawable.collection_icon);
        scDrawable.setBounds(0, 0, scDrawable.getMinimumWidth(), scDrawable.getMinimumHeight());
        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());

        if (isFavorite) {
            vh.collection.setCompoundDrawables(scDrawable, null, null, null);
        } else {
            vh.collection.setCompoundDrawables(normalDrawable, null, null, null);
        }
        //设置发布时间
        String strTime = productRow.getFdPublicDate();
        // A null date leaves the time text as it was; any other value is parsed with Long.valueOf,
        // and non-numeric text throws NumberFormatException.
        if (strTime != null) {
            String showTime = DateUtil.changeTime(Long.valueOf(strTime));
            vh.time.setText(showTime);
        }
        //设置头像
        abImageLoader.display(vh.head, productRow.getHeadImage(), -1, -1, true);
        vh.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mApplication.getUserId_2() != null && mApplication.getTokenValue() != "") {
                    Intent intent = new Intent(mContext, MyPageActivity.class);
                    String myUserId = mApplication.getUserId_2();
                    // ismyself tells MyPageActivity whether the tapped avatar belongs to the
                    // logged-in user.
                    if (myUserId.equals(pRow.getFdUserId())) {
                        intent.putExtra("ismyself", true);
                    } else {
                        intent.putExtra("ismyself", false);
                    }
                    intent.putExtra("userId", pRow.getFdUserId());
                    mContext.startActivity(intent);
                } else {
                    isToLogin();
                    MyToast.showMessage(mContext, "请先登录");
                }
            }
        });
        // 物品图片，最多显示5张
        final List<Imglist> imgList = productRow.getImglists();
        // A recycled row still holds the previous item's thumbnails, so they are cleared before
        // new ones are added.
        vh.goodsImageLayout.removeAllViews();

        int count;
        // At most five thumbnails are shown; seven images give five, three give three. A null
        // image list would throw here.
        if (imgList.size() > 5) {
            count = 5;
        } else {
            count = imgList.size();
        }

        // Each thumbnail is 88 by 82 dp, converted to pixels once and reused for the layout size
        // and the loader's target size.
        int imageWidth = NormalUtil.dip2px(mContext, 88);
        int imageHeight = NormalUtil.dip2px(mContext, 82);
        for (int i = 0; i < count; i++) {
            ImageView iView = new ImageView(mContext);
            // Every thumbnail gets id 1000, and the click handler finds each one with
            // findViewById(1000), which matches the child itself.
            iView.setId(1000);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    imageWidth, imageHeight);
            // A 10 dp left gap separates the thumbnails, and the first one has none.
            if (i != 0) {
                params.leftMargin = NormalUtil.dip2px(mContext, 10);
            }
            iView.setLayoutParams(params);
            iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //设置默认图片
            iView.setImageResource(R.drawable.empty_9);

            String url = imgList.get(i).getFdImageUrl();
            abImageLoader.display(iView, url, imageWidth, imageHeight);
            vh.goodsImageLayout.addView(iView);
            final ImageView iView1 = iView;
            final ViewHodler hodler = vh;
            iView.setOnClickListener(new View.OnClickListener() {//设置图片点击事件
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PhotoActivity.class);
                    Bundle bundle = new Bundle();
                    // The tap handler walks every thumbnail in the row and turns each current
                    // drawable into bytes stored under "bitmap0", "bitmap1" and so on. It records
                    // the tapped thumbnail's index as "pos". If a conversion fails, that key holds
                    // null.
                    for (int j = 0; j < hodler.goodsImageLayout.getChildCount(); j++) {
                        View child = hodler.goodsImageLayout.getChildAt(j);
                        ImageView imageView = (ImageView) child.findViewById(1000);
                        byte[] toByte = null;
                        try {
                            Drawable drawable = imageView.getDrawable();
                            Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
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
                    // The cast needs the list's runtime class to be Serializable, or it throws
                    // ClassCastException.
                    intent.putExtra("imglist", (Serializable) imgList);
                    mContext.startActivity(intent);
                }
            });
        }
        //设置换与捐的文字
        String type = productRow.getFdType();
        // Type "1" means exchange and shows the wanted goods; any other value means donate and
        // hides them. A null type throws.
        if (type.equals("1")) {
            vh.replaceGoods.setVisibility(View.VISIBLE);
            vh.replace.setText("换");
        } else {
            vh.replaceGoods.setVisibility(View.GONE);
            vh.replace.setText("捐");
        }

        final ViewHodler vHodler = vh;
        // Captures the favorite state at bind time; HttpListener uses it to show counts relative
        // to the unchanged stored count, because the flag below is flipped on every tap.
        final boolean oldfavor = pRow.getIsFavorite();

        //收藏、评论、分享事件
        View.OnClickListener focusListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mApplication.getUserId_2() != null && mApplication.getTokenValue() != "") {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    switch (view.getId()) {
                        case R.id.goods_item_collection:
                            //判断 当前的状态 为爱心还是非爱心 再执行不同的方法
                            if (pRow.getIsFavorite()) {
                                canllColect(pRow, vHodler, oldfavor);
                                pRow.setIsFavorite("0");
                            } else {
                                collectProduct(pRow, vHodler, oldfavor);
                                pRow.setIsFavorite("1");
                            }

                            break;
                        case R.id.goods_item_comment:
                            // Comment opens the detail screen with request code 3, which requires
                            // mContext to be an Activity.
                            intent.putExtra("productInof", pRow);
                            intent.putExtra("position", position);
                            intent.putExtra("type", "commit");
                            ((Activity) mContext).startActivityForResult(intent, 3);
                            break;
                        case R.id.goods_item_share:
                            intent.putExtra("productInof", pRow);
                            intent.putExtra("position", position);
                            intent.putExtra("type", "share");
                            mContext.startActivity(intent);
                            break;
                        default:
                            break;

                    }
                } else {
                    isToLogin();
                    MyToast.showMessage(mContext, "请先登录");
                }

            }
        };
        vh.collectionLayout.setOnClickListener(focusListener);
        vh.commentLayout.setOnClickListener(focusListener);
        vh.shareLayout.setOnClickListener(focusListener);
        return convertView;
    }

    /* 提示用户登录 */
    private void isToLogin() {
        new AlertDialog.Builder(mContext).setMessage("该功能需要登录才能操作，是否登录")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /* 添加爱心 */
    private void collectProduct(ProductRow productRow, final ViewHodler vHodler, final boolean oldfavor) {
        if (mApplication.getTokenValue() != null && !mApplication.getTokenValue().equals("")) {
            AbRequestParams params = new AbRequestParams();
            params.put("productId", productRow.getId());
            params.put("type", "1");
            params.put("tokenValue", mApplication.getTokenValue());
            mAbHttpUtil.post(10, "http://charity.example:8080/web-app/app/product/favorite.ajax", params, new HttpListener(productRow, vHodler, oldfavor));
        } else {
            isToLogin();
        }

    }

    /* 取消收藏 */
    private void canllColect(final ProductRow productRow, final ViewHodler vHodler, final boolean oldfavor) {
        if (mApplication.getTokenValue() != null && !mApplication.getTokenValue().equals("")) {
            AbRequestParams params = new AbRequestParams();
            params.put("productId", productRow.getId());
            params.put("type", "1");
            params.put("tokenValue", mApplication.getTokenValue());
            mAbHttpUtil.post(11, "http://charity.example:8080/web-app/app/product/cancelFavorite.ajax", params, new HttpListener(productRow, vHodler, oldfavor));
        } else {
            isToLogin();
        }

    }

    /**
     * Cached child views of one goods_item row, stored in the row's tag.
     */
    class ViewHodler {
        TextView name;
        TextView time;
        TextView vip;
        TextView replaceGoods;
        TextView descrip;
        TextView replace;
        TextView location;
        TextView price;
        LinearLayout goodsImageLayout;
        ImageView head;
        TextView collection;
        TextView comment;
        LinearLayout collectionLayout;
        LinearLayout commentLayout;
        LinearLayout replaceLayout;
        LinearLayout shareLayout;
    }

    /**
     * One instance per like or unlike request, carrying the row, its holder and the favorite state
     * at bind time.
     */
    private class HttpListener extends AbStringHttpResponseListener {
        private ProductRow mProductRow;
        private ViewHodler mVHodler;
        private boolean mOldfavor;

        public HttpListener() {
        }

        public HttpListener(ProductRow productRow, ViewHodler vHodler, boolean oldfavor) {
            this.mProductRow = productRow;
            this.mVHodler = vHodler;
            this.mOldfavor = oldfavor;
        }

        @Override
        public void onSuccess(int requesrCode, int statusCode, String content) {
            Object result;
            result = JSONComplie.json2Object(content);
            String resultCode;
            String resultMsg;
            String success;
            Map<String, ?> map;
            // A reply that does not parse to a Map is logged and dropped, leaving the row text
            // unchanged.
            try {
                map = (Map<String, ?>) result;
            } catch (Exception e) {
                AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
                return;
            }

            resultCode = (String) map.get("code");
            resultMsg = (String) map.get("message");
            success = (String) map.get("success");
            // Any code other than "0" shows the server message and stops; a missing code is
            // treated as success.
            if (resultCode != null && !resultCode.equals("0")) {//code==0时表示成功
                MyToast.showMessage(mContext, resultMsg);
                return;//返回
            }
            switch (requesrCode) {
                case 10:
                    MyToast.showMessage(mContext, resultMsg);
                    // Example: stored count "5", not liked at bind time, gives 6 after a like. If
                    // the row was liked at bind time, the count already includes this user, so a
                    // re-like shows 5. Unparsable text counts as 0.
                    String mString = mProductRow.getFavoriteCount().trim();//取得当前赞的数量
                    int number = 0;
                    try {
                        number = Integer.valueOf(mString);
                    } catch (NumberFormatException e) {
                        Log.e("lcc", "NumberFormatException:" + e.getMessage());
                    }
                    number++;
                    if (mOldfavor) {
                        try {
                            number = Integer.valueOf(mString);
                        } catch (NumberFormatException e) {
                            Log.e("lcc", "NumberFormatException:" + e.getMessage());
                        }
                    }
                    mVHodler.collection.setText(number + "");
                    mVHodler.collection.setCompoundDrawables(scDrawable, null, null, null);
                    break;
                case 11:
                    String mString2 = mProductRow.getFavoriteCount().trim();
                    int number1 = 0;
                    try {
                        number1 = Integer.valueOf(mString2);
                    } catch (NumberFormatException e) {
                        Log.e("lcc", "NumberFormatException:" + e.getMessage());
                    }
                    // Example: stored "5", liked at bind time, gives 4 after an unlike, with a
                    // floor of 0. If the row was not liked at bind time, an unlike returns to the
                    // stored 5.
                    if (--number1 < 0) {
                        number1 = 0;
                    }
                    if (!mOldfavor) {
                        try {
                            number1 = Integer.valueOf(mString2);
                        } catch (NumberFormatException e) {
                            Log.e("lcc", "NumberFormatException:" + e.getMessage());
                        }
                    }
                    mVHodler.collection.setText("  " + number1);
                    mVHodler.collection.setCompoundDrawables(normalDrawable, null, null, null);
                    MyToast.showMessage(mContext, resultMsg);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onFinish(int requestCode) {
        }

        @Override
        public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
            // On failure only a toast appears; the favorite flag toggled at tap time stays toggled
            // and the count text is unchanged.
            MyToast.showMessage(mContext, "网络连接失败");
        }

    }
}

/*
 * Renders product rows in one of three modes chosen by lable and reports button taps to
 * ItemButtonListener.clickButton as (action code, product id, position). Every row shows a
 * description, city, publish time and image; the type and price area depend on fdType and lable.
 * Mode 1 shows a management bar with light, delete and edit actions, coded 1, 2 and 3. Modes 2 and
 * 3 show an order bar instead. Its buttons, coded 4 to 10 by OrderClickListner, are switched on by
 * orderStatus combined with the mode. Views are recycled through the ViewHodler tag, so each bind
 * resets every visibility it depends on.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.bean.product.ProductRow;
import com.obvera.charity.listener.ItemButtonListener;
import com.obvera.charity.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MyGoodsAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductRow> list;
	private int lable;// 1：自己上传的商品，2：购买人的商品，3：卖家的商品
	ItemButtonListener listener;
	AbImageLoader abImageLoader;
	
	public MyGoodsAdapter(Context context, List<ProductRow> list,ItemButtonListener listener,int label) {
		mContext = context;
		this.list = list;
		abImageLoader = AbImageLoader.getInstance(mContext);
		this.listener = listener;
		lable = label;
	}

	/**
	 * Copies the items into a fresh ArrayList, so later changes to the caller's list are not seen
	 * until the next call. A null argument throws from addAll.
	 */
	public void updataList(List<ProductRow> list){
		this.list = new ArrayList<ProductRow>();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the ProductRow.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler vh;
		// Both bottom bars are cached because which one is shown is decided per bind from lable.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sale_goods_item, null);
			vh = new ViewHodler();
			vh.image = (ImageView) convertView.findViewById(R.id.result_item_image);
			vh.description = (TextView) convertView.findViewById(R.id.result_item_description);
			vh.salseType = (TextView) convertView.findViewById(R.id.result_item_sale);
			vh.change = (TextView) convertView.findViewById(R.id.result_item_change);
			vh.sendCity = (TextView) convertView.findViewById(R.id.result_item_city);
			vh.sendTime = (TextView) convertView.findViewById(R.id.result_item_time);
			// 售卖中的商品，或者自己上传的商品
			vh.showtime = (TextView) convertView.findViewById(R.id.goods_item_showtime);
			vh.delect = (TextView) convertView.findViewById(R.id.goods_item_delect);
			vh.edit = (TextView) convertView.findViewById(R.id.goods_item_edit);
			vh.lighttv = (TextView) convertView.findViewById(R.id.goods_item_light);
			vh.saleLayout = (RelativeLayout) convertView.findViewById(R.id.sale_bottom_layout);
			// 其他地方用到的商品item布局
			vh.noSaleLayout = (RelativeLayout) convertView.findViewById(R.id.order_bottom_layout);
			vh.message = (TextView) convertView.findViewById(R.id.goods_item_message);
			vh.bottomNoBtn = (TextView) convertView.findViewById(R.id.goods_item_nobtn);
			// 被购买的商品
			vh.topay = (TextView) convertView.findViewById(R.id.goods_item_pay);
			vh.getGoods = (TextView) convertView.findViewById(R.id.goods_item_getgoods);
			vh.backMoney = (TextView) convertView.findViewById(R.id.goods_item_backmoney);
			vh.sendGoods = (TextView) convertView.findViewById(R.id.goods_item_sendgoos);
			vh.orderClose = (TextView) convertView.findViewById(R.id.goods_item_close);
			vh.fixprice = (TextView) convertView.findViewById(R.id.goods_item_fixprice);
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		ProductRow productRow = list.get(position);
		final String productId = productRow.getId();
		// Joined with commas; any null part prints as "null" through string concatenation.
		vh.description.setText(productRow.getFdSubjectName() + "," + productRow.getAppearanceName() + ","
				+ productRow.getFdDescription());

		vh.sendCity.setText(productRow.getFdPosition());
		String strTime = productRow.getFdPublicDate();
		// fdPublicDate is parsed with Long.valueOf before DateUtil formats it, so a non-numeric
		// string throws NumberFormatException.
		if (strTime != null) {
			String showTime = DateUtil.changeTime(Long.valueOf(strTime));
			vh.sendTime.setText(showTime);
		}
		vh.showtime.setText(productRow.getDateNum() + "天展示时间");
		String type = productRow.getFdType();
		// Type "1" shows the exchange item in gray. Every other type shows "￥" and the sale price
		// in red.
		if (type.equals("1")) {
			vh.salseType.setText("置换");
			String exchang = productRow.getFdExchangeGoods();
			if (exchang != null) {
				vh.change.setText(exchang);
				vh.change.setTextColor(mContext.getResources().getColor(R.color.home_gray));
			}
		} else {
			vh.salseType.setText("义卖");
			String price = productRow.getFdSalePrice();
			if (price != null) {
				vh.change.setText("￥" + price);
				vh.change.setTextColor(mContext.getResources().getColor(R.color.red_app));
			}
		}
		// Modes 2 and 3 overwrite the label with a total-amount caption and show fdAount. For
		// example, an exchange item in mode 2 with fdAount "30" ends up showing "￥30" in red.
		if (lable != 1) {
			vh.salseType.setText("总额：");
			vh.salseType.setBackgroundDrawable(null);
			String price = productRow.getFdAount();
			if (price != null) {
				vh.change.setText("￥" + price);
				vh.change.setTextColor(mContext.getResources().getColor(R.color.red_app));
			}
		}
		String fdImageUrl = productRow.getFdImageUrl();// 我的管理页面：图片从fdImageUrl字段获取，否则取图片列表中的第一张
		if (fdImageUrl!=null) {
			abImageLoader.display(vh.image, fdImageUrl, 75, 80);
		} else {
			// With no fdImageUrl and an empty or null image list, the ImageView is left untouched.
			List<Imglist> imgList = productRow.getImglists();
			if (imgList != null && imgList.size() > 0) {
				String url = imgList.get(0).getFdImageUrl();
				abImageLoader.display(vh.image, url, 75, 80);
			}
		}

		// Fresh listeners are attached on every bind so productId and position match the row
		// currently shown.
		if (lable == 1) {
			vh.saleLayout.setVisibility(View.VISIBLE);
			vh.noSaleLayout.setVisibility(View.GONE);
			vh.delect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listener.clickButton(2, productId,position);
				}
			});
			vh.lighttv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listener.clickButton(1, productId,position);
				}
			});
			vh.edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listener.clickButton(3, productId,position);
				}
			});
		} else {
			vh.saleLayout.setVisibility(View.GONE);
			vh.noSaleLayout.setVisibility(View.VISIBLE);
			// OrderClickListner stores only the position and reads the id from list at tap time.
			vh.orderClose.setOnClickListener(new OrderClickListner(position));
			
			vh.sendGoods.setOnClickListener(new OrderClickListner(position));
			vh.backMoney.setOnClickListener(new OrderClickListner(position));
			
			vh.getGoods.setOnClickListener(new OrderClickListner(position));
			vh.topay.setOnClickListener(new OrderClickListner(position));
			vh.fixprice.setOnClickListener(new OrderClickListner(position));
			
			// Every order button is hidden first, so the status branches below only turn on what
			// they need; an unrecognised status leaves all of them hidden.
			vh.orderClose.setVisibility(View.GONE);
			vh.sendGoods.setVisibility(View.GONE);
			vh.backMoney.setVisibility(View.GONE);
			vh.getGoods.setVisibility(View.GONE);
			vh.topay.setVisibility(View.GONE);
			vh.fixprice.setVisibility(View.GONE);
			vh.bottomNoBtn.setVisibility(View.GONE);
			
			String orderStatus = productRow.getOrderStatus();
			vh.message.setOnClickListener(new OrderClickListner(position));
			if(orderStatus==null||orderStatus.equals("1")){   // 待付款
				vh.orderClose.setVisibility(View.VISIBLE);
				// Null is handled like "1": close is shown in both modes, mode 3 adds pay, and
				// mode 2 adds a pending-payment label and the fix-price button.
				if(lable==3){
					vh.topay.setVisibility(View.VISIBLE);;
				}else if(lable==2){
					vh.bottomNoBtn.setVisibility(View.VISIBLE);
					vh.bottomNoBtn.setText("待付款");
					vh.fixprice.setVisibility(View.VISIBLE);
				}
			}else if(orderStatus.equals("2")){  // 交易中，可供双方操作，买家可以退货，卖家可以发货。
				if(lable==3){
					vh.backMoney.setVisibility(View.VISIBLE);
					vh.bottomNoBtn.setVisibility(View.VISIBLE);  // 等待卖家发货
					vh.bottomNoBtn.setText("待发货");
				}else if(lable==2){
					vh.orderClose.setVisibility(View.VISIBLE);
					vh.sendGoods.setVisibility(View.VISIBLE);
				}
			}else if(orderStatus.equals("3")){  // 卖家已发货
				if(lable==3){
					vh.backMoney.setVisibility(View.VISIBLE);
					vh.getGoods.setVisibility(View.VISIBLE);
				}else if(lable==2){
					vh.bottomNoBtn.setVisibility(View.VISIBLE);  // 等待对方确认收货
					vh.bottomNoBtn.setText("已发货");
				}
			}else if(orderStatus.equals("4")){  // 退款中
				vh.bottomNoBtn.setVisibility(View.VISIBLE);
				vh.bottomNoBtn.setText("退款中");
			}else if(orderStatus.equals("7")){  // 卖家拒绝退款
				vh.bottomNoBtn.setVisibility(View.VISIBLE);
				vh.bottomNoBtn.setText("拒绝退款");
				if(lable==3){
					// hasSend splits status "7": in mode 3, shipped goods allow refund and
					// confirm-receipt, otherwise only refund is offered again.
					if(productRow.hasSend()){  // 已经发货了。
						vh.backMoney.setVisibility(View.VISIBLE);
						vh.getGoods.setVisibility(View.VISIBLE);
					}else {
						vh.backMoney.setVisibility(View.VISIBLE);  // 再次发起退货退款
					}
				}else if(lable==2){
					// In mode 2 the ship button comes back only when shipping was never pressed.
					if(!productRow.hasSend()){  // 没有点击过发货按钮。
						vh.sendGoods.setVisibility(View.VISIBLE);
					}
				}
			}else if(orderStatus.equals("5")){   //  交易成功。
				// Statuses "5" and "6" show only their status text, with no action buttons.
				vh.bottomNoBtn.setVisibility(View.VISIBLE);
				vh.bottomNoBtn.setText("交易成功");
				if(lable==3){
				}else {
					
				}
			}else if(orderStatus.equals("6")){   // 交易关闭。都是关闭
				vh.bottomNoBtn.setVisibility(View.VISIBLE);
				vh.bottomNoBtn.setText("交易关闭");
				if(lable==3){
					
				}else {
					
				}
			}
		}

		return convertView;
	}
	class ViewHodler {
		ImageView image; // 图片
		TextView description; // 描述信息
		TextView salseType; // 义卖或者置换
		TextView change; // 价格或者置换物品

		TextView sendCity; // 发货地址
		TextView sendTime; // 发布时间
		// 仅仅自己发布的商品才显示，或者还在售卖的商品显示
		TextView showtime; // 展示天数
		TextView delect; // 删除
		TextView edit; // 编辑
		TextView lighttv; // 点亮我的
		RelativeLayout saleLayout;
		// 其他地方用到的商品item布局
		RelativeLayout noSaleLayout;
		TextView message;
		TextView bottomNoBtn;
		// 用于我是买家地方。
		TextView topay;
		TextView getGoods;
		TextView backMoney;
		// 用于我是卖家地方
		TextView sendGoods;
		TextView orderClose;
		TextView fixprice;
	}
	/**
	 * Maps the tapped view's id to an action code. For example, pay in row 4 calls clickButton(4,
	 * id of row 4, 4).
	 */
	public class OrderClickListner implements View.OnClickListener{
		int position;
		public OrderClickListner(int positon){
			this.position = positon;
		}
		@Override
		public void onClick(View v) {
			// View ids not listed in the switch do nothing.
			switch(v.getId()){
				case R.id.goods_item_close:
					listener.clickButton(8, list.get(position).getId(),position);
					break;
				case R.id.goods_item_sendgoos:
					listener.clickButton(7, list.get(position).getId(),position);
					break;
				case R.id.goods_item_backmoney:
					listener.clickButton(6, list.get(position).getId(),position);
					break;
				case R.id.goods_item_getgoods:
					listener.clickButton(5, list.get(position).getId(),position);
					break;
				case R.id.goods_item_pay:
					listener.clickButton(4, list.get(position).getId(),position);
					break;
				case R.id.goods_item_fixprice:
					listener.clickButton(9, list.get(position).getId(),position);
					break;
				case R.id.goods_item_message:
					listener.clickButton(10, list.get(position).getId(),position);
					break;
			}
		}
		
	}
}

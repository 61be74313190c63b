/*
 * Shows a product header with price, first image and a buy button above an otherwise empty list,
 * titled with the seller's nickname or a default title, with refresh and load-more turned off. The
 * buy button passes the same product on to GoodsBuyActivity under the same extra key.
 */
package com.obvera.charity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.obvera.charity.R;
import com.obvera.charity.bean.product.Imglist;
import com.obvera.charity.bean.product.ProductRow;

import java.util.List;

public class GoodsChatActivity  extends BaseActivity{
	private ProductRow productRow;
	private ListView dataLv;
	private AbPullToRefreshView pullToRefreshView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodschat);
		productRow=(ProductRow)getIntent().getSerializableExtra("productInof");
		String nickName=productRow.getNickName();
		// Both null and empty nicknames fall back to the default title.
		if(nickName!=null&&!nickName.equals("")){
			setBarTitle(nickName);
		}else{
			setBarTitle("聊天");
		}

		setNoLast();
		initView();

	}

	private void initView() {
		dataLv=(ListView)findViewById(R.id.goods_chart_lv);
		pullToRefreshView=(AbPullToRefreshView) findViewById(R.id.goods_chat_pulltorefresh);
		pullToRefreshView.setLoadMoreEnable(false);
		pullToRefreshView.setPullRefreshEnable(false);
		View view = LayoutInflater.from(this).inflate(R.layout.chat_goods, null);
		// The header is added before setAdapter, so with a null adapter the list shows only this
		// header.
		dataLv.addHeaderView(view);
		dataLv.setAdapter(null);
		TextView moneyTv=(TextView)view.findViewById(R.id.chat_goods_moeny);
		ImageView imageView=(ImageView)view.findViewById(R.id.chat_goods_image);
		TextView buyTv=(TextView)view.findViewById(R.id.chat_goods_buy);
		buyTv.setOnClickListener(this);
		buyTv.setBackgroundColor(getResources().getColor(R.color.red_app));
		moneyTv.setText("￥"+productRow.getFdSalePrice());
		List<Imglist> imgList=productRow.getImglists();
		// Only the first image is shown; with no images the image view keeps its layout default.
		if(imgList!=null&&imgList.size()>0){
			String imageUrl=((Imglist)imgList.get(0)).getFdImageUrl();
			mAbImageLoader.display(imageView, imageUrl);
		}
	}
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch(v.getId()){
    	case R.id.chat_goods_buy:
    		// Uses the extra key that GoodsBuyActivity reads its product from.
    		Intent Intent1=new Intent(GoodsChatActivity.this,GoodsBuyActivity.class);
    		Intent1.putExtra("productInof", productRow);
    		startActivity(Intent1);
    		break;
    	}
    }
}

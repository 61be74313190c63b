/*
 * Shows one order to either its buyer or its seller and lets that user act on it according to the
 * order's status. onCreate reads the order id and a provisional role, binds the views, and posts
 * the order fetch. HttpListener.onSuccess routes every server reply by request code. After a fetch
 * it stores the order in info, recomputes isOwner by comparing the seller id with the current
 * user, and calls changView to lay out status-specific texts and buttons; a countdown helper then
 * refines the view. Clicks reach choiceBtn1 and choiceBtn2, which open dialogs or other screens,
 * and any order-changing call sets isChange, which onBackPressed hands back to the caller.
 */
package com.obvera.charity.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;
import com.ab.util.AbLogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.ChatActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.activity.ToPayActivity;
import com.obvera.charity.activity.love.CharityDetaliActivity;
import com.obvera.charity.bean.CustomInfo;
import com.obvera.charity.bean.CustomList;
import com.obvera.charity.bean.OrderDetailInfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.CustomReponse;
import com.obvera.charity.response.OrderDetailResponse;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.DateUtil;
import com.obvera.charity.util.LoginAgainUtil;
import com.obvera.charity.util.MyToast;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.ResponseUtil;
import com.obvera.charity.widget.dialog.EditGroupNameDialog;
import com.obvera.charity.widget.dialog.EditInputDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members that are not declared here: mAbHttpUtil, mAbImageLoader,
 * application, pDialog, the shared tip dialog tipDialg with its dialog_* views, and ToastMsg.
 */
public class OrderDetailActivity extends BaseActivity{

   private ImageView pbImage;
   private TextView tip1,tip2,tip3,tip4;
   private TextView ownerlable;
   private TextView ownerNameTv;
   private ImageView ownerMessteIv;
   private ImageView ownerTelIv;
   private TextView orderNumber;
   private TextView orderTime;
   private TextView productName,productNumber,productPrice,TotalMoneyTv;
   private TextView expressnameTv;
   private TextView expressNumberTv;
   private TextView buyerNameTv,buyerTel,buyerAdd;
   private Button btn1,btn2 ;
   private LinearLayout btnLayout;
   /**
    * Starts from the launching intent, but every successful fetch overwrites it by comparing the
    * order's seller id with the logged-in user id.
    */
   private boolean isOwner ;
   private ImageView productImage;
   /**
    * Payment countdown budget of 1,800,000 ms. closeTime resets it, and each tick of mRunnable
    * takes 1000 ms off it.
    */
   private long totalTime = 30*60*1000;//30分钟的毫秒数
   /**
    * Created with the activity, so it posts to the main thread. onDestroy removes the pending
    * tick.
    */
   private Handler mHandler = new Handler();
    /**
     * Result of DateUtil.TimeArea for the order date. closeTime computes it once, and it stays
     * fixed while totalTime counts down.
     */
    private long betweenOredrTime;
    private String orderId;
    private RelativeLayout backLayout;
    private TextView backContent;
    private Button backCustomBtn;
    private LinearLayout backOwnerLayout;
    private Button agreeBtn,disAgreeBtn;
    private LinearLayout helpLayout;
    private ImageView helpIv;
    private TextView helptitleTv;
    /**
     * Status string from the last fetch, compared with "1" to "7". Case 48 sets it locally to "6".
     * It is null until the first fetch succeeds, so the button handlers depend on that fetch
     * having completed.
     */
    private String fdOrderStatus;
    private Button order_express_info;
    private LinearLayout refuseTipLayout;
    private TextView refuseData;
    /**
     * The last successfully fetched order. The click handlers and reply cases read it, so they
     * assume a fetch has already completed.
     */
    OrderDetailInfo info;
    /**
     * Becomes true once an order-changing request or screen is started. It is returned as
     * "thedatachange" so the caller knows to reload.
     */
    private boolean isChange=false;
    /**
     * The other party's phone and id. changView picks the buyer's when isOwner is true and the
     * seller's otherwise.
     */
    private String strPhone;
    private String strId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNoLast();
        setBarTitle("订单详情");
        setContentView(R.layout.activity_order);

        // Every request in this screen sends this id as "orderId".
        orderId = getIntent().getStringExtra("orderId");
        isOwner = getIntent().getBooleanExtra("isOwner",false);

        // initView must come first, because getData immediately changes the visibility of views
        // that initView binds.
        initView();
        getData();
    }

    private void initView() {

        pbImage=(ImageView) findViewById(R.id.order_pb);
        tip1=(TextView) findViewById(R.id.order_tips1);
        tip2=(TextView) findViewById(R.id.order_tips2);
        tip3=(TextView) findViewById(R.id.order_tips3);
        tip4=(TextView) findViewById(R.id.order_tips4);
        ownerNameTv=(TextView) findViewById(R.id.order_buyername);
        ownerMessteIv=(ImageView) findViewById(R.id.order_message);
        ownerTelIv =(ImageView) findViewById(R.id.order_phone);
        orderNumber=(TextView) findViewById(R.id.order_id);
        orderTime=(TextView) findViewById(R.id.order_time);
        productName=(TextView) findViewById(R.id.order_product_name);
        productImage=(ImageView) findViewById(R.id.order_product_iamge);
        productNumber=(TextView) findViewById(R.id.order_product_number);
        productPrice=(TextView) findViewById(R.id.order_product_price);
        TotalMoneyTv=(TextView) findViewById(R.id.order_lastmoney);
        expressnameTv=(TextView) findViewById(R.id.order_kuaidigongs);
        expressNumberTv=(TextView) findViewById(R.id.order_kuaidi_id);
        buyerAdd=(TextView) findViewById(R.id.order_person_add);
        buyerNameTv=(TextView) findViewById(R.id.order_person_name);
        buyerTel=(TextView) findViewById(R.id.order_person_phone);
        ownerlable=(TextView) findViewById(R.id.order_owners);
        btn1=(Button) findViewById(R.id.order_close);
        btn2=(Button) findViewById(R.id.order_pay);
        btnLayout=(LinearLayout) findViewById(R.id.order_bottom_layout);
        backLayout=(RelativeLayout) findViewById(R.id.order_back_layout);
        order_express_info=(Button) findViewById(R.id.order_express_info);
        backContent=(TextView) findViewById(R.id.order_back_content);
        backCustomBtn=(Button) findViewById(R.id.order_back_custom);
        backOwnerLayout=(LinearLayout) findViewById(R.id.order_back_ownerLaout);
        agreeBtn=(Button) findViewById(R.id.order_back_agree);
        disAgreeBtn=(Button) findViewById(R.id.order_back_disagree);
        helpLayout=(LinearLayout) findViewById(R.id.order_help_layout);
        helpIv=(ImageView) findViewById(R.id.order_help_image);
        helptitleTv=(TextView) findViewById(R.id.order_help_title);
        refuseTipLayout=(LinearLayout) findViewById(R.id.order_tipslayout);
        refuseData=(TextView) findViewById(R.id.order_tips22);
        // The activity itself is the click listener for every action view, so all taps go through
        // onClick below.
        helpLayout.setOnClickListener(this);
        backCustomBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
        disAgreeBtn.setOnClickListener(this);
        ownerMessteIv.setOnClickListener(this);
        order_express_info.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        ownerTelIv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Lets the base class handle its own views before this switch runs.
        super.onClick(v);

        Intent intent = null;
        switch (v.getId()) {
            case R.id.order_phone:


                // With no usable number, only a toast is shown. Otherwise ACTION_CALL places the
                // call directly, which Android allows only with the call-phone permission.
                if(null!=strPhone&&!strPhone.equals("")){
                    intent = new  Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ strPhone));
                    startActivity(intent);
                }else {
                    ToastMsg("对方未公开电话号码");
                }

                break;

            case R.id.order_message:

                // Fetches the other party's profile first; the chat screen is opened later, in
                // reply case 13.
                toContact(strId);

                break;

            case R.id.order_back_custom:

                toGetCustom();

                break;

            case R.id.order_back_disagree:

                // Opens the refusal-reason dialog. isChange is set here, before any reply arrives.
                refundOrder(orderId);
                isChange = true;

                break;

            case R.id.order_back_agree:

                agreeOrder(orderId);
                isChange = true;

                break;

            case R.id.order_express_info:
                // Passes the second express code and number, which are the ones hasExpressNo
                // governs.
                Intent logisticsIntent = new Intent(this,LogisticsDetailsActivity.class);
                logisticsIntent.putExtra("company",info.getFdExpressCode2());
                logisticsIntent.putExtra("num",info.getFdExpressNo2());
                startActivity(logisticsIntent);
                break;

            case R.id.order_help_layout:
                // Request code 2 has no branch in onActivityResult, so whatever this screen
                // returns is ignored.
                intent = new Intent(this, CharityDetaliActivity.class);
                intent.putExtra("barTitle", helptitleTv.getText().toString());
                intent.putExtra("charityId", info.getHelpId());
                intent.putExtra("isfromsale", false);
                startActivityForResult(intent, 2);
                break;

            case R.id.order_close:

                choiceBtn1();

                break;

            case R.id.order_pay:

                choiceBtn2();

                break;
            // The confirm button of the shared tip dialog. Its tag tells which flow opened it:
            // "finish" comes from onFailure, "closeOrder" from closeOrder.
            case R.id.dialog_sure:
                tipDialg.dismiss();
                String tag = (String)dialog_sure.getTag();
                if(tag.equals("finish")){
                    finish();
                }else if(tag.equals("closeOrder")){
                    AbRequestParams params = new AbRequestParams();
                    params.put("orderId", orderId);
                    // The reply lands in case 48, which on success marks the order closed locally
                    // instead of fetching it again.
                    mAbHttpUtil.post(48,
                            "http://charity.example:8080/web-app/app/product/closeOrder.ajax",
                            params,
                            new HttpListener());
                    isChange = true;
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Result code 1 always carries the change flag, whether or not anything changed.
        Intent intent =new Intent();
        intent.putExtra("thedatachange",isChange);
        setResult(1,intent);

        super.onBackPressed();
    }


    private void toContact(String userId) {
        AbRequestParams params = new AbRequestParams();
        params.put("userId", userId);

        // Reply case 13 turns the returned user into a chat launch.
        mAbHttpUtil.post(13,
                "http://charity.example:8080/web-app/app/user/getUser.ajax",
                params,
                new HttpListener());
    }

    private void toGetCustom() {
        AbRequestParams params = new AbRequestParams();
        // Only the first page of ten agents is requested, and case 59 uses just the first row.
        params.put("currentPage", "1");
        params.put("pageSize", "10");
        mAbHttpUtil.post(59,
                "http://charity.example:8080/web-app/app/user/getKefuList.ajax",
                params,
                new HttpListener());
    }

    private void choiceBtn1() {

        // A buyer whose order is in status "3" or "7" confirms receipt in GetGoodsActivity, whose
        // reply comes back as request 4. Every other case, including every owner, goes to the
        // close-order dialog.
        if(!isOwner){
            if(fdOrderStatus.equals("3")||fdOrderStatus.equals("7")){

                Intent intent = new Intent(this, GetGoodsActivity.class);
                intent.putExtra("OrderId", orderId);
                Log.d("lcc", "info.getFdAmount()------->"+ info.getFdAmount());
                // Passes the amount as already-formatted text rather than as a double.
                intent.putExtra("strMoneys", NormalUtil.double2end(info.getFdAmount()));
                startActivityForResult(intent,4);
            }else {
                closeOrder();
            }
        }else {
            closeOrder();
        }
    }

    private void choiceBtn2() {

        // Owner in status "1" edits the price; owner in "2" or "7" ships through SendGoodsActivity
        // (request 3). Buyer in "1" pays, and buyer in "2", "3" or "7" applies for a refund. For
        // example, a buyer in "7" with a second tracking number gets an editable amount, and one
        // without gets a fixed full amount.
        if(isOwner){
            if(fdOrderStatus.equals("1")){

                updateOrderMoney(orderId, info.getFdAmount());
            }else if(fdOrderStatus.equals("2")||fdOrderStatus.equals("7")){
                Intent intent = new Intent(this,SendGoodsActivity.class);
                intent.putExtra("OrderId",orderId);
                startActivityForResult(intent,3);
            }
        }else {
            if(fdOrderStatus.equals("1")){

                Intent intent = new Intent(this, ToPayActivity.class);
                intent.putExtra("orderid",orderId);
                intent.putExtra("money",info.getFdAmount()+"");
                intent.putExtra("productname",info.getProductName());
                startActivity(intent);
                // The change flag is returned and this screen finishes right after launching
                // payment, so the caller reloads when payment ends and no stale copy of the order
                // remains open.
                isChange=true;
                Intent intent2 =new Intent();
                intent2.putExtra("thedatachange",isChange);
                setResult(1,intent2);
                finish();//finish本界面
            }else if(fdOrderStatus.equals("2")){
                applyRefundOrder(orderId,info.getFdAmount(),false);

            }else if(fdOrderStatus.equals("3")){
                applyRefundOrder(orderId,info.getFdAmount(),true);
            }else if(fdOrderStatus.equals("7")) {
                if(info.hasExpressNo()){
                    applyRefundOrder(orderId,info.getFdAmount(),true);
                }else {
                    applyRefundOrder(orderId,info.getFdAmount(),false);
                }
            }
        }
    }


    /**
     * etEnable decides whether the user may lower the refund amount. When it is false, the dialog
     * shows the full order amount, which the user cannot edit. Input goes through these checks in
     * order: empty, then money format, then a literal zero, then more than the order total.
     */
    private void applyRefundOrder(final String orderid,final double aount,boolean etEnable) {

        EditInputDialog editDialog = new EditInputDialog(this,
                NormalUtil.double2end(aount),
                "确认退款金额","请输入申请退款金额")
                .build(new EditGroupNameDialog.OnEditCallBack() {

            @Override
            public void onComplete(String Name) {
                String money = Name;
                if(money.equals("")){
                    Toast.makeText(OrderDetailActivity.this,"请输入退款金额",Toast.LENGTH_SHORT).show();
                }else if(!NormalUtil.isMoenyNumber(money)){
                    ToastMsg(R.string.moeny_error);
                }else if(money.equals("0")||money.equals("0.")||money.equals("0.0")||money.equals("0.00")){
                    ToastMsg("退款金额不能为0");
                }else {
                    try {
                        // Worked example: on a 50.00 order, an input of 60 is refused with a toast
                        // and nothing is sent, while 30 is posted as "money".
                        Double totalDouble = aount;
                        Double backMoney = Double.valueOf(money);
                        if(backMoney>totalDouble){
                            Toast.makeText(OrderDetailActivity.this,"退款金额不能超过订单金额",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(OrderDetailActivity.this,"请输入正确的金钱格式",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AbRequestParams params = new AbRequestParams();
                    params.put("orderId", orderid);
                    params.put("money", money);
                    mAbHttpUtil.post(49,
                            "http://charity.example:8080/web-app/app/product/applyRefundOrder.ajax",
                            params,
                            new HttpListener());
                    // Reply case 49 fetches the order again when the code is "0".
                    isChange = true;
                }
            }
        },etEnable);
        // The hint is shown only when the amount can be edited.
        if(etEnable){
            editDialog.setTip(R.string.tip_back_moeny, getResources().getColor(R.color.gray_word2));
        }
        editDialog.setEdittextEnable(etEnable);
        editDialog.show(findViewById(R.id.main));
    }
    private void refundOrder(final String orderid) {

        // Starts empty and sends whatever text comes back, empty included, as the refusal reason.
        // Reply 53 then fetches the order again.
        EditInputDialog editDialog = new EditInputDialog(this, "",
                "拒绝退款理由","请输入拒绝退款理由")
                .build(new EditGroupNameDialog.OnEditCallBack() {

            @Override
            public void onComplete(String Name) {

                String content = Name;

                AbRequestParams params = new AbRequestParams();
                params.put("orderId", orderid);
                params.put("refundContent", content);
                mAbHttpUtil.post(53,
                        "http://charity.example:8080/web-app/app/product/refundOrder.ajax",
                        params,
                        new HttpListener());
            }
        },false);
        editDialog.show(findViewById(R.id.main));
    }
    private void agreeOrder(final String orderid) {

        // The title shows the refund amount the buyer asked for, and the same amount is sent as
        // "money". Reply 54 fetches the order again.
        new AlertDialog.Builder(this)
                .setTitle("点击 确定 后会将"+info.getFdRefundAmount()+"元直接直接汇入买家的账号余额中")
                .setMessage("如有退货请收到货后在点击 确定 ，否则可能钱财两空。")
                .setNegativeButton("取消",null)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("lcc","请求关闭订单");
                                AbRequestParams params = new AbRequestParams();
                                params.put("orderId", orderid);
                                params.put("money", info.getFdRefundAmount());
                                mAbHttpUtil.post(54,
                                        "http://charity.example:8080/web-app/app/product/agreeOrder.ajax",
                                        params,
                                        new HttpListener());
                            }
                        }).show();
    }


    /**
     * Unlike the refund dialog, this one only checks for empty input and money format, with no
     * upper limit. Reply 50 fetches the order again when the code is "0".
     */
    private void updateOrderMoney(final String orderid,final double aount) {
        EditInputDialog editDialog = new EditInputDialog(this,
                NormalUtil.double2end(aount),
                "输入修改后的价格","请输入修改后的价格")
                .build(new EditGroupNameDialog.OnEditCallBack() {

            @Override
            public void onComplete(String Name) {

                String money = Name;
                if(money.equals("")){
                    Toast.makeText(OrderDetailActivity.this,"请输入退款金额",Toast.LENGTH_SHORT).show();
                }else if(!NormalUtil.isMoenyNumber(money)){
                    ToastMsg(R.string.moeny_error);
                }else {


                    AbRequestParams params = new AbRequestParams();
                    params.put("orderId", orderid);
                    params.put("money", money);
                    mAbHttpUtil.post(50,
                            "http://charity.example:8080/web-app/app/product/updateOrderMoney.ajax",
                            params,
                            new HttpListener());
                    isChange = true;
                }
            }
        },false);
        editDialog.show(findViewById(R.id.main));
    }

    /**
     * Sets up the shared tip dialog for closing. A buyer, or an owner in status "1", gets a plain
     * close prompt; an owner in any other status is warned that the full amount goes to the
     * buyer's balance. The "closeOrder" tag makes onClick post request 48 when the user confirms.
     */
    private void closeOrder() {



        tipDialg.show();

        if (!isOwner) {
            dialog_titl.setText("关闭订单");
            dialog_msg.setText("您确定要关闭此笔订单么");
        } else if("1".equals(fdOrderStatus)){
            dialog_titl.setText("关闭订单");
            dialog_msg.setText("您确定要关闭此笔订单么");
        } else {
            dialog_titl.setText("点击“确定”后会将" + info.getFdAmount() + "元直接汇入买家的账号余额中");
            dialog_msg.setText("如有退货请你收到货后在点击“确定”，否则可能钱货两空");
        }
        dialog_msg.setGravity(Gravity.CENTER);
        dialog_sure.setText("确定");
        dialog_sure.setTag("closeOrder");
        dialog_call.setText("取消");
        dialog_sure.setTextColor(getResources().getColor(R.color.red_app));

        // Replaces any dismiss listener left by onFailure, which would finish the activity, with
        // one that does nothing.
        tipDialg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }


    /**
     * Restores the tip rows and hides the refund panel before each fetch. changView only changes
     * some of these views, and closeTime and lastGetGoods skip their work when tip2 is gone, so
     * without this reset a new status could keep the previous status's layout.
     */
    private void getData() {
        tip2.setVisibility(View.VISIBLE);
        tip3.setVisibility(View.VISIBLE);
        tip4.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.GONE);
        backCustomBtn.setVisibility(View.GONE);
        backOwnerLayout.setVisibility(View.GONE);


        AbRequestParams params = new AbRequestParams();
        params.put("orderId", orderId);
        // Reply case 46 holds the order.
        mAbHttpUtil.post(46, "http://charity.example:8080/web-app/app/product/getOrder.ajax",params,new HttpListener());

    }



    /**
     * Handles three results. 709 returns from the login screen that a session-expired reply
     * opened. 4 and 3 return from the receive-goods and send-goods screens. Each reloads the order
     * only when its boolean extra is true.
     */
    @Override
    protected void onActivityResult(int requestcode,int resultCode, Intent data) {
        Log.d("lcc", "intent==========>"+data+". requestcode==>"+requestcode);
        if(requestcode==709){
            if(data!=null){
                boolean isLogin=data.getBooleanExtra("loginmark",false);
                if(isLogin){		//如果是登录成功的，就刷新界面
                    getData();
                }
            }
        }else if(requestcode==4||
                requestcode==3) {
            if(data!=null){
                boolean isGetGoods=data.getBooleanExtra("getGooodsOk",false);
                Log.d("lcc", "isGetGoods==>"+isGetGoods);
                if(isGetGoods){

                    getData();
                    isChange = true;
                }
            }
        }
    }



    /**
     * One instance is created per request, and every callback receives the request code that the
     * post used.
     */
    private class HttpListener extends AbStringHttpResponseListener {
        
        
        
        @Override
        public void onSuccess(int requestCode, int statusCode, String content) {

        	// Replies that arrive while the screen is closing are dropped, so no view or dialog is
        	// touched.
        	if(	isFinishing())	return ;
        	
			Log.d("lcc", "content----lcc--->"+ content);
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			// Parses the body generically first, so that the code and message can be read for
			// every request type.
			Object result= JSONComplie.json2Object(content);
			Map<String,?> map = null;
			try {
				map=(Map<String, ?>) result;
			} catch (Exception e) {
				AbLogUtil.d("GoodsDetailActivity", "result no instanof Map");
				return;
			}
			String resultCode=(String) map.get("code");
			String resultMsg=(String) map.get("message");

			//登录信息出问题的，就跳转到登录页面去重新登录
			if(resultCode!=null&&(resultCode.equals("-999")||resultCode.equals("-998"))){
			    application.setInfoNull();
			    ToastMsg(R.string.to_login);
			    Intent intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
			    startActivityForResult(intent, 709);
				return;
			}
			
			// Any reply that ResponseUtil does not count as a success stops here, so the cases
			// below only see success-level replies.
			if(!ResponseUtil.isSuccess(OrderDetailActivity.this, map, false)){
				return ;
			}
					
			
	          switch (requestCode) {
	          case 46:
	        	  // The same body is parsed again into the typed response for the order.
	        	  final OrderDetailResponse contentPojo = gson.fromJson(content, new TypeToken<OrderDetailResponse>() {
						}.getType());
				if(contentPojo.getCode().equals("-999")){
					LoginAgainUtil.toLogin(OrderDetailActivity.this);
					ToastMsg(contentPojo.getMessage());
				}else {
					
				    // When the reply has no order, the screen closes instead of showing empty
				    // fields.
				    if(contentPojo.isSuccess(OrderDetailActivity.this)&&contentPojo.getInfo()!=null){
					info = contentPojo.getInfo();
					
					// Nothing in this class makes this button visible again, so it stays hidden
					// after a reload.
					if(!info.hasExpressNo()){//判断是否有第二个物流单号，没有就隐藏
					    order_express_info.setVisibility(View.GONE);
					}


					fdOrderStatus = info.getFdOrderStatus();
					String myUseId=application.getUserId_2();
					String sellerId = info.getSellerId();
					info.getFdUserId();
					// The role is decided here from the server data, replacing the value passed in
					// the intent.
					if(sellerId.equals(myUseId)){
						isOwner = true;
					}else {
						isOwner = false;
					}
					
	        		// changView writes default texts, such as "30:00" or "15", and the helper that
	        		// follows replaces them with real remaining time. Both must run in this order.
	        		changView();
	        		if(fdOrderStatus.equals("1")){
	        			closeTime();
	        		}else if(fdOrderStatus.equals("3")){
	        			lastGetGoods();
	        		}else if(fdOrderStatus.equals("4")){
	        			
	        			lastrefund();
	        		}else if(fdOrderStatus.equals("7")){	
	        			if(info.hasExpressNo()){
				    lastGetGoods2();
	        			}
				   }
	        		
					orderNumber.setText("订单号:"+info.getFdOrderNo());
					// Formats the order's millisecond date as month-day hour:minute.
					orderTime.setText("下单时间:"+DateUtil.milltionToDate(info.getFdOrderDate(), "MM-dd HH:mm"));
					mAbImageLoader.display(productImage, info.getProductImage());
					productName.setText(info.getProductName());
					productNumber.setText(info.getFdQuantity()+"");
					productPrice.setText("￥"+NormalUtil.double2end(info.getFdPrice()));
					TotalMoneyTv.setText("￥"+NormalUtil.double2end(info.getFdAmount()));
					expressnameTv.setText(info.getFdExpressCode());
					expressNumberTv.setText(info.getFdExpressNo());
					buyerNameTv.setText(info.getFdAddrName());
					buyerTel.setText(info.getFdAddrTel());
					buyerAdd.setText(info.getFdAddress());

					helptitleTv.setText(info.getHelpTitle());
					mAbImageLoader.display(helpIv, info.getHelpImage());
					
					
				    }else{
				    	finish();
					}
					
					
				}
				
              break;
              
	          case 13: {
		       // The profile supplies the chat partner's id, nickname and avatar.
		       final UserInfoReponse response2 = gson.fromJson(content, new TypeToken<UserInfoReponse>() {
		       }.getType());
		
		      if(response2.isSuccess(OrderDetailActivity.this)){
			
			// Product card sent as the chat's opening content. A JSONException only leaves the
			// card incomplete.
			JSONObject json2 =new  JSONObject();
			try {
			    json2.put("id",info.getFdProductId());
			    json2.put("image",info.getProductImage());
			    json2.put("subTitle","￥"+info.getFdAmount());
			    json2.put("description",info.getProductName());
			} catch (JSONException e) {}
			
			UserInfo userInfo =response2.getInfo();
			Intent intent= new Intent(OrderDetailActivity.this, ChatActivity.class);
			intent.putExtra("userId", userInfo.getId());
			intent.putExtra("fdNickName", userInfo.getFdNickName());
			intent.putExtra("chatType", 1);
			intent.putExtra("imagurl", userInfo.getFdHeadImage());
			intent.putExtra("TextChatType","1");
			intent.putExtra("ChatContent", json2.toString());
			intent.putExtra("MYNAME", application.getCurrentUserName());
			startActivity(intent);
		      }
		
			break;
	          }
		
	          // Closing succeeded when the code is "0". The status is set to "6" locally and the
	          // view is redrawn without a new fetch.
	          case 48:

			 Toast.makeText(OrderDetailActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
			 if(resultCode.equals("0")){
			    fdOrderStatus ="6";
			    changView();
			 }
			break;
				
				
	          case 49:

			 ToastMsg(resultMsg);
			 // Only a "0" code reloads; otherwise the message toast is the only effect.
			 if("0".equals(resultCode)){
			     getData();
			 }
			
			break;
				
	          case 50:


			 Toast.makeText(OrderDetailActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
			 if(resultCode.equals("0")){
			     getData();
			 }
			 
			break;
				
	          // Both refund decisions reload the order after any reply that passed the success
	          // check above.
	          case 53:
	          case 54:
	        	  getData();
	        	  
			
			break;
				
	          // Opens a chat with the first agent returned, carrying the same product card as case
	          // 13. An empty list does nothing.
	          case 59:
					final CustomReponse customReponse = gson.fromJson(
							content, new TypeToken<CustomReponse>() {
							}.getType());
					if(customReponse.isSuccess(OrderDetailActivity.this)){
						CustomList customList = customReponse.getInfo();
						if(customList!=null){
							List<CustomInfo>customList2 = customList.getRows();
							if(customList2!=null&&customList2.size()>0){
							       CustomInfo customInfo = customList2.get(0);
							       JSONObject json =new  JSONObject();
									try {
									    json.put("id",info.getFdProductId());
									    json.put("image",info.getProductImage());
									    json.put("subTitle","￥"+info.getFdAmount());
									    json.put("description",info.getProductName());
									} catch (JSONException e) {}
							       Intent intent = new Intent(OrderDetailActivity.this, ChatActivity.class);
							       intent.putExtra("userId", customInfo.getId());
							       intent.putExtra("fdNickName", customInfo.getFdNickName());
							       intent.putExtra("chatType", 1);
							       intent.putExtra("imagurl", customInfo.getFdHeadImage());
							       intent.putExtra("TextChatType","1");
							       intent.putExtra("ChatContent", json.toString());
							       intent.putExtra("MYNAME", application.getCurrentUserName());
							       startActivity(intent);
							}

						}
							
					}else{
						MyToast.showMessage(OrderDetailActivity.this,customReponse.getMessage());
						Log.d("lcc", "返回失败了："+customReponse.getMessage());
					}
						
		default:
		    break;
							}//switch end
			}

		@Override
		public void onStart(int requestCode) {
                        // The shared progress dialog appears for every request and is dismissed in
                        // onFinish, but only while the screen is alive.
                        if(	!isFinishing())
			     pDialog.show();
		}
		
		@Override
		public void onFinish(int requestCode) {
                        if(	!isFinishing())
			     pDialog.dismiss();
		}
		
		/**
		 * Every failed request, whatever its code, shows the same load-failure message and closes
		 * the screen when the dialog is dismissed.
		 */
		@Override
		public void onFailure(int requestCode, int statusCode, String content,Throwable error) {

		    if(	!isFinishing()){
			Log.d("lcc", "content-->"+ content);
			
			tipDialg.show();
			// Only the confirm button stays visible; its "finish" tag and the dismiss listener
			// both lead to finish().
			dialog_call.setVisibility(View.GONE);
			dialog_titl.setVisibility(View.GONE);
			dialog_msg.setText("由于网络原因，获取不到订单详情");
			dialog_sure.setText("确定");
			dialog_sure.setTag("finish");
			dialog_sure.setTextColor(getResources().getColor(R.color.red_app));
			tipDialg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			
		    }
		}

	}
	

	
    /**
     * tip4 becomes INVISIBLE rather than GONE, so it keeps its space, and callers that need it set
     * it visible again.
     */
    private void noTimetip() {
    	tip2.setVisibility(View.GONE);
    	tip3.setVisibility(View.GONE);
    	tip4.setVisibility(View.INVISIBLE);
	}
    /**
     * Each tick shows the remaining time. At "00:00" it marks the order closed on screen and hides
     * the buttons without rescheduling. Otherwise it subtracts one second and posts itself again.
     * Because mHandler already runs on the main thread, runOnUiThread runs the body immediately.
     */
    private Runnable mRunnable =new Runnable() {

	@Override
	public void run() {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				

				tip2.setText(DateUtil.betweenTiem(totalTime, betweenOredrTime,"mm:ss"));
				
				if(DateUtil.betweenTiem(totalTime, betweenOredrTime,"mm:ss").equals("00:00")){
				    tip1.setText("订单已关闭");
				    noTimetip();
				    btnLayout.setVisibility(View.GONE);
				}else {
				    totalTime -= 1000;
				    mHandler.postDelayed(mRunnable, 1000);
				}
				
			}
		});
	}
};
	
	@Override
	protected void onDestroy() {
	    // Without this, a pending tick would run against a destroyed screen.
	    mHandler.removeCallbacks(mRunnable);
	    super.onDestroy();
	}
	
	
	/**
	 * Runs only for status "1". Pending ticks are removed and totalTime is reset before starting,
	 * so reloading the order never leaves two countdowns running. Worked example: the first text
	 * uses 1,800,000 ms, then 1,799,000 is left for the first tick a second later.
	 */
	private void closeTime() {


		if(tip2.getVisibility()==View.GONE){
		    return;
		}
	    mHandler.removeCallbacks(mRunnable);
	    totalTime = 30*60*1000;
	    long fdOrderDate = info.getFdOrderDate();
	    betweenOredrTime =  DateUtil. TimeArea(fdOrderDate);

	    tip2.setText(DateUtil.betweenTiem(totalTime, betweenOredrTime,"mm:ss"));
	    totalTime -= 1000;
	    mHandler.postDelayed(mRunnable, 1000);
	}
	
	
	
	private void lastGetGoods() {

		if(tip2.getVisibility()==View.GONE){
		    return;
		}
    	long fdShipDate = info.getFdShipDate();
    	// Whole days since shipping. The result of TimeArea is divided by 86,400,000 ms and the
    	// integer division truncates, so 3.5 days elapsed becomes 3.
    	int pastDay =(int) (DateUtil.TimeArea(fdShipDate)/ (1000*60*60*24));

		Log.d("lcc", "pastDay--->"+pastDay);
    	// Worked example: 3 days elapsed leaves 12, which is shown. 20 days elapsed gives -5,
    	// which shows the auto-payment notice and hides the buttons. A negative elapsed value
    	// would exceed 15 and is capped at 15.
    	int surplusDay = 15-pastDay;
    	if(surplusDay>15){
    		surplusDay=15;
    	}
    	if(surplusDay>0){
    		tip2.setText(surplusDay+"");
    	}else {
    		noTimetip();
    		tip4.setVisibility(View.VISIBLE);

    		tip1.setText("买家超过15天未确认发货");
 	        tip4.setText("系统已自动汇款给卖家");
    		btnLayout.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Same 15-day rule as lastGetGoods, used for status "7" orders with a second tracking number.
	 * The count goes into refuseData, and on expiry that row is hidden along with the buttons.
	 */
	private void lastGetGoods2() {

		if(refuseData.getVisibility()==View.GONE){
		    return;
		}
    	long fdShipDate = info.getFdShipDate();
    	int pastDay = (int) (DateUtil.TimeArea(fdShipDate)/ (1000*60*60*24));

		Log.d("lcc", "pastDay--->"+pastDay);
    	int surplusDay = 15-pastDay;
    	if(surplusDay>15){
    		surplusDay=15;
    	}
    	if(surplusDay>0){
    		refuseData.setText(surplusDay+"");
    	}else {
    		noTimetip();
    		tip4.setVisibility(View.VISIBLE);

    		tip1.setText("买家超过15天未确认发货");
    		refuseTipLayout.setVisibility(View.GONE);
 	        tip4.setText("系统已自动汇款给求助人员");
    		btnLayout.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Refund window of 10 days, counted from the refund date. Worked example: 4 days elapsed gives
	 * 6 remaining, while 12 elapsed gives -2 and shows the automatic-refund message.
	 */
	private void lastrefund() {

    	long fdShipDate = info.getFdRefundDate();
    	int pastDay =(int) (DateUtil.TimeArea(fdShipDate)/ (1000*60*60*24));

		Log.d("lcc", "pastDay--->"+pastDay);
    	int surplusDay = 10-pastDay;
    	if(surplusDay>10){
    		surplusDay=10;
    	}

		// The buttons and timer rows are hidden and the refund panel is shown whether or not the
		// window has expired.
		btnLayout.setVisibility(View.GONE);
		noTimetip();
		tip1.setText("买家申请退款");
		backLayout.setVisibility(View.VISIBLE);
		backContent.setVisibility(View.VISIBLE);
		// The owner also gets the agree and disagree buttons, with the remaining days in red. The
		// buyer sees only the waiting text.
		if(surplusDay>0){
    		if(isOwner){
    			backOwnerLayout.setVisibility(View.VISIBLE);
    			
    			String strContent ="<Html>"+
    				getString(R.string.owner_back1)+
    				info.getFdRefundAmount()+
    				"卖家还有"+
					"<font color=\"red\">"+surplusDay+"</font>"+
    				getString(R.string.owner_back3)+
    				"</html>";
    			backContent.setText(Html.fromHtml(strContent));
    		}else {
    			backOwnerLayout.setVisibility(View.GONE);
				
				String strContent ="<Html>"+
						getString(R.string.backing1)+
						"<font color=\"red\">"+surplusDay+"</font>"+
						getString(R.string.backing2)+
						info.getFdRefundAmount()+
						getString(R.string.backing3)+
						"</html>";
				backContent.setText(Html.fromHtml(strContent));
			}
		}else {
    		String strContent ="<Html><font color=\"red\">卖家超过10天未处理买家申请，系统已自动汇款给买家</font></html>";
    		backContent.setText(Html.fromHtml(strContent));
		}
    	

	
		
	}
	
	
	/**
	 * Redraws the whole page from isOwner and fdOrderStatus. It is called after each fetch and
	 * after a local close.
	 */
	@SuppressLint("NewApi")
	private void changView() {
	    // Button state is reset first because a previous status may have hidden btn1 or recolored
	    // the buttons.
	    btn1.setVisibility(View.VISIBLE);
		    btn2.setTextColor(getResources().getColor(R.color.black_word));
		    btn1.setTextColor(getResources().getColor(R.color.black_word));
		    // Removes the refusal icon that an earlier status-"7" render put on the text view.
		    backContent.setCompoundDrawables(null, null, null, null);//去点之前因为多次刷新导致的小图标
		    refuseTipLayout.setVisibility(View.GONE);
		    
		    
		    // The owner contacts the buyer, so the phone and id taken here are the buyer's.
		    if(isOwner){
				ownerlable.setText("联系买家：");
				ownerNameTv.setText(info.getUserName());
				strPhone = info.getUserTel();
				strId = info.getFdUserId();
				
				if(fdOrderStatus.equals("1")){
				    pbImage.setImageResource(R.drawable.img_progress_bar_00);
				    btn2.setText("修改价格");
				    tip1.setText("买家需要在");
				    tip2.setText("30:00");
				    tip3.setText("内完成付款");
				    tip4.setText("逾期系统将自动关闭订单");
				}else if(fdOrderStatus.equals("2")){
				    pbImage.setImageResource(R.drawable.img_progress_bar_01);
				    tip1.setText("买家已付款，等待卖家发货");
				    btn2.setText("发货");
				    noTimetip();
				}else if(fdOrderStatus.equals("3")){
				    pbImage.setImageResource(R.drawable.img_progress_bar_02);
				    tip1.setText("买家需要在");
				    tip2.setText("15");
				    tip3.setText("天内确认收货");
				    tip4.setText("逾期系统将自动汇款给求助人员");
				    // The owner has nothing to do while waiting for the buyer to confirm receipt,
				    // so the buttons are hidden.
				    btnLayout.setVisibility(View.GONE);
				}else if(fdOrderStatus.equals("4")){
				    if(info.hasExpressNo()){
					pbImage.setImageResource(R.drawable.img_progress_bar_02);
				    }else {
					pbImage.setImageResource(R.drawable.img_progress_bar_01);
				    }
				    btnLayout.setVisibility(View.GONE);
				    noTimetip();
				    tip1.setText("买家申请退款");
				    backLayout.setVisibility(View.VISIBLE);
				    backContent.setVisibility(View.VISIBLE);
				    backOwnerLayout.setVisibility(View.VISIBLE);
				    // The red "10" is a default. For status "4", lastrefund replaces this text
				    // right after changView with the real remaining days.
				    String strContent ="<Html>"+
					    	getString(R.string.owner_back1)+
						info.getFdRefundAmount()+
						
						getString(R.string.owner_back2)+
						"<font color=\"red\">10</font>"+
						getString(R.string.owner_back3)+
						"</html>";
					backContent.setText(Html.fromHtml(strContent));
				}else if(fdOrderStatus.equals("5")){
				    tip1.setText("交易成功");
				    noTimetip();
				    pbImage.setImageResource(R.drawable.img_progress_bar_03);
				    btnLayout.setVisibility(View.GONE);
				}else if(fdOrderStatus.equals("6")){
				    tip1.setText("订单已关闭");
				    noTimetip();
				    tip4.setVisibility(View.VISIBLE);
				    tip4.setText("退款已汇入买家账号余额中");
				    btnLayout.setVisibility(View.GONE);
				}else if(fdOrderStatus.equals("7")){
					backLayout.setVisibility(View.VISIBLE);
					backContent.setVisibility(View.VISIBLE);
					backCustomBtn.setVisibility(View.VISIBLE);
					// Shows the seller's refusal reason with the refusal icon placed at its left.
					String strContent =getString(R.string.backed)+info.getFdRefundContent();
					Drawable showdrawable = getResources().getDrawable(R.drawable.back_refuse);
					showdrawable.setBounds(0, 0, showdrawable.getMinimumWidth(), showdrawable.getMinimumHeight());
					backContent.setCompoundDrawables(showdrawable, null, null, null);
					backContent.setText(strContent);
					
				    noTimetip();
				    tip1.setText("卖家拒绝退款");
				    
				    // When goods were shipped under a second tracking number, the owner only
				    // waits. Otherwise the owner gets a ship button and no close button.
				    if(info.hasExpressNo()){
					pbImage.setImageResource(R.drawable.img_progress_bar_02);
					tip4.setVisibility(View.VISIBLE);
					tip4.setText("逾期系统将自动汇款给求助人员");
					refuseTipLayout.setVisibility(View.VISIBLE);
					btnLayout.setVisibility(View.GONE);
				    }else {

					btnLayout.setVisibility(View.VISIBLE);
					pbImage.setImageResource(R.drawable.img_progress_bar_01);
				        btn2.setText("发货");
					btn1.setVisibility(View.INVISIBLE);
				    }
				}
				
			}else {
				// The buyer contacts the seller, so the phone and id are the seller's.
				ownerlable.setText("联系卖家：");
				ownerNameTv.setText(info.getSellerName());
				strPhone = info.getSellerTel();
				strId = info.getSellerId();
				if(fdOrderStatus.equals("1")){
				    pbImage.setImageResource(R.drawable.img_progress_bar_00);
				    btn2.setText("我要付款");
				    tip1.setText("买家需要在");
				    tip2.setText("30:00");
				    tip3.setText("内完成付款");
				    tip4.setText("逾期系统将自动关闭订单");
				}else if(fdOrderStatus.equals("2")){
					pbImage.setImageResource(R.drawable.img_progress_bar_01);
					tip1.setText("买家已付款，等待卖家发货");

					// Before shipping, the buyer's only action is a refund request, shown in red,
					// and the close button is hidden.
					btn2.setText("申请退款");
					btn2.setTextColor(getResources().getColor(R.color.red_app));
					btn1.setVisibility(View.INVISIBLE);
				    noTimetip();
				}else if(fdOrderStatus.equals("3")){
					pbImage.setImageResource(R.drawable.img_progress_bar_02);
					tip1.setText("买家需要在");
					tip2.setText("15");
					tip3.setText("天内确认收货");
					tip4.setText("逾期系统将自动汇款给求助人员");

					btn2.setText("申请退款");
					btn2.setTextColor(getResources().getColor(R.color.red_app));
					btn1.setText("确认收货");
				}else if(fdOrderStatus.equals("4")){
				    btnLayout.setVisibility(View.GONE);
				    noTimetip();
				    tip1.setText("买家申请退款");
				    backLayout.setVisibility(View.VISIBLE);
				    backContent.setVisibility(View.VISIBLE);
					String strContent ="<Html>"+
						getString(R.string.backing1)+
						"<font color=\"red\">10</font>"+
						getString(R.string.backing2)+
						info.getFdRefundAmount()+
						getString(R.string.backing3)+
						"</html>";
					backContent.setText(Html.fromHtml(strContent));
				     if(info.hasExpressNo()){
					 pbImage.setImageResource(R.drawable.img_progress_bar_02);
				     }else {
					 pbImage.setImageResource(R.drawable.img_progress_bar_01);
				     }
				}else if(fdOrderStatus.equals("5")){
				    tip1.setText("交易成功");
				    noTimetip();
				    pbImage.setImageResource(R.drawable.img_progress_bar_03);
				    btnLayout.setVisibility(View.GONE);
				}else if(fdOrderStatus.equals("6")){
				    tip1.setText("订单已关闭");
				    noTimetip();
				    tip4.setVisibility(View.VISIBLE);
				    tip4.setText("退款已汇入买家账号余额中");
				    btnLayout.setVisibility(View.GONE);
				}else if(fdOrderStatus.equals("7")){
					btnLayout.setVisibility(View.GONE);
					backLayout.setVisibility(View.VISIBLE);
					backContent.setVisibility(View.VISIBLE);
					backCustomBtn.setVisibility(View.VISIBLE);
					String strContent =getString(R.string.backed)+info.getFdRefundContent();
					backContent.setText(strContent);
					Drawable showdrawable = getResources().getDrawable(R.drawable.back_refuse);
					showdrawable.setBounds(0, 0, showdrawable.getMinimumWidth(), showdrawable.getMinimumHeight());
					backContent.setCompoundDrawables(showdrawable, null, null, null);
				    noTimetip();
				    tip1.setText("卖家拒绝退款");
				    // After shipping, the buyer can either confirm receipt or apply for a refund
				    // again, and refuseTipLayout shows the 15-day notice.
				    if(info.hasExpressNo()){
					pbImage.setImageResource(R.drawable.img_progress_bar_02);
					tip4.setVisibility(View.VISIBLE);
					tip4.setText("逾期系统将自动汇款给求助人员");
					refuseTipLayout.setVisibility(View.VISIBLE);
					btnLayout.setVisibility(View.VISIBLE);
					btn2.setText("申请退款");
					
					btn1.setTextColor(getResources().getColor(R.color.red_app));
					btn1.setText("确认收货");
				    }else {

					btnLayout.setVisibility(View.VISIBLE);
					pbImage.setImageResource(R.drawable.img_progress_bar_01);
					tip4.setText("逾期系统将自动汇款给求助人员");
				        btn2.setText("申请退款");
				        btn2.setTextColor(getResources().getColor(R.color.red_app));
					btn1.setVisibility(View.INVISIBLE);
				        
				    }
				}
			}
		    
		}


}

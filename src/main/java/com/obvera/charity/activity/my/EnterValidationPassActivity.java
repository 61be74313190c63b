/*
 * Runs the same six-digit keypad as a payment-password check inside BaseActivity's title bar, but
 * completes without any button press. Digit and delete taps edit showList and call updataView.
 * When the display adapter draws a slot and finds the sixth one filled, it joins all six digits,
 * sets result code 2 with the extra "enterPass", and finishes with no transition animation.
 * onClick keeps the confirm and cancel handling and also closes the screen for the actionbar_first
 * view.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.util.NormalUtil;

import java.util.ArrayList;
import java.util.List;

public class EnterValidationPassActivity extends BaseActivity implements View.OnClickListener{
    private GridView passShowGv;
    private GridView btnGv;
    private List<String> btnList=new ArrayList<String>();
    /**
     * Six slots with "" meaning empty. Only set() changes it after onCreate, so its size stays six
     * and the filled slots always form a prefix.
     */
    private List<String> showList=new ArrayList<String>();
    private MyAdapter btnAdapter;
    private MyAdapter showAdapter;
    private Button sureBtn;//确定
    private Button callBtn;//取消
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterpass);
        setBarTitle("支付密码验证");
        setNoLast();
        // The adapters are attached before the lists are filled. They keep the same list objects,
        // so the grids see all entries when they lay out after onCreate.
        initView();
        btnList.add("1");
        btnList.add("2");
        btnList.add("3");
        btnList.add("4");
        btnList.add("5");
        btnList.add("6");
        btnList.add("7");
        btnList.add("8");
        btnList.add("9");
        btnList.add("");
        btnList.add("0");
        btnList.add("<-");
        
        showList.add("");
        showList.add("");
        showList.add("");
        showList.add("");
        showList.add("");
        showList.add("");
        
    }
    private void initView() {
        passShowGv=(GridView)findViewById(R.id.passShow);
        btnGv=(GridView)findViewById(R.id.inputBtn);
        sureBtn=(Button)findViewById(R.id.dialog_sure);
        callBtn=(Button)findViewById(R.id.dialog_call);
        title=(TextView) findViewById(R.id.dialog_title);
        title.setText("请输入手机支付密码以验证身份");
        sureBtn.setOnClickListener(this);
        callBtn.setOnClickListener(this);
        // Both dialog buttons are hidden, so the display adapter's automatic return is how this
        // screen delivers the password.
        callBtn.setVisibility(View.GONE);
        sureBtn.setVisibility(View.GONE);
        showAdapter=new MyAdapter(showList, false);
        btnAdapter=new MyAdapter(btnList, true);
        passShowGv.setAdapter(showAdapter);
        btnGv.setAdapter(btnAdapter);
        btnGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                switch (position) {
                // Clears the rightmost filled slot. If all slots are empty, temp stays -1 and the
                // display is not redrawn.
                case 11://删除
                    int temp=-1;
                    for (int i = showList.size()-1; i>=0; i--) {
                        if(!showList.get(i).equals("")){
                            showList.set(i,"");
                            temp=i;
                            break;
                        }
                    }
                    if(temp!=-1){
                        //已改变显示list
                        showAdapter.updataView(showList);
                    }
                    break;
                case 9://空白
                    
                    break;
                // Positions 0-8 and 10 fill the first empty slot. For example, with "4" in slot 0,
                // tapping position 10 puts "0" into slot 1. With all six filled, the tap is
                // ignored.
                default://正常数字按钮
                    String showText=btnList.get(position);
                    int t=-1;
                    for (int i = 0; i < showList.size(); i++) {//将相对应的空白设为数字 
                        if(showList.get(i).equals("")){
                            showList.set(i, showText);
                            t=i;
                            break;
                        }
                    }
                    if(t!=-1){
                        //已改变显示list
                        showAdapter.updataView(showList);
                    }
                    break;
                }
                
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_call://取消
            finish();
            break;
        // Returns early while any slot is empty. Otherwise it concatenates the slots, so
        // "9","8","7","6","5","4" becomes "987654".
        case R.id.dialog_sure://确定
            StringBuffer sb=new StringBuffer();
            for (int i = 0; i < showList.size(); i++) {
                if(showList.get(i).equals("")){
                    return;
                }
                sb.append(showList.get(i));
            }
            String pass=sb.toString();
            Intent i=new Intent();
            i.putExtra("enterPass", pass);
            setResult(2, i);
            finish(); 
            break;
        // Closes the screen without setting a result, so the caller gets the default canceled
        // result.
        case R.id.actionbar_first:
            finish(); 
            break;

        default:
            break;
        }
        
    }
    
    
    
    class MyAdapter extends BaseAdapter {
        private List<String> list;//显示数字的list
        private boolean isBtn;//true Btn

        public MyAdapter(List<String> showList, boolean b) {
            this.list = showList;
            this.isBtn = b;
            
        }
        //数字显示model改变时刷新此适配器
        public void updataView(List<String> showList) {
            list = showList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

           // A fresh view is created for each position instead of reusing convertView.
           TextView tView=new TextView(EnterValidationPassActivity.this);
           tView.setGravity(Gravity.CENTER);
           tView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
           tView.setTextColor(getResources().getColor(R.color.black_word));
           tView.setTextSize(NormalUtil.dip2px(EnterValidationPassActivity.this, 10));
           View v;
           if (isBtn) {
                tView.setVisibility(View.VISIBLE);
                // Each key shows its label from btnList. Position 9 is the blank grey key, and
                // position 11 swaps in an ImageView with the delete icon.
                tView.setText(list.get(position));
                tView.setPadding(10, 30, 10, 30);
                if(position==9){
                    tView.setBackgroundColor(getResources().getColor(R.color.gray_light));
                }else if(position==11){
                    tView.setVisibility(View.GONE);
                    ImageView imgView=new ImageView(EnterValidationPassActivity.this);
                    imgView.setPadding(10, 30, 10, 30);
                    imgView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
                    imgView.setBackgroundColor(getResources().getColor(R.color.gray_light));
                    imgView.setImageResource(R.drawable.btn_del);
                    return imgView;
                }else{
                    tView.setVisibility(View.VISIBLE);
                    tView.setBackgroundColor(getResources().getColor(R.color.white));
                }
           }else{//输入显示
               // A filled slot is drawn as "*" so the digit stays hidden.
               tView.setPadding(5, 20, 5, 20);
               if(!list.get(position).equals("")){
                   tView.setText("*");
               }else{
                   tView.setText("");
               }
               //六位输入完成后自动返回密码
               if(!list.get(5).equals("")){
            	   StringBuffer sb=new StringBuffer();
                   for (int i = 0; i < showList.size(); i++) {
                       sb.append(showList.get(i));
                   }
                   String pass=sb.toString();
                   Intent i=new Intent();
                   i.putExtra("enterPass", pass);
                   setResult(2, i);
                   finish();
                   // Passing 0 for both animations closes the screen with no exit transition.
                   overridePendingTransition(0, 0);
               }
           }
                
           v=tView;
           return v;
        }
    }
    
}

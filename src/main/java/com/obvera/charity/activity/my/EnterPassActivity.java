/*
 * Shows a six-slot PIN entry screen with a twelve-key number pad and hands the typed digits back
 * to the caller. Two GridViews share the inner adapter class: the keypad grid shows btnList, and
 * the display grid shows showList with filled slots masked. Key taps edit showList in place and
 * ask the display adapter to redraw. The confirm button joins the six slots and finishes with
 * result code 2 and the extra "enterPass". The cancel button finishes without setting a result.
 */
package com.obvera.charity.activity.my;

import android.app.Activity;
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
import com.obvera.charity.util.NormalUtil;

import java.util.ArrayList;
import java.util.List;

public class EnterPassActivity extends Activity implements View.OnClickListener{
    private GridView passShowGv;
    private GridView btnGv;
    /**
     * Keypad labels by grid position: indices 0-8 are the digits 1-9, 9 is a blank key, 10 is 0
     * and 11 is delete. The click listener and getView both depend on these fixed positions.
     */
    private List<String> btnList=new ArrayList<String>();
    /**
     * Six typed digits, one per slot, with "" for an empty slot. After onCreate only set() changes
     * it, so it always keeps six entries, and the filled slots always form a prefix.
     */
    private List<String> showList=new ArrayList<String>();
    private MyAdapter btnAdapter;
    private MyAdapter showAdapter;
    private Button sureBtn;//确定
    private Button callBtn;//取消
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterpass);
        // initView attaches the adapters before the lists are filled. This works because each
        // adapter keeps the same list object, and the grids read its size only when they lay out
        // after onCreate.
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
        sureBtn.setOnClickListener(this);
        callBtn.setOnClickListener(this);
        showAdapter=new MyAdapter(showList, false);
        btnAdapter=new MyAdapter(btnList, true);
        passShowGv.setAdapter(showAdapter);
        btnGv.setAdapter(btnAdapter);
        btnGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                switch (position) {
                // Delete scans from the right and clears the last filled slot. If every slot is
                // empty, temp stays -1 and nothing is redrawn.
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
                // Digit keys (positions 0-8 and 10) write their label into the first empty slot.
                // For example, with "1","2" filled, tapping position 4 puts "5" into slot 2. Once
                // all six slots are full, further taps change nothing.
                default://正常数字按钮
                    String showText=btnList.get(position);
                    int t=-1;
                    for (int i = 0; i < showList.size(); i++) {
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
        // Cancel finishes without calling setResult, so the caller receives the default canceled
        // result.
        case R.id.dialog_call://取消
            finish();
            break;
        case R.id.dialog_sure://确定
            StringBuffer sb=new StringBuffer();
            // Any empty slot ends the click early, so confirm does nothing until all six digits
            // are entered. With "1" to "6" filled, the result is "123456".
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

        default:
            break;
        }
        
    }
    
    
    
    /**
     * Draws one list either as keypad keys (isBtn true) or as masked display slots (isBtn false).
     */
    class MyAdapter extends BaseAdapter {
        private List<String> list;
        private boolean isBtn;

        public MyAdapter(List<String> showList, boolean b) {
            this.list = showList;
            this.isBtn = b;
            
        }

        /**
         * The caller passes the same list the adapter already holds, so the assignment leaves the
         * reference unchanged and notifyDataSetChanged is what triggers the redraw.
         */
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
       // A new view is built for every position; convertView is never reused.
       TextView tView=new TextView(EnterPassActivity.this);
       tView.setGravity(Gravity.CENTER);
       tView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
       tView.setTextColor(getResources().getColor(R.color.black_word));
       tView.setTextSize(NormalUtil.dip2px(EnterPassActivity.this, 10));
       View v;
       if (isBtn) {
            tView.setVisibility(View.VISIBLE);
            tView.setText(list.get(position));
            tView.setPadding(10, 30, 10, 30);
            // Position 9 is the blank key, shaded grey. Position 11 returns an ImageView with the
            // delete icon instead of the text view.
            if(position==9){
                tView.setBackgroundColor(getResources().getColor(R.color.gray_light));
            }else if(position==11){
                tView.setVisibility(View.GONE);
                ImageView imgView=new ImageView(EnterPassActivity.this);
                imgView.setPadding(10, 30, 10, 30);
                imgView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
                imgView.setBackgroundColor(getResources().getColor(R.color.gray_light));
                imgView.setImageResource(R.drawable.btn_del);
                return imgView;
            }else{
                tView.setVisibility(View.VISIBLE);
                tView.setBackgroundColor(getResources().getColor(R.color.white));
            }
       }else{
           // Display slots show "*" when filled, so the digits themselves never appear on screen.
           tView.setPadding(5, 20, 5, 20);
           if(!list.get(position).equals("")){
               tView.setText("*");
           }else{
               tView.setText("");
           }
       }
            
       v=tView;
       return v;
        }
    }
}

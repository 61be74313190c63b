/*
 * Shows the user's saved search terms, narrows them by prefix as the user types, and opens search
 * results for a typed or tapped term. The history lives in shared preferences under one key as a
 * comma-joined string, most recent term first. Each resume reloads it into totallist, the full
 * history, and showlist, the rows on screen. Saving, filtering and clearing all change these two
 * lists and then refresh the adapter. Where a search goes depends on the intent flag read once in
 * onCreate.
 */
package com.obvera.charity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbLogUtil;
import com.obvera.charity.R;
import com.obvera.charity.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	/**
	 * Holds the full history in saved order, newest first. showlist below holds only the terms
	 * currently displayed, and the adapter reads from showlist.
	 */
	List<String> totallist=new ArrayList<String>();
	List<String> showlist=new ArrayList<String>();
	private ListView lv;
	private EditText searchEt;
	private ImageView searchBack;
	private TextView searchBtn;
	private MyAdapter adapter;
	/**
	 * When true, this screen was opened to return a term to its caller rather than start a new
	 * results screen.
	 */
	private boolean isfromResult;
	private static final String HISTORY="serach_history";
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		actionBar.hide();
		isfromResult=getIntent().getBooleanExtra("searchCondition", false);
		initView();
	}
	
    @Override
	protected void onResume() {
		// The history is rebuilt on every resume, so terms saved before leaving the screen show up
		// on return; the adapter is attached only here.
		getHistory();
		lv.setAdapter(adapter);
		if (showlist.size()<=0) {
			lv.setVisibility(View.GONE);
		}else {
			lv.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}



	private void initView(){
		 lv=(ListView) findViewById(R.id.listView);
		 lv.setPadding(25, 5, 25, 5);
		 lv.setFooterDividersEnabled(false);
		 adapter=new MyAdapter();
		 TextView footView=new TextView(this);
		 footView.setPadding(10, 15, 10, 15);
		 footView.setGravity(Gravity.CENTER);
		 footView.setTextSize(17);
		 footView.setText("清除历史记录");
		 footView.setTextColor(getResources().getColor(R.color.black_word));
		 searchEt=(EditText) findViewById(R.id.search_et);
		 searchBtn=(TextView) findViewById(R.id.search_btn);
		 searchBack=(ImageView) findViewById(R.id.back_iv);
		 // No adapter has been set at this point, so a blank footer can still be added; passing
		 // false for isSelectable keeps taps on it from counting as item clicks.
		 if (lv.getAdapter()==null) {
			 lv.addFooterView(new TextView(this), null, false);
			 lv.setDuplicateParentStateEnabled(false);
		 }
		 searchBtn.setVisibility(View.VISIBLE);
		 searchBtn.setOnClickListener(new ClickListener());
		 searchBack.setOnClickListener(new ClickListener());
		 searchEt.addTextChangedListener(new TextWatcher() {
			 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				String textString=searchEt.getText().toString();
				// Each edit rebuilds showlist from totallist by prefix; the visibility check after
				// it hides the list whenever nothing matches.
				filterList(textString);
				if (showlist.size()<=0) {
					lv.setVisibility(View.GONE);
				}else {
					lv.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SearchActivity.this).setTitle("温馨提示").setMessage("您确定要清除所有搜索记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    	 
			  		 @Override
			  		 public void onClick(DialogInterface dialog, int which) {
			  			// Storing an empty string leaves nothing for getHistory to read back,
			  			// because it skips blank pieces after splitting.
			  			SharedUtil.putString(SearchActivity.this, HISTORY, "");
			  			showlist.clear();
			  			totallist.clear();
			  			if (showlist.size()<=0) {
							lv.setVisibility(View.GONE);
						}else {
							lv.setVisibility(View.VISIBLE);
						}
			  			adapter.notifyDataSetChanged();
			  			
			  		}}).setNegativeButton("取消", null).show();
				
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A tap on the last adapter row is the clear-history row rather than a saved
				// term.
				if (position==adapter.getCount()-1) {
					new AlertDialog.Builder(SearchActivity.this).setTitle("温馨提示").setMessage("您确定要清除所有搜索记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				    	 
				  		 @Override
				  		 public void onClick(DialogInterface dialog, int which) {
				  			SharedUtil.putString(SearchActivity.this, HISTORY, "");
				  			showlist.clear();
				  			totallist.clear();
				  			if (showlist.size()<=0) {
								lv.setVisibility(View.GONE);
							}else {
								lv.setVisibility(View.VISIBLE);
							}
				  			adapter.notifyDataSetChanged();
				  		}}).setNegativeButton("取消", null).show();
				}else{
					// With no header rows, the clicked position indexes showlist directly, and the
					// term is moved to the front of the history before searching.
					SaveHistory(showlist.get(position));
					toIntent(showlist.get(position));
				}
			}
			
		});
	}
	
	private void toIntent(String value){
		Intent intent=new Intent(this,SearchResultActivity.class);
		intent.putExtra("searchContent",value);
		// Result code 1 hands the term back to the activity that opened this screen, which then
		// closes.
		if (isfromResult) {
			this.setResult(1, intent);
			this.finish();
		}else {
			startActivity(intent);
		}
		
	}
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One extra row follows the entries as the clear-history row, at the last index;
			// 3 entries give 4 rows. No entries give no rows, and more than 8
			// entries cap the list at 9 rows.
			return  showlist.size()>8?9:showlist.size()==0?0:showlist.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return showlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tView=new TextView(SearchActivity.this);
			// The last row is drawn as the clear-history action; with 3 terms, getCount is 4 and
			// position 3 gets this label.
			if (position==getCount()-1) {
				tView.setPadding(0, 15, 0, 15);
				tView.setGravity(Gravity.CENTER);
				tView.setText("清除历史记录");
				tView.setTextSize(17);
			}else {
				tView.setPadding(30, 15, 0, 15);
				tView.setGravity(Gravity.CENTER_VERTICAL);
				tView.setText(showlist.get(position));
				tView.setTextSize(17);
			}
			
			return tView;
		}
		
	}
	private class ClickListener  implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_btn:
				// Blank input is not added to the history, but the search still goes ahead with
				// whatever text was typed.
				if (!searchEt.getText().toString().trim().equals("")) {
					SaveHistory(searchEt.getText().toString());
				}
				toIntent(searchEt.getText().toString());
				// Emptying the box triggers afterTextChanged, which runs filterList with "" and
				// hides the list until the next resume reloads it.
				searchEt.setText("");
				break;
			case R.id.back_iv:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Moves the term to the front, removing any earlier copy so each term appears once, then
	 * writes the list back. For example, [a, b, c] plus "b" becomes [b, a, c] and is stored as
	 * "b,a,c".
	 */
	private void SaveHistory(String mString){
		 
		 if (totallist==null) {
			totallist=new ArrayList<String>();
		}
		 if (totallist.contains(mString)) {
			totallist.remove(mString);
		}
		 Log.d("lcc", "列表大小："+totallist.size());
		 if (totallist.size()<=0) {
			 totallist.add(mString);
		}else {
			totallist.add(0, mString);
		}
		 
		 String hisory="";
		 // Only the first 50 terms are written, so older entries past that are dropped on the next
		 // reload.
		 int count=totallist.size()<=50?totallist.size():50;
		 for (int i = 0; i < count; i++) {
			if (i==0) {
				hisory=totallist.get(i);
			}else {
				hisory+=","+totallist.get(i);
			}
		}
		 Log.d("lcc", "要保持的数据："+hisory);
		 SharedUtil.putString(this, HISTORY, hisory);
	 }
	/**
	 * Clears both lists and refills them from the stored string, so after a reload showlist holds
	 * the same terms as totallist.
	 */
	private void getHistory(){
		totallist.clear();
		showlist.clear();
		String mString=SharedUtil.getString(this, HISTORY);
		AbLogUtil.d("lcc", "mString----->"+mString);
		if (mString!=null) {
			// Splitting "" yields one empty piece, which the blank check skips, leaving both lists
			// empty.
			String[] temp=mString.split(",");
			for (int i = 0; i < temp.length; i++) {
				if (!temp[i].trim().equals("")) {
					totallist.add(temp[i]);
					showlist.add(temp[i]);
				}
			}
		}else {
			totallist=new ArrayList<String>();
		}
	}
	/**
	 * Keeps history terms that start with the typed text, case-sensitive and without trimming the
	 * input; empty input leaves showlist empty rather than showing every term.
	 */
	private void filterList(String m){
		showlist.clear();
		if (m.equals("")||totallist==null) {
			lv.setVisibility(View.GONE);
		}else {
		for (int i = 0; i < totallist.size(); i++) {
			if (totallist.get(i).startsWith(m)&&!totallist.get(i).trim().equals("")) {
				showlist.add(totallist.get(i));
			}
		  }
		}
	}
}

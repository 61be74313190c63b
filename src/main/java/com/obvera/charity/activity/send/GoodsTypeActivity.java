/*
 * Shows the application's shared type list in a list view. Tapping a row returns that row's
 * "fdName" and "id" values to the caller as the activity result, then closes the activity.
 */
package com.obvera.charity.activity.send;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.adapter.SearchTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodsTypeActivity extends BaseActivity {

	private ListView lv;

	private String name;

	private SearchTypeAdapter typeAdapter;

	// 列表数据
	private List<Map<String, String>> typeList = new ArrayList<Map<String, String>>();
	private String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_only);
		setNoLast();
		setBarTitle("分类");
		lv = (ListView) findViewById(R.id.listView);

		// The field is pointed at the application's list object itself, so the adapter and the
		// click handler read the same entries by position.
		typeList = application.typeList;

		typeAdapter = new SearchTypeAdapter(GoodsTypeActivity.this, typeList,
				null);
		lv.setAdapter(typeAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				name = typeList.get(position).get("fdName");
				typeId = typeList.get(position).get("id");
				
				Intent intent = new Intent();
				intent.putExtra("typeNam", name);
				intent.putExtra("typeId", typeId);
				// Returns result code 1 with the extras "typeNam" and "typeId"; the caller must
				// read these exact key spellings.
				setResult(1, intent);   
				finish();
			}
		});
	}

}

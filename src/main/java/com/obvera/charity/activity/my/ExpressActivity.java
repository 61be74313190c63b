/*
 * Shows a paged list of courier companies fetched from the server, grouped under first-letter
 * headers with a letter sidebar, and hands the tapped company's name back to the caller. onCreate
 * builds the views and requests page 1. Pull-down resets the page and the rows, while pull-up asks
 * for the next page. HttpListener appends each page's rows to the shared list, runs filledData to
 * assign letters and sort, refreshes the sidebar and binds a new adapter. A blank header row
 * shifts list positions by one, which the click handler undoes.
 */
package com.obvera.charity.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sample.AbLetterFilterListView;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.bean.CourierInfo;
import com.obvera.charity.bean.CourierList;
import com.obvera.charity.util.Cn2SpellUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流公司
 * 
 */
public class ExpressActivity extends BaseActivity {

	// 显示的listview
	private ListView lv;
	/**
	 * Letter sidebar; it receives charList after every successful load.
	 */
	private AbLetterFilterListView filterView;
	// 检测头部按下
	private AbPullToRefreshView pullToRefreshView;

	/**
	 * Rows accumulated across pages. Each load replaces this field with the sorted copy from
	 * filledData, and the click handler reads rows through it.
	 */
	private List<CourierInfo> list = new ArrayList<CourierInfo>();
	// 当前页
	private int currentPage = 1;
	/**
	 * Distinct group letters (A–Z or "#") of all loaded rows, kept sorted and passed to
	 * filterView.
	 */
	private List<String> charList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.letter_filter_layout);

		setBarTitle("物流公司");
		setNoLast();
		initView();
		// Loads page 1 immediately so the list fills without a pull gesture.
		getCourierList();
	}

	private void initView() {
		pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.friend_pull);
		lv = (ListView) findViewById(R.id.listView);
		// 空白的占位Header View，不被返回数据中的字母分类
		lv.addHeaderView(new TextView(this));
		filterView = (AbLetterFilterListView) findViewById(R.id.letterView);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position 0 is the blank header, so position p maps to list index p-1; tapping
				// position 3 returns list.get(2)'s name. Result code 1 and the "expressName" extra
				// are what the caller receives.
				if (position != 0) {
					Intent intent = new Intent();
					intent.putExtra("expressName", list.get(position-1).getFdName());
					ExpressActivity.this.setResult(1,intent);
					ExpressActivity.this.finish();
				}
			}
		});

		// 设置下拉刷新监听者
		pullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Resets to page 1 and binds an empty adapter before reloading, so stale
						// rows are not shown while the request is pending.
						currentPage = 1;
						list.clear();
						lv.setAdapter(new Myadapter(ExpressActivity.this, list));
						getCourierList();
					}
				});

		pullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// Moves to the next page; onFailure steps back so a retry asks for the same page
				// again.
				currentPage++;

				getCourierList();
			}
		});
	}

	// 请求物流公司
	private void getCourierList() {
		AbRequestParams params = new AbRequestParams();
		// Sends the page number and a page size of 20 as strings. Request code 57 is what
		// HttpListener.onSuccess switches on.
		params.put("currentPage", currentPage + "");
		params.put("pageSize", "20");
		mAbHttpUtil.post(57, "http://api.example:8080/web-app/app/index/queryCourierList.ajax", params,
				new HttpListener());
	}

	/**
	 * adapter
	 *
	 *
	 */
	public class Myadapter extends BaseAdapter implements SectionIndexer {

		private Context mContext;

		private List<CourierInfo> list;

		public Myadapter(Context mContext, List<CourierInfo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final CourierInfo personal = list.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.personal_list_item, null);

				viewHolder.cityLetter = (TextView) convertView
						.findViewById(R.id.city_letter);
				viewHolder.cityName = (TextView) convertView
						.findViewById(R.id.city_name);
				viewHolder.letterTopLie = convertView
						.findViewById(R.id.letter_top_line);
				viewHolder.item_job = (TextView) convertView
						.findViewById(R.id.item_job);
				viewHolder.itme_head = (ImageView) convertView
						.findViewById(R.id.itme_head);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 只在每个字母分组的第一项显示字母
			int section = getSectionForPosition(position);
			if (section == -1) {
				viewHolder.cityLetter.setVisibility(View.GONE);
			} else if (position == getPositionForSection(section)) {
				viewHolder.cityLetter.setVisibility(View.VISIBLE);
				viewHolder.cityLetter.setText(personal.getFirstLetter());
			} else {
				viewHolder.cityLetter.setVisibility(View.GONE);
			}

			viewHolder.cityName.setText(list.get(position).getFdName());
			viewHolder.item_job.setVisibility(View.GONE);
			viewHolder.itme_head.setVisibility(View.GONE);

			return convertView;
		}

		/**
		 * ViewHolder
		 *
		 *
		 */
		class ViewHolder {
			TextView cityLetter;
			TextView cityName;
			View letterTopLie;
			ImageView itme_head;
			TextView item_job;
		}

		@Override
		public Object[] getSections() {
			// No section array is provided; lookups go through character codes instead.
			return null;
		}

		/**
		 * @see android.widget.SectionIndexer#getPositionForSection(int)
		 */
		@Override
		public int getPositionForSection(int section) {

			// Linear scan that compares each row's uppercased first letter with the section as a
			// char; section 65 matches the first "A" row. Returns -1 when nothing matches.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getFirstLetter();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * @see android.widget.SectionIndexer#getSectionForPosition(int)
		 */
		@Override
		public int getSectionForPosition(int position) {
			// A row with no letter yields -1, which getView treats as no header.
			if (list.get(position).getFirstLetter() == null) {
				return -1;
			}
			return (int) list.get(position).getFirstLetter().charAt(0);
		}

	}

	/**
	 * 
	 * 获取物流公司列表
	 */

	private class HttpListener extends AbStringHttpResponseListener {
		@Override
		public void onSuccess(int requestCode, int statusCode, String content) {
			// 验证成功通知列表更新
			Log.d("lcc", "requestCode" + requestCode + "content--->" + content);
			switch (requestCode) {
			case 57:
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONObject infoJson = jsonObject.optJSONObject("info");
					// A missing "info" object means the request was refused. The server's message
					// is shown and the list is left unchanged.
					if (infoJson == null) {
						// 请求失败，拿取错误信息
						String message = jsonObject.optString("message");
						ToastMsg(message);
						return;
					}
					JSONObject curierList = infoJson
							.getJSONObject("curierList");

					// Converts the curierList object into a CourierList; its rows are appended to
					// the accumulated list.
					CourierList couList = (CourierList) AbJsonUtil.fromJson(
							curierList.toString(), CourierList.class);

					List<CourierInfo> couList2 = couList.getRows();

					list.addAll(couList2);
					// Re-sorts everything loaded so far, so a later page's rows join their letter
					// groups instead of trailing at the end.
					list = filledData(list);
					filterView.setRightChar(charList);
					// A new adapter is bound to the new list instance returned by filledData.
					lv.setAdapter(new Myadapter(ExpressActivity.this, list));
				} catch (JSONException e) {
					Log.d("lcc", "JSONException :" + e.getMessage());
				} catch (Exception e) {
					// Any other parsing error is only logged.
					Log.d("lcc", "Exception :" + e.getMessage());
				}
			}
		}

		@Override
		public void onStart(int requestCode) {
			// 开启进度对话框
			if (!isFinishing()) {
				// The dialog is not touched once the activity is finishing.
				pDialog.show();
			}
		}

		@Override
		public void onFinish(int requestCode) {
			// 关闭对话框
			if (!isFinishing()) {
				pDialog.dismiss();
			}

			// Both calls run after every request, so whichever indicator started the load is
			// cleared.
			pullToRefreshView.onHeaderRefreshFinish();
			pullToRefreshView.onFooterLoadFinish();
		}

		@Override
		public void onFailure(int requestCode, int statusCode,
				String content, Throwable error) {
			// 回起数据更新数记数
			ToastMsg(R.string.bad_network);
			// Undoes the page increment made by the footer load.
			currentPage--;
		}
	}

	/**
	 * Gives each row a group letter from the first character of
	 * Cn2SpellUtil.converterToFirstSpell's result on its name. An uppercase A–Z character is kept;
	 * anything else becomes "#". It mutates the same row objects and returns them in a new list.
	 */
	private List<CourierInfo> filledData(List<CourierInfo> list) {
		List<CourierInfo> newList = new ArrayList<CourierInfo>();
		for (int i = 0; i < list.size(); i++) {
			CourierInfo personal = list.get(i);

			// 汉字转换成拼音
			String sortString = Cn2SpellUtil
					.converterToFirstSpell(list.get(i).getFdName())
					.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				personal.setFirstLetter(sortString.toUpperCase());
				if (!charList.contains(sortString.toUpperCase())) {
					charList.add(sortString.toUpperCase());
				}
			} else {
				personal.setFirstLetter("#");
				if (!charList.contains("#")) {
					charList.add("#");
				}
			}
			newList.add(personal);
		}
		// 根据a-z进行排序源数据
		Collections.sort(newList);
		Collections.sort(charList);
		return newList;

	}
}

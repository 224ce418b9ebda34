/*
 * Shows a paged list of news items for one fixed category, fetched over HTTP and filtered by the
 * region and taxpayer-type flags saved in the "user" preferences. onCreate builds the list with a
 * footer label and starts the first LoadNewsAsyncTask at offset 0 with clearing on. Each footer
 * tap starts another task whose offset is the current row count, so later pages are appended. A
 * task fills its own rows list on the background thread through getCategoryNews, and only
 * onPostExecute merges those rows into newsData, so the adapter's list changes only on the UI
 * thread. Tapping a row passes the whole newsData list and the row position to
 * NewsDetailsActivity.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralridor.tax_services.service.MyHttp;
import com.ralridor.tax_services.utils.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWorkActivity extends Activity {
	
	/**
	 * 我的工作新闻种类ID
	 */
	int mycategoryID = 4;
	/**
	 * 显示新闻列表
	 */
	ListView listview;
	/**
	 * 新闻列表适配器
	 */
	SimpleAdapter simpleAdapter;
	/**
	 * 新闻内容数组
	 */
	ArrayList<HashMap<String, Object>> newsData;
	/**
	 * 加载显示
	 */
	RelativeLayout loading;
	/**
	 * 加载更多
	 */
	TextView loadMore;
	/**
	 * 后台登陆配置
	 */
	SharedPreferences user;
	/**
	 * 登录地区
	 */
	int region;
	/**
	 * 登录企业属性
	 */
	String enterpriseCategory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mywork);
		
		newsData = new ArrayList<HashMap<String,Object>>();
		// The adapter maps three keys to three views in each row, and newsData is the same list
		// object that the tasks later fill, so notifyDataSetChanged refreshes the list without
		// building a new adapter.
		simpleAdapter = new SimpleAdapter(this, newsData, R.layout.newslist_item_layout,
				new String[]{"newslist_item_title","newslist_item_source","newslist_item_updatetime"},
				new int[]{R.id.newlist_item_title, R.id.newslist_item_source, R.id.newslist_item_updatetime});
		
		listview = (ListView) findViewById(R.id.mywork_listview_work);
		
		View v = this.getLayoutInflater().inflate(R.layout.loadmore, null);
		// The footer is added before setAdapter, and its text view serves as both the load-more
		// button and the loading status label.
		listview.addFooterView(v);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(simpleAdapter);
		listview.setOnItemClickListener(new newsListItemOnClickListener());
		loadMore = (TextView) v.findViewById(R.id.loadmore_textview_load);
		loadMore.setOnClickListener(new LoadMoreOnClickListener());
		
		user = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		// region falls back to 0 when nothing was saved, and it is read only once here;
		// getCategoryNews reads the four taxpayer flags from user on every request.
		region = user.getInt("地区代码", 0);
		enterpriseCategory = user.getString("订制类型", "1111");
		
		loading = (RelativeLayout) findViewById(R.id.mywork_loading_layout);
		// The first page starts at offset 0 with clear set to true, so any existing rows are
		// replaced.
		new LoadNewsAsyncTask().execute(0,true);
	}

	/***
	 * 获取我的工作新闻
	 * @param categoryID 新闻种类ID
	 * @param myNewsData 加载到显示的newsData
	 * @return 0：获取数据成功，1：获取数据失败
	 */
	private int getCategoryNews(int categoryID, List<HashMap<String, Object>> myNewsData, int start, boolean empty){
		// For a task, the list passed in is that task's own new rows list; the list on screen is
		// cleared separately in onPostExecute.
		if(empty)myNewsData.clear();
		String url = "http://203.0.113.45/TaxService/GetMyTipAction";
		// Paging works by a start offset plus the Variable.COUNT page size, and each of the four
		// taxpayer-type flags defaults to "1" when it is not saved.
		String params = "?categoryID=" + categoryID + "&start=" + start + "&count=" + Variable.COUNT + "&regionID=" + region
				+ "&generalTaxpayer=" + user.getString("一般纳税人", "1")
				+ "&privateBusiness=" + user.getString("个体工商户", "1")
				+ "&taxpayer=" + user.getString("小规模纳税人", "1")
				+ "&other=" + user.getString("其他企业", "1");
		MyHttp myHttp = new MyHttp();
		try {
			String retStr = myHttp.httpGet(url + params);
			JSONObject jsonObject = new JSONObject(retStr);
			int retCode = jsonObject.getInt("ret");
			// A nonzero ret, unreadable JSON or any exception returns 1. Rows that were added
			// before an exception partway through the loop stay in myNewsData and are still
			// merged.
			if(retCode == 0){
				JSONArray newslist = jsonObject.getJSONObject("data").getJSONArray("news");
				for(int i = 0; i < newslist.length(); i++){
					// A missing field in any item makes getInt or getString throw, which ends the
					// page as a failure. The "newslist_item_abstract" key holds the full content,
					// which this list's adapter does not display.
					JSONObject newsObject = (JSONObject) newslist.opt(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("newsID", newsObject.getInt("newsID"));
					hashMap.put("newslist_item_title", newsObject.getString("title"));
					hashMap.put("newslist_item_abstract", newsObject.getString("content"));
					hashMap.put("newslist_item_source", newsObject.getString("source"));
					hashMap.put("newslist_item_updatetime", newsObject.getString("time"));
					myNewsData.add(hashMap);
				}
				return 0;
			}else{
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}
	
	/***
	 * 新闻列表项点击事件响应
	 *
	 */
	public class newsListItemOnClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MyWorkActivity.this, NewsDetailsActivity.class);
			intent.putExtra("categoryID", mycategoryID);
			intent.putExtra("categoryTitle", "");
			// The whole list travels as a serializable extra, and position indexes into it; the
			// list has no header view, so a row's position equals its index in newsData.
			intent.putExtra("newsData", newsData);
			intent.putExtra("position", position);
			intent.putExtra("regionID", region);
			startActivity(intent);
		}
	}
	
	/***
	 * 新闻异步加载
	 */
	public class LoadNewsAsyncTask extends AsyncTask<Object, Integer, Integer>{
		/** 后台加载的新闻，在主线程中并入newsData */
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		boolean clear;

		@Override
		protected Integer doInBackground(Object... params) {
			// params[0] is the start offset and params[1] is the clear flag, and both are cast
			// here, so callers must pass an Integer followed by a Boolean.
			clear = (Boolean)params[1];
			return getCategoryNews(mycategoryID, rows,(Integer)params[0],clear);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of 0 restores the button label and 1 shows the failure text, but in both
			// cases any rows gathered are still merged below.
			switch(result){
			case 0:
				loadMore.setText("加载更多");
				break;
			case 1:
				loadMore.setText("加载数据失败");
				break;
			}
			loading.setVisibility(View.GONE);
			// With clear set, as on the first load, the old rows are dropped before the new page
			// is added; a load-more request with start=20 appends after the 20 rows already shown.
			if(clear){
				newsData.clear();
			}
			newsData.addAll(rows);
			simpleAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			loadMore.setText("加载中...");
			loading.setVisibility(View.VISIBLE);
		}
		
	}
	
	/***
	 * 加载更多事件监听器
	 *
	 */
	public class LoadMoreOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The offset is newsData.size(), so when 20 rows are shown the next request starts at
			// 20.
			new LoadNewsAsyncTask().execute(newsData.size(), false);
		}
		
	}

}

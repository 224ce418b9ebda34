/*
 * Lists news items of category 3 for the user's stored region and taxpayer-type preferences,
 * loading them from the server one page at a time. onCreate builds an adapter over newsData and
 * adds a "load more" footer, then starts a LoadNewsAsyncTask with start 0 and clearing on. Each
 * footer click starts a new task whose start is the number of rows already shown. Every task
 * fetches into its own private list in the background and merges it into newsData only on the main
 * thread, then notifies the adapter. Tapping a row opens NewsDetailsActivity with the whole list
 * and the tapped position.
 */
package com.ralridor.tax_services;

import android.app.Activity;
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

public class MyAnnouncementActivity extends Activity {
	/**
	 * Sent to the server as categoryID and passed to the detail screen; it is fixed at 3 here.
	 */
	int mycategoryID = 3;
	ListView listview;
	/**
	 * The adapter's backing list; it is changed only in onPostExecute, which runs on the main
	 * thread.
	 */
	ArrayList<HashMap<String, Object>> newsData;
	SimpleAdapter simpleAdapter;
	TextView loadMore;
	SharedPreferences user;	// 用户信息存储
	/** 用户收到的地区号 */
	int region;
	/** 订制类型 */
	String enterpriseCategory;
	RelativeLayout loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myannoucement);
		
		newsData = new ArrayList<HashMap<String, Object>>();
		// Only title, source and time are bound to row views; "newsID" and
		// "newslist_item_abstract" stay in each map for the detail screen.
		simpleAdapter = new SimpleAdapter(this, newsData, R.layout.newslist_item_layout,
				new String[]{"newslist_item_title","newslist_item_source","newslist_item_updatetime"},
				new int[]{R.id.newlist_item_title,R.id.newslist_item_source,R.id.newslist_item_updatetime});
		
		listview = (ListView) findViewById(R.id.myannouncement_listview_announcement);
		View v = getLayoutInflater().inflate(R.layout.loadmore, null);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views to work.
		listview.addFooterView(v);
		
		// 去除拖动时背景色
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(simpleAdapter);
		
		// 为listivew的item项点击事件注册监听器
		listview.setOnItemClickListener(new newsListItemOnClickListener());
		// 为底部TextView注册监听事件
		loadMore = (TextView) v.findViewById(R.id.loadmore_textview_load);
		loadMore.setOnClickListener(new LoadMoreOnClickListener());
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		// Falls back to 0 when no region has been stored, and that 0 is then sent as regionID.
		region = user.getInt("地区代码", 0);
		enterpriseCategory = user.getString("订制类型", "1111");
		loading = (RelativeLayout) findViewById(R.id.myannouncement_loading_layout);
		// The arguments are (start, clear), so the first load begins at row 0 and replaces any
		// existing rows.
		new LoadNewsAsyncTask().execute(0,true);
	}
	
	/**
	 * 获得制定类别的新闻
	 * @param categoryID
	 * @param newsList
	 * @param start
	 * @param updata 是否清空已有数据
	 * @return 0 成功，1 失败
	 */
	private int getCategoryNews(int categoryID, List<HashMap<String, Object>> newsList,int start,boolean updata){
		// In this activity the list passed in is the task's private rows list, so this clear never
		// touches newsData.
		if(updata){
			newsList.clear();
		}
		String url = "http://203.0.113.10/TaxService/GetMyTipAction";
		// Each of the four taxpayer-type filters defaults to "1" if it is not stored, and each
		// request asks for Variable.COUNT items beginning at start.
		String params = "?categoryID="+categoryID+"&start="+start+"&count="+Variable.COUNT+"&regionID="+region
				+ "&generalTaxpayer=" + user.getString("一般纳税人","1")
				+ "&privateBusiness=" + user.getString("个体工商户","1")
				+ "&taxpayer=" + user.getString("小规模纳税人","1")
				+ "&other=" + user.getString("其他企业","1");
		MyHttp myHttp = new MyHttp();
		int retCode = -1;
		try {
			String retStr = myHttp.httpGet(url + params);
			JSONObject jsonObject = new JSONObject(retStr);
			retCode = jsonObject.getInt("ret");
			// Any nonzero "ret" returns 1 without adding rows.
			if(retCode == 0){
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONArray newslist = dataObject.getJSONArray("news");
				for(int i=0;i<newslist.length();i++){
					// The cast assumes every array element is a JSON object; anything else throws
					// and falls into the catch below.
					JSONObject newsObject = (JSONObject) newslist.opt(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("newsID", newsObject.getInt("newsID"));
					hashMap.put("newslist_item_title",newsObject.getString("title"));
					hashMap.put("newslist_item_abstract", newsObject.getString("content"));
					hashMap.put("newslist_item_source",newsObject.getString("source"));
					hashMap.put("newslist_item_updatetime", newsObject.getString("time"));
					newsList.add(hashMap);
				}
				return 0;
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			// If an exception happens partway through the loop, the rows added before it remain in
			// newsList and are still merged by onPostExecute.
			return 1;
		}
	}
	
	public class newsListItemOnClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MyAnnouncementActivity.this,NewsDetailsActivity.class);
			intent.putExtra("categoryID",mycategoryID);	// 新闻类别
			intent.putExtra("categoryTitle", "");			// 栏目标题
			// The entire list is serializable because it is an ArrayList of HashMaps, so it goes
			// into the intent together with the tapped index.
			intent.putExtra("newsData", newsData);
			intent.putExtra("position", position);
			intent.putExtra("regionID", region);
			startActivity(intent);
		}
		
	}
	
	/**
	 * 获得数据
	 * @param params
	 * <br>类型为Integer，Boolean
	 * <br>start，是否刷新
	 * @param result
	 * <br>类型为Integer
	 * <br>获取状态码
	 */
	public class LoadNewsAsyncTask extends AsyncTask<Object, Integer, Integer>{
		/** 后台加载的新闻，在主线程中并入newsData */
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible on the main thread.
		 */
		boolean clear;

		@Override
		protected void onPostExecute(Integer result) {
			// An empty but successful page still returns 0, so the footer goes back to "加载更多".
			switch (result) {
				case 0:
					loadMore.setText("加载更多");
					break;
				case 1:
					loadMore.setText("加载数据失败");
					break;

				default:
					break;
			}
			loading.setVisibility(View.GONE);
			if(clear){
				// Clearing happens here rather than in the background, so the adapter's list is
				// only ever changed on the main thread.
				newsData.clear();
			}
			newsData.addAll(rows);
			simpleAdapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// execute must be given an Integer start and then a Boolean; any other type throws
			// ClassCastException here.
			clear = (Boolean)params[1];
			return getCategoryNews(mycategoryID,rows,(Integer)params[0],clear);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, showing the loading overlay and the
			// in-progress label.
			loadMore.setText("加载中...");
			loading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 底部加载更多监听
	 */
	public class LoadMoreOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The start offset equals the number of rows already shown, so if 20 rows are listed,
			// the next request asks from start=20 and appends.
			new LoadNewsAsyncTask().execute(newsData.size(),false);
		}
	}
}

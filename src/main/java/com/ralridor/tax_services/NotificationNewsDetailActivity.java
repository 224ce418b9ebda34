/*
 * Opens a news item from a push notification. It reads a JSON extra from the launching intent,
 * takes its nid as the news ID, and fetches the full item from a separate notification endpoint.
 * getNews always returns a map holding content, source, time and title, filled with failure texts
 * when the request fails, so onPostExecute can set all the views without checks. Unlike the list
 * detail screen, all four values come from the server, and there is no gesture handling.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.ralridor.tax_services.service.MyHttp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationNewsDetailActivity extends Activity {

	/**
	 * 新闻内容VIEW
	 */
	View newsBodyView;
	/**
	 * 新闻body外翻视觉效果
	 */
	private ViewFlipper newsBodyFlipper;
	/**
	 * 填充新闻内容View
	 */
	private LayoutInflater newsBodyInflater;
	/**
	 * 新闻标题
	 */
	TextView newsBodyTitle;
	/**
	 * 新闻内容
	 */
	TextView newsBodyDetails;
	/**
	 * 新闻来源和发布时间
	 */
	TextView newsBodySourceAndTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_details_layout);
		newsBodyInflater = getLayoutInflater();
		newsBodyView = newsBodyInflater.inflate(R.layout.news_body_layout, null);
		newsBodyFlipper = (ViewFlipper) findViewById(R.id.news_body_flipper);
		newsBodyFlipper.addView(newsBodyView);

		newsBodyTitle = (TextView) newsBodyView.findViewById(R.id.news_body_title);
		newsBodySourceAndTime = (TextView) newsBodyView.findViewById(R.id.news_body_source);
		newsBodyDetails = (TextView) newsBodyView.findViewById(R.id.news_body_details);
		
		Intent intent = this.getIntent();
		String nidString = "0";	// 推送内容无法解析或没有nid时为0，显示获取失败的提示
		if(intent != null){
			String data = this.getIntent().getExtras().getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject jsonObject = new JSONObject(data);
				nidString = jsonObject.getString("nid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// nid must be a decimal string; for example, "12" yields 12.
		int ID = Integer.parseInt(nidString);
		new NewsAsyncTask().execute(ID);
		newsBodyDetails.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 在后台获取推送的新闻，完成后在界面线程中显示
	 */
	class NewsAsyncTask extends AsyncTask<Integer, Integer, HashMap<String,Object>>{

		@Override
		protected HashMap<String,Object> doInBackground(Integer... params) {
			return getNews(params[0]);
		}

		@Override
		protected void onPostExecute(HashMap<String,Object> hashmap) {
			// These keys are always present, because getNews fills all four either from the server
			// or with failure texts.
			newsBodyTitle.setText(hashmap.get("title").toString());
			newsBodySourceAndTime.setText(hashmap.get("source").toString() + "                            " + hashmap.get("time").toString());
			newsBodyDetails.setText(Html.fromHtml(hashmap.get("content").toString()));
		}
	}
	
	private HashMap<String,Object> getNews(int newsID){
		HashMap<String,Object> hashmap = new HashMap<String,Object>();
		// Each default stays unless ret is 0 and the field is read before any exception. If time
		// is missing, for example, content and source come from the server while time and title
		// keep their failure texts, because of the order of the reads below.
		String retString = "获取新闻失败";
		String sourceString = "获取新闻来源失败";
		String timeString = "获取新闻发布时间失败";
		String titleString = "获取新闻标题失败";
		String url = "http://203.0.113.45/TaxService/GetNotificationNewsAction";
		// Only the news ID is sent, without the region or category that the list and detail
		// requests include.
		String params = "?newsID=" + newsID;
		MyHttp myHttp = new MyHttp();
		try {
			String retStr = myHttp.httpGet(url + params);
			JSONObject jsonObject = new JSONObject(retStr);
			int retCode = jsonObject.getInt("ret");
			if(retCode == 0){
			    JSONObject news = jsonObject.getJSONObject("data").getJSONObject("news");
				retString = news.getString("content");
				sourceString = news.getString("source");
				timeString = news.getString("time");
				titleString = news.getString("title");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		hashmap.put("content", retString);
		hashmap.put("source", sourceString);
		hashmap.put("time", timeString);
		hashmap.put("title", titleString);
		return hashmap;
	}
	
}

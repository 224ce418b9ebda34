/*
 * Shows one news item. Its title, source and time come from the list entry passed in by the
 * caller, while NewsAsyncTask downloads the body and renders it as HTML with clickable links.
 * onCreate must read regionID and categoryID from the extras before starting the task, because
 * getNews reads those fields to build its query. Every touch goes to a GestureDetector through
 * dispatchTouchEvent, so a rightward fling anywhere on the screen closes it. A separate touch
 * listener on the body switches its text size when the user double-taps quickly.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralridor.tax_services.service.MyHttp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NewsDetailsActivity extends Activity implements GestureDetector.OnGestureListener{
	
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
	/**
	 * 新闻id
	 */
	int newsID;
	/**
	 * 新闻分类标题
	 */
	String categoryTitleString;
	/**
	 * 新闻分类ID
	 */
	int categoryID;
	/**
	 * 新闻序号
	 */
	int position;
	/**
	 * 新闻内容数组
	 */
	ArrayList<HashMap<String, Object>> newsData;
	/**
	 * 计数
	 */
	int count;
	/**
	 * 获取新闻时的地区
	 */
	int regionID = 0;
	/**
	 * 手势检测器
	 */
	GestureDetector detector;
	/**
	 * 字体大小
	 */
	boolean textSizeBoolean = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_details_layout);
		newsBodyInflater = getLayoutInflater();
		newsBodyView = newsBodyInflater.inflate(R.layout.news_body_layout, null);
		newsBodyFlipper = (ViewFlipper) findViewById(R.id.news_body_flipper);
		newsBodyFlipper.addView(newsBodyView);
		

		newsBodyTitle = (TextView) newsBodyView.findViewById(R.id.news_body_title);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		categoryTitleString = bundle.getString("categoryTitle");
		position = bundle.getInt("position");
		// The caller must supply a serializable list and a valid position in it, and that item's
		// map must hold newsID and the three list keys.
		newsData = (ArrayList<HashMap<String, Object>>)bundle.getSerializable("newsData");
		HashMap<String, Object> hashMap = newsData.get(position);
		newsID = (Integer) hashMap.get("newsID");
		newsBodyTitle.setText(hashMap.get("newslist_item_title").toString());
		newsBodySourceAndTime = (TextView) newsBodyView.findViewById(R.id.news_body_source);
		// Source and time share one text view, joined by a fixed run of spaces.
		newsBodySourceAndTime.setText(hashMap.get("newslist_item_source").toString() + "                            " + hashMap.get("newslist_item_updatetime").toString());
		newsBodyDetails = (TextView) newsBodyView.findViewById(R.id.news_body_details);

		// These are set before execute runs below, because getNews reads both fields on the
		// background thread.
		regionID = bundle.getInt("regionID");
		categoryID = bundle.getInt("categoryID");
		new NewsAsyncTask().execute(newsID);
		newsBodyDetails.setMovementMethod(LinkMovementMethod.getInstance());
		newsBodyDetails.setOnTouchListener(new TextViewOnTouch());
		
		this.detector = new GestureDetector(this);
	}

	/***
	 * 新闻下载内容
	 * @param newsID 新闻ID
	 * @return 新闻内容，获取失败时为提示文字
	 */
	private String getNews(int newsID){
		// This text is returned unchanged when ret is nonzero, the JSON is bad or any exception
		// occurs, so the caller always gets a string it can display.
		String retString = "获取新闻失败";
		String url = "http://203.0.113.45/TaxService/GetNewsAction";
		String params = "?newsID=" + newsID + "&regionID=" + regionID + "&categoryID=" + categoryID;
		MyHttp myHttp = new MyHttp();
		try {
			String retStr = myHttp.httpGet(url + params);
			JSONObject jsonObject = new JSONObject(retStr);
			int retCode = jsonObject.getInt("ret");
			if(retCode == 0){
				retString = jsonObject.getJSONObject("data").getJSONObject("news").getString("content");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retString;
	}
	
	/***
	 * 在后台下载新闻内容，完成后在界面线程中显示
	 */
	class NewsAsyncTask extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... params) {
			return getNews(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The content is parsed as HTML, and the LinkMovementMethod set in onCreate makes its
			// links respond to taps.
			newsBodyDetails.setText(Html.fromHtml(result));
		}
	}
	
	/***
	 * 新闻左右拖动响应，向右滑动时关闭
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Closes when the finger ends more than 120 pixels to the right of where it started; for
		// example, down at x=100 and up at x=250 gives -150. Velocity is ignored. The animations
		// are set on the flipper just before finish().
		if(e1.getX() - e2.getX() < -120){
			newsBodyFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
			newsBodyFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			finish();
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// The detector sees every event before normal dispatch, so the fling also works over the
		// body text. Its result is ignored, and dispatch always continues.
		this.detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/***
	 * 内容双击事件
	 *
	 */
	public class TextViewOnTouch implements View.OnTouchListener{

		int count = 0;
		int firstClick = 0;
		int secondClick = 0;
		/***
		 * 双击放大字体，再次双击字体恢复原来一样
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Presses are counted in pairs. The first press records a time, and the second
				// compares the two and then resets all three fields. For example, presses at 0 and
				// 300 ms toggle the size, while presses at 0 and 700 ms do nothing and the next
				// press starts a new pair.
				count++;
				if(count == 1){
					firstClick = (int) System.currentTimeMillis();
				}else if(count == 2){
					secondClick = (int) System.currentTimeMillis();
					if((secondClick - firstClick) < 500){
						textSizeBoolean = !textSizeBoolean;
						// textSizeBoolean is a field of the activity, so the current size state
						// persists between listener calls.
						SetTextView(textSizeBoolean);
					}
					count = 0;
					firstClick = 0;
					secondClick = 0;
				}
				break;
			}
			// 不消费触摸事件，使内容中的链接仍可点击
			return false;
		}
		
	}
	
	/***
	 * 设置字体大小
	 */
	public void SetTextView(boolean boo){
		if(boo){
			// true gives 24sp, and false restores the 18sp base size.
			newsBodyDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		}else{
			newsBodyDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
	}

}

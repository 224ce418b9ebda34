/*
 * Builds the home screen. It has a horizontally scrolling strip of categories parsed from a string
 * array, a news list filled page by page from an HTTP JSON endpoint, a personal-center panel and a
 * row of bottom buttons. Which of the news list, background image, link text, personal panel and
 * organization button are visible depends on the chosen category and on login, customization and
 * region values kept in the "user" SharedPreferences. Category clicks and results from child
 * activities rewrite those visibilities and may start a LoadNewsAsyncTask, which fetches rows off
 * the UI thread through getCategoryNews and merges them into newsData on the UI thread. The fields
 * mycategoryID and region are read by the loader and by the detail intent, so each handler sets
 * them before it starts a load.
 */
package com.ralridor.tax_services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.ralridor.tax_services.model.Category;
import com.ralridor.tax_services.service.MyHttp;
import com.ralridor.tax_services.utils.Utils;
import com.ralridor.tax_services.utils.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns every view and every piece of shared state; the inner listener classes and
 * the loader task all read and write its fields directly.
 */
public class MainActivity extends InstrumentedActivity {
	
	//布局中的所有资源
	private static int COLUMNWIDTHDIP = 80;
	/**
	 * Screen width in pixels, read once in onCreate and used only to scale the arrow button's
	 * fling speed.
	 */
	int screenWidth;

	HorizontalScrollView horizontalScrollView;
	Button arrowRightButton;
	/**
	 * One map per category, each holding a single Category under "category_title", the same key
	 * the CategoryAdapter is bound to.
	 */
	List<HashMap<String, Category>> categories;
	GridView category;
	String CTitle;
	CategoryAdapter categoryAdapter;
	ListView newsList;
	/**
	 * Backing list of the news SimpleAdapter; it is changed only in onPostExecute on the UI thread
	 * and is handed whole to the detail screen.
	 */
	ArrayList<HashMap<String, Object>> newsData;
	SimpleAdapter newsListAdapter;
	TextView loadMore;
	/**
	 * Column width in pixels derived from COLUMNWIDTHDIP through Utils.dip2px, so the strip keeps
	 * the same physical size across screen densities.
	 */
	private int columnWidthPX;
	LinearLayout.LayoutParams params;
	TextView categoryTitle;
	TextView myTaxBackground,linkTextView;
	String[] categoryArray;
	Button chooseOrganization;
	Button login,complain,setting,me,tel;
	LinearLayout aboutMe;
	/**
	 * Holds the most recently started loader; a new instance is created for every load because an
	 * AsyncTask can execute only once.
	 */
	LoadNewsAsyncTask myLoadNewsAsyncTask;//异步加载
	RelativeLayout loading;
	LinearLayout categoryLayout;
	
	//个人信息中心所有按钮
	Button myTip,myWork,myAnnouncement;
	
	/**
	 * Category ID of the current selection; it starts at 1 to match the first category drawn as
	 * selected, and the loader reads it when it runs.
	 */
	int mycategoryID = 1;
	/**
	 * Region sent as regionID; it stays -1 until login state, a category click or an organization
	 * result assigns it.
	 */
	int region = -1;
	
	//咨询弹出窗
	PopupWindow popWindow; 
	
	//若是没有登录，需要拿到user的数据，用于区分什么状态
	SharedPreferences user;
	SharedPreferences.Editor edit;	//向Sharepreference里面写入数据的编辑器
	/**
	 * Cached login flag; only onCreate, loginAndLogout and the first-category click re-read it
	 * from preferences, and the other handlers trust the cached value.
	 */
	boolean userLogin = false; 		//初始化时没有登录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything below must run after setContentView, because each findViewById call looks up
		// views from that layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//我的税务背景与链接文本
		myTaxBackground = (TextView) findViewById(R.id.main_textview_mytax_background);
		linkTextView = (TextView) findViewById(R.id.main_textview_link);
		
		//动态获取屏幕宽度
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		//获取字符串资源文件中的分类显示内容
		categoryArray = getResources().getStringArray(R.array.categories);
		//创建分类GirdView的数据源
		categories = new ArrayList<HashMap<String, Category>>();
		
		// Each entry is split on a literal '|'; "2|Title" yields ID 2 and "Title", while an entry
		// without exactly one separator is skipped, so the strip may hold fewer categories than
		// the array. An entry such as "2|" splits to a single element because Java drops trailing
		// empty strings, so it is skipped too.
		for (int i = 0; i < categoryArray.length; i++) {
			String temp[] = categoryArray[i].split("[|]");//split()的参数是正则表达式，"|"是元字符，因此放在[]中
			if (temp.length == 2) {
				int categoryID = Utils.string2int(temp[0]);
				String title = temp[1];
				
				Category type = new Category(categoryID,title);
				HashMap<String, Category> hashMap = new HashMap<String, Category>();
				hashMap.put("category_title", type);
				categories.add(hashMap);
			}
		}

		//实例化 适配器
		categoryAdapter = new CategoryAdapter(this, categories,
				R.layout.category_title,
				new String[] { "category_title" },
				new int[] { R.id.category_title });
		
		//将分类GridView控件添加到LinearLayout布局
		category = new GridView(this);

		//将菜单每一项的宽度由dip转换为px
		columnWidthPX = Utils.dip2px(MainActivity.this, COLUMNWIDTHDIP);
		
		//咨讯列表数据源
		newsData = new ArrayList<HashMap<String, Object>>();
		
		//设置列宽
		category.setColumnWidth(columnWidthPX);
		//设置列数
		category.setNumColumns(categories.size());
		//设置Gravity
		category.setGravity(Gravity.CENTER);
		// The grid is as wide as all its columns, for example 5 categories at 80 dip give 400 dip,
		// so every category sits on one row and the surrounding HorizontalScrollView scrolls it.
		params = new LinearLayout.LayoutParams(columnWidthPX * categories.size(),LinearLayout.LayoutParams.WRAP_CONTENT);
		
		//添加到分类GridView控件中
		category.setLayoutParams(params);
		//添加adapter
		category.setAdapter(categoryAdapter);
		
		//得到分类信息线性布局
		categoryLayout = (LinearLayout) this.findViewById(R.id.main_linearlayout_category_layout);
		// The grid is built in code and appended to the layout's category container instead of
		// being declared in XML.
		categoryLayout.addView(category);
		
		//得到箭头按钮，并设置监听器
		arrowRightButton = (Button)findViewById(R.id.main_button_category_arrow_right);
		// The arrow button scrolls the category strip instead of selecting a category.
		arrowRightButton.setOnClickListener(new arrowRightOnClickListener());
		
		//得到 HorizontalScrollView
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.main_horizontalscrollview_category_scrollview);
		
		//设置分类项的监听器
		category.setOnItemClickListener(new categoryItemOnClickListener()); 
		
		//实例化 适配器
		newsListAdapter = new SimpleAdapter(MainActivity.this, newsData, R.layout.newslist_item_layout,
				new String[] { 
					"newslist_item_title", 
					"newslist_item_source", 
					"newslist_item_updatetime" }, 
					
				new int[] { 
					R.id.newlist_item_title, 
					R.id.newslist_item_source, 
					R.id.newslist_item_updatetime });
		
		// The news list is wired in a fixed order: footer first, then adapter, then click
		// listener.
		newsList = (ListView)findViewById(R.id.main_listview_news_list);
		View v = getLayoutInflater().inflate(R.layout.loadmore, null);//要注意null的使用
		newsList.addFooterView(v);//这是要在setAdapter之前用
		newsList.setCacheColorHint(Color.TRANSPARENT);//这样可以不变成黑色
		newsList.setAdapter(newsListAdapter);		
		newsList.setOnItemClickListener(new newsListItemOnClickListener());
		
		//底栏按钮的监听事件
		loadMore = (TextView)v.findViewById(R.id.loadmore_textview_load);//要注意通过v来findViewById,不然找不到。
		// Tapping the footer text loads the next page, and the loader reuses this view to show its
		// progress and result text.
		loadMore.setOnClickListener(new LoadMoreOnClickListener());
		
		login =(Button)findViewById(R.id.main_button_login);
		login.setOnClickListener(new loginOnClick());
		complain =(Button)findViewById(R.id.main_button_complain);
		complain.setOnClickListener(new complainOnClick());
		me =(Button)findViewById(R.id.main_button_me);
		me.setOnClickListener(new meOnClick());
		tel =(Button)findViewById(R.id.main_button_tel);
		tel.setOnClickListener(new telOnClick());
		setting =(Button)findViewById(R.id.main_button_setting);
		setting.setOnClickListener(new settingOnClick());
		
		//个人信息中心
		aboutMe = (LinearLayout)findViewById(R.id.main_linearlayout_aboutme);
		
		//新建一个表来保存一些信息
		user = getSharedPreferences("user",Context.MODE_PRIVATE);
		//向Sharepreference里面写入数据的编辑器
		edit = user.edit();	
		
		//选择机构
		chooseOrganization = (Button)findViewById(R.id.main_button_chooseorganization);
		// Opens the organization chooser with request code 101; onActivityResult reacts only to
		// the result code it returns.
		chooseOrganization.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,ChooseOrganizationActivity.class);
				startActivityForResult(intent, 101);
			}
		});
		
		//判断是否已经登录
		userLogin = user.getBoolean("登录状态", false);
		// The saved login flag picks the initial layout: logged-in users see either the personal
		// panel or the locked background, and guests see the background and the organization
		// button.
		if(userLogin) //如果已登录,判断是否已经订制服务
		{
			// A logged-in user's region comes from the stored region value and defaults to 0 when
			// none is saved.
			region = user.getInt("地区代码", 0);
			
			if(user.getBoolean("订制服务", false) == true) //订制服务
			{
				// With customized service, all three content views are hidden so the personal
				// panel is the only thing shown.
				viewVisible(false, false, false);
				aboutMe.setVisibility(View.VISIBLE);
			}
			else //未订制服务
			{
	            // Logged in without customization shows the locked variant of the background.
	            myTaxBackground.setBackgroundResource(R.drawable.mytax_background_locked);
	            myTaxBackground.setVisibility(View.VISIBLE);
			}
			chooseOrganization.setVisibility(View.GONE);
		}
		else
		{//没有登录
			//如果未登录，那么显示 选择机构
		    newsList.setVisibility(View.GONE);
		    // Guests see the plain background; the news list stays hidden until an organization is
		    // chosen.
		    myTaxBackground.setVisibility(View.VISIBLE);
			chooseOrganization.setVisibility(View.VISIBLE);
		}
		
		//加载动画时所使用
		loading = (RelativeLayout) this.findViewById(R.id.loading_layout);
		
		//个人信息中心所有按钮
		myTip = (Button)findViewById(R.id.main_button_mytip);
		// All three personal-center buttons share one listener that branches on the view ID.
		myWork = (Button)findViewById(R.id.main_button_mywork);
		myAnnouncement = (Button)findViewById(R.id.main_button_myannouncement);
		myTip.setOnClickListener(new myOnClick());
		myWork.setOnClickListener(new myOnClick());
		myAnnouncement.setOnClickListener(new myOnClick());
		
		//咨询弹出窗
		initPopWindow();
	}
	
	// 初始化咨询弹出窗口
	public void initPopWindow() {
		// The popup and its buttons are created only once; the background and focus settings below
		// are applied again on every call.
		if (popWindow == null) {
			// 获取自定义布局文件pop_window.xml的视图
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Both popup buttons share one listener, which tells them apart by view ID.
			View contentView = inflater.inflate(R.layout.pop_window, null);
			//网上咨询
			Button askInNet = (Button) contentView
					.findViewById(R.id.pop_window_ask_net);
			askInNet.setOnClickListener(new popWindowItemOnClick());
			//电话咨询
			Button askInTel = (Button) contentView
					.findViewById(R.id.pop_window_ask_tel);
			askInTel.setOnClickListener(new popWindowItemOnClick());
			
			// 设置自定义布局文件为弹出窗口的视图

			int x = (int) getResources().getDimension(R.dimen.pop_x);
			int y = (int) getResources().getDimension(R.dimen.pop_y);
			// The popup size comes from dimension resources and is converted to whole pixels by
			// the int casts.
			popWindow = new PopupWindow(contentView,x,y);
			
		}
		
	    popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_background));
	    
	    // A focusable popup takes key input, so a back press goes to the popup before the
	    // activity.
	    popWindow.setFocusable(true);
	    popWindow.setOutsideTouchable(false);
	}
	
	// 显示弹出的布局
	public void showPopWindow(View parent) {
		// 在底部居中显示popupwindow
		if (popWindow != null) {
			// The popup is anchored at the bottom centre of the window that holds the parent view,
			// raised by the pop_layout_y dimension.
			int y = (int) getResources().getDimension(R.dimen.pop_layout_y);
			popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,y);
		}
	}
	
	/*
	 * 
	 * 外部逻辑的-功能函数和自定义函数
	 */
	
	

	// 发出请求并获取新闻项
	private int getCategoryNews(int categoryID,
			List<HashMap<String, Object>> newsList, int start,boolean flag) {

		//如果是第一次点击分类进入，则将list清空
		if( flag )
			newsList.clear();
		
		// Fetches one page of news for a category and appends it to the given list. It returns 0
		// when the server reports ret 0 and 1 otherwise, including on any exception. It runs
		// inside doInBackground, so it must not touch views.
		String urlPath = "http://203.0.113.45/TaxService/GetCategoryNewsAction";
		
		// For example, category 2 with nothing loaded and no region chosen yet gives
		// "?categoryID=2&start=0&count=<Variable.COUNT>&regionID=-1", because region starts at -1
		// until a login or organization choice sets it.
		String urlParam = "?categoryID=" + categoryID + "&start=" + start + "&count=" +
				Variable.COUNT + "&regionID=" + region;
		

		MyHttp myHttp = new MyHttp();
		try {
			
			// The request is a GET with every parameter in the query string; a network or parse
			// failure throws and ends in the catch below.
			String retStr = myHttp.httpGet(urlPath + urlParam);
			
			JSONObject jsonObject = new JSONObject(retStr);//传来的数据
			
			// A missing "ret" field makes getInt throw, which the catch turns into result 1.
			int retCode = jsonObject.getInt("ret");//传来的错误代码
			
			if( retCode == 0 )
			{
				//新闻解析代码放这里，得到分类新闻JSONArray
				JSONArray newslist = jsonObject.getJSONObject("data").getJSONArray("news");
				// If parsing fails partway, the rows already added stay in the list, and
				// onPostExecute still merges them into the visible data.
				for(int i =0;i < newslist.length();i++)
				{
					// opt returns null only for an out-of-range index, which this loop bound never
					// reaches.
					JSONObject newsObject = (JSONObject) newslist.opt(i);//获取新闻对象
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					// The title, source and time keys match the adapter's from-keys, so those
					// three fields appear in each row. newsID and the content abstract are only
					// carried along for the detail screen.
					hashMap.put("newsID", newsObject.getInt("newsID"));
					hashMap.put("newslist_item_title", newsObject.getString("title"));
					hashMap.put("newslist_item_abstract", newsObject.getString("content"));
					hashMap.put("newslist_item_source", newsObject.getString("source"));
					hashMap.put("newslist_item_updatetime", newsObject.getString("time"));
					newsList.add(hashMap);
				}
				return 0;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		
		// Reached when the server answers with a non-zero ret; no rows are added in that case.
		return 1;
		
	}
	
	//根据选择来决定哪些显示，哪些不显示
	public void viewVisible(boolean listView,boolean myTaxbg,boolean linkText)
	{
		// The three flags switch the news list, the background and the link text, in that order.
		// GONE is used instead of INVISIBLE so hidden views give up their space.
		if(listView)
		{
			newsList.setVisibility(View.VISIBLE);
		}
		else
		{
			newsList.setVisibility(View.GONE);
		}
		if(myTaxbg)
		{
			myTaxBackground.setVisibility(View.VISIBLE);
		}
		else
		{
			myTaxBackground.setVisibility(View.GONE);
		}
		if(linkText)
		{
			linkTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			linkTextView.setVisibility(View.GONE);
		}
	}
	
	/*子界面返回时作出的响应*/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//实名制登录返回值
		if(resultCode == 1){//当已选择“我是纳税人”，呼叫：实名制登录。并已在（实名制登录界面）登入成功。
			
			// Each branch is chosen by resultCode alone and requestCode is never checked, so the
			// login/settings screens (request 100) and the organization chooser (101) share one
			// set of result values.
			int i;
			// Re-reads the preferences first so userLogin and the panels match the new login state
			// before the lines below override the content views.
			loginAndLogout();
			
			// Clears all three content views before deciding between the personal panel and the
			// locked background.
			viewVisible(false, false, false);
			
			//我们在这里，需要做一些判断，如果订制了就进入me，显示个人信息中心
			if(user.getBoolean("订制服务", false) == true) //订制服务
			{
				aboutMe.setVisibility(View.VISIBLE);
			}
			else //未订制服务
			{
				myTaxBackground.setBackgroundResource(R.drawable.mytax_background_locked);
				viewVisible(false,true,false);
			}
			
			//并且第一个分类处于默认时的选中效果
			for(i=0; i<category.getChildCount(); i++)
			{
				// Every visible category title is reset to black before the first one is marked
				// red.
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			// The selection is reset to the first category so that mycategoryID agrees with the
			// highlighted title.
			mycategoryID = 1;
			categoryTitle = (TextView)category.getChildAt(0);
			categoryTitle.setTextColor(0xFFCC0000);
			
			chooseOrganization.setVisibility(View.GONE);
		}
		
		//实名制登入返回值
		if(resultCode == 2){
			// Result 2 only refreshes the UI from the stored login state.
			loginAndLogout();
		}
		
		// Result 3 re-reads only the customization flag and leaves userLogin unchanged.
		if(resultCode == 3){
			int i;
			
			//如果订制了就...
			if( user.getBoolean("订制服务", false) ){
				viewVisible(false, false, false);
				aboutMe.setVisibility(View.VISIBLE);
				//并且第一个分类处于默认时的选中效果
				for(i=0; i<category.getChildCount(); i++)
				{
					categoryTitle = (TextView)category.getChildAt(i);
					categoryTitle.setTextColor(Color.BLACK);
				}
				mycategoryID = 1;
				categoryTitle = (TextView)category.getChildAt(0);
				categoryTitle.setTextColor(0xFFCC0000);
			}
			else{
				myTaxBackground.setBackgroundResource(R.drawable.mytax_background_locked);
				//第一个分类被选中时
				if(mycategoryID == 1) {
					viewVisible(false, true, false);
					aboutMe.setVisibility(View.GONE);
				}
			}
		}
		
		
		//ChooseOrganizationActivity中返回
		if(resultCode == 1150721){//当呼叫：选择机构 (ChooseOrganizationActivity) 点击 "阿荣旗国家税务局"。
			// The branches below differ only in the label text. Each one reads the browsing
			// region, selects the second category, shows the list and starts a fresh load from
			// offset 0 with clearing on.
			int i;
			
			chooseOrganization.setText("您的选择：阿荣旗国家税务局");
			// The browsing region defaults to 0 when nothing is stored, and 0 is then sent as
			// regionID.
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			// The category must be set before execute, because doInBackground reads mycategoryID
			// when it runs.
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			// Start offset 0 together with clear=true replaces the whole list instead of appending
			// to it.
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150725){//当呼叫：选择机构 (ChooseOrganizationActivity) 点击 "陈巴尔虎旗国家税务局"。
			int i;
			
			chooseOrganization.setText("您的选择：陈巴尔虎旗国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150723){//当呼叫：选择机构 (ChooseOrganizationActivity) 点击 "鄂伦春族自治旗国家税务局"。
			int i;
			
			chooseOrganization.setText("您的选择：鄂伦春族自治旗国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150724){//当呼叫：选择机构 (ChooseOrganizationActivity) 点击 "鄂温克族自治旗国家税务局"。
			int i;
			
			chooseOrganization.setText("您的选择：鄂温克族自治旗国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150784){//当呼叫：选择机构 (ChooseOrganizationActivity) 点击 "额尔古纳市国家税务局"。
			int i;
			
			chooseOrganization.setText("您的选择：额尔古纳市国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150785){//当呼叫：选择机构 (ChooseOrganizationActivity) 点击 "根河市国家税务局"。
			int i;
			
			chooseOrganization.setText("您的选择：根河市国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		
		if(resultCode == 1150702){
			int i;

			chooseOrganization.setText("您的选择：海拉尔区国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150797){
			int i;

			chooseOrganization.setText("您的选择：经济开发区国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150722){
			int i;

			chooseOrganization.setText("您的选择：莫旗国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150727){
			int i;

			chooseOrganization.setText("您的选择：新巴尔虎右旗国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150726){
			int i;

			chooseOrganization.setText("您的选择：新巴尔虎左旗国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150782){
			int i;

			chooseOrganization.setText("您的选择：牙克石市国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		if(resultCode == 1150783){
			int i;

			chooseOrganization.setText("您的选择：扎兰屯市国家税务局");
			region = user.getInt("浏览地区代码", 0);//获取地区编码
			//选择机构后，第二个分类变红，其他变黑，显示新闻内容
			for(i=0; i<category.getChildCount(); i++)
			{
				categoryTitle = (TextView)category.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			mycategoryID = 2;
			categoryTitle = (TextView)category.getChildAt(1);
			categoryTitle.setTextColor(0xFFCC0000);
			chooseOrganization.setVisibility(View.GONE);
			viewVisible(true, false, false);
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(0,true); //如果是第一次点击分类进入，则将list清空
		}
		// The superclass call comes after all branches have updated the views.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*实现 登出 或者 实名制登入 的UI变化*/
	public void loginAndLogout() {

		//新建一个表来保存一些信息
		user = getSharedPreferences("user",Context.MODE_PRIVATE);
		//向Sharepreference里面写入数据的编辑器
		edit = user.edit();		
		
		//判断是否已经登录
		userLogin = user.getBoolean("登录状态", false);
		// Re-reads both the preferences and the login flag, so this method can follow any change a
		// child screen made to them.
		if(userLogin) //如果已登入 （情况为拥有实名制登入权限）
		{
			// Logged-in users always get the locked background image, whatever their customization
			// state.
			myTaxBackground.setBackgroundResource(R.drawable.mytax_background_locked);
			
			//判断是否订制了个人信息中心
			if(user.getBoolean("订制服务", false) == true) //已订制服务
			{
				viewVisible(false, false, false);
				aboutMe.setVisibility(View.VISIBLE);
				chooseOrganization.setVisibility(View.VISIBLE);
			}
			else //未订制服务
			{
				// Without customization, only the first category falls back to the background; the
				// other categories keep their list.
				if( mycategoryID==1 )
				{
					viewVisible(false,true,false);
				}
				aboutMe.setVisibility(View.GONE);
				chooseOrganization.setVisibility(View.GONE);
			}
		
		}
		else { //没有登入
			// After logout the plain background returns and the personal panel is hidden.
			myTaxBackground.setBackgroundResource(R.drawable.mytax_background);
			aboutMe.setVisibility(View.GONE);
			chooseOrganization.setVisibility(View.VISIBLE);
			
			//登出后，若处于前四个分类，则隐藏新闻列表，显示背景
			if(	mycategoryID==1||
					mycategoryID==2||
					mycategoryID==3||
					mycategoryID==4 ) viewVisible(false,true,false);
			// The organization button is shown again so a guest can choose a region to browse.
			chooseOrganization.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	//Menu监视
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}
	
	//Exit监视
	long firstime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice within 3000 ms to exit. Starting from firstime 0, a press at
		// 10000 ms shows the toast and stores 10000; a second press at 11500 ms is 1500 ms later
		// and exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				long secondtime = System.currentTimeMillis();
				if (secondtime - firstime > 3000) {                                         //如果两次按键时间间隔大于3秒，则不退出
					Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
					firstime = System.currentTimeMillis();
					return true;
				}
				else{ 
					//先处理自动登录
					if( user.getBoolean("自动登录", false) )
					{
						// The login flag survives exit only when auto-login is enabled; otherwise
						// the next launch starts as a guest.
						edit.putBoolean("登录状态", true);
						edit.commit();
					}
					else
					{//没有自动登录则清除登入状态
						edit.putBoolean("登录状态", false);
						edit.commit();
					}
					
					//如果没有消息推送，则停止推送服务
					if( !( user.getBoolean("推送服务", false) ) &&
							!( user.getBoolean("推送服务", false) )
					  )
					{
						// Push is stopped at exit when the push preference is off or missing.
						JPushInterface.stopPush(getApplicationContext());
					}
					
					// Resetting the browsing region to 0 makes categories 2 to 4 show the
					// background for a guest until an organization is chosen again.
					edit.putInt("浏览地区代码", 0);//恢复默认地区编码
					edit.commit();
					// After finish, control falls through to the superclass, which receives the
					// same back key.
					finish();
				}
		}
		// Keys other than back, and the exiting back press, are handled by the superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	
	/*
	 * 
	 * 各类-控件监听器-自定义内部类
	 */
	

	// Button监听器实现类
	public class arrowRightOnClickListener implements View.OnClickListener {

		/**
		 * The fling speed is 1.88 times the screen width in pixels per second; a 720 px wide
		 * screen gives (int)(720 * 1.88) = 1353.
		 */
		@Override
		public void onClick(View v) {
			// 以屏幕宽度1.88倍的速度向右滑动

			horizontalScrollView.fling((int) (screenWidth * 1.88));
		}
	}
	// categoryView监听器实现类
	public class categoryItemOnClickListener implements
			AdapterView.OnItemClickListener {

		/**
		 * Highlights the tapped title, records its title and ID, then switches on the category ID
		 * rather than the grid position to decide what to show and whether to load.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			//先改变类别颜色
			for(int i = 0; i < parent.getCount(); i++)
			{
				// Every title is set to black first so that only the tapped one is red afterwards.
				categoryTitle = (TextView) parent.getChildAt(i);
				categoryTitle.setTextColor(Color.BLACK);
			}
			categoryTitle = (TextView) view;
			categoryTitle.setTextColor(0xFFCC0000);
			
			// CTitle is stored for the detail screen, which receives it together with the list.
			CTitle = categories.get(position).get("category_title").getTitle();
			mycategoryID = categories.get(position).get("category_title")
					.getCategoryID();
			
			switch (mycategoryID) {
			
				case 1:
					// Only this case re-reads the login flag; cases 2 to 4 use the cached value.
					userLogin = user.getBoolean("登录状态", false);
					if(userLogin) //1.在用户登录后，如果订制了服务，则进入me显示个人信息中心
					{
						if(user.getBoolean("订制服务", false))
						{
							viewVisible(false, false, false);
							aboutMe.setVisibility(View.VISIBLE);
						}
						else //2.在用户登录后，如果没有订制服务，则显示背景和链接
						{
							viewVisible(false, true, true);
							aboutMe.setVisibility(View.GONE);
						}
						chooseOrganization.setVisibility(View.GONE);
					}
					else //3. 未登入时显示背景和选择机构
					{
						viewVisible(false,true,false);
						chooseOrganization.setVisibility(View.VISIBLE);
					}
					
					break;
				
				case 2:
					// Logged-in users load news for their own stored region, not for the browsing
					// region.
					if(userLogin){//判断一下是否有登入
						region = user.getInt("地区代码", 0);
						viewVisible(true, false, false);
						aboutMe.setVisibility(View.GONE);
						myLoadNewsAsyncTask = new LoadNewsAsyncTask();
						myLoadNewsAsyncTask.execute(0,true);
						
						chooseOrganization.setVisibility(View.GONE);
						
					}else{
						// Guests browse the region left by the organization chooser.
						region = user.getInt("浏览地区代码", 0);
						// Region 0, the default that is also restored on exit, means no
						// organization has been chosen, so the background is shown and nothing is
						// loaded.
						if(region == 0){
							viewVisible(false, true, false);
							chooseOrganization.setVisibility(View.GONE);
						}
						else{
							viewVisible(true, false, false);
							chooseOrganization.setVisibility(View.GONE);
							myLoadNewsAsyncTask = new LoadNewsAsyncTask();
							myLoadNewsAsyncTask.execute(0,true);
						}
					}
					
					
					break;
				case 3:
					if(userLogin){//判断一下是否有登入
						region = user.getInt("地区代码", 0);
						viewVisible(true, false, false);
						aboutMe.setVisibility(View.GONE);
						myLoadNewsAsyncTask = new LoadNewsAsyncTask();
						myLoadNewsAsyncTask.execute(0,true);
						
						chooseOrganization.setVisibility(View.GONE);
						
					}else{
						region = user.getInt("浏览地区代码", 0);
						if(region == 0){
							viewVisible(false, true, false);
							chooseOrganization.setVisibility(View.GONE);
						}
						else{
							viewVisible(true, false, false);
							chooseOrganization.setVisibility(View.GONE);
							myLoadNewsAsyncTask = new LoadNewsAsyncTask();
							myLoadNewsAsyncTask.execute(0,true);
						}
					}
					break;
				case 4:
					if(userLogin){//判断一下是否有登入
						region = user.getInt("地区代码", 0);
						viewVisible(true, false, false);
						aboutMe.setVisibility(View.GONE);
						myLoadNewsAsyncTask = new LoadNewsAsyncTask();
						myLoadNewsAsyncTask.execute(0,true);
						
						chooseOrganization.setVisibility(View.GONE);
					}else{
						region = user.getInt("浏览地区代码", 0);
						if(region == 0){
							viewVisible(false, true, false);
							chooseOrganization.setVisibility(View.GONE);
						}
						else{
							viewVisible(true, false, false);
							chooseOrganization.setVisibility(View.GONE);
							myLoadNewsAsyncTask = new LoadNewsAsyncTask();
							myLoadNewsAsyncTask.execute(0,true);
						}
					}
					break;
				// The fifth category shows a fixed HTML list of links instead of loading news.
				case 5://税务系统网站链接
					viewVisible(false, false, true);
					aboutMe.setVisibility(View.GONE);
					chooseOrganization.setVisibility(View.GONE);
					
					String htmlLink = "<html><head></head><body>"
							+ "<center><FONT face=宋体 color=blacksize=4><h3>税务系统网站</h3></FONT></center><br>"
							+ "国家税务总局&nbsp;&nbsp;&nbsp;&nbsp;<br><a href=http://www.chinatax.gov.cn/>http://www.chinatax.gov.cn/</a><br><br>"
							+ "内蒙古自治区国家税务局&nbsp;&nbsp;&nbsp;&nbsp;<br><a href=http://www.nm-n-tax.gov.cn/nmgsj/>http://www.nm-n-tax.gov.cn/nmgsj/</a><br><br>"
							+ "呼伦贝尔市国家税务局&nbsp;&nbsp;&nbsp;&nbsp;<br><a href=http://hlbe.nm-n-tax.gov.cn/hlbegsj/>http://hlbe.nm-n-tax.gov.cn/hlbegsj/</a></body></html>";
					linkTextView.setTextColor(Color.BLACK);
					linkTextView.setText(Html.fromHtml(htmlLink)); //显示html标签  
					// LinkMovementMethod makes the anchors from Html.fromHtml respond to taps;
					// without it they would only be styled text.
					linkTextView.setMovementMethod(LinkMovementMethod.getInstance());//使Html里面的超链接生效
					break;
				
				// Any other category ID changes only the highlight and leaves the content views as
				// they were.
				default:
					break;
			}
		}
	}

	// loadMore监听器实现类
	public class LoadMoreOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The offset is the number of rows already loaded, so with 20 rows the next request
			// asks from start=20. The request runs in the background task, which shows its result
			// in the footer and merges the rows on the UI thread.
			myLoadNewsAsyncTask = new LoadNewsAsyncTask();
			myLoadNewsAsyncTask.execute(newsData.size(),false);
		}
	}
	// newsListItem监听器实现类-更换界面
	public class newsListItemOnClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The detail screen gets the whole loaded list plus the tapped position, along with
			// the current category, title and region.
			Intent intent = new Intent(MainActivity.this,
					NewsDetailsActivity.class);
			
			intent.putExtra("categoryID", mycategoryID);
			intent.putExtra("categoryTitle", CTitle);
			intent.putExtra("newsData", newsData);
			intent.putExtra("position", position);
			intent.putExtra("regionID", region);


			startActivity(intent);
			
		}
	}

	public class loginOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					LoginActivity.class);
			// Request code 100 is shared with settings; what happens on return depends only on the
			// result code.
			startActivityForResult(intent, 100);
		}
	}

	public class complainOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The guard uses the cached userLogin, which may lag behind preference changes until a
			// refresh.
			if(!userLogin)
			{
				Toast.makeText(MainActivity.this, "您还未登录", Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent = new Intent(MainActivity.this,
						ComplainActivity.class);
				startActivity(intent);
			}
		}
	}

	public class meOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(!userLogin)
			{
				Toast.makeText(MainActivity.this, "您还未登录", Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent = new Intent(MainActivity.this,
				PersonalActivity.class);
				startActivity(intent);
			}
		}
	}

	public class telOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(!userLogin)
			{
				Toast.makeText(MainActivity.this, "您还未登录", Toast.LENGTH_LONG).show();
			}
			else
			{
				
				// The tapped button is only used to find the window the popup attaches to.
				showPopWindow(v);
			}
		}
	}

	public class settingOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if(!userLogin)
			{
				Toast.makeText(MainActivity.this, "您还未登录", Toast.LENGTH_LONG).show();
			}
			else
			{
			Intent intent = new Intent(MainActivity.this,
					SettingActivity.class);
			// Settings returns through onActivityResult, where results 2 and 3 refresh the UI.
			startActivityForResult(intent, 100);
			}
		}
	}

	// 自动加载
	public class LoadNewsAsyncTask extends AsyncTask<Object, Integer, Integer> {
		/**
		 * Each task collects its rows in its own list, and the UI thread merges that list into
		 * newsData.
		 */
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();//后台加载的新闻，在主线程中并入newsData
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible to the UI thread.
		 */
		boolean clear;

		@Override
		protected void onPostExecute(Integer result) {
			
			// getCategoryNews returns only 0 or 1, so both outcomes are covered here.
			switch(result)
			{
				case 0:
					loadMore.setText("加载更多");
					break;
				case 1:
					loadMore.setText("加载数据失败");
					break;
			}
			
			// The loading overlay is hidden on both success and failure.
			loading.setVisibility(View.GONE);
			
			// Clearing here rather than before the request keeps the old rows on screen until the
			// new ones arrive.
			if( clear )
				newsData.clear();
			newsData.addAll(rows);
			// notifyDataSetChanged must run on the UI thread, which onPostExecute guarantees.
			newsListAdapter.notifyDataSetChanged();// 动态数据源改变时，刷新适配器资源映射
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// params[0] must be an Integer start offset and params[1] a Boolean clear flag; other
			// types make these casts throw.
			clear = (Boolean)params[1];
			// mycategoryID is read at this moment, so a category tap made after execute but before
			// this line changes which category is fetched.
			return getCategoryNews(mycategoryID, rows, (Integer) params[0], clear);
		}

		//进行预处理，比如说启动一个进度条，像下面那样
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, showing the loading text and
			// overlay.
			loadMore.setText("加载中...");
			loading.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * 个人信息中心按钮的监听器
	 */
	
	class myOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The three personal-center buttons share this listener and are told apart by view ID.
			switch (v.getId()) {
			case R.id.main_button_mytip:
				//跳转到我的消息
				Intent intent = new Intent(MainActivity.this, MyTipActivity.class);
				startActivity(intent);
				break;
			case R.id.main_button_mywork:
				//跳转到我的待办事项
				Intent intent01 = new Intent(MainActivity.this, MyWorkActivity.class);
				startActivity(intent01);
				break;
			case R.id.main_button_myannouncement:
				//跳转到我的公告
				Intent intent02 = new Intent(MainActivity.this, MyAnnouncementActivity.class);
				startActivity(intent02);
				break;
			default:
				break;
			}
		}
	}
	
	/*
	 * 弹出窗监听器
	 * 咨询
	 */
	class popWindowItemOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_window_ask_net:
				// The popup is dismissed before navigating so it is not left over the next screen.
				popWindow.dismiss();
				Intent intent = new Intent(MainActivity.this,AskActivity.class);
				startActivity(intent);
				break;
			case R.id.pop_window_ask_tel:
				popWindow.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				// The office name and phone come from preferences and fall back to empty strings,
				// so the dialog still appears when they are missing.
				builder.setIcon(R.drawable.ic_launcher)
					   .setTitle("温馨提示")
					   .setMessage("是否拨打"+user.getString("主管税务机关", "")+"办税服务咨询电话:"
							   +user.getString("主管税务机关联系方式", ""))
					   .setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which requires the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, 
									Uri.parse("tel:"+user.getString("主管税务机关联系方式", ""))); 
							startActivity(intent);
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining only closes the dialog.
							return;
						}
					});
				builder.show();
				
				break;
			default:
				break;
			}
		}
	}
	
	
}

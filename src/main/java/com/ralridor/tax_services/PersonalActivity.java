/*
 * Shows the signed-in user's profile on one tab and, on a second tab, two collapsible lists of
 * that user's questions and complaints. The profile text is read once in onCreate from the "user"
 * SharedPreferences. The lists are fetched over HTTP as JSON: tapping a list button starts an
 * AsyncTask whose doInBackground calls getPersonalQuestion or getPersonalComplain to fill the
 * task's own rows. Its onPostExecute then merges those rows into the adapter's backing list on the
 * main thread. Tapping the button again hides the list, cancels the task and empties the data, so
 * each reopening reloads from the server.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralridor.tax_services.service.MyHttp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the profile fields shown on the info tab and supplies the username sent with both list
	 * requests.
	 */
	SharedPreferences user;

	ScrollView myInfoPage;
	LinearLayout myTaxPage;

	Button myInfo;
	Button editPassword;
	Button myTax;

	TextView userName;
	TextView enterpriseName;
	TextView organization;
	TextView tel;
	TextView identifyNumber;
	TextView regeditTime;

	Button myQuestionButton;
	Button myComplainButton;
	ListView myQuestionListView;
	ListView myComplainListView;
	ArrayList<HashMap<String, Object>> questionData;
	ArrayList<HashMap<String, Object>> complainData;
	SimpleAdapter questionAdapter;
	SimpleAdapter complainAdapter;

	/**
	 * True while the matching list is shown. Each click flips it, and the show path runs only
	 * while it is false, so the hide path always finds the task field already set by an earlier
	 * show.
	 */
	boolean questionFlag = false;
	boolean complainFlag = false;
	// 正在加载的列表任务，隐藏列表时取消，其结果不再并入列表
	QuestionAsyncTask questionAsyncTask;
	ComplainAsyncTask complainAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me);
		user = this.getSharedPreferences("user", MODE_PRIVATE);

		myInfoPage = (ScrollView) findViewById(R.id.me_scrollview_myinfo);
		myInfo = (Button) findViewById(R.id.me_button_myinfo);
		myInfo.setOnClickListener(this);
		// The info tab starts highlighted and myTax below starts unselected; which page is visible
		// at first comes from the layout, not from this code.
		myInfo.setBackgroundResource(R.drawable.myinfo_selected);

		userName = (TextView) findViewById(R.id.me_textview_username);
		enterpriseName = (TextView) findViewById(R.id.me_textview_enterprisename);
		organization = (TextView) findViewById(R.id.me_textview_organization);
		tel = (TextView) findViewById(R.id.me_textview_tel);
		identifyNumber = (TextView) findViewById(R.id.me_textview_identifynumber);
		regeditTime = (TextView) findViewById(R.id.me_textview_regedittime);
		// A missing preference key shows the placeholder "空" instead of blank text.
		userName.setText(user.getString("用户名", "空"));
		enterpriseName.setText(user.getString("企业名称", "空"));
		organization.setText(user.getString("主管税务机关", "空"));
		tel.setText(user.getString("联系电话", "空"));
		identifyNumber.setText(user.getString("纳税人识别号", "空"));
		regeditTime.setText(user.getString("注册时间", "空"));

		myTax = (Button) findViewById(R.id.me_button_mytax);
		myTax.setOnClickListener(this);
		myTax.setBackgroundResource(R.drawable.mytax_unselect);

		myTaxPage = (LinearLayout) findViewById(R.id.me_linearlayout_mytax);
		myQuestionButton = (Button) findViewById(R.id.me_mytax_button_question);
		myQuestionButton.setOnClickListener(this);
		myComplainButton = (Button) findViewById(R.id.me_mytax_button_complain);
		myComplainButton.setOnClickListener(this);
		myQuestionListView = (ListView) findViewById(R.id.me_mytax_listview_question);
		myComplainListView = (ListView) findViewById(R.id.me_mytax_listview_complain);

		questionData = new ArrayList<HashMap<String, Object>>();
		// SimpleAdapter pairs the i-th key with the i-th view id, so both arrays must stay in the
		// same order, and getPersonalQuestion must store its values under exactly these keys.
		questionAdapter = new SimpleAdapter(
				this,
				questionData,
				R.layout.question_item_layout,
				new String[] { "question_item_layout_category",
						"question_item_layout_question",
						"question_item_layout_questiontime",
						"question_item_layout_state",
						"question_item_layout_answercontent",
						"question_item_layout_answertime" },
				new int[] { R.id.question_item_layout_category,
						R.id.question_item_layout_question,
						R.id.question_item_layout_questiontime,
						R.id.question_item_layout_state,
						R.id.question_item_layout_answercontent,
						R.id.question_item_layout_answertime });
		myQuestionListView.setAdapter(questionAdapter);

		complainData = new ArrayList<HashMap<String, Object>>();
		// Same pairing rule for the eight complaint keys, which getPersonalComplain must fill.
		complainAdapter = new SimpleAdapter(
				this,
				complainData,
				R.layout.complain_item_layout,
				new String[] { "complain_item_layout_complaintime",
						"complain_item_layout_complainorganization",
						"complain_item_layout_complainoffice",
						"complain_item_layout_complainperson",
						"complain_item_layout_complaincontent",
						"complain_item_layout_complainstate",
						"complain_item_layout_processresult",
						"complain_item_layout_processtime" },
				new int[] { R.id.complain_item_layout_complaintime,
						R.id.complain_item_layout_complainorganization,
						R.id.complain_item_layout_complainoffice,
						R.id.complain_item_layout_complainperson,
						R.id.complain_item_layout_complaincontent,
						R.id.complain_item_layout_complainstate,
						R.id.complain_item_layout_processresult,
						R.id.complain_item_layout_processtime });
		myComplainListView.setAdapter(complainAdapter);

		editPassword = (Button) findViewById(R.id.me_button_editpassword);
		editPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this,
						EditPasswordActivity.class);
				PersonalActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The first two cases swap tabs by trading backgrounds and visibility; the last two toggle
		// a list open or closed.
		switch (v.getId()) {
		case R.id.me_button_myinfo:
			myInfo.setBackgroundResource(R.drawable.myinfo_selected);
			myInfoPage.setVisibility(View.VISIBLE);
			myTaxPage.setVisibility(View.GONE);
			myTax.setBackgroundResource(R.drawable.mytax_unselect);
			break;
		case R.id.me_button_mytax:
			myInfo.setBackgroundResource(R.drawable.myinfo_unselected);
			myInfoPage.setVisibility(View.GONE);
			myTaxPage.setVisibility(View.VISIBLE);
			myTax.setBackgroundResource(R.drawable.mytax_select);
			break;
		case R.id.me_mytax_button_question:
			if (questionFlag) {
				myQuestionListView.setVisibility(View.GONE);
				questionFlag = !questionFlag;
				// The button label is reset here because a cancelled task skips onPostExecute,
				// which is what normally restores it.
				questionAsyncTask.cancel(false);
				myQuestionButton.setText("我的问题");
				// Emptying the list means the next show starts from nothing; without this,
				// reloading would append a second copy of every row.
				questionData.clear();
				questionAdapter.notifyDataSetChanged();
			} else {
				myQuestionListView.setVisibility(View.VISIBLE);
				questionFlag = !questionFlag;
				// A fresh task is created on every show because an AsyncTask instance can be
				// executed only once.
				questionAsyncTask = new QuestionAsyncTask();
				questionAsyncTask.execute();
			}
			break;
		case R.id.me_mytax_button_complain:
			if (complainFlag) {
				myComplainListView.setVisibility(View.GONE);
				complainFlag = !complainFlag;
				complainAsyncTask.cancel(false);
				myComplainButton.setText("我的投诉");
				complainData.clear();
				complainAdapter.notifyDataSetChanged();
			} else {
				myComplainListView.setVisibility(View.VISIBLE);
				complainFlag = !complainFlag;
				complainAsyncTask = new ComplainAsyncTask();
				complainAsyncTask.execute();
			}
			break;
		}
	}

	/**
	 * Runs on the background thread and touches only the list it is given, never questionData,
	 * which the adapter reads on the main thread. It returns 0 when the server answers with ret 0
	 * and the array is parsed, otherwise 1.
	 */
	public int getPersonalQuestion(ArrayList<HashMap<String, Object>> questionList) {
		int state = 1;
		String reqUrl = "http://203.0.113.10/TaxService/QueryPersonalQuestionAction";
		// Uri.encode percent-encodes the name, for example Chinese characters; a missing name
		// sends an empty parameter.
		reqUrl += "?username="
				+ Uri.encode(user.getString("用户名", ""));
		MyHttp myHttp = new MyHttp();
		try {
			String str = myHttp.httpGet(reqUrl);
			JSONObject final_object = new JSONObject(str);
			// A network error, malformed JSON or a missing key throws here or in the loop, and the
			// catch below turns it into state 1.
			int ret = final_object.getInt("ret");
			if (ret == 0)// 成功非0 失败
			{
				JSONObject data_object = final_object.getJSONObject("data");
				JSONArray questionlist = data_object.getJSONArray("question");
				for (int i = 0; i < questionlist.length(); i++) {
					JSONObject questionObject = (JSONObject) questionlist
							.opt(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("question_item_layout_category",
							questionObject.getString("Category"));
					hashMap.put("question_item_layout_question",
							"        问："
									+ questionObject.getString("QuestionContent"));
					hashMap.put("question_item_layout_questiontime", "提问时间："
							+ questionObject.getString("QuestionTime"));
					// Only the exact string "0" counts as not yet accepted; any other value, such
					// as "1" or "2", shows as accepted.
					if (questionObject.getString("QuestionState").equals("0"))
						hashMap.put("question_item_layout_state", "问题状态：暂未受理");
					else
						hashMap.put("question_item_layout_state", "问题状态：已经受理");
					// An unanswered question stores the raw empty content and raw AnswerTime with
					// no labels, so both answer views stay blank. An answer of "请见附件" instead
					// becomes "        答：请见附件".
					if (questionObject.getString("AnswerContent").equals("")) {
						hashMap.put("question_item_layout_answercontent",
								questionObject.getString("AnswerContent"));
						hashMap.put("question_item_layout_answertime",
								questionObject.getString("AnswerTime"));
					} else {
						hashMap.put(
								"question_item_layout_answercontent",
								"        答："
										+ questionObject.getString("AnswerContent"));
						hashMap.put(
								"question_item_layout_answertime",
								"回答时间 ："
										+ questionObject.getString("AnswerTime"));
					}
					// Rows are added as they are parsed. If the third element throws, the first
					// two stay in the list even though the method returns 1.
					questionList.add(hashMap);
				}
				state = 0;
			} else {
				state = 1;
			}

		} catch (Exception e) {
			// The error is only printed; the caller learns nothing beyond the status 1.
			e.printStackTrace();
			state = 1;
		}

		return state;
	}

	/**
	 * Same request, parse and status flow as getPersonalQuestion, applied to the "complain" array
	 * and the complaint keys.
	 */
	public int getPersonalComplain(ArrayList<HashMap<String, Object>> complainList) {
		int state = 1;
		String reqUrl = "http://203.0.113.10/TaxService/QueryPersonalComplainAction";
		reqUrl += "?username="
				+ Uri.encode(user.getString("用户名", ""));
		MyHttp myHttp = new MyHttp();
		try {
			String str = myHttp.httpGet(reqUrl);
			JSONObject final_object = new JSONObject(str);
			int ret = final_object.getInt("ret");
			if (ret == 0)// 成功非0 失败
			{
				JSONObject data_object = final_object.getJSONObject("data");
				JSONArray complainlist = data_object.getJSONArray("complain");
				for (int i = 0; i < complainlist.length(); i++) {
					JSONObject complainObject = (JSONObject) complainlist
							.opt(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("complain_item_layout_complaintime",
							complainObject.getString("ComplainTime"));
					hashMap.put("complain_item_layout_complainorganization",
							"投诉机关：" + complainObject.getString("Organization"));
					hashMap.put("complain_item_layout_complainoffice", "投诉科室："
							+ complainObject.getString("Office"));
					hashMap.put("complain_item_layout_complainperson", "投诉人员："
							+ complainObject.getString("Person"));
					hashMap.put("complain_item_layout_complaincontent", "投诉内容："
							+ complainObject.getString("Reason"));
					// The same rule applies: only "0" reads as not yet accepted.
					if (complainObject.getString("State").equals("0"))
						hashMap.put("complain_item_layout_complainstate",
								"问题状态：暂未受理");
					else
						hashMap.put("complain_item_layout_complainstate",
								"问题状态：已经受理");
					// An empty ProcessingResult keeps the raw result and time without labels, so
					// an unprocessed complaint shows no result lines.
					if (complainObject.getString("ProcessingResult").equals("")) {
						hashMap.put("complain_item_layout_processresult",
								complainObject.getString("ProcessingResult"));
						hashMap.put("complain_item_layout_processtime",
								complainObject.getString("ProcessingTime"));
					} else {
						hashMap.put("complain_item_layout_processresult",
								"        处理结果："
										+ complainObject
												.getString("ProcessingResult"));
						hashMap.put("complain_item_layout_processtime",
								"受理时间 ："
										+ complainObject
												.getString("ProcessingTime"));
					}

					complainList.add(hashMap);
				}
				state = 0;
			} else {
				state = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			state = 1;
		}

		return state;
	}

	public class QuestionAsyncTask extends AsyncTask<Object, Integer, Integer> {
		// 后台加载的列表，在主线程中并入questionData
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		@Override
		protected void onPostExecute(Integer result) {
			// Only status 1 shows the toast. The rows are merged in either case, so rows parsed
			// before a failure still appear.
			switch (result) {
			case 1:
				Toast.makeText(PersonalActivity.this, "加载失败",
						Toast.LENGTH_LONG).show();
				break;
			}
			myQuestionButton.setText("我的问题");
			// The merge happens here, on the main thread, so the adapter's list never changes
			// while a background thread is writing.
			questionData.addAll(rows);
			questionAdapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// The status from getPersonalQuestion is passed on as the result received by
			// onPostExecute.
			return getPersonalQuestion(rows);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground starts, so the loading label shows for
			// the whole request.
			myQuestionButton.setText("问题列表加载中...");
		}

	}

	public class ComplainAsyncTask extends AsyncTask<Object, Integer, Integer> {
		// 后台加载的列表，在主线程中并入complainData
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				Toast.makeText(PersonalActivity.this, "加载失败",
						Toast.LENGTH_LONG).show();
				break;
			}
			myComplainButton.setText("我的投诉");
			// As with questions, rows from a partly failed parse are appended here too.
			complainData.addAll(rows);
			complainAdapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Returns getPersonalComplain's 0 or 1 status.
			return getPersonalComplain(rows);
		}

		@Override
		protected void onPreExecute() {
			myComplainButton.setText("投诉列表加载中...");
		}

	}

}

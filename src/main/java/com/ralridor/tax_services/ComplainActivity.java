/*
 * Shows two switchable pages on one screen, one for filing a complaint about a tax office and one
 * for submitting a suggestion, and posts whichever form is filled in to a server. Tapping either
 * organization field calls updateData(1), which opens a drop-down anchored under the visible
 * page's field and writes the pick back into that field and nowOrganization. A commit button runs
 * complainLogic or suggestLogic, which copy the inputs into the t-prefixed fields, check them and
 * start an AsyncTask. That task's background step calls postComplainInfo or postSuggestInfo, which
 * read those fields, so the copy must happen before execute.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralridor.spinner.AbstractSpinerAdapter;
import com.ralridor.spinner.SpinnerPopWindow;
import com.ralridor.tax_services.service.MyHttp;
import com.ralridor.tax_services.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ComplainActivity extends Activity implements View.OnClickListener {
	Button complain;
	Button suggest;
	ScrollView complainPage;
	ScrollView suggestPage;
	TextView organization;
	EditText office;
	EditText person;
	EditText reason;
	EditText complainant;
	EditText tel;
	Button commit;
	TextView reasonTip;
	TextView telTip;
	
	EditText suggestion;
	TextView suggestOrganization;
	Button commitSuggestion;
	TextView suggestTip;
	
	/**
	 * Snapshots of the form taken by complainLogic and suggestLogic; the background posts read
	 * these rather than the views, so they hold the values as they were when validation passed.
	 */
	String torganization;
	String toffice;
	String tperson;
	String treason;
	String tcomplainant;
	String ttel;
	String tsuggestion;
	String tsuggestOrganization;
	
	/**
	 * Result codes returned by postComplainInfo and postSuggestInfo and switched on in each task's
	 * onPostExecute.
	 */
	private static final int SUCCESS = 0;
	private static final int FAILED = 1;
	/**
	 * Opened in onCreate; supplies the username under key 用户名 and the region code under key 地区代码
	 * to both posts.
	 */
	SharedPreferences user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complain);
		
		organization = (TextView)findViewById(R.id.complain_textview_chooseorganization);
		organization.setOnClickListener(this);
		complainPage = (ScrollView)findViewById(R.id.complain_scrollview_complainpage);
		complain = (Button)findViewById(R.id.complain_button_complain);
		complain.setOnClickListener(this);
		commit = (Button)findViewById(R.id.complain_button_commitcomplain);
		commit.setOnClickListener(this);
		office = (EditText)findViewById(R.id.complain_edittext_chooseoffice);
		person = (EditText)findViewById(R.id.complain_edittext_chooseperson);
		reason = (EditText)findViewById(R.id.complain_edittext_reason);
		complainant = (EditText)findViewById(R.id.complain_edittext_complainant);
		tel = (EditText)findViewById(R.id.complain_edittext_tel);
		reasonTip = (TextView)findViewById(R.id.complain_textview_inputreason);
		telTip = (TextView)findViewById(R.id.complain_textview_teltip);
		
		
		suggest = (Button)findViewById(R.id.suggest_button_suggest);
		suggest.setOnClickListener(this);
		// Only the suggest button gets its selected background at start; afterwards the two tab
		// cases in onClick swap both buttons' backgrounds together.
		suggest.setBackgroundResource(R.drawable.suggest_button_selected);
		suggestPage = (ScrollView)findViewById(R.id.suggest_scrollview_suggestpage);
		suggestOrganization = (TextView)findViewById(R.id.suggest_textview_chooseorganization);
		suggestOrganization.setOnClickListener(this);
		suggestion = (EditText)findViewById(R.id.suggest_edittext_suggestion);
		suggestTip = (TextView)findViewById(R.id.suggest_textview_suggesttip);
		commitSuggestion = (Button)findViewById(R.id.suggest_button_commitsuggestion);
		commitSuggestion.setOnClickListener(this);
		
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
	}
	
	SpinnerPopWindow spinner = null;
	String[] organizationString;
	String[] tempOrganizationString;
	/**
	 * Builds a fresh SpinnerPopWindow on every call, so each tap gets a new list; only i == 1
	 * loads the organization array and shows the window, and any other value creates a window that
	 * is never shown.
	 */
	public void updateData(final int i) {
		spinner = new SpinnerPopWindow(this);
		if(i == 1) {
			// The organizationAndRegionAndTel array is passed through Utils.splitString(..., 2),
			// and the result, tempOrganizationString, is what selected positions index into.
			organizationString = getResources().getStringArray(R.array.organizationAndRegionAndTel);
			tempOrganizationString = Utils.splitString(organizationString, 2);
			spinner.setSpinnerAdatper(tempOrganizationString);
		}
		
		spinner.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int position) {
				if (i == 1 && position >= 0
						&& position <= tempOrganizationString.length) {
					// The visible page decides which text view receives the choice, matching the
					// anchor chosen below, and nowOrganization records the same text.
					if (suggestPage.getVisibility() == View.VISIBLE) {
						suggestOrganization
								.setText(tempOrganizationString[position]);
					} else {
						organization.setText(tempOrganizationString[position]);
					}
					nowOrganization = tempOrganizationString[position];
				}
			}
		});

		if(i == 1) {
			// 下拉列表挂在当前显示的页面的机构选择框下
			TextView anchor = suggestPage.getVisibility() == View.VISIBLE ? suggestOrganization : organization;
			// Sizing the popup to the anchor's width lines the list up with the field; getWidth is
			// nonzero only after layout, which has happened by the time the field can be tapped.
			spinner.setWidth(anchor.getWidth());			
			spinner.showAsDropDown(anchor);
		}
	}
	
	String nowOrganization = null;
	@Override
	public void onClick(View v) {
		// One listener for every clickable view, dispatched on view id; the tab cases set one
		// ScrollView VISIBLE and the other GONE, and that visibility is what updateData later
		// reads to pick its anchor.
		switch (v.getId()) {
		case R.id.complain_button_complain:
			complain.setBackgroundResource(R.drawable.complain_button_selected);
			suggest.setBackgroundResource(R.drawable.suggest_button_unselected);
			complainPage.setVisibility(View.VISIBLE);
			suggestPage.setVisibility(View.GONE);
			break;
		case R.id.suggest_button_suggest:
			complain.setBackgroundResource(R.drawable.complain_button_unselected);
			suggest.setBackgroundResource(R.drawable.suggest_button_selected);
			suggestPage.setVisibility(View.VISIBLE);
			complainPage.setVisibility(View.GONE);
			break;
			
		case R.id.complain_textview_chooseorganization:
			updateData(1);
			break;
		case R.id.suggest_textview_chooseorganization:
			updateData(1);
			break;
		case R.id.complain_button_commitcomplain:
			complainLogic();
			break;
		case R.id.suggest_button_commitsuggestion:
			suggestLogic();
			break;
		}

	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so only one hint turns red per
	 * tap: placeholder organization, then empty reason, name, phone, then phone length. Only when
	 * all pass is the tip cleared and ComplainAsyncTask started.
	 */
	public void complainLogic() {
		torganization = organization.getText().toString();
		toffice = office.getText().toString();
		tperson = person.getText().toString();
		treason = reason.getText().toString();
		tcomplainant = complainant.getText().toString();
		ttel = tel.getText().toString();
		
		// The organization view keeps its prompt text until a choice is made, so comparing with
		// that exact string detects an unselected organization; the message appears in telTip, not
		// beside the field.
		if(torganization.equals("请选择要投诉的税务机关(必选)")) {
			telTip.setTextColor(Color.RED);
			telTip.setText("请在顶部选择要投诉的税务机关");
		} else if(treason.equals("")) {
			reasonTip.setTextColor(Color.RED);
			reasonTip.setText("请在此处输入您要投诉的原因：");
		} else if(tcomplainant.equals("")) {
			// A missing name or phone is flagged by recoloring and resetting the field's hint,
			// which is visible only while the field is empty.
			complainant.setHintTextColor(Color.RED);
			complainant.setHint("请输入您姓名 *");
		} else if(ttel.equals("")) {
			tel.setHintTextColor(Color.RED);
			tel.setHint("请输入您的联系电话 *");
		} else if(!(ttel.length() == 11 || ttel.length() == 7)){
			telTip.setTextColor(Color.RED);
			telTip.setText("你输入的联系方式不正确*");
		} else {
			telTip.setText("");
			new ComplainAsyncTask().execute();
		}
	}
	
	/**
	 * Runs on the ComplainAsyncTask background thread and touches no views, only fields and
	 * preferences. It posts the form through MyHttp and returns SUCCESS only when the reply parses
	 * as JSON whose ret is 0; a non-zero ret, a missing ret, unparseable text or any thrown
	 * exception all give FAILED.
	 */
	public int postComplainInfo() {
		// 返回结果信息
		int flag = SUCCESS;
		// 投诉提交的链接
		String url = "http://203.0.113.10/TaxService/ComplainAction";
		// 要传输的数据
		List<NameValuePair> params =  new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("username",user.getString("用户名", ""))); 
		params.add(new BasicNameValuePair("organization",torganization)); 
		params.add(new BasicNameValuePair("office",toffice));
		params.add(new BasicNameValuePair("person",tperson)); 
		params.add(new BasicNameValuePair("reason",treason)); 
		params.add(new BasicNameValuePair("complainant",tcomplainant)); 
		params.add(new BasicNameValuePair("tel",ttel)); 
		// CorS is sent as 0 here and as 1 from postSuggestInfo; State is sent only with
		// complaints.
		params.add(new BasicNameValuePair("CorS","0")); 
		params.add(new BasicNameValuePair("State","0")); 
		// The region code is read as an int, defaulting to 0 when absent, and converted with
		// Utils.int2str before sending.
		String userRegion = Utils.int2str(user.getInt("地区代码", 0));
		params.add(new BasicNameValuePair("Region",userRegion)); 
		
		MyHttp myHttp = new MyHttp();
		
		// 从服务器获取返回消息
		String result = null;
		try {
			result = myHttp.httpPost(url, params);
			// 利用json将返回的字符串data转换为jsonObject
			JSONObject jsonObject = new JSONObject(result);
			int ret = jsonObject.getInt("ret");
			
			if(ret != 0) {
				flag = FAILED;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			flag = FAILED;
		}
		
		return flag;
	}
	
	/**
	 * Same first-failure order as complainLogic: a placeholder organization only turns that text
	 * red, an empty suggestion sets suggestTip, otherwise SuggestAsyncTask starts; suggestTip is
	 * not cleared before sending.
	 */
	public void suggestLogic() {
		tsuggestion = suggestion.getText().toString();
		tsuggestOrganization = suggestOrganization.getText().toString();
		if(tsuggestOrganization.equals("请选择要进行建议的税务机关（必选）")) {
			suggestOrganization.setTextColor(Color.RED);
		} else if(tsuggestion.equals("")) {
			suggestTip.setTextColor(Color.RED);
			suggestTip.setText("您还没有填写意见或建议");
		} else {
			new SuggestAsyncTask().execute();
		}
	}
	/**
	 * Same request and result rules as postComplainInfo, sending only username, organization,
	 * suggestion, CorS and region.
	 */
	public int postSuggestInfo() {
		// 返回结果信息
		int flag = SUCCESS;
		// 建议提交的链接
		String url = "http://203.0.113.10/TaxService/SuggestAction";
		// 要传输的数据
		List<NameValuePair> params =  new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("username",user.getString("用户名", ""))); 
		params.add(new BasicNameValuePair("suggestOrganization",tsuggestOrganization)); 
		params.add(new BasicNameValuePair("suggestion",tsuggestion));
		params.add(new BasicNameValuePair("CorS","1")); 
		String userRegion = Utils.int2str(user.getInt("地区代码", 0));
		params.add(new BasicNameValuePair("Region",userRegion)); 
		
		MyHttp myHttp = new MyHttp();
		
		// 从服务器获取返回消息
		String result = null;
		try {
			result = myHttp.httpPost(url, params);
			// 利用json将返回的字符串data转换为jsonObject
			JSONObject jsonObject = new JSONObject(result);
			int ret = jsonObject.getInt("ret");
			
			if(ret != 0) {
				flag = FAILED;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			flag = FAILED;
		}
		return flag;
	}

	/**
	 * onPreExecute disables the commit button on the UI thread before the post starts, so repeated
	 * taps cannot launch a second submission; onPostExecute re-enables it in every case and on
	 * SUCCESS also closes the activity.
	 */
	class ComplainAsyncTask extends AsyncTask<Object, Integer, Integer>{

		@Override
		protected Integer doInBackground(Object... params) {
			return postComplainInfo();
		}

		@Override
		protected void onPostExecute(Integer result) { //这个方法执行结束之后会得到result
			// The Integer is unboxed for the switch; postComplainInfo only ever returns SUCCESS or
			// FAILED, so exactly one toast shows.
			switch (result) {
			case SUCCESS:
				Toast.makeText(ComplainActivity.this, "投诉提交成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case FAILED:
				Toast.makeText(ComplainActivity.this, "投诉提交失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
			commit.setClickable(true);
		}

		@Override
		protected void onPreExecute() {
			commit.setClickable(false);
		}
	}
	/**
	 * Mirrors ComplainAsyncTask, guarding commitSuggestion instead of commit.
	 */
	class SuggestAsyncTask extends AsyncTask<Object, Integer, Integer>{

		@Override
		protected Integer doInBackground(Object... params) {
			return postSuggestInfo();
		}

		@Override
		protected void onPostExecute(Integer result) { //这个方法执行结束之后会得到result
			switch (result) {
			case SUCCESS:
				Toast.makeText(ComplainActivity.this, "建议提交成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case FAILED:
				Toast.makeText(ComplainActivity.this, "建议提交失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
			commitSuggestion.setClickable(true);
		}

		@Override
		protected void onPreExecute() {
			commitSuggestion.setClickable(false);
		}
	
	}
}

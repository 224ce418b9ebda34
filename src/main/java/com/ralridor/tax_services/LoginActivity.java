/*
 * Shows either a login form or a logout panel, depending on a login flag saved in the "user"
 * preferences, and reports back to the activity that started it through a result code. On login,
 * userInfo sends the typed name and password to the server as a GET request. When the reply's
 * "ret" is 0, it copies the returned user profile into those preferences and looks up the tax
 * office phone through getTel. A successful login sets result 1 and closes; logout clears the
 * flag, sets result 2 and closes; the register button opens RegeditActivity and closes this
 * screen.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralridor.tax_services.service.MyHttp;
import com.ralridor.tax_services.utils.Utils;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	LinearLayout loginPage;
	LinearLayout logoutPage;
	EditText username;
	EditText password;
	Button login;
	TextView tipTextView;
	Button regedit;
	TextView logoutUsername;
	Button logout;
	SharedPreferences user;
	/**
	 * A single editor is created in onCreate and shared by userInfo and every click handler, and
	 * each of those write paths ends with its own commit.
	 */
	SharedPreferences.Editor edit;
	boolean loginStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		loginPage = (LinearLayout) findViewById(R.id.login_linearlayout_loginpage);
		logoutPage = (LinearLayout) findViewById(R.id.logout_linearlayout_logoutpage);
		username = (EditText) findViewById(R.id.login_edittext_username);
		password = (EditText) findViewById(R.id.login_edittext_psd);
		login = (Button) findViewById(R.id.login_button_login);
		login.setOnClickListener(new loginOnClick());
		tipTextView = (TextView) findViewById(R.id.login_textview_textview);
		regedit = (Button) findViewById(R.id.login_button_regedit);
		regedit.setOnClickListener(new regeditOnClick());
		logoutUsername = (TextView) findViewById(R.id.logout_textview_username);
		logout = (Button) findViewById(R.id.logout_button_logout);
		logout.setOnClickListener(new logoutOnClick());
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		edit = user.edit();
		// The flag decides which of the two panels is visible, and it defaults to false, so the
		// login form shows when nothing has been saved yet.
		loginStatus = user.getBoolean("登录状态", false);
		if (loginStatus) {
			// The name shown here is the one userInfo stored at the last successful login, or an
			// empty string if none was stored.
			logoutUsername.setText(user.getString("用户名", ""));
			loginPage.setVisibility(View.GONE);
			logoutPage.setVisibility(View.VISIBLE);
		} else {
			loginPage.setVisibility(View.VISIBLE);
			logoutPage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 登录按钮
	 */
	class loginOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// 向后台验证用户名和密码是否正确
			String usernameStr = username.getText().toString();
			String passwordStr = password.getText().toString();
			// userInfo performs the whole HTTP request inside this click handler and returns only
			// after it finishes.
			boolean flag = userInfo(usernameStr, passwordStr);
			if(flag){
				tipTextView.setText("");
				Toast.makeText(getBaseContext(), "登录成功", Toast.LENGTH_LONG).show();
				// userInfo has already written this flag as true on success, so this line sets it
				// again before committing.
				edit.putBoolean("登录状态", true);
				edit.commit();
				// Result 1 tells the calling activity that a login happened; logout uses 2
				// instead.
				setResult(1);
				finish();
			}else{
				// 登陆失败
				tipTextView.setTextColor(Color.RED);
				// A single message covers every false result, because userInfo returns false for
				// rejected credentials, network errors and unreadable replies alike.
				tipTextView.setText("登录失败1.用户名或密码错误2.手机未开启网络");
			}
		}
	}
	
	/**
	 * 注销按钮
	 */
	class logoutOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			edit.putBoolean("登录状态", false);
			edit.commit();
			setResult(2);
			finish();
		}
		
	}
	
	/**
	 * 注册按钮
	 */
	class regeditOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this,RegeditActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 验证用户名和密码，成功时保存用户信息
	 */
	public boolean userInfo(String username,String password){
		// Stays false unless "ret" is 0 and every profile field parses, so ret 1, any other code,
		// and any exception all give false.
		boolean flag = false;
		String url = "http://203.0.113.10/TaxService/LoginAction";
		// Uri.encode escapes both values so spaces or '&' cannot break the query, for example "a
		// b" is sent as "a%20b".
		String params = "?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
		MyHttp myHttp = new MyHttp();
		int retCode = -1;
		try {
			String retStr = myHttp.httpGet(url + params);
			JSONObject jsonObject = new JSONObject(retStr);
			retCode = jsonObject.getInt("ret");
			if(retCode == 0){
				JSONObject userObject = jsonObject.getJSONObject("data").getJSONObject("userInfo");
				// Every successful login resets the push and auto-login preferences to false.
				edit.putBoolean("推送服务", false);
				edit.putBoolean("自动登录", false);
				edit.putBoolean("登录状态", true);
				edit.putString("用户名", userObject.getString("username"));
				edit.putString("密码", userObject.getString("userpswd"));
				edit.putString("企业名称", userObject.getString("enterprisename"));
				edit.putString("联系电话", userObject.getString("telnumber"));
				edit.putString("纳税人识别号", userObject.getString("enterpriseNumber"));
				edit.putString("注册时间", userObject.getString("regedittime"));
				edit.putString("主管税务机关", userObject.getString("organization"));
				edit.putInt("地区代码", userObject.getInt("region"));
				edit.putString("主管税务机关联系方式", getTel(userObject.getInt("region")));
				edit.commit();
				flag = true;
			}else if(retCode == 1){
				flag = false;
			}
		} catch (Exception e) {
			// Network failures, malformed JSON and missing keys all end here, leaving flag false.
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * 根据地区值得到对应的税务机关联系电话
	 */
	public String getTel(int region){
		// Stays null when no entry's region matches the given value.
		String nowTel = null;
		String[] organizationAndRegionAndTel  = getResources().getStringArray(R.array.organizationAndRegionAndTel);
		// The same resource array is passed to splitString with 3 and with 1, and both results are
		// later read at the same index i, so entry i of each is treated as belonging to one
		// office.
		String[] organizationTel = Utils.splitString(organizationAndRegionAndTel,3);
		String[] organizationRegion = Utils.splitString(organizationAndRegionAndTel, 1);
		// The scan is linear and stops at the first match, so if two entries share a region, the
		// earlier one's phone is returned.
		for(int i=0;i<organizationRegion.length;i++)
			if(Utils.string2int(organizationRegion[i])==region){
				nowTel = organizationTel[i];
				break;
			}
		return nowTel;
	}
}

/*
 * Lets the user change their password: the old password typed in is compared with the one stored
 * under 密码 in the "user" SharedPreferences, the two new entries must match, and then editAsyncTask
 * posts the new password with the stored username. The stored password is replaced only after the
 * server answers ret 0, so a failed request leaves the local copy unchanged. The old-password
 * check runs both when that field loses focus and again on commit.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralridor.tax_services.service.MyHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditPasswordActivity extends Activity {
	EditText password;
	EditText password1;
	EditText password2;
	Button commit;
	Button cancel;
	TextView tip;
	SharedPreferences user;
	/**
	 * Created once in onCreate and used only in onPostExecute to save the new password.
	 */
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editpassword);
		
		password = (EditText)findViewById(R.id.editpassword_button_password);
		password1 = (EditText)findViewById(R.id.editpassword_button_password1);
		password2 = (EditText)findViewById(R.id.editpassword_button_password2);
		tip = (TextView)findViewById(R.id.editpassword_textview_tip);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		editor = user.edit();
		
		commit = (Button)findViewById(R.id.editpassword_button_commit);
		commit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String p2 = password2.getText().toString();
				// Checks run in order: wrong old password first, then whether the two new entries
				// match; two empty new entries also count as matching.
				if (!user.getString("密码", "0").equals(password.getText().toString())) {
					tip.setTextColor(Color.RED);
					tip.setText("您输入的原密码有误");
				} else if (password1.getText().toString().equals(p2)) {
					tip.setText("");
					new editAsyncTask().execute();
				} else {
					tip.setTextColor(Color.RED);
					tip.setText("两次输入的密码不一致");
				}
			}
		});
		
		cancel = (Button)findViewById(R.id.editpassword_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});

		
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only on losing focus: a wrong old password disables commit and a correct
				// one re-enables it, so the button follows the field's last blur.
				if(hasFocus == false) {
					String userpassword = user.getString("密码", "0");
					String p = password.getText().toString();
					if(userpassword.equals(p)) {
						tip.setText("");
						commit.setClickable(true);
					} else {
						tip.setTextColor(Color.RED);
						tip.setText("您输入的原密码有误");
						commit.setClickable(false);
					}
				} 
			}
		});
	}
	
	/**
	 * Runs on the background thread; returns 0 only when the reply parses as JSON with ret 0, and
	 * 1 for any other ret or any exception, matching the two cases in onPostExecute.
	 */
	public int editPassword() {
		int ret = 0;
		// 修改密码的链接
		String url = "http://203.0.113.10/TaxService/EditPasswordAction";
		// 要传输的数据
		List<NameValuePair> params =  new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("password",password1.getText().toString())); 
		params.add(new BasicNameValuePair("username",user.getString("用户名", ""))); 
		
		MyHttp myHttp = new MyHttp();
		
		// 从服务器获取返回消息
		String result = null;
		try {
			result = myHttp.httpPost(url, params);
			// 利用json将返回的字符串data转换为jsonObject
			JSONObject jsonObject = new JSONObject(result);
			int r = jsonObject.getInt("ret");
			if(r == 0) {
				ret = 0;
			} else {
				ret = 1;
			}
		} catch (Exception e) {
			ret = 1;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	class editAsyncTask extends AsyncTask<Object, Integer, Integer>{

		@Override
		protected Integer doInBackground(Object... params) {
			return editPassword();
		}

		@Override
		protected void onPostExecute(Integer result) { //这个方法执行结束之后会得到result
			switch (result) {
			case 0:
				Toast.makeText(EditPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				commit.setClickable(true);
				// The new password is read from password1 again here, so it is the field's content
				// when the reply arrives; commit writes it before finish closes the screen.
				editor.putString("密码", password1.getText().toString());
				editor.commit();
				finish();
				break;
			case 1:
				Toast.makeText(EditPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				commit.setClickable(true);
			}

		}

		@Override
		protected void onPreExecute() {
			// Disables commit while the request runs; both result cases turn it back on.
			commit.setClickable(false);
		}
	
	}
}

/*
 * Runs a registration screen that collects a username, a password entered twice, an enterprise
 * name, a phone number, a taxpayer number and a tax office picked from a popup list. When the
 * username field loses focus, a background task asks the server whether the name is free and
 * enables or disables the commit button. On commit, the fields are checked in a fixed order and
 * the form is posted to the server on a background thread. On success, the details are written to
 * the "user" preferences and the screen closes. The spinner callback sets the nowRegion,
 * nowOrganization and nowOrganizationTel fields, which validation, posting and storage later read.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralridor.spinner.AbstractSpinerAdapter.IOnItemSelectListener;
import com.ralridor.spinner.SpinnerPopWindow;
import com.ralridor.tax_services.service.MyHttp;
import com.ralridor.tax_services.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegeditActivity extends Activity implements OnClickListener {
	SharedPreferences user;
	SharedPreferences.Editor edit;
	EditText username,pswd,pswd1,enterpriseName,telphone,enterpriseNumber;
	TextView pswdtip,telphonetip,chooseOrganization;
	Button commit;
	boolean userFlag=false;
	/**
	 * A new popup is created every time updateData runs, so this field only holds the most recent
	 * one.
	 */
	SpinnerPopWindow spinner = null;
	
	
	/**
	 * 地区|主管税务机关|联系电话
	 */
	String[] organizationString;
	
	/**
	 * Stays null until a tax office is picked from the popup; the commit check refuses to submit
	 * while it is null.
	 */
	String nowOrganization=null;
	String nowRegion=null;
	String[] organizationTel=null;
    String nowOrganizationTel=null;
	
	
	/**
	 * Set by the commit handler as each check is reached, so a value is only current if validation
	 * got that far.
	 */
	String inputUsername;
	String inputPassword;
	String inputPasswordConfirm;
	String inputTelphone;
	String inputEnterpriseNumber;
	String inputEnterpriseName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.regedit);
		
		username=(EditText)findViewById(R.id.regedit_edittext_username);
		// The check runs when focus leaves the field, not on every keystroke; its result only
		// changes the tip text and whether commit is clickable.
		username.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus!=true){
					 new usernameAsyncTask().execute();
				}									
			}
		});		

		pswd=(EditText)findViewById(R.id.regedit_edittext_pswd);
		pswd1=(EditText)findViewById(R.id.regedit_edittext_pswd1);
		
		//企业名称
		enterpriseName=(EditText)findViewById(R.id.regedit_edittext_enterprisename);
		
		telphone=(EditText)findViewById(R.id.regedit_edittext_telphonenum);
		
		enterpriseNumber=(EditText)findViewById(R.id.regedit_edittext_enterprisenumber);
		pswdtip = (TextView)findViewById(R.id.regedit_textview_pswdtip);
		telphonetip=(TextView)findViewById(R.id.regedit_textview_telphonetip);
		commit=(Button)findViewById(R.id.regedit_button_commit);
		commit.setOnClickListener(new commitOnClick());
		
		//单位选择器
		chooseOrganization=(TextView)findViewById(R.id.regedit_textview_chooseregion);
		chooseOrganization.setOnClickListener(this);
	}
	/**
	 *用户名唯一性判断
	 * @return
	 */
	public int identifyUsername(){
		// 1 is the default, so any reply other than ret 0 counts as the name already being taken;
		// 0 means the name is free and 2 means the request or its parsing failed.
		int flag=1;
		String url="http://203.0.113.10/TaxService/IdentifyUserNameAction";
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username",username.getText().toString()));
		MyHttp myHttp=new MyHttp();
		try {
			String retStr=myHttp.httpPost(url, params);
			JSONObject jsonObject=new JSONObject(retStr);
			// getInt throws if "ret" is missing or not a number, which the catch turns into 2.
			int retCode=jsonObject.getInt("ret");
			if(retCode==0){
				flag=0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag=2;// 网络错误或应答无法解析：无法判断用户名是否已存在
		}
		return flag;
	}
	/**
	 * 提交注册信息
	 * @return
	 */
	public int postRegeditInfo(){
		// 0 means the server accepted the form and 1 means any failure; userFlag is set only on
		// success so storeUserInfo knows to write.
		int flag=0;
		String url="http://203.0.113.10/TaxService/RegeditAction";
		List<NameValuePair> params =new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username.getText().toString()));
		params.add(new BasicNameValuePair("userpswd", pswd.getText().toString()));
		params.add(new BasicNameValuePair("enterprisename",enterpriseName.getText().toString()));
		params.add(new BasicNameValuePair("telnumber",telphone.getText().toString()));
		params.add(new BasicNameValuePair("enterpriseNumber", enterpriseNumber.getText().toString()));
		// Both values come from the spinner selection, which validation guarantees has been made.
		params.add(new BasicNameValuePair("organization", nowOrganization));
		params.add(new BasicNameValuePair("region", nowRegion));
		params.add( new BasicNameValuePair("enterpriseCategory", "1111"));
		MyHttp myHttp=new MyHttp();
		try {
			String retStr = myHttp.httpPost(url, params);
			JSONObject jsonObject = new JSONObject(retStr);
			int retCode = jsonObject.getInt("ret");			
			if (retCode == 0) {
				userFlag=true;
			}else{
				// 在后台线程中运行，提示交给界面线程显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(RegeditActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}
				});
				flag=1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception returns 1 without the toast, so a network failure only re-enables the
			// button.
			flag=1;
		}
		return flag;
	}
	/**
	 * 临时用户信息存储
	 * @param flag 注册是否成功
	 */
	public void  storeUserInfo(boolean flag){
		// Writes nothing unless registration succeeded; commit() writes synchronously before
		// finish() closes the screen.
		if (flag) {
			user = getSharedPreferences("user", MODE_PRIVATE);
			edit = user.edit();
			edit.putString("用户名", inputUsername);
			edit.putString("密码", inputPassword);
			edit.putString("企业名称", inputEnterpriseName);
			edit.putString("联系电话", telphone.getText().toString());
			edit.putString("纳税人识别号", enterpriseNumber.getText().toString());
			edit.putString("注册时间", "");
			edit.putString("主管税务机关", nowOrganization);
			// The region is stored as an int converted by Utils.string2int, unlike the other
			// fields, which are stored as strings.
			edit.putInt("地区代码", Utils.string2int(nowRegion));
			edit.putString("主管税务机关联系方式", nowOrganizationTel);
			edit.commit();
		}
	}	
	/**
	 * 选择主管单位
	 */
    public void updateData() {
    	spinner=new SpinnerPopWindow(this);
    	// According to the comment above the array, each entry has the form region|office|phone.
    	organizationString =getResources().getStringArray(R.array.organizationAndRegionAndTel);
    	// The list shows labels from Utils.splitString, but the listener indexes the original
    	// array by the same position, so both must keep the same order.
    	String[] tempOrganizationString=Utils.splitString(organizationString, 2);
		spinner.setSpinnerAdatper(tempOrganizationString);
		spinner.setItemListener(new IOnItemSelectListener() {					
			@Override
			public void onItemClick(int pos) {
				if(pos>=0&&pos<=organizationString.length){
					// The pipe is wrapped in a character class because a bare | in a regex means
					// alternation and would not split on the literal character.
					String[] t =organizationString[pos].split("[|]");
					// Entries that do not split into exactly three parts are ignored, so the
					// current selection stays unchanged.
					if (t.length==3) {
						nowRegion=t[0];
                       	nowOrganization=t[1];
                       	nowOrganizationTel=t[2];
                       	chooseOrganization.setText(t[1]);
					}
				}
			}
		});
		
		// The popup is made the same width as the text view so it lines up under it.
		spinner.setWidth(chooseOrganization.getWidth());
		spinner.showAsDropDown(chooseOrganization);

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regedit_textview_chooseregion:
			updateData();
			break;

		default:
			break;
		}
	}
	//提交注册信息
	class commitOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			/**
			 * 
			 *验证 用户名、密码为是否合法
			 */
			inputUsername=username.getText().toString();
			// The checks stop at the first failure and show one message at a time; for example,
			// "abc12" trims to 5 characters and gets the at-least-6 message.
			if(inputUsername.trim().equals("")){
				pswdtip.setTextColor(Color.RED);
				pswdtip.setText("用户名不能为空!");
			}else if (inputUsername.trim().length() < 6) {
				pswdtip.setTextColor(Color.RED);
				pswdtip.setText("用户名至少由6位数字或字母组成!");
			}else{
				inputPassword=pswd.getText().toString();
				if(inputPassword.trim().equals("")){
					pswdtip.setTextColor(Color.RED);
					pswdtip.setText("密码不能为空!");
				}else if(inputPassword.trim().length() < 6){
					pswdtip.setTextColor(Color.RED);
					pswdtip.setText("密码至少由6位数字或字母组成!");
				}else{
					//密码确认
					inputPasswordConfirm=pswd1.getText().toString();
					if(inputPasswordConfirm.trim().equals("")){
						pswdtip.setTextColor(Color.RED);
						pswdtip.setText("密码不能为空!");
					}else if (!inputPassword.equals(inputPasswordConfirm)) {
						pswdtip.setTextColor(Color.RED);
						pswdtip.setText("两次密码输入不一致!");
					}else if(nowOrganization==null){
						chooseOrganization.setTextColor(Color.RED);
						pswdtip.setText("请选择主管税务机关");
					}
					else{
						//验证通过，验证企业名称 and 纳税人识别号
						
					inputEnterpriseNumber=enterpriseNumber.getText().toString();
					if(inputEnterpriseNumber.trim().equals("")){
						pswdtip.setText("");
						telphonetip.setTextColor(Color.RED);
						telphonetip.setText("纳税人识别号不能为空");
					}
					else if (inputEnterpriseNumber.length()!=18&&inputEnterpriseNumber.length()!=16&&inputEnterpriseNumber.length()!=15) {
						pswdtip.setText("");
						telphonetip.setTextColor(Color.RED);
						telphonetip.setText("请填写正确的纳税人识别号");
					}
					else{
						inputEnterpriseName=enterpriseName.getText().toString();
						if(inputEnterpriseName.trim().equals("")){
							pswdtip.setText("");
							telphonetip.setTextColor(Color.RED);
							telphonetip.setText("企业名称不能为空");
						}else {
							// 验证通过，验证联系方式
							
							//验证电话，
							inputTelphone=telphone.getText().toString();
							if (inputTelphone.trim().equals("")) {
								telphonetip.setTextColor(Color.RED);
								telphonetip.setText("联系电话不能为空");
							} else if(inputTelphone.trim().length()!=11&&inputTelphone.length()!=7) {
								pswdtip.setText("");
								telphonetip.setTextColor(Color.RED);
								telphonetip.setText("请填写正确的联系方式");
							}
							else {														
								//提交注册信息
								new myAsyncTask().execute();							
							}
						  }	
					   }						
					}				
				}									
			}					
		}	
	}
	/**
	 * Disables commit before the request so a second tap cannot submit twice, and re-enables it
	 * whatever the outcome.
	 */
	class myAsyncTask extends AsyncTask<Object, Integer, Integer>{
		@Override
		protected Integer doInBackground(Object... params) {
			return postRegeditInfo();
		}
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
					Toast.makeText(RegeditActivity.this, "注册成功,请登录", Toast.LENGTH_SHORT).show();
	                // Result 0 only occurs after userFlag has been set to true, so on this path
	                // the details are always written.
	                storeUserInfo(userFlag);
					commit.setClickable(true);
					finish();
				break;
            default:
            	commit.setClickable(true);
            	break;
			}			
		}
		@Override
		protected void onPreExecute() {
			commit.setClickable(false);
			
		}
	}
	/**
	 * Result 2, a network or parse failure, matches neither case and leaves the tip and the button
	 * as they were.
	 */
	class usernameAsyncTask extends AsyncTask<Object, Integer, Integer>{
		@Override
		protected Integer doInBackground(Object... params) {
			return identifyUsername();	
		}
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
					pswdtip.setText("");
					commit.setClickable(true);	
				break;
            case 1:					
            		pswdtip.setTextColor(Color.RED);
            		pswdtip.setText("已存在相同用户名，请重新输入！");
            		// Commit stays unclickable until a later focus loss returns 0 for a free name.
            		commit.setClickable(false);	
            		break;
			default:
				break;
			}
			
		}
		@Override
		protected void onPreExecute() {
			
		   }
	}

}

/*
 * Lets a user pick a question category from a popup and type a question, then posts both, with the
 * username and region code stored in the "user" preferences, to a server in the background.
 * Tapping the category label calls update(), which opens the popup and writes the chosen category
 * into the label and nowQuestionCategory. The commit button calls logic(), which validates and
 * starts myAsyncTask. postQuestion runs on the worker thread and returns 0 or 1, and onPostExecute
 * acts on that code.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class AskActivity extends Activity {
    SharedPreferences user;
    TextView chooseQuestionCategory;
    EditText questionContent;
    SpinnerPopWindow spinner = null;
    String[] questionCategoryArray;
    /**
     * Set only by the popup selection and sent as "category"; it stays null until the user picks
     * an item.
     */
    String nowQuestionCategory = null;
    String[] tempQuestionCategory = null;
    boolean flag;
    TextView tip;
    Button commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_net);
        chooseQuestionCategory = (TextView) findViewById(R.id.ask_net_textview_choosecatrgory);
        chooseQuestionCategory.setOnClickListener(new chooseOnClick());
        tip = (TextView) findViewById(R.id.ask_net_textview_tip);
        questionContent = (EditText) findViewById(R.id.ask_net_edittext_questioncontent);
        commit = (Button) findViewById(R.id.ask_net_button_commit);
        commit.setOnClickListener(new commitOnClick());
        // Read in postQuestion under "用户名" and "地区代码"; missing values fall back to "" and 0.
        user = getSharedPreferences("user", MODE_PRIVATE);
    }

    /**
     * The checks run in order and only the first failure is shown in tip; because the content is
     * trimmed, input of only spaces fails the second check.
     */
    public void logic() {
        // Compares the label's current text with the placeholder prompt.
        if (chooseQuestionCategory.getText().equals("请选择问题类别（必选）")) {
            tip.setText("请选择问题类别");
        } else if (questionContent.getText().toString().trim().length() == 0) {
            tip.setText("请填写问题内容");
        } else {
            // Clearing tip removes an earlier validation message before the post starts.
            tip.setText("");
            new myAsyncTask().execute();
        }
    }

    public class chooseOnClick implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            update();
        }
    }

    public class commitOnClick implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            logic();
        }
    }

    public void update() {
        // A new popup is built on every tap, so the category list is re-read from resources each
        // time.
        spinner = new SpinnerPopWindow(this);
        questionCategoryArray = this.getResources().getStringArray(R.array.questionCategory);
        // The popup items and tempQuestionCategory come from the same array, so pos indexes the
        // item the user saw.
        tempQuestionCategory = Utils.splitString(questionCategoryArray, 2);
        spinner.setSpinnerAdatper(tempQuestionCategory);

        spinner.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= questionCategoryArray.length) {
                    nowQuestionCategory = tempQuestionCategory[pos];
                    chooseQuestionCategory.setText(nowQuestionCategory);
                }
            }
        });
        // Matching the label's width makes the dropdown line up under it.
        spinner.setWidth(chooseQuestionCategory.getWidth());
        spinner.showAsDropDown(chooseQuestionCategory);
    }

    /**
     * Blocks on the network, so it is called only from doInBackground. It returns 0 only when the
     * response JSON has ret equal to 0; a nonzero ret, a network error, or a response that is not
     * JSON or lacks "ret" all give 1.
     */
    public int postQuestion() {
        int ret = 0;
        String httpUrl = "http://203.0.113.10/TaxService/AskQuestionAction";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("category", nowQuestionCategory));
        params.add(new BasicNameValuePair("questionContent", questionContent.getText().toString()));
        params.add(new BasicNameValuePair("questioner", user.getString("用户名", "")));
        // New questions are always sent with state "0".
        params.add(new BasicNameValuePair("questionState", "0"));
        // Appending "" turns the int into text, so an absent code is sent as "0".
        params.add(new BasicNameValuePair("questionRegion", user.getInt("地区代码", 0) + ""));
        MyHttp http = new MyHttp();
        try {
            String jsonTxt = http.httpPost(httpUrl, params);
            JSONObject json = new JSONObject(jsonTxt);
            int retCode = json.getInt("ret");
            if (retCode == 0) {
                ret = 0;
                flag = true;
            } else {
                // runs on a background thread, so the toast is posted to the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AskActivity.this, "问题提交失败", Toast.LENGTH_SHORT).show();
                    }
                });
                ret = 1;
            }
        } catch (Exception e) {
			// On this path no toast is shown: the user only sees the commit button become
			// clickable again.
			e.printStackTrace();
            ret = 1;
        }
        return ret;
    }


    /**
     * 内部类处理耗时操作,在后台提交新问题
     */
    class myAsyncTask extends AsyncTask<Object, Integer, Integer> {

        @Override
        protected Integer doInBackground(Object... params) {
            return postQuestion();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only 0 is handled; a result of 1 leaves the screen open with its input so the user
            // can retry.
            switch (result) {
                case 0:
                    Toast.makeText(AskActivity.this, "问题提交成功", Toast.LENGTH_SHORT).show();
                    System.out.println("+" + questionContent.getText() + "+");
                    AskActivity.this.finish();
                    break;
            }
            // Runs for both results, including after finish on success.
            commit.setClickable(true);
        }

        @Override
        protected void onPreExecute() {
            // Disabling commit before the background work stops repeated taps from starting a
            // second post while one is running.
            commit.setClickable(false);
        }
    }
}

/*
 * Shows a title-less screen of thirteen buttons. Each one saves a fixed int code under "浏览地区代码" in
 * the "user" preferences, sets the same code as the activity result, and closes. A caller that
 * used startActivityForResult gets the code as its resultCode, and later code can read the same
 * choice from the preferences. Every listener repeats these three steps in the same order. To add
 * a button, add a field, a view id in the layout, and a distinct code used in both the putInt and
 * the setResult call.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class ChooseOrganizationActivity extends Activity {
    Button arqButton;
    Button cbehButton;
    Button elcButton;
    Button eegnButton;
    Button ewkButton;
    Button ghButton;
    Button hleButton;
    Button jjkfqButton;
    Button mldwButton;
    Button xyqButton;
    Button xzqButton;
    Button yksButton;
    Button zltButton;
    SharedPreferences user;
    /**
     * One editor, created in onCreate, is shared by every button listener.
     */
    SharedPreferences.Editor edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; called afterwards, Android
        // throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_organization);
        user = getSharedPreferences("user", MODE_PRIVATE);
        edit = user.edit();
        arqButton = (Button) findViewById(R.id.choose_arq);
        arqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, this button stores 1150721 and then returns 1150721; the stored
                // value and the result code must stay equal for each button.
                edit.putInt("浏览地区代码", 1150721);
                // commit writes synchronously, so the value is saved before finish runs; its
                // boolean success result is ignored.
                edit.commit();
                // These codes are neither RESULT_OK nor RESULT_CANCELED, so the caller has to
                // compare against the specific values. Leaving with Back gives RESULT_CANCELED and
                // stores nothing.
                setResult(1150721);
                // setResult must come before finish for the code to reach the caller.
                finish();
            }
        });
        cbehButton = (Button) findViewById(R.id.choose_cbeh);
        cbehButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150725);
                edit.commit();
                setResult(1150725);
                finish();
            }
        });
        elcButton = (Button) findViewById(R.id.choose_elc);
        elcButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150723);
                edit.commit();
                setResult(1150723);
                finish();
            }
        });
        // The ewk button is wired before eegn, although the fields are declared in the other
        // order; the order has no effect, since each listener works on its own.
        ewkButton = (Button) findViewById(R.id.choose_ewk);
        ewkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150724);
                edit.commit();
                setResult(1150724);
                finish();
            }
        });
        eegnButton = (Button) findViewById(R.id.choose_eegn);
        eegnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150784);
                edit.commit();
                setResult(1150784);
                finish();
            }
        });
        ghButton = (Button) findViewById(R.id.choose_gh);
        ghButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150785);
                edit.commit();
                setResult(1150785);
                finish();
            }
        });
        hleButton = (Button) findViewById(R.id.choose_hle);
        hleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150702);
                edit.commit();
                setResult(1150702);
                finish();
            }
        });
        // Stores and returns 1150797, following the same three steps as the other buttons.
        jjkfqButton = (Button) findViewById(R.id.choose_jjkfq);
        jjkfqButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150797);
                edit.commit();
                setResult(1150797);
                finish();
            }
        });
        mldwButton = (Button) findViewById(R.id.choose_mldw);
        mldwButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150722);
                edit.commit();
                setResult(1150722);
                finish();
            }
        });
        xyqButton = (Button) findViewById(R.id.choose_xyq);
        xyqButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150727);
                edit.commit();
                setResult(1150727);
                finish();
            }
        });
        xzqButton = (Button) findViewById(R.id.choose_xzq);
        xzqButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150726);
                edit.commit();
                setResult(1150726);
                finish();
            }
        });
        yksButton = (Button) findViewById(R.id.choose_yks);
        yksButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.putInt("浏览地区代码", 1150782);
                edit.commit();
                setResult(1150782);
                finish();
            }
        });
        zltButton = (Button) findViewById(R.id.choose_zlt);
        zltButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last button follows the same pattern and stores 1150783; no button shares a
                // code with another.
                edit.putInt("浏览地区代码", 1150783);
                edit.commit();
                // Same result code as the stored value, so the caller and the preferences agree.
                setResult(1150783);
                finish();
            }
        });
    }
}

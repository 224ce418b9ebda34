/*
 * Shows a help screen of five headings, each of which shows or hides its own answer text when
 * tapped.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class HelpActivity extends Activity{
	/**
	 * Each flag tracks whether its answer is shown; all start false, so the first tap on a heading
	 * always sets its answer VISIBLE and the next sets it GONE.
	 */
	boolean one_ =false;
	boolean two_ =false;
	boolean three_ =false;
	boolean four_ =false;
	boolean five_ = false;
	/**
	 * first to fifth are the tappable headings; one to five are the answer views they toggle,
	 * paired in the same order.
	 */
	TextView first;
	TextView second;
	TextView third;
	TextView fourth;
	TextView fifth;
	TextView one;
	TextView two;
	TextView three;
	TextView four;
	TextView five;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		first =(TextView) findViewById(R.id.help_first);
		one =(TextView) findViewById(R.id.help_first_one);
		second =(TextView) findViewById(R.id.help_second);
		two =(TextView) findViewById(R.id.help_second_one);
		third =(TextView) findViewById(R.id.help_third);
		three=(TextView) findViewById(R.id.help_third_one);
		fourth=(TextView) findViewById(R.id.help_fourth);
		four=(TextView) findViewById(R.id.help_fourth_one);
		fifth=(TextView) findViewById(R.id.help_fifth);
		five=(TextView) findViewById(R.id.help_fifth_one);
		
		
		// Each listener flips only its own flag and view, so any number of answers can be open at
		// once; GONE also removes the answer's space from the layout, unlike INVISIBLE.
		first.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(one_){ 
					one.setVisibility(View.GONE);
					one_ =false;
					}else {
						one_ =true;
						one.setVisibility(View.VISIBLE);
					}
			}
		});
		second.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(two_){
					two.setVisibility(View.GONE);
					two_ =false;
				}else{
					two.setVisibility(View.VISIBLE);
					two_ =true;
				}
			}
		});
		third.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(three_){
					three.setVisibility(View.GONE);
					three_ =false;
				}else{
					three_ =true;
					three.setVisibility(View.VISIBLE);
				}
				
			}
		});
		fourth.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
								
				if(four_){
					four.setVisibility(View.GONE);
					four_ =false;
				}else {
					four_ =true;
					four.setVisibility(View.VISIBLE);
				}
			}
		});
		fifth.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(five_){
					five.setVisibility(View.GONE);
					five_ = false;
				}else {
					five_=true;
					five.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
}

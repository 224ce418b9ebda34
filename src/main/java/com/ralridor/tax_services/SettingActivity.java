/*
 * Settings screen that saves three on/off switches and four category checkboxes in the private
 * "user" SharedPreferences, and turns the checked categories into JPush tags. onCreate restores
 * every switch with initButtonPosition before setListeners attaches the ToggleListener handlers,
 * so restoring a switch neither commits nor animates. A switch, its thumb or its row all flip the
 * same ToggleButton, and ToggleListener then commits the boolean and moves the thumb. Each
 * checkbox change rewrites all four "0"/"1" strings and hands a tag set to mHandler, which calls
 * JPushInterface.setAliasAndTags with mTagsCallback. The remaining rows open the help or about
 * screens, start an update check or show a toast.
 */
package com.ralridor.tax_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralridor.tax_services.utils.Utils;

import java.util.LinkedHashSet;
import java.util.Set;

public class SettingActivity extends InstrumentedActivity
{
    /**
     * Preferences file shared with the rest of the app; the single editor below is reused by every
     * listener, and each write is followed by commit(), so values reach storage before the handler
     * returns.
     */
    SharedPreferences user;
    SharedPreferences.Editor editor;
    private LinearLayout autoLoginLinearLayout;
    private LinearLayout customizeLinearLayout;
    private ToggleButton autoLoginToggleButton;
    private ToggleButton customizeToggleButton;
    private ImageButton autoLoginImageButton;
    private ImageButton customizeImageButton;
    private LinearLayout checkBoxView;
    private CheckBox c1, c2, c3, c4;
    private String s1, s2, s3, s4;
    private String cStr;
    /**
     * Mirror the four checkboxes as "0"/"1"; they start at "0", change only in checkBoxOnClick,
     * and all four are written back together on every change.
     */
    private String cStr1="0", cStr2="0", cStr3= "0", cStr4="0";
    private LinearLayout pushMessageLinearLayout;
    private ToggleButton pushMessageToggleButton;
    private ImageButton pushMessageImageButton;
    private Button update;
    private RelativeLayout help;
    private RelativeLayout softwareProblem;
    private RelativeLayout about;
    /**
     * Log tag for the handler and for tag-registration results.
     */
    private static final String TAG = "JPush";
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        autoLoginLinearLayout = (LinearLayout)findViewById(R.id.setting_linearlayout_autologin);
        customizeLinearLayout = (LinearLayout)findViewById(R.id.setting_linearlayout_customize);
        autoLoginToggleButton = (ToggleButton)findViewById(R.id.setting_togglebutton_autologin);
        customizeToggleButton = (ToggleButton)findViewById(R.id.setting_togglebutton_customize);
        autoLoginImageButton = (ImageButton)findViewById(R.id.setting_imagebutton_autologin);
        customizeImageButton = (ImageButton)findViewById(R.id.setting_imagebutton_customize);
        
        pushMessageLinearLayout = (LinearLayout)findViewById(R.id.setting_linearlayout_pushmessage);
        pushMessageToggleButton = (ToggleButton)findViewById(R.id.setting_togglebutton_pushmessage);
        pushMessageImageButton = (ImageButton)findViewById(R.id.setting_imagebutton_pushmessage);
        help = (RelativeLayout)findViewById(R.id.setting_relativelayout_help);
        help.setOnClickListener(new helpOnClick());
        softwareProblem = (RelativeLayout)findViewById(R.id.setting_relativelayout_softwareproblem);
        softwareProblem.setOnClickListener(new softwareProblemOnClick());
        about = (RelativeLayout)findViewById(R.id.setting_relativelayout_about);
        about.setOnClickListener(new aboutOnClick());
        
        update = (Button)findViewById(R.id.setting_button_update);
        update.setOnClickListener(new updateOnClick());
        checkBoxView = (LinearLayout) findViewById(R.id.setting_linearlayout_checkbox);
        user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		editor = user.edit();
		// The checkbox panel is made visible only when the customize switch is stored as on;
		// otherwise it keeps whatever visibility the layout gives it.
		if(user.getBoolean("订制服务", false)){
			checkBoxView.setVisibility(View.VISIBLE);
		}
        // Must run before setListeners: setChecked here would otherwise fire ToggleListener,
        // committing the value again and playing the slide animation on startup.
        initButtonPosition();
        setListeners();     
        
        c1 = (CheckBox) findViewById(R.id.setting_checkbox_yibannashuiren);
		c2 = (CheckBox) findViewById(R.id.setting_checkbox_getigongshanghu);
		c3 = (CheckBox) findViewById(R.id.setting_checkbox_xiaoguimonashuiren);
		c4 = (CheckBox) findViewById(R.id.setting_checkbox_qitaqiye);

		// These listeners are attached before checkBoxChecked runs, so any box whose restored
		// state differs from its current one runs checkBoxOnClick, which writes the preferences
		// and sends a tag update.
		c1.setOnCheckedChangeListener(new checkBoxOnClick());
		c2.setOnCheckedChangeListener(new checkBoxOnClick());
		c3.setOnCheckedChangeListener(new checkBoxOnClick());
		c4.setOnCheckedChangeListener(new checkBoxOnClick());
		cStr = user.getString("订制类型", "");
		// A category never saved reads as "1", so on first use all four boxes are set checked.
		s1 = user.getString("一般纳税人", "1");
		s2 = user.getString("个体工商户", "1");
		s3 = user.getString("小规模纳税人", "1");
		s4 = user.getString("其他企业", "1");
		checkBoxChecked(s1, s2, s3, s4);
		// Result code 3 is set at creation, so the caller receives it whenever this screen closes
		// without another setResult call.
		setResult(3);
    }
    /**
     * Sets each box from its string: "0" unchecks, "1" checks, and any other value leaves that box
     * as it is.
     */
    public void checkBoxChecked(String state1, String state2, String state3, String state4){
    	if(state1.equals("0")){
			c1.setChecked(false);
		}else if(state1.equals("1")){
			c1.setChecked(true);
		}
		if(state2.equals("0")){
			c2.setChecked(false);
		}else if(state2.equals("1")){
			c2.setChecked(true);
		}
		if(state3.equals("0")){
			c3.setChecked(false);
		}else if(state3.equals("1")){
			c3.setChecked(true);
		}
		if(state4.equals("0")){
			c4.setChecked(false);
		}else if(state4.equals("1")){
			c4.setChecked(true);
		}
    }
    /**
     * Restores each switch from its boolean (default false) and places its thumb: when on, the
     * thumb gets ALIGN_LEFT to the toggle's id and ALIGN_RIGHT gets -1, the on image is used and
     * the toggle's gravity goes to the right; when off, the two anchors swap, the off image is
     * used and gravity goes to the left. ToggleListener applies the same rules when the user flips
     * a switch.
     */
    private void initButtonPosition()
    {
        boolean autoLoginState = user.getBoolean("自动登录", false);
        autoLoginToggleButton.setChecked(autoLoginState);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)autoLoginImageButton.getLayoutParams();
        if (autoLoginState)
        {
        	
        	// The same LayoutParams object is changed in place; setLayoutParams then makes the
        	// view lay out again with the new rules.
        	params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
        	params.addRule(RelativeLayout.ALIGN_LEFT,R.id.setting_togglebutton_autologin);
            autoLoginImageButton.setLayoutParams(params);
            autoLoginImageButton.setImageResource(R.drawable.progress_thumb_selector);
            autoLoginToggleButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            
        }
        else
        {
        	params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.setting_togglebutton_autologin);
        	params.addRule(RelativeLayout.ALIGN_LEFT, -1);
            autoLoginImageButton.setLayoutParams(params);
            autoLoginImageButton.setImageResource(R.drawable.progress_thumb_off_selector);
            autoLoginToggleButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        
        boolean customizeState = user.getBoolean("订制服务", false);
        customizeToggleButton.setChecked(customizeState);
        
        RelativeLayout.LayoutParams customizeParams = (RelativeLayout.LayoutParams)customizeImageButton.getLayoutParams();
        
        if (customizeState)
        {
        	customizeParams.addRule(RelativeLayout.ALIGN_RIGHT, -1);
        	customizeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.setting_togglebutton_customize);
        	customizeImageButton.setLayoutParams(customizeParams);
        	customizeImageButton.setImageResource(R.drawable.progress_thumb_selector);
            customizeToggleButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            
        }
        else
        {
        	customizeParams.addRule(RelativeLayout.ALIGN_RIGHT,
					R.id.setting_togglebutton_customize);
        	customizeParams.addRule(RelativeLayout.ALIGN_LEFT, -1);
        	customizeImageButton.setLayoutParams(customizeParams);
        	customizeImageButton.setImageResource(R.drawable.progress_thumb_off_selector);
        	customizeToggleButton.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
        }
        boolean pushMessageState = user.getBoolean("推送服务", false);
        pushMessageToggleButton.setChecked(pushMessageState);
        RelativeLayout.LayoutParams pushMessageParams = (RelativeLayout.LayoutParams)pushMessageImageButton.getLayoutParams();
        if (pushMessageState)
        {
        	pushMessageParams.addRule(RelativeLayout.ALIGN_RIGHT, -1);
        	pushMessageParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.setting_togglebutton_pushmessage);
        	pushMessageImageButton.setLayoutParams(pushMessageParams);
        	pushMessageImageButton.setImageResource(R.drawable.progress_thumb_selector);
        	pushMessageToggleButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            
        }
        else
        {
        	pushMessageParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.setting_togglebutton_pushmessage);
        	pushMessageParams.addRule(RelativeLayout.ALIGN_LEFT, -1);
        	pushMessageImageButton.setLayoutParams(pushMessageParams);
        	pushMessageImageButton.setImageResource(R.drawable.progress_thumb_off_selector);
        	pushMessageToggleButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        
        
        
    }
    
    /**
     * Each ToggleListener gets the preference key it saves to; the key also picks the toggle id
     * used as the thumb's anchor.
     */
    private void setListeners()
    {
        autoLoginToggleButton.setOnCheckedChangeListener(new ToggleListener(this, "自动登录", autoLoginToggleButton, autoLoginImageButton));
        customizeToggleButton.setOnCheckedChangeListener(new ToggleListener(this, "订制服务", customizeToggleButton, customizeImageButton));
        pushMessageToggleButton.setOnCheckedChangeListener(new ToggleListener(this, "推送服务", pushMessageToggleButton, pushMessageImageButton));
        OnClickListener clickToAutoLoginListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                // toggle() flips the checked state and so fires the ToggleListener, so taps on the
                // thumb or the row are saved and drawn through the same path as taps on the switch
                // itself.
                autoLoginToggleButton.toggle();
                
            }
        };
        autoLoginImageButton.setOnClickListener(clickToAutoLoginListener);
        autoLoginLinearLayout.setOnClickListener(clickToAutoLoginListener);
        
        OnClickListener clickToCustomizeListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                customizeToggleButton.toggle();
                
            }
        };
        customizeImageButton.setOnClickListener(clickToCustomizeListener);
        customizeLinearLayout.setOnClickListener(clickToCustomizeListener);
        
        OnClickListener clickToTogglePushMessageListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                pushMessageToggleButton.toggle();
                
            }
        };
        pushMessageImageButton.setOnClickListener(clickToTogglePushMessageListener);
        pushMessageLinearLayout.setOnClickListener(clickToTogglePushMessageListener);
        
        
    }
    
    /**
     * Saves one switch and redraws its thumb; settingName must be one of "自动登录", "订制服务" or "推送服务".
     * With any other name nothing is saved and no anchor id is set, but the image, gravity and
     * animation still change.
     */
    public class ToggleListener implements OnCheckedChangeListener
    {
        /**
         * Used only to convert the animation offset with Utils.dip2px.
         */
        private Context context;
        private ToggleButton toggleButton;
        private ImageButton imageButton;
        private String settingName;
        SharedPreferences user;
        public ToggleListener(Context context, String settingName, ToggleButton toggleButton, ImageButton imageButton)
        {
            this.context = context;
            this.settingName = settingName;
            this.toggleButton = toggleButton;
            this.imageButton = imageButton;
            
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        	// Each branch commits at once, so the stored value matches the switch even if the
        	// screen is closed right after the tap.
        	if("自动登录".equals(this.settingName)){
        		SettingActivity.this.editor.putBoolean("自动登录", isChecked);
    			SettingActivity.this.editor.commit();
        	}else if("订制服务".equals(this.settingName)){
        		SettingActivity.this.editor.putBoolean("订制服务", isChecked);
    			SettingActivity.this.editor.commit();
    			
    			// Only the customize switch shows or hides the checkbox panel; GONE also frees its
    			// space in the layout.
    			if(isChecked){
    				checkBoxView.setVisibility(View.VISIBLE);
    				
    			}else{
    				checkBoxView.setVisibility(View.GONE);
    			}
        	}else if("推送服务".equals(this.settingName)){
        		SettingActivity.this.editor.putBoolean("推送服务", isChecked);
    			SettingActivity.this.editor.commit();
        	}
        	
            // Reads the thumb's current LayoutParams and edits them in place, as
            // initButtonPosition does.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageButton.getLayoutParams();
            if (isChecked)
            {
                params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
                if("自动登录".equals(settingName)){
                	params.addRule(RelativeLayout.ALIGN_LEFT, R.id.setting_togglebutton_autologin);
                }else if("订制服务".equals(settingName)){
                	params.addRule(RelativeLayout.ALIGN_LEFT, R.id.setting_togglebutton_customize);
                }else if("推送服务".equals(settingName)){
                	params.addRule(RelativeLayout.ALIGN_LEFT, R.id.setting_togglebutton_pushmessage);
                }
                imageButton.setLayoutParams(params);
                imageButton.setImageResource(R.drawable.progress_thumb_selector);
                toggleButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // The layout has already moved the thumb, so the animation starts it shifted by
                // the value Utils.dip2px returns for 40 and brings it to its new place over 200
                // ms; the off branch passes -40, so the thumb starts shifted the other way.
                TranslateAnimation animation = new TranslateAnimation(Utils.dip2px(context, 40), 0, 0, 0); 
                animation.setDuration(200); 
                imageButton.startAnimation(animation);
            }
            else
            {
            	if("自动登录".equals(settingName)){
                	params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.setting_togglebutton_autologin);
                }else if("订制服务".equals(settingName)){
                	params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.setting_togglebutton_customize);
                }else if("推送服务".equals(settingName)){
                	params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.setting_togglebutton_pushmessage);
                }
            	
                // Pairs with the ALIGN_RIGHT anchor above; together they mirror the on branch's
                // rules.
                params.addRule(RelativeLayout.ALIGN_LEFT, -1);
                imageButton.setLayoutParams(params);
                imageButton.setImageResource(R.drawable.progress_thumb_off_selector);
                toggleButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                TranslateAnimation animation = new TranslateAnimation(Utils.dip2px(context, - 40), 0, 0, 0); 
                animation.setDuration(200); 
                imageButton.startAnimation(animation);
            }
        }
    }
    /**
     * Handles all four checkboxes, using the view id to pick which mirror string to change; an
     * unknown id changes no mirror but still rewrites the preferences and resends the tags.
     */
    public class checkBoxOnClick implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.setting_checkbox_yibannashuiren:
				if (isChecked) {
					cStr1 = "1";
				} else {
					cStr1 = "0";
				}
				break;
			case R.id.setting_checkbox_getigongshanghu:
				if (isChecked) {
					cStr2 = "1";
				} else {
					cStr2 = "0";
				}
				break;
			case R.id.setting_checkbox_xiaoguimonashuiren:
				if (isChecked) {
					cStr3 = "1";
				} else {
					cStr3 = "0";
				}
				break;
			case R.id.setting_checkbox_qitaqiye:
				if (isChecked) {
					cStr4 = "1";
				} else {
					cStr4 = "0";
				}
				break;

			default:
				break;
			}
			// All four keys are rewritten each time, not only the one that changed, so stored
			// values always match the cStr mirrors.
			editor.putString("一般纳税人", cStr1);
			editor.putString("个体工商户", cStr2);
			editor.putString("小规模纳税人", cStr3);
			editor.putString("其他企业", cStr4);
			editor.commit();
			// Tags are "地区代码" (an int, 0 if never saved) followed by the category name, one for
			// each checked box. With area code 12 and the first and third boxes checked, the set
			// is {"12一般纳税人", "12小规模纳税人"}, in that order, since LinkedHashSet keeps insertion
			// order. With no box checked, an empty set is sent.
			Set<String> tagSet = new LinkedHashSet<String>();
			if (cStr1.equals("1")) {
				tagSet.add(String.valueOf(user.getInt("地区代码", 0))+"一般纳税人");
			}
			if (cStr2.equals("1")){
				tagSet.add(String.valueOf(user.getInt("地区代码", 0))+"个体工商户");
			}
			if (cStr3.equals("1")){
				tagSet.add(String.valueOf(user.getInt("地区代码", 0))+"小规模纳税人");
			}
			if (cStr4.equals("1")){
				tagSet.add(String.valueOf(user.getInt("地区代码", 0))+"其他企业");
			}
			
			System.out.println(tagSet);
			// The set travels as the message object; handleMessage casts it back to Set<String>.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
			
		}
		
	}
    /**
     * Message code that mHandler treats as a tag update; any other code is only logged.
     */
    private static final int MSG_SET_TAGS = 1002;
    @SuppressWarnings("static-access")
	private final TagAliasCallback mTagsCallback = new TagAliasCallback()
    {
		@Override
        public void gotResult(int code, String alias, Set<String> tags)
        {
            String logs;
            switch (code)
            {
            case 0:
                logs = "Set tag and alias success";
                Log.i(TAG, logs);
                break;
            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }
        }
    };
 /**
  * Created with the no-argument constructor while the activity is built, so it runs on that
  * thread's looper, the main thread here. Each MSG_SET_TAGS passes a null alias and the message's
  * tag set to setAliasAndTags, which reports back through mTagsCallback.
  */
 private final Handler mHandler = new Handler()
    {
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    // getApplicationContext is passed rather than the activity, so the push
                    // library's work does not depend on this screen staying open.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
    /**
     * Every tap builds a new UpdateManager tied to this activity and starts its update check.
     */
    public class updateOnClick implements OnClickListener
    {
        @Override
        public void onClick(View v)
    	{
    	        UpdateManager manager = new UpdateManager(SettingActivity.this);
    	        manager.checkUpdate();
    	}
    }    
	/**
	 * Opens the help screen on top of this one; this screen stays on the back stack.
	 */
	public class helpOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
			startActivity(intent);
			
		}
		
	}
	/**
	 * Shows only a long toast; no screen is opened.
	 */
	public class softwareProblemOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Toast.makeText(SettingActivity.this, "即将开放", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Opens the about screen the same way the help row does.
	 */
	public class aboutOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
		    startActivity(intent);
			
		}
		
	}
}

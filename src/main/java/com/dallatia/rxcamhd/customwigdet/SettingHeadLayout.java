/*
 * Header bar for the settings screens: it inflates a back button, an action button and a title,
 * and setHeadTitle switches all three to suit a given title string resource. The last requested id
 * is remembered so callers can ask which screen the header is showing.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owlhd.R;

public class SettingHeadLayout extends RelativeLayout {

	/**
	 * Public, so any caller can attach click handlers or change these views directly.
	 */
	public Button gobackDeviceBtn, actionBtn;
	public TextView settingHeadTitle;
	/**
	 * Last resource id passed to either setHeadTitle overload, matched or not; stays 0 until the
	 * first call.
	 */
	private int titleId;
	
    /**
     * Code-created instances go through the two-argument constructor with null attributes.
     */
    public SettingHeadLayout(Context context) {
        this(context, null);
    }

    public SettingHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's children its own, which is why the lookups
        // below can search this view directly.
        LayoutInflater.from(context).inflate(R.layout.setting_head_bar, this, true);

        gobackDeviceBtn = (Button) findViewById(R.id.goback_device_btn);
        actionBtn = (Button) findViewById(R.id.action_btn);       
        settingHeadTitle = (TextView) findViewById(R.id.setting_head_title);
        
    }
    
    /**
     * Each case sets the title to the same id and picks which buttons show; an unmatched id
     * changes nothing on screen but is still recorded.
     */
    public void setHeadTitle(int resId){
    	
    	titleId = resId;
    	
    	switch (resId) {
		case R.string.favorites_channel:
			settingHeadTitle.setText(R.string.favorites_channel);
        	gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);
			break;
		case R.string.setting_favorites:
			settingHeadTitle.setText(R.string.setting_favorites);
        	gobackDeviceBtn.setVisibility(View.GONE);
        	actionBtn.setVisibility(View.GONE);
			break;
		case R.string.menu_about_title:
			settingHeadTitle.setText(R.string.menu_about_title);
			gobackDeviceBtn.setVisibility(View.GONE);
        	actionBtn.setVisibility(View.GONE);
			break;
		case R.string.menu_device_title:
			settingHeadTitle.setText(R.string.menu_device_title);
			gobackDeviceBtn.setVisibility(View.GONE);
        	actionBtn.setVisibility(View.VISIBLE);
        	// Only the device list title labels the action button as add.
        	actionBtn.setText(R.string.login_add);
			break;
		case R.string.setting_local_config:
			settingHeadTitle.setText(R.string.setting_local_config);
			gobackDeviceBtn.setVisibility(View.GONE);
        	actionBtn.setVisibility(View.GONE);
			break;
		case R.string.menu_alarm_title:
			settingHeadTitle.setText(R.string.menu_alarm_title);
			gobackDeviceBtn.setVisibility(View.GONE);
        	actionBtn.setVisibility(View.GONE);
			break;
		case R.string.menu_help_title:
			settingHeadTitle.setText(R.string.menu_help_title);
			gobackDeviceBtn.setVisibility(View.GONE);
        	actionBtn.setVisibility(View.GONE);
			break;
		case R.string.menu_config_title:
			settingHeadTitle.setText(R.string.menu_config_title);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);
			break;
		case R.string.conf_menu_info:
			settingHeadTitle.setText(R.string.conf_menu_info);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);
			break;
		case R.string.conf_menu_live:
			settingHeadTitle.setText(R.string.conf_menu_live);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);

			break;
		case R.string.conf_menu_network:
			settingHeadTitle.setText(R.string.conf_menu_network);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);

			break;
		case R.string.conf_menu_schedule:
			settingHeadTitle.setText(R.string.conf_menu_schedule);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);

			break;
		case R.string.conf_menu_substream:
			settingHeadTitle.setText(R.string.conf_menu_substream);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);

			break;
		case R.string.conf_menu_user:
			settingHeadTitle.setText(R.string.conf_menu_user);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);

			break;
		case R.string.conf_menu_mainstream:
			settingHeadTitle.setText(R.string.conf_menu_mainstream);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);

			break;
		case R.string.login_headTitle:
			settingHeadTitle.setText(R.string.login_headTitle);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.VISIBLE);
        	actionBtn.setText(R.string.save);
        	// No case restores the back button's label, so after this or the edit-device title it
        	// keeps the cancel text on later screens that show it.
        	gobackDeviceBtn.setText(R.string.cancel);
			break;
		case R.string.menu_sel_deivce_title:
			settingHeadTitle.setText(R.string.menu_sel_deivce_title);
			gobackDeviceBtn.setVisibility(View.GONE);
        	actionBtn.setVisibility(View.GONE);
			break;
		case R.string.edit_device:
			settingHeadTitle.setText(R.string.edit_device);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.VISIBLE);
        	actionBtn.setText(R.string.save);
        	gobackDeviceBtn.setText(R.string.cancel);
			break;
		
		// Shows both buttons but sets no text, so they keep whatever labels they last had.
		case R.string.menu_copy_title:
			settingHeadTitle.setText(R.string.menu_copy_title);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
    }
    
    /**
     * Overload for titles built at runtime: only conf_menu_user_edit is handled, and it shows the
     * passed string rather than a resource.
     */
    public void setHeadTitle(int resId, String title){
    	
    	titleId = resId;
    	
    	switch (resId) {
		case R.string.conf_menu_user_edit:
			settingHeadTitle.setText(title);
			gobackDeviceBtn.setVisibility(View.VISIBLE);
        	actionBtn.setVisibility(View.GONE);

			break;
			
		default:
			break;
		}
    }
    
    /**
     * Returns 0 before any setHeadTitle call.
     */
    public int getHeadTitleId() {
		return titleId;
	}

   

}

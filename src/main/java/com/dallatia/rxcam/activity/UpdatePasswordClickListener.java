/*
 * Dialog click handler that starts UpdatePasswdActivity for result with code 200, passing the
 * current device's dvrId and name. DeviceAddActivity.onActivityResult treats a returned result
 * code of 200 as a new password, which it stores before logging in again.
 */
package com.dallatia.rxcam.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/*
 * Click listener that opens the password update screen for the current device.
 */
class UpdatePasswordClickListener implements DialogInterface.OnClickListener {

    final DeviceAddActivity activity;
    UpdatePasswordClickListener(DeviceAddActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {

    	Intent intent = new Intent(activity,UpdatePasswdActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("dvrId", activity.mCurrDevice.getDvrId());
    	bundle.putInt("pwdReqCode", 200);
    	bundle.putInt("playReqCode", 0);		
    	bundle.putString("devicename", activity.mCurrDevice.getDeviceName());		
    	bundle.putInt("channel", 0);
    	intent.putExtras(bundle);
    	
    	activity.startActivityForResult(intent, 200);

    }
}

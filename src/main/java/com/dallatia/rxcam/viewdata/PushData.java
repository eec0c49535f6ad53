/*
 * Carries a device name, a push id and a company id together with a deletion flag mDelFlag. The
 * three-argument constructor leaves mDelFlag false, and the four-argument one sets it from its
 * last argument. The strings are stored as given, null included. mDelFlag is public, so it can
 * change without going through setmDelFlag.
 */
package com.dallatia.rxcam.viewdata;

public class PushData {
	    private String mDeviceName;
	    private String mPushId;
	    private String mCompanyId;

	    public boolean mDelFlag = false;
	    public PushData(String deviceName, String pushId, String companyId) {
	        mDeviceName = deviceName;
	        mPushId = pushId;
	        mCompanyId = companyId;
	    }
	    public PushData(String deviceName, String pushId, String companyId,boolean delflag) {
	        mDeviceName = deviceName;
	        mPushId = pushId;
	        mCompanyId = companyId;
	        mDelFlag = delflag;
	    }
	    public String getmDeviceName() {
	        return mDeviceName;
	    }
	    public void setmDeviceName(String deviceName) {
	        this.mDeviceName = deviceName;
	    }
	    public String getmPushId() {
	        return mPushId;
	    }
	    public void setmPushId(String pushId) {

	        this.mPushId = pushId;

	    }
	    public String getmCompanyId() {
	        return mCompanyId;
	    }
	    public void setmCompanyId(String companyId) {
	        this.mCompanyId = companyId;

	    }
	    public boolean ismDelFlag() {
	        return mDelFlag;
	    }
	    public void setmDelFlag(boolean DelFlag) {
	        this.mDelFlag = DelFlag;

	    }

}

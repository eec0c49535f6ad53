package com.dallatia.rxcam.viewdata;

import com.dallatia.rxcam.network.UserRightParam;

import java.io.Serializable;

/**
 * One user account of a device, filled by the native library. password is the old and password2
 * the new password when the account is saved.
 */
public class ConfUserData implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] userName;

	private byte[] password;

	private byte[] password2;

	/** 1: the account has a password */
	private int haveSwitch;

	/** 1: the account is active */
	private int haveUser;

	private UserRightParam userRights;

	public ConfUserData() {
	}

	public byte[] getUserName() {
		return userName;
	}

	public void setUserName(byte[] userName) {
		this.userName = userName;
	}

	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public byte[] getPassword2() {
		return password2;
	}

	public void setPassword2(byte[] password2) {
		this.password2 = password2;
	}

	public int getHaveSwitch() {
		return haveSwitch;
	}

	public void setHaveSwitch(int haveSwitch) {
		this.haveSwitch = haveSwitch;
	}

	public int getHaveUser() {
		return haveUser;
	}

	public void setHaveUser(int haveUser) {
		this.haveUser = haveUser;
	}

	public UserRightParam getUserRights() {
		return userRights;
	}

	public void setUserRights(UserRightParam userRights) {
		this.userRights = userRights;
	}
}

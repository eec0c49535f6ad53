package com.melvirex.sdk;

/**
 * Preference keys of the push SDK.
 */
public class EditorKey {
	public static final String PREF_DEVICE_ID = "pref_device_id";
}

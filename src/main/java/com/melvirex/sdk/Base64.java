package com.melvirex.sdk;

/**
 * Standard Base64 (with padding, no line breaks), which the push protocol puts around its RC4
 * texts.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/** Line breaks and other whitespace in the input are skipped. */
	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}

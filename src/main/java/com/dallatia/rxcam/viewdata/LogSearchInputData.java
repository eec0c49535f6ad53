package com.dallatia.rxcam.viewdata;

/**
 * The query of MobileAPI.searchLog, which no screen calls.
 */
public class LogSearchInputData {

	public LogSearchInputData() {
	}
}

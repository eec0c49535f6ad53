// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase:firebase-jobdispatcher), which
// no registry serves: what a started job is told about itself.
package com.firebase.jobdispatcher;

public class JobParameters {

	private final String tag;

	JobParameters(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}

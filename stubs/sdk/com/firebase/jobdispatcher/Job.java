// Stand-in for Firebase JobDispatcher's Job (com.firebase:firebase-jobdispatcher), which no
// registry serves: the JobService to run and the job's tag.
package com.firebase.jobdispatcher;

public final class Job {

	private final Class<? extends JobService> service;
	private final String tag;

	private Job(Builder builder) {
		service = builder.service;
		tag = builder.tag;
	}

	public Class<? extends JobService> getService() {
		return service;
	}

	public String getTag() {
		return tag;
	}

	public static final class Builder {

		private Class<? extends JobService> service;
		private String tag;

		Builder() {
		}

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Job build() {
			if (service == null || tag == null) {
				throw new IllegalStateException("A job needs a service and a tag");
			}
			return new Job(this);
		}
	}
}

// Stand-in for com.firebase.jobdispatcher.Job and its Builder (Firebase JobDispatcher, not served
// here): the job's service and tag.
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {

    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public Class<? extends JobService> getService() {
        return service;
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

        public Builder setConstraints(int... constraints) {
            // The stand-in driver starts the job at once and waits for no constraint.
            return this;
        }

        public Job build() {
            if (service == null) {
                throw new IllegalStateException("A job needs a service");
            }
            if (tag == null) {
                throw new IllegalStateException("A job needs a tag");
            }
            return new Job(this);
        }
    }
}

// Stand-in for com.firebase.jobdispatcher.Job and its Builder (Firebase JobDispatcher, not served
// here): the job's service, tag and constraints.
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {

    private final Class<? extends JobService> service;
    private final String tag;
    private final int[] constraints;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.constraints = builder.constraints;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public int[] getConstraints() {
        return constraints.clone();
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private int[] constraints = new int[0];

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
            this.constraints = constraints == null ? new int[0] : constraints.clone();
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
